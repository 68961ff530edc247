/*
 * Reads the event and recipient from the arguments in onCreate. onCreateView then connects the
 * text box and the send button. A click calls sendMessage, which checks its inputs and the network
 * and then starts a SendTask on the thread-pool executor. The task calls the account API in the
 * background and handles the result on the main thread. The sendTask field and the enabled state
 * of the button are shared between the click path and the task, so only one send runs at a time.
 */
package com.telrerix.eventsential.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.account.ApiResponse2;

import java.util.UUID;

/**
 * Writes and sends one message to another user from that user's social profile. Arguments: long
 * eventId, String recipientId (the recipient's user id). A sent message is stored by
 * AccountManager.sendMessage, a messages broadcast is sent and the fragment is popped off the back
 * stack; a failed send keeps the text and shows a toast.
 */
public class SendMessageFragment extends BaseFragment {
    private long eventId;
    /**
     * Stays null when no arguments were given; sendMessage then returns without sending anything.
     */
    private String recipientId;
    private EditText messageInput;
    private AppCompatButton sendButton;
    /**
     * Null until the first send; afterwards it holds the last task, and its status is checked to
     * block overlapping sends.
     */
    private SendTask sendTask = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            eventId = args.getLong("eventId");
            recipientId = args.getString("recipientId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sendmessage, container, false);
        messageInput = (EditText) rootView.findViewById(R.id.messageInput);
        sendButton = (AppCompatButton) rootView.findViewById(R.id.send);

        // The button is enabled only while there is text to send.
        sendButton.setEnabled(false);
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sendButton.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        return rootView;
    }

    private void sendMessage() {
        String body = messageInput.getText().toString();
        // A body of only spaces is not empty to TextUtils.isEmpty, so it is sent as it is.
        if (getActivity() == null || TextUtils.isEmpty(body) || TextUtils.isEmpty(recipientId)) {
            return;
        }
        if (!getAppManager().isNetworkAvailable()) {
            // Returns before the button is disabled, so the user can tap again once the network is
            // back.
            Toast.makeText(getActivity(), R.string.ErrorUnableToConnectFatal, Toast.LENGTH_SHORT).show();
            return;
        }
        // One send at a time.
        if (sendTask != null && sendTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }

        // Disabled before the task starts so that repeated taps cannot start another send.
        // onPostExecute enables it again only on failure.
        sendButton.setEnabled(false);
        // Uses the application context, so the toasts in onPostExecute still work if the fragment
        // has been detached by the time the task finishes.
        sendTask = new SendTask(getActivity().getApplicationContext(), body);
        sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class SendTask extends AsyncTask<Void, Void, ApiResponse2> {
        private Context context;
        private String body;

        SendTask(Context context, String body) {
            this.context = context;
            this.body = body;
        }

        @Override
        protected ApiResponse2 doInBackground(Void... unused) {
            // Runs off the main thread. Each call creates a new random UUID, so a retry after a
            // failure sends with a different id.
            return AccountManager.getInstance().sendMessage(context, eventId, recipientId, UUID.randomUUID().toString(), body);
        }

        @Override
        protected void onPostExecute(ApiResponse2 response) {
            if (response != null && response.success) {
                getAppManager().broadcastResult("RD_Palermo_Messages", eventId, true);
                Toast.makeText(context, R.string.SendMessageSent, Toast.LENGTH_SHORT).show();
                // The view work is skipped if the fragment is detached, but the toast and the
                // broadcast above still happen.
                if (getActivity() != null) {
                    messageInput.setText("");
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                return;
            }

            Log.e("SendMessageFragment", "Send failed: " + (response == null ? "no response" : response.statusCode));
            // A null response maps to 0 and falls to the generic error. For example, 400 gives the
            // messaging-disabled toast and 500 gives the generic one.
            switch (response == null ? 0 : response.statusCode) {
                case 400:
                    Toast.makeText(context, R.string.ErrorUserHasDisabledMessaging, Toast.LENGTH_SHORT).show();
                    break;
                case 401:
                    Toast.makeText(context, R.string.ErrorInvalidSession, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(context, R.string.ErrorFailedToSendMessage, Toast.LENGTH_SHORT).show();
                    break;
            }
            if (getActivity() != null) {
                // Enabled again only if the text box still contains text.
                sendButton.setEnabled(messageInput.getText().length() > 0);
            }
        }
    }
}
