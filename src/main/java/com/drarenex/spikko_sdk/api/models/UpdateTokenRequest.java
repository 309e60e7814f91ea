/*
 * Collects the six values sent to register a device's push token. It has no annotations, so Gson
 * uses the lowercase field names such as accountid and devicetoken as JSON keys, while the getters
 * use camelCase.
 */
package com.drarenex.spikko_sdk.api.models;

//更新推送TOKEN
public class UpdateTokenRequest {

    //注册的账号
    private String accountid;
    //推送设备令牌
    private String devicetoken;
    //用于推送通知的设备类型
    private String devicetype;
    //应用程序版本
    private String appversion;
    //语言
    private String language;
    //设备唯一标识
    private String deviceuniqueid;

    /**
     * All six arguments are Strings in a fixed order, so swapping two of them still compiles and
     * sends the wrong values; keep the order accountid, devicetoken, devicetype, appversion,
     * language, deviceuniqueid.
     */
    public UpdateTokenRequest(String accountid, String devicetoken, String devicetype, String appversion, String language, String deviceuniqueid) {
        this.accountid = accountid;
        this.devicetoken = devicetoken;
        this.devicetype = devicetype;
        this.appversion = appversion;
        this.language = language;
        this.deviceuniqueid = deviceuniqueid;
    }

    /**
     * Renaming a getter leaves the JSON unchanged, but renaming a field changes its key.
     */
    public String getAccountId() {
        return accountid;
    }

    public void setAccountId(String accountid) {
        this.accountid = accountid;
    }

    public String getDeviceToken() {
        return devicetoken;
    }

    public void setDeviceToken(String devicetoken) {
        this.devicetoken = devicetoken;
    }

    public String getDeviceType() {
        return devicetype;
    }

    public void setDeviceType(String devicetype) {
        this.devicetype = devicetype;
    }

    public String getAppVersion() {
        return appversion;
    }

    public void setAppVersion(String appversion) {
        this.appversion = appversion;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDeviceUniqueId() {
        return deviceuniqueid;
    }

    public void setDeviceUniqueId(String deviceuniqueid) {
        this.deviceuniqueid = deviceuniqueid;
    }

}
