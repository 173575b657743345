/*
 * Checks the preferences screen that the main activity opens from its drawer, and the About
 * screen. The first test reads the theme and view-style list preferences from the settings
 * fragment and changes them. It then pauses and resumes the main activity so its feed is rebuilt
 * with the new choices, and checks the first row's colours and padding. The second test follows
 * the About intent and checks the credit list, a tap on the header link and the licence dialog
 * that a credit opens.
 */
package au.com.jalsatec.yarn;

import static au.com.jalsatec.yarn.YarnTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.TextView;

import au.com.jalsatec.yarn.controller.about.AboutActivity;
import au.com.jalsatec.yarn.controller.settings.SettingsActivity;
import au.com.jalsatec.yarn.controller.yarn.YarnActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {

    @Before
    public void setUp() {
        // Its return value is not used here, unlike the tests that keep it to read items back.
        server();
    }

    @Test
    public void settingsSummariesFollowAndChangeTheScreens() {
        ActivityController<YarnActivity> main = launch(new Intent(Intent.ACTION_MAIN));
        // Going to Ask first makes Ask the screen that the main activity must restore after
        // Settings, which the drawer check further down relies on.
        navigate(main.get(), "Ask");
        navigate(main.get(), "Settings");
        // Settings is expected as a separate activity, so the test takes the recorded intent and
        // builds that activity itself; setup drives it through create, start and resume.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings_fragment);
        ListPreference theme = (ListPreference) fragment.findPreference(settings.getString(R.string.theme_key));
        ListPreference style = (ListPreference) fragment.findPreference(settings.getString(R.string.view_style_key));
        // Before anything is set in this test, the summaries show the default entries.
        assertEquals("Light", theme.getSummary());
        assertEquals("Cards", style.getSummary());
        // Setting a value through the preference must turn the summary into that entry's label,
        // e.g. "night" gives "Night" and "list" gives "List".
        theme.setValue("night");
        style.setValue("list");
        assertEquals("Night", theme.getSummary());
        assertEquals("List", style.getSummary());
        // A value that no entry has keeps the summary it had.
        style.setValue("tiles");
        assertEquals("List", style.getSummary());
        // Puts back a value that has an entry, so the main activity reads the list style when it
        // resumes.
        style.setValue("list");

        // Back on the main screen, the feed shows in the night theme without cards.
        main.pause().resume();
        settle();
        YarnActivity activity = main.get();
        // The rebuilt screen shows Ask and marks it in the drawer.
        assertEquals("Ask", marked(activity));
        ListView list = find(activity, R.id.post_swipe_list);
        waitFor("feed", () -> rows(list) > 0);
        settle();
        TextView title = row(list, 0).findViewById(R.id.post_title);
        // 0xFFFFFFFF is opaque white in ARGB; together with zero left padding and the
        // night_grey_dark card background, these are what the night theme and list style must give
        // a row.
        assertEquals(0xFFFFFFFF, title.getCurrentTextColor());
        assertEquals(0, row(list, 0).getPaddingLeft());
        assertEquals(activity.getResources().getColor(R.color.night_grey_dark),
                ((ColorDrawable) row(list, 0).findViewById(R.id.post_card).getBackground()).getColor());
    }

    @Test
    public void aboutListsCreditsWithTheirLicences() {
        YarnActivity main = launch();
        navigate(main, "About");
        Intent intent = shadowOf(main).getNextStartedActivity();
        // About is also started as its own activity and is built from the recorded intent.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        // The fragment's view, the credit list, takes the id of its fragment tag.
        ListView credits = find(about, R.id.about_fragment);
        // Eleven credits are expected, with Jsoup at position 3.
        assertEquals(11, credits.getCount());
        TextView header = find(about, R.id.about_text);
        assertEquals("Created by Alex Placeholder\nhttp://author.example", header.getText().toString());
        tapLink(header, "http://author.example");
        assertEquals("http://author.example", shadowOf(about).getNextStartedActivity().getDataString());
        assertEquals("Jsoup", credits.getItemAtPosition(3));
        // performItemClick takes the row view, its position and an id; the position is passed as
        // the id here.
        credits.performItemClick(credits.getChildAt(3), 3, 3);
        Dialog licence = ShadowDialog.getLatestDialog();
        assertTrue(licence.isShowing());
    }
}
