package com.telrerix.eventsential.fragment;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class WebTouchFocusListener implements View.OnTouchListener {
    final WebViewFragment owner;

    WebTouchFocusListener(WebViewFragment ownedBy){
        owner = ownedBy;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Gives the WebView focus on touch so text fields can take keyboard input.
        switch(event.getAction()){
        //these two states require us to determine if the webview has focus once we receive them.
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_UP:
            if (!view.hasFocus()) {
                Log.v("WebViewFragment", "Requesting focus");
                view.requestFocus();
            }
            break;
            default:
                break;
        }
        // Returns false so the WebView still gets the touch for scrolling and clicks.
        return false;
    }

}
