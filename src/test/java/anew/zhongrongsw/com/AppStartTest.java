/*
 * Robolectric tests of app start: the launcher screen gets its permissions granted, runs the
 * version check, finishes and hands off to the main screen. One test has a live stub server; in
 * the other no server is started, so the version check fails but the hand-off still happens. The
 * shared helper returns the intent the launcher started, after checking that it targets the main
 * screen.
 */
package anew.zhongrongsw.com;

import static anew.zhongrongsw.com.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import anew.zhongrongsw.com.app.MyApplication;
import anew.zhongrongsw.com.fragment.IndexFragment;
import anew.zhongrongsw.com.zhongrongsw.LoadingActivity;
import anew.zhongrongsw.com.zhongrongsw.MainActivity;
import anew.zhongrongsw.com.zhongrongsw.R;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() {
        TestSupport.closeScreens();
        TestSupport.stopServer();
    }

    @Test
    public void startGrantsPermissionsAndOpensHomeTab() throws Exception {
        // With the server up, the version check succeeds, so no toast is expected.
        TestSupport.startServer();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Intent next = launchAndGrant();
        assertNull(ShadowToast.getTextOfLatestToast());

        MainActivity main = TestSupport.open(MainActivity.class, next);
        // The home tab is the fragment held in the `frame_mian` container.
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frame_mian);
        assertTrue(shown instanceof IndexFragment);
        assertTrue(shown.isVisible());
    }

    @Test
    public void failedVersionCheckShowsErrorAndStillOpensMain() {
        // no server: the version check fails
        assertNotNull(launchAndGrant());
        // The failed check leaves a toast, and the helper above has already confirmed that the
        // main screen was opened.
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Starts at the launcher screen, grants what it asks for, and returns the intent it opens.
     */
    private static Intent launchAndGrant() {
        // Returns the launcher screen after the permissions it asked for have been granted.
        LoadingActivity loading = TestSupport.launchAndGrant();
        ShadowActivity shadow = shadowOf(loading);
        // Advances the main looper's clock two seconds so that delayed launcher steps run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The next screen may be started after a background reply, so the test polls for it.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loading.isFinishing());
        return next;
    }
}
