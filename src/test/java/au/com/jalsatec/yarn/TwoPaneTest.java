/*
 * Runs at a 900dp-wide landscape size, where the main activity shows the post list beside a detail
 * pane. detail reads the fragment in the right pane, and detailId reads the post id from that
 * fragment's "story" argument. The tests check four things: the first post opens in the pane by
 * itself, and tapping another row moves the selection mark. Switching feeds opens only the new
 * feed's first post. A search lists its hits on the left, and Back restores the feed.
 */
package au.com.jalsatec.yarn;

import static au.com.jalsatec.yarn.YarnTestSupport.*;
import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import au.com.jalsatec.yarn.controller.comments.CommentsFragment;
import au.com.jalsatec.yarn.controller.posts.MultiPanePostsAdapter;
import au.com.jalsatec.yarn.controller.posts.PostsFragment;
import au.com.jalsatec.yarn.controller.search.SearchFragment;
import au.com.jalsatec.yarn.controller.yarn.YarnActivity;
import au.com.jalsatec.yarn.model.Post;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w900dp-h600dp-land-mdpi")
public class TwoPaneTest {

    @Before
    public void setUp() {
        server();
    }

    private static Fragment detail(YarnActivity activity) {
        // This can return null before anything has been placed in the pane, which is why callers
        // first wait for a CommentsFragment.
        return activity.getSupportFragmentManager().findFragmentById(R.id.right_fragment_pane);
    }

    private static int detailId(YarnActivity activity) {
        // This expects the detail fragment to carry a Post parcelable under "story"; a fragment
        // with no arguments would throw a NullPointerException here.
        return ((Post) detail(activity).getArguments().getParcelable("story")).id;
    }

    @Test
    public void wideScreenShowsListAndDetail() {
        YarnActivity activity = launch();
        // The wide layout has no swipe list, so finding one would mean the phone layout was used.
        assertNull(find(activity, R.id.post_swipe_list));
        ListView list = find(activity, R.id.post_list);
        waitFor("feed", () -> rows(list) == 30);
        assertTrue(list.getAdapter() instanceof MultiPanePostsAdapter);
        // The first post opens in the detail pane by itself, and its row is marked.
        waitFor("detail", () -> detail(activity) instanceof CommentsFragment);
        assertEquals(1003, detailId(activity));
        settle();
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.post_selected).getVisibility());

        // Clicking the row for id 1002 must open 1002 in the pane and move the selected mark from
        // row 0 to that row.
        int position = positionOf(list, 1002);
        list.performItemClick(row(list, position), position, position);
        settle();
        assertEquals(1002, detailId(activity));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.post_selected).getVisibility());
        assertEquals(View.VISIBLE, row(list, position).findViewById(R.id.post_selected).getVisibility());
    }

    @Test
    public void topOpensOnlyItsFirstPost() {
        YarnActivity activity = launch();
        waitFor("detail", () -> detail(activity) instanceof CommentsFragment);
        Fragment home = detail(activity);
        navigate(activity, "Top");
        ListView list = find(activity, R.id.post_list);
        // Waiting for a different fragment instance keeps the Home detail that is still showing
        // from passing the id check early.
        waitFor("top", () -> rows(list) == 30 && detail(activity) != home);
        settle();
        Post first = (Post) list.getItemAtPosition(0);
        assertEquals(first.id, detailId(activity));
        // Only the posts opened, Home's first and Top's first, are marked read.
        assertEquals(new HashSet<>(Arrays.asList(1003, first.id)),
                SharedPreferencesManager.getInstance(activity).getReadPostIds());
    }

    @Test
    public void searchListsOnTheLeftAndOpensTheFirstHit() {
        YarnActivity activity = launch();
        waitFor("detail", () -> detail(activity) instanceof CommentsFragment);
        AutoCompleteTextView box = find(activity, R.id.search_box);
        box.setText("sqlite");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertTrue(shown(activity) instanceof SearchFragment);
        ListView results = shown(activity).getView().findViewById(R.id.post_list);
        // The search gives two hits, and the pane opens the first one, id 1004.
        waitFor("results", () -> rows(results) == 2);
        settle();
        assertEquals(1004, detailId(activity));

        // Back leaves the search and brings back the PostsFragment with its 30 rows.
        activity.onBackPressed();
        settle();
        assertTrue(shown(activity) instanceof PostsFragment);
        assertEquals(30, rows(find(activity, R.id.post_list)));
    }
}
