/*
 * Shows a yes/no AlertDialog and forwards the button choice to a ConfirmCallback held in a static
 * field shared by every instance. PositiveClickListener and NegativeClickListener read that field
 * when clicked. setListener must therefore be called before the user can press a button.
 */
package com.telrerix.eventsential.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Retained confirmation dialog, capable of having its view disassociated
 * and reattached to a different activity.
 */
public class ConfirmDialogFragment extends DialogFragment {
    /**
     * Static, so setting it through one instance replaces it for all of them.
     */
    static ConfirmCallback listener;

    public static ConfirmDialogFragment newInstance() {
        ConfirmDialogFragment _this = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        _this.setArguments(args);
        return _this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment object across configuration changes, which is why onDestroyView
        // detaches the old dialog's dismiss listener.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // detach the dismiss listener of the retained dialog
        if ((getDialog() != null) && getRetainInstance())
            getDialog().setOnDismissListener(null);

        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // newInstance puts no keys in the Bundle, so unless the caller adds them the icon id reads
        // as 0 and the texts as null.
        final int iconId = getArguments().getInt("iconId");
        final String title = getArguments().getString("title");
        final String message = getArguments().getString("message");
        final String yesButtonText = getArguments().getString("yesButtonText");
        final String noButtonText = getArguments().getString("noButtonText");
        return new AlertDialog.Builder(getActivity())
                .setIcon(iconId)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(yesButtonText, new PositiveClickListener(this))
                .setNegativeButton(noButtonText, new NegativeClickListener(this))
                .create();
    }

    public void setListener(ConfirmCallback cb) {
        ConfirmDialogFragment.listener = cb;
    }

}
