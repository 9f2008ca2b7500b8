/*
 * Runs a browser screen on one of two web view engines, x5WebView or systemWebView, and picks
 * between them by testing whether currentWebView is a BrowserWebView before loading, navigating,
 * answering file pickers or tearing down. onCreate reads AppConfig to set up the window,
 * orientation, permissions, notice, update and activation dialogs and the service views. It then
 * hands the toolbar and popup views to listener objects that are told apart only by an integer
 * code. Static helpers work out a download file name from a response header or the URL path, pass
 * URLs on to other apps, and save or fetch images. EventBus events and activity results come back
 * into loadUrl and the stored file-chooser callbacks, and each callback is cleared once it has
 * been answered.
 */
package app.browser3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.liulishuo.okdownload.DownloadTask;
import com.tencent.smtt.sdk.ValueCallback;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.browser.DialogCancelListener;
import app.browser.DialogClickListener;
import app.browser2.AppUtils;
import app.browser2.ConfirmListener;
import app.browser2.EditTouchListener;
import app.browser2.Event;
import app.browser2.NameRules;
import app.browser2.PrefsRegistry;
import app.browser2.UpdateChecker;
import app.browser2.WebState;
import app.action.CoreConstants;
import app.task.ActionTask;
import app.browser3.web.SystemWebView;
import app.browser3.web.TbsWebView;
import app.browser3.web.BrowserWebView;
import app.dialog.DialogBuilder;
import app.config.AppConfig;
import app.dialog.compat.DialogParams;
import display.CutoutHelper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * A plain Activity, not an AppCompat one, so window flags and features are set straight on
 * getWindow(), and permission checks and requests go through the ContextCompat and ActivityCompat
 * helpers.
 */
public class WebViewActivity2 extends Activity {
    public ViewGroup bottomBar;
    public ViewGroup topBar;
    public EditText urlEditText;
    public ImageButton stopButton;
    public ImageButton reloadButton;
    public ImageButton backNavButton;
    public ImageButton forwardNavButton;
    public ImageButton menuButton;
    public ImageView logoView;
    public URL initialUrl;
    /**
     * Starts empty. loadHomeUrl fills it with the configured home URL plus a query suffix and a
     * hashed device fingerprint.
     */
    public String currentUrl = "";
    /**
     * Every engine-specific method keys off this field: instanceof BrowserWebView routes to
     * x5WebView, anything else (null included) routes to systemWebView. The field and the matching
     * engine field must be kept in step.
     */
    public ViewGroup currentWebView;
    public TbsWebView x5WebView;
    public SystemWebView systemWebView;
    /**
     * Assigned at the very top of onCreate. handleBackExit's confirm branch and applyFullscreen
     * read it, so they must not run before onCreate.
     */
    public WebViewActivity2 activity;
    /**
     * Static, so it is shared by every instance in the process. handleBackExit compares the
     * current time against it with a 2000 ms window.
     */
    public static long lastBackPressTime = System.currentTimeMillis();
    /**
     * onDestroy clears every pending callback and message on this handler, so a delayed message
     * cannot reach a destroyed activity.
     */
    public final WebState uiHandler = new WebState(this);
    public TextView counterView;
    public ProgressBar progressBar = null;
    /**
     * Same handler object that saveImageOrOpen posts DownloadNameTask to when it is called off the
     * main thread.
     */
    public final Handler appHandler = AppState.mainHandler;
    public WebView errorWebView;
    public FrameLayout errorContainer;
    /**
     * checkStoragePermission resets this to false on each call. onRequestPermissionsResult
     * overwrites it from the first grant result for request code 1.
     */
    public boolean permissionGranted = false;

    public static final String[] STORAGE_PERMISSIONS = {StringDecoder.decode(""), StringDecoder.decode("")};

    /**
     * The X5 engine's multi-file callback. It and legacyFileCallback serve the X5 path, and
     * systemFileCallback serves the platform WebView. Each is nulled right after its one
     * onReceiveValue call, so a page's chooser gets exactly one answer.
     */
    public ValueCallback fileChooserCallback;
    public android.webkit.ValueCallback systemFileCallback;
    /**
     * The single Uri handed to whichever callback is waiting when request code 11 comes back with
     * RESULT_OK.
     */
    public Uri pendingFileUri;
    public ValueCallback legacyFileCallback;

    /**
     * At most one such dialog is kept. checkStoragePermission dismisses the old one before
     * building a new one, so repeated calls never stack dialogs.
     */
    public app.dialog.compat.AlertDialog permissionDialog;
    public TextView titleText;
    public Button backButton;
    public Button forwardButton;
    public Button refreshButton;
    public View toolbarView;
    public PopupWindow popupMenu;

    public FrameLayout loadingContainer;

    public DownloadTask downloadTask;


