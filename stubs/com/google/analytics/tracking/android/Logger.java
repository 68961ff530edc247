// Stand-in for the Google Analytics v3 SDK (Logger): keeps the level it is given, logs nothing.
package com.google.analytics.tracking.android;

public class Logger {
    public enum LogLevel {
        VERBOSE, INFO, WARNING, ERROR
    }

    private LogLevel logLevel = LogLevel.WARNING;

    Logger() {
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }
}
