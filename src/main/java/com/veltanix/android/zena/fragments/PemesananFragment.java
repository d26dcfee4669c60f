/*
 * Shows the finished booking summary from the CariTravel it is given: the booking and payment
 * codes, the amounts formatted as rupiah, the payment method and the payment deadline. The "how to
 * pay" card stays visible only when the method is ATM/E-Banking. Tapping the card or its text
 * field opens a dialog that renders payment_terms as HTML.
 */
package com.veltanix.android.zena.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.veltanix.android.zena.R;
import com.veltanix.android.zena.models.CariTravel;
import com.veltanix.android.zena.utils.StringUtils;

public class PemesananFragment extends BaseFragment implements View.OnClickListener {

    private ScrollView mScrollView;
    private TextInputLayout mTilCaraPembayaran;
    private EditText mKodePembayaran;
    private EditText mKodeBooking;
    private EditText mMetodePembayaran;
    private EditText mHarga;
    private EditText mCaraPembayaran;
    private EditText mDiskon;
    private EditText mBatasPembayaran;
    private EditText mBiayaLayanan;
    private EditText mTotalBayar;
    private LinearLayout mCardCaraPembayaran;

    private CariTravel mCariTravel;

    public static PemesananFragment newInstance(CariTravel cariTravel){
        PemesananFragment mFragment = new PemesananFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.veltanix.android.zenaCARI_TRAVEL", cariTravel);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pemesanan, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getToolbar().setTitle(R.string.title_pemesanan);

        setIsLastActivities(true);

        // This is the CariTravel passed on by PembayaranFragment, or the one filled in on the
        // payment method screen.
        mCariTravel = (CariTravel) getArguments().getSerializable("com.veltanix.android.zenaCARI_TRAVEL");

        mScrollView = (ScrollView) getView().findViewById(R.id.scrollView);
        mKodePembayaran = (EditText) getView().findViewById(R.id.kode_pembayaran);
        mKodeBooking = (EditText) getView().findViewById(R.id.kode_booking);
        mHarga = (EditText) getView().findViewById(R.id.harga_tiket);
        mDiskon = (EditText) getView().findViewById(R.id.diskon);
        mBiayaLayanan = (EditText) getView().findViewById(R.id.biaya_layanan);
        mTotalBayar = (EditText) getView().findViewById(R.id.total_bayar);
        mMetodePembayaran = (EditText) getView().findViewById(R.id.metode_pembayaran);
        mBatasPembayaran = (EditText) getView().findViewById(R.id.batas_pembayaran);
        mCaraPembayaran = (EditText) getView().findViewById(R.id.cara_pembayaran);
        mCardCaraPembayaran = (LinearLayout) getView().findViewById(R.id.card_cara_pembayaran);
        mTilCaraPembayaran = (TextInputLayout) getView().findViewById(R.id.til_cara_pembayaran);

        mKodeBooking.setText(mCariTravel.kode_booking);
        mKodePembayaran.setText(mCariTravel.kode_pembayaran);
        // The price, discount, service fee and total are each formatted through
        // StringUtils.toRupiahFormat.
        mHarga.setText(StringUtils.toRupiahFormat(mCariTravel.harga));
        mDiskon.setText(StringUtils.toRupiahFormat(mCariTravel.diskon));
        mBiayaLayanan.setText(StringUtils.toRupiahFormat(mCariTravel.biaya_layanan));
        mTotalBayar.setText(StringUtils.toRupiahFormat(mCariTravel.total_bayar));
        mMetodePembayaran.setText(mCariTravel.payment_name);
        mBatasPembayaran.setText(mCariTravel.batas_pembayaran);
        mCaraPembayaran.setText("Lihat cara pembayaran");
        // The comparison is exact and case-sensitive, so any other name hides the card. A null
        // payment_name would throw here.
        if(!mCariTravel.payment_name.equals("ATM/E-Banking"))
            mCardCaraPembayaran.setVisibility(View.GONE);

        // The card and the field layout share one listener, and onClick opens the same dialog for
        // either id.
        mCardCaraPembayaran.setOnClickListener(this);
        mTilCaraPembayaran.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        sentScreenName("Pemesanan Berhasil");
    }

    /**
     * Waits 500 ms on a new thread, then posts the scroll to the handler made on the calling
     * thread. The scroll to the bottom therefore runs on that thread's looper, not on the sleeping
     * thread.
     */
    private void sendScroll(){
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An interrupt cuts the wait short, but the scroll is still posted.
                try { Thread.sleep(500); } catch (InterruptedException ignored) { }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other id do nothing.
        switch (view.getId()){
            case R.id.card_cara_pembayaran:
                showDialog();
                break;
            case R.id.til_cara_pembayaran:
                showDialog();
                break;
        }
    }

    private void showDialog(){
        AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance();
        View layoutDialog = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_syarat_ketentuan, null);
        WebView mTerms = (WebView) layoutDialog.findViewById(R.id.terms);
        // As on the detail screen, the terms are loaded as HTML with no base URL.
        mTerms.loadDataWithBaseURL(null, mCariTravel.payment_terms, "text/html", "UTF-8", null);
        // The dialog gets the WebView layout as its content and a single back button.
        dialogFragment.init(getActivity(), 4)
                .setView(layoutDialog)
                .setNegativeButton(R.string.action_back)
                .dialogKey("");
        dialogFragment.show(getFragmentManager(), "dialog");
    }
}
