/*
 * Orders strings by the pinyin of their first character only. The pinyin4j readings are joined
 * into one string, a character with no readings falls back to itself in lower case, and null or
 * empty strings count as a space. The two keys are then compared with String.compareTo.
 */
package com.quavetia.app.transfer.utils;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 汉字转拼音（汉字转字母）排序
 */
public class PinyinComparator implements Comparator<String> {

    @Override
    public int compare(String o1, String o2) {
        char c1 = ' ';
        char c2 = ' ';
        if (o1 != null && o1.length() > 0) {
            c1 = o1.charAt(0);
        }
        if (o2 != null && o2.length() > 0) {
            c2 = o2.charAt(0);
        }

        String pinyin1 = concatPinyinStringArray(PinyinHelper.toHanyuPinyinStringArray(c1));
        if (TextUtils.isEmpty(pinyin1)) {
            pinyin1 = String.valueOf(c1).toLowerCase();
        }
        String pinyin2 = concatPinyinStringArray(PinyinHelper.toHanyuPinyinStringArray(c2));
        if (TextUtils.isEmpty(pinyin2)) {
            pinyin2 = String.valueOf(c2).toLowerCase();
        }

        return pinyin1.compareTo(pinyin2);
    }


    /**
     * A null or empty reading array, which pinyin4j gives for characters that are not Chinese,
     * becomes an empty string.
     */
    public final String concatPinyinStringArray(String[] pinyinArray) {
        return (pinyinArray == null || pinyinArray.length <= 0)
                ? ""
                : TextUtils.join("", Arrays.asList(pinyinArray));
    }
}
