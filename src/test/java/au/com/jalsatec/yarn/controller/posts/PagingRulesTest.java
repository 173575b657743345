/*
 * Checks how posts are paged and ordered. One test asks HackerNewsClient for pages of the best
 * feed and checks which sort places each page gets; the other opens the Jobs feed in the app and
 * adds posts to PostsFragment out of order and with a repeat. The server is reset before each
 * test.
 */
package au.com.jalsatec.yarn.controller.posts;

import static au.com.jalsatec.yarn.YarnTestSupport.*;
import static org.junit.Assert.*;

import android.widget.ListView;

import au.com.jalsatec.yarn.R;
import au.com.jalsatec.yarn.controller.yarn.YarnActivity;
import au.com.jalsatec.yarn.model.Post;
import au.com.jalsatec.yarn.util.HackerNewsClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PagingRulesTest {

    @Before
    public void setUp() {
        server();
    }

    private static Post post(int id, int sortID) {
        Post post = new Post();
        post.id = id;
        post.sortID = sortID;
        post.type = "story";
        post.title = "Story " + id;
        return post;
    }

    @Test
    public void pagesSliceTheFeedAndKeepTheirPlaces() {
        // clearCache returns the client, so the call chains.
        HackerNewsClient client = HackerNewsClient.getInstance(RuntimeEnvironment.getApplication()).clearCache();
        List<Post> second = new ArrayList<>();
        client.loadStories(HackerNewsClient.FEED_BEST, 1, second::add);
        // The callback gets one post per call, so the test waits for a count of 18 calls.
        waitFor("second page", () -> second.size() == 18);
        Set<Integer> places = new TreeSet<>();
        for (Post post : second) {
            places.add(post.sortID);
        }
        assertEquals(30, (int) ((TreeSet<Integer>) places).first());
        assertEquals(47, (int) ((TreeSet<Integer>) places).last());
        // First 30, last 47 and 18 distinct places: 47 − 30 + 1 = 18, so each place from 30 to 47
        // occurs exactly once, with no gap and no repeat.
        assertEquals(18, places.size());

        // Past the end of the cached ids a single null says that the page is empty.
        List<Post> third = new ArrayList<>();
        client.loadStories(HackerNewsClient.FEED_BEST, 2, third::add);
        // The only answer expected here is one null, so the looper is run for a fixed while
        // instead of waiting on a condition.
        settle();
        assertEquals(Collections.singletonList(null), third);
    }

    @Test
    public void postsArrivingOutOfOrderAreSortedAndNotRepeated() {
        YarnActivity activity = launch();
        navigate(activity, "Jobs");
        ListView list = find(activity, R.id.post_swipe_list);
        // The feed starts with two rows, 1201 and 1202 in the final order.
        waitFor("jobs", () -> rows(list) == 2);
        PostsFragment fragment = (PostsFragment) shown(activity);
        fragment.addPost(post(9007, 7));
        fragment.addPost(post(9003, 3));
        fragment.addPost(post(9005, 5));
        // Adding 9003 again leaves the count at 5: two rows already there plus three distinct new
        // ids.
        fragment.addPost(post(9003, 3));
        assertEquals(5, rows(list));
        // The new posts land after the existing two, sorted by sortID 3, 5, 7 and not by the order
        // in which they were added.
        int[] order = {1201, 1202, 9003, 9005, 9007};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], ((Post) list.getItemAtPosition(i)).id);
        }
    }
}
