/*
 * Drives the browser screen with AppConfig.useX5 set and checks the page callbacks of the X5 path
 * under Robolectric. Each test first calls start() to launch the activity and take the X5 view,
 * its inner system web view, and the client and chrome handlers the activity installed. The test
 * then calls those handlers directly, as the engine would. Results are read back from the
 * activity's widgets, the inner view's shadow, dialogs, started intents and the scripts ScriptLog
 * records. Helpers such as startBrowser, idle, press, choose, pull and saveFromMenu come from the
 * AppTest base class or the static import of WebEngineTest.
 */
package app.browser;

import static app.browser.WebEngineTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.*;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.File;
import java.util.*;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;

import app.AppTest;
import app.browser3.AppState;
import app.browser3.PromptDialog;
import app.browser3.WebViewActivity2;
import app.browser3.web.TbsWebView;
import app.config.AppConfig;
import in.srain.cube.views.ptr.PtrFrameLayout;

/** Pages on the X5 engine: TbsWebView + WebPageController + BrowserWebViewClient + WebChromeHandler
 *  (under Robolectric the X5 view runs on its inner system web view, getView()). */
@Config(shadows = WebEngineTest.ScriptLog.class)
public class WebEngineX5Test extends AppTest {
    WebViewActivity2 act;
    TbsWebView view;
    android.webkit.WebView inner;
    BrowserWebViewClient client;
    WebChromeHandler chrome;

    /**
     * Must run before any other test step. It sets the X5 flag before startBrowser so the activity
     * builds the X5 view, then casts the installed clients to the app's own classes; a
     * ClassCastException here means the activity installed different clients.
     */
    void start() {
        AppConfig.useX5 = true;
        act = startBrowser();
        view = act.x5WebView;
        inner = (android.webkit.WebView) view.getView();
        client = (BrowserWebViewClient) view.getWebViewClient();
        chrome = (WebChromeHandler) view.getWebChromeClient();
    }

    /** An X5 JsResult: 1 confirmed, -1 cancelled. */
    static final class Answer implements JsResult {
        /**
         * Stays 0 until a handler answers, so a 0 means no button reached this result.
         */
        int value;
        public void confirm() { value = 1; }
        public void cancel() { value = -1; }
    }

    @Test
    public void pageEventsDriveProgressNavButtonsRoutingAndScripts() {
        start();
        assertSame(view, act.currentWebView);
        // A progress report on its own leaves the progress bar GONE; the bar is moved by
        // animateProgress further down.
        chrome.onProgressChanged(view, 50);
        assertEquals(View.GONE, act.progressBar.getVisibility());
        // A web view that was hidden is made visible again by the next progress report.
        view.setVisibility(View.GONE);
        chrome.onProgressChanged(view, 60);
        assertEquals(View.VISIBLE, view.getVisibility());
        // only the controller's own client (replaced by BrowserWebViewClient(1)) starts it: enter there
        chrome.host.animateProgress(0, 95, 400);
        // idle(500) outlasts the 400 ms animation, so the bar rests at its target of 95.
        idle(500);
        assertEquals(95, act.progressBar.getProgress());
        // Reaching 100 moves the bar to 100 within 200 ms of idle time.
        chrome.onProgressChanged(view, 100);
        idle(200);
        assertEquals(100, act.progressBar.getProgress());

        // With back history and no forward history, onPageFinished sets the back button fully
        // opaque (255) and dims the forward button (120).
        shadowOf(inner).setCanGoBack(true);
        AppConfig.injectScript = "window.injected = 1";
        ScriptLog.scripts.clear();
        // The finished page evaluates the configured injectScript first, followed by two more
        // scripts, all captured in order by ScriptLog.
        client.onPageFinished(view, "http://127.0.0.1/");
        assertEquals(255, act.backNavButton.getImageAlpha());
        assertEquals(120, act.forwardNavButton.getImageAlpha());
        assertEquals(Arrays.asList("window.injected = 1", "", ""), ScriptLog.scripts);
        AppConfig.injectScript = "";
        // With no injectScript and inline scripts on, a finished page evaluates exactly one
        // script.
        AppConfig.inlineScriptEnabled = true;
        ScriptLog.scripts.clear();
        client.onPageFinished(view, "http://127.0.0.1/");
        assertEquals(Arrays.asList(""), ScriptLog.scripts);

        // false means the URL is left for the page to load itself.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://127.0.0.1/a"));
        assertFalse(client.shouldOverrideUrlLoading(view, "tel:123")); // hidden web prefixes: stays
        // Once blockedKeywords is set, the URL containing the keyword is still not overridden and
        // starts no activity, while the plain URL that loaded before is now taken over (true).
        AppConfig.blockedKeywords = "q";
        assertFalse(client.shouldOverrideUrlLoading(view, "http://q.example/"));
        assertNull(shadowOf(act).getNextStartedActivity());
        // no other browser installed: nothing opens and the page does not load it either
        assertTrue(client.shouldOverrideUrlLoading(view, "http://127.0.0.1/a"));
    }

