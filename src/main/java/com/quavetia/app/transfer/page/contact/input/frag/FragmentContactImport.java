/*
 * Hosts a three-tab pager that sorts contacts into new, merge and already-existing groups, with a
 * loading dialog shown while they are compared against the device. On view creation it makes sure
 * both contact permissions are held, then asks the activity-scoped VModelContactImport to compare
 * using the content resolver. When the load status leaves the loading state, it copies each group
 * into its tab's view model and rewrites the tab titles with counts. The tab fragments fetch those
 * same view models from the activity, so they display what is copied here.
 */
package com.quavetia.app.transfer.page.contact.input.frag;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.obmeza.app.clone.R;
import com.quavetia.app.base.ui.ErrorMessageDialog;
import com.quavetia.app.base.ui.SimpleLoadingDialog;
import com.quavetia.app.base.ui.viewpager.TabPageIndicator;
import com.quavetia.app.transfer.enums.LoadState;
import com.quavetia.app.transfer.page.contact.input.VModelContactImport;
import com.quavetia.app.transfer.page.contact.input.VModelImportExist;
import com.quavetia.app.transfer.page.contact.input.VModelImportMerge;
import com.quavetia.app.transfer.page.contact.input.VModelImportNew;

import java.util.Locale;

public class FragmentContactImport extends Fragment {
    public static final String tag = FragmentContactImport.class.getSimpleName();

    public VModelContactImport contactImportVModel;

    public VModelImportNew vModelImportNew;
    public VModelImportMerge vModelImportMerge;
    public VModelImportExist vModelImportExist;

    /**
     * One dialog instance serves every loading phase; the isAdded checks in the status observer
     * keep it from being shown twice or dismissed while not showing.
     */
    public SimpleLoadingDialog simpleLoadingDialog = new SimpleLoadingDialog();

    public ViewPager vContactClassPager;
    public TabPageIndicator vTabPageIndicator;

    /**
     * Tab titles read by getPageTitle and sized by getCount; entries are overwritten in place with
     * counts once loading ends. An extra entry would add another existing-contacts tab, since
     * getItem maps every position past 1 there.
     */
    public String[] pages = new String[]{
            "新导入", "合并", "已存在"
    };

    public static FragmentContactImport newInstance() {
        FragmentContactImport fragment = new FragmentContactImport();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so the child tab fragments, which also ask with requireActivity,
        // receive these very same view model instances.
        contactImportVModel = new ViewModelProvider(requireActivity())
                .get(VModelContactImport.class);
        this.vModelImportNew = new ViewModelProvider(requireActivity())
                .get(VModelImportNew.class);
        this.vModelImportMerge = new ViewModelProvider(requireActivity())
                .get(VModelImportMerge.class);
        this.vModelImportExist = new ViewModelProvider(requireActivity())
                .get(VModelImportExist.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_import, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        bindModel();
    }

    public final void initView(View view) {
        this.vTabPageIndicator = view.findViewById(R.id.tab_indicator);
        this.vContactClassPager = view.findViewById(R.id.contact_class_tab);
        vContactClassPager.setAdapter(new ContactClassAdapter());
        vTabPageIndicator.setViewPager(vContactClassPager);
    }

    public final void bindModel() {
        // Loading starts before the observer is attached; without permission it waits until
        // onRequestPermissionsResult calls loadData.
        requestPermissionAndLoadData();
        contactImportVModel.status.observe(getViewLifecycleOwner(), new Observer<LoadState>() {
            @Override
            public void onChanged(LoadState loadState) {
                Log.d(tag, "load status changed: " + loadState.name());

                // While loading, the dialog is shown only if not already attached, so the same
                // dialog instance is never added twice.
                if (LoadState.loading.equals(loadState)) {
                    if (!simpleLoadingDialog.isAdded()) {
                        simpleLoadingDialog.show(getChildFragmentManager(), "loading");
                    }
                } else {
                    // Every non-loading state, not only success, dismisses the dialog and
                    // republishes all three groups, so tabs and titles refresh whatever the
                    // outcome.
                    if (simpleLoadingDialog.isAdded()) {
                        simpleLoadingDialog.dismiss();
                    }
                    vModelImportNew.setData(contactImportVModel.getNew());
                    vModelImportMerge.setData(contactImportVModel.getMerge());
                    vModelImportExist.setData(contactImportVModel.getExist());
                    // Titles use the counts just set, e.g. 12 new contacts appends " 12" to the
                    // first label; notifyDataSetChanged then redraws the indicator with them.
                    pages[0] = String.format(Locale.CHINA, "新导入 %d", vModelImportNew.totalCount());
                    pages[1] = String.format(Locale.CHINA, "合并 %d", vModelImportMerge.totalCount());
                    pages[2] = String.format(Locale.CHINA, "已存在 %d", vModelImportExist.totalCount());

                    vTabPageIndicator.notifyDataSetChanged();
                }
            }
        });
    }

    public final void requestPermissionAndLoadData() {
        // Each check returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so the sum is 0
        // only when both are granted; one denial gives -1, two give -2, and either triggers the
        // request.
        int res = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_CONTACTS)
                + ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_CONTACTS);
        if (res != PackageManager.PERMISSION_GRANTED) {
            // Request code 1000 must match the check in onRequestPermissionsResult, where loading
            // resumes once the user answers.
            requestPermissions(
                    new String[]{
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.WRITE_CONTACTS
                    },
                    1000);
        } else {
            loadData();
        }
    }

    public final void loadData() {
        contactImportVModel.compareExistContacts(requireContext().getContentResolver());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1000) {
            Log.d(tag, "permission: result " + grantResults[0]);

            // Read (index 0) is checked before write (index 1), matching the request order; only
            // when both pass does loading start and the method return early, otherwise the error
            // dialog follows.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Log.d(tag, "需要读取联系人权限");
            } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                Log.d(tag, "需要写联系人权限");
            } else {
                loadData();
                return;
            }
            // Shown for 3000 ms; its dismiss callback finishes the activity on the main thread.
            ErrorMessageDialog.create("需要读写联系人权限", 3000L)
                    .setOnDismiss(dialog -> {
                        requireActivity().runOnUiThread(exitActivity);
                    })
                    .show(getParentFragmentManager(), "tip");
        }
    }

    /**
     * Uses getActivity, not requireActivity, because it can run after the fragment is detached;
     * finish is skipped if the activity is gone, finishing or destroyed.
     */
    public final Runnable exitActivity = () -> {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()
                && !activity.isDestroyed()) {
            activity.finish();
        }
    };


    public class ContactClassAdapter extends FragmentPagerAdapter {

        public ContactClassAdapter() {
            // With this behavior only the visible tab's fragment reaches resumed; the others stay
            // at most started.
            super(getChildFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the new tab, 1 the merge tab, any other position the existing tab;
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for that
            // position.
            if (position == 0) {
                return FragmentContactImportNew.newInstance();
            } else if (position == 1) {
                return FragmentContactImportMerge.newInstance();
            }
            return FragmentContactImportSame.newInstance();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pages[position];
        }

        @Override
        public int getCount() {
            return pages.length;
        }

    }
}
