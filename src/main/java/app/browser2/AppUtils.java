/*
 * Static helpers shared by the browser activities. They cover byte-size formatting, a lazily
 * created shared TaskPayload, a short device code hashed from a secure setting and Build.SERIAL,
 * runtime permission checks and requests, status-bar coloring with icon contrast chosen from the
 * color's luminance, the device-code dialog, keyboard hiding and toasts. State lives in public
 * static fields, so every caller shares one TaskPayload and one Toast. getDeviceCode feeds
 * showCopyDialog. Permission outcomes reach callers either as a boolean or through
 * TaskPayload.setResult.
 */
package app.browser2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

import app.action.DialogActionListener;
import app.task.ActionTask;
import app.browser3.StringDecoder;
import app.browser3.WebViewActivity2;
import app.task.TaskPayload;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import keys.DialogKeyListener;
import graphics.ColorBuffers;

public abstract class AppUtils
{
    public static SharedPreferences preferences;
    public static int textZoomLevel;
    public static int requestCode = 100;
    /**
     * Shared payload, created on the first getTask call and written there under lock.
     */
    public static TaskPayload task;
    /**
     * Guards the lazy creation of task in getTask.
     */
    public static final Object lock = new Object();
    /**
     * Cached by showToast so a new message reuses one Toast instead of creating another.
     */
    public static Toast toast;

    static {
        emptyString();
    }

    /**
     * Picks a unit by comparing against powers of 1024, then formats the scaled value with the
     * decoded DecimalFormat pattern. For example, 1536 is not below 1024 but is below 1048576, so
     * it becomes 1536 / 1024.0 = 1.5 before formatting.
     */
    public static String formatFileSize(long fileSize) {
        emptyString();
        discard("", "");
        String pattern = StringDecoder.decode("");
        String text_2 = "";
        DecimalFormat df = new DecimalFormat(pattern);

        // Zero returns text_2 at once, before any unit branch.
        if (fileSize == 0L) {
            emptyString();
            emptyString();
            return text_2;
        }

        double sizeInBytes;
        String formattedSize;

        // Negative sizes also land here and are formatted unscaled, as bytes.
        if (fileSize < 1024L) {
            sizeInBytes = fileSize;
            formattedSize = df.format(sizeInBytes);
            emptyString();
            discard("", "");
            formattedSize += "";
        }
        else if (fileSize < 1048576L) {
            sizeInBytes = fileSize / 1024.0;
            formattedSize = df.format(sizeInBytes);
            emptyString();
            formattedSize += "";
        }
        else {
            // 1073741824 is 1024 cubed; anything at or above it is shown in the largest unit, with
            // no further cap.
            if (fileSize < 1073741824L) {
                sizeInBytes = fileSize / 1048576.0;
                formattedSize = df.format(sizeInBytes);
                emptyString();
                discard("", "");
                formattedSize += "";
            }
            else {
                sizeInBytes = fileSize / 1073741824.0;
                formattedSize = df.format(sizeInBytes);
                emptyString();
                discard("", "");
                formattedSize += "";
            }
        }

        emptyString();
        return formattedSize;
    }

    /**
     * Creates the payload inside the lock, so two threads calling at once get the same instance;
     * later calls return it unchanged.
     */
    public static TaskPayload getTask() {
        TaskPayload result;
        synchronized (lock) {
            if (task == null) {
                task = new TaskPayload(11, false);
            }
            result = task;
        }

        emptyString();
        return result;
    }

    /**
     * Builds a six-character code: the decoded secure setting joined with Build.SERIAL is hashed,
     * hex-encoded and cut to its first six characters, so the same inputs always give the same
     * code.
     */
    public static String getDeviceCode(Activity activity) {
        ContentResolver resolver = activity.getContentResolver();

        emptyString();
        String key = StringDecoder.decode("");
        String text = Settings.Secure.getString(resolver, key) + Build.SERIAL;

        try {
            emptyString();
            discard("", "");
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] hash = digest.digest(text.getBytes());
            StringBuilder hexBuilder = new StringBuilder();

            // Each byte is masked to 0-255 and written as two hex digits. For example, a byte of
            // -1 becomes 255, "ff", and 10 becomes "a", padded to "0a", so the hex string is
            // always twice the hash length.
            for (int i = 0; i < hash.length; i++) {
                String hexString = Integer.toHexString(hash[i] & 0xff);
                if (hexString.length() < 2) {
                    hexBuilder.append(0);
                }
                hexBuilder.append(hexString);
            }

            // substring(0, 6) needs the hash to yield at least three bytes.
            text = hexBuilder.toString().substring(0, 6);
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            emptyString();
            return text;
        }

