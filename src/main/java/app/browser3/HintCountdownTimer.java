/*
 * Countdown timer with three behaviours chosen by mode, each casting target to match. Mode 0 runs
 * 3 s with 1 s ticks, showing the remaining seconds and then loading the activity's home URL. Mode
 * 1 runs 1.5 s with 0.5 s ticks and reapplies the orientation from AppState.portrait. The popup
 * constructor sets mode 2, which dismisses its PopupWindow after 3 s.
 */
package app.browser3;

import android.content.pm.ActivityInfo;
import android.os.CountDownTimer;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class HintCountdownTimer extends CountDownTimer {
    public final int mode;
    public final Object target;

    public HintCountdownTimer(WebViewActivity2 activity, int mode) {
        super(mode == 1 ? 1500 : 3000, mode == 1 ? 500 : 1000);
        this.mode = mode;
        this.target = activity;
        emptyString();
    }

    public HintCountdownTimer(PopupWindow popup) {
        super(3000, 1500);
        this.mode = 2;
        this.target = popup;
        emptyString();
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        switch (this.mode) {
            case 0:
                TextView counterView = ((WebViewActivity2) target).counterView;
                // Integer division truncates, so 2400 ms remaining displays 2.
                long seconds = millisUntilFinished / 1000L;
                emptyString();
                trace("", "");
                String message = "";
                counterView.setText(message + seconds);
                emptyString();
                break;
            case 1:
                // The orientation is reapplied on every tick, so a change to AppState.portrait
                // during the countdown takes effect at the next tick.
                int orientation = AppState.portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                ((WebViewActivity2) target).setRequestedOrientation(orientation);
                emptyString();
                break;
            default:
                emptyString();
                break;
        }
    }

    @Override
    public final void onFinish() {
        Object obj = this.target;
        switch (this.mode) {
            case 0:
                String[] prefixes = WebViewActivity2.STORAGE_PERMISSIONS;
                ((WebViewActivity2) obj).loadHomeUrl();
                emptyString();
                return;
            // Mode 1 does nothing on finish, because all its work happens in onTick.
            case 1:
                break;
            default:
                ((PopupWindow) obj).dismiss();
                break;
        }
        emptyString();
    }

    private void reset() {
        emptyString();
    }

    private void onProgress(long millisUntilFinished) {
        emptyString();
    }

    public static void trace(String message, String detail) {}

    public static String emptyString() {
        return "";
    }
}
