/*
 * Runs the whole pick flow in one activity. onCreate applies the options from SelectionSpec, sizes
 * the grid and checks media permission. Once permission is granted, a background thread reads
 * MediaStore into albums and the UI thread shows the first one. Taps on grid cells and on the
 * preview check go through toggle, which alone edits mSelected and refreshes the bottom buttons.
 * The preview is a view inflated over the content on first use and then reused. Apply copies the
 * selection into a static field and finishes with RESULT_OK.
 */
package com.quavetia.app.matisse.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quavetia.app.matisse.R;
import com.quavetia.app.matisse.filter.Filter;
import com.quavetia.app.matisse.internal.entity.Item;
import com.quavetia.app.matisse.internal.entity.SelectionSpec;
import com.quavetia.app.matisse.internal.ui.widget.CheckView2;
import com.quavetia.app.matisse.internal.ui.widget.MediaGridInset;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The picker: a grid of the external images and videos, newest first, one album at a time, with
 * check marks, an optional preview pager, and an apply button that returns RESULT_OK. The picked
 * items are read once through pickChooseResult().
 */
public class MatisseActivity extends AppCompatActivity {

    /**
     * Request code matched in onRequestPermissionsResult; results for other codes are passed over.
     */
    private static final int REQUEST_PERMISSION = 1;
    /**
     * The album popup shows at most this many rows and scrolls beyond.
     */
    private static final int MAX_SHOWN_ALBUMS = 6;

