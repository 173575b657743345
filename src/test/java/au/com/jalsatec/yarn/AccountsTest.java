/*
 * Drives the drawer's account list through a failed login, adding two accounts, switching between
 * them, removing one and logging out, all against the test server. After each step it checks the
 * stored username in SharedPreferencesManager and the text of the drawer header. setUp starts the
 * server, launches the activity, opens the drawer and expands the header. The helpers then read
 * rows of the LinearListView inside that header, and addAccount always clicks its last row to
 * bring up the login dialog.
 */
package au.com.jalsatec.yarn;

import static au.com.jalsatec.yarn.YarnTestSupport.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import au.com.jalsatec.yarn.controller.yarn.YarnActivity;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;

import com.linearlistview.LinearListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountsTest {

    private YarnActivity activity;

    @Before
    public void setUp() {
        server();
        activity = launch();
        openDrawer(activity);
        // The header expands to the account list.
        header().performClick();
        settle();
    }

    /**
     * The header is child 0 of the navigation ListView, and it holds R.id.user_list once expanded.
     */
    private View header() {
        return ((ListView) find(activity, R.id.navigation_list)).getChildAt(0);
    }

    private LinearListView accounts() {
        return header().findViewById(R.id.user_list);
    }

    private TextView account(int row) {
        return accounts().getChildAt(row).findViewById(R.id.navigation_user_text);
    }

    /**
     * A null typeface counts as not bold; otherwise the BOLD bit of its style is tested.
     */
    private static boolean bold(TextView text) {
        return text.getTypeface() != null && (text.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    /**
     * Fills the latest dialog from ShadowDialog and confirms it, then settle gives the login
     * request time to finish before the caller checks anything.
     */
    private void addAccount(String username, String password) {
        accounts().getChildAt(accounts().getChildCount() - 1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.login_username)).setText(username);
        ((EditText) dialog.findViewById(R.id.login_password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void addSwitchRemoveAndLogOut() {
        SharedPreferencesManager preferences = SharedPreferencesManager.getInstance(activity);
        // With no account stored, the only row is Add Account and the header shows the logged-out
        // text.
        assertEquals("Add Account", account(0).getText().toString());
        assertTrue(texts(header()).contains("Not logged in"));

        addAccount("alice", "nope");
        waitFor("failure", () -> "Login failed".equals(lastToast()));
        // A rejected password must leave no username stored.
        assertNull(preferences.getUsername());

        addAccount("alice", "wonderland");
        waitFor("alice", () -> "alice".equals(preferences.getUsername()));
        addAccount("bob", "builder");
        waitFor("bob", () -> "bob".equals(preferences.getUsername()));
        settle();
        assertTrue(texts(header()).contains("bob"));
        // Accounts are listed in the order they were added, the current one (bob) in bold, with
        // Logout after them at row 2.
        assertEquals("alice", account(0).getText().toString());
        assertFalse(bold(account(0)));
        assertTrue(bold(account(1)));
        assertEquals("Logout", account(2).getText().toString());

        // Clicking alice's row makes her the current account.
        accounts().getChildAt(0).performClick();
        settle();
        assertEquals("alice", preferences.getUsername());
        assertTrue(texts(header()).contains("alice"));

        // The icon on bob's row removes that account, so one user is left and Logout moves up to
        // row 1.
        accounts().getChildAt(1).findViewById(R.id.navigation_user_icon).performClick();
        settle();
        assertEquals(1, preferences.getUsers().size());
        assertEquals("Logout", account(1).getText().toString());

        // Row 1 is now Logout, and clicking it clears the current username.
        accounts().getChildAt(1).performClick();
        settle();
        assertNull(preferences.getUsername());
        assertTrue(texts(header()).contains("Not logged in"));
    }
}
