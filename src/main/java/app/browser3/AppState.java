/*
 * Application subclass that prepares the process before any activity runs. attachBaseContext runs
 * first and, unless MultiDexInstaller.installed is already set, passes the APK path and data
 * directory to MultiDexInstaller.install; a failure there becomes a RuntimeException that stops
 * startup. onCreate then fills the static AppConfig fields and may pre-initialise Umeng. It also
 * publishes the instance, the main thread id and a main-thread Handler through static fields,
 * measures the screen, copies a preferences file into the shared PrefsRegistry.values table, and
 * starts the X5 engine and the OkDownload singleton. Other classes read these statics, so they
 * hold their values only after onCreate has returned.
 */
package app.browser3;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.Util;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;

import app.browser2.NameRules;
import app.browser2.PrefsRegistry;
import app.browser2.X5InitCallback;
import app.config.AppConfig;
import app.browser3.MultiDexInstaller;

public class AppState extends Application {
    public static boolean portrait = true;
    public static boolean initialized;
    /**
     * Set in onCreate; it stays null until then.
     */
    public static AppState instance;
    /**
     * Created in onCreate on the main thread, so the no-argument Handler constructor binds it to
     * the main looper.
     */
    public static Handler mainHandler;
    /**
     * Kernel thread id from Process.myTid, captured in onCreate so other code can tell whether it
     * is running on the main thread.
     */
    public static int mainThreadId;

    public AppState() {
        ETAG();
    }

    // No-op helpers kept from the original build
    public static void EMSG(String tag, String msg) { }

    public static String ETAG() { return ""; }

    /**
     * Runs before onCreate, so whatever MultiDexInstaller.install sets up is already in place when
     * onCreate and later components run.
     */
    @Override public final void attachBaseContext(Context base) {
        // super must come first, because getApplicationInfo below goes through the base context
        // that this call attaches.
        super.attachBaseContext(base);

        HashSet installedApks = MultiDexInstaller.installedApks;
        ETAG();
        String msg = StringDecoder.decode("");
        ETAG();
        EMSG("", "");
        String tag = StringDecoder.decode("");
        Log.i(tag, msg);

        // The install step is skipped when the flag shows it has already been done; only a log
        // line is written.
        if (MultiDexInstaller.installed) {
            ETAG();
            EMSG("", "");
            Log.i(tag, StringDecoder.decode(""));
        } else {
            try {
                ApplicationInfo appinfo = null;

                // A RuntimeException from getApplicationInfo is logged and then treated the same
                // way as a null result.
                try {
                    appinfo = AppState.this.getApplicationInfo();
                } catch (RuntimeException e) {
                    ETAG();
                    EMSG("", "");
                    Log.w(tag, StringDecoder.decode(""), e);
                }

                // With no application info there is no APK or data directory to pass on, so
                // startup continues without installing instead of failing.
                if (appinfo == null) {
                    ETAG();
                    Log.i(tag, StringDecoder.decode(""));
                    ETAG();
                    return;
                }

                // sourceDir is the path of the installed APK, and dataDir is the app's private
                // data directory. Both are handed to install.
                File file = new File(appinfo.sourceDir);
                File dataDir = new File(appinfo.dataDir);
                MultiDexInstaller.install(AppState.this, file, dataDir);
            } catch (Exception e) {
                ETAG();
                Log.e(tag, StringDecoder.decode(""), e);
                ETAG();
                String prefix = StringDecoder.decode("");
                ETAG();
                throw new RuntimeException(prefix+e.getMessage()+").");
            }

            ETAG();
            Log.i(tag, StringDecoder.decode(""));
        }
        ETAG();
    }

