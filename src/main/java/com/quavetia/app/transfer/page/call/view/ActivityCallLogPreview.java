/*
 * Shows a read-only list of call-log entries that were stored inside a session message. `start`
 * puts the message id in the intent. `onCreate` wires an adapter that never selects rows into the
 * list, then calls `loadData`. `loadData` looks up the message, parses its extra JSON into
 * `CallLogInfo` objects, fills the adapter and puts the entry count in the title. A missing id,
 * message or parsed list leaves the list empty and the default title in place.
 */
package com.quavetia.app.transfer.page.call.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obmeza.app.clone.R;
import com.quavetia.app.transfer.bo.call.CallLogInfo;
import com.quavetia.app.transfer.db.entity.SessionMessage;
import com.quavetia.app.transfer.repo.SessionRepo;
import com.quavetia.app.transfer.ui.RecycleViewDivider;
import com.quavetia.app.transfer.ui.adapter.SimpleAdapter;

import java.util.List;

public class ActivityCallLogPreview extends AppCompatActivity {

    public ActionBar actionBar;

    public RecyclerView vCallLogList;

    public SimpleAdapter<CallLogInfo> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // This factory never marks a row selected and ignores taps, so every row is display-only.
        adapter = new SimpleAdapter<>(new CallLogPreviewHolder.Factory() {
            @Override
            public boolean isSelected(CallLogInfo callLogInfo) {
                return false;
            }
            @Override
            public void onClick(int position, CallLogInfo data) {
            }
        });

        vCallLogList = findViewById(R.id.recyclerview);
        vCallLogList.setLayoutManager(new LinearLayoutManager(this));
        // The argument is the divider color, drawn between rows.
        vCallLogList.addItemDecoration(new RecycleViewDivider(0xFFE8E8E8));
        vCallLogList.setAdapter(adapter);

        // Must come after `setAdapter`, because `loadData` pushes its result straight into
        // `adapter`.
        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void loadData() {
        // -1 is the value returned when the extra is absent, so a launch that skipped `start`
        // loads nothing.
        long id = getIntent().getLongExtra("messageId", -1);
        if (id == -1) return;

        SessionMessage msg = SessionRepo.get().getMessageById(id);
        if (msg == null) return;

        String body = SessionRepo.get().getExtra(msg);
        Gson gson = new Gson();
        // Gson returns null for a null or empty body, and the next check stops there in that case.
        List<CallLogInfo> callLogList = gson.fromJson(body, new TypeToken<List<CallLogInfo>>() {
        }.getType());
        if (callLogList == null) return;

        adapter.setData(callLogList);

        if (actionBar != null){
            // The format string receives the list size, so three parsed entries put 3 into the
            // title.
            actionBar.setTitle(getString(R.string.activity_name_call_log_send_format, callLogList.size()));
        }
    }

    public static void start(Context context, long messageId) {
        Intent intent = new Intent(context, ActivityCallLogPreview.class);
        intent.putExtra("messageId", messageId);
        context.startActivity(intent);
    }

}
