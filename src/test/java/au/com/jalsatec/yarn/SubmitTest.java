/*
 * Checks submitting stories. An empty form marks both of its inputs Required, and a filled form
 * creates a discussion on the server. A shared text intent prefills a link post. A form rebuilt
 * while its submit is waiting for a token must not send the story by itself. newest reads the
 * latest item back from the server, so the assertions check what the server actually stored, not
 * only what the screen shows.
 */
package au.com.jalsatec.yarn;

import static au.com.jalsatec.yarn.YarnTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import au.com.jalsatec.yarn.controller.posts.PostsFragment;
import au.com.jalsatec.yarn.controller.submit.SubmitFragment;
import au.com.jalsatec.yarn.controller.yarn.YarnActivity;
import au.com.jalsatec.yarn.util.widget.HintTextInputLayout;

import hnserver.HackerNewsServer;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SubmitTest {

    /**
     * Kept from setUp, so that newest and the synchronized block both use the same instance that
     * server() returned.
     */
    private HackerNewsServer server;

    @Before
    public void setUp() {
        server = server();
    }

    private Map<String, Object> newest() {
        // The first id in the server's newest list is treated as the latest item.
        return server.item(server.newest().get(0));
    }

    @Test
    public void submitADiscussion() {
        YarnActivity activity = launch();
        login(activity, "alice", "wonderland");
        navigate(activity, "Submit");
        assertTrue(shown(activity) instanceof SubmitFragment);
        View form = shown(activity).getView();
        // Clicking submit with an empty title and body must mark both input layouts Required.
        form.findViewById(R.id.submit_button).performClick();
        settle();
        assertEquals("Required", ((HintTextInputLayout) form.findViewById(R.id.submit_title_input_layout)).getError());
        assertEquals("Required", ((HintTextInputLayout) form.findViewById(R.id.submit_body_input_layout)).getError());

        ((TextView) form.findViewById(R.id.submit_title)).setText("Ask HN: Favourite terminal font?");
        ((TextView) form.findViewById(R.id.submit_body)).setText("Mine is a bitmap font.");
        form.findViewById(R.id.submit_button).performClick();
        // The submit finishes asynchronously, so the test polls the server until the title appears
        // before it checks the body and the author.
        waitFor("the story on the server", () -> "Ask HN: Favourite terminal font?".equals(newest().get("title")));
        assertEquals("Mine is a bitmap font.", newest().get("text"));
        assertEquals("alice", newest().get("by"));
        // After a successful submit the activity goes back to the posts feed, shows a toast and
        // marks Home in the drawer.
        waitFor("the feed", () -> shown(activity) instanceof PostsFragment);
        assertEquals("Discussion submitted", lastToast());
        settle();
        assertEquals("Home", marked(activity));
    }

    @Test
    public void sharedUrlBecomesALinkPost() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "A shared page")
                .putExtra(Intent.EXTRA_TEXT, "https://example.net/shared");
        // The login happens on one activity and the share opens a second one, so the logged-in
        // state has to carry over to the new activity.
        login(launch(), "bob", "builder");
        YarnActivity activity = launch(share).get();
        assertTrue(shown(activity) instanceof SubmitFragment);
        View form = shown(activity).getView();
        // The shared subject becomes the title, and text that is a URL selects the link option.
        assertEquals("A shared page", ((TextView) form.findViewById(R.id.submit_title)).getText().toString());
        assertTrue(((RadioButton) form.findViewById(R.id.submit_link)).isChecked());
        form.findViewById(R.id.submit_button).performClick();
        waitFor("the link on the server", () -> "https://example.net/shared".equals(newest().get("url")));
        assertEquals("bob", newest().get("by"));
        // The toast is polled for because it only follows the server's answer.
        waitFor("toast", () -> "Link submitted".equals(lastToast()));
    }

    @Test
    public void aFormRebuiltWhileItsTokenIsOnTheWayIsSentOnlyByTheUser() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "A page shared while turning")
                .putExtra(Intent.EXTRA_TEXT, "https://example.net/turning");
        login(launch(), "bob", "builder");
        ActivityController<YarnActivity> controller;
        // The server answers nothing while it is held, so the token is still on the way.
        synchronized (server) {
            controller = launch(share);
            shown(controller.get()).getView().findViewById(R.id.submit_button).performClick();
            controller.recreate();
        }
        settle();
        // After settling, the newest item must still not be the shared URL: the rebuilt form must
        // not send the pending submit on its own.
        assertNotEquals("https://example.net/turning", newest().get("url"));
        View form = shown(controller.get()).getView();
        // The rebuilt form keeps the shared title, and only the second, explicit click posts the
        // link.
        assertEquals("A page shared while turning", ((TextView) form.findViewById(R.id.submit_title)).getText().toString());
        form.findViewById(R.id.submit_button).performClick();
        waitFor("the link on the server", () -> "https://example.net/turning".equals(newest().get("url")));
    }
}
