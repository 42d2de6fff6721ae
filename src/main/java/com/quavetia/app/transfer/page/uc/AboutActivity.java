/*
 * Shows the installed version name and the result of an update check, and opens agreement pages,
 * privacy pages, a customer-service chat and the update screen. onCreate obtains
 * AboutActivityVModel through ModelFactoryProtect. initView binds views with ButterKnife and hides
 * the update card, then bindModel shows the card once publish info arrives. Every tappable row is
 * routed to onViewClick, which dispatches on view id.
 */
package com.quavetia.app.transfer.page.uc;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obmeza.app.clone.R;
import com.quavetia.app.base.bo.AppPublishInfo;
import com.quavetia.app.base.page.webview.WebViewActivity;
import com.quavetia.app.base.third.ThirdAbility;
import com.quavetia.app.transfer.page.update.UpdateActivity;
import com.quavetia.app.transfer.utils.ModelFactoryProtect;

public class AboutActivity extends AppCompatActivity {

    /*
     * ui bind
     */
    @BindView(R.id.app_version_name)
    public TextView vCurrentVersion;

    /**
     * Filled by ButterKnife.bind in initView and null before it.
     */
    @BindView(R.id.update_version_tip)
    public TextView vUpdateTip;

    @BindView(R.id.update_version_layout)
    public CardView vUpdateTipLayout;

    /**
     * Kept across configuration changes by ViewModelProvider, so the update check its constructor
     * starts is not repeated on rotation.
     */
    public AboutActivityVModel aboutActivityVModel;
    public ClipboardManager clipboardManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before initView, because ButterKnife.bind looks the views up in this content.
        setContentView(R.layout.activity_about);

        this.aboutActivityVModel = new ViewModelProvider(this,
                new ModelFactoryProtect()
        ).get(AboutActivityVModel.class);

        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        // initView hides the card before bindModel subscribes; if the LiveData already holds a
        // value, as after rotation, the observer shows the card again once started.
        initView();
        bindModel();
    }

    public final void initView() {
        ButterKnife.bind(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setElevation(1);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // 版本号
        try {
            // Reads this package's own version name; a lookup failure is ignored, leaving the
            // layout's text.
            this.vCurrentVersion.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        // Stays hidden until the first non-null publish info arrives.
        this.vUpdateTipLayout.setVisibility(View.GONE);
    }

    public final void bindModel() {

        this.aboutActivityVModel.observePublishInfo(this, (publishInfo) -> {

            if (publishInfo == null) {
                return;
            }

            // Flag 0 shows the no-upgrade text in grey on a transparent card. Any other flag fills
            // the prefix string with the version name, and the same nonzero test decides whether
            // tapping the card opens UpdateActivity.
            if (publishInfo.getPublishFlag() == 0) {

                this.vUpdateTipLayout.setVisibility(View.VISIBLE);
                this.vUpdateTip.setText(getString(R.string.upgrade_none));
                this.vUpdateTip.setTextColor(0xFF565656);
                this.vUpdateTipLayout.setCardBackgroundColor(Color.TRANSPARENT);

            } else {

                this.vUpdateTipLayout.setVisibility(View.VISIBLE);
                String verName = publishInfo.getVerName();
                if (verName == null) {
                    // A null version name becomes empty, so the format argument is never null.
                    verName = "";
                }
                this.vUpdateTip.setText(getString(R.string.upgrade_prefix, verName));
            }
        });
    }

    /**
     * One handler serves all six rows; the binding attaches a listener to each listed id.
     */
    @OnClick({R.id.update_version_layout, R.id.user_contract_layout, R.id.user_privacy_layout,
            R.id.third_list_layout, R.id.privacy_collect_layout, R.id.app_kefu_qq_layout})
    public void onViewClick(View v) {
        int id = v.getId();
        if (id == R.id.user_contract_layout) {

            WebViewActivity.start(
                    this,
                    getString(R.string.tip_user_agreement),
                    getString(R.string.contract_with_user)
            );

        } else if (id == R.id.user_privacy_layout) {

            WebViewActivity.start(
                    this,
                    getString(R.string.tip_privacy),
                    getString(R.string.contract_privacy)
            );


        } else if (id == R.id.update_version_layout) {

            // Latest cached value, which is null before the check finishes, so an early tap does
            // nothing.
            AppPublishInfo publishInfo = this.aboutActivityVModel.getPublishInfo();
            if (publishInfo != null && publishInfo.getPublishFlag() != 0) {

                // 更新
                UpdateActivity.start(this, publishInfo);
            }

        } else if (id == R.id.app_kefu_qq_layout) {

            // A false return from the chat launch shows a short failure toast instead.
            if (!ThirdAbility.WeiXin.startCustom(
                    getString(R.string.wx_corp_id),
                    getString(R.string.wx_customer_url)
            )) {

                Toast.makeText(this, "跳转客服失败", Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.third_list_layout) {

            WebViewActivity.start(
                    this,
                    getString(R.string.tip_third_list_txt),
                    getString(R.string.contract_third_list)
            );

        } else if (id == R.id.privacy_collect_layout) {

            PrivacyCollectionActivity.open(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow enabled in initView finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        // NEW_TASK allows starting this screen from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
