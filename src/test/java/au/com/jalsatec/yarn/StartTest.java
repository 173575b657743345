/*
 * Checks what happens at launch. On the first start the Home feed shows 30 rows, the launch
 * counter reads 1 and no rating snackbar appears. After simulated repeated starts, the snackbar
 * must appear on the fifteenth launch and only once. showsSnackbar searches the window's view tree
 * depth-first for a snackbar layout whose texts include the rating prompt.
 */
package au.com.jalsatec.yarn;

import static au.com.jalsatec.yarn.YarnTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import au.com.jalsatec.yarn.controller.yarn.YarnActivity;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Before
    public void setUp() {
        server();
    }

    /**
     * A snackbar layout ends the search on its branch; only its own texts are checked. Any other
     * view group is searched child by child, and a plain view gives false.
     */
    private static boolean showsSnackbar(View view) {
        if (view instanceof Snackbar.SnackbarLayout) {
            return texts(view).contains("Enjoying the app? Rate it");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsSnackbar(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void startShowsTheHomeFeed() {
        YarnActivity activity = launch();
        ListView list = find(activity, R.id.post_swipe_list);
        waitFor("home feed", () -> rows(list) == 30);
        settle();
        // Row 0 must show exactly two texts: the title, then points, domain and comment count.
        assertEquals(java.util.Arrays.asList("The history of the terminal emulator", "230 points | example.org | 6 comments"),
                texts(row(list, 0)));
        assertEquals(1, SharedPreferencesManager.getInstance(activity).getInt("prefNumLaunches"));
        assertFalse(showsSnackbar(activity.getWindow().getDecorView()));
    }

    @Test
    public void fifteenthLaunchShowsTheSnackbarOnce() {
        Application application = RuntimeEnvironment.getApplication();
        SharedPreferencesManager preferences = SharedPreferencesManager.getInstance(application);
        // This process is the first launch; the application starts 14 more times.
        for (int launch = 2; launch < 15; launch++) {
            application.onCreate();
            // The flag must stay false through launch 14.
            assertFalse(preferences.getBoolean("prefShowSnackbar"));
        }
        application.onCreate();
        assertEquals(15, preferences.getInt("prefNumLaunches"));
        YarnActivity activity = launch();
        settle();
        assertTrue(showsSnackbar(activity.getWindow().getDecorView()));
        // Once the snackbar has been shown, the flag is cleared, so the activity launched next
        // shows no snackbar.
        assertFalse(preferences.getBoolean("prefShowSnackbar"));
        assertFalse(showsSnackbar(launch().getWindow().getDecorView()));
    }
}
