/*
 * Carries one result code that Gson serialises under its field name, giving {"responseCode":0} for
 * SUCCESS.
 */
package com.zaltatra.library.model;

public class ResponseBase {

    private final int responseCode;

    public ResponseBase(int code){
        responseCode = code;
    }

    public static ResponseBase create(int code){
        return new ResponseBase(code);
    }
}
