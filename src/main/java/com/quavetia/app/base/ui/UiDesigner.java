package com.quavetia.app.base.ui;

/**
 * Screen metrics captured once at app start (TransferApp).
 */
public class UiDesigner {
    private static int snWidth;
    private static int snHeight;
    private static int systemBarHeight;

    /**
     * @param width        screen width in px
     * @param height       screen height in px
     * @param statusBarPx  status bar height in px
     * @param density      display density (not kept)
     */
    public static void init(int width, int height, int statusBarPx, float density) {
        UiDesigner.snWidth = width;
        UiDesigner.snHeight = height;
        UiDesigner.systemBarHeight = statusBarPx;
    }

    public static int getSnWidth() {
        return snWidth;
    }

    public static int getSnHeight() {
        return snHeight;
    }

    public static int getSystemBarHeight() {
        return systemBarHeight;
    }
}
