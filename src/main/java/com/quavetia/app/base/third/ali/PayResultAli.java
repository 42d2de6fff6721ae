/*
 * Copies resultStatus, result and memo out of the raw map of a pay call without parsing them. A
 * null map leaves all three null.
 */
package com.quavetia.app.base.third.ali;

import java.util.Map;

/**
 * Result of PayTask.payV2: resultStatus, result (the signed reply) and memo.
 */
public class PayResultAli {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResultAli(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        // A key that is absent from the map also leaves its field null.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}
