package com.quavetia.app.matisse;

/**
 * String IDs for picker labels and error messages. Each value must match the packaged resource
 * table, or the wrong text appears.
 */
public final class R$string {
  public static final int album_name_all = 0x7f110030;
  public static final int button_apply = 0x7f110037;
  public static final int button_apply_default = 0x7f110038;
  public static final int button_ok = 0x7f11003a;
  public static final int error_file_type = 0x7f11004f;
  public static final int error_gif = 0x7f110050;
  public static final int error_no_video_activity = 0x7f110052;
  public static final int error_over_count = 0x7f110053;
  public static final int error_over_original_count = 0x7f110055;
  public static final int error_over_original_size = 0x7f110056;
  public static final int error_type_conflict = 0x7f110058;
  public static final int select_all = 0x7f1100cc;
  public static final int select_all_cancel = 0x7f1100cd;

}
