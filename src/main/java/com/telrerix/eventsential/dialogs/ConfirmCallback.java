/*
 * Receives the outcome of a confirmation dialog: confirmed or cancelled.
 */
package com.telrerix.eventsential.dialogs;

public interface ConfirmCallback {
    void onConfirm();
    void onCancel();
}
