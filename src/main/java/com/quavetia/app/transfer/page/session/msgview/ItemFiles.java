/*
 * Holder for a message carrying files. It shows a file count and total size from the JSON summary.
 * Tapping the card opens a file list preview for local messages or the download screen for remote
 * ones.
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
import com.quavetia.app.transfer.db.extra.FileSummary;
import com.quavetia.app.transfer.enums.MessageType;
import com.quavetia.app.transfer.page.file.preview.ActivityFileListPreview;
import com.quavetia.app.transfer.page.file.save.ActivityFileDownload;
import com.quavetia.app.transfer.utils.TextFormat;

import java.util.Locale;

public class ItemFiles extends BaseViewHolder {

    public final TextView vTipText;
    public final TextView vTipTitle;
    /**
     * Holds the message from the latest bindData, so taps on a recycled holder open the right file
     * set.
     */
    public SessionMessage focusMessage;

    public ItemFiles(@NonNull View itemView) {
        super(itemView);
        vTipText = itemView.findViewById(R.id.msg_tip_bottom);
        vTipTitle = itemView.findViewById(R.id.tip_info_files);

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionMessage m = focusMessage;
                // Only file messages respond, which guards against a null or mismatched message.
                if (m != null && MessageType.file.equals(m.getType())) {
                    if (m.getLocal()) {
                        // The sender previews what it sent, while the receiver is taken to
                        // download it; both screens receive getNonSenseId.
                        ActivityFileListPreview.start(v.getContext(), m.getNonSenseId());
                    } else {
                        ActivityFileDownload.start(v.getContext(), m.getNonSenseId());
                    }
                }
            }
        });
    }


    @Override
    public void bindData(SessionMessage message, boolean showTimeAnyway) {
        super.bindData(message, showTimeAnyway);
        // Repaints after super.bindData, so file cards are white on both sides.
        container.setCardBackgroundColor(Color.WHITE);
        focusMessage = message;

        // Prompt chosen by sender side: local rows offer viewing, remote rows viewing or
        // importing.
        String tipText = message.getLocal() ? "已发送，点击查看" : "点击查看 / 导入";
        vTipText.setText(tipText);

        // Gson yields null on empty data, which would make summary.getCount() throw; total size is
        // shown in readable units.
        FileSummary summary = new Gson().fromJson(message.getSimpleData(), FileSummary.class);
        vTipTitle.setText(String.format(Locale.CHINA, "%d 文件，%s", summary.getCount(), TextFormat.formatByteSize(summary.getTotalSize())));

    }

    /**
     * Factory for this row type, nesting msg_item_files inside the common frame.
     */
    public static ItemFiles createBy(ViewGroup parent) {
        return new ItemFiles(BaseViewHolder.inflateBaseView(parent, R.layout.msg_item_files));
    }


}
