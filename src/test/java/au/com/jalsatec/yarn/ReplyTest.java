/*
 * Posts comments from the comments screen and reads the result back from the test server's item
 * map. The cases are a reply to the story through the header's reply button, a reply to a comment
 * through a swiped row, an empty message that is refused, and an attempt without a login that is
 * refused. Each posting test logs in, opens story 1003 and waits for at least one comment row;
 * answer then fills and confirms the reply dialog. A new comment appears as a new id at the end of
 * its parent's kids list.
 */
package au.com.jalsatec.yarn;

import static au.com.jalsatec.yarn.YarnTestSupport.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import au.com.jalsatec.yarn.controller.yarn.YarnActivity;

import hnserver.HackerNewsServer;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReplyTest {

    private HackerNewsServer server;

    @Before
    public void setUp() {
        server = server();
    }

    /**
     * Types the message into the open reply dialog and presses Reply.
     */
    private static void answer(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.reply_text)).setText(message);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @SuppressWarnings("unchecked")
    private List<Number> kids(int id) {
        // kids is a list of numbers, and it is null for an item with no replies, as 1117 starts
        // out.
        return (List<Number>) server.item(id).get("kids");
    }

    /**
     * Opens the item's comments and gives back their list, once loaded.
     */
    private ListView openComments(YarnActivity activity, int id) {
        Fragment fragment = openFromFeed(activity, id);
        ListView comments = fragment.getView().findViewById(R.id.comments_list);
        waitFor("comments", () -> comments.getCount() > 1);
        settle();
        return comments;
    }

    @Test
    public void commentOnTheStory() {
        YarnActivity activity = launch();
        login(activity, "alice", "wonderland");
        ListView comments = openComments(activity, 1003);
        row(comments, 0).findViewById(R.id.comment_post_reply).performClick();
        answer("");
        // The empty message is refused before any request, so the story keeps its three kids.
        assertEquals("Message required", lastToast());
        assertEquals(3, kids(1003).size());

        row(comments, 0).findViewById(R.id.comment_post_reply).performClick();
        answer("Mine was a VT100.");
        waitFor("the new comment", () -> kids(1003).size() == 4);
        // The new comment is the fourth kid, at index 3, and its author and text are read from the
        // server.
        Map<String, Object> comment = server.item(kids(1003).get(3).intValue());
        assertEquals("alice", comment.get("by"));
        assertEquals("Mine was a VT100.", comment.get("text"));
        waitFor("toast", () -> "Reply submitted".equals(lastToast()));
    }

    @Test
    public void replyToAComment() {
        YarnActivity activity = launch();
        login(activity, "alice", "wonderland");
        ListView comments = openComments(activity, 1003);
        // The reply button for a single comment is reached through the row returned by swipeRow.
        swipeRow(comments, positionOf(comments, 1117)).findViewById(R.id.comment_reply).performClick();
        answer("Every day, on a router.");
        // 1117 has no kids at first, so the null check covers the polls before the reply lands.
        waitFor("the reply", () -> kids(1117) != null && kids(1117).size() == 1);
        assertEquals(1117, ((Number) server.item(kids(1117).get(0).intValue()).get("parent")).intValue());
        waitFor("toast", () -> "Reply submitted".equals(lastToast()));
    }

    @Test
    public void commentingNeedsALogin() {
        YarnActivity activity = launch();
        ListView comments = openComments(activity, 1003);
        // Without a login the button only shows a toast, and no dialog is answered.
        row(comments, 0).findViewById(R.id.comment_post_reply).performClick();
        assertEquals("Must be logged in to comment", lastToast());
    }
}
