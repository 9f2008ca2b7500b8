/*
 * Activity hosting one BrowserWebView that loads a start page when created and answers the page's
 * file inputs. The picker opened by launchFileChooser returns with request code 0, and
 * onActivityResult passes the chosen URI, or null on cancel, to fileCallback and then clears it.
 * onDestroy destroys the web view before the activity itself is torn down.
 */
package app.browser3;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.smtt.sdk.ValueCallback;

import app.browser3.web.BrowserWebView;

public class WebViewActivity extends Activity {
  public BrowserWebView webView;
  /**
   * The page's pending file request; null means none is waiting, and each request is answered once
   * and then cleared.
   */
  public ValueCallback<Uri[]> fileCallback;

  public WebViewActivity() { placeholder(); }

  @Override public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.webView);
        webView.setWebChromeClient(new FileChooserClient(this));
        webView.loadUrl(StringDecoder.decode(""));
        placeholder();
    }

    @Override public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hand the picked file back to the page's file chooser, or nothing when the pick was cancelled.
        if (requestCode == 0 && fileCallback != null) {
            // With RESULT_OK but no data intent, the array holds one null element rather than
            // being null itself.
            Uri dataUri = data != null && resultCode == RESULT_OK ? data.getData() : null;
            fileCallback.onReceiveValue(resultCode == RESULT_OK ? new Uri[]{ dataUri } : null);
            // Clearing stops a later result from answering a request that is already done.
            fileCallback = null;
        }
        placeholder();
    }

    @Override public final void onDestroy() {
        if (webView != null) {
            // The web view is destroyed before super.onDestroy, and only when layout inflation
            // produced one.
            webView.destroy();
        }
        super.onDestroy();
        placeholder();
    }
    /** Opens a chooser for picking a file; the result arrives with request code 0. */
    public static void launchFileChooser(WebViewActivity activity) {
    final Intent intent = new Intent(StringDecoder.decode(""));
      intent.addCategory(StringDecoder.decode(""));
      intent.setType("");
      // Request code 0 is what onActivityResult checks for, so the chosen file reaches
      // fileCallback.
      activity.startActivityForResult(Intent.createChooser(intent,
              StringDecoder.decode("")), 0);
    placeholder();
    }

  public static void logStub(String name, String value) { }
  public static String placeholder() { return ""; }
}
