/*
 * Checks the update flow. A local HttpServer answers the update URL so the background check can be
 * counted, and the listeners for fetching a new version or leaving the app are called directly on
 * a fresh dialog. The exit path is trapped by a SecurityManager that turns System.exit into a
 * SecurityException, restored in finally.
 */
package app.browser2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.security.Permission;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.AppTest;
import app.action.DialogActionListener;
import app.browser.DialogClickListener;
import app.browser3.R;
import app.browser3.WebViewActivity2;
import app.config.AppConfig;

public class UpdateCheckTest extends AppTest {

    @Test
    public void startFetchesTheUpdateXmlAndStopsAtItsHiddenTagNames() throws Exception {
        AtomicInteger checks = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back to build updateUrl.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update.xml", exchange -> {
            checks.incrementAndGet();
            // The body starts with a byte order mark, written in UTF-8.
            byte[] xml = "\uFEFF<u><version>9</version><exit>true</exit><message>New</message><url>http://h/a.apk</url></u>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, xml.length);
            exchange.getResponseBody().write(xml);
            exchange.close();
        });
        server.start();
        try {
            // Activation off keeps the licence dialog from showing, so any dialog seen would have
            // come from the update check.
            AppConfig.activationEnabled = false;
            AppConfig.updateEnabled = true;
            AppConfig.updateUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/update.xml";
            startBrowser();
            Thread.sleep(1000); // the check runs on its own thread
            idle(100);
            // The server was hit exactly once.
            assertEquals(1, checks.get());
            // the leading BOM is cut (its check reads "" and cuts the first character of any answer); then the
            // version, exit, message and link tags are looked up by hidden names: none matches, no dialog
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void updateDialogButtonsFetchTheNewVersionOrLeaveWhenTheExitFlagSaysSo() {
        AppConfig.imageSaveEnabled = true;
        WebViewActivity2 activity = startBrowser();
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        // The positive button with a download URL starts the fetch, which announces itself with
        // the start_save_image toast.
        new DialogClickListener(new UpdateChecker(true, activity, ""), "http://127.0.0.1:1/a.apk", 1).onClick(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.start_save_image), ShadowToast.getTextOfLatestToast());

        // A flag of false leaves the app running, so this call needs no exit trap.
        new DialogActionListener(1, "false").onClick(dialog, AlertDialog.BUTTON_NEGATIVE); // stays
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission permission) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            new DialogActionListener(1, "").onClick(dialog, AlertDialog.BUTTON_NEGATIVE); // the flag value that ends the app is hidden
            fail("the app should end");
        } catch (SecurityException exit) {
        } finally {
            System.setSecurityManager(old);
        }
    }
}
