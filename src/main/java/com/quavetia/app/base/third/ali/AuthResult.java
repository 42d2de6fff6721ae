/*
 * Splits the raw map of an auth call into resultStatus, result and memo, then pulls result_code
 * and auth_code out of result. A null map leaves every field null.
 */
package com.quavetia.app.base.third.ali;

import android.text.TextUtils;

import java.util.Map;

/**
 * Result of AuthTask.authV2: resultStatus, result and memo. result holds "&"-separated key=value
 * pairs such as result_code=200&auth_code=xxx; with removeBrackets, surrounding quotes are
 * dropped from the values.
 */
public class AuthResult {

    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");

        // When result is null or empty, resultCode and authCode stay null.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // Pairs are matched by their prefix. Any other pair is skipped, and a repeated key keeps
        // its last value.
        for (String pair : result.split("&")) {
            if (pair.startsWith("result_code=")) {
                resultCode = removeBrackets(pair.substring("result_code=".length()), removeBrackets);
            } else if (pair.startsWith("auth_code=")) {
                authCode = removeBrackets(pair.substring("auth_code=".length()), removeBrackets);
            }
        }
    }

    /**
     * Strips at most one leading and one trailing quote, each on its own, so "200" gives 200. A
     * null or empty value, or remove false, returns the value unchanged.
     */
    private static String removeBrackets(String value, boolean remove) {
        if (remove && !TextUtils.isEmpty(value)) {
            if (value.startsWith("\"")) {
                value = value.substring(1);
            }
            if (value.endsWith("\"")) {
                value = value.substring(0, value.length() - 1);
            }
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
