/*
 * Parses the service's immediate answer into an error code and a serial number, and can rebuild it
 * as JSON; errorJson builds one for a local failure, with serial 0.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.SdkErrorCode;

/**
 * What the service answers to a request, in the form "retvalue:<code>, serialNum:<n>" or its JSON
 * (toJson). A code of 0 or 200 is success; the serial number matches the result that arrives later.
 */
public class CallResult {

    private final int errorCode;
    private final int serialNum;

    private CallResult(int errorCode, int serialNum) {
        this.errorCode = errorCode;
        this.serialNum = serialNum;
    }

    /** An empty or unreadable answer gives 170009 (unknown error). */
    public static CallResult parse(String text) {
        int code = SdkErrorCode.SDK_UNKNOWN_ERROR;
        int serial = 0;
        if (text != null) {
            // Braces and quotes are stripped first so both forms read alike:
            // {"retvalue":200,"serialNum":5} becomes retvalue:200,serialNum:5, giving code 200 and
            // serial 5.
            for (String part : text.replaceAll("[{}\"]", "").split(",")) {
                // A part that does not split into exactly one key and one value is skipped, and a
                // missing serialNum leaves 0.
                String[] pair = part.trim().split(":");
                if (pair.length == 2 && "retvalue".equals(pair[0])) {
                    code = Integer.parseInt(pair[1].trim());
                } else if (pair.length == 2 && "serialNum".equals(pair[0])) {
                    serial = Integer.parseInt(pair[1].trim());
                }
            }
        }
        return new CallResult(code, serial);
    }

    public boolean isSuccess() {
        return errorCode == 0 || errorCode == 200;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getSerialNum() {
        return serialNum;
    }

    public String toJson() {
        return "{\"retvalue\":" + errorCode + ",\"serialNum\":" + serialNum + "}";
    }

    public static String errorJson(int errorCode) {
        return new CallResult(errorCode, 0).toJson();
    }
}
