/*
 * Shows a read-only list of the files attached to one stored session message. start puts the
 * message id in the intent. onCreate sets up the list and its adapter, and then loadData reads the
 * id back. loadData fetches the message and its extra JSON through SessionRepo, parses that JSON
 * with Gson into FileInfo entries and hands them to the adapter. If any step finds nothing (no id,
 * no message, or a null parse result), the list stays empty.
 */
package com.quavetia.app.transfer.page.file.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obmeza.app.clone.R;
import com.quavetia.app.transfer.bo.file.FileInfo;
import com.quavetia.app.transfer.db.entity.SessionMessage;
import com.quavetia.app.transfer.repo.SessionRepo;
import com.quavetia.app.transfer.ui.RecycleViewDivider;
import com.quavetia.app.transfer.ui.adapter.SimpleAdapter;

import java.util.List;

public class ActivityFileListPreview extends AppCompatActivity {
    public SimpleAdapter<FileInfo> adapter;
    public RecyclerView vFileList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The adapter must exist before loadData runs at the end of onCreate, since loadData fills
        // it.
        this.adapter = new SimpleAdapter<>(new FilePreviewHolder.Factory());
        this.vFileList = findViewById(R.id.recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        this.vFileList.setLayoutManager(layoutManager);
        this.vFileList.addItemDecoration(new RecycleViewDivider(0xFFE8E8E8));
        this.vFileList.setAdapter(adapter);

        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow closes the screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void loadData() {
        // -1 is the default when the extra is absent; start always puts one.
        long msgId = getIntent().getLongExtra("messageId", -1);
        if (msgId == -1) {
            return;
        }
        SessionMessage message = SessionRepo.get().getMessageById(msgId);
        if (message == null) {
            return;
        }
        String extra = SessionRepo.get().getExtra(message);
        // The anonymous TypeToken keeps the generic element type, so Gson builds FileInfo objects
        // rather than maps; a null input yields null, which is handled below.
        List<FileInfo> infos = new Gson().fromJson(extra, new TypeToken<List<FileInfo>>() {
        }.getType());
        if (infos == null) {
            return;
        }
        this.adapter.setData(infos);
    }

    public static void start(Context context, long messageId) {
        Intent intent = new Intent(context, ActivityFileListPreview.class);
        intent.putExtra("messageId", messageId);
        context.startActivity(intent);
    }
}
