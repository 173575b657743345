/*
 * Checks the comments screen against the test server's threads: the story header row, indent by
 * depth, links inside comments, collapsing a thread, refresh, opening a comment's parent, an item
 * the server lacks, and a story with no comments. Tests open comments by tapping a feed row
 * through openFromFeed or, for items in no feed, through showItem. showItem passes a Post under
 * the key "story" to FragmentHelper. Row 0 of the list is always the header and comments follow
 * it. Comments load asynchronously, so the tests poll the list count.
 */
package au.com.jalsatec.yarn;

import static au.com.jalsatec.yarn.YarnTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import au.com.jalsatec.yarn.controller.comments.CommentsFragment;
import au.com.jalsatec.yarn.controller.yarn.YarnActivity;
import au.com.jalsatec.yarn.model.Post;
import au.com.jalsatec.yarn.util.FragmentHelper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommentsTest {

    @Before
    public void setUp() {
        server();
    }

    private static ListView comments(Fragment fragment) {
        return fragment.getView().findViewById(R.id.comments_list);
    }

    /**
     * Opens the item's comments as the app does, through FragmentHelper.
     */
    private static Fragment showItem(YarnActivity activity, Post item) {
        Bundle args = new Bundle();
        args.putParcelable("story", item);
        FragmentHelper.showFragment(activity, CommentsFragment.class, args);
        settle();
        return shown(activity);
    }

    @Test
    public void threadShowsIndentedAndCollapses() {
        YarnActivity activity = launch();
        Fragment fragment = openFromFeed(activity, 1003);
        ListView list = comments(fragment);
        // Six live comments; the deleted one is left out.
        waitFor("comments", () -> list.getCount() == 7);
        settle();
        List<String> header = texts(row(list, 0));
        assertTrue(header.contains("The history of the terminal emulator"));
        assertTrue(header.contains("230 points by bob"));
        // The header's third text starts with the story's domain and a separator.
        assertTrue(header.get(2).startsWith("example.org | "));
        assertTrue(header.containsAll(java.util.Arrays.asList("230", "points", "6", "comments")));

        // Top-level comment 1111 has a spacer of zero width.
        int indent = row(list, positionOf(list, 1111)).findViewById(R.id.comment_spacer).getLayoutParams().width;
        assertEquals(0, indent);
        View deep = row(list, positionOf(list, 1115));
        assertTrue(texts(deep).contains("It really was.\n\nThey don't make them like that any more."));
        // Each level of depth indents by 8 dp rounded to whole pixels. At xhdpi, density 2.0 gives
        // 16 px, so comment 1115, two levels deep, gets 32 px.
        assertEquals(2 * Math.round(8 * activity.getResources().getDisplayMetrics().density),
                deep.findViewById(R.id.comment_spacer).getLayoutParams().width);

        // A link in a comment opens; the row stays as it is.
        TextView body = row(list, positionOf(list, 1117)).findViewById(R.id.comment_body);
        tapLink(body, "serial console");
        assertEquals("https://example.com/serial", shadowOf(activity).getNextStartedActivity().getDataString());
        // Following a link must not collapse the row, so the count stays at 7.
        assertEquals(7, list.getCount());

        // Tapping 1111 hides its three replies, leaving 7 - 3 = 4 rows, and its row shows +3; a
        // second tap brings all 7 rows back.
        tapRow(list, positionOf(list, 1111));
        assertEquals(4, list.getCount());
        assertTrue(texts(row(list, positionOf(list, 1111))).contains("+3"));
        tapRow(list, positionOf(list, 1111));
        assertEquals(7, list.getCount());
    }

    @Test
    public void refreshReloadsAndParentOpensTheStory() {
        YarnActivity activity = launch();
        Fragment fragment = openFromFeed(activity, 1001);
        ListView list = comments(fragment);
        waitFor("comments", () -> list.getCount() == 4);
        ((CommentsFragment) fragment).onRefresh();
        SwipeRefreshLayout refresh = fragment.getView().findViewById(R.id.comments_root);
        waitFor("reload", () -> !refresh.isRefreshing() && list.getCount() == 4);

        // A comment opened as an item links to its parent.
        Post comment = new Post();
        comment.id = 1102;
        comment.parent = 1101;
        comment.by = "carol";
        comment.type = "comment";
        Fragment child = showItem(activity, comment);
        View parentLink = row(comments(child), 0).findViewById(R.id.comment_post_parent);
        // Visibility is checked on the link's container, not on the link itself.
        assertEquals(View.VISIBLE, ((View) parentLink.getParent()).getVisibility());
        assertTrue(texts(row(comments(child), 0)).contains("By carol"));
        parentLink.performClick();
        waitFor("parent", () -> shown(activity) != child);
        // The parent's list holds its header and one reply, giving a count of 2.
        waitFor("parent's reply", () -> comments(shown(activity)).getCount() == 2);
    }

    @Test
    public void anItemGoneFromTheServerIsSaidToBeGone() {
        YarnActivity activity = launch();
        // Id 4242 is not on the server, so both the first load and a later refresh must show the
        // not-found toast and stop refreshing.
        Post gone = new Post();
        gone.id = 4242;
        gone.type = "story";
        gone.title = "A story since removed";
        gone.by = "bob";
        Fragment fragment = showItem(activity, gone);
        SwipeRefreshLayout refresh = fragment.getView().findViewById(R.id.comments_root);
        waitFor("not found", () -> "Item not found or was deleted".equals(lastToast()) && !refresh.isRefreshing());
        // Cleared so that the second wait sees a new toast and not the first one.
        ShadowToast.reset();
        ((CommentsFragment) fragment).onRefresh();
        waitFor("not found again", () -> "Item not found or was deleted".equals(lastToast()) && !refresh.isRefreshing());
    }

    @Test
    public void storyWithoutCommentsSaysSo() {
        YarnActivity activity = launch();
        Fragment fragment = openFromFeed(activity, 1004);
        settle();
        // The empty text belongs to row 0, the header, and turns visible once loading is done.
        View empty = row(comments(fragment), 0).findViewById(R.id.comment_empty_text);
        waitFor("empty text", () -> empty.getVisibility() == View.VISIBLE);
    }
}
