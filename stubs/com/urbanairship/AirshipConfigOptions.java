// Stand-in for the Urban Airship SDK (AirshipConfigOptions): the settings read from the asset
// properties file and the builder's setters; nothing is sent anywhere.
package com.urbanairship;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * This stub holds only the app keys, secrets, production flag and log levels, while Urban
 * Airship's options also carry many other settings and methods such as getAppKey, which picks the
 * key by inProduction.
 */
public class AirshipConfigOptions {
    public final String developmentAppKey;
    public final String developmentAppSecret;
    public final String productionAppKey;
    public final String productionAppSecret;
    public final boolean inProduction;
    public final int developmentLogLevel;
    public final int productionLogLevel;

    private AirshipConfigOptions(Builder builder) {
        developmentAppKey = builder.developmentAppKey;
        developmentAppSecret = builder.developmentAppSecret;
        productionAppKey = builder.productionAppKey;
        productionAppSecret = builder.productionAppSecret;
        inProduction = builder.inProduction;
        developmentLogLevel = builder.developmentLogLevel;
        productionLogLevel = builder.productionLogLevel;
    }

    public static class Builder {
        private String developmentAppKey;
        private String developmentAppSecret;
        private String productionAppKey;
        private String productionAppSecret;
        private boolean inProduction = false;
        private int developmentLogLevel = Log.DEBUG;
        private int productionLogLevel = Log.ERROR;

        /**
         * Applies the keys found in the given file of the app's assets; a missing or unreadable
         * file is logged and leaves the builder as it was.
         */
        public Builder applyProperties(Context context, String propertiesFile) {
            Properties properties = new Properties();
            try {
                InputStream in = context.getResources().getAssets().open(propertiesFile);
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                Log.e("AirshipConfigOptions", "Unable to read " + propertiesFile + ": " + e.getMessage());
                return this;
            }

            developmentAppKey = properties.getProperty("developmentAppKey", developmentAppKey);
            developmentAppSecret = properties.getProperty("developmentAppSecret", developmentAppSecret);
            productionAppKey = properties.getProperty("productionAppKey", productionAppKey);
            productionAppSecret = properties.getProperty("productionAppSecret", productionAppSecret);
            String value = properties.getProperty("inProduction");
            if (value != null) {
                inProduction = Boolean.parseBoolean(value.trim());
            }
            developmentLogLevel = parseLogLevel(properties.getProperty("developmentLogLevel"), developmentLogLevel);
            productionLogLevel = parseLogLevel(properties.getProperty("productionLogLevel"), productionLogLevel);
            return this;
        }

        /** Takes an android.util.Log level as a number or as its name (VERBOSE ... ASSERT). */
        private static int parseLogLevel(String value, int fallback) {
            if (value == null) {
                return fallback;
            }
            String level = value.trim().toUpperCase();
            switch (level) {
                case "VERBOSE": return Log.VERBOSE;
                case "DEBUG": return Log.DEBUG;
                case "INFO": return Log.INFO;
                case "WARN": return Log.WARN;
                case "ERROR": return Log.ERROR;
                case "ASSERT": return Log.ASSERT;
                default:
                    try {
                        return Integer.parseInt(level);
                    } catch (NumberFormatException e) {
                        return fallback;
                    }
            }
        }

        /**
         * This stub's builder has setters only for the production log level and the production
         * flag, while Urban Airship's builder also has setters for the app keys, secrets and
         * development log level.
         */
        public Builder setProductionLogLevel(int logLevel) {
            productionLogLevel = logLevel;
            return this;
        }

        public Builder setInProduction(boolean inProduction) {
            this.inProduction = inProduction;
            return this;
        }

        public AirshipConfigOptions build() {
            return new AirshipConfigOptions(this);
        }
    }
}
