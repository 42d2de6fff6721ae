/*
 * List row for one SmsData, showing the sender address, body, time, and a radio button that
 * mirrors selection. The row holds no selection state: it asks the Callback on each bind and
 * reports taps through selectReverse with its adapter position. Factory inflates the row layout
 * and passes itself as the callback, so a concrete subclass supplies both Callback methods.
 */
package com.quavetia.app.transfer.page.sms.select;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obmeza.app.clone.R;
import com.quavetia.app.transfer.bo.sms.SmsData;
import com.quavetia.app.transfer.ui.adapter.SimpleViewHolder;

public class SmsDataView extends SimpleViewHolder<SmsData> {

    public final TextView vAddress;
    public final TextView vBody;
    public final TextView vTime;
    public final RadioButton vCheckView;
    public final Callback callback;
    /**
     * Null until the first bindData; taps before that are ignored.
     */
    public SmsData current;

    public SmsDataView(View dataView, Callback cb) {
        super(dataView);
        callback = cb;
        vAddress = dataView.findViewById(R.id.sms_address);
        vBody = dataView.findViewById(R.id.sms_body);
        vTime = dataView.findViewById(R.id.sms_time);
        vCheckView = dataView.findViewById(R.id.check_button);
        dataView.setOnClickListener((view) -> {
            if (current != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder is
                // being removed.
                callback.selectReverse(current, getAdapterPosition());
            }
        });
    }

    @Override
    public void bindData(SmsData data) {
        current = data;
        vAddress.setText(data.getAddress());
        vBody.setText(data.getBody());
        if (data.getDate() != null) {
            vTime.setText(data.getDate());
        }
        // Recomputed on every bind because recycled holders would otherwise keep the previous
        // message's checked state.
        boolean selected = callback.isSelected(data);
        vCheckView.setChecked(selected);
    }

    public interface Callback {
        boolean isSelected(SmsData data);
        void selectReverse(SmsData data, int pos);
    }

    public static abstract class Factory implements HolderFactory<SmsData>, Callback {
        @Override
        public SimpleViewHolder<SmsData> createHolder(ViewGroup container, int viewType) {
            View view = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.item_sms_view, container, false);
            return new SmsDataView(view, this);
        }
    }
}
