/*
 * Request body holding one package registration id, fixed at construction. It has no accessor, so
 * only reflection-based serialization reads it, under the field name packageregistrationid.
 */
package com.drarenex.spikko_sdk.api.models;

public class GetExtensionsRequest {

    private String packageregistrationid;

    public GetExtensionsRequest(String packageregistrationid) {
        this.packageregistrationid = packageregistrationid;
    }
}
