package com.telrerix.eventsential.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A plain progress dialog with a message; callers show it under the tag "LoadingDialogFragment"
 * and dismiss it when their work is done. The back key does not dismiss it.
 */
public class LoadingDialogFragment extends DialogFragment {

    public static LoadingDialogFragment newInstance(String message) {
        // The message travels in the arguments bundle, so it is still there when the fragment is
        // recreated.
        LoadingDialogFragment _this = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        _this.setArguments(args);
        return _this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-cancelable DialogFragment is not dismissed by the back key or by a touch outside
        // it.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // The arguments must have been set, as newInstance does, or getArguments() is null here.
        dialog.setMessage(getArguments().getString("message"));
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return dialog;
    }
}
