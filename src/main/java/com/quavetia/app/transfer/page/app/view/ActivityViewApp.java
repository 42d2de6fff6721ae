/*
 * Shows the apps carried by one session message. The message id arrives as an intent extra, the
 * message's extra JSON is parsed into AppInfo items, and a SimpleAdapter of AppItemHolder rows
 * shows them. Row icons are loaded from the installed package through PackageManager and kept in
 * iconCache by package name. If the id is missing, the message is not found or the parsed list is
 * null, onCreate returns early, so no adapter is attached and the list stays empty.
 */
package com.quavetia.app.transfer.page.app.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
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
import com.quavetia.app.transfer.bo.app.AppInfo;
import com.quavetia.app.transfer.db.entity.SessionMessage;
import com.quavetia.app.transfer.repo.SessionRepo;
import com.quavetia.app.transfer.ui.RecycleViewDivider;
import com.quavetia.app.transfer.ui.adapter.SimpleAdapter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class ActivityViewApp extends AppCompatActivity {

    public RecyclerView vAppList;
    /**
     * Weak references let the garbage collector reclaim icons that no row still shows. A cleared
     * entry is simply reloaded on the next bind, and rows for the same package share one entry.
     */
    public final HashMap<String,WeakReference<Drawable>> iconCache = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_app);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        vAppList = findViewById(R.id.recyclerview);

        // -1 is the default used when the extra is absent; start() always puts a real id under the
        // same key.
        long id = getIntent().getLongExtra("messageId",-1);
        if (id == -1)
            return;
        SessionMessage sessionMessage = SessionRepo.get().getMessageById(id);
        if (sessionMessage == null)
            return;

        String json = SessionRepo.get().getExtra(sessionMessage);

        Gson gson = new Gson();

        // The TypeToken keeps the generic element type, so Gson builds AppInfo objects rather than
        // untyped maps.
        List<AppInfo> appInfos = gson.fromJson(json, new TypeToken<List<AppInfo>>() {
        }.getType());

        if (appInfos == null)
            return;

        SimpleAdapter<AppInfo> adapter = new SimpleAdapter<>(new AppItemHolder.Factory() {
            @Override
            public Drawable getDrawable(AppInfo app) {
                // An entry may exist whose referent has already been cleared, so both a missing
                // ref and a null get() lead to a reload.
                WeakReference<Drawable> ref = iconCache.get(app.getAppPackage());
                Drawable drawable = null;
                if (ref != null){
                    drawable = ref.get();
                }
                if (drawable == null){
                    PackageManager packageManager = getPackageManager();
                    try {
                        // If the package is not installed, NameNotFoundException leaves drawable
                        // null and nothing is cached. The holder then shows its fallback icon, and
                        // the lookup is retried on every bind.
                        ApplicationInfo appInfo = packageManager.getApplicationInfo(app.getAppPackage(), 0);
                        drawable = appInfo.loadIcon(packageManager);
                        iconCache.put(app.getAppPackage(),new WeakReference<>(drawable));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return drawable;
            }
        });

        vAppList.setLayoutManager(new LinearLayoutManager(this));
        vAppList.setAdapter(adapter);
        vAppList.addItemDecoration(new RecycleViewDivider(0xFFE8E8E8));

        // Data is set after the adapter and layout manager are attached.
        adapter.setData(appInfos);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        if (item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static void start(Context context,long messageId){
        Intent intent = new Intent(context, ActivityViewApp.class);
        intent.putExtra("messageId",messageId);
        context.startActivity(intent);
    }
}
