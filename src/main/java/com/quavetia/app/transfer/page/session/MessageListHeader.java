/*
 * Builds the fixed top row of the message list from item_message_header and makes its help entry
 * open UseGuideActivity.
 */
package com.quavetia.app.transfer.page.session;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmeza.app.clone.R;
import com.quavetia.app.transfer.page.session.msgview.BaseViewHolder;
import com.quavetia.app.transfer.page.uc.UseGuideActivity;

public class MessageListHeader extends BaseViewHolder {

    public static MessageListHeader createBy(ViewGroup parent) {
        View view = inflateBaseView(parent, R.layout.item_message_header);
        return new MessageListHeader(view);
    }

    public TextView vHelpEntry;

    public MessageListHeader(View itemView) {
        super(itemView);
        // Bound once here with no message, since the adapter skips binding position 0.
        bindData(null, false);
        vHelpEntry = itemView.findViewById(R.id.tip_help_entry);
        vHelpEntry.setOnClickListener(v -> UseGuideActivity.start(itemView.getContext()));
    }
}
