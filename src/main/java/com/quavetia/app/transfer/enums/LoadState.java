package com.quavetia.app.transfer.enums;

public enum LoadState {
     /**
      * Load progress, ending in either a failed or a successful state.
      */
     unload         // 未加载
    ,loading        // 正在加载
    ,loadFail       // 加载失败
    ,loadSuccess    // 加载成功
}
