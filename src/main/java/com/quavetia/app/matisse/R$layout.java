package com.quavetia.app.matisse;

/**
 * Layout IDs inflated by the picker screens. Each value must match the packaged resource table.
 */
public final class R$layout {
  public static final int activity_matisse = 0x7f0b0027;
  public static final int activity_media_preview = 0x7f0b0028;
  public static final int album_list_item = 0x7f0b003d;
  public static final int fragment_media_selection = 0x7f0b0066;
  public static final int fragment_preview_item = 0x7f0b006a;
  public static final int media_grid_content = 0x7f0b009d;
  public static final int media_grid_item = 0x7f0b009e;
  public static final int photo_capture_item = 0x7f0b00d6;

}
