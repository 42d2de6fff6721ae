/*
 * Holder for a plain text message, showing getSimpleData in its body. It keeps the base card color
 * and picks a text color that contrasts with it.
 */
package com.quavetia.app.transfer.page.session.msgview;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obmeza.app.clone.R;
import com.quavetia.app.transfer.db.entity.SessionMessage;

public class ItemTextLocal extends BaseViewHolder {

    public TextView vMsgText;

    public ItemTextLocal(@NonNull View itemView) {
        super(itemView);
        vMsgText = itemView.findViewById(R.id.msg_item_text);
    }

    @Override
    public void bindData(SessionMessage message, boolean showTimeAnyway) {
        // No white repaint here, so local cards stay colorPrimary and remote cards white.
        super.bindData(message, showTimeAnyway);

        vMsgText.setText(message.getSimpleData());
        // White text sits on the colorPrimary local card, and near-black 0xFF121212 text sits on
        // the white remote card.
        vMsgText.setTextColor(message.getLocal() ? Color.WHITE : 0xFF121212);
    }

    /**
     * Factory for this row type, nesting msg_item_text inside the common frame.
     */
    public static ItemTextLocal createBy(ViewGroup parent) {
        return new ItemTextLocal(BaseViewHolder.inflateBaseView(parent, R.layout.msg_item_text));
    }
}
