/*
 * Binds one `CallLogInfo` into a list row: title, number, timestamp, a letter avatar and a
 * call-type icon. `Factory` both inflates the row and acts as the `Callback` for every holder it
 * creates. Whoever subclasses `Factory` therefore decides selection and click handling. `bindData`
 * asks `isSelected` on each bind, and a row click reports the last bound entry together with its
 * adapter position.
 */
package com.quavetia.app.transfer.page.call.view;

import android.annotation.SuppressLint;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import com.obmeza.app.clone.R;
import com.quavetia.app.transfer.bo.call.CallLogInfo;
import com.quavetia.app.transfer.ui.adapter.SimpleViewHolder;
import com.quavetia.app.transfer.utils.ColorUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CallLogPreviewHolder extends SimpleViewHolder<CallLogInfo> {

    /**
     * Set by `Factory.createHolder`, which passes itself.
     */
    public final Callback callback;

    @SuppressLint("SimpleDateFormat")
    public final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.CHINA);

    public final TextView vTitle;

    public final TextView vCallIcon;

    public final TextView vCallFrom;

    public final TextView vDateView;

    public final AppCompatImageView vIconImage;

    public final AppCompatImageView vSelectFlag;

    public final AppCompatImageView vCallType;

    public final CardView vIconLayout;

    /**
     * The entry last passed to `bindData`; it stays null until the first bind, so a click before
     * that is dropped.
     */
    public CallLogInfo data;

    public CallLogPreviewHolder(@NonNull View itemView, Callback callback) {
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
        itemView.setOnClickListener(v->{
            if (data != null){
                // `getAdapterPosition` returns `RecyclerView.NO_POSITION` (-1) while the row is
                // being removed or before layout.
                callback.onClick(getAdapterPosition(), data);
            }
        });
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void bindData(CallLogInfo callLog) {
        this.data = callLog;
        boolean selected = callback.isSelected(callLog);
        String contactName = callLog.getName();
        // An empty name falls back to the number, so a nameless entry shows its number both here
        // and in `vCallFrom`.
        vTitle.setText(TextUtils.isEmpty(contactName) ? callLog.getNumber() : contactName);
        vCallFrom.setText(callLog.getNumber());
        vSelectFlag.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        vDateView.setText(dateFormat.format(new Date(callLog.getDate())));
        // An entry with no name gets a placeholder image on a fixed card color instead of a letter
        // avatar; the text is cleared because a recycled row may still hold a letter.
        if (TextUtils.isEmpty(callLog.getName())){
            vCallIcon.setText("");
            vIconImage.setVisibility(View.VISIBLE);
            vIconLayout.setCardBackgroundColor(0xFFCACACA);
        }else{
            // The card color is derived from the name by `ColorUtils.stringColor`. `substring(0,
            // 1)` cannot throw here because this branch only runs for a non-empty name.
            vIconLayout.setCardBackgroundColor(ColorUtils.stringColor(callLog.getName()));
            vIconImage.setVisibility(View.GONE);
            vCallIcon.setText(callLog.getName().substring(0, 1));
        }
        showCallType(callLog.getType());
    }

    /**
     * Sets both the type icon and the title color. Missed and rejected calls get a second color;
     * incoming and outgoing keep the default. Any other type value resets the color to the default
     * but leaves whatever icon the row already showed.
     */
    public final void showCallType(int type){
        int color = 0xFF1B1B1B;
        switch (type){
            case CallLog.Calls.INCOMING_TYPE:
                color = 0xFF1B1B1B;
                vCallType.setImageResource(R.drawable.ic_phone_in);
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                color = 0xFF1B1B1B;
                vCallType.setImageResource(R.drawable.ic_phone_out);
                break;
            case CallLog.Calls.MISSED_TYPE:
                color = 0xFFDC5555;
                vCallType.setImageResource(R.drawable.ic_phone_miss);
                break;
            case CallLog.Calls.REJECTED_TYPE:
                color = 0xFFDC5555;
                vCallType.setImageResource(R.drawable.ic_phone_refused);
                break;

        }
        this.vTitle.setTextColor(color);
    }

    /**
     * Subclasses only implement the two `Callback` methods; `createHolder` hands this same object
     * to every holder it builds.
     */
    public abstract static class Factory
            implements SimpleViewHolder.HolderFactory<CallLogInfo>,
            Callback {

        @NonNull
        @Override
        public CallLogPreviewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_select_call_log_list, parent, false);
            return new CallLogPreviewHolder(view, this);
        }

    }

    public interface Callback {

        /**
         * Read on every bind, so a change in selection only shows after the row is rebound.
         */
        boolean isSelected(CallLogInfo callLog);

        void onClick(int position, CallLogInfo data);

    }

}
