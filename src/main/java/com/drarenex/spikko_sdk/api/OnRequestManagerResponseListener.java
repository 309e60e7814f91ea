/*
 * Async request callback: success delivers the typed data, failure delivers a SpikkoError.
 */
package com.drarenex.spikko_sdk.api;

import com.drarenex.spikko_sdk.api.models.SpikkoError;

public interface OnRequestManagerResponseListener<T> {

    void onRequestSucceed(final T data);

    void onRequestFailed(SpikkoError error);
}
