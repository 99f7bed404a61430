/*
 * Base of the Gson reply envelopes, carrying code and msg; callers such as PayUtils treat code "0"
 * as success.
 */
package com.altelor.location.model;

public class SuperInfo {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
