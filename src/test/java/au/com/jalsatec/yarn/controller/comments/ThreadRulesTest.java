/*
 * Builds comment trees by hand and feeds them to CommentsAdapter, checking how the adapter
 * flattens and collapses a thread, fills each comment's descendant count and copies vote tokens
 * onto comments by id. A second test checks that a row view passed back in for reuse shows no
 * leftover body text. The collapsed set and the token maps are handed to the adapter and then
 * changed by the test, with notifyDataSetChanged making the adapter read them again.
 */
package au.com.jalsatec.yarn.controller.comments;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import au.com.jalsatec.yarn.R;

import au.com.jalsatec.yarn.model.Comment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadRulesTest {

    /**
     * A comment with no replies gets a null comments array rather than an empty one.
     */
    private static Comment comment(int id, Comment... replies) {
        Comment comment = new Comment();
        comment.id = id;
        comment.comments = replies.length == 0 ? null : replies;
        return comment;
    }

    private static List<Integer> ids(CommentsAdapter adapter) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(adapter.getComment(i).id);
        }
        return ids;
    }

    @Test
    public void threadsFlattenCollapseAndTakeTheirTokens() {
        Comment d = comment(4);
        Comment b = comment(2, d);
        Comment c = comment(3);
        // A reply still loading or deleted is a null slot.
        Comment a = comment(1, b, null, c);
        Comment e = comment(5);
        Set<Integer> collapsed = new HashSet<>();
        Map<Integer, String> upvoteAuths = new HashMap<>();
        Map<Integer, String> downvoteAuths = new HashMap<>();
        upvoteAuths.put(2, "up2");
        upvoteAuths.put(5, "up5");
        downvoteAuths.put(2, "down2");
        downvoteAuths.put(4, "down4");
        // The same collapsed set is changed later in the test, and the rows change after
        // notifyDataSetChanged, so the adapter reads this set rather than a snapshot of it.
        CommentsAdapter adapter = new CommentsAdapter(Robolectric.setupActivity(Activity.class), Arrays.asList(a, e),
                collapsed, new HashSet<>(), new HashSet<>(), upvoteAuths, downvoteAuths, (comment, option) -> { });
        adapter.notifyDataSetChanged();
        // Depth-first order: 1, its reply 2, 2's reply 4, then 1's reply 3, then the second
        // top-level comment 5; the null slot gives no row.
        assertEquals(Arrays.asList(1, 2, 4, 3, 5), ids(adapter));
        // 3 counts b, d and c under a, and 1 counts d under b; the null slot adds nothing.
        assertEquals(3, a.descendants);
        assertEquals(1, b.descendants);
        assertEquals("up2", b.upvoteAuth);
        assertEquals("down2", b.downvoteAuth);
        assertNull(d.upvoteAuth);
        // Each map fills only the comments whose id it holds: 2 gets both tokens, 4 only a
        // downvote token, 5 only an upvote token.
        assertEquals("down4", d.downvoteAuth);
        assertEquals("up5", e.upvoteAuth);
        assertNull(e.downvoteAuth);

        // Collapsing 2 hides its reply 4 but keeps the row for 2 itself.
        collapsed.add(2);
        adapter.notifyDataSetChanged();
        assertEquals(Arrays.asList(1, 2, 3, 5), ids(adapter));
        // Only visible replies count for the parent; the collapsed one keeps its own count.
        assertEquals(2, a.descendants);
        assertEquals(1, b.descendants);

        // Collapsing 1 hides its whole subtree, 2, 3 and 4, leaving only 1 and the other top-level
        // comment 5.
        collapsed.add(1);
        adapter.notifyDataSetChanged();
        assertEquals(Arrays.asList(1, 5), ids(adapter));
    }

    @Test
    public void aRecycledRowShowsNoBodyForACommentWithoutText() {
        Comment said = comment(1);
        said.text = "Said first";
        Comment silent = comment(2);
        Activity activity = Robolectric.setupActivity(Activity.class);
        CommentsAdapter adapter = new CommentsAdapter(activity, Arrays.asList(said, silent), new HashSet<>(),
                new HashSet<>(), new HashSet<>(), new HashMap<>(), new HashMap<>(), (comment, option) -> { });
        adapter.notifyDataSetChanged();
        ListView list = new ListView(activity);
        View row = adapter.getView(0, null, list);
        // Passing the row back as the view to reuse returns that same view for position 1.
        assertEquals(row, adapter.getView(1, row, list));
        // The body must be blank for the comment with no text, not still "Said first" from
        // position 0.
        assertEquals("", ((TextView) row.findViewById(R.id.comment_body)).getText().toString());
    }
}
