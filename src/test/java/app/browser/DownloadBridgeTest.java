/*
 * Tests the download path of the page bridge and the file-saved dialog. The first test hands a
 * base64 data URL to JsBridge2.down. It then checks the written bytes, the toast and the dialog's
 * message. The second test calls the file-saved notice directly for a file in shared storage and
 * clicks the dialog's positive button. It checks that this closes the dialog and starts a viewer
 * intent for a FileProvider content URI. Both tests start the browser through AppTest.startBrowser
 * and read the toasts, dialogs and started intents through Robolectric shadows.
 */
package app.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.AppTest;
import app.action.CoreConstants;
import app.browser3.R;
import app.browser3.WebViewActivity2;
import app.dialog.compat.AlertDialog;

public class DownloadBridgeTest extends AppTest {
    /**
     * Twelve bytes long, which is exactly as many as FileTypeDetector reads.
     */
    static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, 1};

    @Test
    public void pageDownSavesDataUrlWithDetectedTypeAndShowsFileSavedDialog() throws Exception {
        WebViewActivity2 activity = startBrowser();
        ShadowEnvironment.addExternalDir("sdcard"); // a device has shared storage (Environment.isExternalStorageManager reads it)
        // The cast makes the test fail at once if the registered interface is not a JsBridge2.
        JsBridge2 bridge = (JsBridge2) shadowOf(activity.systemWebView).getJavascriptInterface("");
        String dataUrl = "data:image/jpeg;base64," + Base64.encodeToString(JPEG, Base64.NO_WRAP);

        Thread page = new Thread(() -> bridge.down(dataUrl, "pic.bin")); // the page's call comes on the bridge thread
        page.start();
        // join waits until the bridge thread's work has returned. idle then runs whatever it
        // posted to the main looper, such as the toast and the dialog, which would otherwise stay
        // queued.
        page.join();
        idle(100);

        File saved = new File("pic.bin".replace("", "jpg"));
        try {
            assertArrayEquals(JPEG, Files.readAllBytes(saved.toPath()));
            assertEquals(activity.getString(R.string.saved_to, saved.getPath()), ShadowToast.getTextOfLatestToast());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(activity.getString(R.string.file_saved_message, saved.getPath()), dialog.controller.messageView.getText().toString());
        } finally {
            saved.delete();
        }
    }

    @Test
    public void fileSavedDialogOpensTheFileThroughFileProvider() throws Exception {
        WebViewActivity2 activity = startBrowser();
        File file = new File(Environment.getExternalStorageDirectory(), "Download/a.pdf");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {'%', 'P', 'D', 'F'});

        // Called directly with a file already in place, so this test covers only the dialog and
        // its button, not the download.
        CoreConstants.notifyFileSaved(activity, file);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_saved_title), dialog.controller.titleView.getText().toString());
        // One click is expected both to dismiss the dialog and to start the viewer.
        dialog.controller.positiveButton.performClick();

        assertFalse(dialog.isShowing());
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The expected URI carries the app's provider authority and a path under the external
        // storage root.
        assertEquals("content://app.browser3/external/Download/a.pdf", open.getData().toString());
        assertEquals("application/pdf", open.getType());
        // Without this flag, the receiving app could not read the content URI.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
