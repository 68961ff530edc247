/*
 * Base fragment that inflates a blank layout, gives subclasses the application manager singleton,
 * and offers an empty refresh hook for them to override.
 */
package com.telrerix.eventsential.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrerix.eventsential.ApplicationManager;
import com.telrerix.eventsential.R;

public class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.blank, container, false);
    }

    protected ApplicationManager getAppManager() {
        return ApplicationManager.getInstance();
    }

    /**
     * Does nothing here, so callers can call it on any fragment; subclasses override it to reload
     * their content.
     */
    public void refresh() {
    }
}
