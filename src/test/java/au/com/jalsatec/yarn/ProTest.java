/*
 * Checks the free and Pro states. Before the billing store answers, the app shows ads and reports
 * loading. The readability menu item opens an upgrade dialog until a purchase goes through.
 * upgrade clicks that item, checks that the latest dialog is the upgrade offer and accepts it. The
 * paid answer is set only through setPaidForTest and reset in tearDown, so a paid state does not
 * carry over to the next test.
 */
package au.com.jalsatec.yarn;

import static au.com.jalsatec.yarn.YarnTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import au.com.jalsatec.yarn.controller.article.ArticleFragment;
import au.com.jalsatec.yarn.controller.yarn.YarnActivity;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;

import billing.BillingStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProTest {

    @Before
    public void setUp() {
        server();
    }

    @After
    public void tearDown() {
        BillingStandIn.setPaidForTest(false);
    }

    private static void upgrade(YarnActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_readability);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Upgrade to Pro", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void theAppIsFreeBeforeTheStoreAnswers() {
        // Only create runs here, so no answer from the store has arrived: ads are still on and
        // isLoading is true.
        YarnActivity activity = Robolectric.buildActivity(YarnActivity.class).create().get();
        assertTrue(SharedPreferencesManager.getInstance(activity).getBoolean("prefShowAds"));
        assertTrue(activity.isLoading());
    }

    @Test
    public void readabilityIsForProOnly() {
        YarnActivity activity = launch();
        SharedPreferencesManager preferences = SharedPreferencesManager.getInstance(activity);
        preferences.putString(activity.getString(R.string.default_action_key), "article");
        ArticleFragment article = (ArticleFragment) openFromFeed(activity, 1004);
        assertTrue(preferences.getBoolean("prefShowAds"));
        // The store answers unpaid at this point, so accepting the offer leaves ads on and toasts
        // that the purchase was not completed.
        upgrade(activity);
        assertEquals("Purchase not completed, still the free version", lastToast());
        assertTrue(preferences.getBoolean("prefShowAds"));

        // Only the test itself can make the store answer paid.
        BillingStandIn.setPaidForTest(true);
        // With the store answering paid, the same steps turn ads off.
        upgrade(activity);
        assertEquals("Upgraded to Pro", lastToast());
        assertFalse(preferences.getBoolean("prefShowAds"));
        // Once Pro, the menu item opens readability rather than the dialog, which shows as a
        // javascript: URL loaded into the article's WebView.
        shadowOf(activity).clickMenuItem(R.id.action_readability);
        assertEquals("Opening in readability", lastToast());
        WebView webView = article.getView().findViewById(R.id.article_webview);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:"));
    }
}
