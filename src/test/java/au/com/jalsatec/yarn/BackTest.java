/*
 * Walks the back button through its layers in order: the article WebView's own history first, then
 * the screen stack, then an open drawer, and last the activity itself. The default action is set
 * to article before the row is tapped, so story 1004 opens in an ArticleFragment.
 */
package au.com.jalsatec.yarn;

import static au.com.jalsatec.yarn.YarnTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;

import au.com.jalsatec.yarn.controller.article.ArticleFragment;
import au.com.jalsatec.yarn.controller.posts.PostsFragment;
import au.com.jalsatec.yarn.controller.yarn.YarnActivity;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackTest {

    @Test
    public void backStepsThroughPagesScreensAndTheDrawer() {
        server();
        YarnActivity activity = launch();
        SharedPreferencesManager.getInstance(activity).putString(activity.getString(R.string.default_action_key), "article");
        ArticleFragment article = (ArticleFragment) openFromFeed(activity, 1004);
        WebView webView = article.getView().findViewById(R.id.article_webview);
        // The page and a link followed inside it are in the WebView's history.
        shadowOf(webView).pushEntryToHistory("https://example.com/1004");
        shadowOf(webView).pushEntryToHistory("https://example.com/1004/more");
        // With two history entries the WebView can go back, so this press goes back once inside it
        // and the same article stays on screen.
        activity.onBackPressed();
        settle();
        assertSame(article, shown(activity));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // With the page history used up, back pops the article and the feed returns.
        activity.onBackPressed();
        settle();
        assertTrue(shown(activity) instanceof PostsFragment);

        DrawerLayout drawer = openDrawer(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, back only closes it; slide is called so that the close has
        // finished before it is checked.
        activity.onBackPressed();
        slide(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        // With nothing left to go back to, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
