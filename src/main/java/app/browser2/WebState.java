/*
 * A Handler whose role is fixed by the constructor that ran. Mode 0 holds a weak reference to a
 * CameraActivity and turns scan messages 101 and 102 into an EventBus post or a toast, then
 * finishes the activity. Mode 1 reads target as a weak reference to a dialog and forwards button
 * clicks to the listener in message.obj, or dismisses the dialog. Mode 2 holds a WebViewActivity2
 * directly. On message 1 it builds that activity's web view, using either the Tencent X5 engine or
 * the platform WebView, and then wires up settings, listeners, cookies and the pull-to-refresh
 * container.
 */
package app.browser2;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.utils.TbsLog;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

import app.browser.BrowserWebViewClient;
import app.browser.WebPageClient;
import app.browser.WebViewConfigurator;
import app.browser.WebPageController;
import app.config.AppConfig;
import app.browser3.LongClickConsumer;
import app.browser3.PeriodicRefreshTask;
import app.browser3.PullRefreshHandler;
import app.browser3.R;
import app.browser3.StringDecoder;
import app.browser3.SystemDownloadListener;
import app.browser3.TencentDownloadListener;
import app.browser3.WebViewActivity2;
import app.main.camera.activity.CameraActivity;
import app.browser3.web.SystemWebView;
import app.browser3.web.TbsWebView;
import app.browser3.web.BrowserWebView;

public final class WebState extends Handler {
    /**
     * Selects the branch in handleMessage. The CameraActivity constructor sets 0, the no-argument
     * constructor sets 1, and the WebViewActivity2 constructor sets 2. The field is final, so a
     * handler never changes role.
     */
    public final int mode;
    /**
     * Declared as Object so one field can hold either a WeakReference, which modes 0 and 1
     * dereference, or the WebViewActivity2 itself, which mode 2 casts directly. How it is read
     * therefore depends on mode.
     */
    public Object target;

    public WebState() {
        super();
        mode = 1;
        blankPlaceholder();
    }

    public WebState(CameraActivity activity) {
        super();
        mode = 0;
        // Wrapped in a WeakReference so queued messages do not keep a finished CameraActivity
        // reachable. handleMessage checks the result of get() for null before using it.
        target = new WeakReference<>(activity);
        blankPlaceholder();
    }

    public WebState(WebViewActivity2 activity) {
        super();
        mode = 2;
        // Stored as a plain reference, unlike the camera case, because mode-2 messages cast target
        // straight to WebViewActivity2.
        target = activity;
        blankPlaceholder();
    }

    public static String blankPlaceholder() {
        return "";
    }

    public static void logNoop(String tag, String msg) {}

