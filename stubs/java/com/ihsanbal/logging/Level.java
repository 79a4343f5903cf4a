/* Stand-in for the ihsanbal LoggingInterceptor library's Level: maps by name onto
 * okhttp3.logging.HttpLoggingInterceptor.Level. */
package com.ihsanbal.logging;

public enum Level {
    BASIC
}
