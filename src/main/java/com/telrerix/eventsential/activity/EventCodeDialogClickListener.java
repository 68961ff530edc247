/*
 * Builds and shows a new AlertDialog on every click. The dialog holds an inflated text field that
 * is pre-filled with any pending preview code. Its OK button goes to EventCodeConfirmListener,
 * which reads that same EditText instance, and its cancel button goes to EventCodeCancelListener.
 */
package com.telrerix.eventsential.activity;

import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.telrerix.eventsential.R;

/**
 * Shows the dialog for entering an event code.
 */
class EventCodeDialogClickListener implements View.OnClickListener {


    final EventSearchActivity activity;


    EventCodeDialogClickListener(EventSearchActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        LayoutInflater li = LayoutInflater.from(activity);
        // The null root means the layout's root layout params are not applied; the dialog hosts
        // the view through setView.
        View promptsView = li.inflate(R.layout.dialog_edittext, null);

        final EditText userInput = (EditText)promptsView
                .findViewById(R.id.editText);
        // The text stays empty when no code is pending.
        if (activity.pendingPreviewCode != null) {
            userInput.setText(activity.pendingPreviewCode);
        }
        // Capital-character input only suggests upper case to the keyboard, so lower case can
        // still be typed. EventCodeConfirmListener upper-cases the text anyway.
        userInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS |
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.EventCodeDialogTitle)
                .setView(promptsView)
                .setMessage(R.string.EventCodeDialogMessage)
                .setPositiveButton(android.R.string.ok,
                        new EventCodeConfirmListener(this, userInput))
                .setNegativeButton(android.R.string.cancel,
                        new EventCodeCancelListener(this)).show();
    }


}
