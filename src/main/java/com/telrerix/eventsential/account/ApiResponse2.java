/*
 * Value holder for the outcome of one HTTP call: a success flag, a status code (-1 when none was
 * set) and a body, which the network code fills with the raw response text.
 */
package com.telrerix.eventsential.account;

public class ApiResponse2 {

    public Boolean success = null;      // Indicates success/failure of API request
    public int statusCode = -1;         // HTTP status code returned/received
    public Object body = null;          // Response data

    public ApiResponse2(Boolean success) {
        this.success = success;
    }

    public ApiResponse2(Boolean success, int statusCode) {
        this.success = success;
        this.statusCode = statusCode;
    }

    public ApiResponse2(Boolean success, int statusCode, Object body) {
        this.success = success;
        this.statusCode = statusCode;
        this.body = body;
    }
}
