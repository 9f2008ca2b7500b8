/*
 * Drives the browser on the system engine through the callbacks a page would trigger, all under
 * Robolectric. Each test calls start() to launch the activity and to take the WebPageClient and
 * WebChromeHandler2 off the SystemWebView's shadow. It then checks the activity's views, the
 * dialogs, the started intents and the scripts recorded by ScriptLog. The helpers act on the
 * dialog opened last, fake a pull gesture by touch, and wait for the background image save.
 * AppTest puts the AppConfig fields back after each test, so a test may set them freely before
 * start().
 */
package app.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.*;
import android.webkit.*;

import java.io.File;
import java.util.*;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;

import app.AppTest;
import app.browser3.AppState;
import app.browser3.PromptDialog;
import app.browser3.WebViewActivity2;
import app.browser3.web.SystemWebView;
import app.config.AppConfig;
import in.srain.cube.views.ptr.PtrFrameLayout;

/** Pages on the system engine (AppConfig.useX5 false): SystemWebView + WebViewConfigurator + WebPageClient + WebChromeHandler2. */
@Config(shadows = WebEngineTest.ScriptLog.class)
public class WebEngineTest extends AppTest {
    /** A web view shadow that keeps every script the page is given (Robolectric's keeps the last only). */
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        /**
         * Static, so it outlives each shadow instance. AppTest does not reset it, so tests clear
         * it just before the calls they check.
         */
        public static final List<String> scripts = new ArrayList<>();

