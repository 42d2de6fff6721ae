package com.quavetia.app.matisse;

/**
 * Dimension IDs for album rows and the media grid. They must match the packaged resources.
 */
public final class R$dimen {
  public static final int album_item_height = 0x7f060054;
  public static final int media_grid_size = 0x7f060169;
  public static final int media_grid_spacing = 0x7f06016a;

}
