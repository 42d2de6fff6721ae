/*
 * Lists the installed apps for the user to pick and returns the picks to the calling fragment as
 * JSON. onCreate binds the views, builds an adapter whose callbacks read and toggle selection on
 * VModelSelectApp, observes the list, and loads it only when the list is empty. Every selection
 * change is followed by an adapter notification and updateSelectState, which rewrites both button
 * labels from the model's counts. The confirm button puts the selected apps into the result intent
 * under "apps" and finishes.
 */
package com.quavetia.app.transfer.page.app.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.obmeza.app.clone.R;
import com.quavetia.app.base.ui.ErrorMessageDialog;
import com.quavetia.app.transfer.bo.app.AppInfo;
import com.quavetia.app.transfer.ui.RecycleViewDivider;
import com.quavetia.app.transfer.ui.adapter.SimpleAdapter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ActivitySelectApp extends AppCompatActivity {

    @BindView(R.id.recyclerview)
    public RecyclerView vAppList;
    @BindView(R.id.btn_select_all)
    public TextView vSelectAll;
    @BindView(R.id.btn_select_sure)
    public TextView vSelectSure;

    public VModelSelectApp vModelSelectApp;

    public SimpleAdapter<AppInfo> adapter;

    /**
     * Icons keyed by package name. Weak references let the icons be reclaimed, after which
     * getDrawable loads them again; the map entries themselves stay.
     */
    public final HashMap<String, WeakReference<Drawable>> iconCache = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_app);
        // Because the provider is keyed on this activity, the same model and its selection survive
        // a configuration change.
        vModelSelectApp = new ViewModelProvider(this).get(VModelSelectApp.class);

        initView();

        bindModel();

        // Loading comes after bindModel, so the observer is already attached when the list is
        // posted. A recreated screen keeps the view model's list and the user's selection, so the
        // list is loaded only while it is still empty.
        if (vModelSelectApp.totalCount() == 0) {
            vModelSelectApp.loadAppInfo(getPackageManager());
        }
    }

    @OnClick({R.id.btn_select_all, R.id.btn_select_sure})
    public void onViewClicked(View view) {
        int id = view.getId();
        // Select-all can change any row, so the whole adapter is redrawn.
        if (id == R.id.btn_select_all) {
            vModelSelectApp.toggleSelectAll();
            adapter.notifyDataSetChanged();
            updateSelectState();
        } else if (id == R.id.btn_select_sure) {
            List<AppInfo> apps = vModelSelectApp.getSelected();
            // With nothing selected, a two-second tip is shown and the screen stays open.
            if (apps.size() == 0) {
                ErrorMessageDialog.create("请选择至少一个应用", 2000)
                                  .show(getSupportFragmentManager(), "tip");
            } else {
                Intent intent = new Intent();
                // The list is serialized with Gson, and the caller reads it under the "apps" key.
                intent.putExtra("apps", new Gson().toJson(apps));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes without calling setResult, so the caller receives RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void initView() {
        // Binding must happen before vAppList or the buttons are used below.
        ButterKnife.bind(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The callbacks return a neutral answer when no model is present, so rows cannot fail on a
        // missing model.
        adapter = new SimpleAdapter<>(new SelectAppItemHolder.Factory() {
            @Override
            public boolean isSelected(AppInfo data) {
                if (vModelSelectApp == null) return false;
                return vModelSelectApp.isSelected(data);
            }

            @Override
            public void onClick(AppInfo data, int position) {
                if (vModelSelectApp == null) return;
                vModelSelectApp.toggleItem(data);
                adapter.notifyItemChanged(position);
                updateSelectState();
            }

            @Override
            public Drawable getDrawable(AppInfo app) {
                WeakReference<Drawable> wd = iconCache.get(app.getAppPackage());
                Drawable drawable = null;
                if (wd != null) {
                    drawable = wd.get();
                }
                // A cache miss or a cleared reference loads the icon from PackageManager. A
                // package that is no longer installed logs the error and returns null, and the row
                // then shows its default icon.
                if (drawable == null) {
                    PackageManager packageManager = getPackageManager();
                    try {
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(app.getAppPackage(), 0);
                        drawable = applicationInfo.loadIcon(packageManager);

                        iconCache.put(app.getAppPackage(), new WeakReference<>(drawable));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return drawable;
            }
        });
        vAppList.setLayoutManager(new LinearLayoutManager(this));
        vAppList.setAdapter(adapter);
        vAppList.addItemDecoration(new RecycleViewDivider(0xffc7c7c7));

    }

    public final void bindModel() {
        // The observer also fires on attach with the current value, which can be the initial empty
        // list.
        vModelSelectApp.observeAppList(this, new Observer<List<AppInfo>>() {
            @Override
            public void onChanged(List<AppInfo> appInfos) {
                adapter.setData(appInfos);
                updateSelectState();
            }
        });
    }

    public final void updateSelectState() {
        int selected = vModelSelectApp.selectedCount();
        int total = vModelSelectApp.totalCount();
        // The label shows selected over total; for example, 2 picked out of 5 shows 2/5.
        vSelectSure.setText(String.format(Locale.CHINA, "确定( %s/%s )", selected, total));
        // selected >= total chooses the deselect-all label, which includes 0 of 0 before the list
        // loads.
        vSelectAll.setText(selected >= total ? "取消全选" : "全选");
    }


    /**
     * The activity is started from the fragment, so its result returns to that fragment's
     * onActivityResult with requestCode.
     */
    public static void start(Fragment fragment, int requestCode) {
        Context context = fragment.requireContext();
        Intent intent = new Intent(context, ActivitySelectApp.class);
        fragment.startActivityForResult(intent, requestCode);
    }

}
