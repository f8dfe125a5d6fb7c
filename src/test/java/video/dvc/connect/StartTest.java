/*
 * Tests drive the app through AppHost on the launcher start, the first run and the main menu.
 * Every test begins with firstStartToMainPage, which goes through the privacy agreement and skips
 * the add-device page. It leaves the app on the main page that assertMainPage checks. The menu
 * test then opens each page by clicking the parent of its row's text and expects back to remove
 * that page, so every step starts from the same main page.
 */
package video.dvc.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.beldevo.network.FileManagerActivity;
import com.beldevo.network.MainActivity;
import com.beldevo.network.MainActivity2;
import com.beldevo.network.MainViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.AboutView;
import unnamed.AddDeviceLayout;
import unnamed.AppConfig;
import unnamed.DeviceManagerView;
import unnamed.GuideView;
import unnamed.HelpOverlayView;
import unnamed.LiveView;
import unnamed.LocalConfigView;
import unnamed.PlaybackView2;
import unnamed.PrivacyAgreementView;
import unnamed.PushConfigView;
import unnamed.PushMessageLayout;
import unnamed.RemoteConfigView;

/**
 * Issue 3: the start from the launcher, the first-run flow and the main menu's pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.QUALIFIERS)
public class StartTest {

    /**
     * JUnit makes a new StartTest instance for each test method, so every test gets its own
     * AppHost and its own record of started activities.
     */
    private final AppHost host = new AppHost();



    /** First start: privacy agreement, agree, then the add-device page, skipped. */
    private void firstStartToMainPage() {
        Activity top = host.launch();
        assertTrue(top instanceof MainViewActivity);
        assertNotNull(host.findView(PrivacyAgreementView.class));
        host.click(host.shown(R.string.Log_Crash_UserAgrement_Agrement));
        assertNotNull("no add-device page", host.findView(AddDeviceLayout.class));
        TextView skip = host.shown(R.string.Guide_Skip);
        // The click goes to the parent of the skip text, as with the menu rows below, rather than
        // to the TextView itself.
        host.click((View) skip.getParent());
        assertMainPage();
    }

    private void assertMainPage() {
        assertTrue(host.top() instanceof MainViewActivity);
        assertNull("the guide is still up", host.findView(GuideView.class));
        // The returned views are unused; these calls only look up two menu texts that identify the
        // main page.
        host.shown(R.string.LiveView_Device_Manager);
        host.shown(R.string.Help_Sence_PushCfg);
    }

    @Test
    public void firstStartMeasuresInLandscapeAndRunsTheGuide() {
        firstStartToMainPage();

        // The record lists activities in start order, so on the first start the first three
        // entries are expected to be MainActivity, MainActivity2 and MainViewActivity.
        assertEquals(MainActivity.class.getName(), host.startedActivities().get(0));
        assertEquals(MainActivity2.class.getName(), host.startedActivities().get(1));
        assertEquals(MainViewActivity.class.getName(), host.startedActivities().get(2));
        assertTrue("landscape was not measured", AppConfig.landscapeWidth > AppConfig.landscapeHeight);

        Context context = RuntimeEnvironment.getApplication();
        // The preference file name joins the prefix and the version name. The default of "" makes
        // the check fail if the first-run flag was never written.
        SharedPreferences screen = context.getSharedPreferences(AppConfig.preferencesPrefix + AppConfig.versionName, Context.MODE_PRIVATE);
        assertEquals("false", screen.getString("FirstLoginApp1", ""));
        assertTrue(AppConfig.privacyAgreed);
    }

    @Test
    public void secondStartGoesStraightToTheMainPage() {
        firstStartToMainPage();
        host.closeAll();
        // This count marks where the second launch's entries begin: if the first start recorded 3
        // activities, the second launch's entries are at positions 3 and 4.
        int before = host.startedActivities().size();

        host.launch();

        assertEquals(MainActivity.class.getName(), host.startedActivities().get(before));
        assertEquals(MainViewActivity.class.getName(), host.startedActivities().get(before + 1));
        // Only the second launch's part of the record is searched, since MainActivity2 was
        // legitimately started during the first start.
        assertFalse(host.startedActivities().subList(before, host.startedActivities().size()).contains(MainActivity2.class.getName()));
        assertNull(host.findView(PrivacyAgreementView.class));
        assertMainPage();
    }

    @Test
    public void mainMenuOpensEachPageAndBackReturns() {
        firstStartToMainPage();

        openAndReturn(R.string.Configure_Account_User_Liveview, LiveView.class);
        openAndReturn(R.string.LiveView_Device_Manager, DeviceManagerView.class);
        openAndReturn(R.string.LiveView_Remote_Config, RemoteConfigView.class);
        openAndReturn(R.string.Help_Sence_PushCfg, PushConfigView.class);
        openAndReturn(R.string.Help_Sence_Msg, PushMessageLayout.class);
        openAndReturn(R.string.Help_Sence_Title, HelpOverlayView.class);
        openAndReturn(R.string.LiveView_About, AboutView.class);

        // The file manager is a separate Activity rather than a view, so openAndReturn cannot be
        // used and the top activity is checked instead.
        host.click((View) host.shown(R.string.LiveView_File_Manager).getParent());
        assertTrue(host.top() instanceof FileManagerActivity);
        host.back();
        // the file manager opens in its selection mode: the first back only leaves that mode
        if (host.top() instanceof FileManagerActivity) {
            host.back();
        }
        assertMainPage();

        openAndReturn(R.string.No_Use_LocalCfg, LocalConfigView.class);

        host.click((View) host.shown(R.string.Playback_Remote).getParent());
        assertNotNull("PlaybackView2 did not open", host.findView(PlaybackView2.class));
        // the first opening shows the instant-playback guide, which the first back closes
        host.back();
        host.back();
        assertNull("PlaybackView2 did not close", host.findView(PlaybackView2.class));
        assertMainPage();
    }

    /**
     * row is a string resource shown on the main page, and page is the view class expected in the
     * hierarchy until back is pressed once.
     */
    private void openAndReturn(int row, Class<? extends View> page) {
        host.click((View) host.shown(row).getParent());
        assertNotNull(page.getSimpleName() + " did not open", host.findView(page));
        host.back();
        assertNull(page.getSimpleName() + " did not close", host.findView(page));
        assertMainPage();
    }
}
