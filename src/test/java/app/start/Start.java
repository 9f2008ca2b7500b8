/*
 * Resolves the activity to start and builds it through the full create, start and resume sequence,
 * then lets the main looper run three seconds of timed work. It writes an indented tree of visible
 * views and of the latest showing dialog to standard output, then renders both into a PNG. The
 * picture paints the window first, dims it with a translucent black layer and draws a showing
 * dialog centred on top, so the file approximates what the screen would look like.
 */
package app.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a device does: the manifest's application, then the launcher activity
 * (or the activity named by -Dstart=CameraActivity|WebActivity|WebViewActivity), runs the main
 * looper a few seconds, prints the screen and any dialog, and draws the window to target/screen.png.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dstart=NAME]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // An empty default means no override, so the launcher activity found below is used.
        String name = System.getProperty("start", "");
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        // Only the first launcher entry returned is taken.
        String activityClass = found.isEmpty() ? null : found.get(0).activityInfo.name;
        if (!name.isEmpty()) {
            for (android.content.pm.ActivityInfo info : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_ACTIVITIES).activities) {
                // Matching on the suffix after a dot means -Dstart=WebActivity picks a class
                // ending in .WebActivity but not one ending in .WebViewActivity; if several match,
                // the last one listed wins.
                if (info.name.endsWith("." + name)) {
                    activityClass = info.name;
                }
            }
            // An explicit pick drops the launcher action and category, so the chosen activity gets
            // a plain intent.
            intent = new Intent();
        }
        intent.setClassName(app, activityClass);
        System.out.println("application: " + app.getClass().getName());
        System.out.println("activity: " + activityClass);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(activityClass);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs tasks posted with delays of up to three seconds before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View decor = activity.getWindow().getDecorView();
        System.out.println("screen:");
        print(decor, "  ");
        // Only the most recent dialog is reported, even if earlier ones are still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            if (dialog instanceof AlertDialog) {
                AlertDialog alert = (AlertDialog) dialog;
                System.out.println("  title \"" + shadowOf(alert).getTitle() + "\", message \"" + shadowOf(alert).getMessage() + '"');
                // Each button the alert has is printed with its which constant; a button that is
                // not visible is marked hidden.
                for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                    android.widget.Button button = alert.getButton(which);
                    if (button != null) {
                        System.out.println("  button " + which + " \"" + button.getText() + '"'
                                + (button.getVisibility() == View.VISIBLE ? "" : " (hidden: no text)"));
                    }
                }
            }
            print(dialog.getWindow().getDecorView(), "  ");
        }

        // Clamps to 1 so createBitmap never gets a zero size when the window was not laid out.
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // An opaque white base keeps transparent parts of the window from coming out transparent
        // in the PNG.
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            // 0x99000000 is black at 153 of 255 alpha, about 60 percent, and forms the dim layer
            // behind the dialog.
            canvas.drawColor(0x99000000);
            canvas.save();
            // Centres the dialog: a 320x480 window and a 280x200 dialog give an offset of (20,
            // 140). The surrounding save and restore keep that shift from outlasting the dialog's
            // draw.
            canvas.translate((width - dialogView.getWidth()) / 2f, (height - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        // The path is relative to the working directory.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/screen.png (" + width + "x" + height + ")");
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // The resource name comes from the view's resources; an id with no entry makes the
                // lookup throw, and the bare number is printed instead.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            line.append(" \"").append(text).append('"');
            // The hint is added only when the text is empty, as it would appear on screen.
            if (text.length() == 0 && hint != null) {
                line.append(" (hint \"").append(hint).append("\")");
            }
        }
        if (view instanceof android.webkit.WebView) {
            line.append(" url=").append(((android.webkit.WebView) view).getUrl());
        }
        System.out.println(line);
        // A WebView is a ViewGroup, but its children are not descended into; only its URL is
        // printed above.
        if (view instanceof ViewGroup && !(view instanceof android.webkit.WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
