/*
 * Shows a payment channel's terms, given to newInstance as an HTML string, in a WebView.
 * MetodePembayaranFragment puts this fragment in its edit-mode container when a card is tapped.
 */
package com.veltanix.android.zena.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dravero.android.typeface.TypefaceHelper;
import com.veltanix.android.zena.R;

public class MetodePembyaranDetilFragment extends BaseFragment {

    public static MetodePembyaranDetilFragment newInstance(String html) {
        MetodePembyaranDetilFragment mFragment = new MetodePembyaranDetilFragment();
        Bundle bundle = new Bundle();
        // The HTML is kept in the arguments Bundle, and onActivityCreated reads it back from
        // there.
        bundle.putString("com.veltanix.android.zenaHTML", html);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with no parent. The caller's changeFragment decides where it is
        // placed.
        return inflater.inflate(R.layout.fragment_metode_pembayaran_info, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TypefaceHelper.getInstance().setTypeface(getActivity(), R.string.font_light);

        String html = getArguments().getString("com.veltanix.android.zenaHTML");

        WebView mWebView = (WebView) getView().findViewById(R.id.webview);
        // The terms are loaded as they are, so a '%' or '#' in them is shown, and no base URL is
        // set.
        mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        sentScreenName("Baca terms cara pembayaran");
    }
}