    @Test
    public void jsAlertAndConfirmAnswerThePage() {
        start();
        Answer alert = new Answer(), refused = new Answer(), confirmed = new Answer();
        // true tells the engine the app shows its own PromptDialog, whose htmlBody carries the
        // page's message.
        assertTrue(chrome.onJsAlert(view, "", "hello", alert));
        PromptDialog dialog = (PromptDialog) ShadowDialog.getLatestDialog();
        assertEquals("hello", dialog.htmlBody);
        press(POSITIVE);
        assertFalse(dialog.isShowing());
        assertTrue(chrome.onJsConfirm(view, "", "sure?", refused));
        press(NEGATIVE);
        chrome.onJsConfirm(view, "", "sure?", confirmed);
        press(POSITIVE);
        // Each button answers its JsResult once: alert positive confirms, confirm negative
        // cancels, confirm positive confirms, giving 1, -1, 1.
        assertEquals(Arrays.asList(1, -1, 1), Arrays.asList(alert.value, refused.value, confirmed.value));
    }

    @Test
    public void webPermissionAndGeolocationPrompt() {
        start();
        // The fake request records each grant and fails the test on deny, so the handler must
        // grant exactly the requested resources with no prompt.
        String[] wanted = {PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        List<String[]> granted = new ArrayList<>();
        chrome.onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("http://127.0.0.1/"); }
            public String[] getResources() { return wanted; }
            public void grant(String[] resources) { granted.add(resources); }
            public void deny() { fail(); }
        });
        assertArrayEquals(wanted, granted.get(0));

        // the home URL is hidden and reads as no URL: the prompt names the host of a web page
        view.loadUrl("http://127.0.0.1/map");
        List<String> allowed = new ArrayList<>();
        chrome.onGeolocationPermissionsShowPrompt("http://127.0.0.1", (origin, allow, retain) -> allowed.add(origin + allow + retain));
        PromptDialog prompt = (PromptDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("127.0.0.1", prompt.htmlBody);
        // X5's own handler (the super call) already allows before the user answers
        assertEquals(1, allowed.size());
        // The positive button adds the second allow and closes the prompt.
        press(POSITIVE);
        assertEquals(Arrays.asList("http://127.0.0.1truetrue", "http://127.0.0.1truetrue"), allowed);
        assertFalse(prompt.isShowing());
    }

    @Test
    public void fileChooserHandsThePickedFileToThePage() {
        start();
        List<Uri[]> given = new ArrayList<>();
        // given::add records every answer in order, including the null sent on cancel.
        ValueCallback<Uri[]> page = given::add;
        chrome.onShowFileChooser(view, page, null);
        // The second choice starts a picker for result with request code 10000, which
        // receiveResult must match.
        choose(2);
        IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(10000, pick.requestCode);
        // several files picked come as ClipData
        android.content.ClipData files = android.content.ClipData.newRawUri("", Uri.parse("content://files/1"));
        files.addItem(new android.content.ClipData.Item(Uri.parse("content://files/2")));
        Intent picked = new Intent();
        picked.setClipData(files);
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertArrayEquals(new Uri[] {Uri.parse("content://files/1"), Uri.parse("content://files/2")}, given.get(0));
        // A cancelled pick still answers the page, with null.
        chrome.onShowFileChooser(view, page, null);
        choose(1);
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(given.get(1));
    }

    @Test
    public void fullscreenVideoShowsAndHidesAndBackKeyLeavesIt() {
        start();
        View video = new View(act);
        // Counts calls to the custom view callback; onHideCustomView must call it exactly once.
        int[] hidden = {0};
        chrome.onShowCustomView(video, () -> hidden[0]++);
        // idle(10) runs pending main-looper work before the view's parent is checked.
        idle(10);
        assertSame(act.getWindow().getDecorView(), video.getParent());
        assertTrue(AppState.initialized);
        assertEquals(View.GONE, view.getVisibility());
        assertTrue(fullscreen(act));
        // the orientation setting is compared with an emptied literal: portrait while playing, landscape after
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(1, hidden[0]);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertFalse(fullscreen(act));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());

        // This second fullscreen view is left by the back key instead of by onHideCustomView.
        View second = new View(act);
        chrome.onShowCustomView(second, () -> hidden[0]++);
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(AppState.initialized);
        assertFalse(fullscreen(act));
        // the back key leaves fullscreen mode but the video view stays on the decor view
        assertTrue(second.getParent() instanceof ViewGroup);
        // getVideoLoadingProgressView returns a view even when no video is loading.
        assertNotNull(chrome.getVideoLoadingProgressView());
    }

    @Test
    public void pullToRefreshLoadsAgainAndCompletes() {
        // newLayout must be set before start() so the activity builds the pull-to-refresh layout
        // around the web view.
        AppConfig.newLayout = true;
        start();
        PtrFrameLayout ptr = act.findViewById(0x7f080090);
        assertEquals(View.VISIBLE, ptr.getVisibility());
        assertEquals(View.GONE, act.findViewById(0x7f0800b8).getVisibility());
        assertSame(ptr.getContentView(), view);
        view.loadUrl("http://127.0.0.1/page");
        pull(ptr);
        assertTrue(ptr.isRefreshing());
        // Refreshing loads the current URL again through loadUrl rather than reload, so the reload
        // count stays 0.
        assertEquals(act.currentUrl, shadowOf(inner).getLastLoadedUrl());
        assertEquals(0, shadowOf(inner).getReloadInvocations());
        // After 1600 ms of idle time the refresh has completed without further input.
        idle(1600);
        assertFalse(ptr.isRefreshing());
    }

    @Test
    public void longPressOnImageSavesItToPictures() throws Exception {
        // The external dir gives saveFromMenu somewhere to write the image.
        ShadowEnvironment.addExternalDir("sdcard");
        start();
        View.OnLongClickListener longPress = shadowOf(inner).getOnLongClickListener();
        // The hit test reports an image whose data is PNG, so the saved file takes the .png
        // extension.
        shadowOf(inner).setHitTestResult(ShadowWebView.createHitTestResult(android.webkit.WebView.HitTestResult.IMAGE_TYPE, PNG));
        // the menu is off unless AppConfig.contextMenuEnabled: the press is taken, no menu
        android.app.Dialog licence = ShadowDialog.getLatestDialog();
        assertTrue(longPress.onLongClick(inner));
        assertSame(licence, ShadowDialog.getLatestDialog());
        AppConfig.contextMenuEnabled = true;
        assertTrue(longPress.onLongClick(inner));
        // saveFromMenu picks the save entry and returns the written file; a non-empty file shows
        // the image bytes reached it.
        File saved = saveFromMenu();
        assertTrue(saved.getName().endsWith(".png"));
        assertTrue(saved.length() > 0);
    }
}
