/*
 * Displays one image or video of the preview pager in a zoomable view. The item travels as Gson
 * JSON in the fragment arguments, so a fragment re-created by the system rebuilds the same item.
 * The page reads the item's pixel bounds through the content resolver and hands them, with the
 * content URI, to the shared Glide-based engine, taking the GIF path for GIF items. Videos also
 * get a play button that opens an outside player. Single taps are forwarded to the parent
 * fragment, which must implement OnFragmentInteractionListener.
 */
package com.quavetia.app.transfer.page.media.gallary;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.obmeza.app.clone.R;
import com.quavetia.app.matisse.engine.ImageEngine;
import com.quavetia.app.matisse.engine.impl.GlideEngine;
import com.quavetia.app.matisse.listener.OnFragmentInteractionListener;
import com.quavetia.app.transfer.bo.image.ImageData;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FragmentPreviewPageItem extends Fragment {

    private static final String ARGS_ITEM = "args_item";

    /**
     * Static, so every page shares one engine instance.
     */
    public static final ImageEngine imageEngine = new GlideEngine();

    public OnFragmentInteractionListener mListener;

    /**
     * The fragment manager re-creates fragments through this no-argument constructor, which is why
     * the item goes into the arguments rather than a constructor parameter.
     */
    public FragmentPreviewPageItem() {

        // Required empty public constructor
    }

    public static FragmentPreviewPageItem newInstance(ImageData item) {

        FragmentPreviewPageItem fragment = new FragmentPreviewPageItem();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        String itemStr = gson.toJson(item);
        args.putString(ARGS_ITEM, itemStr);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_preview_page_item, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        final Gson gson = new Gson();
        final Bundle args = requireArguments();
        // A missing argument string makes Gson return null, and the page is then left as the bare
        // inflated layout.
        final ImageData imageData =
                gson.fromJson(args.getString(ARGS_ITEM), ImageData.class);
        if (null == imageData) {
            return;
        }

        View play = view.findViewById(R.id.video_play_button);
        if (imageData.isVideo()) {
            play.setVisibility(View.VISIBLE);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(imageData.getContentUri(), "video/*");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getContext(), R.string.error_no_video_activity, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        else {
            play.setVisibility(View.GONE);
        }

        ImageViewTouch imageViewTouch = view.findViewById(R.id.image_view);
        // Starts with the whole image fitted inside the view.
        imageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        imageViewTouch.setSingleTapListener(
            new ImageViewTouch.OnImageViewTouchSingleTapListener() {
                @Override
                public void onSingleTapConfirmed() {
                    // mListener is nulled in onDetach, so a tap that arrives after detach is
                    // dropped.
                    if (null != mListener) {
                        mListener.onPreviewItemClick();
                    }
                }
            }
        );

        Context context = requireContext();
        ContentResolver contentResolver = context.getContentResolver();
        // The decoded bounds, e.g. 4000 x 3000 for such a photo, become the two size arguments of
        // the load call; a URI that cannot be opened gives 0 x 0.
        Point size = getBitmapBound(contentResolver, imageData.getContentUri());
        int maxWidth = size.x;
        int maxHeight = size.y;
        if (imageData.isGif()) {

            imageEngine.loadGifImage(getContext(), maxWidth, maxHeight,
                    imageViewTouch, imageData.getContentUri());
        }
        else {
            imageEngine.loadImage(getContext(), maxWidth, maxHeight,
                    imageViewTouch, imageData.getContentUri());
        }
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // Only the parent fragment is checked, not the activity, so this page must be hosted
        // through a parent's child fragment manager or attaching throws.
        Fragment parent = getParentFragment();
        if (parent instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) parent;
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

    /**
     * Opens the URI and decodes only the header, so no pixel memory is allocated, then returns the
     * width and height as a Point. A missing file yields (0, 0). The stream is closed in finally
     * whatever happens, and a failed close is only printed.
     */
    public static Point getBitmapBound(ContentResolver resolver, Uri uri) {

        InputStream inputStream = null;
        try {
            // decode only the image bounds, not the pixels
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            inputStream = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(inputStream, null, options);
            int width = options.outWidth;
            int height = options.outHeight;
            return new Point(width, height);
        } catch (FileNotFoundException e) {
            return new Point(0, 0);
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
