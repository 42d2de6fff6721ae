/*
 * Holder for a message carrying a bundle of apps. It shows an app count and total size parsed from
 * the message's JSON summary. Tapping the card opens the app view screen for local messages or the
 * install list for remote ones.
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
import com.quavetia.app.transfer.db.extra.AppSummary;
import com.quavetia.app.transfer.enums.MessageType;
import com.quavetia.app.transfer.page.app.install.ActivityInstallAppList;
import com.quavetia.app.transfer.page.app.view.ActivityViewApp;
import com.quavetia.app.transfer.utils.TextFormat;

import java.util.Locale;

public class ItemApps extends BaseViewHolder {

    public final TextView vTipText;
    public final TextView vTipTitle;
    /**
     * The last message passed to bindData. The click listener is set once and reads this at tap
     * time, so a recycled holder acts on the row it currently shows.
     */
    public SessionMessage focusMessage;

    public ItemApps(@NonNull View itemView) {
        super(itemView);
        vTipText = itemView.findViewById(R.id.msg_tip_bottom);
        vTipTitle = itemView.findViewById(R.id.tip_info_video);

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionMessage m = focusMessage;
                // The type check keeps a holder bound to another message type from opening the app
                // screens.
                if (m != null && MessageType.apks.equals(m.getType())) {
                    if (m.getLocal()) {
                        ActivityViewApp.start(v.getContext(), m.getNonSenseId());
                    } else {
                        ActivityInstallAppList.start(v.getContext(), m.getNonSenseId());
                    }
                }
            }
        });
    }


    @Override
    public void bindData(SessionMessage message, boolean showTimeAnyway) {
        super.bindData(message, showTimeAnyway);
        // Runs after super.bindData and replaces the local/remote color, so every app card is
        // white.
        container.setCardBackgroundColor(Color.WHITE);
        focusMessage = message;


        // Local and remote messages get different prompts, matching what a tap does for each.
        String tipText = message.getLocal() ? "已发送，点击查看" : "点击查看 / 导入";
        vTipText.setText(tipText);
        AppSummary summary = new Gson().fromJson(message.getSimpleData(), AppSummary.class);
        // Count and byte size come from the AppSummary that Gson parses from getSimpleData; the
        // size passes through TextFormat.formatByteSize before it follows the count.
        vTipTitle.setText(String.format(Locale.CHINA, "%d 应用，%s", summary.getCount(), TextFormat.formatByteSize(summary.getSizeInByte())));


    }


    /**
     * Factory for this row type, nesting msg_item_apps inside the common frame.
     */
    public static ItemApps createBy(ViewGroup parent) {
        return new ItemApps(BaseViewHolder.inflateBaseView(parent, R.layout.msg_item_apps));
    }
}
