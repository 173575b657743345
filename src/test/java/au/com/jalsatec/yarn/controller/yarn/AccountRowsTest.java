/*
 * Checks the account rows of UserListAdapter against the accounts stored in
 * SharedPreferencesManager, and that removing an account logs out only when it is the current one.
 * The adapter is built directly beside a NavigationAdapter and its rows are read through getView.
 */
package au.com.jalsatec.yarn.controller.yarn;

import static au.com.jalsatec.yarn.YarnTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.FrameLayout;

import au.com.jalsatec.yarn.util.SharedPreferencesManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountRowsTest {

    @Test
    public void rowsFollowTheAccountsAndRemovingTheCurrentOneLogsOut() {
        server();
        YarnActivity activity = launch();
        SharedPreferencesManager preferences = SharedPreferencesManager.getInstance(activity);
        // The NavigationAdapter is only needed here to build the UserListAdapter.
        NavigationAdapter navigation = new NavigationAdapter(activity, null);
        UserListAdapter rows = new UserListAdapter(activity, navigation);
        FrameLayout parent = new FrameLayout(activity);
        // With no stored accounts the list holds the single "Add Account" row.
        assertEquals(1, rows.getCount());
        assertEquals(Arrays.asList("Add Account"), texts(rows.getView(0, null, parent)));

        preferences.setUserCookie("alice", "alice&1");
        preferences.setUserCookie("bob", "bob&2");
        preferences.setUsername("bob");
        rows.addAll(preferences.getUsers());
        // Two users give four rows, the one at position 2 showing only "Logout".
        assertEquals(4, rows.getCount());
        assertEquals(Arrays.asList("Logout"), texts(rows.getView(2, null, parent)));

        rows.removeAccount("alice", new View(activity));
        // Removing alice, who is not the current user, leaves bob logged in.
        assertEquals("bob", preferences.getUsername());
        rows.removeAccount("bob", new View(activity));
        assertNull(preferences.getUsername());
        assertTrue(preferences.getUsers().isEmpty());
        // After the last account is removed, the cookie reads as an empty string, not null.
        assertEquals("", preferences.getUserCookie());
    }
}
