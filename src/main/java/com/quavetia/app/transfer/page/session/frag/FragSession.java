/*
 * Shows a chat-style session screen with a message list, a text box and a grid of picker tiles.
 * Each tile launches a selection activity, and its result is handed to the session view model in
 * onActivityResult. The input mode lives in VModelInputState. An observer reacts to each mode by
 * hiding or showing the soft keyboard and by moving a guideline, so the object panel below the
 * input takes the keyboard's height. The list is refreshed when the view model's update index
 * changes and on ReceiveMessageEvent from EventBus, which is registered only between onStart and
 * onStop. Both view models come from the activity, so other fragments of that activity share the
 * same session state.
 */
package com.quavetia.app.transfer.page.session.frag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obmeza.app.clone.R;
import com.quavetia.app.base.ui.BackPressable;
import com.quavetia.app.base.user.service.UserServer;
import com.quavetia.app.matisse.Matisse;
import com.quavetia.app.matisse.MimeType;
import com.quavetia.app.matisse.engine.impl.GlideEngine;
import com.quavetia.app.matisse.filter.GifSizeFilter;
import com.quavetia.app.matisse.internal.entity.Item;
import com.quavetia.app.transfer.bo.app.AppInfo;
import com.quavetia.app.transfer.bo.call.CallLogInfo;
import com.quavetia.app.transfer.bo.eventbus.ReceiveMessageEvent;
import com.quavetia.app.transfer.bo.file.FileInfo;
import com.quavetia.app.transfer.bo.image.ImageData;
import com.quavetia.app.transfer.busyness.UmengStatistic;
import com.quavetia.app.transfer.busyness.device.DeviceAuthManager;
import com.quavetia.app.transfer.busyness.store.PreferStore;
import com.quavetia.app.transfer.enums.MessageType;
import com.quavetia.app.transfer.page.app.select.ActivitySelectApp;
import com.quavetia.app.transfer.page.auth.ActivityAuthorizeGuide;
import com.quavetia.app.transfer.page.call.ActivitySelectCallLog;
import com.quavetia.app.transfer.page.contact.select.ActivityContactSelector;
import com.quavetia.app.transfer.page.session.MessageListAdapter;
import com.quavetia.app.transfer.page.session.VModelInputState;
import com.quavetia.app.transfer.page.session.VModelSession;
import com.quavetia.app.transfer.page.sms.select.ActivitySmsSelector;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements BackPressable so the host can ask it to close an open input panel before leaving.
 */
public class FragSession extends Fragment implements BackPressable {

    public static final String tag = FragSession.class.getSimpleName();

    /**
     * The arguments bundle is empty, and nothing in this class reads it.
     */
    public static FragSession newInstance() {
        FragSession fragment = new FragSession();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The bound view fields are assigned by ButterKnife.bind in onViewCreated, so they are null
     * until the view exists.
     */
    @BindView(R.id.input_text)
    public EditText vTextInput;
    @BindView(R.id.input_object_switch)
    public ImageView vInputSwitch;
    @BindView(R.id.session_message_list)
    public RecyclerView vMessageList;

    @BindView(R.id.input_object_layout)
    public View vInputObjectLayout;
    @BindView(R.id.input_text_send)
    public View vSendText;
    /**
     * The end offset of this guideline is set to 0 or to the keyboard height, and that reserves
     * the space under the input row.
     */
    @BindView(R.id.input_method_height)
    public Guideline vInputMethodLine;

    /**
     * Each tile contains object_type_icon and object_type_title children, which initView fills in.
     */
    @BindView(R.id.input_obj_1_1)
    public View objInput1_1;

    @BindView(R.id.input_obj_1_2)
    public View objInput1_2;

    @BindView(R.id.input_obj_1_3)
    public View objInput1_3;

    @BindView(R.id.input_obj_1_4)
    public View objInput1_4;

    @BindView(R.id.input_obj_2_1)
    public View objInput2_1;

    @BindView(R.id.input_obj_2_2)
    public View objInput2_2;

    @BindView(R.id.input_obj_2_3)
    public View objInput2_3;

    @BindView(R.id.input_obj_2_4)
    public View objInput2_4;


    public VModelInputState vModelInputState;
    public MessageListAdapter messageListAdapter;
    public VModelSession vModelSession;
    public InputMethodManager inputManager;
    public Handler mainHandler;

    /**
     * Starts at 1 so pixel math has a usable value before onCreate reads the real pixels-per-dp
     * size.
     */
    public int dp1 = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument Handler binds to the current thread's looper, which is the main thread
        // here because onCreate runs there.
        mainHandler = new Handler();
        vModelInputState = new ViewModelProvider(requireActivity()).get(VModelInputState.class);
        vModelSession = new ViewModelProvider(requireActivity()).get(VModelSession.class);
        // The adapter is built once per fragment instance; later updates only call
        // notifyDataSetChanged and never hand it a new list.
        messageListAdapter = new MessageListAdapter(vModelSession.local(), vModelSession.remote(), vModelSession.getMessageList());
        inputManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        dp1 = getResources().getDimensionPixelSize(R.dimen.dp1);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_connect, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Binding must come before initView, because initView dereferences the bound fields
        // straight away.
        ButterKnife.bind(this, view);
        initView();
        // Observers are attached after the adapter is set, so their first delivery can refresh and
        // scroll the list.
        bindViewModel();
    }

