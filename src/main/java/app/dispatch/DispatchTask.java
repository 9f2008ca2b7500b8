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

import java.util.Hashtable;
import java.util.WeakHashMap;

import l.x0_2;

import I0.TaskPayload;
import Q0.BitmapLuminanceSource;
import o0.PullFrame;

import app.browser3.StringDecoder;
import app.web.browser.ui.activity.ImageScanActivity;

public final class DispatchTask implements Runnable {
   public final int type;
   public final Object target;

   public DispatchTask(int type, Object target) {
      this.type = type;
      this.target = target;
      emptyString();
   }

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
      R.k_2 result = null;
      int minSampleSize = 1;
      Object target = this.target;
      switch(this.type) {
      case 0: {
         ScrollTask scrollTask = (ScrollTask)target;
         if (scrollTask.scrollerContinue) {
            boolean startScroll = scrollTask.startScroll;
            ScrollState scroller = scrollTask.scroller;
            if (startScroll) {
               scrollTask.startScroll = false;
               long now = scroller.startTime = AnimationUtils.currentAnimationTimeMillis();
               scroller.stopTime = -1L;
               scroller.lastTime = now;
               scroller.stopValue = 0.5F;
            }

            if (scroller.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > scroller.stopTime + scroller.rampDownDuration || !scrollTask.canScroll()) {
               scrollTask.scrollerContinue = false;
            } else {
               boolean touchStop = scrollTask.touchStop;
               View browser = scrollTask.browser;
               if (touchStop) {
                  scrollTask.touchStop = false;
                  long uptimeMillis = SystemClock.uptimeMillis();
                  // Cancel any touch gesture still in progress on the scrolled view.
                  MotionEvent event = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0F, 0.0F, 0);
                  browser.onTouchEvent(event);
                  event.recycle();
               }

               if (scroller.lastTime == 0L) {
                  emptyString();
                  String message = StringDecoder.decode("");
                  throw new RuntimeException(message);
               }

               long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
               float value = scroller.valueAt(currentAnimationTimeMillis);
               long elapsed = currentAnimationTimeMillis - scroller.lastTime;
               scroller.lastTime = currentAnimationTimeMillis;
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
         ImageScanActivity activity = (ImageScanActivity)target;
         String imagePath = activity.imagePath;
         if (!TextUtils.isEmpty(imagePath)) {
            Hashtable hints = new Hashtable<>();
            R.d_2 hintType = R.d_2.CHARACTER_SET;
            emptyString();
            ignore("", "");
            hints.put(hintType, StringDecoder.decode(""));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            options.inJustDecodeBounds = false;
            int sampleSize = (int)(options.outHeight / 200.0F);
            options.inSampleSize = sampleSize > 0 ? sampleSize : minSampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            BitmapLuminanceSource source = new BitmapLuminanceSource(bitmap);
            V.f_2 binarizer = new V.f_2(source);
            R.b_2 binaryBitmap = new R.b_2(binarizer);
            l0.a_2 reader = new l0.a_2();

            try {
               if (false) {
                  throw (R.c) null;
               }

               result = reader.a(binaryBitmap, hints);
            } catch (R.h_2 e) {
               e.printStackTrace();
            } catch (R.c e) {
               e.printStackTrace();
            } catch (R.e_2 e) {
               e.printStackTrace();
            }
         }

         if (result != null) {
            Message message = new Message();
            message.what = 101;
            message.obj = result.a;
            activity.handler.sendMessage(message);
         } else {
            Message message = new Message();
            message.what = 102;
            activity.handler.sendMessage(message);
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
         drawable.invalidateSelf();
         emptyString();
         return;
      }
      case 6: {
         x0_2 view = (x0_2)target;
         view.l_3 = null;
         view.drawableStateChanged();
         emptyString();
         return;
      }
      case 7: {
         ActionMenuView menuView = ((Toolbar)target).a;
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
         PullFrame frame = (PullFrame)target;
         frame.state = 4;
         if (!frame.settings.enabled || !frame.tryResume()) {
            frame.reset();
         }

         emptyString();
         return;
      }
      default: {
         Object value = ((TaskPayload)target).value;
         emptyString();
         return;
      }
      }
   }
}