        emptyString();
        return text;
    }

    /**
     * Above Lollipop, checks four decoded permissions and, if any one is not granted, asks for all
     * four together with request code 1; the answer arrives through the activity's permission
     * callback. At Lollipop and below nothing is checked or requested.
     */
    public static void requestAppPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            String permissionString = "";
            String[] permissions;
            int checkSelfPermissionResult;
            emptyString();
            discard("", "");
            String firstPermission = StringDecoder.decode(permissionString);
            checkSelfPermissionResult = ContextCompat.checkSelfPermission(activity, firstPermission);

            emptyString();
            String secondPermission = StringDecoder.decode("");
            emptyString();
            String thirdPermission = StringDecoder.decode("");
            emptyString();
            discard("", "");
            String fourthPermission = StringDecoder.decode(permissionString);

            // The || chain stops at the first denied permission, so later checks are skipped once
            // a request is certain.
            if (checkSelfPermissionResult != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity, fourthPermission) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity, thirdPermission) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity, secondPermission) != PackageManager.PERMISSION_GRANTED) {
                permissions = new String[]{thirdPermission, secondPermission, firstPermission, fourthPermission};
                ActivityCompat.requestPermissions(activity, permissions, 1);
            }
        }

        AppUtils.emptyString();
    }

    /**
     * Returns true only when every non-null, non-empty entry is granted, stopping at the first
     * denial. A null context, an empty array, or an array with only null or empty entries yields
     * false.
     */
    public static boolean hasPermissions(Context context, String[] permissionsToRequest)
    {
        boolean hasPermission = false;

        if (context != null) {
            hasPermission = false;

            for (String permission : permissionsToRequest) {
                if(permission != null) {
                    emptyString();
                    discard("", "");
                    if(!permission.equals("")) {
                        if(context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                            hasPermission = true;
                        }
                        else {
                            hasPermission = false;
                        }

                        emptyString();
                        String logMessage = permission + "" + hasPermission;
                        emptyString();
                        String logTemplate = StringDecoder.decode("");
                        // Each checked permission is logged with its grant result before the loop
                        // decides whether to stop.
                        Log.i(logTemplate, logMessage);
                        if (!hasPermission) {
                            break;
                        }
                    }
                }
            }
        }

        return hasPermission;
    }

    /*** 检查运行时权限 */
    public static void checkPermissions(Activity activity, final TaskPayload task, String... permissions)
    {
        // A null activity returns without calling task.setResult, so the payload gets no result in
        // that case.
        if (activity == null) {
            emptyString();
            return;
        }

        // From Marshmallow on, the first missing permission triggers one request for the whole
        // list with request code 1 and a false result; this method never sees the user's later
        // answer. An empty list, or one fully granted, gives true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int length = permissions.length;
            int i = 0;
            boolean permissionAllow = true;
            while (i < length) {
                String permission = permissions[i];
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, permissions, 1);
                    permissionAllow = false;
                    break;
                }
                else {
                    i++;
                }
            }

            if (permissionAllow) {
                task.setResult(true);
            } else {
                task.setResult(false);
            }
        }
        else {
            // Before Marshmallow, permissions are granted at install time, so the result is true.
            task.setResult(true);
        }

        emptyString();
    }

    public static void setStatusBarTheme(Activity activity, int color) {
        Window window = activity.getWindow();
        // Clearing translucency and enabling system-bar background drawing lets setStatusBarColor
        // take visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);

        // Reuses a three-element scratch array from ColorBuffers.tempArray, creating and storing
        // one when none is there; a cached array of another length makes the method throw.
        double[] values = (double[]) ColorBuffers.tempArray.get();
        if (values == null) {
            values = new double[3];
            ColorBuffers.tempArray.set(values);
        }

        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        if (values.length != 3) {
            emptyString();
            discard("", "");
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }

        // 由状态栏颜色计算亮度，颜色较亮时使用浅色状态栏样式（深色图标）
        double lin1 = (red / 255.0);

        // Each channel goes from sRGB to linear light: small values are divided by 12.92, others
        // use the 2.4 power curve. For example, a channel of 128 gives 0.502, then ((0.502 +
        // 0.055) / 1.055)^2.4 ≈ 0.216.
        if (lin1 < 0.04045) {
            lin1 = lin1 / 12.92;
        }
        else {
            lin1 = Math.pow((lin1 + 0.055) / 1.055, 2.4);
        }

        double lin2 = green / 255.0;

        if (lin2 < 0.04045) {
            lin2 = lin2 / 12.92;
        }
        else {
            lin2 = Math.pow((lin2 + 0.055) / 1.055, 2.4);
        }

        double lin3 = blue / 255.0;

        if (lin3 < 0.04045) {
            lin3 = lin3 / 12.92;
        }
        else {
            lin3 = Math.pow((lin3 + 0.055) / 1.055, 2.4);
        }

        // Linear RGB is mapped to CIE XYZ. Only y, the relative luminance, drives the decision
        // below; x and z just fill the scratch array.
        double x = (0.4124 * lin1) + (0.3576 * lin2) + (0.1805 * lin3);
        double y = (0.2126 * lin1) + (0.7152 * lin2) + (0.0722 * lin3);
        double z = (0.0193 * lin1) + (0.1192 * lin2) + (0.9505 * lin3);

        values[0] = x * 100;
        values[1] = y * 100;
        values[2] = z * 100;

        // values[1] is luminance on 0-100, so dividing gives 0-1. White gives 0.2126 + 0.7152 +
        // 0.0722 = 1.0 and gets the light-status-bar flag, while pure red (0.2126) and gray 128
        // (about 0.216) do not.
        double ratio = values[1] / 100.0;
        if (ratio >= 0.5) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        else {
            // Both branches replace the whole system UI visibility value of the decor view, so
            // other flags set there are cleared too.
            window.getDecorView().setSystemUiVisibility(0);
        }

        emptyString();
    }

    /**
     * Shows the device code from getDeviceCode in a read-only field above an empty input field.
     * The positive button's SpinnerPopup receives the input field, the code field and targetInfo,
     * and the negative button goes to DialogActionListener.
     */
    public static void showCopyDialog(WebViewActivity2 someActivity, String deviceCodeLabel, String targetInfo) {
        LinearLayout container = new LinearLayout(someActivity);
        TextView textView = null;
        textView = new TextView(someActivity);
        emptyString();
        textView.setText(deviceCodeLabel.concat(StringDecoder.decode("")));
        container.addView(textView);
        textView = new TextView(someActivity);
        emptyString();
        discard("", "");
        textView.setText(StringDecoder.decode(""));
        container.addView(textView);
        EditText deviceCodeEditText = new EditText(someActivity);
        String deviceCode = AppUtils.getDeviceCode(someActivity);
        deviceCodeEditText.setText(deviceCode);
        deviceCodeEditText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Input type 0 and a null key listener block typing and the soft keyboard, while
        // setTextIsSelectable keeps the code selectable; taps go to CopyClickListener.
        deviceCodeEditText.setInputType(0);
        deviceCodeEditText.setKeyListener(null);
        deviceCodeEditText.setTextIsSelectable(true);
        deviceCodeEditText.setOnClickListener(new CopyClickListener(someActivity, deviceCodeEditText));
        container.addView(deviceCodeEditText);
        textView = new TextView(someActivity);
        emptyString();
        textView.setText(StringDecoder.decode(""));
        container.addView(textView);
        EditText inputEditText = new EditText(someActivity);
        inputEditText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(inputEditText);
        // Orientation set after the children are added still applies, because LinearLayout
        // arranges children when it is measured.
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(10, 10, 10, 10);
        AlertDialog alertDialog = new AlertDialog.Builder(someActivity).create();
        emptyString();
        alertDialog.setTitle(StringDecoder.decode(""));
        alertDialog.setView(container);
        SpinnerPopup popup = new SpinnerPopup(inputEditText, someActivity, deviceCodeEditText, targetInfo);
        emptyString();
        discard("", "");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, StringDecoder.decode(""), popup);
        DialogActionListener cancelListener = new DialogActionListener(2, someActivity);
        emptyString();
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, StringDecoder.decode(""), cancelListener);
        // Without cancelation, the dialog closes only through its buttons or whatever
        // DialogKeyListener does with key events.
        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new DialogKeyListener(1));
        alertDialog.show();
        emptyString();
    }

    /** Hides the soft keyboard of the activity's focused view. */
    public static void closeInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (focus != null) {
            activity.getSystemService(InputMethodManager.class).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Wraps the message, 4 and the activity in an ActionTask and runs it on the UI thread.
     * runOnUiThread runs it at once when already on that thread, and otherwise queues it.
     */
    public static void showToastOnMainThread(Activity activity, String message)
    {
        ActionTask runnable = new ActionTask(message, 4, activity);
        activity.runOnUiThread(runnable);

        AppUtils.emptyString();
    }

    /**
     * Updating the cached Toast's text replaces what is shown instead of stacking toasts. The
     * cached Toast keeps the context from the call that created it.
     */
    public static void showToast(Context context, String message)
    {
        try {
            if (toast != null) {
                toast.setText(message);
            } else {
                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            }
            toast.show();
        }
        catch (Exception e) {
            // 当前线程没有 Looper 时，交给主线程显示 Toast
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
        }

        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    // 空操作
    public static void discard(String first, String second) {
    }
}
