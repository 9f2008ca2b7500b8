/*
 * Tests the activation dialogs that startBrowser leaves showing: the code dialog with its device
 * code and entry field, the decline path, the cancel listener for refused or expired codes, and
 * the expiry notice read from shared preferences. Paths that end the app run inside assertExits.
 * That helper swaps in a SecurityManager that turns System.exit into a SecurityException the test
 * can check, and it puts the old manager back in finally.
 */
package app.browser2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.AppTest;
import app.browser.DialogCancelListener;
import app.browser3.WebViewActivity2;

/** The licence (activation) dialogs of the browser screen. */
public class LicenceTest extends AppTest {

    /** Runs the action and asserts that it calls System.exit(0) (trapped: the test goes on). */
    public static void assertExits(Runnable action) {
        // The previous manager is kept so finally can restore it even when the action throws
        // something else.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission keeps the rest of the run unaffected by the custom
            // manager.
            @Override public void checkPermission(Permission permission) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            action.run();
            // Reached only when the action returns normally. fail's AssertionError is not a
            // SecurityException, so it escapes the catch and fails the test.
            fail("the app did not exit");
        } catch (SecurityException e) {
            // An exit with any status other than 0 fails here.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
    }

    /**
     * Reads the dialog's custom view by child position: index 2 holds the device code, index 4 the
     * code entry.
     */
    private static EditText field(AlertDialog dialog, int index) {
        return (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(index);
    }

    @Test
    public void dialogShowsDeviceCodeAndChecksTheEnteredCode() {
        WebViewActivity2 activity = startBrowser();
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(licence.isShowing());
        // the hashing algorithm's name is hidden: getDeviceCode keeps the raw device id
        String device = Settings.Secure.getString(activity.getContentResolver(), "") + Build.SERIAL;
        EditText code = field(licence, 2);
        assertEquals(device, code.getText().toString());
        // Clicking the device code field copies its text to the clipboard.
        code.performClick();
        assertEquals(device, activity.getSystemService(ClipboardManager.class).getText().toString());

        field(licence, 4).setText("123456");
        licence.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        try {
            idle(10);
            fail("the check ran past the hidden digest");
        } catch (NullPointerException e) {
            // SpinnerPopup: MessageDigest.getInstance("") fails, expectedCode stays null (hidden string)
            assertEquals(SpinnerPopup.class.getName(), e.getStackTrace()[0].getClassName());
        }
    }

    @Test
    public void refusedOrExpiredCodeEndsTheApp() {
        WebViewActivity2 activity = startBrowser();
        // Each of the two listener kinds must dismiss the dialog, finish the activity and exit
        // with status 0.
        for (int kind : new int[] {4, 2}) {
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            dialog.show();
            assertExits(() -> new DialogCancelListener(kind).onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
            assertTrue(!dialog.isShowing() && activity.isFinishing());
        }
    }

    @Test
    public void decliningEndsTheApp() {
        WebViewActivity2 activity = startBrowser();
        // Declining the first dialog brings up a second confirmation, and declining that one exits
        // on the next looper run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        AlertDialog declined = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(declined.isShowing());
        declined.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The exit happens in posted main-looper work, so idle runs inside assertExits.
        assertExits(() -> idle(10));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void expiredLicenceShowsExpiryDialogThenTheCodeDialog() {
        // the stored expiry date (its key is hidden, so it reads as "")
        RuntimeEnvironment.getApplication().getSharedPreferences("WebViewActivity2", 0).edit()
                .putString("", "Mon Jan 01 00:00:00 GMT 2001").commit();
        startBrowser();
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(expired.isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The expiry dialog has no custom view. Its negative button leads on to the code dialog
        // with the device code filled in.
        assertEquals(null, shadowOf(expired).getView());
        expired.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(expired, licence);
        assertTrue(licence.isShowing() && !expired.isShowing());
        assertTrue(field(licence, 2).getText().length() > 0);
    }
}
