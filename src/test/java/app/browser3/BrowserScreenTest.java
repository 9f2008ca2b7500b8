/*
 * Exercises the system-engine browser screen: typed URLs, navigation buttons and the back key, the
 * notice dialog, service mode with its counter and agreement pages, clipboard clearing, status bar
 * icon shade, runtime permission results, and the file-size and file-name helpers. Each test sets
 * AppConfig flags before startBrowser, because the screen reads them as it starts. It then drives
 * widgets or calls public methods and reads the results from Robolectric shadows, toasts and
 * dialogs. home() rebuilds the expected home URL so tests can tell when the screen went home.
 */
package app.browser3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.AppTest;
import app.browser2.AppUtils;
import app.browser2.LicenceTest;
import app.browser2.PrefsRegistry;
import app.config.AppConfig;

/** The browser screen (WebViewActivity2), system engine: address bar, buttons, notice, service mode, clipboard, status bar, runtime permissions. */
public class BrowserScreenTest extends AppTest {

    /** The home URL as loadHomeUrl builds it: AppConfig.homeUrl ("") plus the raw device id (digest name hidden). */
    private static String home(WebViewActivity2 activity) {
        return Settings.Secure.getString(activity.getContentResolver(), "") + activity.getPackageName() + Build.SERIAL;
    }

    private static boolean lightStatusBar(WebViewActivity2 activity) {
        // The masked SYSTEM_UI_FLAG_LIGHT_STATUS_BAR bit is set when the bar uses dark icons for a
        // light background.
        return (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
    }

    @Test
    public void addressBarEnterLoadsTypedUrlAndFocusShowsTitle() {
        WebViewActivity2 activity = startBrowser();
        EditText url = activity.urlEditText;
        String typed = "http://127.0.0.1:8080/typed";
        url.setText(typed);
        // Enter in the address bar loads the text exactly as typed.
        url.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(typed, shadowOf(activity.systemWebView).getLastLoadedUrl());

        // Taking focus empties the field for typing.
        assertTrue(url.requestFocus());
        assertEquals("", url.getText().toString());
        url.clearFocus();
        // the page title (Robolectric: the URL), cut to 14 characters
        assertEquals(typed.substring(0, 14), url.getText().toString());
    }

    @Test
    public void navigationButtonsAndBackKey() {
        WebViewActivity2 activity = startBrowser();
        ShadowWebView web = shadowOf(activity.systemWebView);
        web.pushEntryToHistory("http://127.0.0.1/a");
        web.pushEntryToHistory("http://127.0.0.1/b");
        // With history a then b, back goes to a and forward returns to b.
        activity.backNavButton.performClick();
        assertEquals("http://127.0.0.1/a", activity.systemWebView.getUrl());
        activity.forwardNavButton.performClick();
        assertEquals("http://127.0.0.1/b", activity.systemWebView.getUrl());
        // The menu button reloads the page once, and the stop button loads the home URL.
        activity.menuButton.performClick();
        assertEquals(1, web.getReloadInvocations());
        activity.stopButton.performClick();
        assertEquals(home(activity), activity.systemWebView.getUrl());

        // The back key steps back in history while there is history to go back to.
        activity.onBackPressed();
        assertEquals("http://127.0.0.1/a", activity.systemWebView.getUrl());
        // no page to go back to: the refresh button and the back key lead to the exit
        WebViewActivity2.lastBackPressTime = 0;
        activity.reloadButton.performClick();
        assertEquals(activity.getString(R.string.tip_exit_browser), ShadowToast.getTextOfLatestToast());
        LicenceTest.assertExits(activity::onBackPressed);
        assertTrue(activity.isFinishing());

        // With confirmExit set, a fresh screen asks first in a PromptDialog, and its button
        // finishes the activity and closes the dialog.
        AppConfig.confirmExit = true;
        WebViewActivity2 second = startBrowser();
        second.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof PromptDialog && confirm.isShowing());
        confirm.findViewById(0x7f0800ab).performClick();
        assertTrue(second.isFinishing() && !confirm.isShowing());
    }

    @Test
    public void noticeOpensItsLinkOrCloses() {
        // Activation off keeps the licence dialog away, so the notice is the latest alert dialog.
        AppConfig.activationEnabled = false;
        AppConfig.noticeEnabled = true;
        AppConfig.noticeMessage = "Notice text";
        AppConfig.noticeData = "http://127.0.0.1/notice";
        WebViewActivity2 activity = startBrowser();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals("Notice text", shadowOf(notice).getMessage());
        assertFalse(shadowOf(notice).isCancelable());
        // The positive button opens noticeData as the data of a started intent.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(Uri.parse(AppConfig.noticeData), shadowOf(activity).getNextStartedActivity().getData());
        assertFalse(notice.isShowing());

        // A second start shows the notice again; its negative button closes it and opens nothing.
        WebViewActivity2 second = startBrowser();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertFalse(again.isShowing());
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void serviceModeCounterLoadsHomeAndHomeButtonReloads() {
        // Service mode with the counter shows the bottom bar and a counter starting at 2, and
        // loads no page until the countdown ends.
        AppConfig.serviceEnabled = true;
        AppConfig.showCounter = true;
        AppConfig.homeOnStart = true;
        WebViewActivity2 activity = startBrowser();
        assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());
        assertEquals(View.VISIBLE, activity.counterView.getVisibility());
        assertEquals("2", activity.counterView.getText().toString());
        assertNull(shadowOf(activity.systemWebView).getLastLoadedUrl());
        // After 3000 ms of idle time the home URL has been loaded.
        idle(3000);
        assertEquals(home(activity), shadowOf(activity.systemWebView).getLastLoadedUrl());

        // The home button loads home again from any page.
        activity.loadUrl("http://127.0.0.1/page");
        activity.findViewById(R.id.home).performClick();
        assertEquals(home(activity), shadowOf(activity.systemWebView).getLastLoadedUrl());
    }

