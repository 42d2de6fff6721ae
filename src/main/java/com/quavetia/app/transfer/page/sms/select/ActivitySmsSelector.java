/*
 * Screen that reads the device's SMS once READ_SMS is granted, shows them in one tab per
 * SmsCategory, and writes the selected ones to a CSV document the user picks. Loading runs through
 * SmsSelectVModel.startLoadData on an IO thread behind a shared loading dialog; any result other
 * than "success" shows an error and then closes the screen. Saving takes two steps: createSaveFile
 * opens the system document picker and records the proposed name, then onActivityResult passes the
 * returned Uri to onSaveFileCreate, which writes on an IO thread. The view model's save result
 * then reveals the result panel with open and share actions bound to that Uri.
 */
package com.quavetia.app.transfer.page.sms.select;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obmeza.app.clone.R;
import com.quavetia.app.base.errors.BizException;
import com.quavetia.app.base.page.PermissionActivity;
import com.quavetia.app.base.third.ThirdAbility;
import com.quavetia.app.base.ui.ErrorMessageDialog;
import com.quavetia.app.base.ui.SimpleLoadingDialog;
import com.quavetia.app.base.utils.Logger;
import com.quavetia.app.transfer.page.sms.SmsCategory;
import com.quavetia.app.transfer.page.sms.select.category.FragmentSmsListBase;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

public class ActivitySmsSelector extends PermissionActivity {

    /**
     * Links the document-picker result in onActivityResult to the request made by createSaveFile.
     */
    private static final int REQUEST_CODE_SAVE = 1000;

