/*
 * Shows a confirmation dialog when a book card is tapped. It keeps the adapter and row position so
 * the accept button can open that row's URL through AcceptListener.
 */
package app.quotes.adapter;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.galbebex.versiculos.R;

class PlayStoreDialogListener implements View.OnClickListener {

    final BookAdapter adapter;
    final int position;

    PlayStoreDialogListener(BookAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        View dialogView = LayoutInflater.from(adapter.context).inflate(R.layout.dialog_go_playstore, null);
        adapter.acceptButton = (Button) dialogView.findViewById(R.id.btn_accept);
        adapter.cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
        final Dialog dialog = new Dialog(adapter.context);
        dialog.setContentView(dialogView);
        // Back presses and outside taps cannot dismiss the dialog, so only the accept and cancel
        // buttons close it.
        dialog.setCancelable(false);
        dialog.show();

        // The listeners are attached after show() and reach the buttons through the adapter fields
        // set above.
        adapter.acceptButton.setOnClickListener(new AcceptListener(this, dialog));

        adapter.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
    }
}
