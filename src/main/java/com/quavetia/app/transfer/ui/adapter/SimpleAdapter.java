package com.quavetia.app.transfer.ui.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * 列表适配器: 行由HolderFactory创建, 数据通过bindData绑定
 *
 * @param <D> 数据泛型
 */
public class SimpleAdapter<D> extends RecyclerView.Adapter<SimpleViewHolder<D>> {
    public final SimpleViewHolder.HolderFactory<D> factory;
    public List<D> data = Collections.emptyList();

    public SimpleAdapter(SimpleViewHolder.HolderFactory<D> factory) {
        this.factory = factory;
    }

    /**
     * Keeps the list itself (null = empty) and always refreshes, also when the same list comes
     * back after a change.
     */
    public void setData(List<D> data) {
        this.data = data != null ? data : Collections.<D>emptyList();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SimpleViewHolder<D> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return factory.createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleViewHolder<D> holder, int position) {
        holder.bindData(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
