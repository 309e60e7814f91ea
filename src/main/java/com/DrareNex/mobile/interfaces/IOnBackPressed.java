package com.DrareNex.mobile.interfaces;

/**
 * Interface used to override the OnBackPressed method from a fragment
 */
public interface IOnBackPressed {
    /**
     * The boolean result tells the calling activity how the fragment handled the press.
     */
    boolean onBackPressed();
}
