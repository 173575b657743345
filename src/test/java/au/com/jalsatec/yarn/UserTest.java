/*
 * Checks the profile screen that opens from a post's or a comment's user control, including when
 * the activity is rebuilt before the profile arrives. profile waits until the details list holds a
 * given number of rows and returns every text in it. Rows and texts differ: four rows give seven
 * texts, namely the header, Created and its time, Karma and 1520, and About and its text.
 */
package au.com.jalsatec.yarn;

import static au.com.jalsatec.yarn.YarnTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import au.com.jalsatec.yarn.controller.user.UserFragment;
import au.com.jalsatec.yarn.controller.yarn.YarnActivity;

import hnserver.HackerNewsServer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UserTest {

    /**
     * Kept so the rebuild test can hold its monitor.
     */
    private HackerNewsServer server;

    @Before
    public void setUp() {
        server = server();
    }

    private static List<String> profile(Fragment fragment, int rows) {
        ListView details = fragment.getView().findViewById(R.id.user_details_list);
        waitFor("profile", () -> details.getCount() == rows);
        settle();
        List<String> texts = texts(details);
        // The returned list holds each text in the rows, not one entry per row.
        return texts;
    }

    @Test
    public void userActionOnAPostShowsTheProfile() {
        YarnActivity activity = launch();
        ListView list = find(activity, R.id.post_swipe_list);
        waitFor("feed", () -> rows(list) == 30);
        swipeRow(list, positionOf(list, 1004)).findViewById(R.id.post_user).performClick();
        settle();
        Fragment fragment = shown(activity);
        assertTrue(fragment instanceof UserFragment);
        // Header, Created, Karma and About.
        List<String> texts = profile(fragment, 4);
        assertEquals("alice", texts.get(0));
        assertEquals("Created", texts.get(1));
        // The Created value is a relative time that ends in "ago".
        assertTrue(texts.get(2).endsWith("ago"));
        assertEquals("Karma", texts.get(3));
        assertEquals("1520", texts.get(4));
        assertEquals("About", texts.get(5));
        assertTrue(texts.get(6).startsWith("Curious about rabbit holes."));

        ((UserFragment) fragment).onRefresh();
        assertEquals(texts, profile(fragment, 4));
    }

    @Test
    public void aProfileRebuiltBeforeItArrivesStillLoads() {
        ActivityController<YarnActivity> controller = launch(new Intent());
        ListView list = find(controller.get(), R.id.post_swipe_list);
        waitFor("feed", () -> rows(list) == 30);
        View user = swipeRow(list, positionOf(list, 1004)).findViewById(R.id.post_user);
        // The server answers nothing while it is held, so the screen is rebuilt before the user comes.
        synchronized (server) {
            user.performClick();
            // Idling the main looper runs the work the click posted before the activity is
            // recreated.
            shadowOf(Looper.getMainLooper()).idle();
            controller.recreate();
        }
        // The recreated activity must still end up showing the profile that was asked for.
        assertEquals("alice", profile(shown(controller.get()), 4).get(0));
    }

    @Test
    public void userActionOnACommentShowsTheProfile() {
        YarnActivity activity = launch();
        Fragment comments = openFromFeed(activity, 1003);
        ListView list = comments.getView().findViewById(R.id.comments_list);
        waitFor("comments", () -> list.getCount() == 7);
        // The user control on the swiped-open row of comment 1114 opens that commenter's profile.
        swipeRow(list, positionOf(list, 1114)).findViewById(R.id.comment_user).performClick();
        settle();
        // carol has no About.
        assertEquals("carol", profile(shown(activity), 3).get(0));
    }
}
