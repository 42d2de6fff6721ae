/*
 * Shows the privacy items of one PrivacyType, named by the "privacyType" Intent extra that open()
 * writes. onCreate gets PrivacyDetailVM, builds the action bar and list, subscribes the adapter to
 * the view model's list, and only then starts the load. The view model pushes each loaded list
 * into the adapter on the main thread. Tapping an item either shows a toast or opens
 * UserInfoActivity, depending on the item's type and code.
 */
package com.quavetia.app.transfer.page.uc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmeza.app.clone.R;
import com.quavetia.app.base.utils.Logger;
import com.quavetia.app.transfer.bo.IpAddress;
import com.quavetia.app.transfer.bo.PrivacyItem;
import com.quavetia.app.transfer.enums.IpType;
import com.quavetia.app.transfer.enums.PrivacyType;
import com.quavetia.app.transfer.page.uc.adapter.PrivacyItemVH;
import com.quavetia.app.transfer.ui.adapter.SimpleAdapter;
import com.quavetia.app.transfer.utils.NetUtils;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class PrivacyDetailActivity extends AppCompatActivity {

    public static final String tag = "PrivacyDetailActivity";

    /**
     * Created in initView and refilled whenever the view model's list changes, through the
     * observer set up in bindModel.
     */
    public SimpleAdapter<PrivacyItem> mItemAdapter;

    /**
     * Null when the theme has no action bar, so initView and updateLabel both check it before use.
     */
    public ActionBar actionBar;
    public RecyclerView mItemList;
    public PrivacyDetailVM detailVM;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_detail);
        // The provider is scoped to this activity, so the same view model instance is returned
        // again after a configuration change.
        this.detailVM = new ViewModelProvider(this).get(PrivacyDetailVM.class);

        // Order matters: initView creates the adapter and action bar that bindModel and
        // updateLabel use, and bindModel runs before loadData so the loaded list reaches an
        // existing observer.
        initView();
        bindModel();
        loadData();
    }

    public final void initView() {
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(1);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The factory's click callback sends every row tap to onPrivacyItemClick.
        mItemAdapter = new SimpleAdapter<>(new PrivacyItemVH.Factory() {
            @Override
            public void onItemClick(PrivacyItem item) {
                onPrivacyItemClick(item);
            }
        });

        mItemList = findViewById(R.id.privacy_item_list);
        mItemList.setLayoutManager(new LinearLayoutManager(this));
        mItemList.setAdapter(mItemAdapter);
    }

    public final void bindModel() {
        // Each new list replaces the adapter's data. The first value delivered is the view model's
        // initial empty list.
        detailVM.observePrivacyList(this, infoList -> mItemAdapter.setData(infoList));
    }

    /**
     * Uncollected items only get a toast. Collected items are handled by type: profile and userId
     * open UserInfoActivity, useProgress and the deviceModel code point the user to another
     * screen, and localIp shows the device's IPv4 address. Any other type or device code does
     * nothing.
     */
    public final void onPrivacyItemClick(PrivacyItem item) {
        if (!item.isCollected()) {
            Toast.makeText(this, "未收集该信息", Toast.LENGTH_SHORT).show();
            return;
        }

        if (PrivacyType.userProfile.equals(item.type)) {
            startActivity(UserInfoActivity.start(this));
        } else if (PrivacyType.userId.equals(item.type)) {
            startActivity(UserInfoActivity.start(this));
        } else if (PrivacyType.useProgress.equals(item.type)) {
            Toast.makeText(this, "请在首页/连接页面查看", Toast.LENGTH_SHORT).show();
        } else if (PrivacyType.device.equals(item.type) && item.isCollected()) {
            String itemCode = item.getCode();
            if ("deviceModel".equals(itemCode)) {
                Toast.makeText(this, "请在首页/开始页面查看", Toast.LENGTH_SHORT).show();
            } else if ("localIp".equals(itemCode)) {
                // Stays empty when no IPv4 entry exists, so the toast then shows the label with no
                // address.
                String ipv4 = "";
                List<IpAddress> list = NetUtils.localIp();
                for (IpAddress ipAddr : list) {
                    if (IpType.ipV4.equals(ipAddr.type)) {
                        ipv4 = ipAddr.ip;
                        break;
                    }
                }
                Toast.makeText(this, "局域网IP：" + ipv4, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public final void loadData() {
        // A missing extra passes null to valueOf, and an unknown name fails the lookup. Both
        // throw, so the catch below logs the error and closes the screen before any load starts.
        String typeName = getIntent().getStringExtra("privacyType");
        PrivacyType type;
        try {
            type = PrivacyType.valueOf(typeName);
        } catch (Exception err) {
            Logger.d(tag, "privacy name invalid");
            finish();
            return;
        }
        loadPrivacyData(type);
    }

    /**
     * The title is set before the request begins. The view model turns errors into false, so this
     * subscriber only ever gets a success value, which is logged.
     */
    public final void loadPrivacyData(PrivacyType type) {
        updateLabel(type);
        Disposable request = detailVM.loadPrivacyData(type)
                .subscribe(aBoolean -> Logger.dFormat(tag, "load complete with %b", Boolean.TRUE.equals(aBoolean)));
        // The subscription's hash code only matches this start log line to its completion log
        // line.
        Logger.d(tag, "privacy load start: " + request.hashCode());
    }

    /**
     * Any type not matched below keeps the generic collected-info title.
     */
    public final void updateLabel(PrivacyType type) {
        if (actionBar == null) return;
        String title = getString(R.string.tip_pri_collected_txt);
        if (PrivacyType.userProfile.equals(type)) {
            title = getString(R.string.tip_privacy_user_profile);
        } else if (PrivacyType.userId.equals(type)) {
            title = getString(R.string.tip_privacy_user_id);
        } else if (PrivacyType.useProgress.equals(type)) {
            title = getString(R.string.tip_privacy_use_progress);
        } else if (PrivacyType.device.equals(type)) {
            title = getString(R.string.tip_privacy_device);
        }
        actionBar.setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the up arrow that initView enables.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static void open(Context context, PrivacyType type) {
        Intent intent = new Intent(context, PrivacyDetailActivity.class);
        // NEW_TASK lets callers pass a non-Activity context, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("privacyType", type.name());
        context.startActivity(intent);
    }
}
