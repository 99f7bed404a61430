/*
 * Mutable holder of a server reply's code, message and data text, which the HTTP classes fill in
 * place for their callers.
 */
package com.altelor.location.model;

public class ReqResult {

    public String code;
    public String message;
    public String data;

    /**
     * data stays null.
     */
    public static ReqResult getErrorReqResult(String code, String message) {
        ReqResult result = new ReqResult();
        result.code = code;
        result.message = message;
        return result;
    }
}