    @Override public final void onCreate() {
        super.onCreate();

        ETAG();
        EMSG("true", "true");
        // Boolean.parseBoolean returns true only for the text "true", ignoring case, so each flag
        // below is fixed by its literal.
        AppConfig.debugMode = Boolean.parseBoolean("true");

        ETAG();
        EMSG("true", "true");
        AppConfig.crashReporting = Boolean.parseBoolean("true");

        ETAG();
        EMSG("true", "true");
        AppConfig.verbose = Boolean.parseBoolean("true");

        ETAG();
        // parseBoolean gives false for null or for any text other than "true", so this flag
        // depends entirely on the decoded text.
        AppConfig.remoteConfig = Boolean.parseBoolean(StringDecoder.decode(""));

        ETAG();
        AppConfig.cacheEnabled = Boolean.parseBoolean("true");

        ETAG();
        EMSG("", "");
        AppConfig.channelId = StringDecoder.decode("");

        ETAG();
        EMSG("", "");
        AppConfig.channelName = "";

        ETAG();
        EMSG("true", "true");
        AppConfig.autoUpdate = Boolean.parseBoolean("true");

        ETAG();
        AppConfig.proxyEnabled = Boolean.parseBoolean("false");
        ETAG();
        AppConfig.useTestServer = Boolean.parseBoolean("false");

        ETAG();
        EMSG("true", "true");
        AppConfig.showAds = Boolean.parseBoolean("true");

        ETAG();
        EMSG("false", "false");
        AppConfig.adsOnStartup = Boolean.parseBoolean("false");

        ETAG();
        EMSG("false", "false");
        AppConfig.locationEnabled = Boolean.parseBoolean("false");

        ETAG();
        AppConfig.umengKey = "";

        ETAG();
        EMSG("false", "false");
        AppConfig.pushEnabled = Boolean.parseBoolean("false");

        ETAG();
        AppConfig.pushToken = "";
        ETAG();
        AppConfig.pushServer = StringDecoder.decode("");

        ETAG();
        EMSG("false", "false");
        AppConfig.offlineMode = Boolean.parseBoolean("false");

        ETAG();
        EMSG("", "");
        AppConfig.baseUrl = StringDecoder.decode("");

        ETAG();
        AppConfig.trackEvents = Boolean.parseBoolean("false");
        ETAG();
        AppConfig.apiKey = "";

        ETAG();
        EMSG("", "");
        AppConfig.secret = "";

        ETAG();
        EMSG("", "");
        AppConfig.contactEmail = StringDecoder.decode("");

        ETAG();
        EMSG("", "");
        AppConfig.privacyUrl = StringDecoder.decode("");

        ETAG();
        AppConfig.splashEnabled = Boolean.parseBoolean("true");

        ETAG();
        EMSG("true", "true");
        // Unlike the fields around it, shareEnabled is a String and takes the text itself.
        AppConfig.shareEnabled = "true";

        ETAG();
        EMSG("true", "true");
        AppConfig.rateEnabled = Boolean.parseBoolean("true");

        ETAG();
        AppConfig.feedbackEnabled = Boolean.parseBoolean("false");
        ETAG();
        AppConfig.debugLog = Boolean.parseBoolean("false");
        ETAG();
        AppConfig.upgradeCheck = Boolean.parseBoolean("true");

        ETAG();
        EMSG("false", "false");
        AppConfig.bannerEnabled = Boolean.parseBoolean("false");

        ETAG();
        AppConfig.bannerId = "";

        ETAG();
        EMSG("", "");
        AppConfig.interstitialId = "";

        ETAG();
        EMSG("false", "false");
        AppConfig.fullscreen = Boolean.parseBoolean("false");

        ETAG();
        AppConfig.nightMode = Boolean.parseBoolean("true");

        // Umeng pre-initialisation runs only when the key is non-empty. The channel passed is the
        // app's channel string resource.
        String umengKey = AppConfig.umengKey;
        ETAG();
        if (!umengKey.equals("")) {
            Context context = AppState.this;
            UMConfigure.preInit(context, AppConfig.umengKey, context.getString(R.string.channel));
        }

        // Published only after every AppConfig field above is assigned, so code that reaches
        // instance sees the configuration already set.
        instance = this;
        mainThreadId = android.os.Process.myTid();
        mainHandler = new Handler();

        float density = getResources().getDisplayMetrics().density;
        ETAG();

        int screenWidth=0, screenHeight=0;
        String windowService = StringDecoder.decode("");
        // Both dimensions come from the default display through WindowManager. The width is also
        // stored in NameRules.screenWidth, while the height stays local.
        screenWidth = getSystemService(
            WindowManager.class).getDefaultDisplay().getWidth();
        NameRules.screenWidth = screenWidth;
        screenHeight = getSystemService(
            WindowManager.class).getDefaultDisplay().getHeight();

        // The status-bar height is looked up by reflection: a class is loaded by name and
        // instantiated, and one of its public fields is read and parsed as a dimension resource
        // id, then converted to pixels. Each listed failure is printed and leaves the height at 0;
        // exceptions that are not listed propagate.
        int statusBarHeight = 0;
        try {
            ETAG();
            EMSG("", "");
            @SuppressWarnings("rawtypes")
            Class c = Class.forName(
                StringDecoder.decode(""));
            Object obj = c.newInstance();
            ETAG();
            Field field = c.getField(StringDecoder.decode(""));
            int dpId = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(dpId);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        Application app = this;
        SharedPreferences sp = null;

        Hashtable prefs = PrefsRegistry.values;
        ETAG();

        {
            // Every entry of this private preferences file is copied into PrefsRegistry.values and
            // overwrites any value under the same key. The table is not cleared first, so keys
            // missing from the file keep any earlier value.
            String name=StringDecoder.decode(""); int mode = MODE_PRIVATE;
            sp = app.getSharedPreferences(name, mode);
            for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
                String key = entry.getKey(); Object obj = entry.getValue();
                PrefsRegistry.values.put(key, obj);
            }
        }

        // Starts setting up the X5 web engine, with X5InitCallback receiving the outcome.
        QbSdk.initX5Environment(app, new X5InitCallback());

        // Builds OkDownload with the library's default database-backed download store. Installing
        // it as the singleton here, before other components run, takes the place of the default
        // instance the library would otherwise create on first use.
        OkDownload okDownload = new OkDownload.Builder(app)
            .downloadStore(Util.createDefaultDatabase(app))
            .build();
        // 创建默认下载管理器对象
        OkDownload.setSingletonInstance(okDownload);

        ETAG();
    }
}
