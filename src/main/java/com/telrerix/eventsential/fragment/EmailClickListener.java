/*
 * Opens the device's email handler for the address shown in emailView by firing ACTION_VIEW with a
 * mailto: URI built from that text. Each failure path logs a warning and, if the fragment is
 * attached, shows a short ErrorUnableToLoadEmail toast. The stack trace is printed only when the
 * exception carries no message.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telrerix.eventsential.R;

class EmailClickListener implements View.OnClickListener {
    final ExhibitorDetailFragment fragment;

    EmailClickListener(ExhibitorDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        Exception e;
        Uri intentUri = null;
        try {
            intentUri = Uri.parse("mailto:" + this.fragment.emailView.getText().toString());
        } catch (Exception e2) {
            // A parse failure is logged here and leaves intentUri null, which sends control to the
            // toast in the else branch below.
            try {
                Log.w("ExhibitorDetailFragment", "Unable to parse exhibitor's email: " + e2.getMessage());
                if (e2.getMessage() == null) {
                    e2.printStackTrace();
                }
            } catch (Exception e3) {
                // Reached only if the logging above throws; it shows the toast and returns at
                // once.
                e = e3;
                Log.w("ExhibitorDetailFragment", "Unable to open a new email message: " + e.getMessage());
                if (e.getMessage() == null) {
                    e.printStackTrace();
                }
                if (this.fragment.getActivity() != null) {
                    Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.ErrorUnableToLoadEmail), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
        if (intentUri != null) {
            try {
                // startActivity throws ActivityNotFoundException when no app handles mailto links,
                // and that lands in the catch below.
                this.fragment.startActivity(new Intent(Intent.ACTION_VIEW, intentUri));
            } catch (Exception e4) {
                e = e4;
                Log.w("ExhibitorDetailFragment", "Unable to open a new email message: " + e.getMessage());
                if (e.getMessage() == null) {
                    e.printStackTrace();
                }
                if (this.fragment.getActivity() != null) {
                    Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.ErrorUnableToLoadEmail), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            try {
                if (this.fragment.getActivity() != null) {
                    Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.ErrorUnableToLoadEmail), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e5) {
                e = e5;
                Log.w("ExhibitorDetailFragment", "Unable to open a new email message: " + e.getMessage());
                if (e.getMessage() == null) {
                    e.printStackTrace();
                }
                if (this.fragment.getActivity() != null) {
                    Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.ErrorUnableToLoadEmail), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
