/*
 * Holder for a message carrying call logs. It shows how many entries the JSON summary reports.
 * Tapping the card opens a preview for local messages or the save screen for remote ones, keyed by
 * the message's getNonSenseId.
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
import com.quavetia.app.transfer.db.extra.CallLogSummary;
import com.quavetia.app.transfer.enums.MessageType;
import com.quavetia.app.transfer.page.call.save.ActivitySaveCallLog;
import com.quavetia.app.transfer.page.call.view.ActivityCallLogPreview;

import java.util.Locale;

public class ItemCallLog extends BaseViewHolder {

    public final TextView vTipText;
    public final TextView vTipTitle;
    /**
     * Set on each bind and read by the click listener at tap time, so a recycled holder opens the
     * message it currently shows.
     */
    public SessionMessage focusMessage;

    public ItemCallLog(@NonNull View itemView) {
        super(itemView);
        vTipText = itemView.findViewById(R.id.msg_tip_bottom);
        vTipTitle = itemView.findViewById(R.id.tip_info_call_logs);

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionMessage m = focusMessage;
                // Only callLog messages react to taps; a null or other-typed message does nothing.
                if (m != null && MessageType.callLog.equals(m.getType())) {
                    if (m.getLocal()) {
                        ActivityCallLogPreview.start(itemView.getContext(), m.getNonSenseId());
                    } else {
                        ActivitySaveCallLog.start(itemView.getContext(), m.getNonSenseId());
                    }
                }
            }
        });
    }


    @Override
    public void bindData(SessionMessage message, boolean showTimeAnyway) {
        super.bindData(message, showTimeAnyway);
        // Overrides the local/remote color that super.bindData just applied, so call-log cards are
        // always white.
        container.setCardBackgroundColor(Color.WHITE);
        focusMessage = message;

        // The prompt depends only on whether this device sent the message.
        String tipText = message.getLocal() ? "已发送，点击查看" : "点击查看 / 导入";
        vTipText.setText(tipText);

        // A null or empty summary makes Gson return null, so summary.getCount() would throw.
        CallLogSummary summary = new Gson().fromJson(message.getSimpleData(), CallLogSummary.class);
        // Only the entry count is shown, with no size, unlike the file and app rows.
        vTipTitle.setText(String.format(Locale.CHINA, "%d 通话记录", summary.getCount()));

    }

    /**
     * Factory for this row type, nesting msg_item_calllogs inside the common frame.
     */
    public static ItemCallLog createBy(ViewGroup parent) {
        return new ItemCallLog(BaseViewHolder.inflateBaseView(parent, R.layout.msg_item_calllogs));
    }


}
