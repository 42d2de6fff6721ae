/*
 * A screen for browsing external storage and picking files to send, backed by `VModelFileSelect`.
 * A horizontal breadcrumb list shows the directory stack and a vertical list shows the current
 * directory. Tapping a directory pushes it, and tapping a file toggles its selection and refreshes
 * the send menu item. The scroll position is written into the current directory's state so it can
 * be restored when returning to it. On confirm, the chosen files are returned to the caller as a
 * JSON array of `FileInfo` in the "files" result extra. Loading starts only once read-storage
 * permission is held.
 */
package com.quavetia.app.transfer.page.file.select;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.obmeza.app.clone.R;
import com.quavetia.app.base.ui.ErrorMessageDialog;
import com.quavetia.app.transfer.bo.file.FileInfo;
import com.quavetia.app.transfer.page.file.select.adapter.FileListHolder;
import com.quavetia.app.transfer.page.file.select.adapter.PathStackHolder;
import com.quavetia.app.transfer.ui.adapter.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivitySelectFile extends AppCompatActivity {
    @BindView(R.id.import_path_stack_container)
    public RecyclerView vPathView;
    public SimpleAdapter<File> pathStackAdapter;

    @BindView(R.id.import_file_list)
    public RecyclerView vFileList;
    public SimpleAdapter<File> fileListAdapter;
    public LinearLayoutManager stackLayoutMgr;
    public LinearLayoutManager fileListLayoutMgr;

    public VModelFileSelect vModelFileSelect;

    public MenuItem vMenuSendSure;

    /**
     * Takes the first attached child's adapter position and its top offset whenever the scroll
     * state changes; `bindModel` later feeds these back into `scrollToPositionWithOffset`.
     */
    public final RecyclerView.OnScrollListener fileListScrollLsn = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            View view = fileListLayoutMgr.getChildAt(0);
            if(view != null) {
                int positionInLayout = fileListLayoutMgr.getPosition(view);
                int scrollOffset = view.getTop();
                vModelFileSelect.updateScrollState(positionInLayout, scrollOffset);
            }
        }
    };


    /**
     * `initView` must run before `bindModel`, because the observers write into adapters and layout
     * managers that `initView` creates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_file);

        vModelFileSelect = new ViewModelProvider(this).get(VModelFileSelect.class);

        initView();
        bindModel();

        // Request code 1000 is matched in `onRequestPermissionsResult`, which calls `loadRoot`
        // only when permission is granted.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
        } else {
            loadRoot();
        }
    }

    /**
     * The send item starts disabled; `updateSelectState` enables it and shows the count once at
     * least one file is chosen, and at once for a recreated screen whose view model kept files
     * selected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_page, menu);
        vMenuSendSure = menu.findItem(R.id.menu_item_send_sure);
        vMenuSendSure.setEnabled(false);
        if(vModelFileSelect.selectCount() > 0) {
            updateSelectState();
        }
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * The send branch does not return early, so after `finish` the call still falls through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;

        } else if(item.getItemId() == R.id.menu_item_send_sure) {
            // Sizes, names and timestamps are read from disk at confirm time, in the order the
            // files were first selected.
            List<File> data = vModelFileSelect.selected();
            List<FileInfo> results = new ArrayList<>();
            for (int i=0; i<data.size(); i++) {
                FileInfo fileInfo = new FileInfo();
                fileInfo.setPath(data.get(i).getAbsolutePath());
                fileInfo.setSize(data.get(i).length());
                fileInfo.setName(data.get(i).getName());
                fileInfo.setTimestamp(data.get(i).lastModified());
                results.add(fileInfo);
            }

            Intent result = new Intent();
            result.putExtra("files", new Gson().toJson(results));
            setResult(Activity.RESULT_OK, result);

            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Pushes the external storage root as the bottom of the directory stack.
     */
    public final void loadRoot() {
        vModelFileSelect.loadRoot();
    }

    public final void initView() {

        ButterKnife.bind(this);

        ActionBar bar = getSupportActionBar();
        if(bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }

        // Tapping any breadcrumb truncates the stack back to that directory.
        pathStackAdapter = new SimpleAdapter<>(new PathStackHolder.Factory() {
            @Override
            public void onClick(int position, File one) {
                vModelFileSelect.popUntil(one);

            }

            @Override
            public boolean isStackTop(int position) {
                // The last crumb is the top; for example, with a stack size of 3, position 2 is
                // the top.
                return position + 1 >= vModelFileSelect.stackSize();
            }
        });

        fileListAdapter = new SimpleAdapter<>(new FileListHolder.Factory() {
            @Override
            public void onClick(int position, File one) {
                // Entries that are neither directories nor regular files are ignored on tap.
                if(one != null && one.isDirectory()) {
                    vModelFileSelect.pushPath(one);
                } else if(one != null && one.isFile()) {
                    vModelFileSelect.toggleSelected(one);
                    // Selection is kept in the view model without notifying observers, so the row
                    // and the menu are refreshed here by hand.
                    fileListAdapter.notifyItemChanged(position);
                    updateSelectState();
                }
            }

            @Override
            public boolean isSelected(File one) {
                return vModelFileSelect.isSelected(one);
            }
        });

        // Same view as the bound `vPathView`, looked up again by id.
        RecyclerView stackContainer = findViewById(R.id.import_path_stack_container);
        stackLayoutMgr = new LinearLayoutManager(this);
        stackLayoutMgr.setOrientation(RecyclerView.HORIZONTAL);

        stackContainer.setLayoutManager(stackLayoutMgr);
        stackContainer.setAdapter(pathStackAdapter);
        stackContainer.setHasFixedSize(true);


        fileListLayoutMgr = new LinearLayoutManager(this);
        vFileList.setLayoutManager(fileListLayoutMgr);
        vFileList.setAdapter(fileListAdapter);
        vFileList.addOnScrollListener(fileListScrollLsn);
        vFileList.setHasFixedSize(true);
    }

    /**
     * The menu may not be created yet when this runs, so the null check skips the update until it
     * exists.
     */
    public final void updateSelectState() {
        if(vMenuSendSure != null) {
            int count = vModelFileSelect.selectCount();
            vMenuSendSure.setEnabled(count > 0);
            vMenuSendSure.setTitle(this.getString(R.string.tip_send_sure_format, String.valueOf(count)));
        }
    }

    public final void bindModel() {
        // Scrolling to the last crumb keeps the deepest directory in view.
        vModelFileSelect.observeStack(this, new Observer<List<File>>() {
            @Override
            public void onChanged(List<File> files) {
                pathStackAdapter.setData(files);
                stackLayoutMgr.scrollToPosition(files.size() - 1);
            }
        });

        // Restores the saved scroll position for the directory being shown, whether it is entered
        // fresh (0, 0) or returned to.
        vModelFileSelect.observeFileList(this, new Observer<VModelFileSelect.FileListState>() {
            @Override
            public void onChanged(VModelFileSelect.FileListState state) {
                if(state != null) {
                    fileListAdapter.setData(state.files);
                    fileListLayoutMgr.scrollToPositionWithOffset(state.lastPosition, state.lastOffset);
                } else {
                    Log.d("ActivitySelectFile", "current list is null");
                }
            }

        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 1000) {
            // On denial, an error dialog is shown for 3000 ms and the screen closes when it is
            // dismissed.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadRoot();
            } else {
                ErrorMessageDialog.create("请添加读设备存储权限", 3000L)
                        .setOnDismiss(dialog -> ActivitySelectFile.this.runOnUiThread(this::finish))
                        .show(getSupportFragmentManager(),"tip");
            }
        }
    }


    /**
     * Back goes up one directory first and leaves the screen only when the stack is already at the
     * root.
     */
    @Override
    public void onBackPressed() {
        boolean popped = vModelFileSelect.popPath();
        if(!popped) {
            super.onBackPressed();
        }
    }

    /**
     * Must be paired with handling the result in the fragment under the same requestCode.
     */
    public static void start(Fragment fragment, int requestCode) {
        Context context = fragment.requireContext();
        Intent intent = new Intent(context, ActivitySelectFile.class);
        fragment.startActivityForResult(intent, requestCode);
    }
}
