/*
 * Binds one CallLogInfo to a list row: title, number, time, an initial badge, a call-type icon,
 * and a saved flag. Whether the entry is saved is asked of a Callback rather than decided here.
 * The abstract Factory inflates the row layout and passes itself as that callback, so a subclass
 * only has to implement hasImport, as the activity does.
 */
package com.quavetia.app.transfer.page.call.save;

import android.provider.CallLog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import com.obmeza.app.clone.R;
import com.quavetia.app.transfer.bo.call.CallLogInfo;
import com.quavetia.app.transfer.ui.adapter.SimpleViewHolder;
import com.quavetia.app.transfer.utils.ColorUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CallLogSaveHolder extends SimpleViewHolder<CallLogInfo> {
    public final TextView vTitle;
    public final TextView vCallIcon;
    public final AppCompatImageView vIconImage;
    public final TextView vCallFrom;
    public final AppCompatImageView vCallType;
    public final TextView vDateView;
    public final CardView vIconLayout;
    public final TextView vSaveFlag;

    /**
     * Static and shared by every holder; getDate is treated as epoch milliseconds and shown as
     * year.month.day hour:minute:second.
     */
    public final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.CHINA);

    public final Callback callback;

    public CallLogSaveHolder(View itemView, Callback callback) {
        super(itemView);
        this.callback = callback;
        vTitle = itemView.findViewById(R.id.call_log_name);
        vCallFrom = itemView.findViewById(R.id.call_from);
        vCallIcon = itemView.findViewById(R.id.call_log_icon);
        vIconImage = itemView.findViewById(R.id.call_log_image_icon);
        vSaveFlag = itemView.findViewById(R.id.save_flag);
        vCallType = itemView.findViewById(R.id.call_log_type);
        vDateView = itemView.findViewById(R.id.call_time);
        vIconLayout = itemView.findViewById(R.id.call_log_icon_layout);
    }

    public CallLogInfo data;

    @Override
    public void bindData(CallLogInfo data) {
        this.data = data;
        // The flag uses INVISIBLE rather than GONE so the row keeps its width whether or not the
        // entry is saved.
        boolean imported = callback.hasImport(data);
        String name = data.getName();
        // With no name the number fills the title, so it then appears twice in the row.
        vTitle.setText(TextUtils.isEmpty(name) ? data.getNumber() : name);
        vCallFrom.setText(data.getNumber());
        vSaveFlag.setVisibility(imported ? View.VISIBLE : View.INVISIBLE);
        vDateView.setText(dateFormat.format(new Date(data.getDate())));
        // Unnamed entries get a grey badge with the stock image and no letter. Named entries get a
        // colour derived from the name by ColorUtils.stringColor and show its first character.
        if (TextUtils.isEmpty(data.getName())) {
            vCallIcon.setText("");
            vIconImage.setVisibility(View.VISIBLE);
            vIconLayout.setCardBackgroundColor(0xFFCACACA);
        } else {
            vIconLayout.setCardBackgroundColor(ColorUtils.stringColor(data.getName()));
            vIconImage.setVisibility(View.GONE);
            vCallIcon.setText(data.getName().substring(0, 1));
        }
        showCallType(data.getType());
    }

    /**
     * Incoming and outgoing calls get a dark title, while missed and rejected calls get a red one.
     * Any other type only sets the dark colour and leaves the icon view as it is.
     */
    public final void showCallType(int callType) {
        int color;
        if (callType == CallLog.Calls.INCOMING_TYPE) {
            vCallType.setImageResource(R.drawable.ic_phone_in);
            color = 0xFF1B1B1B;
        } else if (callType == CallLog.Calls.OUTGOING_TYPE) {
            vCallType.setImageResource(R.drawable.ic_phone_out);
            color = 0xFF1B1B1B;
        } else if (callType == CallLog.Calls.MISSED_TYPE) {
            vCallType.setImageResource(R.drawable.ic_phone_miss);
            color = 0xFFDC5555;
        }else if (callType == CallLog.Calls.REJECTED_TYPE) {
            vCallType.setImageResource(R.drawable.ic_phone_refused);
            color = 0xFFDC5555;
        } else {
            color = 0xFF1B1B1B;
        }
        vTitle.setTextColor(color);
    }

    /**
     * Combines holder creation with the Callback so each created holder is handed this same
     * factory for its hasImport checks.
     */
    public abstract static class Factory
            implements HolderFactory<CallLogInfo>,
            Callback {

        @Override
        public CallLogSaveHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_save_call_log_list, parent, false);
            return new CallLogSaveHolder(view, this);
        }

    }

    /**
     * Answers whether an entry already sits in the device call log.
     */
    public interface Callback {
        boolean hasImport(CallLogInfo info);
    }
}
