/*
 * Drives the two secondary web screens under Robolectric. Each test builds the activity through
 * setup and takes the WebView out of its webView holder. It then checks the shadow's record of
 * loads. For the file-picking screen, it plays the chooser round trip by calling the
 * WebChromeClient directly and feeding results back through the activity shadow.
 */
package app.browser3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import app.AppTest;

public class OtherScreensTest extends AppTest {

    @Test
    public void webActivityLoadsItsPageAndHandsItTheBridge() {
        // setup() runs create, start and resume, so the page load and the bridge registration done
        // in those callbacks have already happened when the shadow is read.
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        WebView page = (WebView) activity.webView.getView();
        assertEquals("", shadowOf(page).getLastLoadedUrl()); // the page's address is hidden
        ((JsBridge) shadowOf(page).getJavascriptInterface("")).getSource("false");
        // getSource is invoked as the page's script would call it; afterwards the shared static
        // AppState.portrait must read false.
        assertFalse(AppState.portrait);
    }

    @Test
    public void webViewActivityFileChooserHandsThePickedFileToThePage() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView page = (WebView) activity.webView.getView();
        assertEquals("", shadowOf(page).getLastLoadedUrl());
        // A one-slot array lets the lambda below store what the page's callback receives, since a
        // lambda can only capture effectively final locals.
        Uri[][] received = new Uri[1][];

        // The chooser params argument is null, so the screen must start its chooser without
        // reading them.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> received[0] = uris, null);

        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 0 ties the result fed back below to the chooser this screen started.
        assertEquals(0, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // receiveResult goes through the activity's onActivityResult, which must hand the picked
        // Uri to the callback as a one-element array.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, received[0]);

        // A second pick into the same slot shows that a cancel overwrites the earlier array with
        // null.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> received[0] = uris, null);
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(received[0]); // a cancelled pick answers the page with nothing
        // The screen drops its stored callback once it has answered, so each chooser answers the
        // page once.
        assertNull(activity.fileCallback);
    }
}
