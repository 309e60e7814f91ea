/*
 * Collects a log message, a device type and an action through three setters. Any field that is not
 * set stays null in the request.
 */
package com.drarenex.spikko_sdk.api.models;

/**
 * Request body of Utils/ApplicationUserLog.
 */
public class UserLogRequest {

    private String message;
    private String devicetype;
    private String action;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