    public final void initView() {
        vTextInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A null or empty text gives length 0, which hides the send button, so an empty
                // message can't be sent from it.
                int textSize = s != null ? s.length() : 0;
                vSendText.setVisibility(textSize <= 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The layout manager must be set before scrollMessageToLast, which returns early when it
        // is missing.
        vMessageList.setLayoutManager(new LinearLayoutManager(requireContext()));
        vMessageList.setAdapter(messageListAdapter);
        vMessageList.setOnTouchListener(lsnMessageListTouch);
        // Jumps without animation to the last existing message when the view is first shown.
        scrollMessageToLast(false);

        ImageView logo = objInput1_1.findViewById(R.id.object_type_icon);
        TextView title = objInput1_1.findViewById(R.id.object_type_title);
        logo.setImageResource(R.drawable.ic_person);
        title.setText(R.string.tip_function_contact);

        logo = objInput1_2.findViewById(R.id.object_type_icon);
        title = objInput1_2.findViewById(R.id.object_type_title);
        logo.setImageResource(R.drawable.ic_outline_image_24);
        title.setText(R.string.tip_function_image_and_video);

        logo = objInput1_3.findViewById(R.id.object_type_icon);
        title = objInput1_3.findViewById(R.id.object_type_title);
        title.setText(R.string.tip_function_apps);
        logo.setImageResource(R.drawable.ic_android);

        logo = objInput1_4.findViewById(R.id.object_type_icon);
        title = objInput1_4.findViewById(R.id.object_type_title);
        title.setText(R.string.tip_function_files);
        logo.setImageResource(R.drawable.ic_folder);
        // Adds 2dp of padding on every side of this icon only.
        logo.setPadding(dp1 * 2, dp1 * 2, dp1 * 2, dp1 * 2);

        logo = objInput2_1.findViewById(R.id.object_type_icon);
        title = objInput2_1.findViewById(R.id.object_type_title);
        title.setText(R.string.tip_function_call_log);
        logo.setImageResource(R.drawable.ic_call_log);

        logo = objInput1_4.findViewById(R.id.object_type_icon);
        title = objInput1_4.findViewById(R.id.object_type_title);
        title.setText(R.string.tip_function_sms);
        logo.setImageResource(R.drawable.ic_baseline_email_24);

        // INVISIBLE rather than GONE keeps these grid slots taking up space, so the visible tiles
        // keep their positions.
        objInput2_2.setVisibility(View.INVISIBLE);
        objInput2_3.setVisibility(View.INVISIBLE);
        objInput2_4.setVisibility(View.INVISIBLE);
    }

    /**
     * Targets the last adapter position, for example position 4 when there are 5 items, and does
     * nothing when the list is empty or has no layout manager.
     */
    public final void scrollMessageToLast(boolean smooth) {
        RecyclerView.LayoutManager layoutManager = vMessageList.getLayoutManager();
        int itemCount = messageListAdapter.getItemCount();
        if (layoutManager == null || itemCount <= 0) {
            return;
        }

        if (smooth) {
            vMessageList.smoothScrollToPosition(itemCount - 1);
        } else {
            vMessageList.scrollToPosition(itemCount - 1);
        }
    }

    @OnClick({R.id.input_object_switch, R.id.session_message_list, R.id.input_text_send})
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.input_object_switch: {
                // The view model flips the mode and returns the new one. Only text mode takes
                // focus and raises the keyboard here; hiding the keyboard for the other modes
                // happens in the input-mode observer.
                VModelInputState.InputMode mode = vModelInputState.switchToTextOrObjectInput();
                if (VModelInputState.InputMode.inputText.equals(mode)) {
                    vTextInput.requestFocus();
                    inputManager.showSoftInput(vTextInput, 0);
                } else {
                    vTextInput.clearFocus();
                }
                break;
            }
            case R.id.session_message_list: {
                Log.d(tag, "recycle view clicked");
                break;
            }
            case R.id.input_text_send: {
                // TextUtils.isEmpty treats null and "" alike, so a missing or blank editable sends
                // nothing and reports nothing.
                String text = null;
                Editable editable = vTextInput.getText();
                if (editable != null) text = editable.toString();

                if (TextUtils.isEmpty(text)) return;

                vModelSession.sendText(text);
                UmengStatistic.reportSendMessage(MessageType.text);

                // Clearing the text fires onTextChanged with length 0, which hides the send button
                // again.
                vTextInput.setText("");
                break;
            }
        }
    }

    /**
     * Each tile starts a picker with a request code that onActivityResult matches: 1000 for
     * contacts, 1001 for media, 1002 for apps, 1004 for call logs and 1005 for SMS.
     */
    @OnClick({R.id.input_obj_1_1, R.id.input_obj_1_2, R.id.input_obj_1_3, R.id.input_obj_1_4, R.id.input_obj_2_1, R.id.input_obj_2_2})
    public void onObjectInput(View v) {
        switch (v.getId()) {
            case R.id.input_obj_1_1: {
                ActivityContactSelector.start(FragSession.this, 1000);
                break;
            }
            case R.id.input_obj_1_2: {
                // The media picker allows every MIME type and many selections; its chosen items
                // are read back through Matisse.obtainResult under code 1001.
                Matisse.from(FragSession.this)
                        .choose(MimeType.ofAll(), false)
                        .theme(R.style.Matisse_Zhihu)
                        .maxSelectable(10000)
                        .addFilter(new GifSizeFilter(320, 320, 5242880))
                        .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .thumbnailScale(0.85f)
                        .imageEngine(new GlideEngine())
                        .showPreview(true)
                        .showSingleMediaType(false)
                        .autoHideToolbarOnSingleTap(true)
                        .forResult(1001);
                break;
            }
            case R.id.input_obj_1_3: {
                ActivitySelectApp.start(FragSession.this, 1002);
                break;
            }
            case R.id.input_obj_1_4: {
                ActivitySmsSelector.start(FragSession.this, 1005);
                break;
            }
            case R.id.input_obj_2_1: {
                ActivitySelectCallLog.start(FragSession.this, 1004);
                break;
            }
            case R.id.input_obj_2_2: {
                ActivitySmsSelector.start(this, 1005);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Passes for a VIP user or for a device that is already authorized; either one is enough.
     */
    public final boolean authCheck() {
        return UserServer.get().isVip() || DeviceAuthManager.get(requireContext()).isDeviceAuthorized();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Cancelled or failed pickers are ignored whatever the request code.
        if (resultCode != Activity.RESULT_OK) return;

        if (requestCode == 1000) {
            // Contacts come from the selector's own result holder, not from the Intent, and skip
            // the auth check.
            List contacts = ActivityContactSelector.consumeResult();
            if (contacts == null) return;

            // The send is posted to the main handler, so it runs after this callback returns,
            // while the statistic is reported at once.
            mainHandler.post(() -> vModelSession.sendContacts(contacts));
            UmengStatistic.reportSendMessage(MessageType.contact);

        } else {
            // Every code other than contacts needs auth. When that fails, the guide opens and the
            // pay entry is tagged with the code, for example "session-1002", before returning
            // without sending.
            if (!authCheck()) {
                ActivityAuthorizeGuide.start(requireContext());
                String code = "session-" + requestCode;
                UmengStatistic.reportPayEntry(code);
                return;
            }

            if (requestCode == 1001) {
                List<Item> images = Matisse.obtainResult();
                if (images == null) return;

                // Converts each picked item to ImageData in selection order.
                List<ImageData> selected = new ArrayList<>();
                for (int index = 0; index < images.size(); index++) {
                    selected.add(ImageData.from(images.get(index)));
                }

                vModelSession.sendImages(selected);
                UmengStatistic.reportSendMessage(MessageType.image);

            } else if (data != null && requestCode == 1002) {
                // Apps arrive as a JSON string extra that Gson parses into a list; a missing extra
                // yields null, and a null or empty list sends nothing.
                String content = data.getStringExtra("apps");
                List<AppInfo> apps = new Gson().fromJson(content, new TypeToken<List<AppInfo>>() {
                }.getType());

                if (apps != null && apps.size() > 0) {
                    vModelSession.sendApps(apps);
                    UmengStatistic.reportSendMessage(MessageType.apks);
                }

            } else if (data != null && requestCode == 1003) {
                String files = data.getStringExtra("files");

                List<FileInfo> selected = new Gson().fromJson(files, new TypeToken<List<FileInfo>>() {
                }.getType());
                if (selected != null && selected.size() > 0) {
                    vModelSession.sendFiles(selected);
                    UmengStatistic.reportSendMessage(MessageType.file);
                }

            } else if (requestCode == 1004) {
                // Call logs are read from the selector's pre-selected list instead of the Intent,
                // which is why this branch does not check data.
                List<CallLogInfo> selected = ActivitySelectCallLog.getPreSelected();
                if (selected != null && selected.size() > 0) {
                    vModelSession.sendCallLogs(selected);
                    UmengStatistic.reportSendMessage(MessageType.callLog);
                }
            }
        }
    }

    public final void bindViewModel() {
        vModelInputState.observeInputMode(getViewLifecycleOwner(), new Observer<VModelInputState.InputMode>() {
            @Override
            public void onChanged(VModelInputState.InputMode inputMode) {
                // With no input mode, the keyboard is hidden and the guideline end is set to 0,
                // which collapses the panel space.
                if (VModelInputState.InputMode.inputNone.equals(inputMode)) {
                    inputManager.hideSoftInputFromWindow(vTextInput.getWindowToken(), 0);
                    vInputMethodLine.setGuidelineEnd(0);

                } else if (VModelInputState.InputMode.inputObject.equals(inputMode)) {
                    // Object mode hides the keyboard but reserves the keyboard's height, so the
                    // object grid fills the same area the keyboard would.
                    inputManager.hideSoftInputFromWindow(vTextInput.getWindowToken(), 0);
                    vInputMethodLine.setGuidelineEnd(getSoftInputHeight());
                    scrollMessageToLast(true);

                } else if (VModelInputState.InputMode.inputText.equals(inputMode)) {
                    scrollMessageToLast(true);

                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) vInputMethodLine.getLayoutParams();
                    int softInputHeight = getSoftInputHeight();
                    // Skips setting the guideline when it already matches, which avoids an extra
                    // layout pass while the keyboard is up.
                    if (params.guideEnd == softInputHeight) return;

                    vInputMethodLine.setGuidelineEnd(softInputHeight);
                }
            }
        });

        // Observed with the view lifecycle, so a recreated view does not add a second observer.
        vModelSession.observeUpdateIndex(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer index) {
                // Refreshes the whole list whatever index arrives.
                messageListAdapter.notifyDataSetChanged();
                scrollMessageToLast(true);
            }
        });
    }

    /**
     * Prefers the height measured in VModelInputState when it is positive. Otherwise it falls back
     * to the stored "soft-input-height", which defaults to 340dp in pixels, for example 1020 when
     * dp1 is 3.
     */
    public final int getSoftInputHeight() {
        int softInputHeight = vModelInputState.getSoftInputHeight();
        if (softInputHeight <= 0) {
            softInputHeight = PreferStore.get().getInt("soft-input-height", 340 * dp1);
        }
        return softInputHeight;
    }

    /**
     * Delivered on the main thread, and only while the fragment is started, since that is the only
     * time it is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReceiveMessageEvent messageEvent) {
        messageListAdapter.notifyDataSetChanged();
        Log.d(tag, "adapter changed ...");
        scrollMessageToLast(true);
    }

    // A short tap on the message list closes the input panel
    public final View.OnTouchListener lsnMessageListTouch = new View.OnTouchListener() {

        // Holds where the last ACTION_DOWN landed; ACTION_UP compares against it.
        public PointF downPoint = new PointF(0, 0);

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downPoint.set(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // A tap counts only when the press lasts under 800 ms and the sum of x and y
                // movement is under 10dp. For example, 4px across and 3px down gives 7, which is
                // under 30 when dp1 is 3, so the panel closes.
                long duration = event.getEventTime() - event.getDownTime();
                if (duration < 800) {
                    float diff = Math.abs(event.getX() - downPoint.x) + Math.abs(event.getY() - downPoint.y);
                    if (diff < 10 * dp1) {
                        vModelInputState.setInputNone();
                    }
                }
            }

            // Returns false so the RecyclerView still receives the event and can scroll.
            return false;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with unregister in onStop, so events never reach a stopped
        // fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onBackPress() {
        VModelInputState.InputMode inputMode = vModelInputState.getInputMode();
        if (!VModelInputState.InputMode.inputNone.equals(inputMode)) {
            vModelInputState.setInputNone();
            return true;
        }
        return false;
    }
}
