package video.dvc.connect;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.PushServer;
import standin.RecorderServer;
import unnamed.AppConfig;
import unnamed.PushMessageUtils;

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
        // the stand-ins: a recorder to add on the add-device page, and the push server, which the
        // app's own server setting points at
        RecorderServer recorder = new RecorderServer("admin", 10);
        System.out.println("recorder stand-in: 127.0.0.1:" + recorder.start() + " (user admin, password admin)");
        PushServer push = new PushServer(0);
        PushMessageUtils.serverPort = push.getPort();
        AppConfig.deviceManager.saveLocalConfig();
        Activity top = host.launch();
        host.startServices();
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
