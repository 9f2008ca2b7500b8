/*
 * Runs one of several deferred UI jobs, picked by the integer type given at construction, against
 * one target object cast to the class that type expects. The branches cover one step of an
 * animated auto-scroll, decoding a QR code from a picked image and reporting it to the camera
 * screen's handler, lifecycle and drawable state updates, refreshing a toolbar menu, and finishing
 * a pull-to-refresh. Both fields are final, so a task that passes itself on, as the scroll step
 * does, carries nothing between runs except what its target holds. Each branch returns after its
 * work, and any other type falls to the default branch.
 */
package app.dispatch;

import A.B_2;
import A.Q_2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Hashtable;
import java.util.WeakHashMap;

import l.x0_2;

import app.task.TaskPayload;
import app.capture.BitmapLuminanceSource;
import in.srain.cube.views.ptr.PtrFrameLayout;

import app.browser3.StringDecoder;
import app.main.camera.activity.CameraActivity;

public final class DispatchTask implements Runnable {
   /**
    * Selects the branch in run. The target must be of the class that branch casts to, or run
    * throws ClassCastException.
    */
   public final int type;
   public final Object target;

   public DispatchTask(int type, Object target) {
      this.type = type;
      this.target = target;
      emptyString();
   }

   /**
    * Always builds a type-9 task, which run handles in its default branch. The variant argument is
    * not kept.
    */
   public DispatchTask(TaskPayload payload, int variant) {
      this.type = 9;
      this.target = payload;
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
      Result result = null;
      int minSampleSize = 1;
      Object target = this.target;
      switch(this.type) {
      case 0: {
         ScrollTask scrollTask = (ScrollTask)target;
         // The scroll proceeds only while scrollerContinue is set. Once it is cleared below, later
         // runs do nothing for this ScrollTask until something sets it again.
         if (scrollTask.scrollerContinue) {
            boolean startScroll = scrollTask.startScroll;
            ScrollState scroller = scrollTask.scroller;
            // On the first run after a start request, the timing fields are reset. lastTime
            // becomes nonzero and stopTime becomes -1, which keeps the stop check below false
            // until a real stop time is recorded.
            if (startScroll) {
               scrollTask.startScroll = false;
               long now = scroller.startTime = AnimationUtils.currentAnimationTimeMillis();
               scroller.stopTime = -1L;
               scroller.lastTime = now;
               scroller.stopValue = 0.5F;
            }

            // Scrolling ends once a recorded stop time plus the ramp-down duration has passed, or
            // as soon as the target can no longer scroll. Either case clears scrollerContinue and
            // skips the step.
            if (scroller.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > scroller.stopTime + scroller.rampDownDuration || !scrollTask.canScroll()) {
               scrollTask.scrollerContinue = false;
            } else {
               boolean touchStop = scrollTask.touchStop;
               View browser = scrollTask.browser;
               if (touchStop) {
                  scrollTask.touchStop = false;
                  long uptimeMillis = SystemClock.uptimeMillis();
                  // Cancel any touch gesture still in progress on the scrolled view.
                  MotionEvent event = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
                  browser.onTouchEvent(event);
                  event.recycle();
               }

               // lastTime is set whenever the start block runs, so zero here means the scroll was
               // never started. That state is raised as an error.
               if (scroller.lastTime == 0L) {
                  emptyString();
                  String message = StringDecoder.decode("");
                  throw new RuntimeException(message);
               }

               long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
               float value = scroller.valueAt(currentAnimationTimeMillis);
               long elapsed = currentAnimationTimeMillis - scroller.lastTime;
               scroller.lastTime = currentAnimationTimeMillis;
               // The factor 4v - 4v² is 0 at v = 0 and at v = 1 and peaks at 1 when v = 0.5. For
               // example, 16 ms elapsed, v = 0.5 and velocity 2 give (int)(16 × 1 × 2) = 32
               // pixels, while v = 0.25 gives a factor of 0.75 and a step of 24.
               int delta = (int)(elapsed * (value * 4.0F + -4.0F * value * value) * scroller.velocity);
               ScrollHelper.scrollBy(scrollTask.scrollTarget, delta);
               WeakHashMap viewMap = Q_2.a;
               B_2.m(browser, this);
            }
         }

         emptyString();
         return;
      }
      case 1: {
         CameraActivity activity = (CameraActivity)target;
         String imagePath = activity.imagePath;
         // With an empty or null image path, result stays null and the failure message 102 is sent
         // below.
         if (!TextUtils.isEmpty(imagePath)) {
            Hashtable hints = new Hashtable<>();
            DecodeHintType hintType = DecodeHintType.CHARACTER_SET;
            emptyString();
            ignore("", "");
            hints.put(hintType, StringDecoder.decode(""));
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the image size. The second, with inJustDecodeBounds
            // cleared, loads the scaled bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            options.inJustDecodeBounds = false;
            // The sample size aims at about 200 pixels of height. A 1000-pixel-high image gives 5,
            // while any height under 200 truncates to 0 and falls back to 1, which means full
            // size.
            int sampleSize = (int)(options.outHeight / 200.0F);
            options.inSampleSize = sampleSize > 0 ? sampleSize : minSampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            BitmapLuminanceSource source = new BitmapLuminanceSource(bitmap);
            HybridBinarizer binarizer = new HybridBinarizer(source);
            BinaryBitmap binaryBitmap = new BinaryBitmap(binarizer);
            QRCodeReader reader = new QRCodeReader();

            try {
               if (false) {
                  throw (ChecksumException) null;
               }

               // Each ZXing failure is printed and leaves result null, so an image without a
               // readable code reaches the handler as 102.
               result = reader.decode(binaryBitmap, hints);
            } catch (NotFoundException e) {
               e.printStackTrace();
            } catch (ChecksumException e) {
               e.printStackTrace();
            } catch (FormatException e) {
               e.printStackTrace();
            }
         }

         // The handler gets what 101 with the decoded text in obj on success, or 102 with no
         // payload otherwise.
         if (result != null) {
            Message message = new Message();
            message.what = 101;
            message.obj = result.getText();
            activity.albumResultHandler.sendMessage(message);
         } else {
            Message message = new Message();
            message.what = 102;
            activity.albumResultHandler.sendMessage(message);
         }

         emptyString();
         return;
      }
      case 2: {
         try {
            androidx.activity.h_2.d((f.i_2)target);
         } catch (IllegalStateException e) {
            String message = e.getMessage();
            emptyString();
            if (!TextUtils.equals(message, StringDecoder.decode(""))) {
               throw e;
            }
         }

         emptyString();
         return;
      }
      case 3: {
         ((androidx.fragment.app.o_2)target).e(true);
         emptyString();
         return;
      }
      case 4: {
         androidx.lifecycle.w_2 owner = (androidx.lifecycle.w_2)target;
         int count = owner.b;
         androidx.lifecycle.r_2 registry = owner.f;
         // The stop check needs c, so ON_STOP can follow only a pause marked in this run or an
         // earlier one, and only while a is also zero.
         if (count == 0) {
            owner.c = true;
            registry.d(androidx.lifecycle.j_2.ON_PAUSE);
         }

         if (owner.a == 0 && owner.c) {
            registry.d(androidx.lifecycle.j_2.ON_STOP);
            owner.d = true;
         }

         emptyString();
         return;
      }
      case 5: {
         h.e_2 drawable = (h.e_2)target;
         drawable.a(true);
         // invalidateSelf follows so the drawable is redrawn with the state just applied.
         drawable.invalidateSelf();
         emptyString();
         return;
      }
      case 6: {
         x0_2 view = (x0_2)target;
         view.l_3 = null;
         // After l_3 is cleared, drawableStateChanged makes the view re-evaluate its drawable
         // state.
         view.drawableStateChanged();
         emptyString();
         return;
      }
      case 7: {
         ActionMenuView menuView = ((Toolbar)target).a;
         // Either the menu view or its presenter may be absent, and the branch then does nothing.
         if (menuView != null) {
            l.k_2 presenter = menuView.t;
            if (presenter != null) {
               presenter.l();
            }
         }

         emptyString();
         return;
      }
      case 8: {
         PtrFrameLayout frame = (PtrFrameLayout)target;
         // PtrFrameLayout's own (private) refresh-complete step, reached through its public entry.
         frame.refreshComplete();

         emptyString();
         return;
      }
      // Type-9 tasks from the payload constructor land here, as does any type outside 0 to 8.
      default: {
         Object value = ((TaskPayload)target).value;
         emptyString();
         return;
      }
      }
   }
}
