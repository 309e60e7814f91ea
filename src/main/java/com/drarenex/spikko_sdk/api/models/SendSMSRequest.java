package com.drarenex.spikko_sdk.api.models;

/**
 * Request body of SMS/SendSMS, serialized under the lowercase field names.
 */
public class SendSMSRequest {

    //source line (DID)
    private String src;
    //destination number
    private String dst;
    private String msg;
    //true when the text is plain US-ASCII
    private boolean isascii;
    //number of SMS segments the text is charged as
    private int pricemultiplier;

    public SendSMSRequest(String src, String dst, String msg, boolean isascii, int pricemultiplier) {
        this.src = src;
        this.dst = dst;
        this.msg = msg;
        this.isascii = isascii;
        this.pricemultiplier = pricemultiplier;
    }
}
