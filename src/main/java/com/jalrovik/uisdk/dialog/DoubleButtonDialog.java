/*
 * A two-button dialog built on DialogFragment: showDialog sets the fields on a new instance and
 * shows it, onCreateDialog builds an AlertDialog from those fields, and onStart applies the
 * message gravity once the dialog is shown. The title, message, button labels and gravity go into
 * the instance state and are read back when the fragment is recreated. The callback is not saved,
 * so after recreation the buttons still close the dialog but nothing is reported.
 */
package com.jalrovik.uisdk.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A title, a message and two buttons; each button closes the dialog and is reported to the callback.
 */
public class DoubleButtonDialog extends DialogFragment {
    private String title;
    private String content;
    private int gravity;
    private String primary;
    private String second;
    /**
     * Held only in memory, so it is null after the fragment is recreated; both click handlers
     * check for that.
     */
    private OnDialogCallback callback;

    /**
     * The values are assigned to fields rather than passed as arguments, so only
     * onSaveInstanceState carries them across recreation.
     */
    public static void showDialog(FragmentManager manager, String title, String content, int gravity,
                                  String primary, String second, OnDialogCallback callback, String tag) {
        DoubleButtonDialog dialog = new DoubleButtonDialog();
        dialog.title = title;
        dialog.content = content;
        dialog.gravity = gravity;
        dialog.primary = primary;
        dialog.second = second;
        dialog.callback = callback;
        dialog.show(manager, tag);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Non-null only on recreation; it restores what onSaveInstanceState wrote under the same
        // keys.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            content = savedInstanceState.getString("content");
            gravity = savedInstanceState.getInt("gravity");
            primary = savedInstanceState.getString("primary");
            second = savedInstanceState.getString("second");
        }
        return new AlertDialog.Builder(requireContext()).setTitle(title).setMessage(content)
                .setPositiveButton(primary, (d, which) -> {
                    if (callback != null) {
                        // which is BUTTON_POSITIVE here, so getButton returns the clicked button
                        // itself.
                        callback.onPrimaryButtonClicked(((AlertDialog) d).getButton(which));
                    }
                })
                .setNegativeButton(second, (d, which) -> {
                    if (callback != null) {
                        callback.onSecondButtonClicked(((AlertDialog) d).getButton(which));
                    }
                })
                .create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("content", content);
        outState.putInt("gravity", gravity);
        outState.putString("primary", primary);
        outState.putString("second", second);
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart shows the dialog, so the AlertDialog's message view can be found only from
        // this point; getDialog is null when the fragment shows no dialog.
        TextView message = getDialog() == null ? null : getDialog().findViewById(android.R.id.message);
        if (message != null) {
            message.setGravity(gravity);
        }
    }

    public interface OnDialogCallback {
        void onPrimaryButtonClicked(Button btn);

        void onSecondButtonClicked(Button btn);
    }
}
