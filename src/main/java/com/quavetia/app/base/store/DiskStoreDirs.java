/*
 * Returns the "um" directory under the app's private files dir, creating it when absent; a failed
 * mkdirs is only logged.
 */
package com.quavetia.app.base.store;

import android.content.Context;

import com.quavetia.app.base.utils.Logger;

import java.io.File;

public class DiskStoreDirs {

  // user仓库根目录
  public static File getUserInfoDir(Context context){
    File file = new File(context.getFilesDir(), "um");
    if (!file.exists()) {
      if (!file.mkdirs()) {
        Logger.d("init", "create u dir fail.");
      }
    }

    return file;
  }
}
