/*
 * Shows one privacy record in a list row: its name, purpose, scene and whether it was collected,
 * with a details button only for collected records. The factory inflates the row and passes itself
 * as the callback. A tap on that button therefore reaches the subclass's onItemClick with the
 * record last bound.
 */
package com.quavetia.app.transfer.page.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obmeza.app.clone.R;
import com.quavetia.app.transfer.bo.PrivacyItem;
import com.quavetia.app.transfer.ui.adapter.SimpleViewHolder;

public class PrivacyItemVH extends SimpleViewHolder<PrivacyItem> {


    public final TextView valName;
    public final TextView valPurpose;
    public final TextView valScene;
    public final TextView valCollected;

    public final TextView btnLookDetail;

    /**
     * May be null, in which case taps do nothing.
     */
    public final Callback callback;

    /**
     * The record last bound; the click handler reads it, so nothing is reported until bindData has
     * stored one.
     */
    public PrivacyItem data;


    public PrivacyItemVH(View view, Callback callback) {
        super(view);
        this.callback = callback;

        valName = view.findViewById(R.id.val_name);
        valPurpose = view.findViewById(R.id.val_purpose);
        valScene = view.findViewById(R.id.val_scene);
        valCollected = view.findViewById(R.id.val_collected);
        btnLookDetail = view.findViewById(R.id.btn_look_detail);

        btnLookDetail.setOnClickListener((v) -> onViewClick());
    }

    @Override
    public void bindData(PrivacyItem item) {

        // A null item leaves the row and the stored record unchanged.
        if (item == null) return;
        boolean isCollected = item.isCollected();

        this.data = item;
        valName.setText(item.getName());
        valPurpose.setText(item.getPurpose());
        valScene.setText(item.getScene());

        valCollected.setText(isCollected ? "已收集" : "未收集");
        // Hidden for uncollected records, so only collected ones can trigger the callback from
        // this button.
        btnLookDetail.setVisibility(isCollected ? View.VISIBLE : View.GONE);
    }


    /**
     * 监听器
     */
    public final void onViewClick() {
        // Both checks make a tap before any bind, or on a holder without a callback, pass with no
        // effect.
        if (data == null || callback == null) return;

        callback.onItemClick(data);
    }


    /**
     * Abstract because it is also the Callback: a subclass supplies onItemClick, and every holder
     * it creates reports to it.
     */
    public static abstract class Factory implements HolderFactory<PrivacyItem>, Callback {
        @NonNull
        @Override
        public SimpleViewHolder<PrivacyItem> createHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            // attachToRoot is false, so the parent's layout params apply but the view is not added
            // to the parent here.
            View view = inflater.inflate(R.layout.item_collected_privacy, parent, false);

            return new PrivacyItemVH(view, this);
        }
    }


    /**
     * 隐私卡片回调
     */
    public interface Callback {

        /**
         * 卡片被点击
         *
         * @param item 点击的隐私数据
         */
        void onItemClick(PrivacyItem item);

    }

}
