/*
 * Shows one media item in a saved-media pager: an item with no save path gets a text card with its
 * name, size, type icon and, for videos, its duration, while a saved item is loaded from its save
 * URI into a zoomable image view. The item travels in the fragment arguments as Gson JSON, written
 * by newInstance and parsed in onCreate before onViewCreated binds the views. Taps on the card or
 * the image are forwarded to the parent fragment, which onAttach requires to implement
 * OnFragmentInteractionListener. onDetach drops that reference, so later taps are ignored.
 */
package com.quavetia.app.transfer.page.media.save;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.obmeza.app.clone.R;
import com.quavetia.app.matisse.engine.ImageEngine;
import com.quavetia.app.matisse.engine.impl.GlideEngine;
import com.quavetia.app.matisse.listener.OnFragmentInteractionListener;
import com.quavetia.app.transfer.bo.image.ImageData;
import com.quavetia.app.transfer.utils.BitmapUtils;
import com.quavetia.app.transfer.utils.TextFormat;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class SaveMediaPreviewItemFragment extends Fragment {
    /**
     * Set to the parent fragment in onAttach and cleared in onDetach; click handlers check it for
     * null because they can fire after detach.
     */
    public OnFragmentInteractionListener mListener;
    /**
     * Parsed from the arguments in onCreate; when it is null, onViewCreated binds nothing.
     */
    public ImageData itemData;

    public RelativeLayout vInfoLayout;
    public TextView vMediaName;
    public TextView vVideoDuration;
    public TextView vMediaSize;
    public TextView vMissTip;
    public AppCompatImageView vMediaType;
    public View vVideoPlayButton;

    /**
     * Static, so every instance shares one Glide-backed engine.
     */
    public static final ImageEngine imageEngine = new GlideEngine();

    /**
     * The framework uses this empty constructor to recreate the fragment, so all state must come
     * from the arguments set by newInstance.
     */
    public SaveMediaPreviewItemFragment() {
    }

    /**
     * Stores the item as JSON under args_item so it survives recreation; the fragment later works
     * on a parsed copy, so later changes to data are not seen here.
     */
    public static SaveMediaPreviewItemFragment newInstance(ImageData data) {
        SaveMediaPreviewItemFragment fragment = new SaveMediaPreviewItemFragment();
        Bundle args = new Bundle();
        args.putString("args_item", new Gson().toJson(data));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the fragment was created without arguments, i.e. not through newInstance.
        Bundle arg = requireArguments();
        // A missing args_item key yields a null string, which Gson parses to null, leaving
        // itemData null.
        this.itemData = new Gson().fromJson(arg.getString("args_item"), ImageData.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_save_preview_page_item, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vInfoLayout = view.findViewById(R.id.save_image_info_layout);
        vMediaSize = view.findViewById(R.id.media_size);
        vMediaType = view.findViewById(R.id.media_type);
        vMediaName = view.findViewById(R.id.media_name);
        vVideoDuration = view.findViewById(R.id.video_duration);
        vMissTip = view.findViewById(R.id.miss_tip);
        vVideoPlayButton = view.findViewById(R.id.video_play_button);

        // Views are looked up before this check, so they are assigned even when there is no item;
        // a null item leaves the inflated layout untouched.
        if (itemData == null) return;
        final String savePath = itemData.getSavePath();
        // A null save path means the item has not been saved yet, so only its description is
        // shown; otherwise the saved media itself is displayed.
        if (savePath == null) {
            setDownloadInfo(itemData);
        } else {
            setMediaData(view, itemData, savePath);
        }
    }

    public final void setDownloadInfo(ImageData data) {
        vInfoLayout.setVisibility(View.VISIBLE);
        vInfoLayout.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onPreviewItemClick();
            }
        });
        vMediaName.setText(data.getDisplayName());
        vMediaSize.setText(TextFormat.formatByteSize(data.getSize()));
        final boolean video = data.isVideo();
        vVideoDuration.setVisibility(video ? View.VISIBLE : View.GONE);
        if (video) {
            // Dividing by 1000 turns a duration of 95000 into 95 before it is formatted.
            vVideoDuration.setText(TextFormat.formatTime(data.getDuration() / 1000));
        }
        vMediaType.setImageResource(video ? R.drawable.ic_outline_videocam_24 :
                R.drawable.ic_outline_image_24);
    }

    /**
     * Hides the info card and shows the saved file, with savePath parsed as a URI, such as the
     * content URI written by the save step.
     */
    public final void setMediaData(View parent, ImageData data, String savePath) {
        vInfoLayout.setVisibility(View.GONE);
        final boolean video = data.isVideo();
        final Uri uri = Uri.parse(savePath);
        vVideoPlayButton.setVisibility(video ? View.VISIBLE : View.GONE);
        if (video) {
            vVideoPlayButton.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "video/*");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), R.string.error_no_video_activity,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
        ImageViewTouch vImageView = parent.findViewById(R.id.image_view);
        // Fits the media to the screen, and a single tap is forwarded to the parent in the same
        // way as a tap on the info card.
        vImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        vImageView.setSingleTapListener(() -> {
            if (mListener != null) {
                mListener.onPreviewItemClick();
            }
        });

        // Bounds read through the content resolver supply the width (x) and height (y) the engine
        // loads at.
        final Point bound = BitmapUtils.getBitmapBound(requireContext().getContentResolver(), uri);

        // GIFs take the engine's animated path; every other item, videos included, goes through
        // loadImage.
        if (data.isGif()) {
            imageEngine.loadGifImage(getContext(), bound.x, bound.y, vImageView, uri);
        } else {
            imageEngine.loadImage(getContext(), bound.x, bound.y, vImageView, uri);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener must be the parent fragment, not the activity; attaching anywhere else
        // throws, so this fragment only works nested inside such a parent.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) parentFragment;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

}