    /**
     * bucket_id is read only while grouping albums and is not kept on Item; the other columns are
     * the ones Item.valueOf requires.
     */
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DISPLAY_NAME,
            "bucket_id",
            "bucket_display_name",
            "duration"};
    /**
     * Newest first; the id breaks ties between rows with the same DATE_ADDED, which is stored in
     * seconds.
     */
    private static final String ORDER_BY = MediaStore.MediaColumns.DATE_ADDED + " DESC, "
            + MediaStore.Files.FileColumns._ID + " DESC";

    /**
     * Set just before finishing with RESULT_OK; the caller reads it in onActivityResult.
     */
    private static List<Item> sResult;

    /**
     * Taken when the activity object is created, so it holds the options set before launch; a
     * later getCleanInstance does not reach this activity.
     */
    private final SelectionSpec mSpec = SelectionSpec.getInstance();
    private final List<Album> mAlbums = new ArrayList<>();
    /**
     * Kept in pick order. Item keeps the default identity equality, and the same object sits in
     * both the all album and its bucket album, so a check shows in both.
     */
    private final List<Item> mSelected = new ArrayList<>();
    /**
     * Null until the first load finishes; until then the grid adapter reports no items.
     */
    private Album mCurrentAlbum;

    private TextView mSelectedAlbum;
    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private TextView mButtonPreview;
    private TextView mButtonApply;
    private ListPopupWindow mAlbumPopup;
    private final AlbumAdapter mAlbumAdapter = new AlbumAdapter();
    private final GridAdapter mGridAdapter = new GridAdapter();
    /**
     * Thumbnail size in pixels passed to the image engine, computed in onCreate from the cell
     * width and thumbnailScale.
     */
    private int mImageResize;
    private Drawable mItemPlaceholder;
    private Drawable mAlbumPlaceholder;

    private View mPreview;
    private ViewPager mPager;
    private View mPreviewTop;
    private View mPreviewBottom;
    private CheckView2 mPreviewCheck;
    private TextView mPreviewSize;
    private TextView mPreviewApply;
    /**
     * Items the pager shows; emptied when the preview closes.
     */
    private List<Item> mPreviewItems = Collections.emptyList();

    /**
     * Returns the picked items once and clears them; null when nothing was picked.
     */
    public static List<Item> pickChooseResult() {
        List<Item> result = sResult;
        sResult = null;
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before the window is created.
        setTheme(mSpec.themeId);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matisse);
        // UNSPECIFIED is the default, so the activity's orientation is left alone unless a caller
        // set one.
        if (mSpec.orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(mSpec.orientation);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is non-null here because the toolbar was just installed as the
        // action bar.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        mItemPlaceholder = themeDrawable(R.attr.item_placeholder);
        mAlbumPlaceholder = themeDrawable(R.attr.album_thumbnail_placeholder);

        mSelectedAlbum = findViewById(R.id.selected_album);
        mRecyclerView = findViewById(R.id.recyclerview);
        mEmptyView = findViewById(R.id.empty_view);
        mButtonPreview = findViewById(R.id.button_preview);
        mButtonApply = findViewById(R.id.button_apply);

        // The column count follows from the expected cell width, e.g. 1080 px / 360 px = 3.
        int spacing = getResources().getDimensionPixelSize(R.dimen.media_grid_spacing);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Math.max keeps at least one column when the expected size is more than twice the screen
        // width, where rounding would give 0.
        int spanCount = mSpec.gridExpectedSize > 0
                ? Math.max(1, Math.round(screenWidth / (float) mSpec.gridExpectedSize))
                : mSpec.spanCount;
        // The cell width is the screen minus the gaps between columns, e.g. (1080 − 2 × 4) / 3 =
        // 357 px; with scale 0.5 the thumbnails load at 178 px.
        int cellSize = (screenWidth - spacing * (spanCount - 1)) / spanCount;
        mImageResize = (int) (cellSize * mSpec.thumbnailScale);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        // false puts spacing only between cells and none at the screen edges, which matches the
        // cell width computed above.
        mRecyclerView.addItemDecoration(new MediaGridInset(spanCount, spacing, false));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mGridAdapter);

        // The popup lists mAlbums by index, so a clicked position maps straight to an album.
        mAlbumPopup = new ListPopupWindow(this, null, R.attr.listPopupWindowStyle);
        mAlbumPopup.setModal(true);
        mAlbumPopup.setAnchorView(mSelectedAlbum);
        // 216 dp converted to pixels.
        mAlbumPopup.setContentWidth((int) (216 * getResources().getDisplayMetrics().density));
        mAlbumPopup.setAdapter(mAlbumAdapter);
        mAlbumPopup.setOnItemClickListener((parent, view, position, id) -> {
            showAlbum(mAlbums.get(position));
            mAlbumPopup.dismiss();
        });
        mSelectedAlbum.setOnClickListener(v -> {
            // Ignored before the first load, when no album exists yet.
            if (mAlbums.isEmpty()) {
                return;
            }
            int itemHeight = getResources().getDimensionPixelSize(R.dimen.album_item_height);
            // The height grows with the album count up to MAX_SHOWN_ALBUMS rows, e.g. 9 albums
            // give 6 rows.
            mAlbumPopup.setHeight(itemHeight * Math.min(mAlbums.size(), MAX_SHOWN_ALBUMS));
            mAlbumPopup.show();
        });

        // Previews a copy of the selection, so unchecking an item there does not remove its page
        // while the pager is open.
        mButtonPreview.setOnClickListener(v -> openPreview(new ArrayList<>(mSelected), 0));
        mButtonApply.setOnClickListener(v -> apply());
        // Sets the initial disabled state of both buttons, since nothing is picked yet.
        updateBottom();

        // The media permissions replace the storage one on Android 13 for apps that target it.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        // Every listed permission must already be held; if any is missing, the whole set is
        // requested.
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            loadMedia();
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }
        // An empty result array, as when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            loadMedia();
        } else {
            Toast.makeText(this, "需要读取照片和视频的权限", Toast.LENGTH_SHORT).show();
            // With no permission there is nothing to show, so the picker closes with the default
            // canceled result.
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back closes the preview first; leaving the picker returns RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        // mPreview stays null until the first preview, so before that back always takes the cancel
        // branch.
        if (mPreview != null && mPreview.getVisibility() == View.VISIBLE) {
            closePreview();
            return;
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Gives null when the theme does not define the attr.
     */
    private Drawable themeDrawable(int attr) {
        TypedArray ta = getTheme().obtainStyledAttributes(new int[]{attr});
        Drawable drawable = ta.getDrawable(0);
        ta.recycle();
        return drawable;
    }

    /**
     * Reads MediaStore off the main thread, then shows the "all" album.
     */
    private void loadMedia() {
        // The query runs on a plain thread, and the result is posted back so that only the UI
        // thread touches mAlbums and the adapters.
        new Thread(() -> {
            List<Album> albums = queryAlbums();
            runOnUiThread(() -> {
                // Drops the result if the activity was destroyed while the query ran, so its views
                // are not touched.
                if (isDestroyed()) {
                    return;
                }
                mAlbums.clear();
                mAlbums.addAll(albums);
                mAlbumAdapter.notifyDataSetChanged();
                // Index 0 always exists, because queryAlbums adds the all album even when the
                // query finds no rows.
                showAlbum(mAlbums.get(0));
            });
        }, "matisse-load").start();
    }

    /**
     * The "all" album first, then one album per bucket in order of its newest item.
     */
    private List<Album> queryAlbums() {
        String image = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        String video = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        String selection;
        String[] args;
        // With showSingleMediaType set and only image types chosen, just images are queried;
        // likewise for videos; otherwise both media types are read. Every branch excludes rows of
        // zero size.
        if (mSpec.showSingleMediaType && mSpec.onlyShowImages()) {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.MediaColumns.SIZE + ">0";
            args = new String[]{image};
        } else if (mSpec.showSingleMediaType && mSpec.onlyShowVideos()) {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.MediaColumns.SIZE + ">0";
            args = new String[]{video};
        } else {
            selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR "
                    + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?) AND " + MediaStore.MediaColumns.SIZE + ">0";
            args = new String[]{image, video};
        }

        Album all = new Album(getString(R.string.album_name_all));
        // LinkedHashMap keeps buckets in first-seen order; since rows arrive newest first, each
        // album's place follows its newest item.
        Map<String, Album> buckets = new LinkedHashMap<>();
        try (Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"),
                PROJECTION, selection, args, ORDER_BY)) {
            // query can return null, in which case the loop is skipped and only the empty all
            // album is returned.
            while (cursor != null && cursor.moveToNext()) {
                Item item = Item.valueOf(cursor);
                // Each item goes into the all album and, as the same object, into its bucket's
                // album.
                all.items.add(item);
                String bucketId = cursor.getString(cursor.getColumnIndexOrThrow("bucket_id"));
                Album album = buckets.get(bucketId);
                if (album == null) {
                    // The album takes the name of the first row seen in its bucket; later rows do
                    // not rename it.
                    album = new Album(item.albumName);
                    buckets.put(bucketId, album);
                }
                album.items.add(item);
            }
        }
        List<Album> albums = new ArrayList<>();
        albums.add(all);
        albums.addAll(buckets.values());
        return albums;
    }

    private void showAlbum(Album album) {
        mCurrentAlbum = album;
        mSelectedAlbum.setText(album.name);
        // A full refresh, because the whole list has changed.
        mGridAdapter.notifyDataSetChanged();
        boolean empty = album.items.isEmpty();
        // The empty view replaces the grid when the album has no items.
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * Unchecks a checked item, or checks it when the count, the type and every filter allow it.
     * Returns whether the check changed.
     */
    private boolean toggle(Item item) {
        // A picked item is unchecked at once, with none of the checks below.
        if (mSelected.remove(item)) {
            updateBottom();
            return true;
        }
        String cause = null;
        // The checks stop at the first cause, in this order: count, type, mixing videos with
        // non-videos when types are exclusive (the first picked item decides), then the filters.
        if (mSelected.size() >= mSpec.maxSelectable) {
            cause = getString(R.string.error_over_count, mSpec.maxSelectable);
        } else if (!mSpec.isSelectableType(item.mimeType)) {
            cause = getString(R.string.error_file_type);
        } else if (mSpec.mediaTypeExclusive && !mSelected.isEmpty()
                && mSelected.get(0).isVideo() != item.isVideo()) {
            cause = getString(R.string.error_type_conflict);
        } else {
            // The first filter that returns a non-null message stops the loop; if every filter
            // returns null, the pick is allowed.
            for (Filter filter : mSpec.filters) {
                cause = filter.filter(this, item);
                if (cause != null) {
                    break;
                }
            }
        }
        if (cause != null) {
            // A refused pick leaves mSelected unchanged and returns false, so callers skip their
            // refresh.
            Toast.makeText(this, cause, Toast.LENGTH_SHORT).show();
            return false;
        }
        mSelected.add(item);
        updateBottom();
        return true;
    }

    private void updateBottom() {
        int count = mSelected.size();
        // The apply text shows the count once anything is picked.
        String applyText = count == 0
                ? getString(R.string.button_apply_default)
                : getString(R.string.button_apply, count);
        // A null text keeps the preview button's label; only its enabled state and alpha change.
        setButton(mButtonPreview, count > 0, null);
        setButton(mButtonApply, count > 0, applyText);
        // The preview's apply button exists only once a preview has been opened.
        if (mPreviewApply != null) {
            setButton(mPreviewApply, count > 0, applyText);
        }
    }

    private static void setButton(TextView button, boolean enabled, String text) {
        button.setEnabled(enabled);
        // Disabled buttons are drawn at half opacity.
        button.setAlpha(enabled ? 1f : 0.5f);
        if (text != null) {
            button.setText(text);
        }
    }

    private void apply() {
        // A copy, so later changes to mSelected do not reach the caller.
        sResult = new ArrayList<>(mSelected);
        setResult(RESULT_OK);
        finish();
    }

    private void openPreview(List<Item> items, int position) {
        // The preview layout is inflated, wired and laid over the content view only on the first
        // open; later opens just swap the items and the adapter.
        if (mPreview == null) {
            ViewGroup content = findViewById(android.R.id.content);
            mPreview = getLayoutInflater().inflate(R.layout.activity_media_preview, content, false);
            content.addView(mPreview);
            mPager = mPreview.findViewById(R.id.pager);
            mPreviewTop = mPreview.findViewById(R.id.top_toolbar);
            mPreviewBottom = mPreview.findViewById(R.id.bottom_toolbar);
            mPreviewCheck = mPreview.findViewById(R.id.check_view);
            mPreviewSize = mPreview.findViewById(R.id.size);
            mPreviewApply = mPreview.findViewById(R.id.button_apply);
            mPreview.findViewById(R.id.button_back).setOnClickListener(v -> closePreview());
            mPreviewCheck.setOnClickListener(v -> {
                Item item = currentPreviewItem();
                // After a successful toggle, the check mirrors the item's new state.
                if (item != null && toggle(item)) {
                    mPreviewCheck.setChecked(mSelected.contains(item));
                }
            });
            mPreviewApply.setOnClickListener(v -> apply());
            mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    updatePreviewPage();
                }
            });
        }
        mPreviewItems = items;
        // A new adapter each time makes the pager rebuild its pages for the new list.
        mPager.setAdapter(new PreviewAdapter());
        // Jumps without animation to the tapped item; the toolbars are shown again in case an
        // earlier tap hid them.
        mPager.setCurrentItem(position, false);
        mPreviewTop.setVisibility(View.VISIBLE);
        mPreviewBottom.setVisibility(View.VISIBLE);
        mPreview.setVisibility(View.VISIBLE);
        // Called directly so the check and size text match the opening page.
        updatePreviewPage();
        // Refreshes the preview's apply button, which did not exist on earlier updateBottom calls.
        updateBottom();
    }

    private void closePreview() {
        mPreview.setVisibility(View.GONE);
        // Dropping the adapter makes the pager remove its pages through destroyItem.
        mPager.setAdapter(null);
        mPreviewItems = Collections.emptyList();
        // Checks may have changed in the preview.
        mGridAdapter.notifyDataSetChanged();
    }

    private Item currentPreviewItem() {
        int index = mPager.getCurrentItem();
        // Returns null for an index beyond the list.
        return index < mPreviewItems.size() ? mPreviewItems.get(index) : null;
    }

    private void updatePreviewPage() {
        Item item = currentPreviewItem();
        if (item == null) {
            return;
        }
        mPreviewCheck.setChecked(mSelected.contains(item));
        mPreviewSize.setText(Formatter.formatShortFileSize(this, item.size));
    }

    private void onPreviewTap() {
        // With autoHideToolbar off, taps on the picture leave the toolbars as they are.
        if (!mSpec.autoHideToolbar) {
            return;
        }
        // Both bars flip together, with the top bar's state as the reference.
        int visibility = mPreviewTop.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        mPreviewTop.setVisibility(visibility);
        mPreviewBottom.setVisibility(visibility);
    }

    private void playVideo(Item item) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Hands the item's content URI to an external player; when no activity can handle it, a
        // toast appears instead.
        intent.setDataAndType(item.getContentUri(), "video/*");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.error_no_video_activity, Toast.LENGTH_SHORT).show();
        }
    }

    private static class Album {
        final String name;
        final List<Item> items = new ArrayList<>();

        Album(String name) {
            this.name = name;
        }
    }

    private class GridAdapter extends RecyclerView.Adapter<CellHolder> {

        /**
         * Empty until the first album is shown.
         */
        private List<Item> items() {
            return mCurrentAlbum == null ? Collections.<Item>emptyList() : mCurrentAlbum.items;
        }

        @NonNull
        @Override
        public CellHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_grid_item, parent, false);
            return new CellHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CellHolder holder, int position) {
            Item item = items().get(position);
            // GIFs go through the engine's GIF loader; everything else, videos included, loads a
            // still thumbnail.
            if (item.isGif()) {
                mSpec.imageEngine.loadGifThumbnail(MatisseActivity.this, mImageResize, mItemPlaceholder,
                        holder.thumbnail, item.getContentUri());
            } else {
                mSpec.imageEngine.loadThumbnail(MatisseActivity.this, mImageResize, mItemPlaceholder,
                        holder.thumbnail, item.getContentUri());
            }
            holder.gif.setVisibility(item.isGif() ? View.VISIBLE : View.GONE);
            if (item.isVideo()) {
                holder.videoDuration.setVisibility(View.VISIBLE);
                // duration is in ms and formatElapsedTime takes seconds, e.g. 95000 ms → 95 s →
                // 01:35.
                holder.videoDuration.setText(DateUtils.formatElapsedTime(item.duration / 1000L));
            } else {
                holder.videoDuration.setVisibility(View.GONE);
            }
            // Holders are reused, so the check state is set on every bind.
            holder.checkView.setChecked(mSelected.contains(item));
        }

        @Override
        public int getItemCount() {
            return items().size();
        }
    }

    private class CellHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final CheckView2 checkView;
        final View gif;
        final TextView videoDuration;

        CellHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.media_thumbnail);
            checkView = view.findViewById(R.id.check_view);
            gif = view.findViewById(R.id.gif);
            videoDuration = view.findViewById(R.id.video_duration);

            thumbnail.setOnClickListener(v -> {
                // NO_POSITION while the adapter is updating; the tap is ignored then.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                if (mSpec.showPreview) {
                    // With preview on, the pager covers the whole current album, starting at the
                    // tapped cell; otherwise the tap toggles the check directly.
                    openPreview(mCurrentAlbum.items, position);
                } else if (toggle(mCurrentAlbum.items.get(position))) {
                    // Only this cell is rebound after a change.
                    mGridAdapter.notifyItemChanged(position);
                }
            });
            checkView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && toggle(mCurrentAlbum.items.get(position))) {
                    mGridAdapter.notifyItemChanged(position);
                }
            });
        }
    }

    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAlbums.size();
        }

        @Override
        public Album getItem(int position) {
            return mAlbums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when the list passes one in.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.album_list_item, parent, false);
            Album album = getItem(position);
            ((TextView) view.findViewById(R.id.album_name)).setText(album.name);
            ((TextView) view.findViewById(R.id.album_media_count)).setText(String.valueOf(album.items.size()));
            ImageView cover = view.findViewById(R.id.album_cover);
            // An empty album shows the placeholder; otherwise the cover is the album's first item,
            // which is its newest.
            if (album.items.isEmpty()) {
                cover.setImageDrawable(mAlbumPlaceholder);
            } else {
                int size = getResources().getDimensionPixelSize(R.dimen.album_item_height);
                mSpec.imageEngine.loadThumbnail(MatisseActivity.this, size, mAlbumPlaceholder, cover,
                        album.items.get(0).getContentUri());
            }
            return view;
        }
    }

    private class PreviewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPreviewItems.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page object is the page view itself, as returned from instantiateItem.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = getLayoutInflater().inflate(R.layout.fragment_preview_item, container, false);
            // Each page is built fresh when the pager asks for it and removed again in
            // destroyItem.
            Item item = mPreviewItems.get(position);

            ImageViewTouch image = page.findViewById(R.id.image_view);
            image.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            // A single tap on the picture goes to onPreviewTap, which may toggle the toolbars.
            image.setSingleTapListener(MatisseActivity.this::onPreviewTap);

            View play = page.findViewById(R.id.video_play_button);
            // The play button appears only on video pages and hands the item to an external
            // player.
            play.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
            play.setOnClickListener(v -> playVideo(item));

            // Loaded to fit the screen; a video shows a still frame.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            if (item.isGif()) {
                mSpec.imageEngine.loadGifImage(MatisseActivity.this, metrics.widthPixels, metrics.heightPixels,
                        image, item.getContentUri());
            } else {
                mSpec.imageEngine.loadImage(MatisseActivity.this, metrics.widthPixels, metrics.heightPixels,
                        image, item.getContentUri());
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the page view that instantiateItem added.
            container.removeView((View) object);
        }
    }
}