    @Test
    public void agreementHelpServicePagesAndAccept() {
        AppConfig.serviceEnabled = true;
        AppConfig.agreementEnabled = true;
        AppConfig.homeOnStart = true;
        PrefsRegistry.values.put("", "0"); // a stored mark (its key is hidden): the agreement is not accepted
        WebViewActivity2 activity = startBrowser();
        // Without acceptance the error container is shown and the counter is hidden.
        assertEquals(View.VISIBLE, activity.errorContainer.getVisibility());
        assertEquals(View.GONE, activity.counterView.getVisibility());

        activity.findViewById(R.id.help).performClick();
        assertEquals(activity.getString(R.string.help_text), ShadowToast.getTextOfLatestToast());
        // Each of these two views opens the loading container, and the third view closes it again.
        for (int id : new int[] {0x7f080097, 0x7f080096}) {
            activity.findViewById(id).performClick();
            assertEquals(View.VISIBLE, activity.loadingContainer.getVisibility());
            activity.findViewById(0x7f080082).performClick();
            assertEquals(View.GONE, activity.loadingContainer.getVisibility());
        }
        assertEquals("", shadowOf(activity.errorWebView).getLastLoadedUrl());

        // Accepting writes the mark to PrefsRegistry and to shared preferences, hides the error
        // container and loads home.
        activity.findViewById(R.id.contacts).performClick();
        assertEquals(View.GONE, activity.errorContainer.getVisibility());
        assertEquals("", PrefsRegistry.values.get(""));
        assertEquals("", activity.getSharedPreferences("", 0).getString("", null));
        assertEquals(home(activity), shadowOf(activity.systemWebView).getLastLoadedUrl());
    }

    @Test
    public void clipboardIsClearedEveryTwoSeconds() {
        WebViewActivity2 activity = startBrowser();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // Two rounds show that the clearing repeats rather than running once after start.
        for (int i = 0; i < 2; i++) {
            clipboard.setPrimaryClip(ClipData.newPlainText("copied", "secret"));
            idle(2000);
            assertEquals("", clipboard.getText().toString());
        }
    }

    @Test
    public void statusBarColourSetsLightOrDarkIcons() {
        // A white bar colour set before start is applied and gets dark icons.
        AppConfig.statusBarColor = "#FFFFFF";
        WebViewActivity2 activity = startBrowser();
        assertEquals(Color.WHITE, activity.getWindow().getStatusBarColor());
        assertTrue(lightStatusBar(activity));
        // the rule: relative luminance (sRGB) of at least 0.5 gets dark icons
        for (int light : new int[] {0xFFBCBCBC, Color.GREEN, Color.YELLOW}) {
            AppUtils.setStatusBarTheme(activity, light);
            assertTrue(Integer.toHexString(light), lightStatusBar(activity));
        }
        for (int dark : new int[] {0xFFBBBBBB, Color.RED, Color.BLUE, Color.BLACK}) {
            AppUtils.setStatusBarTheme(activity, dark);
            assertFalse(Integer.toHexString(dark), lightStatusBar(activity));
        }
    }

    @Test
    public void runtimePermissionsAtStart() {
        AppConfig.activationEnabled = false;
        AppConfig.permissionsEnabled = true;
        AppConfig.permissionFlags = "true,true,true,true";
        WebViewActivity2 activity = startBrowser();
        // split("") on the hidden delimiter gives one entry per character: no flag reads true, nothing is asked
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // behind that point: the answer to request 1 is kept
        String[] asked = {"android.permission.CAMERA"};
        // Request code 1 with a grant sets permissionGranted, and a later denial for the same code
        // clears it.
        activity.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.permissionGranted);
        activity.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(activity.permissionGranted);
        // a set of permissions is held only when each one of them is
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertFalse(AppUtils.hasPermissions(activity, new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}));
    }

    @Test
    public void fileSizesAndFallbackFileNames() {
        // the number pattern and the unit names are hidden: "" gives the plain number with grouping, no unit
        assertEquals("", AppUtils.formatFileSize(0));
        // Below 1024 the count is shown as it is, with grouping. From 1024 it is divided by the
        // matching power of 1024, so 1536 gives 1.5 and 5 × 536870912 = 2684354560 gives 2.5 at
        // the 1073741824 step.
        assertEquals("1,023", AppUtils.formatFileSize(1023));
        assertEquals("1", AppUtils.formatFileSize(1024));
        assertEquals("1.5", AppUtils.formatFileSize(1536));
        assertEquals("1", AppUtils.formatFileSize(1048576));
        assertEquals("1", AppUtils.formatFileSize(1073741824));
        assertEquals("2.5", AppUtils.formatFileSize(5L * 536870912));
        // When the URL yields no file name, the fallback is the absolute value of the URL's
        // hashCode in decimal.
        for (String url : new String[] {"http://127.0.0.1/", "not a url"}) {
            assertEquals(String.valueOf(Math.abs(url.hashCode())), WebViewActivity2.fileNameFromUrl(url));
        }
    }
}
