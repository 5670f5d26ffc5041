package com.velvibex.overseas.micasdk.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * The page stack of one activity. Each page is added once, under its class's canonical name, and
 * only the top page is visible.
 */
public class FragBackTool {
    private final FragmentManager fragmentManager;
    private final List<Fragment> stack = new ArrayList<>();

    public FragBackTool(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Shows fragment on top. With isAddToStack false it takes the place of the current page.
     */
    public void show(int containerId, Fragment fragment, boolean isAddToStack) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment current = getCurrentShowFragment();
        if (current != null && current != fragment) {
            if (isAddToStack) {
                transaction.hide(current);
            } else {
                transaction.remove(current);
                stack.remove(current);
            }
        }
        stack.remove(fragment);
        stack.add(fragment);
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(containerId, fragment, fragment.getClass().getCanonicalName());
        }
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * Removes the top page and shows the one below. False when there is none below.
     */
    public boolean back() {
        if (stack.size() < 2) {
            return false;
        }
        Fragment current = stack.remove(stack.size() - 1);
        fragmentManager.beginTransaction()
                .remove(current)
                .show(getCurrentShowFragment())
                .commitNowAllowingStateLoss();
        return true;
    }

    public void clear() {
        clear(null);
    }

    /**
     * Removes every page but keep.
     */
    public void clear(Fragment keep) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : stack) {
            if (fragment != keep) {
                transaction.remove(fragment);
            }
        }
        stack.clear();
        if (keep != null && keep.isAdded()) {
            stack.add(keep);
        }
        transaction.commitNowAllowingStateLoss();
    }

    public Fragment getCurrentShowFragment() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }
}
