package com.quavetia.app.matisse;

/**
 * Color IDs for the check circle and disabled radio. They must match the packaged resources.
 */
public final class R$color {
  public static final int zhihu_check_original_radio_disable = 0x7f05029a;
  public static final int zhihu_item_checkCircle_backgroundColor = 0x7f05029b;
  public static final int zhihu_item_checkCircle_borderColor = 0x7f05029c;

}
