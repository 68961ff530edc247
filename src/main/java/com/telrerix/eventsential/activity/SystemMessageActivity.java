package com.telrerix.eventsential.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.telrerix.eventsential.R;

/**
 * Shows a message from the app (intent extras: String Title, String Message) with a Close and a
 * Dismiss button. Either button turns beacon scanning back on and closes the message.
 */
public class SystemMessageActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_systemmessage);

        ((TextView) findViewById(R.id.systemMessageTitle)).setText(getIntent().getStringExtra("Title"));
        ((TextView) findViewById(R.id.systemMessageText)).setText(getIntent().getStringExtra("Message"));
        ((Button) findViewById(R.id.close)).setOnClickListener(new SystemMessageCloseClickListener(this));
        ((Button) findViewById(R.id.dismiss)).setOnClickListener(new SystemMessageDismissClickListener(this));
    }

    /**
     * Turns beacon scanning back on, then closes the message.
     */
    void enableBeaconScanning() {
        tryEnableBeaconScanning();
        finish();
    }
}
