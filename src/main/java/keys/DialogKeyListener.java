package keys;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key listener of the dialogs that must be answered with a button: it consumes BACK, so the
 * key neither cancels nor closes the dialog. Every kind behaves the same.
 */
public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    public final int kind;

    public DialogKeyListener(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // True for BACK consumes both its down and up events. Every other key passes on.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
