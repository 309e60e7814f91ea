package com.DrareNex.mobile.interfaces;

/**
 * Interface used to listen for when an async task is completed
 */
public interface OnCompletionListener {
    /**
     * Carries no result; OnSuccessListener reports whether the task succeeded.
     */
    void onCompletion();
}