    @Override
    public final void handleMessage(Message message)
    {
        switch (mode) {
            default:
                // In this mode, what 0 is ignored entirely and never reaches the base Handler.
                // what 1 runs the web-view setup below and then also reaches the base Handler. Any
                // other value reaches only the base Handler.
                if (message.what != 0) {
                    if (message.what == 1) {
                        // The engine flag is read when message 1 arrives, so the X5 or platform
                        // choice follows AppConfig.useX5 at that moment, not at construction.
                        final boolean useX5 = AppConfig.useX5;
                        blankPlaceholder();
                        // Directory names for geolocation and database storage, shared by both
                        // engine branches and passed to getDir, which creates private app
                        // directories.
                        final String geoPath = StringDecoder.decode("");
                        blankPlaceholder();
                        logNoop("", "");
                        final String dbPath = StringDecoder.decode("");
                        final WebViewActivity2 activity = (WebViewActivity2) target;

                        if(useX5) {
                            final String[] names = WebViewActivity2.STORAGE_PERMISSIONS;
                            /* Initializing Tencent WebView*/
                            (activity.x5WebView = (TbsWebView) (activity.currentWebView = (ViewGroup) activity.findViewById(AppConfig.newLayout ? R.id.x5_refresh_web_view: R.id.x5_web_view))).setDrawingCacheEnabled(true);
                            // The view looked up above is now both currentWebView and x5WebView.
                            // The refresh-layout id is used when AppConfig.newLayout is set, the
                            // plain id otherwise. Here the view is stretched to fill its
                            // RelativeLayout parent in both directions.
                            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            activity.currentWebView.setLayoutParams(layoutParams);
                            // Unless long press is disabled, long clicks go to a LongClickConsumer
                            // and a PeriodicRefreshTask is posted 2000 ms later. The task runs on
                            // a new Handler bound to the looper of the thread handling this
                            // message.
                            if (!AppConfig.disableLongPress) {
                                activity.currentWebView.setOnLongClickListener(new LongClickConsumer(0));
                                final Handler handler = new Handler();
                                final PeriodicRefreshTask periodicRefreshTask = new PeriodicRefreshTask(activity, handler, 0);
                                handler.postDelayed(periodicRefreshTask, 2000L);
                            }
                            // progressBar is read only after initProgressBar has run, so the
                            // controller built below receives the bar prepared by that call.
                            activity.initProgressBar();
                            activity.x5WebView.setWebViewPage(activity);
                            activity.x5WebView.setDownloadListener(new TencentDownloadListener(activity));
                            final TbsWebView x5WebView = activity.x5WebView;
                            final ProgressBar progressBar = activity.progressBar;
                            final WebViewActivity2 owner = activity.activity;
                            // The controller is not kept in any variable here. It receives the X5
                            // view, the progress bar and the activity's own activity field.
                            new WebPageController(activity, x5WebView,
                                    progressBar, owner);
                            final TbsWebView x5View = activity.x5WebView;
                            x5View.setOnLongClickListener(new ContextMenuLongClickListener(activity, x5View));
                            // The X5 settings enable file access, JavaScript, DOM storage,
                            // databases, the app cache and geolocation. Zoom is turned off,
                            // multiple windows are disallowed, and pages use a wide viewport
                            // loaded in overview mode. Mixed HTTP/HTTPS content is allowed in
                            // compatibility mode.
                            final WebSettings settings = activity.x5WebView.getSettings();
                            settings.setAllowFileAccess(true);
                            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                            settings.setSupportZoom(false);
                            settings.setBuiltInZoomControls(false);
                            settings.setDisplayZoomControls(false);
                            settings.setUseWideViewPort(true);
                            settings.setSupportMultipleWindows(false);
                            settings.setLoadWithOverviewMode(true);
                            settings.setAppCacheEnabled(true);
                            settings.setDatabaseEnabled(true);
                            settings.setDomStorageEnabled(true);
                            settings.setJavaScriptEnabled(true);
                            settings.setGeolocationEnabled(true);
                            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                            settings.setDisplayZoomControls(false);
                            settings.setUseWideViewPort(true);
                            settings.setLoadWithOverviewMode(true);
                            // The app cache size is capped only at Long.MAX_VALUE. The cache,
                            // database and geolocation stores each point at a private directory
                            // returned by getDir.
                            settings.setAppCacheMaxSize(Long.MAX_VALUE);
                            blankPlaceholder();
                            settings.setAppCachePath(activity.getDir(StringDecoder.decode(""), Context.MODE_PRIVATE).getPath());
                            settings.setDatabasePath(activity.getDir(dbPath, Context.MODE_PRIVATE).getPath());
                            settings.setGeolocationDatabasePath(activity.getDir(geoPath, Context.MODE_PRIVATE).getPath());
                            settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
                            activity.x5WebView.setWebViewClient(new BrowserWebViewClient(1, activity));
                            // The home page is loaded during setup only when AppConfig.homeOnStart
                            // is false.
                            if (!AppConfig.homeOnStart) {
                                activity.loadHomeUrl();
                            }
                            // The elapsed time is taken between two adjacent currentTimeMillis
                            // calls, so the number written to TbsLog after the decoded prefix is
                            // normally 0 or a few milliseconds.
                            final long currentTimeMillis = System.currentTimeMillis();
                            blankPlaceholder();
                            final StringBuilder sb = new StringBuilder(StringDecoder.decode(""));
                            sb.append(System.currentTimeMillis() - currentTimeMillis);
                            final String string = sb.toString();
                            blankPlaceholder();
                            logNoop("", "");
                            TbsLog.d(StringDecoder.decode(""), string);
                            // createInstance must come first because CookieSyncManager.getInstance
                            // depends on an instance having been created. applyX5Options runs
                            // between creation and the sync.
                            CookieSyncManager.createInstance(activity);
                            activity.applyX5Options();
                            CookieSyncManager.getInstance().sync();
                        }
                        else {
                            // The platform WebView path follows the same steps: lookup, layout,
                            // long press and the 2000 ms refresh task, progress bar, download
                            // listener and storage paths. WebViewConfigurator,
                            // SystemDownloadListener and WebPageClient replace the X5 classes.
                            // Saved passwords are turned off, and the app cache and
                            // setDatabaseEnabled calls are not made.
                            final String[] names = WebViewActivity2.STORAGE_PERMISSIONS;
                            (activity.systemWebView = (SystemWebView)(activity.currentWebView = (ViewGroup) activity.findViewById(AppConfig.newLayout ? R.id.system_refresh_web_view : R.id.system_web_view))).setDrawingCacheEnabled(true);
                            final RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            activity.systemWebView.setLayoutParams(layoutParams2);
                            if (!AppConfig.disableLongPress) {
                                activity.systemWebView.setOnLongClickListener(new LongClickConsumer(1));
                                final Handler handler2 = new Handler();
                                handler2.postDelayed(new PeriodicRefreshTask(activity, handler2, 1), 2000L);
                            }
                            activity.initProgressBar();
                            activity.systemWebView.setWebViewPage(activity);
                            activity.systemWebView.setDownloadListener(new SystemDownloadListener(activity));
                            final SystemWebView systemWebView = activity.systemWebView;
                            final ProgressBar progressBar2 = activity.progressBar;
                            final WebViewActivity2 owner2 = activity.activity;
                            new WebViewConfigurator(activity, systemWebView, progressBar2, owner2);
                            final SystemWebView systemView = activity.systemWebView;
                            systemView.setOnLongClickListener(new ContextMenuLongClickListenerV2(activity, systemView));
                            activity.systemWebView.setWebViewClient(new WebPageClient(1, activity));
                            final android.webkit.WebSettings settings2 = activity.systemWebView.getSettings();
                            settings2.setAllowFileAccess(true);
                            settings2.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                            settings2.setSupportZoom(false);
                            settings2.setBuiltInZoomControls(false);
                            settings2.setDisplayZoomControls(false);
                            settings2.setUseWideViewPort(true);
                            settings2.setSupportMultipleWindows(false);
                            settings2.setDomStorageEnabled(true);
                            settings2.setJavaScriptEnabled(true);
                            settings2.setGeolocationEnabled(true);
                            settings2.setSavePassword(false);
                            settings2.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                            settings2.setDisplayZoomControls(false);
                            settings2.setUseWideViewPort(true);
                            settings2.setLoadWithOverviewMode(true);
                            // The database and geolocation paths reuse the directory names decoded
                            // at the start of the setup message.
                            settings2.setDatabasePath(activity.getDir(dbPath, Context.MODE_PRIVATE).getPath());
                            settings2.setGeolocationDatabasePath(activity.getDir(geoPath, Context.MODE_PRIVATE).getPath());
                            settings2.setPluginState(android.webkit.WebSettings.PluginState.ON_DEMAND);
                            if (!AppConfig.homeOnStart) {
                                activity.loadHomeUrl();
                            }
                            System.currentTimeMillis();
                            CookieSyncManager.createInstance(activity);
                            activity.applyX5Options();
                            CookieSyncManager.getInstance().sync();
                        }
                        // The refresh container is chosen by the runtime type of currentWebView: a
                        // BrowserWebView gets the X5 refresh layout, anything else gets the system
                        // one. With AppConfig.newLayout the container is shown and the plain web
                        // view hidden; without it, the reverse.
                        if (activity.currentWebView instanceof BrowserWebView) {
                            final PtrClassicFrameLayout ptr2 = (PtrClassicFrameLayout) activity.findViewById(R.id.x5_refresh_layout);
                            activity.findViewById(R.id.x5_web_view).setVisibility(AppConfig.newLayout ? View.GONE : View.VISIBLE);
                            ptr2.setVisibility(AppConfig.newLayout ? View.VISIBLE : View.GONE);
                            // This handler serves as the last-update-time key and is passed to
                            // PullRefreshHandler, with 0 for the X5 layout and 1 for the system
                            // layout.
                            ptr2.setLastUpdateTimeRelateObject(this);
                            ptr2.setPtrHandler(new PullRefreshHandler(this, ptr2, 0));
                        } else {
                            final PtrClassicFrameLayout ptr = (PtrClassicFrameLayout) activity.findViewById(R.id.system_refresh_layout);
                            activity.findViewById(R.id.system_web_view).setVisibility(AppConfig.newLayout ? View.GONE : View.VISIBLE);
                            ptr.setVisibility(AppConfig.newLayout ? View.VISIBLE : View.GONE);
                            ptr.setLastUpdateTimeRelateObject(this);
                            ptr.setPtrHandler(new PullRefreshHandler(this, ptr, 1));
                        }
                    }
                    super.handleMessage(message);
                }

                blankPlaceholder();
                return;
            case 1: // '\001'
                // -3, -2 and -1 are DialogInterface BUTTON_NEUTRAL, BUTTON_NEGATIVE and
                // BUTTON_POSITIVE. For these, the listener in obj gets the dialog from target's
                // weak reference plus the button id. For what 1, obj itself is taken as the dialog
                // and dismissed. Other values are ignored.
                if (message.what == -3 || message.what == -2 || message.what == -1) {
                    ((DialogInterface.OnClickListener) message.obj).onClick((DialogInterface) ((WeakReference) target).get(), message.what);
                } else if (message.what == 1) {
                    ((DialogInterface) message.obj).dismiss();
                }
                blankPlaceholder();
                break;
            case 0: // '\0'
                // The activity is fetched through the weak reference. If it has been collected, or
                // the message is null, nothing happens.
                final CameraCallback cameraCallback = (CameraCallback) ((WeakReference) target).get();
                if (cameraCallback != null && message != null) {
                    final CameraActivity cameraActivity = (CameraActivity) cameraCallback;
                    final int what2 = message.what;
                    blankPlaceholder();
                    logNoop("", "");
                    // Decoded toast text shared by the 101 and 102 paths.
                    final String line1 = StringDecoder.decode("");
                    // 101 carries scan text in obj. Non-empty text is posted on the default
                    // EventBus as Event 33221, while null or empty text shows the toast. 102 only
                    // shows the toast. Both then finish the activity and dismiss progressDialog if
                    // it is set. Any other what is ignored.
                    if (what2 != 101) {
                        if (what2 == 102) {
                            Toast.makeText(cameraActivity, line1, Toast.LENGTH_SHORT).show();
                            cameraActivity.finish();
                            if (cameraActivity.progressDialog != null) {
                                cameraActivity.progressDialog.dismiss();
                            }
                        }
                    } else {
                        if (TextUtils.isEmpty((String) message.obj)) {
                            Toast.makeText(cameraActivity, line1, Toast.LENGTH_SHORT).show();
                        } else {
                            final Event event = new Event(33221);
                            event.data = (String) message.obj;
                            EventBus.getDefault().post(event);
                        }
                        cameraActivity.finish();
                        if (cameraActivity.progressDialog != null) {
                            cameraActivity.progressDialog.dismiss();
                        }
                    }
                }

                blankPlaceholder();
                break;
        }
    }

}
