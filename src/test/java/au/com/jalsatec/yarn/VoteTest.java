/*
 * Checks voting. loggedInFeed logs in and refreshes the posts fragment, so the feed reloads as the
 * logged-in user. The tests upvote a story from its row and check the toast shown while logged
 * out. They also vote from the comments toolbar menu and from comment rows, and each time they
 * read the vote or score back from the server.
 */
package au.com.jalsatec.yarn;

import static au.com.jalsatec.yarn.YarnTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import au.com.jalsatec.yarn.controller.posts.PostsFragment;
import au.com.jalsatec.yarn.controller.yarn.YarnActivity;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;

import hnserver.HackerNewsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VoteTest {

    /**
     * Kept so the tests can query the server's votes and scores directly.
     */
    private HackerNewsServer server;

    @Before
    public void setUp() {
        server = server();
    }

    private static int score(HackerNewsServer server, int id) {
        // The score is read as a Number, so it works whichever boxed integer type the item map
        // holds.
        return ((Number) server.item(id).get("score")).intValue();
    }

    /**
     * Logs in, then pulls the feed down so it loads with the vote tokens.
     */
    private static ListView loggedInFeed(YarnActivity activity) {
        login(activity, "alice", "wonderland");
        ListView list = find(activity, R.id.post_swipe_list);
        ((PostsFragment) shown(activity)).onRefresh();
        waitFor("feed", () -> rows(list) == 30);
        settle();
        return list;
    }

    @Test
    public void upvoteFromTheRowIsCountedKeptAndTinted() {
        YarnActivity activity = launch();
        ListView list = loggedInFeed(activity);
        ViewGroup row = swipeRow(list, positionOf(list, 1003));
        TextView upvote = row.findViewById(R.id.post_upvote);
        // On a logged-in, swiped-open row the upvote control must be visible.
        assertEquals(View.VISIBLE, upvote.getVisibility());
        upvote.performClick();
        waitFor("the vote on the server", () -> "up".equals(server.vote("alice", 1003)));
        // The score goes from 230 to 231, one up for this single vote.
        assertEquals(231, score(server, 1003));
        assertTrue(SharedPreferencesManager.getInstance(activity).getUpvotedIds().contains(1003));
        // The row is found again because it is rebuilt after the vote. Its control has no click
        // listener, so the row cannot send a second vote, and its top compound drawable (index 1
        // of left, top, right, bottom) carries a colour filter as the tint.
        TextView tinted = row(list, positionOf(list, 1003)).findViewById(R.id.post_upvote);
        assertFalse(tinted.hasOnClickListeners());
        assertNotNull(tinted.getCompoundDrawables()[1].getColorFilter());
    }

    @Test
    public void voteWhileLoggedOutAsksToLogIn() {
        YarnActivity activity = launch();
        ListView list = find(activity, R.id.post_swipe_list);
        waitFor("feed", () -> rows(list) == 30);
        // With nobody logged in, the click must only show the toast and record no vote on the
        // server.
        swipeRow(list, 0).findViewById(R.id.post_upvote).performClick();
        assertEquals("Must be logged in to vote", lastToast());
        assertNull(server.vote("alice", 1003));
    }

    @Test
    public void commentsMenuAndCommentRowsVote() {
        YarnActivity activity = launch();
        loggedInFeed(activity);
        Fragment fragment = openFromFeed(activity, 1003);
        ListView comments = fragment.getView().findViewById(R.id.comments_list);
        // Waiting for the downvote control on comment 1113 to become visible shows that the
        // comment vote tokens have arrived, not just the rows.
        waitFor("comments with tokens", () -> comments.getCount() == 7
                && row(comments, positionOf(comments, 1113)).findViewById(R.id.comment_downvote).getVisibility() == View.VISIBLE);
        shadowOf(activity).clickMenuItem(R.id.action_upvote);
        waitFor("story vote", () -> "up".equals(server.vote("alice", 1003)));
        settle();
        Toolbar toolbar = find(activity, R.id.toolbar);
        // Once the story vote is recorded, the toolbar's upvote icon must be tinted.
        assertNotNull(toolbar.getMenu().findItem(R.id.action_upvote).getIcon().getColorFilter());

        // A reply is downvoted with its own downvote token.
        swipeRow(comments, positionOf(comments, 1113)).findViewById(R.id.comment_downvote).performClick();
        waitFor("reply vote", () -> "down".equals(server.vote("alice", 1113)));
        // Comment 1112 is upvoted from its own row control, separately from the reply's downvote.
        swipeRow(comments, positionOf(comments, 1112)).findViewById(R.id.comment_upvote).performClick();
        waitFor("comment vote", () -> "up".equals(server.vote("alice", 1112)));
    }
}
