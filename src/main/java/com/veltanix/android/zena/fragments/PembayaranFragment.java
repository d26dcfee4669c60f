/*
 * Opens the payment page for a booking in a WebView with JavaScript enabled, and leaves for
 * PemesananFragment once the page flow reaches certain addresses. onActivityCreated reads
 * CariTravel from the arguments and hides the loading views when progress reaches 100. It also
 * watches page starts and finishes for the URLs that trigger the switch. The page is fetched with
 * GET when payment_data is null; otherwise it is POSTed as a URL-encoded form built from
 * payment_data.
 */
package com.veltanix.android.zena.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dravero.android.typeface.TypefaceHelper;
import com.veltanix.android.zena.R;
import com.veltanix.android.zena.models.CariTravel;
import com.veltanix.android.zena.utils.Debug;
import com.veltanix.android.zena.views.widgets.LoadingIndicator;

import cz.msebera.android.httpclient.util.EncodingUtils;

import java.net.URLEncoder;

public class PembayaranFragment extends BaseFragment {

    private WebView mWebView;
    private ImageView mLabel;
    private LoadingIndicator mLoadingIndicator;

    private CariTravel mCariTravel;

    public static PembayaranFragment newInstance(CariTravel cariTravel){
        PembayaranFragment mFragment = new PembayaranFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.veltanix.android.zenaCARI_TRAVEL", cariTravel);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pembayaran, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TypefaceHelper.getInstance().setTypeface(getActivity(), R.string.font_light);

        getToolbar().setTitle(R.string.title_pembayaran);
        setIsLastActivities(true);

        mCariTravel = (CariTravel) getArguments().getSerializable("com.veltanix.android.zenaCARI_TRAVEL");

        mWebView = (WebView) getView().findViewById(R.id.webview);
        mLabel = (ImageView) getView().findViewById(R.id.label);
        mLoadingIndicator = (LoadingIndicator) getView().findViewById(R.id.loading_indicator);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The label and indicator are hidden only at 100, so they stay visible if a page
                // never finishes loading.
                if (newProgress == 100) {
                    mLabel.setVisibility(View.GONE);
                    mLoadingIndicator.setVisibility(View.GONE);
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Debug.i("Url page started: " + url);
                // Both branches open the same screen, so any started page whose URL contains the
                // app's own site address, the finish address included, moves to PemesananFragment
                // with the same CariTravel. Every other page stays in the WebView.
                if(url.contains("https://www.travel-app.example/dev/bayar/selesai")){
                    changeFragment(R.id.content, PemesananFragment.newInstance(mCariTravel));
                } else if(url.contains("https://www.travel-app.example")){
                    changeFragment(R.id.content, PemesananFragment.newInstance(mCariTravel));
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Debug.i("Url page finish: " + url);
                // The check is an exact match, so the same page with a query string or fragment
                // added does not start the timer.
                if(url.equals("https://vtweb.sandbox.veritrans.co.id/v2/pay_with_credit_card")) {
                    // On the card payment page, the fragment moves to the booking screen three
                    // seconds after the page finishes loading, whatever the user has done there,
                    // unless it has left the screen by then; the ticks do nothing.
                    new CountDownTimer(3000, 1000) {
                        @Override
                        public void onTick(long l) {

                        }

                        @Override
                        public void onFinish() {
                            if (isResumed()) changeFragment(R.id.content, PemesananFragment.newInstance(mCariTravel));
                        }
                    }.start();
                }
            }
        });

        // With no form data, the payment URL is simply loaded with GET.
        if(mCariTravel.payment_data == null) {
            mWebView.loadUrl(mCariTravel.payment_url);
        } else {
            try {
                StringBuilder postData = new StringBuilder();
                for (int i = 0; i < mCariTravel.payment_data.size(); i++) {
                    // The i-th key and the i-th value come from separate arrays built from keySet
                    // and values. They line up because both follow the map's own iteration order.
                    // Both arrays are rebuilt on every pass.
                    String key = mCariTravel.payment_data.keySet().toArray()[i].toString();
                    String val = mCariTravel.payment_data.values().toArray()[i].toString();
                    // Keys and values are URL-encoded, and a trailing '&' is left after the last
                    // pair; for {a=1, b=2} the body is "a=1&b=2&".
                    postData.append(URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(val, "UTF-8") + "&");
                }
                Debug.i("Post Data: " + postData.toString());
                // The form body is sent as UTF-8 bytes. If encoding throws, the error is only
                // logged and no page is loaded.
                mWebView.postUrl(mCariTravel.payment_url, EncodingUtils.getBytes(postData.toString(), "UTF-8"));
            } catch (Exception e){
                Debug.e(e.getMessage());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        sentScreenName("Pembayaran vt-web");
    }
}
