/*
 * Adapts a session's message list to a RecyclerView. A fixed header row sits at adapter position
 * 0, and every message is shifted down by one. Message view types are MessageType ordinals and the
 * header uses 1000; each type maps to its own holder factory. While binding, a message shows its
 * send time only if it is the first message or more than 45 seconds away from the one before it.
 */
package com.quavetia.app.transfer.page.session;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavetia.app.transfer.bo.ServerInfo;
import com.quavetia.app.transfer.db.entity.SessionMessage;
import com.quavetia.app.transfer.enums.MessageType;
import com.quavetia.app.transfer.page.session.msgview.BaseViewHolder;
import com.quavetia.app.transfer.page.session.msgview.ItemApps;
import com.quavetia.app.transfer.page.session.msgview.ItemCallLog;
import com.quavetia.app.transfer.page.session.msgview.ItemContact;
import com.quavetia.app.transfer.page.session.msgview.ItemFiles;
import com.quavetia.app.transfer.page.session.msgview.ItemImage;
import com.quavetia.app.transfer.page.session.msgview.ItemTextLocal;

import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Handed to every holder through setServerInfo before each bind.
     */
    public final ServerInfo local;
    public final ServerInfo remote;
    /**
     * Kept by reference as passed in; size and type lookups read it live.
     */
    public final List<SessionMessage> messageList;

    public MessageListAdapter(ServerInfo local,
                              ServerInfo remote,
                              List<SessionMessage> messageList) {
        this.local = local;
        this.remote = remote;
        this.messageList = messageList;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 1000 marks the header row and must stay distinct from every MessageType ordinal.
        if (1000 == viewType) {
            return MessageListHeader.createBy(parent);
        }
        if (MessageType.text.ordinal() == viewType) {
            return ItemTextLocal.createBy(parent);
        } else if (MessageType.contact.ordinal() == viewType) {
            return ItemContact.createBy(parent);
        } else if (MessageType.image.ordinal() == viewType) {
            return ItemImage.createBy(parent);
        } else if (MessageType.apks.ordinal() == viewType) {
            return ItemApps.createBy(parent);
        } else if (MessageType.file.ordinal() == viewType) {
            return ItemFiles.createBy(parent);
        } else if (MessageType.callLog.ordinal() == viewType) {
            return ItemCallLog.createBy(parent);
        }
        // Any other type falls back to a text holder wrapped around a bare TextView.
        return new ItemTextLocal(new TextView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The header row is not bound here; its holder binds itself in its constructor.
        if (position == 0) return;
        int pos = dataPos(position);

        boolean showSendTime = true;
        // Local messages are timed by first send and received ones by receive time. Example:
        // previous at 100000 ms and current at 140000 ms is a 40000 ms gap, within 45000, so no
        // time is shown; a current of 150000 ms gives 50000 ms and shows it. Message 0 always
        // shows its time.
        if (pos > 0) {
            SessionMessage last = messageList.get(pos - 1);
            long timeOfLast = last.getLocal() ? last.getTimeFirstSend() : last.getTimeReceived();
            SessionMessage current = messageList.get(pos);
            long timeOfCurrent = current.getLocal() ? current.getTimeFirstSend() : current.getTimeReceived();
            if (Math.abs(timeOfCurrent - timeOfLast) <= (45 * 1000)) {
                showSendTime = false;
            }
        }
        holder.setServerInfo(local, remote);
        holder.bindData(messageList.get(pos), showSendTime);
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header. A null list still yields the header alone, so
        // getItemViewType never reaches the list for a message position.
        return messageList != null ? messageList.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return 1000;
        return messageList.get(dataPos(position)).getType().ordinal();
    }

    /**
     * Converts an adapter position to a list index; for example, position 3 is message 2.
     */
    public final int dataPos(int position) {
        return position - 1;
    }
}
