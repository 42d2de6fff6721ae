/*
 * Holder for a message carrying images and videos. It shows separate count and size lines for each
 * kind from the JSON summary and hides a line whose count is zero. Tapping the card opens a
 * gallery for local messages or the media save screen for remote ones.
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
import com.quavetia.app.transfer.db.extra.ImageSummary;
import com.quavetia.app.transfer.enums.MessageType;
import com.quavetia.app.transfer.page.media.gallary.ActivityImageGallery;
import com.quavetia.app.transfer.page.media.save.ActivityMediaSave;
import com.quavetia.app.transfer.utils.TextFormat;

import java.util.Locale;

public class ItemImage extends BaseViewHolder {

    /**
     * Rows for the image and video summaries, each hidden when its count is zero.
     */
    public final View vLineImg, vLineVideo;
    public final TextView vTipImg, vTipVideo, vTipBottom;
    /**
     * Updated on every bind and read by the click listener, so taps follow the row currently
     * shown.
     */
    public SessionMessage focusMessage;

    public ItemImage(@NonNull View itemView) {
        super(itemView);
        vLineImg = itemView.findViewById(R.id.media_summary_line_img);
        vLineVideo = itemView.findViewById(R.id.media_summary_line_video);

        vTipImg = itemView.findViewById(R.id.tip_info_img);
        vTipVideo = itemView.findViewById(R.id.tip_info_video);
        vTipBottom = itemView.findViewById(R.id.msg_tip_bottom);

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionMessage m = focusMessage;
                // Taps do nothing unless the bound message is an image message.
                if (m != null && MessageType.image.equals(m.getType())) {
                    if (m.getLocal()) {
                        // Local media opens in the gallery, remote media in the save screen, both
                        // by getNonSenseId.
                        ActivityImageGallery.start(itemView.getContext(), m.getNonSenseId());
                    } else {
                        ActivityMediaSave.start(itemView.getContext(), m.getNonSenseId());
                    }
                }
            }
        });
    }


    @Override
    public void bindData(SessionMessage message, boolean showTimeAnyway) {
        super.bindData(message, showTimeAnyway);
        // Forces a white card after super.bindData has applied the sender color.
        container.setCardBackgroundColor(Color.WHITE);
        focusMessage = message;


        String tipText = message.getLocal() ? "已发送，点击查看" : "点击查看 / 导入";
        vTipBottom.setText(tipText);
        ImageSummary summary = new Gson().fromJson(message.getSimpleData(), ImageSummary.class);
        // Without a summary the method stops after the prompt, and the image and video rows are
        // not updated.
        if (summary == null) {
            return;
        }

        // With 3 images and 0 videos, only the image row is shown. The video text is still set
        // below but stays hidden.
        vLineImg.setVisibility(summary.getImgCount() > 0 ? View.VISIBLE : View.GONE);
        vTipImg.setText(String.format(Locale.CHINA, "%d 图片，%s", summary.getImgCount(), TextFormat.formatByteSize(summary.getImgBytes())));
        vLineVideo.setVisibility(summary.getVideoCount() > 0 ? View.VISIBLE : View.GONE);
        vTipVideo.setText(String.format(Locale.CHINA, "%d 视频，%s", summary.getVideoCount(), TextFormat.formatByteSize(summary.getVideoBytes())));

    }


    /**
     * Factory for this row type, nesting msg_item_media inside the common frame.
     */
    public static ItemImage createBy(ViewGroup parent) {
        return new ItemImage(BaseViewHolder.inflateBaseView(parent, R.layout.msg_item_media));
    }


}
