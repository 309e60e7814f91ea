package com.DrareNex.mobile.interfaces;

/**
 * Interface used to listen for when an async task is completed
 */
public interface OnSuccessListener {
    /**
     * success reports whether the async task finished without failing.
     */
    void onCompletion(boolean success);
}
