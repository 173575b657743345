package au.com.jalsatec.yarn;

import static au.com.jalsatec.yarn.YarnTestSupport.*;
import static org.junit.Assert.*;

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
        for (int postType = 0; postType < items.length; postType++) {
            navigate(activity, items[postType]);
            assertEquals(postType, ((PostsFragment) shown(activity)).getPostType());
            ListView list = feed(activity);
            waitFor(items[postType] + " feed", () -> rows(list) > 0);
            settle();
            System.out.println(items[postType] + ": " + texts(row(list, 0)));
        }
    }

    @Test
    public void reachingTheEndLoadsTheNextPage() {
        YarnActivity activity = launch();
        ListView list = feed(activity);
        waitFor("first page", () -> rows(list) == 30);
        scrollToEnd(list);
        waitFor("second page", () -> rows(list) > 30);
        settle();
        System.out.println(rows(list));
    }
}
