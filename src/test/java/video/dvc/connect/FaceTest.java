/*
 * Checks the face boxes drawn over live video: a local recorder server reports a face on its first
 * channel, and the app is walked from the agreement through the add-device form into live view.
 * The test reads the box list from the first player's FaceTraceImageView through reflection and
 * compares its edges with fixed fractions of the view's layout size. The server starts before each
 * test; afterwards the app's process is ended through the host and the server stops.
 */
package video.dvc.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.beldevo.network.FaceTraceImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.RecorderServer;
import unnamed.LiveView;
import unnamed.PlaybackManager;

/**
 * Issue 13: faces. Only the live face boxes are reached from the app's start (see the report).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.QUALIFIERS)
public class FaceTest {
    /**
     * The same password is given to the server and typed into the form, so the login succeeds.
     */
    private static final String PASSWORD = "face123";

    private final AppHost host = new AppHost();
    private RecorderServer recorder;

    @Before
    public void startRecorder() throws Exception {
        recorder = new RecorderServer(PASSWORD, 7);
        recorder.start();
    }

    /** The app's process ends with the test. */
    @After
    public void stopRecorder() {
        host.endProcess();
        recorder.stop();
    }


    /**
     * With a null hint it returns the first view of the type; otherwise the first whose hint text
     * equals hint. String.valueOf turns a view with no hint into "null", so it never matches a
     * real hint.
     */
    private static <T extends View> T find(View view, Class<T> type, String hint) {
        return type.cast(AppHost.first(view, v -> type.isInstance(v)
                && (hint == null || hint.equals(String.valueOf(((EditText) v).getHint())))));
    }

    /**
     * Searches the whole window of the top activity, so the field is found wherever the form
     * places it.
     */
    private void type(int hint, String value) {
        EditText edit = find(host.top().getWindow().getDecorView(), EditText.class, host.text(hint));
        assertNotNull("no field " + host.text(hint), edit);
        edit.setText(value);
    }

    /**
     * traceRects is private to the view, so Robolectric's ReflectionHelpers reads it.
     */
    private static List<FaceTraceImageView.TraceRect> boxes(FaceTraceImageView view) {
        return ReflectionHelpers.getField(view, "traceRects");
    }

    /** Job 4: channel 1's camera sees a face; its live window shows the box and temperature until the face goes. */
    @Test
    public void liveFaceBoxFollowsTheFace() throws Exception {
        // The face is on before launch, so the first frames already carry it.
        recorder.setFaceInView(0, true);
        host.launch();
        host.click(host.findText(host.text(R.string.Log_Crash_UserAgrement_Agrement)));
        // The four fields are picked by their hint texts: address, name, user, password.
        type(R.string.GesturePsw_My_Device, "127.0.0.1:" + recorder.getHttpPort());
        type(R.string.Guide_Device_Name, "Shop");
        type(R.string.Configure_Account_Password_Username, "admin");
        type(R.string.GesturePassword_Forget_Account_Password, PASSWORD);
        // The button whose text is the Configure_PTZ_Advanced_Cruise_Preview string submits the
        // form and leads to the live page.
        host.click(host.findText(host.text(R.string.Configure_PTZ_Advanced_Cruise_Preview)));
        LiveViewTest.waitFor("live page", () -> host.findView(LiveView.class) != null);
        PlaybackManager grid = host.findView(PlaybackManager.class);
        // The overlay inside player 0 belongs to the server's channel index 0.
        FaceTraceImageView faces = find(grid.getPlayer(0), FaceTraceImageView.class, null);
        LiveViewTest.waitFor("face box", () -> faces.getVisibility() == View.VISIBLE && !boxes(faces).isEmpty());

        // the stand-in's box: from 1/8 to 3/8 of the picture's width, 1/4 to 7/12 of its height
        FaceTraceImageView.TraceRect box = boxes(faces).get(0);
        // Layout params give the overlay's size. For a 400 by 240 overlay the box must run from 50
        // to 150 across and from 60 to 140 down, within 2 pixels.
        int width = faces.getLayoutParams().width;
        int height = faces.getLayoutParams().height;
        assertEquals(width / 8.0, box.rect.left, 2);
        assertEquals(width * 3 / 8.0, box.rect.right, 2);
        assertEquals(height / 4.0, box.rect.top, 2);
        assertEquals(height * 7 / 12.0, box.rect.bottom, 2);
        // The box's score holds the temperature text.
        assertEquals("36.5", box.score);
        // The second player's overlay stays hidden, as only channel index 0 reports a face.
        assertEquals(View.GONE, find(grid.getPlayer(1), FaceTraceImageView.class, null).getVisibility());

        // Once the face leaves the picture the whole overlay is hidden, not just emptied.
        recorder.setFaceInView(0, false);
        LiveViewTest.waitFor("box gone", () -> faces.getVisibility() == View.GONE);
    }
}
