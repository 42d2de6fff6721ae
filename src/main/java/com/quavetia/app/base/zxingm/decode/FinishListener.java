package com.quavetia.app.base.zxingm.decode;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Simple listener used to exit the app in a few cases.
 */
public final class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    public final Activity activityToFinish;

    public FinishListener(Activity activityToFinish) {
        this.activityToFinish = activityToFinish;
    }

    //对话框取消时直接释放关闭Activity
    public void onCancel(DialogInterface dialogInterface) {
        run();
    }

    //点击对话框按钮后，释放关闭Activity
    public void onClick(DialogInterface dialogInterface, int i) {
        run();
    }

    //执行finish
    public final void run() {
        // Both cancel and any button click end here, so every way of leaving the dialog finishes
        // the activity.
        activityToFinish.finish();
    }

}
