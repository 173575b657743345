package au.com.jalsatec.yarn.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import au.com.jalsatec.yarn.R;

/**
 * Provides helper methods for managing fragments
 */
public class FragmentHelper {

    /**
     * Shows the requested fragment with nice transition animation
     *
     * @param activity      Activity which shows the fragment
     * @param fragmentClass Class of the fragment
     * @param args          Arguments to pass into the fragment
     */
    public static void showFragment(FragmentActivity activity, Class fragmentClass, Bundle args) {
        Fragment fragment = Fragment.instantiate(activity, fragmentClass.getCanonicalName(), args);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (activity.getResources().getBoolean(R.bool.multi_pane)) {
            // Display the fragment in the right pane of a multi-pane layout
            FragmentTransaction transaction = fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, android.R.anim.fade_out,
                            android.R.anim.fade_in, R.anim.slide_out_right)
                    .replace(R.id.right_fragment_pane, fragment);
            // No back stack entry here, so back never steps through right pane changes.
            transaction.commit();
        } else {
            // Display the fragment on screen
            // Check if the fragment is already in the back stack and returning to it
            int backEntryCount = fragmentManager.getBackStackEntryCount();
            // The entry two below the top matches this class. For example, with stack [A, B],
            // requesting A pops B and returns to the existing A, so the new instance is discarded.
            if (fragmentManager.getBackStackEntryCount() > 1 &&
                    fragmentManager.getBackStackEntryAt(backEntryCount - 2)
                            .getName().equals(fragmentClass.getCanonicalName())) {
                // Flag 0 pops only the entries above the named one, leaving it on top.
                fragmentManager.popBackStack(fragmentClass.getCanonicalName(), 0);
            }
            // Add the fragment to the back stack
            else {
                FragmentTransaction transaction = fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, android.R.anim.fade_out,
                                android.R.anim.fade_in, R.anim.slide_out_right)
                        .addToBackStack(fragmentClass.getCanonicalName())
                        .add(R.id.main_content, fragment);
                // Read before commit, so this is still the fragment being covered. Hiding rather
                // than replacing keeps its view and state for when back is pressed.
                Fragment currentFragment = fragmentManager.findFragmentById(R.id.main_content);
                if (currentFragment != null) {
                    transaction.hide(currentFragment);
                }
                transaction.commit();
            }
        }
    }
}
