package com.DrareNex.mobile.interfaces;

/**
 * Interface used to be notified when a fragment resumes
 */
public interface FragmentResumeListener {
    /**
     * Called once the observed fragment has resumed; takes no arguments.
     */
    void onFragmentResume();
}
