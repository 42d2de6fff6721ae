package com.quavetia.app.matisse.listener;

/**
 * Implemented by the host of preview pages; a page calls it on a single tap.
 */
public interface OnFragmentInteractionListener {

    void onPreviewItemClick();
}
