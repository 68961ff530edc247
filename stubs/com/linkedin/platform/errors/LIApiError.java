// Stand-in for the LinkedIn Mobile SDK (errors.LIApiError): a failed API request.
package com.linkedin.platform.errors;

public class LIApiError extends Exception {
    private final ApiErrorResponse apiErrorResponse;

    public LIApiError(ApiErrorResponse apiErrorResponse) {
        super(apiErrorResponse.getMessage());
        this.apiErrorResponse = apiErrorResponse;
    }

    public ApiErrorResponse getApiErrorResponse() {
        return apiErrorResponse;
    }
}
