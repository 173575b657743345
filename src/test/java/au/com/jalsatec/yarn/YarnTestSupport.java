package au.com.jalsatec.yarn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import au.com.jalsatec.yarn.controller.yarn.YarnActivity;
import au.com.jalsatec.yarn.model.Comment;
import au.com.jalsatec.yarn.model.Post;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;
import au.com.jalsatec.yarn.util.hn.LoginTask;

import hnserver.HackerNewsServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared steps of the tests: the stand-in server, launching the app and waiting for it.
 */
public final class YarnTestSupport {

    private YarnTestSupport() {
    }

    /**
     * The stand-in server with its seed data, and the app pointed at it.
     */
    public static HackerNewsServer server() {
        HackerNewsServer server = HackerNewsServer.shared();
        server.reset();
        return server;
    }

    /**
     * Launches the launcher activity that the manifest names, as a user would.
     */
    public static ActivityController<YarnActivity> launch(Intent intent) {
        return Robolectric.buildActivity(YarnActivity.class, intent).setup();
    }

    public static YarnActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return launch(intent).get();
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets the app settle: pending background work and the main looper.
     */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The texts of every visible TextView under the view, in order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Logs in through the app's own LoginTask against the stand-in server.
     */
    public static void login(Activity activity, String username, String password) {
        new LoginTask(activity, username, password, result -> { }).execute();
        waitFor("login of " + username,
                () -> username.equals(SharedPreferencesManager.getInstance(activity).getUsername()));
    }

    /**
     * Opens the drawer and taps the row that shows the text.
     */
    public static void navigate(Activity activity, String item) {
        openDrawer(activity);
        ListView navigation = find(activity, R.id.navigation_list);
        for (int i = 0; i < navigation.getChildCount(); i++) {
            if (texts(navigation.getChildAt(i)).contains(item)) {
                navigation.getChildAt(i).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("No drawer row " + item + " in " + texts(navigation));
    }

    /**
     * Opens the navigation drawer.
     */
    public static DrawerLayout openDrawer(Activity activity) {
        DrawerLayout drawer = find(activity, R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        slide(activity);
        return drawer;
    }

    /**
     * Lets the drawer slide: it moves on as the screen is drawn, so the screen is drawn.
     */
    public static void slide(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            screen.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * The row view at a list position, after scrolling it into view.
     */
    public static ViewGroup row(ListView list, int position) {
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Taps the front view of a swipe list row.
     */
    public static void tapRow(ListView list, int position) {
        ViewGroup row = row(list, position);
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, list.getWidth() / 2f, y);
        touch(list, down, MotionEvent.ACTION_UP, list.getWidth() / 2f, y);
        settle();
    }

    /**
     * Swipes a row of a swipe list to the right, showing its actions.
     */
    public static ViewGroup swipeRow(ListView list, int position) {
        ViewGroup row = row(list, position);
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() * 0.1f;
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 5; step++) {
            touch(list, down, MotionEvent.ACTION_MOVE, x + list.getWidth() * 0.14f * step, y);
        }
        touch(list, down, MotionEvent.ACTION_UP, x + list.getWidth() * 0.7f, y);
        settle();
        return row(list, position);
    }

    /**
     * Drags the list up from its end, as a user reaching the end of the list does.
     */
    public static void scrollToEnd(ListView list) {
        View last = row(list, list.getCount() - 1);
        float x = list.getWidth() / 2f;
        float y = last.getTop() + last.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 5; step++) {
            touch(list, down, MotionEvent.ACTION_MOVE, x, y - last.getHeight() * 0.1f * step);
        }
        touch(list, down, MotionEvent.ACTION_UP, x, y - last.getHeight() * 0.5f);
        settle();
    }

    /**
     * Taps the text view where the link text shows.
     */
    public static void tapLink(TextView text, String link) {
        Layout layout = text.getLayout();
        int offset = text.getText().toString().indexOf(link) + 2;
        int line = layout.getLineForOffset(offset);
        float x = text.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
        float y = text.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long down = SystemClock.uptimeMillis();
        touch(text, down, MotionEvent.ACTION_DOWN, x, y);
        touch(text, down, MotionEvent.ACTION_UP, x, y);
        settle();
    }

    private static void touch(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * The fragment shown in main_content.
     */
    public static Fragment shown(YarnActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /**
     * The list position of the row whose item has the id (a Post or a Comment).
     */
    public static int positionOf(ListView list, int id) {
        for (int position = 0; position < list.getCount(); position++) {
            Object item = list.getItemAtPosition(position);
            if ((item instanceof Post && ((Post) item).id == id)
                    || (item instanceof Comment && ((Comment) item).id == id)) {
                return position;
            }
        }
        throw new AssertionError("No row for item " + id);
    }

    /**
     * Opens an item from the feed shown by tapping its row, and waits for its screen.
     */
    public static Fragment openFromFeed(YarnActivity activity, int id) {
        ListView list = find(activity, R.id.post_swipe_list);
        waitFor("the feed", () -> rows(list) > 0);
        settle();
        Fragment feed = shown(activity);
        tapRow(list, positionOf(list, id));
        waitFor("the item's screen", () -> shown(activity) != feed);
        return shown(activity);
    }

    /**
     * Opens the drawer and gives the text of the row marked as the one shown, which is bold.
     */
    public static String marked(Activity activity) {
        ListView navigation = openDrawer(activity).findViewById(R.id.navigation_list);
        for (int i = 0; i < navigation.getChildCount(); i++) {
            TextView text = navigation.getChildAt(i).findViewById(R.id.navigation_text);
            if (text != null && text.getTypeface() != null && text.getTypeface().getStyle() == Typeface.BOLD) {
                return text.getText().toString();
            }
        }
        return null;
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static <T extends View> T find(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }
}
