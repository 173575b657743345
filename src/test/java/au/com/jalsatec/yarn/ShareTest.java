/*
 * Checks that sharing a story, a comment and a job each start a chooser that wraps a plain-text
 * send intent with the expected subject and text. The shared helper unwraps and checks the chooser
 * every time. The single test goes from the feed into a story's comments and then to the Jobs
 * feed, sharing once at each stop.
 */
package au.com.jalsatec.yarn;

import static au.com.jalsatec.yarn.YarnTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import au.com.jalsatec.yarn.controller.yarn.YarnActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareTest {

    @Before
    public void setUp() {
        server();
    }

    /**
     * The text/plain intent inside the chooser the activity started.
     */
    private static Intent shared(YarnActivity activity) {
        // getNextStartedActivity takes the next recorded intent off Robolectric's list, so each
        // share has to be read right after its click, or a later read would get an earlier
        // chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        return intent;
    }

    @Test
    public void sharePostsCommentsAndJobs() {
        YarnActivity activity = launch();
        ListView list = find(activity, R.id.post_swipe_list);
        waitFor("feed", () -> rows(list) == 30);
        // The share control sits in the swiped-open part of the row, and the row is found by the
        // post id 1002 rather than by a fixed position.
        swipeRow(list, positionOf(list, 1002)).findViewById(R.id.post_share).performClick();
        Intent post = shared(activity);
        assertEquals("Show HN: A tiny static site generator", post.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(post.getStringExtra(Intent.EXTRA_TEXT).contains("https://example.com/tinygen"));

        Fragment comments = openFromFeed(activity, 1003);
        ListView thread = comments.getView().findViewById(R.id.comments_list);
        // All seven comment rows must load before the row for comment 1115 can be located.
        waitFor("comments", () -> thread.getCount() == 7);
        swipeRow(thread, positionOf(thread, 1115)).findViewById(R.id.comment_share).performClick();
        Intent comment = shared(activity);
        assertEquals("Hacker News comment on The history of the terminal emulator", comment.getStringExtra(Intent.EXTRA_SUBJECT));
        // The comment's paragraphs come through in the shared text separated by a blank line.
        assertEquals("It really was.\n\nThey don't make them like that any more.", comment.getStringExtra(Intent.EXTRA_TEXT));

        navigate(activity, "Jobs");
        openFromFeed(activity, 1202);
        // A job is shared from the toolbar menu rather than from a row, and its text must end with
        // the item link for id 1202.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent job = shared(activity);
        assertEquals("Widget Works is hiring a designer", job.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(job.getStringExtra(Intent.EXTRA_TEXT).endsWith("item?id=1202"));
    }
}
