/*
 * Builds an OAuth 1.0 signed query string for one request: parameters are added with addParam,
 * then getSignedUrl appends the query to the URL for GET and getSignedPost returns it alone as a
 * POST body. Both run getSignedQuery, which percent-encodes every pair, adds the oauth_ fields,
 * sorts them, joins them with & and appends oauth_signature. The HMAC-SHA1 signature covers the
 * HTTP method, the URL path and the query, so a query must be sent with the same method it was
 * signed for.
 */
package com.veltanix.android.zena.networks;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.veltanix.android.zena.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request the OAuth 1.0 way with the app's consumer key and secret: method 1 is
 * HMAC-SHA1, method 2 is PLAINTEXT. The nonce and timestamp are made once, so signing the same
 * request twice gives the same result.
 */
public class TiketuxSignedUrl {

    private final String mUrl;
    private final String mConsumerKey;
    private final String mConsumerSecret;
    /**
     * 32 hex characters from a random UUID, so it needs no encoding when added to the pairs.
     */
    private final String mNonce = UUID.randomUUID().toString().replace("-", "");
    /**
     * Whole seconds since the epoch, the unit OAuth timestamps use.
     */
    private final String mTimestamp = String.valueOf(System.currentTimeMillis() / 1000);
    private final List<String[]> mParams = new ArrayList<>();

    public TiketuxSignedUrl(Context context, String url) {
        mUrl = url;
        mConsumerKey = context.getString(R.string.consumer_key);
        mConsumerSecret = context.getString(R.string.consumer_secret);
    }

    /**
     * A null value is sent as an empty one.
     */
    public void addParam(String key, String value) {
        mParams.add(new String[]{key, value == null ? "" : value});
    }

    public void addParam(String key, int value) {
        addParam(key, String.valueOf(value));
    }

    public String getSignedUrl(int method) throws Exception {
        return mUrl + "?" + getSignedQuery("GET", method);
    }

    public String getSignedPost(int method) throws Exception {
        return getSignedQuery("POST", method);
    }

    private String getSignedQuery(String httpMethod, int method) throws Exception {
        List<String[]> pairs = new ArrayList<>();
        for (String[] param : mParams) {
            // Keys and values are encoded before sorting, so pairs are ordered by their encoded
            // text.
            pairs.add(new String[]{encode(param[0]), encode(param[1])});
        }
        pairs.add(new String[]{"oauth_consumer_key", encode(mConsumerKey)});
        pairs.add(new String[]{"oauth_nonce", mNonce});
        pairs.add(new String[]{"oauth_timestamp", mTimestamp});
        pairs.add(new String[]{"oauth_version", "1.0"});
        // Any method value other than 1 is labelled and signed as PLAINTEXT.
        pairs.add(new String[]{"oauth_signature_method", method == 1 ? "HMAC-SHA1" : "PLAINTEXT"});
        // Sorted by key, then by value, as OAuth orders them.
        Collections.sort(pairs, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                int byKey = a[0].compareTo(b[0]);
                return byKey != 0 ? byKey : a[1].compareTo(b[1]);
            }
        });
        StringBuilder builder = new StringBuilder();
        for (String[] pair : pairs) {
            // e.g. pairs (b, 2) and (a, 1) sort and join to "a=1&b=2".
            builder.append(builder.length() == 0 ? "" : "&").append(pair[0]).append("=").append(pair[1]);
        }
        String query = builder.toString();

        // There is no token secret, so the key is the encoded consumer secret followed by & and an
        // empty token part.
        String key = encode(mConsumerSecret) + "&";
        // For PLAINTEXT the signature is this key itself, e.g. secret "s" gives "s&", sent as
        // "s%26".
        String signature = key;
        if (method == 1) {
            // The base string is the HTTP method, the URL path alone and the query, each encoded
            // and joined by &; the query is encoded a second time here, so its & and = become %26
            // and %3D.
            String base = httpMethod + "&" + encode(Uri.parse(mUrl).getPath()) + "&" + encode(query);
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            // NO_WRAP keeps the Base64 text on one line, since a line break would end up in the
            // query.
            signature = Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
        }
        return query + "&oauth_signature=" + encode(signature);
    }

    /**
     * Percent-encoding as RFC 3986 gives it: spaces as %20, "~" left as it is.
     */
    private static String encode(String value) throws Exception {
        // URLEncoder does form encoding, e.g. "a b*~" gives "a+b*%7E", which the replaces turn
        // into "a%20b%2A~".
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
}
