/*
 * Wraps one DTMF option string for a short-dialing request; with no annotation, Gson writes it
 * under the field name dtmfoption.
 */
package com.drarenex.spikko_sdk.api.models;

//使用短拨号选项。
public class SetUserShortDialingOptions {

    private String dtmfoption;

    public SetUserShortDialingOptions(String dtmfoption) {
        this.dtmfoption = dtmfoption;
    }

    public String getDtmfoption() {
        return dtmfoption;
    }

    public void setDtmfoption(String dtmfoption) {
        this.dtmfoption = dtmfoption;
    }
}
