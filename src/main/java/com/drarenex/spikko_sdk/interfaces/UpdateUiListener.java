/*
 * UI callback with three hooks: show or hide a transparent dialog, or show a failure message.
 */
package com.drarenex.spikko_sdk.interfaces;

public interface UpdateUiListener {
    void showTransparentDialog();

    void hideTransparentDialog();

    void showFailAlert(String failMessage);
}