    @BindView(R.id.category_pager)
    public ViewPager vCategoryPager;
    @BindView(R.id.category_indicator)
    public UnderlineIndicatorView indicatorView;
    @BindView(R.id.select_status)
    public TextView vSelectStatus;
    @BindView(R.id.btn_save)
    public TextView vBtnSave;
    @BindView(R.id.save_result_layout)
    public View vSaveResultLayout;
    @BindView(R.id.save_file_name)
    public TextView vSaveName;
    @BindView(R.id.open_save_file)
    public TextView vBtnOpen;
    @BindView(R.id.share_file_to_wechat)
    public TextView vShareToWx;
    public SmsSelectVModel selectVModel;
    /**
     * Formats the timestamp in the suggested file name; SimpleDateFormat keeps mutable state, and
     * here it is only used from click handling on the UI thread.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    /**
     * One dialog shared by loadData and onSaveFileCreate; each flow shows it first and dismisses
     * it in doFinally, so it closes on success and on error alike.
     */
    public final SimpleLoadingDialog dialogLoading = SimpleLoadingDialog.create();
    /**
     * The guard keeps a dialog dismissed while the activity is already finishing or destroyed from
     * calling finish again.
     */
    public final Runnable exitActivity = () -> {
        if (!isFinishing() && !isDestroyed()) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_selector);
        // Scoped to this activity, so loaded data and selections survive configuration changes.
        selectVModel = new ViewModelProvider(this).get(SmsSelectVModel.class);
        // Views must be bound before bindModel, because its observers write into those views.
        initView();
        bindModel();
    }

    @Override
    public List<String> needPermission() {
        List<String> list = new ArrayList<>();
        list.add(Manifest.permission.READ_SMS);
        return list;
    }

    @Override
    public void onPermissionOk() {
        loadData();
    }

    @Override
    public void onPermissionFail(List<String> list) {
        // Nothing can be shown without the permission, so after a 3000 ms message the dismissal
        // closes the activity through exitActivity on the UI thread.
        ErrorMessageDialog.create("需要读短信权限", 3000)
                .setOnDismiss((d) -> runOnUiThread(exitActivity))
                .show(getSupportFragmentManager(), "tip");
    }

    public final void initView() {
        ButterKnife.bind(this);

        // initial title
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }

        // initial indicator
        List<String> titles = new ArrayList<>();
        // Titles follow enum order, as does CategoryPageAdapter, so indicator item i and pager
        // page i are always the same category.
        for (int i = 0; i < SmsCategory.values().length; i++) {
            titles.add(SmsCategory.values()[i].desc);
        }
        indicatorView.setTitles(titles);

        vCategoryPager.setAdapter(new CategoryPageAdapter(getSupportFragmentManager()));
        vCategoryPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Feeds the fractional scroll into the indicator; for example, position 1 with
                // offset 0.5 places it halfway between tabs 1 and 2.
                indicatorView.setPagerIndex(position, positionOffset);
            }
            @Override public void onPageScrollStateChanged(int state) { }
            @Override public void onPageSelected(int position) { }
        });
        // A tapped indicator item moves the pager, and the pager's scroll then drives the
        // indicator through onPageScrolled.
        indicatorView.setOnItemSelectLsn((position) -> vCategoryPager.setCurrentItem(position));
        vBtnSave.setOnClickListener((v) -> createSaveFile());
        // Giving the result panel a click listener makes it consume taps, so touches on it do not
        // reach the views underneath.
        vSaveResultLayout.setOnClickListener((v) -> Logger.d("ActivitySmsSelector", "click background."));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Up finishes the screen; true is returned for every item, so no menu item reaches the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return true;
    }

    public final void bindModel() {
        // Runs on each selection notification, including the "load" one posted after loading; for
        // example, 3 selected out of 120 loaded shows "3 / 120".
        selectVModel.observeSelectChanged(this, (v) -> {
            int select = selectVModel.getSelectedCount(null);
            int total = selectVModel.totalCount();
            vSelectStatus.setText(String.format(Locale.CHINA, "%d / %d", select, total));
        });
        // The initial null value is ignored; a Uri shows the name recorded by createSaveFile and
        // rebinds the open and share buttons to that file.
        selectVModel.observeResult(this, (uri) -> {
            Logger.d("ActivitySmsSelector", "ob save result : " + uri);
            if (uri != null) {
                vSaveName.setText(selectVModel.saveName == null ? "" : selectVModel.saveName);
                vSaveResultLayout.setVisibility(View.VISIBLE);
                vBtnOpen.setOnClickListener((v) -> openSavedFile(uri));
                vShareToWx.setOnClickListener((v) -> shareToWechat(uri));
            }
        });
    }

    public final void openSavedFile(Uri uri) {
        Intent intent=new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The system picks a viewer from the content Uri and the CSV type.
        intent.setDataAndType(uri, "text/csv");
        startActivity(intent);
    }

    public final void shareToWechat(Uri uri) {
        // The share uses the name recorded in createSaveFile as the file's name.
        ThirdAbility.WeiXin.shareFile(this, uri, selectVModel.saveName);
    }

    public final void loadData() {
        // The dialog is shown before the query starts and is dismissed in doFinally whichever way
        // the Single ends.
        dialogLoading.show(getSupportFragmentManager(), "loading");
        selectVModel.startLoadData(getContentResolver())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(dialogLoading::dismiss)
                .subscribe((res) -> {
                    Logger.d("ActivitySmsSelector", "load sms result " + res);
                    // startLoadData turns failures into message strings delivered through success,
                    // so any non-"success" value is an error text; the error callback below only
                    // logs.
                    if (!"success".equals(res)) {
                        ErrorMessageDialog.create(res, 2000)
                                .setOnDismiss((d) -> runOnUiThread(exitActivity))
                                .show(getSupportFragmentManager(), "tip");
                    }
                }, (err) -> {
                    Logger.d("ActivitySmsSelector", "load sms fail.");
                    err.printStackTrace();
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed document creation with returned data leads to writing; cancelling the
        // picker writes nothing, while saveName keeps the proposed name.
        if (requestCode == REQUEST_CODE_SAVE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                onSaveFileCreate(data.getData());
            }
        }
    }

    public final void createSaveFile() {
        // A null category counts selections across all categories.
        int selectCount = selectVModel.getSelectedCount(null);
        if (selectCount <= 0) {
            ErrorMessageDialog.create("您还未选择要保存的短信", 2000).show(getSupportFragmentManager(), "tip");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/csv");
        // The name is only a suggestion passed as EXTRA_TITLE; the user may change it in the
        // picker, but saveName keeps this proposed text.
        String file = String.format(Locale.getDefault(), "短信备份_%s.csv", dateFormat.format(new Date()));
        intent.putExtra(Intent.EXTRA_TITLE, file);
        startActivityForResult(intent, REQUEST_CODE_SAVE);
        // Stored for the result panel and the share action, which read it once the save result
        // arrives.
        selectVModel.saveName = file;
    }

    public final void onSaveFileCreate(Uri uri) {
        dialogLoading.show(getSupportFragmentManager(), "loading");
        Single.create((SingleEmitter<String> emitter) -> {
            // Runs on Schedulers.io, chosen below; the stream is opened through the
            // ContentResolver for the Uri returned by the picker.
            OutputStream out = getContentResolver().openOutputStream(uri);
            // A null stream is reported as a BizException, which the error callback turns into the
            // generic save-failed dialog.
            if (out == null) {
                emitter.onError(new BizException("打开文件失败"));
                return;
            }
            // try-with-resources closes the printer, which closes the writer and the stream beneath
            // it; the flush comes first, so a failed write is reported before success.
            try (CSVPrinter printer = new CSVPrinter(new OutputStreamWriter(out), CSVFormat.EXCEL)) {
                // Writes a header row, then the selected messages newest first, in Excel CSV
                // format.
                selectVModel.saveToFile(printer);
                printer.flush();
                emitter.onSuccess("success");
            } catch (IOException e) {
                // Only IOException is caught here; other exceptions thrown inside the create
                // lambda are still delivered to onError by Single.create.
                emitter.onError(e);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(dialogLoading::dismiss)
                .subscribe((t) -> {
                    // Posting the Uri to the view model triggers the observeResult observer
                    // registered in bindModel.
                    selectVModel.setSaveResult(uri);
                }, (err) -> {
                    ErrorMessageDialog.create("保存失败", 2000).show(getSupportFragmentManager(), "tip");
                });
    }

    /**
     * Supplies one page per SmsCategory in enum order; BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps
     * only the visible page's fragment in the RESUMED state.
     */
    public static class CategoryPageAdapter extends FragmentPagerAdapter {

        public CategoryPageAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Called only when the fragment manager has no fragment for the page yet; the category
            // decides which list the fragment shows.
            return FragmentSmsListBase.newInstance(SmsCategory.values()[position]);
        }

        @Override
        public int getCount() {
            return SmsCategory.values().length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return SmsCategory.values()[position].desc;
        }
    }

    /**
     * Starts the screen from a fragment, so the activity result returns to that fragment with the
     * given request code.
     */
    public static void start(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.requireContext(), ActivitySmsSelector.class);
        fragment.startActivityForResult(intent, requestCode);
    }
}
