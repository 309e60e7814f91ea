package com.DrareNex.mobile.interfaces;

/**
 * Interface used to listen to the success or failure of a request
 */
public interface RequestListener {
    /**
     * The response arrives untyped, so receivers must cast it themselves.
     */
    void onSuccess(Object o);

    /**
     * Reports only that the request failed, with no error detail.
     */
    void onFailure();
}
