/*
 * Request body whose only field, source, is fixed at "app".
 */
package com.drarenex.spikko_sdk.api.models.start_session;

public class StartSessionRequest {

    private String source = "app";


}
