/*
 * Runs one of several deferred actions for the browser screens, picked by the kind given at
 * construction, on a primary and a secondary object cast to the classes that kind expects. The
 * kinds cover handing a pending result to its owner, answering web-page permission requests for
 * two web engines against the app's own permissions, announcing a saved file and confirming it in
 * a dialog, and showing a toast. Others report current permission states to an activity, make a
 * reflective call, load a URL, and save or open a download with a delayed fallback. run decodes
 * its permission and resource strings at the start of every call, whatever the kind, and then each
 * branch returns on its own.
 */
package app.task;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.lang.reflect.Method;

import l.W_2;

import H.ResultSource;
import app.browser.DialogCancelListener;
import app.browser.WebChromeHandler2;
import app.browser.WebChromeHandler;
import app.action.DialogActionListener;
import app.browser2.AppUtils;
import app.browser3.DelayedUiTask;
import app.browser3.R;
import app.browser3.StringDecoder;
import app.browser3.SystemDownloadListener;
import app.browser3.TencentDownloadListener;
import app.browser3.WebViewActivity2;
import app.dialog.DialogBuilder;
import app.dialog.compat.DialogParams;
import async.ResultHolder;

public final class ActionTask implements Runnable {
   /**
    * Selects the branch in run. primary and secondary must match the classes that branch casts to,
    * or run throws ClassCastException.
    */
   public final int kind;
   public final Object primary;
   public final Object secondary;

   /**
    * Always kind 0. A fresh ResultSource(1) becomes secondary, and run hands the result of its
    * next() to the owner.
    */
   public ActionTask(f_2 owner) {
      this.kind = 0;
      this.primary = owner;
      this.secondary = new ResultSource(1);
      emptyString();
   }

   public ActionTask(Object primary, int kind, Object secondary) {
      this.kind = kind;
      this.primary = primary;
      this.secondary = secondary;
      emptyString();
   }

   /**
    * The flag is accepted but not stored. Only the argument order differs from the three-argument
    * constructor.
    */
   public ActionTask(Object secondary, Object primary, int kind, boolean flag) {
      this.kind = kind;
      this.secondary = secondary;
      this.primary = primary;
      emptyString();
   }

   // Does nothing with its arguments.
   public static void ignore(String first, String second) {
   }

   public static String emptyString() {
      return "";
   }

