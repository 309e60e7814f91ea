package com.DrareNex.mobile.utils;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Fragment transactions of the activities. Transactions and pops are queued on the manager in
 * call order; commits allow state loss because several come from network callbacks.
 */
public class FragmentsUtils {

    public static void add(@NonNull FragmentManager fm, @IdRes int containerId, @NonNull Fragment fragment, @Nullable String tag) {
        add(fm, containerId, fragment, tag, false);
    }

    public static void add(@NonNull FragmentManager fm, @IdRes int containerId, @NonNull Fragment fragment, @Nullable String tag, boolean addToBackStack) {
        FragmentTransaction transaction = fm.beginTransaction().add(containerId, fragment, tag);
        if (addToBackStack) transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    public static void replace(@NonNull FragmentManager fm, @IdRes int containerId, @NonNull Fragment fragment, @Nullable String tag) {
        replace(fm, containerId, fragment, tag, false);
    }

    public static void replace(@NonNull FragmentManager fm, @IdRes int containerId, @NonNull Fragment fragment, @Nullable String tag, boolean addToBackStack) {
        replace(fm, containerId, fragment, tag, addToBackStack, null);
    }

    /**
     * backStackName names the entry, so that a later FragmentManager.popBackStack(name, ...) can
     * return to it.
     */
    public static void replace(@NonNull FragmentManager fm, @IdRes int containerId, @NonNull Fragment fragment, @Nullable String tag, boolean addToBackStack, @Nullable String backStackName) {
        FragmentTransaction transaction = fm.beginTransaction().replace(containerId, fragment, tag);
        if (addToBackStack) transaction.addToBackStack(backStackName);
        transaction.commitAllowingStateLoss();
    }

    @Nullable
    public static Fragment getById(@NonNull FragmentManager fm, @IdRes int containerId) {
        return fm.findFragmentById(containerId);
    }

    public static void remove(@NonNull FragmentManager fm, @NonNull Fragment fragment) {
        fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    /** Pops the top back-stack entry. */
    public static void popBackStack(@NonNull FragmentManager fm) {
        fm.popBackStack();
    }

    /** Pops every back-stack entry, back to the fragments added without one. */
    public static void popEntireBackStack(@NonNull FragmentManager fm) {
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
