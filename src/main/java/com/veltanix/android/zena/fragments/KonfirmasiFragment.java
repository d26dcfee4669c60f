/*
 * Builds the booking confirmation screen from one CariTravel object and fills in its prices
 * through a chain of network requests. After the activity is created, the fragment fetches a
 * discount: the BRT agent uses a phone-and-date request, and every other agent uses a promo
 * request. Each discount reply stores the discount and then requests the payment fee. The fee
 * reply computes the total, draws the summary table and shows the pay button. Voucher checks
 * adjust the same discount fields, and accepting the terms dialog posts the booking and moves to
 * the next screen based on the reply.
 */
package com.veltanix.android.zena.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;

import com.bumptech.glide.Glide;
import com.dravero.android.typeface.TypefaceHelper;
import com.veltanix.android.zena.R;
import com.veltanix.android.zena.models.AlertDialogAction;
import com.veltanix.android.zena.models.CariTravel;
import com.veltanix.android.zena.models.ConnectionEvent;
import com.veltanix.android.zena.models.Payment;
import com.veltanix.android.zena.models.Voucher;
import com.veltanix.android.zena.networks.Connection;
import com.veltanix.android.zena.networks.TiketuxSignedUrl;
import com.veltanix.android.zena.utils.DateUtils;
import com.veltanix.android.zena.utils.Debug;
import com.veltanix.android.zena.utils.PreferencesManager;
import com.veltanix.android.zena.views.widgets.InfoPemesanan;
import com.veltanix.android.zena.views.widgets.LoadingIndicator;

import cz.msebera.android.httpclient.entity.StringEntity;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Network replies reach this class as EventBus events, so every price field in mCariTravel is
 * written from onEvent and read back by later requests and the table renderer.
 */
public class KonfirmasiFragment extends BaseFragment implements TextWatcher, View.OnClickListener {

    /**
     * Booking state shared by every request and reply in this class, and finally handed to the
     * next fragment with booking codes added.
     */
    private CariTravel mCariTravel;

    private ScrollView mScrollView;
    private TableLayout mTableLayout;

    private EditText mVoucher;
    private ImageButton mBtnVoucher;
    private Button mBtnPay;

    private ProgressBar mProgressVoucher;
    private ImageView mLabel;
    private LoadingIndicator mLoadingIndicator;

    private ImageView mLogoPayment;
    private ImageView mLogoAgen;

    /**
     * Holds whatever setLoadingIndicator returned the last time it was called from a reply; the
     * no-network branches only call it again while this is true.
     */
    private boolean isProgress = false;
    /**
     * True while bookingEnable has locked the pay button and voucher field; error paths test it so
     * they only unlock what was locked.
     */
    private boolean isProgressVoucher = false;
    // The share of mCariTravel.diskon that the last checked voucher added.
    private int mDiskonVoucher = 0;

    /**
     * The argument key written here must match the one initViews reads back.
     */
    public static KonfirmasiFragment newInstance(CariTravel mCariTravel) {

        KonfirmasiFragment mFragment = new KonfirmasiFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("com.veltanix.android.zenaCARI_TRAVEL", mCariTravel);

        mFragment.setArguments(bundle);

        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_konfirmasi, null);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TypefaceHelper.getInstance().setTypeface(getActivity(), R.string.font_light);

        getToolbar().setTitle(R.string.title_konfirmasi_pesanan);

