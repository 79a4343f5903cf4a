/*
 * Wraps a Retrofit call that yields the raw response body, turns the server's JSON envelope into a
 * typed Result, and delivers it on the main thread. Callers chain onResponse and onFailure, which
 * only store listeners in fields, and then call enqueue; the callback reads those fields when the
 * reply arrives. The envelope's error_code picks the path: 0 goes to the response listener, while
 * any other code, a transport failure or a parse error goes to the failure listener as a
 * NetException. The optional progress hooks bracket the request.
 */
package anew.zhongrongsw.com.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import anew.zhongrongsw.com.other.DateAdapter;
import anew.zhongrongsw.com.other.EnumOrdinalAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 描述:自定义Call
 */
public class NetCall<T> {

    private static final String TAG = NetCall.class.getSimpleName();
    private final Call<ResponseBody> mCall;
    private final Type mDataType;
    /**
     * Posting through a main-looper Handler makes every listener run on the main thread, whatever
     * thread the Retrofit callback uses.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private OnResponse<T> mResponse;
    private OnFailure mFailure;

    /**
     * dataType is NetCall's type argument; the "data" member of every reply is deserialized into
     * it.
     */
    public NetCall(Call<ResponseBody> call, Type dataType) {
        mCall = call;
        mDataType = dataType;
    }

    public NetCall<T> onResponse(OnResponse<T> response) {
        mResponse = response;
        return this;
    }

    public NetCall<T> onFailure(OnFailure failure) {
        mFailure = failure;
        return this;
    }

    public void enqueue() {
        enqueue(null);
    }

    public void enqueue(OnProgress progress) {
        // Start is signalled synchronously on the calling thread, before the request is queued.
        if (progress != null) progress.OnProgressStrat();
        mCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // with no listener and no progress there is nothing to do
                if (mResponse == null && mFailure == null && progress == null) return;
                try {
                    // Two failures land in the catch below: on a non-2xx reply Retrofit leaves
                    // body() null, so string() throws; if the top-level JSON is an array, the cast
                    // throws.
                    JsonObject json = (JsonObject) new JsonParser().parse(response.body().string());
                    Result<T> result = new Result<>();
                    // A missing error_code becomes -1, so a reply such as {"data":[]} goes to the
                    // failure listener with a null message.
                    result.code = json.get("error_code") == null ? -1 : json.get("error_code").getAsInt();
                    result.msg = json.get("error_msg") == null ? null : json.get("error_msg").getAsString();
                    result.count = json.get("msg_count") == null ? 0 : json.get("msg_count").getAsInt();
                    // The data member is parsed before the code is checked, so data that does not
                    // fit the type turns even an error reply into the generic failure.
                    result.data = getData(json.get("data"));
                    if (result.code == 0) {
                        if (mResponse != null)
                            mHandler.post(() -> mResponse.onResponse(result, call));
                    } else {
                        if (mFailure != null)
                            mHandler.post(() -> mFailure.onFailure(new NetException(result.msg, result.code), call));
                    }
                } catch (Exception e) {
                    if (mFailure != null)
                        mHandler.post(() -> mFailure.onFailure(new NetException("\u7f51\u7edc\u9519\u8bef", null), call));
                    Log.e(TAG, e.getMessage(), e);
                } finally {
                    // This runs at once on the callback thread, while the listener is only queued
                    // on the main looper, so end can be signalled before the listener runs.
                    if (progress != null) progress.OnProgressEnd();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                try {
                    if (mFailure != null)
                        mHandler.post(() -> mFailure.onFailure(new NetException("\u7f51\u7edc\u9519\u8bef", null), call));
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                } finally {
                    if (progress != null) progress.OnProgressEnd();
                }
            }
        });
    }

    private T getData(JsonElement data) {
        // A missing or JSON-null data member is replaced by an empty value, so a list type such as
        // List<OrderBean> gets an empty list instead of null.
        if (data == null || data.isJsonNull()) {
            if (List.class.isAssignableFrom(NetRetrofit.DataAdapterFactory.rawType(mDataType))) {
                data = new JsonArray();
            } else {
                data = new JsonObject();
            }
        }
        return createGson().fromJson(data, mDataType);
    }

    private Gson createGson() {
        // A new Gson is built on every parse, with the project's Date adapter and enum adapter
        // factory registered.
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateAdapter())
                .registerTypeAdapterFactory(EnumOrdinalAdapter.FACTORY)
                .create();
    }

    /**
     * Only NetCall fills these fields; count defaults to 0 when msg_count is absent.
     */
    public static class Result<T> {
        private int code;
        private String msg;
        private T data;
        private int count;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public T getData() {
            return data;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    public interface OnFailure {
        void onFailure(NetException throwable, Call<ResponseBody> call);
    }

    public interface OnResponse<T> {
        void onResponse(Result<T> result, Call<ResponseBody> call);
    }

    public interface OnProgress {
        void OnProgressStrat();

        void OnProgressEnd();
    }
}
