package com.quavetia.app.matisse;

/**
 * Theme attribute IDs. Each value must match the packaged resource table.
 */
public final class R$attr {
  public static final int album_element_color = 0x7f03002c;
  public static final int album_thumbnail_placeholder = 0x7f03002f;
  public static final int capture_textColor = 0x7f030091;
  public static final int item_checkCircle_backgroundColor = 0x7f030221;
  public static final int item_checkCircle_borderColor = 0x7f030222;
  public static final int item_placeholder = 0x7f030223;
  public static final int listPopupWindowStyle = 0x7f0302a2;

}
