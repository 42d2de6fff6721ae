/*
 * Abstract RecyclerView holder that subclasses fill with one item of type D through bindData;
 * HolderFactory builds holders from a parent and view type.
 */
package com.quavetia.app.transfer.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 一个抽象的ViewHolder
 *
 * @param <D> 数据泛型
 */
public abstract class SimpleViewHolder<D> extends RecyclerView.ViewHolder {
    public SimpleViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * 绑定数据
     */
    public abstract void bindData(D data);

    /**
     * 创建Holder的工厂
     */
    public interface HolderFactory<D> {
        SimpleViewHolder<D> createHolder(ViewGroup parent, int viewType);
    }
}
