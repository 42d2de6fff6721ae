/*
 * Renders one call log entry as a list row and reports taps back through a Callback. bindData
 * fills in the name or number, the selection mark, the formatted time and an avatar.
 * showCallType then sets the direction icon and the title color. The Factory inflates rows and
 * passes itself as the Callback, so whoever subclasses it decides both what a tap does and what
 * counts as selected.
 */
package com.quavetia.app.transfer.page.call;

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

public class CallLogListViewHolder extends SimpleViewHolder<CallLogInfo> {
    public final CardView vIconLayout;
    public final TextView vCallIcon;
    public final AppCompatImageView vIconImage;
    public final AppCompatImageView vSelectFlag;
    public final TextView vTitle;
    public final TextView vCallFrom;
    public final AppCompatImageView vCallType;
    public final TextView vDateView;
    /**
     * Entry last bound to this recycled holder. It is null until the first bindData, and the click
     * listener checks for that so taps before binding are ignored.
     */
    public CallLogInfo data;
    public final Callback callback;
    /**
     * Shared by all rows. It prints year.month.day hour:minute:second from the entry's millisecond
     * timestamp.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.CHINA);

    public CallLogListViewHolder(View itemView, Callback callback) {
        super(itemView);
        this.callback = callback;
        vTitle = itemView.findViewById(R.id.call_log_name);
        vCallFrom = itemView.findViewById(R.id.call_from);
        vCallIcon = itemView.findViewById(R.id.call_log_icon);
        vIconImage = itemView.findViewById(R.id.call_log_image_icon);
        vSelectFlag = itemView.findViewById(R.id.select_flag);
        vCallType = itemView.findViewById(R.id.call_log_type);
        vDateView = itemView.findViewById(R.id.call_time);
        vIconLayout = itemView.findViewById(R.id.call_log_icon_layout);
        itemView.setOnClickListener(v -> {
            if (data != null) {
                // getAdapterPosition is read at tap time, so the reported position stays correct
                // after rows shift.
                callback.onClick(getAdapterPosition(), data);
            }
        });
    }

    @Override
    public void bindData(CallLogInfo data) {
        this.data = data;
        // Selection is asked of the callback on every bind instead of being stored in the row, so
        // notifyItemChanged is enough to update the mark.
        boolean isSelect = callback.isSelected(data);
        String name = data.getName();
        // An entry without a saved name shows its number twice, once as the title and once on the
        // caller line.
        vTitle.setText(TextUtils.isEmpty(name) ? data.getNumber() : name);
        vCallFrom.setText(data.getNumber());
        vSelectFlag.setVisibility(isSelect ? View.VISIBLE : View.INVISIBLE);
        vDateView.setText(dateFormat.format(new Date(data.getDate())));
        // An unnamed entry gets a placeholder image on a gray card. A named one shows the first
        // character of its name on a card whose color ColorUtils derives from the name.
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
     * Only the four listed call types set an icon; every other type clears it. Missed and rejected
     * calls get a different title color, and every other type gets the default dark one.
     */
    public final void showCallType(int type) {
        int color = 0xFF1B1B1B;
        if (type == CallLog.Calls.INCOMING_TYPE) {
            color = 0xFF1B1B1B;
            vCallType.setImageResource(R.drawable.ic_phone_in);
        } else if (type == CallLog.Calls.OUTGOING_TYPE) {
            color = 0xFF1B1B1B;
            vCallType.setImageResource(R.drawable.ic_phone_out);
        } else if (type == CallLog.Calls.MISSED_TYPE) {
            color = 0xFFDC5555;
            vCallType.setImageResource(R.drawable.ic_phone_miss);
        } else if (type == CallLog.Calls.REJECTED_TYPE) {
            color = 0xFFDC5555;
            vCallType.setImageResource(R.drawable.ic_phone_refused);
        } else {
            vCallType.setImageDrawable(null);
        }
        vTitle.setTextColor(color);
    }

    /**
     * Abstract so that the subclass supplies onClick and isSelected. createHolder hands this same
     * object to every holder as its Callback.
     */
    public static abstract class Factory implements SimpleViewHolder.HolderFactory<CallLogInfo>, Callback {
        @Override
        public CallLogListViewHolder createHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_select_call_log_list, viewGroup, false);
            return new CallLogListViewHolder(itemView, this);
        }
    }

    public interface Callback {
        void onClick(int position, CallLogInfo item);

        boolean isSelected(CallLogInfo item);
    }
}
