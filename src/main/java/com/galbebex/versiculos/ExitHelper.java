/*
 * Builds and shows an exit dialog with the app's title and message and passes the button the user
 * pressed on to the caller's Callback, which decides what exiting means.
 */
package com.galbebex.versiculos;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * The exit dialog: its Exit button calls onConfirm, its Cancel button onCancel.
 */
public final class ExitHelper {
    public interface Callback {
        void onConfirm();

        void onCancel();
    }

    private ExitHelper() {
    }

    public static void show(Activity activity, final Callback callback) {
        // Only the two buttons have listeners, so closing the dialog with back or an outside touch
        // calls neither callback method.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.exit_title)
                .setMessage(R.string.exit_message)
                .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .show();
    }
}
