package au.com.jalsatec.yarn;

import static au.com.jalsatec.yarn.YarnTestSupport.*;
import static org.junit.Assert.*;

import android.widget.ListView;

import au.com.jalsatec.yarn.controller.yarn.YarnActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Before
    public void setUp() {
        server();
    }

    @Test
    public void startShowsHomeFeed() {
        YarnActivity activity = launch();
        ListView list = find(activity, R.id.post_swipe_list);
        waitFor("home feed", () -> rows(list) >= 30);
        settle();
        System.out.println(texts(list));
    }
}
