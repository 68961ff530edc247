// Stand-in for the LinkedIn Mobile SDK (listeners.ApiListener): the outcome of an API request.
package com.linkedin.platform.listeners;

import com.linkedin.platform.errors.LIApiError;

public interface ApiListener {
    void onApiSuccess(ApiResponse apiResponse);

    void onApiError(LIApiError error);
}
