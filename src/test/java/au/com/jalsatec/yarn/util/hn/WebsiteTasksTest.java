/*
 * Checks the tasks that scrape tokens from the website pages and those that post votes, comments
 * and replies with them. Each test resets the server and launches the app; the helpers start a
 * task and wait until its callback has handed over a result. Tokens appear only after login, a
 * vote is kept in the app's preferences even when the server records none, and a comment or reply
 * is refused with a toast when its token is stale or missing.
 */
package au.com.jalsatec.yarn.util.hn;

import static au.com.jalsatec.yarn.YarnTestSupport.*;
import static org.junit.Assert.*;

import android.util.SparseArray;

import au.com.jalsatec.yarn.controller.yarn.YarnActivity;
import au.com.jalsatec.yarn.model.WebsiteCommentData;
import au.com.jalsatec.yarn.model.WebsitePostData;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;

import hnserver.HackerNewsServer;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WebsiteTasksTest {

    private HackerNewsServer server;
    private YarnActivity activity;

    @Before
    public void setUp() {
        server = server();
        activity = launch();
    }

    private SparseArray<WebsitePostData> pageData(int page, int postType) {
        // The callback stores the result here for the waitFor condition to read; null means no
        // answer yet.
        AtomicReference<SparseArray<WebsitePostData>> result = new AtomicReference<>();
        new DownloadPageDataTask(activity, page, postType, result::set).execute();
        waitFor("page data", () -> result.get() != null);
        return result.get();
    }

    private WebsiteCommentData commentData(int id) {
        AtomicReference<WebsiteCommentData> result = new AtomicReference<>();
        new DownloadCommentDataTask(activity, id, result::set).execute();
        waitFor("comment data", () -> result.get() != null);
        return result.get();
    }

    private String fnid() {
        // "pending" marks no answer yet, because null is itself a real answer, as the logged-out
        // check below expects.
        AtomicReference<String> result = new AtomicReference<>("pending");
        new DownloadSubmissionAuthTask(activity, result::set).execute();
        waitFor("fnid", () -> !"pending".equals(result.get()));
        return result.get();
    }

    @Test
    public void tokensAreScrapedOnlyForTheLoggedInUser() {
        // Logged out: no post data, no reply token and no fnid.
        assertEquals(0, pageData(0, 0).size());
        assertNull(commentData(1003).replyAuth);
        assertNull(fnid());

        login(activity, "alice", "wonderland");
        SparseArray<WebsitePostData> news = pageData(0, 0);
        // Every story of the first page but alice's nine own carries both tokens.
        assertEquals(21, news.size());
        assertNotNull(news.get(1003).upvoteAuth);
        assertNotNull(news.get(1003).downvoteAuth);
        // Story 1004 has no entry at all, not one with null tokens.
        assertNull(news.get(1004));
        // Top has no listing page of its own.
        assertEquals(0, pageData(0, 1).size());

        WebsiteCommentData thread = commentData(1003);
        assertNotNull(thread.replyAuth);
        // Upvote tokens are keyed by item id and include the story 1003 itself as well as its
        // comments.
        assertTrue(thread.upvoteAuths.containsKey(1003));
        assertTrue(thread.upvoteAuths.containsKey(1113));
        assertTrue(thread.downvoteAuths.containsKey(1113));
        // Comment 1111 has no upvote token.
        assertFalse(thread.upvoteAuths.containsKey(1111));
        assertNotNull(fnid());
    }

    @Test
    public void aVoteIsKeptLocallyEvenWhenTheSiteRefusesIt() {
        login(activity, "alice", "wonderland");
        // Arguments are item id, vote direction and a token the site will not accept.
        new VoteTask(activity).execute("1003", "down", "forged");
        SharedPreferencesManager preferences = SharedPreferencesManager.getInstance(activity);
        waitFor("local vote", () -> preferences.getDownvotedIds().contains(1003));
        settle();
        // The server holds no vote from alice on 1003, though the app's downvoted ids contain it.
        assertNull(server.vote("alice", 1003));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void commentsFromAStalePageOrWithoutATokenAreRefused() {
        login(activity, "alice", "wonderland");
        // The reply token is taken while alice is logged in and then used after bob logs in.
        String hmac = commentData(1003).replyAuth;
        login(activity, "bob", "builder");
        new CommentTask(activity, "1003", "Too late", hmac).execute();
        waitFor("refusal", () -> "log in credentials invalidated. Log out and log back in".equals(lastToast()));
        // 1003 still has 3 kids, so the late comment was not added.
        assertEquals(3, ((List<Object>) server.item(1003).get("kids")).size());

        // With no username stored, ReplyTask gets no token and shows the error toast.
        SharedPreferencesManager.getInstance(activity).setUsername(null);
        new ReplyTask(activity, "1003", "1117", "No token").execute();
        waitFor("no token", () -> "Unable to download authentication token".equals(lastToast()));
        // 1117 still has no kids, so the reply was not posted.
        assertNull(server.item(1117).get("kids"));
    }
}
