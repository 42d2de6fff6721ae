/*
 * Wraps one item with a mutable selected flag that starts false; toggle flips it and returns the
 * new state, and setSelected returns this for chaining.
 */
package com.quavetia.app.transfer.ui.contact;

/**
 * 数据
 *
 * @param <T> 数据元素的类型
 */
public class SelectData<T> {
    public boolean selected = false;
    public final T data;

    public SelectData(T data) {
        this.data = data;
    }

    public boolean isSelected() {
        return selected;
    }

    public SelectData<T> setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public boolean toggle() {
        selected = !selected;
        return selected;
    }
}
