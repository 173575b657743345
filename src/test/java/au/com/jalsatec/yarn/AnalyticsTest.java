/*
 * Checks that opening the Home and Ask screens sends screenview hits to Google Analytics.
 * Analytics runs in dry-run mode, and the test scans the Robolectric log for the lines it writes
 * in place of sending. The setup order matters: permissions, dry run, clearing AnalyticsManager's
 * static instance and emptying the log all happen before the activity launches, so the manager the
 * activity uses sees them.
 */
package au.com.jalsatec.yarn;

import static au.com.jalsatec.yarn.YarnTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import au.com.jalsatec.yarn.controller.yarn.YarnActivity;
import au.com.jalsatec.yarn.util.AnalyticsManager;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AnalyticsTest {

    @Test
    public void screensGoToGoogleAnalytics() throws Exception {
        server();
        // Dry run first, so no hit leaves the machine; the manager is built anew for this app.
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        GoogleAnalytics.getInstance(application).setDryRun(true);
        // Reflection sets AnalyticsManager's static instance field to null, so a manager left by
        // an earlier test is not reused.
        Field instance = AnalyticsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowLog.clear();
        YarnActivity activity = launch();
        waitFor("the Home screen view", () -> hitFor("Home"));
        navigate(activity, "Ask");
        waitFor("the Ask screen view", () -> hitFor("Ask"));
    }

    /**
     * A log line counts when it has tag GAv4, the dry-run prefix, cd= with the screen name and a
     * following comma, and t=screenview. The comma keeps "Home" from matching a longer name that
     * starts with it.
     */
    private static boolean hitFor(String screen) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if ("GAv4".equals(item.tag) && item.msg.startsWith("Dry run enabled. Would have sent hit")
                    && item.msg.contains("cd=" + screen + ",") && item.msg.contains("t=screenview")) {
                return true;
            }
        }
        return false;
    }
}
