/*
 * Base RecyclerView holder for one chat message row. inflateBaseView nests a body layout inside a
 * shared card frame, and the constructor looks up the frame's shared views. bindData aligns and
 * colors the card, picks the sender icon, shows the failed-send marker and an optional time.
 * Subclasses call super.bindData first and then fill their own body views. setServerInfo only sets
 * the remote avatar letter and color, separately from bindData.
 */
package com.quavetia.app.transfer.page.session.msgview;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.obmeza.app.clone.R;
import com.quavetia.app.transfer.bo.ServerInfo;
import com.quavetia.app.transfer.db.entity.SessionMessage;
import com.quavetia.app.transfer.enums.MessageState;
import com.quavetia.app.transfer.utils.ColorUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * One instance shared by every holder; it formats a 24-hour clock with seconds, so a time of
     * 2:05:09 pm shows as 14:05:09.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);

    public final CardView container;
    public final TextView vMessageTime;
    public final CardView iconLocal;
    public final TextView iconLocalText;
    public final ImageView iconLocalImage;
    public final CardView iconRemote;
    public final TextView iconRemoteText;
    public final ImageView iconRemoteImage;
    public final TextView vLocalMessageState;

    /**
     * Card background for messages sent from this device, while remote ones use plain white;
     * subclasses that repaint the card after super.bindData override both.
     */
    public final int localColor;
    public final int remoteColor;

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.msg_container);
        vMessageTime = itemView.findViewById(R.id.message_time);

        iconLocal = itemView.findViewById(R.id.local_user_layout);
        iconLocalText = itemView.findViewById(R.id.local_user_title);
        iconLocalImage = itemView.findViewById(R.id.local_user_icon);

        iconRemote = itemView.findViewById(R.id.remote_user_layout);
        iconRemoteText = itemView.findViewById(R.id.remote_user_title);
        iconRemoteImage = itemView.findViewById(R.id.remote_user_icon);

        vLocalMessageState = itemView.findViewById(R.id.local_message_state);

        localColor = itemView.getResources().getColor(R.color.colorPrimary);
        remoteColor = Color.WHITE;
    }

    /**
     * Builds the remote avatar from the device's display name: its first character upper-cased, or
     * "?" when the name is null or empty, so "pixel" becomes "P". The card color comes from
     * ColorUtils applied to the device's string form. localInfo is not read, and the local avatar
     * keeps its layout defaults.
     */
    public final void setServerInfo(ServerInfo localInfo, ServerInfo remoteInfo) {


        String shortName = remoteInfo.getDevice().showName();
        if (TextUtils.isEmpty(shortName)) {
            shortName = "?";
        }

        shortName = shortName.substring(0, 1).toUpperCase();

        iconRemoteText.setText(shortName);
        iconRemote.setCardBackgroundColor(ColorUtils.stringColor(remoteInfo.getDevice().toString()));

    }

    /**
     * A null message turns the row into an empty, full-width, centered placeholder with icons,
     * state and time hidden. Otherwise the card is pushed to the end for local messages and to the
     * start for remote ones.
     */
    public void bindData(SessionMessage message, boolean showTimeAnyway) {
        if (message == null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
            lp.gravity = Gravity.CENTER;
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            container.setLayoutParams(lp);

            // The body inflated by inflateBaseView is the card's first child; the FrameLayout
            // params cast holds because CardView is a FrameLayout.
            View body = container.getChildAt(0);
            FrameLayout.LayoutParams blp = (FrameLayout.LayoutParams) body.getLayoutParams();
            blp.gravity = Gravity.CENTER_VERTICAL;
            body.setLayoutParams(blp);


            iconRemote.setVisibility(View.GONE);
            iconLocal.setVisibility(View.GONE);
            container.setCardBackgroundColor(Color.WHITE);

            // INVISIBLE rather than GONE keeps the state view's space in the placeholder row.
            vLocalMessageState.setVisibility(View.INVISIBLE);

            vMessageTime.setVisibility(View.INVISIBLE);
            vMessageTime.setText("");
            return;
        }
        boolean isLocal = message.getLocal();
        // container. set bg color and alignment.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
        // Width goes back to WRAP_CONTENT because a recycled holder may still carry MATCH_PARENT
        // from a null bind.
        lp.gravity = isLocal ? (Gravity.END | Gravity.CENTER_VERTICAL) : (Gravity.START | Gravity.CENTER_VERTICAL);
        lp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        container.setLayoutParams(lp);

        View body = container.getChildAt(0);
        FrameLayout.LayoutParams blp = (FrameLayout.LayoutParams) body.getLayoutParams();
        blp.gravity = Gravity.CENTER_VERTICAL;
        body.setLayoutParams(blp);


        // The unused side's icon is INVISIBLE, not GONE, so its slot keeps taking space.
        iconLocal.setVisibility(isLocal ? View.VISIBLE : View.INVISIBLE);
        iconRemote.setVisibility(isLocal ? View.INVISIBLE : View.VISIBLE);
        container.setCardBackgroundColor(isLocal ? localColor : remoteColor);

        // The marker appears only for a local message whose state is sendFail; remote messages
        // never show it.
        int visibility = (isLocal && MessageState.sendFail.equals(message.getState())) ?
                View.VISIBLE : View.GONE;
        vLocalMessageState.setVisibility(visibility);

        // When hidden, the previous text stays in the view, but GONE takes it out of the layout.
        vMessageTime.setVisibility(showTimeAnyway ? View.VISIBLE : View.GONE);
        if (showTimeAnyway) {
            // Local messages show the time of their first send and remote ones the time they were
            // received, both read as epoch milliseconds by Date.
            long ts = message.getLocal() ? message.getTimeFirstSend() : message.getTimeReceived();
            Date d = new Date(ts);
            String format = dateFormat.format(d);
            vMessageTime.setText(format);
        }

    }

    /**
     * Inflates the common frame without attaching it, because RecyclerView attaches item views
     * itself. The body layout is then inflated straight into msg_container with attach true, which
     * makes the body child 0 of the card for bindData.
     */
    public static View inflateBaseView(ViewGroup parent, @LayoutRes int body) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View baseView = inflater.inflate(R.layout.msg_item_common_container, parent, false);
        inflater.inflate(body, (FrameLayout) baseView.findViewById(R.id.msg_container), true);
        return baseView;
    }
}
