/*
 * Builds the NetInterface proxy. The OkHttp client adds an auth query parameter to every request,
 * can answer from NetTest text, keeps cookies in memory, and logs only when the debug flag is set.
 * DataAdapterFactory makes each interface method that returns NetCall<X> hand back a NetCall that
 * wraps the raw ResponseBody call, with X as the type for the data member. Call setmIsDebug before
 * create, because the flag is read only while the client is built.
 */
package anew.zhongrongsw.com.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import anew.zhongrongsw.com.bean.AuthBean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ihsanbal.logging.Level;
import com.ihsanbal.logging.LoggingInterceptor;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * 描述:Retrofit
 */
public class NetRetrofit {
    /**
     * In milliseconds, so 20 seconds each for connect, write and read.
     */
    private static final long DEFAULT_TIMEOUT = 20000;
    private static boolean mIsDebug;

    public static boolean ismIsDebug() {
        return mIsDebug;
    }

    public static void setmIsDebug(boolean mIsDebug) {
        NetRetrofit.mIsDebug = mIsDebug;
    }

    public static NetInterface create(@NonNull String baseUrl,
                                      @NonNull AuthBean authBean,
                                      @Nullable NetTest netTest) {
        // Connection failures are not retried silently and go straight to NetCall's failure path.
        // The parameter interceptor is added before the logger, so the logger sees the auth
        // parameter, and canned test replies return before reaching it and are never logged.
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(new PublicParamInterceptor(authBean, netTest))
                .cookieJar(new NetRetrofit.Cookie());
        if (mIsDebug)
            httpBuilder.addInterceptor(new LoggingInterceptor.Builder()
                    .loggable(mIsDebug)
                    .setLevel(Level.BASIC)
                    .log(Log.INFO)
                    .request("Request")
                    .response("Response")
                    .build());
        // No converter factory is registered; this works only because DataAdapter asks for
        // ResponseBody, which Retrofit decodes with its built-in converter.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(DataAdapterFactory.INSTANCE)
                .client(httpBuilder.build())
                .build();
        return retrofit.create(NetInterface.class);
    }

    /**
     * Cookies are kept in memory, keyed by host only. Each save replaces that host's whole list,
     * and everything is lost with the process. Dispatcher threads save and load at once, hence the
     * concurrent map.
     */
    private static class Cookie implements CookieJar {
        private Map<String, List<okhttp3.Cookie>> mCookieMap = new ConcurrentHashMap<>();

        @Override
        public void saveFromResponse(HttpUrl url, List<okhttp3.Cookie> cookies) {
            mCookieMap.put(url.host(), cookies);
        }

        @Override
        public List<okhttp3.Cookie> loadForRequest(HttpUrl url) {
            List<okhttp3.Cookie> cookies = mCookieMap.get(url.host());
            // Hosts with no saved cookies get a new empty list, never null.
            return cookies == null ? new ArrayList<okhttp3.Cookie>() : cookies;
        }
    }

    public static class DataAdapterFactory extends CallAdapter.Factory {
        public final static CallAdapter.Factory INSTANCE = new DataAdapterFactory();

        @Nullable
        @Override
        public CallAdapter<?, ?> get(Type type, Annotation[] annotations, Retrofit retrofit) {
            Class<?> rawType = getRawType(type);
            // Returning null lets Retrofit try other factories for any return type other than
            // NetCall.
            if (NetCall.class != rawType) return null;
            // For a method returning NetCall<List<OrderBean>>, the data type is List<OrderBean>. A
            // raw NetCall return type fails this cast.
            return new DataAdapter(getParameterUpperBound(0, (ParameterizedType) type));
        }

        /**
         * Exposes the protected getRawType to NetCall.getData, which maps List<OrderBean> to
         * List.class to choose an empty array.
         */
        public static Class<?> rawType(Type type) {
            return getRawType(type);
        }
    }

    public static class DataAdapter implements CallAdapter<ResponseBody, NetCall> {
        private final Type mDataType;

        public DataAdapter(Type dataType) {
            mDataType = dataType;
        }

        @Override
        public Type responseType() {
            // Asks Retrofit for the undecoded body so NetCall can parse the envelope itself.
            return ResponseBody.class;
        }

        @Override
        public NetCall adapt(Call<ResponseBody> call) {
            return new NetCall<>(call, mDataType);
        }
    }

    public static class PublicParamInterceptor implements Interceptor {
        private final AuthBean mAuthBean;
        private final NetTest mTest;

        public PublicParamInterceptor(@NonNull AuthBean authBean, @Nullable NetTest test) {
            mAuthBean = authBean;
            mTest = test;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            // The path comes from getPath, which excludes the query, so the auth parameter added
            // first does not affect NetTest matching; for example, it looks up "/api/user/login".
            Request request = addAuthParameter(chain.request());
            if (mTest != null) {
                String text = mTest.getTestText(request.url().uri().getPath());
                if (text != null) {
                    // The synthetic 200 lets NetCall parse the text as a normal envelope, so the
                    // text must hold error_code 0 to reach the response listener.
                    return new Response.Builder()
                            .code(200)
                            .message("NetTest")
                            .protocol(Protocol.HTTP_1_0)
                            .request(request)
                            .body(ResponseBody.create(MediaType.parse("application/json"), text.getBytes()))
                            .header("Content-Type", "application/json")
                            .header("charset", "UTF-8")
                            .build();
                }
            }
            return chain.proceed(request);
        }

        private Request addAuthParameter(Request request) {
            // The timestamp in milliseconds is set on whatever clone() returns. Each request gets
            // its own time, and the whole bean becomes one JSON "auth" query parameter, even on
            // form-encoded POSTs.
            AuthBean authBean = mAuthBean.clone();
            authBean.setTime_stamp(System.currentTimeMillis());
            HttpUrl httpUrl = request.url().newBuilder()
                    .addQueryParameter("auth", createGson().toJson(authBean))
                    .build();
            return request.newBuilder().url(httpUrl).build();
        }
    }

    private static Gson createGson() {
        return new GsonBuilder().create();
    }
}
