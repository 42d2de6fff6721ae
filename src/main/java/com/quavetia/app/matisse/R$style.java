package com.quavetia.app.matisse;

/**
 * Style ID for the picker theme. It must match the packaged resources.
 */
public final class R$style {
  public static final int Matisse_Zhihu = 0x7f12012a;

}