        @Override
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // The callback is not called, so nothing waiting for a script's result gets an answer
            // under this shadow.
            scripts.add(script);
        }
    }

    static final String PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";
    /**
     * The ids of the two dialog buttons that press looks up with findViewById.
     */
    static final int POSITIVE = 0x7f0800ab, NEGATIVE = 0x7f080087;

    WebViewActivity2 act;
    SystemWebView view;
    WebPageClient client;
    WebChromeHandler2 chrome;

    /**
     * Call this after any AppConfig change the activity must see at start-up. The casts fail the
     * test if the view's clients are not the app's own classes.
     */
    void start() {
        act = startBrowser();
        view = act.systemWebView;
        client = (WebPageClient) shadowOf(view).getWebViewClient();
        chrome = (WebChromeHandler2) shadowOf(view).getWebChromeClient();
    }

    /** Clicks a button of the prompt dialog on top / a row of the list dialog on top. */
    static void press(int button) {
        // Acts on the dialog opened last, so the order of calls within a test decides which dialog
        // receives the click.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /**
     * Passes the row as both position and id; no row view is needed, so null is given.
     */
    static void choose(int row) {
        ((app.dialog.compat.AlertDialog) ShadowDialog.getLatestDialog()).controller.listView.performItemClick(null, row, row);
    }

    /**
     * Reads the window flag that the activity sets on entering full-screen video and clears on
     * leaving it.
     */
    static boolean fullscreen(Activity a) {
        return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** A user's pull by touch (animations made instant: Robolectric's clock stands still while they repost). */
    static void pull(PtrFrameLayout ptr) {
        // Zero durations make the header close at once instead of through timed reposts.
        ptr.setDurationToClose(0);
        ptr.setDurationToCloseHeader(0);
        long t = SystemClock.uptimeMillis();
        // The gesture is one down at y 10 and 19 moves from 30 to 390 in steps of 20. It ends with
        // an up at 400, a downward drag of 390 px, with event times spread over 500 ms.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 400; y += 20) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /** Picks "save image" in the long-press menu and waits for ImageSaveTask's thread to save it. */
    static File saveFromMenu() throws InterruptedException {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Polls up to 100 times at 50 ms, about 5 s, until the media scanner has been given the
        // saved path. The save runs on a thread the test cannot join.
        for (int i = 0; i < 100 && ShadowMediaScannerConnection.getSavedPaths().isEmpty(); i++) {
            Thread.sleep(50);
        }
        // Then runs what the save posted back to the main looper, such as the toast checked
        // afterwards.
        idle(10);
        // Takes the first scanned path; each test expects a single save.
        return new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
    }

    @Test
    public void pageEventsDriveProgressNavButtonsRoutingAndScripts() {
        start();
        chrome.onProgressChanged(view, 50);
        // At 50 the bar stays hidden.
        assertEquals(View.GONE, act.progressBar.getVisibility());
        view.setVisibility(View.GONE);
        chrome.onProgressChanged(view, 60);
        // A progress report brings the hidden web view back into view.
        assertEquals(View.VISIBLE, view.getVisibility());
        // only the configurator's own client (replaced by WebPageClient(1)) starts the animation: enter there
        chrome.host.animateProgress(0, 95, 400);
        // 500 ms covers the 400 ms animation, so the bar reaches its end value of 95.
        idle(500);
        assertEquals(95, act.progressBar.getProgress());
        chrome.onProgressChanged(view, 100);
        idle(200);
        assertEquals(100, act.progressBar.getProgress());

        // With back possible and forward not, a finished page shows the back button at full alpha
        // (255) and the forward button dimmed (120).
        shadowOf(view).setCanGoBack(true);
        AppConfig.pageScript = "window.injected = 1";
        // The log is cleared so that only the scripts of this onPageFinished call are compared.
        ScriptLog.scripts.clear();
        client.onPageFinished(view, "http://127.0.0.1/");
        assertEquals(255, act.backNavButton.getImageAlpha());
        assertEquals(120, act.forwardNavButton.getImageAlpha());
        // the app's own scripts are hidden strings: they run as empty scripts
        assertEquals(Arrays.asList("window.injected = 1", "", ""), ScriptLog.scripts);
        AppConfig.pageScript = "";
        // With scriptFlag set and no page script, a finished page runs a single script.
        AppConfig.scriptFlag = true;
        ScriptLog.scripts.clear();
        client.onPageFinished(view, "http://127.0.0.1/");
        assertEquals(Arrays.asList(""), ScriptLog.scripts);

        // false means the web view goes on to load the URL itself.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://127.0.0.1/a"));
        // hidden web prefixes (startsWith("")): every scheme counts as web and stays; enter behind
        assertFalse(client.shouldOverrideUrlLoading(view, "tel:123"));
        // The external launch is called directly to check that its intent carries the URI
        // unchanged.
        WebViewActivity2.startExternalIntent(act, "tel:123");
        assertEquals("tel:123", shadowOf(act).getNextStartedActivity().getDataString());
        // keywords (split per character by the hidden separator): a URL holding none goes to another browser
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.name = "other.browser.Main";
        browser.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        browser.activityInfo.packageName = browser.activityInfo.applicationInfo.packageName = "other.browser";
        shadowOf(act.getPackageManager()).addResolveInfoForIntent(new Intent("", null).addCategory(""), browser);
        AppConfig.urlKeywords = "q";
        // A URL holding the keyword stays in the app and starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://q.example/"));
        assertNull(shadowOf(act).getNextStartedActivity());
        // A URL without the keyword is handed out. true tells the web view not to load it, and the
        // intent targets the fake browser's class with the same URL.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://127.0.0.1/a"));
        Intent other = shadowOf(act).getNextStartedActivity();
        assertEquals("other.browser.Main", other.getComponent().getClassName());
        assertEquals("http://127.0.0.1/a", other.getDataString());
    }

    @Test
    public void jsAlertAndConfirmAnswerThePage() {
        start();
        // Each JsResult gets a no-op handler; the outcomes are read back through getResult and the
        // shadow's cancel record.
        JsResult alert = new JsResult(r -> { }), refused = new JsResult(r -> { }), confirmed = new JsResult(r -> { });
        assertTrue(chrome.onJsAlert(view, "", "hello", alert));
        // The alert appears as the app's PromptDialog, with the page's message as its body.
        PromptDialog dialog = (PromptDialog) ShadowDialog.getLatestDialog();
        assertEquals("hello", dialog.htmlBody);
        press(POSITIVE);
        assertFalse(dialog.isShowing());
        assertTrue(chrome.onJsConfirm(view, "", "sure?", refused));
        // NEGATIVE on a confirm cancels its result; POSITIVE on the next one confirms it.
        press(NEGATIVE);
        chrome.onJsConfirm(view, "", "sure?", confirmed);
        press(POSITIVE);
        assertTrue(alert.getResult());
        assertTrue(shadowOf(refused).wasCancelled());
        assertTrue(confirmed.getResult() && !shadowOf(confirmed).wasCancelled());
    }

    @Test
    public void webPermissionRequestIsGranted() {
        start();
        String[] wanted = {PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        List<String[]> granted = new ArrayList<>();
        // deny calls fail(), so any refusal fails the test, while grant records what it was given.
        chrome.onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("http://127.0.0.1/"); }
            public String[] getResources() { return wanted; }
            public void grant(String[] resources) { granted.add(resources); }
            public void deny() { fail(); }
        });
        // Exactly the resources the page asked for are granted.
        assertArrayEquals(wanted, granted.get(0));
    }

    @Test
    public void fileChooserHandsThePickedFileToThePage() {
        start();
        List<Uri[]> given = new ArrayList<>();
        ValueCallback<Uri[]> page = given::add;
        chrome.onShowFileChooser(view, page, null);
        // The chooser first shows a list dialog, and row 1 leads to the file picker.
        choose(1);
        IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(10000, pick.requestCode);
        // receiveResult routes the picked URI through the activity's result handling to the page's
        // callback.
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/1")));
        assertEquals(Uri.parse("content://files/1"), given.get(0)[0]);
        // camera: a FileProvider file
        chrome.onShowFileChooser(view, page, null);
        choose(0);
        IntentForResult photo = shadowOf(act).getNextStartedActivityForResult();
        // The camera request uses code 11. Its result comes back with null data, yet the page
        // still receives a URI whose authority is the app's package.
        assertEquals(11, photo.requestCode);
        shadowOf(act).receiveResult(photo.intent, Activity.RESULT_OK, null);
        assertEquals("app.browser3", given.get(1)[0].getAuthority());
        chrome.onShowFileChooser(view, page, null);
        // Cancelling the chooser, once idle has let the cancel run, answers the page with null so
        // its callback is not left waiting.
        ShadowDialog.getLatestDialog().cancel();
        idle(10);
        assertNull(given.get(2));
    }

    @Test
    public void fullscreenVideoShowsAndHidesAndBackKeyLeavesIt() {
        start();
        View video = new View(act);
        int[] hidden = {0};
        // The hide callback counts its calls, so the test can check that it runs exactly once.
        chrome.onShowCustomView(video, () -> hidden[0]++);
        // Lets the steps posted to the main looper run, so the video is attached to the decor
        // view.
        idle(10);
        ViewGroup decor = (ViewGroup) act.getWindow().getDecorView();
        // The video is placed directly on the decor view while the web view is hidden.
        assertSame(decor, video.getParent());
        assertTrue(AppState.initialized);
        assertEquals(View.GONE, view.getVisibility());
        assertTrue(fullscreen(act));
        // Entering video forces landscape, and leaving it forces portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(1, hidden[0]);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertFalse(fullscreen(act));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());

        // With popupFlag set, entering full-screen video also shows the popup menu.
        AppConfig.popupFlag = true;
        chrome.onShowCustomView(new View(act), () -> hidden[0]++);
        assertTrue(act.popupMenu.isShowing());
        // BACK during video leaves it: initialized is cleared, the full-screen flag is dropped and
        // the progress bar is shown.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(AppState.initialized);
        assertFalse(fullscreen(act));
        assertEquals(View.VISIBLE, act.progressBar.getVisibility());
        // The menu hides on main-looper time, so idle is needed rather than a real wait.
        idle(3100);
        assertFalse(act.popupMenu.isShowing());
        // A video loading view is still available after full screen ends.
        assertNotNull(chrome.getVideoLoadingProgressView());
    }

    @Test
    public void pullToRefreshLoadsAgainAndCompletes() {
        // Set before start, because the test expects the pull-to-refresh frame, not the other
        // layout, to hold the web view from creation.
        AppConfig.newLayout = true;
        start();
        PtrFrameLayout ptr = act.findViewById(0x7f080091);
        assertEquals(View.VISIBLE, ptr.getVisibility());
        assertEquals(View.GONE, act.findViewById(0x7f0800b9).getVisibility());
        assertSame(ptr.getContentView(), view);
        // A page is loaded first, so the pull happens on a view that has a URL.
        view.loadUrl("http://127.0.0.1/page");
        pull(ptr);
        assertTrue(ptr.isRefreshing());
        // endsWith(hidden) is always true: the home URL is loaded instead of a reload
        assertEquals(act.currentUrl, shadowOf(view).getLastLoadedUrl());
        idle(1600); // DelayedUiTask at 1 s, then the layout keeps the header its 0.5 s minimum
        assertFalse(ptr.isRefreshing());
    }

    @Test
    public void pullBeforeAnyPageLoadsTheHomeUrl() {
        AppConfig.newLayout = true;
        AppConfig.homeOnStart = true; // no home page at the start
        start();
        // No page has loaded yet, but the pull still loads the activity's currentUrl.
        assertNull(view.getUrl());
        pull(act.findViewById(0x7f080091));
        assertEquals(act.currentUrl, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void longPressOnImageSavesItToPictures() throws Exception {
        // Set before start so that the web view gets its long-press listener.
        AppConfig.contextMenuEnabled = true;
        start();
        ShadowEnvironment.addExternalDir("sdcard");
        // the storage permissions (hidden names) are asked for, not granted; Robolectric has no external dir
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, ""));
        View.OnLongClickListener longPress = shadowOf(view).getOnLongClickListener();
        // A hit that is not an image is left unhandled, so the listener returns false.
        assertFalse(longPress.onLongClick(view));
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, PNG));
        // An image hit on the data URL is handled and opens the save menu.
        assertTrue(longPress.onLongClick(view));
        File saved = saveFromMenu();
        assertTrue(saved.getName().endsWith(".png"));
        assertTrue(saved.length() > 0);
        // The image lands in the shared Pictures folder, and the toast names its absolute path.
        assertEquals(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), saved.getParentFile());
        assertEquals("Saved to " + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }
}
