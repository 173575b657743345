/*
 * Starts the app from its launcher activity at a phone-sized screen and waits until the Home feed
 * has at least 30 rows. It then prints each text on the screen and draws the whole window into a
 * bitmap, which it saves as a PNG. Apart from that wait it asserts nothing.
 */
package au.com.jalsatec.yarn;

import static au.com.jalsatec.yarn.YarnTestSupport.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import au.com.jalsatec.yarn.controller.yarn.YarnActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the app from its launcher activity against the stand-in
 * server, prints what the Home feed shows and saves a screenshot as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Printing the base URL shows which address the run's feed came from.
        System.out.println("Stand-in server at " + server().baseUrl());
        YarnActivity activity = launch();
        ListView list = find(activity, R.id.post_swipe_list);
        waitFor("the Home feed", () -> rows(list) >= 30);
        settle();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getTitle());
        for (String text : texts(screen)) {
            System.out.println("  " + text);
        }
        // Native graphics mode, set on the class, is what lets draw fill the ARGB_8888 bitmap with
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist,
        // or the stream cannot be opened.
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
