/*
 * Builds every screen under the night and amoled themes and saves a PNG of each one.
 * showEveryScreen stores the theme preference, launches and logs in. It then walks through the
 * feed, a story's comments, a user profile, a job, the submit screen with a search, the drawer,
 * and the settings and about activities. save draws the window's decor view into a bitmap and
 * writes it under target/.
 */
package au.com.jalsatec.yarn;

import static au.com.jalsatec.yarn.YarnTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import au.com.jalsatec.yarn.controller.about.AboutActivity;
import au.com.jalsatec.yarn.controller.settings.SettingsActivity;
import au.com.jalsatec.yarn.controller.yarn.YarnActivity;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Every screen builds in the dark themes, whose colours the code sets itself; the screens are
 * saved under target/ to be looked at.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ThemesTest {

    /**
     * The file is written to target/ with the given name and a .png ending; that folder must
     * already exist.
     */
    private static void save(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void showEveryScreen(String theme) throws Exception {
        server();
        // The theme is written before launch, so the first activity that is built already has it.
        SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication())
                .putString(RuntimeEnvironment.getApplication().getString(R.string.theme_key), theme);
        YarnActivity activity = launch();
        login(activity, "alice", "wonderland");
        ListView feed = find(activity, R.id.post_swipe_list);
        waitFor("feed", () -> rows(feed) == 30);
        settle();
        // Swiping row 1 open before saving puts a swiped row's colours into the feed picture.
        swipeRow(feed, 1);
        save(activity, theme + "-feed");
        Fragment comments = openFromFeed(activity, 1003);
        ListView thread = comments.getView().findViewById(R.id.comments_list);
        waitFor("comments", () -> thread.getCount() == 7);
        settle();
        save(activity, theme + "-comments");
        // The user control on comment row 1, swiped open, opens a profile for the next picture.
        swipeRow(thread, 1).findViewById(R.id.comment_user).performClick();
        settle();
        save(activity, theme + "-user");
        navigate(activity, "Jobs");
        openFromFeed(activity, 1202);
        save(activity, theme + "-job");
        navigate(activity, "Submit");
        // While Submit is shown, a search for "sqlite" runs from the box; typing "s" must then
        // give exactly one suggestion. Building that row with getView inflates the suggestion
        // layout under the theme too.
        AutoCompleteTextView box = find(activity, R.id.search_box);
        box.setText("sqlite");
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        settle();
        box.setText("s");
        settle();
        assertEquals(1, box.getAdapter().getCount());
        box.getAdapter().getView(0, null, feed);
        openDrawer(activity);
        ((ListView) find(activity, R.id.navigation_list)).getChildAt(0).performClick();
        settle();
        save(activity, theme + "-drawer");
        // Settings and About are built directly from empty intents, and each is saved under the
        // theme and the class's simple name, e.g. night-SettingsActivity.png.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(SettingsActivity.class, AboutActivity.class)) {
            save(Robolectric.buildActivity(screen, new Intent()).setup().get(), theme + "-" + screen.getSimpleName());
        }
    }

    @Test
    public void darkScreens() throws Exception {
        showEveryScreen("night");
        showEveryScreen("amoled");
    }
}
