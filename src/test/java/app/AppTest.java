package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.liulishuo.okdownload.OkDownload;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.browser2.AppUtils;
import app.browser2.NameRules;
import app.browser2.PrefsRegistry;
import app.browser3.AppState;
import app.browser3.WebViewActivity2;
import app.config.AppConfig;

/**
 * Base of the app's tests: Robolectric creates the manifest's application (AppState) for each test;
 * the app's own static state (settings, singletons set once per process on a device) is put back after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Each public AppConfig field with the value it had before the test.
     */
    private final Map<Field, Object> settings = new HashMap<>();

    @Before
    public void keepSettings() throws Exception {
        // field.get(null) needs every public AppConfig field to be static, or it throws.
        for (Field field : AppConfig.class.getFields()) {
            settings.put(field, field.get(null));
        }
    }

    @After
    public void restoreState() throws Exception {
        for (Map.Entry<Field, Object> entry : settings.entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
        // These statics outlive the per-test application in the same class loader, so they get a
        // fresh process's values.
        AppState.portrait = true;
        AppState.initialized = false;
        AppUtils.preferences = null;
        AppUtils.toast = null;
        PrefsRegistry.values.clear();
        NameRules.knownNames.clear();
        // Library singletons are cleared so the next test's app builds new ones rather than
        // reusing ones made with the old application.
        setStatic(OkDownload.class, "singleton", null);
        setStatic(EventBus.class, "defaultInstance", null);
        // FileProvider caches path strategies per authority. Clearing them makes the next test
        // resolve against its own directories.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper's tasks for the given time (the clipboard clearer repeats: never run to the end). */
    public static void idle(long millis) {
        // idleFor advances the clock and runs only the tasks due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the browser screen as the launcher does and lets its start-up tasks run. */
    public static WebViewActivity2 startBrowser() {
        ActivityController<WebViewActivity2> controller = Robolectric.buildActivity(WebViewActivity2.class).setup();
        // 500 ms covers the tasks posted while the activity is set up.
        idle(500);
        return controller.get();
    }
}
