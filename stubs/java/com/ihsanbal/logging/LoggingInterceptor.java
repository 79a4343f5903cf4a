/* Stand-in for the ihsanbal LoggingInterceptor library: hands on to OkHttp's
 * HttpLoggingInterceptor (logging-interceptor 3.14.9), writing to the Android log. */
package com.ihsanbal.logging;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Unlike the library, which prints requests and responses in its own boxed layout and offers more
 * settings, this stub writes OkHttp's plain log lines at the chosen priority and tag.
 */
public class LoggingInterceptor implements Interceptor {

    private final boolean mLoggable;
    private final HttpLoggingInterceptor mLogger;

    private LoggingInterceptor(Builder builder) {
        mLoggable = builder.mLoggable;
        // OkHttp starts response lines with "<--", request lines with "-->".
        mLogger = new HttpLoggingInterceptor(message -> Log.println(builder.mPriority,
                message.startsWith("<--") ? builder.mResponseTag : builder.mRequestTag, message));
        mLogger.setLevel(HttpLoggingInterceptor.Level.valueOf(builder.mLevel.name()));
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return mLoggable ? mLogger.intercept(chain) : chain.proceed(chain.request());
    }

    public static class Builder {
        private boolean mLoggable;
        private Level mLevel = Level.BASIC;
        private int mPriority = Log.INFO;
        private String mRequestTag = "OkHttp";
        private String mResponseTag = "OkHttp";

        public Builder loggable(boolean loggable) {
            mLoggable = loggable;
            return this;
        }

        public Builder setLevel(Level level) {
            mLevel = level;
            return this;
        }

        /**
         * @param priority android.util.Log priority, e.g. 4 for INFO
         */
        public Builder log(int priority) {
            mPriority = priority;
            return this;
        }

        public Builder request(String tag) {
            mRequestTag = tag;
            return this;
        }

        public Builder response(String tag) {
            mResponseTag = tag;
            return this;
        }

        public LoggingInterceptor build() {
            return new LoggingInterceptor(this);
        }
    }
}
