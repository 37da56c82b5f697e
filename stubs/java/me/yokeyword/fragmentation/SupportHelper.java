// Stand-in for the Fragmentation library: lookups over a support FragmentManager, plus the
// package-private transaction helpers the two delegates share. Every back stack entry is named
// uniquely and the name is kept in the fragment's arguments, so a fragment can pop its own entry.
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

public class SupportHelper {
    static final String KEY_ENTRY = "fragmentation:entry";

    public static <T extends ISupportFragment> T findFragment(FragmentManager fm, Class<T> fragmentClass) {
        if (fm == null) return null;
        try {
            fm.executePendingTransactions();
        } catch (IllegalStateException notAllowedNow) {
            // The manager is executing transactions, destroyed, or on another thread.
        }
        List<Fragment> added = fm.getFragments();
        for (int i = added.size() - 1; i >= 0; i--) {
            if (added.get(i).getClass() == fragmentClass) return fragmentClass.cast(added.get(i));
        }
        return null;
    }

    public static ISupportFragment getPreFragment(Fragment fragment) {
        FragmentManager fm = fragment == null ? null : fragment.getFragmentManager();
        if (fm == null) return null;
        List<Fragment> added = fm.getFragments();
        for (int i = added.indexOf(fragment) - 1; i >= 0; i--) {
            if (added.get(i) instanceof ISupportFragment) return (ISupportFragment) added.get(i);
        }
        return null;
    }

    /** The latest added fragment of the container, other than exclude; null if none. */
    static Fragment top(FragmentManager fm, int containerId, Fragment exclude) {
        List<Fragment> added = fm.getFragments();
        for (int i = added.size() - 1; i >= 0; i--) {
            Fragment f = added.get(i);
            if (f != exclude && f.getId() == containerId) return f;
        }
        return null;
    }

    static Bundle arguments(Fragment fragment) {
        if (fragment.getArguments() == null) fragment.setArguments(new Bundle());
        return fragment.getArguments();
    }

    static String entryName(Fragment fragment) {
        return fragment.getArguments() == null ? null : fragment.getArguments().getString(KEY_ENTRY);
    }

    /**
     * Adds to (tag = class name) with its own back stack entry, hiding hide and removing remove in
     * the same transaction.
     */
    static void start(FragmentManager fm, int containerId, ISupportFragment to, Fragment hide, Fragment remove) {
        Fragment f = (Fragment) to;
        String name = f.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(f));
        arguments(f).putString(KEY_ENTRY, name);
        FragmentTransaction ft = fm.beginTransaction().add(containerId, f, f.getClass().getName());
        if (hide != null && hide != f) ft.hide(hide);
        if (remove != null) ft.remove(remove);
        commit(fm, ft.addToBackStack(name));
    }

    static void commit(FragmentManager fm, FragmentTransaction ft) {
        if (fm.isStateSaved() || fm.isDestroyed()) ft.commitAllowingStateLoss();
        else ft.commit();
    }

    /** Asynchronous pop; skipped once the state is saved, when the manager cannot pop. */
    static void popBackStack(FragmentManager fm, String name, int flags) {
        // The library still pops after state is saved, through FragmentationMagician's
        // popBackStackAllowingStateLoss; this stub drops the pop instead.
        if (fm.isStateSaved() || fm.isDestroyed()) return;
        if (name == null) fm.popBackStack();
        else fm.popBackStack(name, flags);
    }
}
