package com.quavetia.app.base.ui;

/**
 * A fragment that wants the host activity's back press first.
 */
public interface BackPressable {
    /**
     * @return true if the back press was consumed
     */
    boolean onBackPress();
}
