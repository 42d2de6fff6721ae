/*
 * Renders one session row: a title joining the remote device's brand, model and name, a one-letter
 * icon, the creation time, and an icon background color derived from the title. The abstract
 * Factory inflates the rows and acts as Callback for all of them, so a single onClick receives the
 * tapped position and session.
 */
package com.quavetia.app.transfer.page.main.dashboard;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.obmeza.app.clone.R;
import com.quavetia.app.transfer.db.entity.Session;
import com.quavetia.app.transfer.ui.adapter.SimpleViewHolder;
import com.quavetia.app.transfer.utils.ColorUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SessionItemViewHolder extends SimpleViewHolder<Session> {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.CHINA);
    final private Callback callback;
    /**
     * Session currently bound; clicks are ignored while it is null.
     */
    private Session focusSession = null;

    private final CardView vIconLayout;
    private final TextView vSessionTitle;
    private final TextView vSessionIcon;
    private final TextView vCreateTime;

    public SessionItemViewHolder(@NonNull View itemView, Callback callback) {
        super(itemView);
        this.callback = callback;

        vIconLayout = itemView.findViewById(R.id.session_name_icon_layout);
        vSessionTitle = itemView.findViewById(R.id.session_title);
        vSessionIcon = itemView.findViewById(R.id.session_name_icon);
        vCreateTime = itemView.findViewById(R.id.session_create_time);

        itemView.setOnClickListener(v -> {
            if (focusSession == null) return;
            callback.onClick(getAdapterPosition(), focusSession);
        });
    }

    @Override
    public void bindData(Session data) {
        this.focusSession = data;
        if (data == null) {
            return;
        }

        // The three parts are joined with middle dots, so brand A, model B and name C give "A · B
        // · C"; a null part prints as "null".
        String title = String.format(Locale.CHINA, "%s · %s · %s",
                data.getRemoteDeviceBrand(), data.getRemoteDeviceModel(),
                data.getRemoteDeviceName());

        vSessionTitle.setText(title);

        // The icon letter is the brand's first character, otherwise the device name's,
        // upper-cased; for example an empty brand and the name "tablet" give "T", and "?" is shown
        // when both are empty or null.
        String iconText = null;
        String brand = data.getRemoteDeviceBrand();
        if (!TextUtils.isEmpty(brand)) {
            iconText = brand.substring(0, 1).toUpperCase();
        } else if (!TextUtils.isEmpty(data.getRemoteDeviceName())) {
            iconText = data.getRemoteDeviceName().substring(0, 1).toUpperCase();
        }
        vSessionIcon.setText(iconText == null ? "?" : iconText);

        // The formatted time is inserted into the string resource tip_create_tip_format rather
        // than shown bare.
        String createTime = itemView.getResources().getString(R.string.tip_create_tip_format,
                dateFormat.format(new Date(data.getCreateTime())));
        vCreateTime.setText(createTime);

        // The color comes from the full title, not only from the letter shown in the icon.
        vIconLayout.setCardBackgroundColor(ColorUtils.stringColor(title));
    }

    public static abstract class Factory implements SimpleViewHolder.HolderFactory<Session>, Callback {
        @Override
        public SessionItemViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_session_list_home, parent, false);
            return new SessionItemViewHolder(itemView, this);
        }
    }

    public interface Callback {
        void onClick(int position, Session data);
    }

}