    /**
     * A pure prefix test against four constants; the result is true when any one of them starts
     * the string. A null urlStr throws NullPointerException.
     */
    public static boolean isWebUrl(WebViewActivity2 activity, String urlStr) {
        return urlStr.startsWith(StringDecoder.decode(""))||urlStr.startsWith(StringDecoder.decode(""))
                ||urlStr.startsWith(StringDecoder.decode(""))||urlStr.startsWith(StringDecoder.decode(""));
    }
    /**
     * The string is parsed as an intent: URI. Adding CATEGORY_BROWSABLE and clearing the component
     * and selector limits the match to activities that accept browser links, instead of a
     * component the page itself names.
     */
    public static void startExternalIntent(WebViewActivity2 activity, String url) {
        Intent intent;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            // 无法解析时，直接用URL构造Intent
            if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                if(url.contains(StringDecoder.decode(""))) {
                    intent = new Intent(StringDecoder.decode(""));
                    intent.setData(Uri.parse(url));
                } else {
                    intent = new Intent(StringDecoder.decode(""), Uri.parse(url));
                }
            }
            // Parse errors and a missing handler for the final intent both throw, and the catch
            // below logs them, so the method never fails to its caller.
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("", e.getMessage());
        }
    }

    /**
     * Names a file from a URL without any network access. It takes the last path segment,
     * URL-decodes it as UTF-8, and cuts it at the first occurrence of a marker string. Anything
     * that can't be parsed gets the hash-based fallback at the end.
     */
    public static String fileNameFromUrl(String urlString) {
        try {
            URL url = new URL(urlString);
            String path = url.getPath();

            // The last character is dropped whenever this test passes, so the slash search below
            // works on the shortened path.
            if (path.endsWith("")) {
                path = path.substring(0, path.length() - 1);
            }

            // 查找最后一个斜杠的位置
            int lastSlashIndex = path.lastIndexOf('/');

            // 如果找到斜杠并且它不是路径的末尾
            if (lastSlashIndex >= 0 && lastSlashIndex < path.length() - 1) {
                // 获取斜杠后的文件名，并进行URL解码
                String filenameWithParams = path.substring(lastSlashIndex + 1);
                // Turns %XX escapes and '+' into characters. A malformed escape throws
                // IllegalArgumentException, which the catch turns into the fallback name.
                String decodedFilename = URLDecoder.decode(filenameWithParams, StandardCharsets.UTF_8.name());

                if (decodedFilename.contains("")) {
                    int index = decodedFilename.indexOf("");
                    return decodedFilename.substring(0, index);
                } else {
                    return decodedFilename;
                }
            }
        } catch (Exception e) {
            // MalformedURLException for a string that is not a URL lands here too, so every
            // failure ends in the hash-based name.
            e.printStackTrace();
        }

        // 如果 URL 不包含有效的文件名，则基于 URL 字符串生成一个默认文件名
        return StringDecoder.decode("") + Math.abs(urlString.hashCode()) + StringDecoder.decode("");
    }

    /**
     * Makes blocking network calls with 5 s connect and read timeouts, so it must run off the main
     * thread. The name comes from a response header when one decodes to something non-empty,
     * otherwise from the URL path. Any exception falls back to fileNameFromUrl.
     */
    public static String resolveFileName(String urlStr) {
        HttpURLConnection conn = null;
        String defFileName = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(StringDecoder.decode(""));
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // 设置头
            conn.setRequestProperty(StringDecoder.decode(""), StringDecoder.decode(""));

            // This call sends the request. HttpURLConnection already follows same-protocol
            // redirects by itself, so the branch below mostly sees redirects it would not follow,
            // such as a switch between http and https.
            int code = conn.getResponseCode();

            // 检查是否是重定向响应
            if (code == HttpURLConnection.HTTP_MOVED_PERM ||
                    code == HttpURLConnection.HTTP_MOVED_TEMP ||
                    code == HttpURLConnection.HTTP_SEE_OTHER) {

                // 获取重定向地址
                String redirectUrl = conn.getHeaderField(StringDecoder.decode(""));
                // 递归调用（防止多级跳转）
                return resolveFileName(redirectUrl);
            }

            // 尝试从响应头获取文件名
            String header = conn.getHeaderField(StringDecoder.decode(""));
            // A header that is missing, empty or not decodable (decodeFileName returns null or
            // empty) moves on to naming from the URL.
            if (header != null && !header.isEmpty()) {
                defFileName = decodeFileName(header);
                if (defFileName != null && !defFileName.isEmpty()) {
                    return defFileName;
                }
            }

            // 从URL获取文件名
            return fileNameFromUrl(urlStr);

        } catch (Exception e) {
            e.printStackTrace();
            // Timeouts, IO errors and bad URLs all still produce a name, taken from the URL string
            // offline.
            return fileNameFromUrl(urlStr);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
    /**
     * Compiled once and matched case-insensitively. Group 1 holds the raw file name for the plain
     * branch of decodeFileName.
     */
    public static final Pattern FILE_NAME_PATTERN = Pattern.compile(StringDecoder.decode(""), Pattern.CASE_INSENSITIVE);
    /**
     * Tries two forms in order. The first is an encoded form where group 1 names a charset and
     * group 2 holds a percent-encoded name. The second is FILE_NAME_PATTERN. Returns null when
     * neither matches or when anything throws.
     */
    public static String decodeFileName(String disposition) {
        try {
            if (disposition.contains(StringDecoder.decode(""))) {
                // Unlike FILE_NAME_PATTERN, this pattern is compiled again on every call.
                Matcher encodedMatcher = Pattern.compile(StringDecoder.decode(""), Pattern.CASE_INSENSITIVE).matcher(disposition);
                if (encodedMatcher.find()) {
                    String charset = encodedMatcher.group(1);
                    String encodedFilename = encodedMatcher.group(2);

                    try {
                        // An unknown charset name throws UnsupportedEncodingException.
                        // URLDecoder.decode(String, Charset) only exists from API 33, so only
                        // there is UTF-8 tried instead. Below that, control drops to the plain
                        // pattern.
                        return URLDecoder.decode(encodedFilename, charset);
                    } catch (UnsupportedEncodingException e) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            return URLDecoder.decode(encodedFilename, StandardCharsets.UTF_8);
                        }
                    }
                }
            }

            Matcher matcher = FILE_NAME_PATTERN.matcher(disposition);
            if (matcher.find()) {
                String filename = matcher.group(1);

                // When the captured name is wrapped in one of two matching delimiter pairs, the
                // first and last characters are dropped before decoding.
                if ((filename.startsWith("") && filename.endsWith("")) ||
                        (filename.startsWith("") && filename.endsWith(""))) {
                    filename = filename.substring(1, filename.length() - 1);
                }

                // Plain names are URL-decoded as UTF-8 as well, so a literal '+' in the header
                // comes out as a space.
                return URLDecoder.decode(filename, StandardCharsets.UTF_8.name());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lists activities for an action and category intent and lowercases each app label with
     * Locale.ROOT, so the substring checks don't depend on the device language. The first label
     * containing any of three substrings is launched explicitly with the URL.
     */
    public static void openInOtherBrowser(Activity activity, String url) {
        PackageManager pm = activity.getPackageManager();
        Intent intent = new Intent(StringDecoder.decode(""), null);
        intent.addCategory(StringDecoder.decode(""));
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        String action = StringDecoder.decode("");
        // The first match wins, in the order queryIntentActivities returns the entries, and the
        // method returns right after launching it.
        if (infos != null && infos.size() > 0) {
            for (ResolveInfo info : infos) {
                CharSequence label = pm.getApplicationLabel(info.activityInfo.applicationInfo);
                String name = label.toString().toLowerCase(Locale.ROOT);
                if (name.contains(StringDecoder.decode(""))||name.contains(StringDecoder.decode(""))||name.contains(StringDecoder.decode(""))) {
                    Intent openIntent = new Intent();
                    openIntent.setAction(action);
                    openIntent.setData(Uri.parse(url));
                    openIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    activity.startActivity(openIntent);
                    return;
                }
            }
        }
        // Fallback when no label matched: a chooser titled tip_open_url. It is shown only when
        // resolveActivity finds a handler, so on a device with none nothing happens and nothing is
        // thrown.
        Intent intent1 = new Intent();
        intent1.setAction(action);
        intent1.setData(Uri.parse(url));
        if (intent1.resolveActivity(activity.getPackageManager()) != null) {
            intent1.resolveActivity(activity.getPackageManager());
            activity.startActivity(Intent.createChooser(intent1, activity.getString(R.string.tip_open_url)));
        }
    }

    /**
     * Shows whether history exists by setting image alpha on a 0 to 255 scale: 255 is fully opaque
     * and 120 dims to about 47%. The buttons stay clickable; only their look changes.
     */
    public final void updateNavButtons() {
        if (currentWebView instanceof BrowserWebView) {
            if (x5WebView.canGoBack()) {
                backNavButton.setAlpha(255);
            } else {
                backNavButton.setAlpha(120);
            }
            if (x5WebView.canGoForward()) {
                forwardNavButton.setAlpha(255);
            } else {
                forwardNavButton.setAlpha(120);
            }
        } else {
            if (systemWebView.canGoBack()) {
                backNavButton.setAlpha(255);
            } else {
                backNavButton.setAlpha(120);
            }
            if (systemWebView.canGoForward()) {
                forwardNavButton.setAlpha(255);
            } else {
                forwardNavButton.setAlpha(120);
            }
        }
    }

    /**
     * Returns true only when access is already held; otherwise it shows a dialog and returns
     * false, so the caller has to check again later. From API 30 it checks all-files access, on
     * API 24 to 29 one runtime permission, and API 23 and below counts as granted.
     */
    public final boolean checkStoragePermission() {
        permissionGranted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                // Drops any dialog left from an earlier call so only one is ever on screen.
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                    permissionDialog = null;
                }
                DialogBuilder builder = new DialogBuilder(this);
                DialogParams params = (DialogParams) builder.params;
                params.title = params.context.getText(R.string.tip_str);
                params.message = params.context.getText(R.string.after_permission);
                params.negativeText = params.context.getText(R.string.cancel);
                // Only the API 30+ dialog gets a cancel button. The lower-API dialog below has
                // only a confirm button, and the two use different DialogActionListener codes.
                params.negativeListener = new DialogCancelListener(6);
                params.positiveText = params.context.getText(R.string.confirm);
                params.positiveListener = new DialogActionListener(0, this);
                permissionDialog = builder.create();
                permissionDialog.show();
            } else {
                permissionGranted = true;
            }
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(WebViewActivity2.this, StringDecoder.decode("")) != PackageManager.PERMISSION_GRANTED) {
                    if (permissionDialog != null) {
                        permissionDialog.dismiss();
                        permissionDialog = null;
                    }
                    DialogBuilder builder = new DialogBuilder(this);
                    DialogParams params = (DialogParams) builder.params;
                    params.title = params.context.getText(R.string.tip_str);
                    params.message = params.context.getText(R.string.after_permission);
                    params.positiveText = params.context.getText(R.string.confirm);
                    params.positiveListener = new DialogActionListener(1, this);
                    permissionDialog = builder.create();
                    permissionDialog.show();
                } else {
                    permissionGranted = true;
                }
            } else {
                permissionGranted = true;
            }
        }
        return permissionGranted;
    }

    /**
     * Sets the current primary clip again, then overwrites it with setText.
     * getSystemService(Class) needs API 23. An exception from either call is swallowed, and one
     * thrown by the first call also skips setText.
     */
    public final void clearClipboard() {
        ClipboardManager clipboard = getSystemService(ClipboardManager.class);
        if (clipboard != null) {
            try {
                clipboard.setPrimaryClip(clipboard.getPrimaryClip());
                clipboard.setText("");
            } catch (Exception e) {
                // 忽略某些设备可能的异常
            }
        }

    }


    /**
     * Skipped entirely when there is no X5 view or it exposes no extension object. Otherwise three
     * options go in one Bundle through invokeMiscMethod.
     */
    public final void applyX5Options() {
        if (x5WebView != null && x5WebView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean(StringDecoder.decode(""), true);
            data.putBoolean(StringDecoder.decode(""), false);
            data.putInt(StringDecoder.decode(""), 2);
            x5WebView.getX5WebViewExtension().invokeMiscMethod(StringDecoder.decode(""), data);
        }
    }

    /**
     * Without a confirm dialog, two back presses within 2000 ms exit. For example, with the last
     * press at 5 000 ms, a press at 10 000 ms gives 5 000 > 2 000, so it shows the toast and
     * stores 10 000; a press at 11 500 ms gives 1 500, so it exits.
     */
    public final void handleBackExit() {
        if (!AppConfig.confirmExit) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.tip_exit_browser), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                // System.exit ends the whole process right after finish(), so later lifecycle
                // callbacks such as onDestroy are not guaranteed to run.
                System.exit(0);
            }
            return;
        }
        // Confirm mode. The decision is left to the dialog's listeners and this method returns at
        // once.
        PromptDialog dialog = new PromptDialog(this);
        dialog.message = activity.getString(R.string.tip_str);
        dialog.htmlBody = getString(R.string.exit_confirm);
        dialog.positiveText = activity.getString(R.string.confirm);
        dialog.positiveListener = new DialogActionListener(3, this);
        dialog.negativeText = getString(R.string.cancel);
        dialog.negativeListener = new DialogCancelListener(7);
        dialog.show();
    }

    /**
     * Initializes UMConfigure when a key is configured, then may request runtime permissions with
     * code 1. The flag string must split into exactly four booleans: storage, phone, camera and
     * location. Any other count requests nothing. Boolean.parseBoolean is true only for "true", in
     * any case.
     */
    public final void requestRuntimePermissions() {
        if (!AppConfig.umengKey.equals("")) {
            // 初始化UMeng
            UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        }
        if (AppConfig.permissionsEnabled) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                String[] split = AppConfig.permissionFlags.split("");
                ArrayList<String> permissions = new ArrayList<>();
                boolean isRequestPermission = false;
                // For example, four parts true, false, true, false select storage (two
                // permissions) and camera (one), so up to three permissions are listed.
                if (split.length == 4) {
                    boolean storage = Boolean.parseBoolean(split[0]);
                    boolean phone = Boolean.parseBoolean(split[1]);
                    boolean camera = Boolean.parseBoolean(split[2]);
                    boolean location = Boolean.parseBoolean(split[3]);
                    if (storage) {
                        String permission_1 = StringDecoder.decode("");
                        // The first check assigns rather than ORs, which is fine because nothing
                        // set the flag before it.
                        isRequestPermission = ContextCompat.checkSelfPermission(WebViewActivity2.this, permission_1) != PackageManager.PERMISSION_GRANTED;
                        String permission_2 = StringDecoder.decode("");
                        isRequestPermission = isRequestPermission || ContextCompat.checkSelfPermission(WebViewActivity2.this, permission_2) != PackageManager.PERMISSION_GRANTED;
                        permissions.add(permission_1);
                        permissions.add(permission_2);

                    }
                    if (phone) {
                        String permission_1 = StringDecoder.decode("");
                        isRequestPermission = isRequestPermission || ContextCompat.checkSelfPermission(WebViewActivity2.this, permission_1) != PackageManager.PERMISSION_GRANTED;
                        permissions.add(permission_1);
                    }
                    if (camera) {
                        String permission_1 = StringDecoder.decode("");
                        isRequestPermission = isRequestPermission || ContextCompat.checkSelfPermission(WebViewActivity2.this, permission_1) != PackageManager.PERMISSION_GRANTED;
                        permissions.add(permission_1);
                    }
                    if (location) {
                        String permission_1 = StringDecoder.decode("");
                        String permission_2 = StringDecoder.decode("");
                        // Because of short-circuiting, once one check has found a missing
                        // permission the later checks are skipped. Every selected permission is
                        // still added to the list.
                        isRequestPermission = isRequestPermission || ContextCompat.checkSelfPermission(WebViewActivity2.this, permission_2) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(WebViewActivity2.this, permission_1) != PackageManager.PERMISSION_GRANTED;
                        permissions.add(permission_2);
                        permissions.add(permission_1);
                    }
                }
                // When anything is missing, the whole list is requested, already granted entries
                // included. onRequestPermissionsResult then looks only at the first result.
                if (isRequestPermission) {
                    //动态申请权限
                    ActivityCompat.requestPermissions(WebViewActivity2.this, permissions.toArray(new String[0]), 1);
                }
            }
        }
    }

    /**
     * Max 100 so page progress values from 0 to 100 map onto it directly. If the custom drawable
     * can't be applied, the default look stays.
     */
    public final void initProgressBar() {
        this.progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setMax(100);
        try {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_webview));
        } catch (Exception ignored) {
        }
    }

    /**
     * Has three paths chosen by URL prefix: a prefix that posts a payload to the web view, inline
     * base64 image data saved as a PNG, and any other URL probed over the network and then handed
     * to DownloadNameTask. Returns false when saving is disabled or the probe rejects the URL.
     */
    public final boolean saveImageOrOpen(final Activity context, String url) {
        if (!AppConfig.imageSaveEnabled) {
            NameRules.showMessage(context, context.getString(R.string.noopen_image_save));
            return false;
        }
        if (url.startsWith(StringDecoder.decode(""))) {
            NameRules.showMessage(WebViewActivity2.this, context.getString(R.string.start_save_image));
            // Only this narrower prefix builds a payload. The URL appears twice in it, and it goes
            // to ActionTask code 9 on the web view's queue. The outer branch still returns true
            // when the inner prefix doesn't match.
            if (url.startsWith(StringDecoder.decode(""))) {
                final String inner = StringDecoder.decode("") + url + StringDecoder.decode("") + url + StringDecoder.decode("");
                final String payload = StringDecoder.decode("") + inner;
                currentWebView.post(new ActionTask(WebViewActivity2.this, 9, payload));
            }
            return true;
        }
        if (url.startsWith(StringDecoder.decode(""))) {
            NameRules.showMessage(WebViewActivity2.this, context.getString(R.string.start_save_image));
            // Makes a 10-character name from indices 0 to 8 of a constant alphabet, which must
            // therefore hold at least 9 characters. That gives 9^10 = 3 486 784 401 possible
            // names, and collisions are not checked.
            Random random = new Random();
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < 10; i++) {
                int number = random.nextInt(9);
                stringBuffer.append(StringDecoder.decode("").charAt(number));
            }
            String randomName = stringBuffer.toString();
            Bitmap bitmap = null;
            if (!url.isEmpty()) {
                String base64Data = url;
                // When the marker is present, only the text after the first split point is
                // decoded. Bad base64 makes Base64.decode throw IllegalArgumentException, which
                // this method does not catch.
                if (url.contains("")) {
                    base64Data = url.split("")[1];
                }
                byte[] imageBytes = Base64.decode(base64Data, Base64.DEFAULT);
                // decodeByteArray returns null for bytes that are not an image, and that leads to
                // the error toast below.
                bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            }
            if (bitmap == null) {
                AppUtils.showToast(WebViewActivity2.this, StringDecoder.decode(""));
            } else {
                int version = Build.VERSION.SDK_INT;
                String savedMessage = StringDecoder.decode("");
                String mimeType = StringDecoder.decode("");
                String extension = StringDecoder.decode("");
                // From API 29 the image is saved as a MediaStore insert with its name, MIME type
                // and a relative path under Pictures, instead of a raw file path.
                if (version >= Build.VERSION_CODES.Q) {
                    ContentValues values = new ContentValues();
                    values.put(StringDecoder.decode(""), randomName + extension);
                    values.put(StringDecoder.decode(""), mimeType);
                    String path = Environment.DIRECTORY_PICTURES + StringDecoder.decode("");
                    values.put(StringDecoder.decode(""), path);
                    ContentResolver resolver = getContentResolver();
                    Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    boolean saved = false;
                    if (uri != null) {
                        try {
                            OutputStream fos = resolver.openOutputStream(uri);
                            if (fos != null) {
                                // Always written as PNG whatever the MIME and extension constants
                                // say. PNG is lossless, so the quality argument has no effect.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.close();
                                saved = true;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Toasts only on success; a failed write shows nothing.
                    if (saved) {
                        AppUtils.showToast(WebViewActivity2.this, savedMessage);
                    }
                } else {
                    // Before API 29 it writes a real file in a subdirectory of the public Pictures
                    // directory, creating the directory first when it is missing.
                    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    dir = new File(dir, StringDecoder.decode(""));
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    String fileName = randomName + extension;
                    File imageFile = new File(dir, fileName);
                    FileOutputStream fos;
                    boolean success = false;
                    try {
                        fos = new FileOutputStream(imageFile);
                        // Success also depends on compress returning true, not just on the stream
                        // closing without an exception.
                        boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                        success = compressed;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (success) {
                        // Scanning registers the new file with the media store so gallery apps can
                        // list it, and MediaScanLogger receives the completion callback.
                        MediaScannerConnection.scanFile(WebViewActivity2.this, new String[] {imageFile.getAbsolutePath()},
                                new String[] {mimeType}, new MediaScanLogger());
                        AppUtils.showToast(WebViewActivity2.this, savedMessage);
                    }
                }
            }
            return true;
        }
        // Opens the URL and reads its headers synchronously on the calling thread. Any exception
        // makes the method return false without starting a download.
        try {
            // 检测图片链接是否可用
            URL cUrl;
            HttpURLConnection conn;
            cUrl = new URL(url);
            conn = (HttpURLConnection) cUrl.openConnection();
            if (url.startsWith(StringDecoder.decode(""))) {
                conn = (HttpsURLConnection) cUrl.openConnection();
            } else {
                conn = (HttpURLConnection) cUrl.openConnection();
            }

            conn.setRequestMethod("GET");
            // getHeaderFields sends the request, so the header checks below work on the live
            // response.
            Map<String, List<String>> headerMap = conn.getHeaderFields();
            List<String> headerValues = headerMap.get(StringDecoder.decode(""));
            // No download is started when this header is missing or contains the marker, and false
            // tells the caller so.
            if (headerValues == null) {
                conn.disconnect();
                return false;
            }
            if (headerValues.toString().contains(StringDecoder.decode(""))) {
                conn.disconnect();
                return false;
            }
            List<String> extraValues = headerMap.get(StringDecoder.decode(""));
            if (extraValues != null) {
                // Stored under the URL in NameRules as the List.toString form of the values, for
                // example "[value]".
                NameRules.put(url, extraValues.toString());
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        DownloadNameTask task = new DownloadNameTask(WebViewActivity2.this, context, url);
        // DownloadNameTask is run directly when the caller is on the thread recorded as main, and
        // is posted to the main handler otherwise.
        if (AppState.mainThreadId == android.os.Process.myTid()) {
            task.run();
        } else {
            AppState.mainHandler.post(task);
        }

        return true;
    }

    /**
     * Builds the start URL: a random pick when the configured value holds several entries, then a
     * separator and parameter, then a 10-hex-digit device fingerprint. The URL from the launching
     * intent, if any, is loaded instead, but currentUrl still holds the computed value.
     */
    public final void loadHomeUrl() {
        currentUrl = AppConfig.homeUrl;
        if (currentUrl.contains("")) {
            String[] urls = currentUrl.split("");
            int index = new Random().nextInt(urls.length);
            currentUrl = urls[index];
        }
        String separator = "";
        if (currentUrl.contains("")) {
            separator = "";
        }
        currentUrl += separator + StringDecoder.decode("");
        int n = CoreConstants.CODE;
        // device id
        ContentResolver cr = getContentResolver();
        // The fingerprint source joins a secure setting, the package name and Build.SERIAL. On
        // recent Android versions Build.SERIAL gives ordinary apps a fixed placeholder, so there
        // only the first two parts vary.
        String deviceId = Settings.Secure.getString(cr, StringDecoder.decode("")) + getPackageName() + Build.SERIAL;
        try {
            String algorithm = "";
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] result = md.digest(deviceId.getBytes());
            StringBuilder sb = new StringBuilder();
            for (int i = 0, length = result.length; i < length; i++) {
                int b = result[i];
                // The mask turns signed bytes into 0 to 255, and the zero padding keeps two hex
                // digits per byte. For example, bytes 0x0A and 0xFF give "0aff", so the first 10
                // characters cover exactly the first 5 digest bytes.
                int x = b & 0xff;
                String t = Integer.toHexString(x);
                if (t.length() < 2) {
                    sb.append(0);
                }
                sb.append(t);
            }
            deviceId = sb.toString().substring(0, 10);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        currentUrl += deviceId;
        topBar.setVisibility(View.VISIBLE);
        if (this.initialUrl == null) {
            loadUrl(currentUrl);
        } else {
            loadUrl(this.initialUrl.toString());
        }
        bottomBar.setVisibility(View.GONE);
    }


    /**
     * Runs on the main thread for the EventBus registration made in onCreate. Code 33221 loads
     * event.data, and code 332341 starts HintCountdownTimer in mode 1. The codes must match what
     * the posting side uses.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(Event event) {
        if (event.code == 33221) {
            loadUrl(event.data);
        }
        if (event.code == 332341) {
            new HintCountdownTimer(this, 1).start();
        }
    }

    /**
     * Does nothing while no engine is attached. Any exception is swallowed, so a failed load gives
     * no error to the caller. requestFocus sends keys and input to the page afterwards.
     */
    public final void loadUrl(String url) {
        try {
            if (currentWebView == null) {
                return;
            }
            if (currentWebView instanceof BrowserWebView) {
                x5WebView.loadUrl(url);
            } else {
                systemWebView.loadUrl(url);
            }
            currentWebView.requestFocus();
        } catch (Exception e) {
        }
    }

    /**
     * Handles only request code 10000, and only when the active engine's callback is waiting. A
     * multi-select's ClipData becomes an array of Uris. A cancel, or a missing data intent,
     * delivers null so the page sees the pick as dismissed.
     */
    public final void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (currentWebView instanceof BrowserWebView) {
            if (requestCode == 10000 && fileChooserCallback != null) {
                Uri[] uris = null;
                if (resultCode == RESULT_OK && data != null) {
                    String dataString = data.getDataString();
                    android.content.ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        uris = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            uris[i] = clipData.getItemAt(i).getUri();
                        }
                    }
                    // When both are present, the single data string replaces the clip array, so a
                    // multi-select that also sets data delivers only one file.
                    if (dataString != null)
                        uris = new Uri[] {Uri.parse(dataString)};
                }
                fileChooserCallback.onReceiveValue(uris);
                fileChooserCallback = null;
            } else {
                return;
            }
        } else {
            if (requestCode == 10000 && systemFileCallback != null) {
                Uri[] uris = null;
                if (resultCode == RESULT_OK && data != null) {
                    String dataString = data.getDataString();
                    android.content.ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        uris = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            uris[i] = clipData.getItemAt(i).getUri();
                        }
                    }
                    if (dataString != null)
                        uris = new Uri[] {Uri.parse(dataString)};
                }
                systemFileCallback.onReceiveValue(uris);
                systemFileCallback = null;
            }
        }
    }
    /**
     * The order matters. RESULT_CANCELED first answers every waiting callback with null, so by the
     * time the 10000 block runs all callbacks are null and it returns early instead of answering
     * twice. RESULT_OK with code 11 delivers pendingFileUri.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        String result = StringDecoder.decode("") + requestCode + StringDecoder.decode("") + resultCode
                + StringDecoder.decode("") + data;
        Log.e("", result);

        if (resultCode == RESULT_OK) {
            if (currentWebView instanceof BrowserWebView) {
                if (requestCode == 0) {
                }
                else if (requestCode == 11) {
                    // On the X5 path the array callback is preferred, and the legacy single-Uri
                    // callback is answered only when no array callback is waiting.
                    if (fileChooserCallback != null) {
                        fileChooserCallback.onReceiveValue(new Uri[] {pendingFileUri});
                        fileChooserCallback = null;
                    } else if (legacyFileCallback != null) {
                        legacyFileCallback.onReceiveValue(pendingFileUri);
                        legacyFileCallback = null;
                    }
                }
            } else {
                if (requestCode == 0) {
                } else if (requestCode == 11) {
                    if (systemFileCallback != null) {
                        systemFileCallback.onReceiveValue(new Uri[] {pendingFileUri});
                        systemFileCallback = null;
                    }
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            cancelFileCallbacks();
        }

        // Runs after the result-code block, which on cancel has already cleared the callbacks.
        if (requestCode == 10000) {
            if (currentWebView instanceof BrowserWebView) {
                if (legacyFileCallback == null && fileChooserCallback == null) {
                    return;
                }
                // 处理文件选择结果
                Uri result1 = null;
                if (data != null && resultCode == RESULT_OK) {
                    // The legacy callback can only take one Uri, so it gets data.getData() and any
                    // clip items are ignored.
                    result1 = data.getData();
                }

                // 处理两种可能的回调方式
                if (this.fileChooserCallback != null) {
                    handleFileChooserResult(requestCode, resultCode, data);
                } else if (legacyFileCallback != null) {
                    legacyFileCallback.onReceiveValue(result1);
                    legacyFileCallback = null;
                }

            } else {
                if (systemFileCallback == null) {
                    return;
                }
                // 处理文件选择结果
                Uri result1 = null;
                if (data != null && resultCode == RESULT_OK) {
                    result1 = data.getData();
                }
                if (systemFileCallback != null) {
                    handleFileChooserResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * History goes first and the exit flow second. With a null currentWebView the instanceof test
     * is false, and the null check stops before systemWebView is touched, so back goes straight to
     * handleBackExit.
     */
    @Override
    public final void onBackPressed() {
        if (currentWebView instanceof BrowserWebView) {
            if (currentWebView != null && x5WebView.canGoBack()) {
                x5WebView.goBack(); // You can go back in the WebView
            } else {
                handleBackExit();
            }
        } else {
            if (currentWebView != null && systemWebView.canGoBack()) {
                systemWebView.goBack();
            } else {
                handleBackExit();
            }
        }
    }

    /**
     * Window flags and requestWindowFeature are set before setContentView, because a window
     * feature requested after content is set throws. The view lookups and listeners come after
     * inflation.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        if (AppConfig.fullscreen) {
            Window window = getWindow();
            final int SDK_INT = Build.VERSION.SDK_INT;
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            // From API 28 CutoutHelper adjusts the window attributes for display cutouts before
            // they are applied again.
            if (SDK_INT >= Build.VERSION_CODES.P) {
                CutoutHelper.apply(attributes);
            }
            getWindow().setAttributes(attributes);
            int options = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(options);
            window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.setFormat(PixelFormat.TRANSLUCENT);
            if (SDK_INT > Build.VERSION_CODES.O) {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            int fullscreenFlag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setFlags(fullscreenFlag, fullscreenFlag);

        }
        // 设置状态栏颜色
        if (!"".equals(AppConfig.statusBarColor)) {
            AppUtils.setStatusBarTheme(this, android.graphics.Color.parseColor(AppConfig.statusBarColor));
        }
        if (!"".equals(AppConfig.orientation)) {
            int screenOrientation = "".equals(AppConfig.orientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            setRequestedOrientation(screenOrientation);
        }
        // When the launch only brought an existing task to the front, this extra instance finishes
        // at once, and the return skips the rest of the setup.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        Hashtable<String, String> saveObject = PrefsRegistry.values;
        String k = StringDecoder.decode("");
        String storedValue = saveObject.containsKey(k) ? saveObject.get(k) : "";
        boolean enableService = storedValue.equals("");
        // enableService is forced true when the service mode is off. Runtime permissions are
        // requested only when it is true.
        if (!AppConfig.serviceEnabled) {
            enableService = true;
        }
        if (enableService) {
            requestRuntimePermissions();
        }
        setContentView(R.layout.app_web_view);

        // Initialize popup menu
        View menuView = getLayoutInflater().inflate(R.layout.popup_menu, null);
        popupMenu = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupMenu.setOutsideTouchable(true);

        // Set popup menu click listeners
        menuView.findViewById(R.id.share).setOnClickListener(new ActionClickListener(this, 5));

        menuView.findViewById(R.id.nav_forward).setOnClickListener(new ActionClickListener(this, 11));

        EventBus eventBus = EventBus.getDefault();
        boolean registered;
        // register throws when the same subscriber is registered twice, so it is guarded by
        // isRegistered checked under the bus lock.
        synchronized (eventBus) {
            registered = eventBus.isRegistered(this);
        }
        if (!registered) {
            EventBus.getDefault().register(this);
        }

        // Get initial URL from intent
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // A null getData() throws NullPointerException, and a scheme java.net.URL does not
                // know throws MalformedURLException. Either way initialUrl stays null and
                // loadHomeUrl uses its computed URL.
                initialUrl = new URL(intent.getData().toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception ignored) {
            }
        }

        // Handle window features
        try {
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception ignored) {
        }

        // Initialize UI elements
        bottomBar = (ViewGroup) findViewById(R.id.bottom_bar);
        topBar = (ViewGroup) findViewById(R.id.address_bar);

        // Handle secure mode
        if (!AppConfig.screenshotAllowed) {
            // FLAG_SECURE keeps the window's content out of screenshots and screen recordings.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Initialize navigation buttons and URL bar
        backNavButton = (ImageButton) findViewById(R.id.back_btn);
        forwardNavButton = (ImageButton) findViewById(R.id.forward_btn);
        reloadButton = (ImageButton) findViewById(R.id.refresh);
        stopButton = (ImageButton) findViewById(R.id.stop);
        urlEditText = (EditText) findViewById(R.id.url);
        menuButton = (ImageButton) findViewById(R.id.menu);

        logoView = (ImageView) findViewById(R.id.logo);

        findViewById(R.id.nav_bar).setVisibility(AppConfig.showNavBar ? View.VISIBLE : View.GONE);
        findViewById(R.id.menu_bar).setVisibility(AppConfig.showMenuBar ? View.VISIBLE : View.GONE);

        backNavButton.setOnClickListener(new ActionClickListener(this, 4));
        forwardNavButton.setOnClickListener(new ActionClickListener(this, 6));
        urlEditText.setOnKeyListener(new EnterKeyListener(this));
        menuButton.setOnClickListener(new ActionClickListener(this, 7));
        urlEditText.setOnFocusChangeListener(new FocusChangeListener(this));
        urlEditText.addTextChangedListener(new SearchTextWatcher(this));
        stopButton.setOnClickListener(new ActionClickListener(this, 8));
        reloadButton.setOnClickListener(new ActionClickListener(this, 9));
        logoView.setOnClickListener(new ActionClickListener(this, 10));

        // Queued with a 10 ms delay rather than handled inline; onDestroy removes it if the
        // activity goes away first.
        uiHandler.sendEmptyMessageDelayed(1, 10);

        // Show notice if configured
        if (AppConfig.noticeEnabled) {
            String message = AppConfig.noticeMessage;
            String data = AppConfig.noticeData;
            boolean opened = AppConfig.noticeCancelable;
            // The notice cannot be dismissed by back or by tapping outside. Only its two buttons
            // close it.
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.tip_str)).setMessage(message)
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.cancel), new ConfirmListener(opened))
                    .setPositiveButton(getString(R.string.confirm), new DialogClickListener(data, 2, WebViewActivity2.this)).create();
            if (!opened) {
                dialog.setCancelable(false);
            }
            dialog.show();
        }

        // Check for updates if enabled
        if (AppConfig.updateEnabled) {
            String url = AppConfig.updateUrl;
            boolean mode = AppConfig.updateForced;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                String permission = StringDecoder.decode("");
                boolean isRequestPermission = ContextCompat.checkSelfPermission(WebViewActivity2.this, permission) != PackageManager.PERMISSION_GRANTED;
                if (isRequestPermission) {
                    // requestPermissions is asynchronous, so the update thread below starts before
                    // the user answers the permission prompt.
                    ActivityCompat.requestPermissions(WebViewActivity2.this, new String[] {StringDecoder.decode(""), permission}, 1);
                }
            }
            new Thread(new UpdateChecker(mode, WebViewActivity2.this, url)).start();
        }

        // When an expiry date is stored it is parsed with new Date(String) and compared with now.
        // compareTo is 0 or less for a date now or in the past, which shows a blocking dialog and
        // marks the code as expired. A future date gives 1 and shows a toast with the formatted
        // date. An unparseable stored date throws IllegalArgumentException.
        if (AppConfig.activationEnabled) {
            String welcome = AppConfig.activationText;
            String mark = AppConfig.activationCode;
            final String k2 = StringDecoder.decode("");
            int b = CoreConstants.CODE;
            SimpleDateFormat df;
            boolean expired = false;
            String tmp = getPreferences(Context.MODE_PRIVATE).getString(StringDecoder.decode(""), "");
            if (!tmp.equals("")) {
                String tmp2 = getPreferences(Context.MODE_PRIVATE).getString(k2, "");
                Date date = new Date(tmp2);
                Date endDate = new Date();
                long n = date.compareTo(endDate);
                if (n <= 0) {
                    final AlertDialog dialog;
                    dialog = new AlertDialog.Builder(WebViewActivity2.this).create();
                    dialog.setMessage(StringDecoder.decode(""));
                    dialog.setTitle(StringDecoder.decode(""));
                    dialog.setCancelable(false);
                    ConfirmListener listener = new ConfirmListener(this, welcome, mark);
                    String negativeButton = StringDecoder.decode("");
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButton, listener);
                    dialog.show();
                    expired = true;
                } else {
                    String prefix = StringDecoder.decode("");
                    df = new SimpleDateFormat(StringDecoder.decode(""));
                    tmp = getPreferences(Context.MODE_PRIVATE).getString(k2, "");
                    Date date2 = new Date(tmp);
                    String result = df.format(date2);
                    Toast toast = Toast.makeText(WebViewActivity2.this, prefix + result + StringDecoder.decode(""), Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            // 已过期时不再检查设备码
            if (!expired) {
                tmp = getPreferences(Context.MODE_PRIVATE).getString(StringDecoder.decode(""), "");
                // Two stored preferences decide the copy dialog: in one branch it appears only
                // when the stored code differs from AppUtils.getDeviceCode, in the other it always
                // appears.
                if (tmp.equals("")) {
                    tmp = getPreferences(Context.MODE_PRIVATE).getString(StringDecoder.decode(""), "");
                    if (!tmp.equals(AppUtils.getDeviceCode(WebViewActivity2.this))) {
                        AppUtils.showCopyDialog(WebViewActivity2.this, welcome, mark);
                    }
                } else {
                    AppUtils.showCopyDialog(WebViewActivity2.this, welcome, mark);
                }
            }
        }

        // Initialize bottom bar
        if (AppConfig.serviceEnabled) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }

        EditText unusedEditText = new EditText(WebViewActivity2.this);
        unusedEditText.setOnTouchListener(new EditTouchListener(2));

        titleText = (TextView) findViewById(R.id.title);
        backButton = (Button) findViewById(R.id.back);
        forwardButton = (Button) findViewById(R.id.forward);
        refreshButton = (Button) findViewById(R.id.reload);
        toolbarView = findViewById(R.id.toolbar);

        if (!AppConfig.screenshotAllowed) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        if (AppConfig.serviceEnabled) {
            final RelativeLayout webviewParent = (RelativeLayout) findViewById(R.id.activity_main);
            final ImageView btnHome = (ImageView) findViewById(R.id.home);
            errorWebView = (WebView) findViewById(R.id.error_webview);
            errorContainer = (FrameLayout) findViewById(R.id.error_container);
            final TextView btnHelp = (TextView) findViewById(R.id.help);
            final TextView btnContact = (TextView) findViewById(R.id.contacts);
            loadingContainer = (FrameLayout) findViewById(R.id.loading_container);
            counterView = (TextView) findViewById(R.id.text_counter);
            // Without service permission and with the agreement on, errorContainer is shown and
            // the counter hidden; otherwise the container is hidden.
            if (!enableService && AppConfig.agreementEnabled) {
                if(counterView != null) counterView.setVisibility(View.GONE);
                if(errorContainer != null) errorContainer.setVisibility(View.VISIBLE);
            } else {
                if(errorContainer != null) errorContainer.setVisibility(View.GONE);
                if (AppConfig.agreementEnabled) {
                    Hashtable<String, String> groups = PrefsRegistry.values;
                    final String k_1 = StringDecoder.decode("");

                    String savedValue = groups.containsKey(k_1) ? groups.get(k_1) : "";

                    // Starts a fresh instance and finishes this one. finish() does not stop
                    // execution, so the listener setup below still runs on the finishing instance.
                    if (!savedValue.equals("")) {
                        startActivity(new Intent(WebViewActivity2.this, WebViewActivity2.class));
                        finish();
                    }
                }
            }

            btnHelp.setOnClickListener(new ActionClickListener(this, 12));
            btnContact.setOnClickListener(new ActionClickListener(this, 13));
            btnHome.setOnClickListener(new HideOnClickListener(WebViewActivity2.this, enableService,0));
            counterView.setOnClickListener(new HideOnClickListener(WebViewActivity2.this, enableService,1));
            findViewById(R.id.service_privacy).setOnClickListener(new ActionClickListener(WebViewActivity2.this, 14));
            findViewById(R.id.service_agreement).setOnClickListener(new ActionClickListener(WebViewActivity2.this, 0));
            findViewById(R.id.service_close).setOnClickListener(new ActionClickListener(WebViewActivity2.this, 1));
            counterView.setVisibility(View.GONE);
            // The countdown in mode 0 starts only when the agreement is off or service is enabled.
            // showCounter decides whether the counter is visible.
            if (!AppConfig.agreementEnabled || enableService) {
                counterView.setVisibility(AppConfig.showCounter ? View.VISIBLE : View.GONE);
                new HintCountdownTimer(WebViewActivity2.this, 0).start();
            }
        }
    }
    @Override
    public final void onDestroy() {
        // Balances the registration made in onCreate. Only the engine chosen by the instanceof
        // test is destroyed.
        EventBus.getDefault().unregister(this);
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        // 正常清理
        if (currentWebView != null) {
            if (currentWebView instanceof BrowserWebView) {
                x5WebView.destroy();
            } else {
                systemWebView.destroy();
            }
        }
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Special back handling runs only while AppState.initialized is true, and clearing it here
        // means it runs once each time the flag is set. Orientation and fullscreen are applied
        // again before navigation is considered.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && AppState.initialized) {
            AppState.initialized = false;
            String orientation = AppConfig.orientation;
            if (!"".equals(orientation)) {
                int screenOrientation = "".equals(AppConfig.orientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                setRequestedOrientation(screenOrientation);
            }
            // 设置sts bar 配置
            applyFullscreen(AppConfig.fullscreen);
            if (AppConfig.backNavigates) {
                if (currentWebView instanceof BrowserWebView) {
                    if (currentWebView != null && x5WebView.canGoBack()) {
                        x5WebView.goBack();
                        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                            updateNavButtons();
                        }
                        // Consuming the event stops the framework's default back handling for this
                        // key press.
                        return true;// 消耗事件
                    } else {
                        // Passing the key to super lets the framework run its usual back handling,
                        // which ends in onBackPressed.
                        return super.onKeyDown(keyCode, event);
                    }
                } else {
                    if (currentWebView != null && systemWebView.canGoBack()) {
                        systemWebView.goBack();
                        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                            updateNavButtons();
                        }
                        return true;// 消耗事件
                    } else {
                        return super.onKeyDown(keyCode, event);
                    }
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // Loads the new intent's data URL into the existing engine. setIntent is not called, so
        // getIntent() still returns the intent that created the activity.
        if (intent != null && currentWebView != null && intent.getData() != null) {
            loadUrl(intent.getData().toString());
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both request sites use code 1 and only the first grant result is read. For example, if
        // three permissions were asked and only the second was granted, this stays false.
        if (requestCode == 1) {
            permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    // 全屏时恢复沉浸式界面
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system drops immersive flags when dialogs or system bars take focus, so they are set
        // again each time the window regains focus.
        if (AppConfig.fullscreen) {
            if (hasFocus) {
                int options = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
                getWindow().getDecorView().setSystemUiVisibility(options);
            }
        }
    }


    // 处理搜索逻辑
    public final void onSearchSubmitted(String query) {
        // The query is shown in the bar, then checked against four substrings in order and the
        // first match loads its URL. When none matches, nothing loads.
        urlEditText.setText(query);
        if (query.contains(StringDecoder.decode(""))) {
            loadUrl(StringDecoder.decode(""));
        } else if (query.contains(StringDecoder.decode(""))) {
            loadUrl(StringDecoder.decode(""));
        } else if (query.contains(StringDecoder.decode(""))) {
            loadUrl(StringDecoder.decode(""));
        } else if (query.contains(StringDecoder.decode(""))) {
            loadUrl(StringDecoder.decode(""));
        }
    }

    /**
     * The keyboard is closed first so the list isn't covered. The item listener gets row positions
     * in this array's order, so reordering the array changes which action each row triggers.
     */
    public final void showShareDialog() {
        AppUtils.closeInput(WebViewActivity2.this);
        final String[] urlOptions = new String[] {getString(R.string.copy_url), getString(R.string.open_as_other_browser),
                getString(R.string.share_str),};
        DialogBuilder builder = new DialogBuilder(this);
        DialogParams params = (DialogParams) builder.params;
        params.items = urlOptions;
        params.itemListener = new DialogActionListener(2, this);
        // Uses this package's DialogCancelListener, which takes the activity, not the
        // integer-coded one imported from app.browser.
        params.cancelListener = new app.browser3.DialogCancelListener(this);

        builder.create().show();
    }

    /**
     * Null tells the page its pick was cancelled. Clearing afterwards keeps a later result from
     * answering the same request again. Only the active engine's callbacks are touched.
     */
    public final void cancelFileCallbacks() {
        if (currentWebView instanceof BrowserWebView) {
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(null);
                fileChooserCallback = null;
            }
            if (legacyFileCallback != null) {
                legacyFileCallback.onReceiveValue(null);
                legacyFileCallback = null;
            }
        } else {
            if (systemFileCallback != null) {
                systemFileCallback.onReceiveValue(null);
                systemFileCallback = null;
            }
        }
    }

    /**
     * The nav and menu bars are toggled only when configured visible, so a bar turned off in
     * AppConfig never reappears here. setFlags with 0 under the FLAG_FULLSCREEN mask clears the
     * flag, and with the flag itself sets it.
     */
    public final void applyFullscreen(boolean fullscreen) {
        if (AppConfig.showNavBar) {
            findViewById(R.id.nav_bar).setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        }

        if (AppConfig.showMenuBar) {
            findViewById(R.id.menu_bar).setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        }

        // 加载条
        findViewById(R.id.progress).setVisibility(fullscreen ? View.GONE : View.VISIBLE);

        activity.getWindow().setFlags(fullscreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
