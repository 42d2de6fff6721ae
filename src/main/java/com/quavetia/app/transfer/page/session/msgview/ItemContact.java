/*
 * Holder for a message carrying contacts. It shows the contact count from the JSON summary. Unlike
 * the other holders, a tap opens the import screen for both local and remote messages.
 */
package com.quavetia.app.transfer.page.session.msgview;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.obmeza.app.clone.R;
import com.quavetia.app.transfer.db.entity.SessionMessage;
import com.quavetia.app.transfer.db.extra.ContactSumary;
import com.quavetia.app.transfer.enums.MessageType;
import com.quavetia.app.transfer.page.contact.input.ActivityContactImport;

import java.util.Locale;

public class ItemContact extends BaseViewHolder {


    public final TextView vTipText;
    public final TextView vTipTitle;
    /**
     * Latest bound message, read when the card is tapped so the listener set in the constructor
     * follows recycling.
     */
    public SessionMessage focusMessage;

    public ItemContact(@NonNull View itemView) {
        super(itemView);
        vTipText = itemView.findViewById(R.id.msg_contact_tip);
        vTipTitle = itemView.findViewById(R.id.msg_contact_title);

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionMessage m = focusMessage;
                // Null and non-contact messages are ignored on tap.
                if (m != null && MessageType.contact.equals(m.getType())) {
                    ActivityContactImport.start(itemView.getContext(), m.getNonSenseId());
                }
            }
        });
    }


    @Override
    public void bindData(SessionMessage message, boolean showTimeAnyway) {
        super.bindData(message, showTimeAnyway);
        // Applied after super.bindData, so the sender-based card color never shows for contact
        // rows.
        container.setCardBackgroundColor(Color.WHITE);
        focusMessage = message;

        String tipText = message.getLocal() ? "已发送，点击查看" : "点击查看 / 导入";
        vTipText.setText(tipText);

        ContactSumary summary = new Gson().fromJson(message.getSimpleData(), ContactSumary.class);
        // The count is read from the summary's public field rather than a getter.
        vTipTitle.setText(String.format(Locale.CHINA, "%d条联系人", summary.count));

    }

    /**
     * Factory for this row type, nesting msg_item_contact inside the common frame.
     */
    public static ItemContact createBy(ViewGroup parent) {
        return new ItemContact(BaseViewHolder.inflateBaseView(parent, R.layout.msg_item_contact));
    }


}