   @Override
   public final void run() {
      emptyString();
      // Only kinds 1 and 2 use these six strings: two pairs of resource markers and the permission
      // each pair maps to.
      String permissionB = StringDecoder.decode("");
      emptyString();
      ignore("", "");
      String resourceB1 = StringDecoder.decode("");
      emptyString();
      String resourceB2 = StringDecoder.decode("");
      emptyString();
      ignore("", "");
      String permissionA = StringDecoder.decode("");
      emptyString();
      ignore("", "");
      String resourceA1 = StringDecoder.decode("");
      emptyString();
      String resourceA2 = StringDecoder.decode("");
      emptyString();
      int i = 0;
      Object primary = this.primary;
      Object secondary = this.secondary;
      switch(this.kind) {
      case 0: {
         TaskResult result = ((ResultSource)secondary).next();
         // A null from next() is raised as an IllegalStateException instead of being passed to the
         // owner.
         if (result == null) {
            emptyString();
            ignore("", "");
            String message = StringDecoder.decode("");
            throw new IllegalStateException(message);
         }

         ((f_2)primary).c(result);
         emptyString();
         return;
      }
      case 1: {
         PermissionRequest request = (PermissionRequest)secondary;
         String[] resources = request.getResources();
         WebChromeHandler2 handler = (WebChromeHandler2)primary;
         int length = resources.length;
         String permission = "";

         // Pick the runtime permission that matches the requested web resources.
         for(; i < length; i++) {
            String resource = resources[i];
            if (resource.contains(resourceA2) || resource.contains(resourceA1)) {
               permission = permissionA;
            }

            if (resource.contains(resourceB2) || resource.contains(resourceB1)) {
               permission = permissionB;
            }
         }

         TaskPayload check = new TaskPayload(9, handler);
         // The check starts as granted. When no resource matches and permission stays empty, the
         // request is granted in full without any check.
         check.setResult(true);
         if (!"".equals(permission)) {
            AppUtils.checkPermissions(handler.host.activity, check, permission);
         }

         // Grant the page only what the app itself may use: a runtime permission still asked for denies it.
         if (check.result) {
            request.grant(request.getResources());
         } else {
            request.deny();
         }
         emptyString();
         return;
      }
      case 2: {
         // Same selection and grant logic as kind 1, for the other web engine's request type, with
         // payload type 10 instead of 9.
         com.tencent.smtt.export.external.interfaces.PermissionRequest request = (com.tencent.smtt.export.external.interfaces.PermissionRequest)secondary;
         String[] resources = request.getResources();
         WebChromeHandler handler = (WebChromeHandler)primary;
         int length = resources.length;
         String permission = "";

         for(; i < length; i++) {
            String resource = resources[i];
            if (resource.contains(resourceA2) || resource.contains(resourceA1)) {
               permission = permissionA;
            }

            if (resource.contains(resourceB2) || resource.contains(resourceB1)) {
               permission = permissionB;
            }
         }

         TaskPayload check = new TaskPayload(10, handler);
         check.setResult(true);
         if (!"".equals(permission)) {
            AppUtils.checkPermissions(handler.host.activity, check, permission);
         }

         // Grant the page only what the app itself may use: a runtime permission still asked for denies it.
         if (check.result) {
            request.grant(request.getResources());
         } else {
            request.deny();
         }
         emptyString();
         return;
      }
      case 3: {
         File file = (File)primary;
         // The URI is parsed from a plain path, so it carries no scheme. The broadcast with it and
         // the decoded action goes out before the dialog is built.
         Uri uri = Uri.parse(file.getAbsolutePath());
         emptyString();
         String action = StringDecoder.decode("");
         Intent intent = new Intent(action, uri);
         Context context = (Context)secondary;
         context.sendBroadcast(intent);
         DialogBuilder builder = new DialogBuilder(context);
         DialogParams params = (DialogParams)builder.params;
         params.title = params.context.getText(R.string.file_saved_title);
         params.message = String.format(context.getString(R.string.file_saved_message), file);
         DialogCancelListener cancelListener = new DialogCancelListener(1);
         params.negativeText = params.context.getText(R.string.app_dialog_btn_cancel);
         params.negativeListener = cancelListener;
         DialogActionListener actionListener = new DialogActionListener(0, this);
         params.positiveText = params.context.getText(R.string.app_dialog_btn_ok);
         params.positiveListener = actionListener;
         Dialog dialog = builder.create();
         // The dialog is not cancelable, so the back key or an outside touch does not close it.
         // Only its buttons do.
         dialog.setCancelable(false);
         dialog.show();
         emptyString();
         return;
      }
      case 4: {
         String text = (String)primary;
         Toast.makeText((Context)secondary, text, Toast.LENGTH_LONG).show();
         emptyString();
         return;
      }
      case 5: {
         String[] permissions = (String[])secondary;
         // Each permission gets the package manager's current answer at the same index. Nothing is
         // asked of the user.
         int[] grantResults = new int[permissions.length];
         Context context = (Activity)primary;
         PackageManager packageManager = context.getPackageManager();
         String packageName = context.getPackageName();
         int length = permissions.length;

         for(; i < length; i++) {
            grantResults[i] = packageManager.checkPermission(permissions[i], packageName);
         }

         ((ActivityCompat.OnRequestPermissionsResultCallback)context).onRequestPermissionsResult(1, permissions, grantResults);
         emptyString();
         return;
      }
      case 6: {
         ((q.f_2)secondary).a = primary;
         emptyString();
         return;
      }
      case 7: {
         ((Application)secondary).unregisterActivityLifecycleCallbacks((q.f_2)primary);
         emptyString();
         return;
      }
      case 8: {
         try {
            // When d is non-null it is invoked with three arguments, the last a decoded string.
            // Otherwise e is invoked with two. Both calls pass primary and false, with secondary
            // as the receiver.
            Method method = q.g.d;
            if (method != null) {
               Object[] args = new Object[3];
               args[0] = primary;
               args[1] = Boolean.FALSE;
               emptyString();
               args[2] = StringDecoder.decode("");
               method.invoke(secondary, args);
            } else {
               q.g.e.invoke(secondary, primary, Boolean.FALSE);
            }
         } catch (RuntimeException e) {
            // Only an exact RuntimeException, not a subclass, whose message starts with the
            // decoded prefix is rethrown. Every other RuntimeException is dropped silently.
            if (e.getClass() == RuntimeException.class && e.getMessage() != null) {
               String message = e.getMessage();
               emptyString();
               ignore("", "");
               if (message.startsWith(StringDecoder.decode(""))) {
                  throw e;
               }
            }
         } catch (Throwable e) {
            emptyString();
            ignore("", "");
            String tag = StringDecoder.decode("");
            emptyString();
            ignore("", "");
            Log.e(tag, StringDecoder.decode(""), e);
         }

         emptyString();
         return;
      }
      case 9: {
         ((WebViewActivity2)primary).loadUrl((String)secondary);
         emptyString();
         return;
      }
      case 10: {
         TencentDownloadListener listener = (TencentDownloadListener)primary;
         WebViewActivity2 host = listener.host;
         // When saveImageOrOpen returns false, a DelayedUiTask of kind 3 holding this task is
         // posted to the host's handler. Kind 11 below does the same for the other listener type,
         // with kind 4.
         if (!host.saveImageOrOpen(host.activity, (String)secondary)) {
            listener.host.appHandler.post(new DelayedUiTask(3, this));
         }

         emptyString();
         return;
      }
      case 11: {
         SystemDownloadListener listener = (SystemDownloadListener)primary;
         WebViewActivity2 host = listener.host;
         if (!host.saveImageOrOpen(host.activity, (String)secondary)) {
            listener.host.appHandler.post(new DelayedUiTask(4, this));
         }

         emptyString();
         return;
      }
      case 12: {
         W_2 helper = (W_2)((TaskPayload)secondary).value;
         // The payload value may be null, and then no typeface is applied.
         if (helper != null) {
            helper.b((Typeface)primary);
         }

         emptyString();
         return;
      }
      // Any kind outside 0 to 12, negatives included, hands primary to the ResultHolder.
      default: {
         ((ResultHolder)secondary).deliver(primary);
         emptyString();
         return;
      }
      }
   }
}
