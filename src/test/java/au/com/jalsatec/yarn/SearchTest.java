/*
 * Searches through the app bar's AutoCompleteTextView and checks the SearchFragment results,
 * paging past the last hit, and opening a story that has no URL. search types the query, fires
 * IME_ACTION_SEARCH as the keyboard would, and waits until the shown fragment's list has the
 * expected number of rows. Past queries are kept, and those starting with the typed text are
 * offered as completions.
 */
package au.com.jalsatec.yarn;

import static au.com.jalsatec.yarn.YarnTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import au.com.jalsatec.yarn.controller.search.SearchFragment;
import au.com.jalsatec.yarn.controller.yarn.YarnActivity;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest {

    @Before
    public void setUp() {
        server();
    }

    /**
     * Searches from the box in the app bar, as a user does, and waits for the hits.
     */
    private static ListView search(YarnActivity activity, String query, int hits) {
        AutoCompleteTextView box = find(activity, R.id.search_box);
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        ListView results = shown(activity).getView().findViewById(R.id.post_swipe_list);
        waitFor("results", () -> rows(results) == hits);
        return results;
    }

    @Test
    public void searchListsMatchesAndKeepsTheQuery() {
        YarnActivity activity = launch();
        AutoCompleteTextView box = find(activity, R.id.search_box);
        // A first search for rust, left with back, puts a second query into the history so the
        // prefix check below has one to leave out.
        box.setText("rust");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        activity.onBackPressed();
        box.setText("sqlite");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertTrue(shown(activity) instanceof SearchFragment);
        ListView results = shown(activity).getView().findViewById(R.id.post_swipe_list);
        waitFor("results", () -> rows(results) == 2);
        assertTrue(texts(row(results, 0)).contains("SQLite as an application file format"));
        assertTrue(texts(row(results, 1)).contains("SQLite query planner internals"));

        // Earlier queries that start with what is typed are offered.
        activity.onBackPressed();
        settle();
        box.setText("sq");
        settle();
        // Of rust and sqlite, only sqlite starts with sq, so one suggestion is offered.
        assertEquals(1, box.getAdapter().getCount());
        assertEquals("sqlite", box.getAdapter().getItem(0));
    }

    @Test
    public void pagesWithoutHitsEndTheResults() {
        YarnActivity activity = launch();
        ListView results = search(activity, "sqlite", 2);
        // Scrolls past the two hits fetch pages with no hits, so the toast reports the end and the
        // rows stay at 2.
        for (int page = 1; page <= 6; page++) {
            scrollToEnd(results);
        }
        assertEquals("Reached end of feed", lastToast());
        assertEquals(2, rows(results));
    }

    @Test
    public void aStoryWithoutUrlOpensItsItemPageInTheBrowser() {
        YarnActivity activity = launch();
        SharedPreferencesManager preferences = SharedPreferencesManager.getInstance(activity);
        preferences.putString(activity.getString(R.string.default_action_key), "article");
        preferences.putString(activity.getString(R.string.article_viewer_key), "browser");
        // The query "reading" finds two stories. Story 1001 has no URL, so the browser gets its
        // Hacker News item page built from the id.
        ListView results = search(activity, "reading", 2);
        tapRow(results, positionOf(results, 1001));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.ycombinator.com/item?id=1001", browser.getDataString());
    }
}
