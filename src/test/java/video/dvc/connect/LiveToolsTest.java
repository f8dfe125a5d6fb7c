/*
 * Checks the live page's snapshot and record buttons by the files they write under
 * AppConfig.storageDir/appFolder, using a local RecorderServer whose pictures carry their channel
 * number. Snapshots are read back as BMPs and MP4s are decoded with JCodec. Each picture is
 * wrapped into a ShadowH264Decode.Image so LiveViewTest.readChannel can tell which channel it came
 * from. Before each test the root file system gets free space and the server starts. After each
 * test the app process ends, the server stops and the static snapshot count is reset.
 */
package video.dvc.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.Yuv420pToRgb;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import standin.RecorderServer;
import standin.ShadowH264Decode;
import unnamed.AppConfig;
import unnamed.PlaybackManager;

/**
 * Issue 7: the live page's tools on a window of a device on the recorder stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.QUALIFIERS)
public class LiveToolsTest {

    private final AppHost host = new AppHost();
    private RecorderServer recorder;

    /**
     * The storage stats give 1 << 22 = 4,194,304 total blocks and 1 << 21 = 2,097,152 free and
     * available blocks.
     */
    @Before
    public void startRecorder() throws Exception {
        // the phone's storage: 8 GB free (Robolectric reports none)
        ShadowStatFs.registerStats("/", 1 << 22, 1 << 21, 1 << 21);
        recorder = new RecorderServer(LiveViewTest.PASSWORD, 7);
        recorder.start();
    }

    @After
    public void stopRecorder() {
        host.endProcess();
        recorder.stop();
        // AppConfig.screenShotNumber is static, so the 3 set by the snapshot test is put back to 1
        // instead of carrying into the next test.
        AppConfig.screenShotNumber = 1;
    }

    /** The files below the app's folder whose names end so, sorted by name. */
    private static List<File> files(String suffix) {
        List<File> found = new ArrayList<File>();
        collect(new File(AppConfig.storageDir, AppConfig.appFolder), suffix, found);
        // File's natural order compares paths, so snapshots in one folder sort by their -01, -02,
        // -03 endings.
        Collections.sort(found);
        return found;
    }

    private static void collect(File dir, String suffix, List<File> found) {
        File[] list = dir.listFiles();
        // listFiles returns null for a missing folder or a non-directory, and the loop condition
        // treats that as empty, so a folder not yet created yields no files.
        for (int i = 0; list != null && i < list.length; i++) {
            if (list[i].isDirectory()) {
                collect(list[i], suffix, found);
            } else if (list[i].getName().endsWith(suffix)) {
                found.add(list[i]);
            }
        }
    }

    private static ShadowH264Decode.Image image(BufferedImage picture) {
        // Reads every pixel as packed ARGB, row by row, with the width as the scan stride.
        return image(picture.getRGB(0, 0, picture.getWidth(), picture.getHeight(), null, 0, picture.getWidth()),
                picture.getWidth(), picture.getHeight());
    }

    private static ShadowH264Decode.Image image(int[] argb, int width, int height) {
        // Built through reflection with the exact parameter types int[], int, int.
        return ReflectionHelpers.callConstructor(ShadowH264Decode.Image.class,
                ReflectionHelpers.ClassParameter.from(int[].class, argb),
                ReflectionHelpers.ClassParameter.from(int.class, width),
                ReflectionHelpers.ClassParameter.from(int.class, height));
    }

    /** Job 1: a burst of snapshots of the selected window, as many as the local setting says. */
    @Test
    public void snapshotWritesTheBurstOfPicturesOfTheSelectedChannel() throws Exception {
        // Three pictures per click, so the test can tell a burst from a single shot.
        AppConfig.screenShotNumber = 3;
        PlaybackManager grid = LiveViewTest.addDeviceAndPreview(host, recorder);
        LiveViewTest.waitFor("pictures", () -> LiveViewTest.showsChannels(grid, 4));

        host.click(LiveViewTest.toolButton(host, R.drawable.capturewhite));
        // the tip is posted from the decode thread after the last picture is written
        LiveViewTest.waitFor("three snapshots and the tip", () -> files(".bmp").size() == 3
                && LiveViewTest.text(R.string.LiveView_Capture_Save_Tips).equals(ShadowToast.getTextOfLatestToast()));
        host.settle();

        List<File> shots = files(".bmp");
        for (int i = 0; i < 3; i++) {
            File shot = shots.get(i);
            // Each file goes into a folder named after the channel, "1" for the first window.
            assertEquals("1", shot.getParentFile().getName());
            assertTrue(shot.getName(), shot.getName().endsWith(String.format("-%02d.bmp", i + 1)));
            // Every picture in the burst must show channel 1, the channel of the selected first
            // window.
            assertEquals(1, LiveViewTest.readChannel(image(ImageIO.read(shot))));
        }
        assertEquals(LiveViewTest.text(R.string.LiveView_Capture_Save_Tips), ShadowToast.getTextOfLatestToast());
    }

    /** Job 2: recording the selected window into an MP4 with its thumbnail. */
    @Test
    public void recordWritesAnMp4OfTheChannelAndItsThumbnail() throws Exception {
        PlaybackManager grid = LiveViewTest.addDeviceAndPreview(host, recorder);
        LiveViewTest.waitFor("pictures", () -> LiveViewTest.showsChannels(grid, 4));

        host.click(LiveViewTest.toolButton(host, R.drawable.recordwhite));
        // The record state flips on the click itself, before any file is checked.
        assertTrue(grid.getPlayer(0).getRecordState());
        // More than 20000 bytes means frames have been written, not just an empty container.
        LiveViewTest.waitFor("recorded frames", () -> files(".mp4").size() == 1 && files(".mp4").get(0).length() > 20000);
        // The stop click finds the button by R.drawable.recordlittle, so the tool bar shows that
        // icon while recording.
        host.click(LiveViewTest.toolButton(host, R.drawable.recordlittle));
        assertFalse(grid.getPlayer(0).getRecordState());

        File movie = files(".mp4").get(0);
        assertEquals("1", movie.getParentFile().getName());
        String time = movie.getName().substring(0, movie.getName().length() - ".mp4".length());
        // The thumbnail sits next to the movie as a dot-prefixed BMP with the same base name; for
        // example "X.mp4" pairs with ".X.bmp".
        File thumbnail = new File(movie.getParentFile(), "." + time + ".bmp");
        assertEquals(1, LiveViewTest.readChannel(image(ImageIO.read(thumbnail))));

        FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(movie));
        // Takes the first decoded frame, cropped to its display size, and converts it from YUV
        // 4:2:0 to packed RGB.
        Picture yuv = grab.getNativeFrame().cropped();
        Picture rgb = Picture.create(yuv.getWidth(), yuv.getHeight(), ColorSpace.RGB);
        new Yuv420pToRgb().transform(yuv, rgb);
        byte[] p = rgb.getPlaneData(0);
        int[] argb = new int[yuv.getWidth() * yuv.getHeight()];
        for (int i = 0; i < argb.length; i++) {
            // JCodec keeps 8-bit samples as signed bytes shifted by -128, so adding 128 restores
            // 0..255; a stored -128 becomes 0 and 127 becomes 255. Alpha stays 0, which
            // readChannel ignores because it reads only green.
            argb[i] = ((p[3 * i] + 128) << 16) | ((p[3 * i + 1] + 128) << 8) | (p[3 * i + 2] + 128);
        }
        assertEquals(1, LiveViewTest.readChannel(image(argb, yuv.getWidth(), yuv.getHeight())));
        // Starts at 1 for the frame already read above; the loop counts the rest until
        // getNativeFrame returns null.
        int frames = 1;
        while (grab.getNativeFrame() != null) {
            frames++;
        }
        assertTrue("frames: " + frames, frames >= 5);
    }

    /** A recording that got no more than 4 KB is removed when it stops. */
    @Test
    public void aRecordingWithoutFramesLeavesNoFile() throws Exception {
        PlaybackManager grid = LiveViewTest.addDeviceAndPreview(host, recorder);
        LiveViewTest.waitFor("pictures", () -> LiveViewTest.showsChannels(grid, 4));
        // Channel 1's stream stops after its picture has been seen, so the recording started next
        // gets no new frames.
        recorder.setChannelStopped(0, true);

        host.click(LiveViewTest.toolButton(host, R.drawable.recordwhite));
        assertTrue(grid.getPlayer(0).getRecordState());
        // The MP4 exists as soon as recording starts; stopping with almost nothing written must
        // delete it.
        assertEquals(1, files(".mp4").size());
        host.click(LiveViewTest.toolButton(host, R.drawable.recordlittle));
        assertEquals(List.of(), files(".mp4"));
    }
}
