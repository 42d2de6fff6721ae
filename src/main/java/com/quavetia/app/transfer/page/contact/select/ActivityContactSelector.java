/*
 * Lets the user pick contacts from the device and hands the chosen list back to the fragment that
 * opened it. Loading starts only after the read and write contacts permissions are granted;
 * `SelectVModel` then loads the contacts off the main thread. Its load state drives a loading
 * dialog, and its contact data fills the list. Each tap toggles a selection in the model and
 * refreshes one row and the confirm button. Confirming stores the sorted selection in a static
 * field and finishes with `RESULT_OK`, and the caller collects it once through `consumeResult()`.
 */
package com.quavetia.app.transfer.page.contact.select;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obmeza.app.clone.R;
import com.quavetia.app.base.page.PermissionActivity;
import com.quavetia.app.base.ui.ErrorMessageDialog;
import com.quavetia.app.base.ui.SimpleLoadingDialog;
import com.quavetia.app.transfer.bo.contact.Contact;
import com.quavetia.app.transfer.enums.LoadState;
import com.quavetia.app.transfer.page.contact.select.adapter.ContactSelectViewHolder;
import com.quavetia.app.transfer.ui.adapter.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivityContactSelector extends PermissionActivity {

	@BindView(R.id.btn_select_all)
	public TextView vSelectAll;
	@BindView(R.id.btn_select_sure)
	public TextView vSelectSure;
	@BindView(R.id.contact_list)
	public RecyclerView contactList;
	public SimpleAdapter<Contact> contactListAdapter;
	public SelectVModel selectVModel;

	/**
	 * The guard keeps a late dismiss callback from the error dialog from calling `finish()` on an
	 * activity that is already finishing or destroyed.
	 */
	public final Runnable exitActivity = () -> {
		if (!isFinishing() && !isDestroyed()) {
			ActivityContactSelector.this.finish();
		}
	};
	public final SimpleLoadingDialog dialogLoading = SimpleLoadingDialog.create();

	/**
	 * The result is passed between activities through this static field instead of Intent extras.
	 */
	public static List<Contact> resultStore;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clearing on create stops a result from an earlier visit being returned if this one ends
		// without confirming.
		resultStore = null;
		setContentView(R.layout.activity_scanner);
		// Scoping the model to this activity keeps the loaded list and the selection across
		// configuration changes.
		selectVModel = new ViewModelProvider(this).get(SelectVModel.class);
		initView();
		bindModel();
	}

	@Override
	public List<String> needPermission() {
		List<String> permission = new ArrayList<>();
		permission.add(Manifest.permission.READ_CONTACTS);
		permission.add(Manifest.permission.WRITE_CONTACTS);
		return permission;
	}

	@Override
	public void onPermissionOk() {
		loadData();
	}

	/**
	 * The message closes itself after 3000 ms, and the activity then exits, since nothing here can
	 * work without the permission.
	 */
	@Override
	public void onPermissionFail(List<String> deniedPermission) {
		// 显示错误信息,超时后自动关闭
		ErrorMessageDialog
				.create("需要读联系人权限", 3000L)
				.setOnDismiss(dialog -> runOnUiThread(exitActivity))
				.show(getSupportFragmentManager(), "tip");
	}

	public final void initView() {
		//查找所有控件
		ButterKnife.bind(this);
		//导航栏返回键
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		// Each row asks the model on bind whether it is selected, so a click only needs to toggle
		// the model and rebind that position.
		contactListAdapter = new SimpleAdapter<>(new ContactSelectViewHolder.Factory() {
			@Override
			public void onClick(int pos, Contact contact) {
				// 交给ViewModel更新状态
				selectVModel.toggle(contact);
				contactListAdapter.notifyItemChanged(pos);
				// 更新选择状态
				updateSelectState();
			}

			@Override
			public boolean isSelected(Contact contact) {
				return selectVModel.isSelected(contact);
			}
		});
		contactList.setLayoutManager(new LinearLayoutManager(ActivityContactSelector.this));
		contactList.setAdapter(contactListAdapter);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// True is returned for every item, so this activity consumes all menu selections.
		return true;
	}

	public final void bindModel() {
		// 观察数据变化
		selectVModel.observeData(this, new Observer<List<Contact>>() {
			@Override
			public void onChanged(List<Contact> contacts) {
				contactListAdapter.setData(contacts);
				updateSelectState();
			}
		});
		// 加载状态变化
		selectVModel.loadState.observe(this, new Observer<LoadState>() {
			@Override
			public void onChanged(LoadState state) {
				// A finished load, successful or not, dismisses the loading dialog; a failed one also
				// shows an error.
				if (LoadState.loading.equals(state)) {
					// 正在加载,显示加载中提示
					if (!dialogLoading.isAdded()) {
						dialogLoading.show(getSupportFragmentManager(), "loading");
					}
				} else if (LoadState.loadSuccess.equals(state)) {
					// 加载成功,关闭加载中提示
					if (dialogLoading.isAdded()) {
						dialogLoading.dismiss();
					}
				} else if (LoadState.loadFail.equals(state)) {
					// 加载失败,关闭加载中提示并提示错误
					dialogLoading.dismiss();
					ErrorMessageDialog.create("读取联系人失败", 3000L).show(getSupportFragmentManager(), "tip");
				}
			}
		});
	}

	/**
	 * With 2 of 5 selected the confirm text uses "2/5", and the button is enabled in white; with 0
	 * selected it is disabled in grey. The select-all label switches to its cancel text once
	 * `selectedCount >= totalCount`, including the empty case 0 >= 0.
	 */
	public final void updateSelectState() {
		int selectedCount = selectVModel.selectedCount();
		int totalCount = selectVModel.totalCount();
		vSelectSure.setText(getString(R.string.tip_send_sure_format, String.format(Locale.CHINA, "%d/%d",
				selectedCount,
				totalCount)));
		vSelectSure.setEnabled(selectedCount > 0);
		vSelectSure.setTextColor(selectedCount > 0 ? 0xffffffff : 0xffdddddd);
		vSelectAll.setText(getString(selectedCount >= totalCount ? R.string.select_all_cancel : R.string.select_all));
	}

	public final void loadData() {
		selectVModel.loadData(getContentResolver());
	}

	/**
	 * Click listeners for both buttons are attached by the generated binding class, which routes
	 * them here.
	 */
	@OnClick
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_select_all) {
			selectVModel.toggleSelectAll();
			// Select-all can change every row, so the whole list is rebound.
			contactListAdapter.notifyDataSetChanged();
			updateSelectState();
		} else if (id == R.id.btn_select_sure) {
			// `getSelected()` returns a new list sorted by display name, so the caller receives a
			// copy rather than the model's set.
			resultStore = selectVModel.getSelected();
			// 返回结果
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	/**
	 * Returns null when nothing was confirmed or the result was already taken; each confirmed
	 * result is handed out once.
	 */
	public static List<Contact> consumeResult() {
		List<Contact> store = resultStore;
		resultStore = null;
		return store;
	}

	/**
	 * Starting through the fragment sends the result to that fragment's `onActivityResult` with
	 * the given `requestCode`.
	 */
	public static void start(Fragment fragment, int requestCode) {
		Intent intent = new Intent(fragment.requireContext(), ActivityContactSelector.class);
		fragment.startActivityForResult(intent, requestCode);
	}

}
