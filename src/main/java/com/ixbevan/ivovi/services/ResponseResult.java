package com.ixbevan.ivovi.services;

/**
 * ResponseCode and Message of one web service reply; "00" means success.
 */
public class ResponseResult {

    private String responseCode;
    private String message;

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
