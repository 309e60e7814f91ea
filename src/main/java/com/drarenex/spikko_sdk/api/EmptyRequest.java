/*
 * One shared instance with no fields, passed as the POST body of the IP-to-location request.
 */
package com.drarenex.spikko_sdk.api;

class EmptyRequest {
    public static final EmptyRequest INSTANCE = new EmptyRequest();
}