        // The two discount requests send different parameters, but both replies end by calling
        // getPaymentAdmin, so the summary is only drawn after a discount reply or a promo error.
        if(mCariTravel.kode_agen.equals("BRT")) getBarayaDiskon(true);
        else getPromoDiskon();

    }

    private void initViews(View view) {

        mCariTravel = (CariTravel) getArguments().getSerializable("com.veltanix.android.zenaCARI_TRAVEL");

        mScrollView = (ScrollView) view.findViewById(R.id.scrollView);
        mTableLayout = (TableLayout) view.findViewById(R.id.tableLayout);

        mVoucher = (EditText) view.findViewById(R.id.voucher);
        mBtnVoucher = (ImageButton) view.findViewById(R.id.button_voucher);
        mBtnPay = (Button) view.findViewById(R.id.button_pay);

        mProgressVoucher = (ProgressBar) view.findViewById(R.id.progress_voucher);
        mLabel = (ImageView) view.findViewById(R.id.label);
        mLoadingIndicator = (LoadingIndicator) view.findViewById(R.id.loading_indicator);

        mLogoPayment = (ImageView) view.findViewById(R.id.logo_payment);
        mLogoAgen = (ImageView) view.findViewById(R.id.logo_agen);

        mVoucher.addTextChangedListener(this);
        mBtnPay.setOnClickListener(this);
        mBtnVoucher.setOnClickListener(this);

        // The voucher button stays hidden until onTextChanged sees more than three characters.
        mBtnVoucher.setVisibility(View.GONE);

        // Starting both discount fields at zero keeps an old diskon value out of the sums that the
        // discount and voucher replies build on.
        mCariTravel.diskon = 0;
        mDiskonVoucher = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because registration lasts only from onResume to onPause, replies posted while the
        // fragment is paused are not handled here.
        EventBus.getDefault().register(this);

        sentScreenName("Konfirmasi pemesanan");
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * Requests the payment fee for this agent and payment code; the reply, tagged PAYMENT_ADMIN,
     * computes biaya_layanan and total_bayar in onEvent.
     */
    private void getPaymentAdmin(boolean refreshing) {
        if (!isNetworkOn(getActivity())) {
            if(isProgress) isProgress = setLoadingIndicator(mLoadingIndicator, mLabel, true);
            showSnackbar(getView(), R.string.message_no_network_connection, false);
        } else {
            // refreshing only controls whether the loading indicator is shown; the request is sent
            // either way.
            if(refreshing) setLoadingIndicator(mLoadingIndicator, mLabel, true);

            try {
                String requestUri = "https://api.ticketing.example/v2/payment/admin.json";
                TiketuxSignedUrl signedUrl = new TiketuxSignedUrl(getActivity(), requestUri);

                signedUrl.addParam("agen", mCariTravel.kode_agen);
                signedUrl.addParam("kode", mCariTravel.payment);

                Connection.getInstance(getActivity()).GET(signedUrl.getSignedUrl(1), "PAYMENT_ADMIN");
            } catch (Exception e) {
                Debug.e(e.getMessage());
            }
        }
    }

    /**
     * Requests the BRT discount for the buyer's phone number and departure date, which is sent as
     * yyyy-MM-dd, for example 2024-03-05.
     */
    private void getBarayaDiskon(boolean refreshing) {
        if (!isNetworkOn(getActivity())) {
            if(isProgress) isProgress = setLoadingIndicator(mLoadingIndicator, mLabel, true);
            showSnackbar(getView(), R.string.message_no_network_connection, false);
        } else {
            if (refreshing) setLoadingIndicator(mLoadingIndicator, mLabel, true);

            try {
                String requestUri = "https://api.ticketing.example/v2/baraya/diskon.json";
                TiketuxSignedUrl signedUrl = new TiketuxSignedUrl(getActivity(), requestUri);

                Date tgl_berangkat = DateUtils.longToDate(mCariTravel.tgl_berangkat);

                signedUrl.addParam("no_telp", mCariTravel.telp_pemesan);
                signedUrl.addParam("tgl_berangkat", DateUtils.getStringDate("yyyy-MM-dd", tgl_berangkat));

                Connection.getInstance(getActivity()).GET(signedUrl.getSignedUrl(1), "BARAYA_DISKON");

            } catch (Exception e) {
                Debug.e(e.getMessage());
            }
        }
    }

    /**
     * Validates the typed voucher code; onClick has already locked input, so both failure branches
     * unlock it through bookingDisable.
     */
    private void getVoucher() {
        if (!isNetworkOn(getActivity())) {
            if(isProgressVoucher) bookingDisable();
            showSnackbar(getView(), R.string.message_no_network_connection, false);
        } else {
            try {
                String requestUri = "https://api.ticketing.example/v2/voucher/validate.json";
                TiketuxSignedUrl signedUrl = new TiketuxSignedUrl(getActivity(), requestUri);

                signedUrl.addParam("kode", mVoucher.getText().toString());

                Connection.getInstance(getActivity()).GET(signedUrl.getSignedUrl(1), "VOUCHER");
            } catch (Exception e) {
                if(isProgressVoucher) bookingDisable();
                Debug.e(e.getMessage());
            }
        }
    }

    /**
     * Requests the promo discount for agent, route, departure date and payment method; a failure
     * reply is still followed by a fee request in onEvent.
     */
    private void getPromoDiskon() {
        if (!isNetworkOn(getActivity())) {
            if(isProgressVoucher) mProgressVoucher.setVisibility(View.GONE);
            showSnackbar(getView(), R.string.message_no_network_connection, false);
        } else {
            try {
                String requestUri = "https://api.ticketing.example/v2/promo/diskon.json";
                TiketuxSignedUrl signedUrl = new TiketuxSignedUrl(getActivity(), requestUri);

                Date tgl_berangkat = DateUtils.longToDate(mCariTravel.tgl_berangkat);

                signedUrl.addParam("agen", mCariTravel.kode_agen);
                signedUrl.addParam("id_jurusan", mCariTravel.id_jurusan);
                signedUrl.addParam("tgl_berangkat", DateUtils.getStringDate("yyyy-MM-dd", tgl_berangkat));
                signedUrl.addParam("payment", mCariTravel.payment);
                signedUrl.addParam("channel", "AMG");

                Debug.i(signedUrl.getSignedUrl(1));

                Connection.getInstance(getActivity()).GET(signedUrl.getSignedUrl(1), "PROMO_DISKON");
            } catch (Exception e) {
                Debug.e(e.getMessage());
            }
        }
    }

    /**
     * Parameters are signed into a body string and posted to the unsigned URI; the BOOKING reply
     * carries the codes that the next screen needs.
     */
    private void postBooking() {
        if (!isNetworkOn(getActivity())) {
            if(isProgressVoucher) bookingDisable();
            showSnackbar(getView(), R.string.message_no_network_connection, false);
        } else {
            try {

                Debug.i("POST BOOKING");

                String requestUri = "https://api.ticketing.example/v2/shuttle/reservasi/book.json";
                TiketuxSignedUrl signedUrl = new TiketuxSignedUrl(getActivity(), requestUri);

                Date tgl_berangkat = DateUtils.longToDate(mCariTravel.tgl_berangkat);

                signedUrl.addParam("kode_agen", mCariTravel.kode_agen);
                signedUrl.addParam("kode_jadwal", mCariTravel.kode_jadwal);
                signedUrl.addParam("tanggal_berangkat", DateUtils.getStringDate("yyyy-MM-dd", tgl_berangkat));
                signedUrl.addParam("nama_pemesan", mCariTravel.nama_pemesan);
                // An empty address is sent as "-" and a null promo as an empty string, so these
                // fields always carry some value.
                signedUrl.addParam("alamat_pemesan", mCariTravel.alamat_pemesan.equals("") ? "-" : mCariTravel.alamat_pemesan);
                signedUrl.addParam("telp_pemesan", mCariTravel.telp_pemesan);
                signedUrl.addParam("email_pemesan", mCariTravel.email_pemesan);
                signedUrl.addParam("nomor_kursi", mCariTravel.nomor_kursi);
                signedUrl.addParam("nama_penumpang", mCariTravel.nama_penumpang);
                signedUrl.addParam("channel", "AMG");
                signedUrl.addParam("payment", mCariTravel.payment);
                signedUrl.addParam("promo", mCariTravel.promo == null ? "" : mCariTravel.promo);
                signedUrl.addParam("voucher", mCariTravel.voucher);
                signedUrl.addParam("id_layout", mCariTravel.id_layout);
                signedUrl.addParam("kuota_session", mCariTravel.kuota_session);
                signedUrl.addParam("kode_diskon", mCariTravel.kode_diskon);
                signedUrl.addParam("id_jurusan",mCariTravel.id_jurusan);

                StringEntity stringEntity = new StringEntity(signedUrl.getSignedPost(1));

                // On the OK path the locked inputs stay locked until the BOOKING reply, or an
                // error reply, arrives.
                Connection.getInstance(getActivity()).POST(getActivity(), requestUri, stringEntity, "BOOKING");

            } catch (Exception e) {
                if(isProgressVoucher) bookingDisable();
                Debug.i("Catch Excption");
                Debug.e(e.getMessage());
            }
        }
    }

    /**
     * Every reply first clears the loading indicator, and then the tag chosen by the request
     * decides which branch runs; statuses other than OK and ERROR do nothing further.
     */
    public void onEvent(ConnectionEvent event) {
        isProgress = setLoadingIndicator(mLoadingIndicator, mLabel, false);
        if (event.status.equals("OK")) {
            if(event.type.equals("PROMO_DISKON")) {
                try {

                    JSONObject diskon = event.response.getJSONObject("diskon");
                    Double nilaiDiskon = diskon.getDouble("jumlah");
                    Double jumlahDiskon  = 0.0;

                    // Values above 1 are absolute amounts, otherwise a fraction of the price
                    if(nilaiDiskon > 1) jumlahDiskon = nilaiDiskon;
                    else jumlahDiskon = Double.valueOf(mCariTravel.harga) * nilaiDiskon;

                    mCariTravel.kode_diskon = diskon.getString("kode");
                    // intValue truncates the amount: a price of 150000 with jumlah 0.1 gives
                    // 15000, while jumlah 20000 is used as 20000.
                    mCariTravel.diskon = jumlahDiskon.intValue();

                    getPaymentAdmin(true);

                } catch (Exception e) {
                    Debug.e(e.getMessage());
                }
            } else if(event.type.equals("BARAYA_DISKON")) {
                try {

                    int diskon = event.response.getInt("diskon");
                    // The BRT reply gives an absolute amount, which replaces any earlier discount.
                    mCariTravel.diskon = diskon;

                    getPaymentAdmin(true);

                } catch (Exception e) {
                    Debug.e(e.getMessage());
                }
            } else if (event.type.equals("PAYMENT_ADMIN")) {
                Payment paymentAdmin = Payment.getInstance(getActivity()).renderAdmin(event.response);
                mCariTravel.biaya_layanan = paymentAdmin.admin;
                // A nonzero percent overrides the flat fee: harga 150000 with percent 2 gives
                // 3000.
                if(paymentAdmin.percent != 0) {
                    mCariTravel.biaya_layanan = (int) (mCariTravel.harga * paymentAdmin.percent / 100);
                }

                // With harga 150000, diskon 15000 and fee 3000, the total is 138000.
                mCariTravel.total_bayar = mCariTravel.harga - mCariTravel.diskon + mCariTravel.biaya_layanan;

                // Rows are cleared before redrawing, because this branch can run again after a
                // voucher reply.
                if (mTableLayout != null) mTableLayout.removeAllViews();
                InfoPemesanan.getInstance(getActivity()).createTableLayout(mTableLayout, mCariTravel);

                Glide.with(getActivity()).load(mCariTravel.logo_agen_small).into(mLogoAgen);
                Glide.with(getActivity()).load(mCariTravel.logo_payment).into(mLogoPayment);

                mBtnPay.setVisibility(View.VISIBLE);
                mScrollView.setBackgroundResource(0);

                sendScroll();

            } else if(event.type.equals("VOUCHER")) {
                // Input is unlocked before the amounts are worked out, so the user can enter
                // another code right away.
                bookingDisable();

                Voucher voucher = Voucher.getInstance(getActivity()).render(event.response);
                // A voucher checked before gives back its share, so only one voucher counts.
                mCariTravel.diskon -= mDiskonVoucher;
                int diskonAwal = mCariTravel.diskon;

                // A voucher larger than the price makes the whole price the discount and removes
                // the fee, so the total becomes 0.
                if(voucher.nominal > mCariTravel.harga) {
                    mCariTravel.diskon = mCariTravel.harga;
                    mCariTravel.biaya_layanan = 0;
                } else {
                    // The fee request is only started when the discount stays within the price.
                    // Its reply recomputes total_bayar and redraws the table, so the total set
                    // below can be replaced once PAYMENT_ADMIN arrives.
                    if (mCariTravel.diskon + voucher.nominal <= mCariTravel.harga) getPaymentAdmin(true);
                    if(mCariTravel.diskon != 0) {
                        // Example with harga 100000, promo discount 10000 and voucher 20000:
                        // diskon becomes 30000, and mDiskonVoucher below records 20000 so a later
                        // voucher can remove it.
                        mCariTravel.diskon += voucher.nominal;
                        if(mCariTravel.diskon > mCariTravel.harga) {
                            mCariTravel.diskon = mCariTravel.harga;
                            mCariTravel.biaya_layanan = 0;
                        }
                    } else mCariTravel.diskon = voucher.nominal;
                }

                mCariTravel.voucher = voucher.code;
                // The recorded share is what this voucher actually added after capping; for
                // example, diskonAwal 90000 on price 100000 with voucher 20000 records 10000.
                mDiskonVoucher = mCariTravel.diskon - diskonAwal;

                mCariTravel.total_bayar = mCariTravel.harga - mCariTravel.diskon + mCariTravel.biaya_layanan;

                if (mTableLayout != null) mTableLayout.removeAllViews();
                InfoPemesanan.getInstance(getActivity()).createTableLayout(mTableLayout, mCariTravel);

            } else if(event.type.equals("BOOKING")) {
                // Unlocking first keeps the inputs usable even if the parsing below throws.
                bookingDisable();

                try {
                    Debug.i("Response: " + event.response);

                    JSONObject jsonObject = event.response;
                    JSONArray jsonArray = jsonObject.getJSONArray("noTiket");
                    mCariTravel.kode_booking = jsonObject.getString("kodeBooking");
                    mCariTravel.kode_pembayaran = jsonObject.getString("kodePembayaran");
                    // The ticket array is sized from the reply, and the loop below fills one slot
                    // per ticket number.
                    mCariTravel.no_tiket = new String[jsonArray.length()];
                    mCariTravel.batas_pembayaran = jsonObject.getString("batasPembayaran");
                    mCariTravel.payment_url = jsonObject.getString("paymentUrl");
                    // payment_data is reset on every booking reply and is only filled when the
                    // reply carries payment data.
                    mCariTravel.payment_data = null;

                    for(int i = 0; i < jsonArray.length(); i++) mCariTravel.no_tiket[i] = jsonArray.getString(i);

                    // Anything longer than "{}" means payment data is present
                    String paymentData = jsonObject.getString("paymentData");
                    if(paymentData.length() > 2) {
                        // TreeMap keeps the payment data keys in sorted order.
                        mCariTravel.payment_data = new TreeMap<String, String>();

                        JSONObject paymentDataObj = jsonObject.getJSONObject("paymentData");
                        Iterator<String> iterator = paymentDataObj.keys();

                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String value = paymentDataObj.getString(key);
                            mCariTravel.payment_data.put(key, value);
                            Debug.i(key + "=" + value);
                        }
                    }

                    // An empty payment URL goes to PemesananFragment; otherwise the booking goes
                    // to PembayaranFragment.
                    if(mCariTravel.payment_url.equals("")) {
                        changeFragment(R.id.content, PemesananFragment.newInstance(mCariTravel));
                    } else {
                        changeFragment(R.id.content, PembayaranFragment.newInstance(mCariTravel));
                    }

                } catch (Exception e) {
                    Debug.e(e.getMessage());
                }
            }
        } else if(event.status.equals("ERROR")) {
            if(event.type.equals("PROMO_DISKON")) {
                // A failed promo lookup does not block the flow: the discount code is cleared, and
                // the fee request still runs so the summary can be drawn.
                mCariTravel.kode_diskon = "";
                getPaymentAdmin(true);
            } else {
                // Other failures unlock any locked input and show the server's message in a dialog
                // with only a back button.
                if(isProgressVoucher) bookingDisable();
                AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance();
                dialogFragment.init(getActivity(), 5)
                        .setMessage(event.message)
                        .setNegativeButton(R.string.action_back)
                        .dialogKey("");
                dialogFragment.show(getFragmentManager(), "dialog");
            }
        }
    }

    // Scrolls to the bottom after a short delay so the table has been laid out
    private void sendScroll() {
        // A Handler created without a Looper argument is bound to the calling thread's Looper, so
        // the scroll runs there after the background thread sleeps.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run () {
                try {
                    // The wait happens on a separate thread so the calling thread is not blocked;
                    // if the sleep is interrupted, the scroll is still posted.
                    Thread.sleep(500);
                } catch (InterruptedException e) { }
                handler.post(new Runnable() {
                    public void run() {
                        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        }).start();
    }

    /**
     * Only the positive button of the terms dialog starts a booking. It first locks pay and voucher
     * input and shows progress until the BOOKING reply or an error, or postBooking unlocks them
     * when no request could be sent.
     */
    public void onEvent(AlertDialogAction event) {
        if(event.action.equals("POSITIVE")) {
            bookingEnable();
            postBooking();

            // The tracker label starts with the stored username, followed by the fixed action
            // text.
            sentTracker(PreferencesManager.getInstance(getActivity()).getUsername() + ": Pesan sekarang", "Klik", "Pesan tiket");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_pay:
                // The dialog only shows the terms; agreeing to them arrives later as an
                // AlertDialogAction event handled above.
                AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance();
                View layoutDialog = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_syarat_ketentuan, null);

                WebView mTerms = (WebView) layoutDialog.findViewById(R.id.terms);
                // The terms HTML comes from CariTravel and is loaded into the dialog's WebView as
                // UTF-8 text, as it is.
                mTerms.loadDataWithBaseURL(null, mCariTravel.terms, "text/html", "UTF-8", null);

                dialogFragment.init(getActivity(), 4)
                        .setView(layoutDialog)
                        .setPositiveButton(R.string.action_setuju)
                        .setNegativeButton(R.string.action_tidak)
                        .dialogKey("");
                dialogFragment.show(getFragmentManager(), "dialog");
                break;
            case R.id.button_voucher:
                // The keyboard is hidden and input is locked before the check, and stays locked
                // until the VOUCHER reply, an error reply or a failed send.
                hideKeyboard(mVoucher);
                bookingEnable();
                getVoucher();

                sentTracker(PreferencesManager.getInstance(getActivity()).getUsername() + ": Voucher", "Klik", "Voucher");
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The button needs at least four characters: "ABCD" shows it and "ABC" hides it.
        if(s.length() > 3) mBtnVoucher.setVisibility(View.VISIBLE);
        else mBtnVoucher.setVisibility(View.GONE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 asks the input method to hide with no extra conditions.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Despite its name, this method locks input: it disables pay and voucher entry and shows the
     * small progress bar.
     */
    private void bookingEnable() {
        isProgressVoucher = true;
        mBtnPay.setEnabled(false);
        mVoucher.setEnabled(false);
        mProgressVoucher.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses bookingEnable; callers reach it on replies, on errors and when no request could be
     * sent.
     */
    private void bookingDisable() {
        isProgressVoucher = false;
        mBtnPay.setEnabled(true);
        mVoucher.setEnabled(true);
        mProgressVoucher.setVisibility(View.GONE);
    }
}
