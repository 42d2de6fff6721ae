package com.quavetia.app.matisse;

/**
 * Drawable IDs for the check mark and preview radio icons. They must match the packaged resources.
 */
public final class R$drawable {
  public static final int ic_check_white_18dp = 0x7f0700b0;
  public static final int ic_preview_radio_off = 0x7f0700dd;
  public static final int ic_preview_radio_on = 0x7f0700de;

}
