package com.quavetia.app.transfer.enums;

/**
 * 意见反馈类别
 */
public enum FeedbackType {
     /**
      * The category a user picks when sending feedback.
      */
     suggestion  // 建议
    ,bug         // Bug
    ,other       // 其它
}
