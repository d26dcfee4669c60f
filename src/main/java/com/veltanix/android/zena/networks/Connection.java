package com.veltanix.android.zena.networks;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.veltanix.android.zena.models.ConnectionEvent;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Sends the app's requests and posts each reply on EventBus as one ConnectionEvent, on the main
 * thread. The type names the request for the listeners; an untyped request carries "".
 * The system property "zena.api", when set, is the base that every request goes to instead of
 * the host in its URL.
 */
public class Connection {

    private static Connection mInstance;
    private final AsyncHttpClient mClient = new AsyncHttpClient() {
        /**
         * Each request runs in its own context over the client's: the HTTP client keeps a
         * request's connection in its context, so requests at once in one context read each
         * other's connection and fail when the other one is released.
         */
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext context,
                HttpUriRequest request, String contentType, ResponseHandlerInterface handler, Context appContext) {
            return super.newAsyncHttpRequest(client, new BasicHttpContext(context), request, contentType, handler, appContext);
        }
    };

    private Connection() {
        // The signed query is already encoded; encoding it again would break the signature.
        mClient.setURLEncodingEnabled(false);
    }

    public static synchronized Connection getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Connection();
        }
        return mInstance;
    }

    /**
     * The URL with its scheme and host replaced by the "zena.api" base, when that is set.
     */
    private static String toApiHost(String url) {
        String api = System.getProperty("zena.api");
        return api == null ? url : url.replaceFirst("^https?://[^/]+", api);
    }

    public void GET(String url) {
        GET(url, "");
    }

    public void GET(String url, String type) {
        mClient.get(toApiHost(url), new ReplyHandler(url, type));
    }

    public void POST(Context context, String url, StringEntity entity) {
        POST(context, url, entity, "");
    }

    public void POST(Context context, String url, StringEntity entity, String type) {
        mClient.post(context, toApiHost(url), entity, "application/x-www-form-urlencoded",
                new ReplyHandler(url, type));
    }

    public void cancelAllRequest(boolean mayInterruptIfRunning) {
        mClient.cancelAllRequests(mayInterruptIfRunning);
    }

    private static class ReplyHandler extends AsyncHttpResponseHandler {
        private final String mUrl;
        private final String mType;

        ReplyHandler(String url, String type) {
            mUrl = url;
            mType = type;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] body) {
            EventBus.getDefault().post(toEvent(body, null));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
            EventBus.getDefault().post(toEvent(body, error));
        }

        /**
         * OK carries the results, any other status its message; a reply that can't be read is an
         * ERROR with the reason.
         */
        private ConnectionEvent toEvent(byte[] body, Throwable error) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            try {
                JSONObject reply = new JSONObject(new String(body, "UTF-8"));
                String status = reply.getString("status");
                if (status.equals("OK")) {
                    return new ConnectionEvent(status, mUrl, time, mType, reply.getJSONObject("results"));
                }
                return new ConnectionEvent(status, mUrl, time, mType, reply.optString("message"));
            } catch (Exception e) {
                Throwable reason = error != null ? error : e;
                return new ConnectionEvent("ERROR", mUrl, time, mType, String.valueOf(reason.getMessage()));
            }
        }
    }
}
