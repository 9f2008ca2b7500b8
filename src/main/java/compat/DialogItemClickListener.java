package compat;

import android.view.View;
import android.widget.AdapterView;

import app.dialog.compat.AlertController;
import app.dialog.compat.DialogParams;

/** Click on a row of a dialog list: hands the position to the builder's item listener, then closes the dialog. */
public final class DialogItemClickListener implements AdapterView.OnItemClickListener {
    public final DialogParams params;
    public final AlertController controller;

    public DialogItemClickListener(DialogParams params, AlertController controller) {
        this.params = params;
        this.controller = controller;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Precondition: params.itemListener is set. It gets the dialog and the row position, and
        // the row id is dropped.
        params.itemListener.onClick(controller.dialog, position);
        // The dialog closes after the listener returns, so the listener still sees it open.
        controller.dialog.dismiss();
    }
}
