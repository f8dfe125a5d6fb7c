package video.dvc.connect;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command's class (not a test: its name keeps it out of the plain test run). Robolectric
 * creates the manifest's Application; this launches the app, follows it to its first resting
 * screen, writes that screen to target/screen.png and prints its texts.
 *
 *     mvn -q -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.QUALIFIERS)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity top = host.launch();
        for (String name : host.startedActivities()) {
            System.out.println("started: " + name);
        }
        System.out.println("top activity: " + top.getClass().getName());
        File screen = new File("target/screen.png");
        host.screenshot(screen);
        System.out.println("screenshot: " + screen.getPath());
        System.out.println("texts on screen:");
        for (String text : host.texts()) {
            System.out.println("  " + text);
        }
    }
}
