/*
 * Handles the accept button of the store dialog by opening the URL for the row held by the
 * dialog's listener, then closing the dialog.
 */
package app.quotes.adapter;

import android.app.Dialog;
import android.view.View;

class AcceptListener implements View.OnClickListener {
    final PlayStoreDialogListener listener;
    final Dialog dialog;

    AcceptListener(PlayStoreDialogListener listener, Dialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        listener.adapter.openUrl(listener.position);
        dialog.dismiss();
    }
}
