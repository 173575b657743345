/*
 * Runs the post feeds against the test server. Each drawer entry must open its feed, and reaching
 * the list's end must load a second page of 18 after the first 30. A refresh must start over from
 * page one, a recreated activity must keep its rows and paging, and running out of stories must
 * show an end-of-feed toast. Feeds are read through the ListView R.id.post_swipe_list.
 */
package au.com.jalsatec.yarn;

import static au.com.jalsatec.yarn.YarnTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import au.com.jalsatec.yarn.controller.posts.PostsFragment;
import au.com.jalsatec.yarn.controller.yarn.YarnActivity;

import hnserver.HackerNewsServer;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FeedsTest {

    private HackerNewsServer server;

    @Before
    public void setUp() {
        server = server();
    }

    private static ListView feed(YarnActivity activity) {
        return find(activity, R.id.post_swipe_list);
    }

    @Test
    public void drawerItemsOpenEachFeed() {
        YarnActivity activity = launch();
        String[] items = {"Home", "Top", "New", "Show", "Ask", "Jobs"};
        String[] firsts = {"The history of the terminal emulator", "The history of the terminal emulator",
                "SQLite as an application file format", "Show HN: A tiny static site generator",
                "Ask HN: How do you keep a reading list?", "Acme (YC S15) is hiring backend engineers"};
        // The loop index doubles as the post type: the drawer entries in this order must give
        // types 0 to 5.
        for (int postType = 0; postType < items.length; postType++) {
            navigate(activity, items[postType]);
            assertEquals(postType, ((PostsFragment) shown(activity)).getPostType());
            ListView list = feed(activity);
            waitFor(items[postType] + " feed", () -> rows(list) > 0);
            settle();
            // The first text of row 0 is the title of that feed's first story.
            assertEquals(firsts[postType], texts(row(list, 0)).get(0));
        }
    }

    @Test
    public void reachingTheEndLoadsTheNextPage() {
        YarnActivity activity = launch();
        ListView list = feed(activity);
        // The first page is 30 rows, and the next adds 18 for 48 in all; rows 30 and 47 are the
        // second page's first and last stories.
        waitFor("first page", () -> rows(list) == 30);
        scrollToEnd(list);
        waitFor("second page", () -> rows(list) == 48);
        // The second page follows the first in the feed's order.
        assertEquals("Why we moved back to a monolith", texts(row(list, 30)).get(0));
        assertEquals("Widget Works is hiring a designer", texts(row(list, 47)).get(0));

        PostsFragment feed = (PostsFragment) shown(activity);
        SwipeRefreshLayout refresh = feed.getView().findViewById(R.id.posts_root);
        // The spinner is turned on here because onRefresh is called directly. The list must empty
        // at once, then refill to 30 with the spinner off.
        refresh.setRefreshing(true);
        feed.onRefresh();
        assertEquals(0, rows(list));
        waitFor("reload", () -> rows(list) == 30 && !refresh.isRefreshing());
    }

    @Test
    public void aRebuiltFeedGoesOnFromItsNextPageToTheEnd() {
        ActivityController<YarnActivity> controller = launch(new Intent());
        waitFor("first page", () -> rows(feed(controller.get())) == 30);
        // recreate destroys and rebuilds the activity, and the new list must hold the same 30 rows
        // without a fresh wait.
        controller.recreate();
        ListView list = feed(controller.get());
        assertEquals(30, rows(list));
        scrollToEnd(list);
        waitFor("second page", () -> rows(list) == 48);
        // Pages past the 48 stories are empty, up to the sixth, and then the end is said.
        for (int page = 2; page <= 6; page++) {
            // Each scroll asks for a further page that comes back empty.
            scrollToEnd(list);
        }
        assertEquals("Reached end of feed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theEndOfAFeedIsSaid() {
        YarnActivity activity = launch();
        navigate(activity, "Jobs");
        ListView list = feed(activity);
        // The Jobs feed has two rows, so one scroll to the end is enough to reach the end.
        waitFor("jobs", () -> rows(list) == 2);
        scrollToEnd(list);
        assertEquals("Reached end of feed", ShadowToast.getTextOfLatestToast());
    }
}
