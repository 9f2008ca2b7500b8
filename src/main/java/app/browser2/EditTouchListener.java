package app.browser2;

import android.view.MotionEvent;
import android.view.View;

/** Touch listener of a text field: lets the touch through, so the field takes focus as usual. */
public final class EditTouchListener implements View.OnTouchListener {
    public final int kind;

    public EditTouchListener(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the view's own handling still runs.
        return false;
    }
}
