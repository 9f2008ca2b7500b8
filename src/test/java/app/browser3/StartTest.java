/*
 * Checks the browser's start path. The manifest's launcher resolves to WebViewActivity2, which
 * shows its top bar, loads the home page in the system WebView with a device string appended, and
 * opens the licence dialog. A second test checks that the activity is registered on the default
 * EventBus while alive and leaves it once destroyed.
 */
package app.browser3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.os.Build;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import app.AppTest;
import app.config.AppConfig;

public class StartTest extends AppTest {

    @Test
    public void launcherShowsBrowserWithHomePageAndLicenceDialog() {
        AppState app = (AppState) RuntimeEnvironment.getApplication();
        // The Robolectric application is the manifest's AppState, and creating it must have set
        // the static instance.
        assertEquals(app, AppState.instance);
        // This is the same launcher query a home screen makes, limited to this package so only its
        // own entries are listed.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(WebViewActivity2.class.getName(), launchers.get(0).activityInfo.name);

        WebViewActivity2 activity = startBrowser();

        assertEquals(View.VISIBLE, activity.topBar.getVisibility());
        // AppConfig.useX5 is off: the system engine shows the page
        assertTrue(activity.currentWebView == activity.systemWebView);
        // The expected address is AppConfig.homeUrl followed by a secure setting, the package name
        // and Build.SERIAL, joined in that order with no separator.
        String device = Settings.Secure.getString(activity.getContentResolver(), "") + activity.getPackageName() + Build.SERIAL;
        assertEquals(AppConfig.homeUrl + device, shadowOf(activity.systemWebView).getLastLoadedUrl());

        // getLatestAlertDialog returns the last AlertDialog built, so this is the dialog the
        // activity opened while starting.
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(licence);
        assertTrue(licence.isShowing());
    }

    @Test
    public void destroyedBrowserLeavesTheEventBus() {
        ActivityController<WebViewActivity2> browser = Robolectric.buildActivity(WebViewActivity2.class).setup();
        assertTrue(EventBus.getDefault().isRegistered(browser.get()));
        // Pause, stop and destroy are driven in the system's order; unregistering must have
        // happened by the end of destroy.
        browser.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(browser.get()));
    }
}
