/*
 * Turns a string into a stable color: the hue comes from its hash (null gives 180), and saturation
 * and brightness are fixed at 0.5.
 */
package com.quavetia.app.transfer.utils;

import android.graphics.Color;

public class ColorUtils {

    public static int stringColor(String key) {
        float hue;
        if (key != null) {
            hue = Math.abs(key.hashCode() * 111 % 360);
        } else {
            hue = 180;
        }
        return Color.HSVToColor(new float[]{hue, 0.5f, 0.5f});
    }
}
