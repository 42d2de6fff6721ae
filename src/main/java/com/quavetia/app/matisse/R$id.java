package com.quavetia.app.matisse;

/**
 * View IDs looked up in the picker layouts. Each value must match the packaged resource table, or
 * lookups return null or the wrong view.
 */
public final class R$id {
  public static final int album_cover = 0x7f080049;
  public static final int album_media_count = 0x7f08004a;
  public static final int album_name = 0x7f08004b;
  public static final int bottom_toolbar = 0x7f08007c;
  public static final int button_apply = 0x7f080098;
  public static final int button_back = 0x7f080099;
  public static final int button_preview = 0x7f08009a;
  public static final int check_view = 0x7f0800bd;
  public static final int container = 0x7f0800ed;
  public static final int empty_view = 0x7f080133;
  public static final int gif = 0x7f080155;
  public static final int hint = 0x7f080161;
  public static final int image_view = 0x7f080170;
  public static final int media_thumbnail = 0x7f0801eb;
  public static final int original = 0x7f080258;
  public static final int originalLayout = 0x7f080259;
  public static final int pager = 0x7f080264;
  public static final int recyclerview = 0x7f0802a0;
  public static final int selected_album = 0x7f0802dd;
  public static final int size = 0x7f0802f2;
  public static final int toolbar = 0x7f080370;
  public static final int top_toolbar = 0x7f080373;
  public static final int video_duration = 0x7f0803a2;
  public static final int video_play_button = 0x7f0803a3;

}
