/*
 * Pairs an Android permission name with a reason, and built only through build. Lists of these
 * pairs can be reduced to a name list or a String array, skipping unusable entries.
 * getPermissionTitle turns a permission name into a short Chinese display title, covering the
 * constants above and several Manifest permissions. Names it does not know are returned unchanged.
 */
package com.quavetia.app.base.bo;

import android.Manifest;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限项目
 */
public class PermissionItem {

    /**
     * 通知权限
     */
    public static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";

    /**
     * 读取媒体资源 - 图片
     */
    public static final String READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES";

    /**
     * 读取媒体资源 - 视频
     */
    public static final String READ_MEDIA_VIDEO = "android.permission.READ_MEDIA_VIDEO";

    /**
     * 权限
     */
    public final String name;
    /**
     * 原因
     */
    public final String reason;

    /**
     * Private, so code outside this class must go through build.
     */
    private PermissionItem(String name, String reason) {
        this.name = name;
        this.reason = reason;
    }


    /**
     * 权限信息
     *
     * @param name   名称
     * @param reason 原因
     * @return 权限信息
     */
    public static PermissionItem build(String name, String reason) {
        // No checks here: a null or empty name is accepted and only dropped later by toNameList or
        // toNames.
        return new PermissionItem(name, reason);
    }

    /**
     * 权限列表转名称列表
     *
     * @param permissions 权限列表
     * @return 名称列表
     */
    public static List<String> toNameList(List<PermissionItem> permissions) {
        List<String> nameList = new ArrayList<>();
        // A null input gives a new empty list rather than null, so callers can iterate without
        // checking.
        if (permissions == null) {
            return nameList;
        }
        for (int i = 0; i < permissions.size(); i++) {
            PermissionItem permission = permissions.get(i);
            // Null items and items with a null or empty name are skipped. For example, [CAMERA
            // item, null, item with empty name] yields [CAMERA].
            if (permission == null || TextUtils.isEmpty(permission.name)) {
                continue;
            }
            // Input order is kept and duplicate names are not removed.
            nameList.add(permission.name);
        }
        return nameList;
    }

    /**
     * 权限列表转名称数组
     *
     * @param permissions 权限列表
     * @return 名称数组
     */
    public static String[] toNames(List<PermissionItem> permissions) {
        if (permissions == null) {
            // Null input gives a zero-length array, never null.
            return new String[0];
        }
        // Passing a zero-length array lets toArray allocate a new array of exactly the filtered
        // size.
        return toNameList(permissions).toArray(new String[0]);
    }

    /**
     * 获取权限标题
     *
     * @param permission 权限名称
     * @return 权限标题
     */
    public static String getPermissionTitle(String permission) {
        // Each branch compares by exact string equality with the constant on the left, so a null
        // argument matches nothing and falls through to return null.
        if (POST_NOTIFICATIONS.equals(permission)) { // 通知权限
            return "发送通知";
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) { // 写外部存储权限
            return "写入外部存储器";
        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) { // 读外部存储权限
            return "读取外部存储器";
        } else if (Manifest.permission.WRITE_CALL_LOG.equals(permission)) { // 修改通话记录
            return "写入通话记录";
        } else if (Manifest.permission.READ_CALL_LOG.equals(permission)) { // 读取通话记录
            return "读取通话记录";
        } else if (Manifest.permission.READ_CONTACTS.equals(permission)) { // 读取联系人
            return "读取联系人";
        } else if (Manifest.permission.WRITE_CONTACTS.equals(permission)) { // 联系人信息
            return "编辑联系人";
        } else if (Manifest.permission.READ_SMS.equals(permission)) { // 读取短信
            return "读取短信";
        } else if (READ_MEDIA_IMAGES.equals(permission)) { // 读取相册照片
            return "读取相册照片";
        } else if (READ_MEDIA_VIDEO.equals(permission)) { // 读取相册视频
            return "读取相册视频";
        } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) { // 电话状态
            return "读取电话状态";
        } else if (Manifest.permission.CALL_PHONE.equals(permission)) { // 拨打电话
            return "拨打电话";
        } else if (Manifest.permission.CAMERA.equals(permission)) { // 拍照权限
            return "拍照权限";
        } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) { // 麦克风权限
            return "录音权限";
        } else if (Manifest.permission.READ_PHONE_NUMBERS.equals(permission)) { // 读取手机号码
            return "读取电话号码";
        } else if (Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission)) { // 请求安装应用权限
            return "安装应用";
        } else if ("com.android.permission.GET_INSTALLED_APPS".equals(permission)) { // 获取已安装应用权限
            return "获取已安装应用";
        }
        // Fallback for unmatched names: for example, android.permission.INTERNET comes back as
        // itself.
        return permission;
    }
}
