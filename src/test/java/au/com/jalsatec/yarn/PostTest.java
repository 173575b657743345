/*
 * Checks what a tap on a feed row opens under the two preference settings, the default action and
 * the article viewer. With the default action comments, story 1003 opens CommentsFragment, job
 * 1202 opens JobFragment, and item 1301 from the second Home page gets an unsupported-type toast.
 * With article, story 1004 loads its URL into ArticleFragment's WebView. Once the viewer is also
 * set to browser, story 1005 starts an ACTION_VIEW intent for its URL instead.
 */
package au.com.jalsatec.yarn;

import static au.com.jalsatec.yarn.YarnTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import au.com.jalsatec.yarn.controller.article.ArticleFragment;
import au.com.jalsatec.yarn.controller.comments.CommentsFragment;
import au.com.jalsatec.yarn.controller.job.JobFragment;
import au.com.jalsatec.yarn.controller.yarn.YarnActivity;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PostTest {

    @Before
    public void setUp() {
        server();
    }

    @Test
    public void tappingARowOpensItByTheSettings() {
        YarnActivity activity = launch();
        // Default action "comments": a story opens its comments, a job with text its job view.
        assertTrue(openFromFeed(activity, 1003) instanceof CommentsFragment);
        navigate(activity, "Jobs");
        Fragment job = openFromFeed(activity, 1202);
        assertTrue(job instanceof JobFragment);
        assertTrue(texts(job.getView()).contains("Widget Works is hiring a designer"));
        navigate(activity, "Home");
        ListView list = find(activity, R.id.post_swipe_list);
        waitFor("first page", () -> rows(list) == 30);
        // Item 1301 is not on the first page, so the second page must load before its row can be
        // found.
        scrollToEnd(list);
        waitFor("second page", () -> rows(list) > 30);
        settle();
        tapRow(list, positionOf(list, 1301));
        assertEquals("Story type currently not supported", lastToast());

        // Default action "article": in the app, or in the browser.
        SharedPreferencesManager preferences = SharedPreferencesManager.getInstance(activity);
        preferences.putString(activity.getString(R.string.default_action_key), "article");
        Fragment article = openFromFeed(activity, 1004);
        assertTrue(article instanceof ArticleFragment);
        assertEquals("https://example.com/1004", shadowOf((WebView) article.getView().findViewById(R.id.article_webview)).getLastLoadedUrl());
        // Back returns to the feed, so list is the visible list again before the next tap.
        activity.onBackPressed();
        settle();
        preferences.putString(activity.getString(R.string.article_viewer_key), "browser");
        tapRow(list, positionOf(list, 1005));
        // getNextStartedActivity returns the intent the tap started, if any.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/1005", browser.getDataString());
    }
}
