/*
 * Handles a tap in the X5 long-press image menu. Picking one of the first three items starts an
 * ImageSaveTask on a new thread with the item index and mode 0. Every pick, saving or not, then
 * closes the menu.
 */
package app.browser2;

import android.content.DialogInterface;

import com.tencent.smtt.sdk.WebView;

/** Item click of the X5 long-press image menu: the first three items save the image. */
public final class ContextMenuClickListener implements DialogInterface.OnClickListener {
    public final ContextMenuLongClickListener listener;
    public final WebView.HitTestResult result;

    public ContextMenuClickListener(ContextMenuLongClickListener listener, WebView.HitTestResult result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String extra = result.getExtra();
        if (which < 3) {
            // The task fetches over the network, so it runs on its own thread and not on the UI
            // thread that delivers this click.
            ImageSaveTask task = new ImageSaveTask(extra, listener.activity, which, 0);
            new Thread(task).start();
        }
        // Reached for every item, so the menu closes whether or not a save was started.
        dialog.cancel();
    }
}
