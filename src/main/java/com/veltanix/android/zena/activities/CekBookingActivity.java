/*
 * Looks up one booking by the code and email passed in the intent and shows its details. onCreate
 * binds the views and calls getBooking, which sends a signed GET request tagged "CEK_BOOKING"
 * through the shared Connection. Replies arrive as ConnectionEvent objects on the EventBus, which
 * the activity receives only between onResume and onPause. onEvent parses the JSON into an Unpaid
 * or a Paid model by statusPembayaran, and render then fills the form. For unpaid bookings with a
 * payment URL, the pay button passes the amounts on to PembayaranActivity.
 */
package com.veltanix.android.zena.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravero.android.typeface.TypefaceHelper;
import com.veltanix.android.zena.R;
import com.veltanix.android.zena.fragments.AlertDialogFragment;
import com.veltanix.android.zena.models.CariTravel;
import com.veltanix.android.zena.models.ConnectionEvent;
import com.veltanix.android.zena.models.Paid;
import com.veltanix.android.zena.models.Pesanan;
import com.veltanix.android.zena.models.Unpaid;
import com.veltanix.android.zena.networks.Connection;
import com.veltanix.android.zena.networks.TiketuxSignedUrl;
import com.veltanix.android.zena.utils.DateUtils;
import com.veltanix.android.zena.utils.Debug;
import com.veltanix.android.zena.utils.StringUtils;
import com.veltanix.android.zena.views.widgets.LoadingIndicator;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class CekBookingActivity extends BaseActivity implements View.OnClickListener {

	private String email;
	private String kode_booking;
	/**
	 * Read from the reply; render fills fields only for 0 and 1.
	 */
	private int statusPembayaran;
	private int flagBatal;
	private Paid mPaid;
	private Unpaid mUnpaid;
	/**
	 * Starts false and is changed only by assigning what setLoadingIndicator returns.
	 */
	private boolean isProgress = false;


	private RelativeLayout mContainer;
    private ImageView mLabel;
    private TextView mMessage;
    private LoadingIndicator mLoadingIndicator;
	private RelativeLayout mContent;
	private EditText mOperator;
	private EditText mKodeBooking;
	private EditText mKodePembayaran;
	private EditText mCabangAsal;
	private EditText mCabangTujuan;
	private EditText mTanggalBerangkat;
	private EditText mJamBerangkat;
	private EditText mPenumpang;
	private EditText mNomorKursi;
	private EditText mHargaTiket;
	private EditText mBiayaAdmin;
	private EditText mDiskon;
	private EditText mTotalBayar;
	private EditText mMetodePembayaran;
	private EditText mWaktuPemesanan;
	private EditText mBatasPembayaran;
	private ImageView mIcBatasPembayaran;
	private ImageView mLogoOperator;
	private ImageView mLogoPayment;
	private TextInputLayout mBatasPembayaranTil;
	private Button mPay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cek_booking);
		setSubActivity("Cek booking");

		// The caller must put the email and booking code under these keys; they are sent unchanged
		// as the email and kode parameters.
		Bundle b = getIntent().getExtras();
		email = b.getString("com.veltanix.android.zenaEMAIL");
		kode_booking = b.getString("com.veltanix.android.zenaKODE_BOOKING");

		mContainer = (RelativeLayout) findViewById(R.id.container);
		mLabel = (ImageView) findViewById(R.id.label);
		mMessage = (TextView) findViewById(R.id.message);
		mLoadingIndicator = (LoadingIndicator) findViewById(R.id.loading_indicator);
		mContent = (RelativeLayout) findViewById(R.id.scrollview_container);

		mIcBatasPembayaran = (ImageView) findViewById(R.id.ic_batas_pembayaran);
		mOperator = (EditText) findViewById(R.id.operator);
		mKodeBooking = (EditText) findViewById(R.id.kode_booking);
		mKodePembayaran = (EditText) findViewById(R.id.kode_pembayaran);
		mCabangAsal = (EditText) findViewById(R.id.cabang_asal);
		mCabangTujuan = (EditText) findViewById(R.id.cabang_tujuan);
		mTanggalBerangkat = (EditText) findViewById(R.id.tanggal_berangkat);
		mJamBerangkat = (EditText) findViewById(R.id.jam_berangkat);
		mPenumpang = (EditText) findViewById(R.id.penumpang);
		mNomorKursi = (EditText) findViewById(R.id.nomor_kursi);
		mHargaTiket = (EditText) findViewById(R.id.harga_tiket);
		mBiayaAdmin = (EditText) findViewById(R.id.biaya_admin);
		mDiskon = (EditText) findViewById(R.id.diskon_tiket);
		mTotalBayar = (EditText) findViewById(R.id.total_bayar);
		mMetodePembayaran = (EditText) findViewById(R.id.metode_pembayaran);
		mWaktuPemesanan = (EditText) findViewById(R.id.waktu_pemesanan);
		mBatasPembayaran = (EditText) findViewById(R.id.batas_pembayaran);
		mLogoOperator = (ImageView) findViewById(R.id.logo_operator);
		mLogoPayment = (ImageView) findViewById(R.id.logo_payment);
		mBatasPembayaranTil = (TextInputLayout) findViewById(R.id.til_batas_pembayaran);
		mPay = (Button) findViewById(R.id.button_pay);

		TypefaceHelper.getInstance().setTypeface(mContainer, R.string.font_light);

		getBooking(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);

		sentScreenName("Cek booking");
	}

	@Override
	protected void onPause() {
		EventBus.getDefault().unregister(this);
		super.onPause();
	}

	private void getBooking(boolean status) {
		// No request is sent without a network, and getBooking is called only from onCreate, so
		// the screen stays without details until it is opened again.
		if (!isNetworkOn(this)) {
			if (isProgress) isProgress = setLoadingIndicator(mLoadingIndicator, mLabel, true);
			showSnackbar(mContainer, R.string.message_no_network_connection, false);
		} else {
			// Hides any earlier not-found message before a new request goes out.
			mMessage.setVisibility(View.GONE);
			try {
				String url = "https://api.travel-vendor.example/v2/reservasi/cek.json";
				TiketuxSignedUrl signedUrl = new TiketuxSignedUrl(this, url);
				signedUrl.addParam("kode", kode_booking);
				signedUrl.addParam("email", email);
				Debug.i(signedUrl.getSignedUrl(1));
				// onEvent compares this tag with event.type to ignore replies meant for other
				// requests.
				Connection.getInstance(this).GET(signedUrl.getSignedUrl(1), "CEK_BOOKING");
			} catch (Exception e) {
				Debug.e(e.getMessage());
			}
		}
	}

	/**
	 * EventBus calls this for every ConnectionEvent while the activity is registered, including
	 * replies for other screens. The loading indicator is turned off first, whatever the outcome.
	 */
	public void onEvent(ConnectionEvent event) {

		isProgress = setLoadingIndicator(mLoadingIndicator, mLabel, false);

        if (event.status.equals("OK") && event.type.equals("CEK_BOOKING")) {
			try {

				JSONObject object = event.response;
				flagBatal = object.getInt("flagBatal");
				statusPembayaran = object.getInt("statusPembayaran");

				// The dialog only informs; parsing and rendering still go on below it.
				if(flagBatal == 1) {
					AlertDialogFragment dialog = AlertDialogFragment.newInstance();
					dialog.init(CekBookingActivity.this, 5)
							.setMessage("Pemesanan sudah batal karena sudah melewati batas waktu pembayaran")
							.setNegativeButton(R.string.action_back)
							.dialogKey("");
					dialog.show(getSupportFragmentManager(), "dialog");
				}

				// A statusPembayaran of 0 fills mUnpaid; any other value fills mPaid.
				if (statusPembayaran == 0) {
					mUnpaid = Pesanan.getInstance(this).renderUnpaid(event.response);
				} else {
					mPaid = Pesanan.getInstance(this).renderPaid(event.response);
				}

				render(statusPembayaran);
			} catch (Exception e) {
				Debug.e(e.getMessage());
			}
        } else if (event.status.equals("ZERO_RESULTS")) {
            mMessage.setVisibility(View.VISIBLE);
        }
    }

	@Override
	public void onClick(View v) {
		// The pay button is the only view with this listener, and it is attached only in render's
		// unpaid branch, so mUnpaid is set whenever this runs.
		CariTravel mCariTravel = new CariTravel();

		mCariTravel.kode_booking = mUnpaid.kodeBooking;
		mCariTravel.kode_pembayaran = mUnpaid.kodePembayaran;
		mCariTravel.batas_pembayaran = mUnpaid.batasPembayaran;
		mCariTravel.payment_name = mUnpaid.jenisPembayaran;
		mCariTravel.payment_url = mUnpaid.paymentUrl;
		mCariTravel.payment_data = mUnpaid.payment_data;
		mCariTravel.harga = mUnpaid.harga;
		mCariTravel.diskon = mUnpaid.diskon;
		mCariTravel.biaya_layanan = mUnpaid.biayaAdmin;
		// The total is recomputed as price minus discount plus service fee rather than taken from
		// hargaTotal. For example, harga 150000, diskon 10000 and biaya_layanan 5000 give 145000.
		mCariTravel.total_bayar = mCariTravel.harga - mCariTravel.diskon + mCariTravel.biaya_layanan;

		Intent intent = new Intent(this, PembayaranActivity.class);
		intent.putExtra("com.veltanix.android.zenaCARI_TRAVEL", mCariTravel);
		startActivity(intent);
		sentTracker("Bayar via Cek booking", "Klik", "Bayar");
	}

	private void render(int statusPembayaran) {

	    // The details container is shown for any status, even one that matches neither branch
	    // below.
	    mContent.setVisibility(View.VISIBLE);

		if (statusPembayaran == 0) {
			Glide.with(this).load(mUnpaid.agenPhotoSmall).into(mLogoOperator);
			Glide.with(this).load(mUnpaid.paymentImage).into(mLogoPayment);
			mOperator.setText(mUnpaid.agen);
			mKodeBooking.setText(mUnpaid.kodeBooking);
			mKodePembayaran.setText(mUnpaid.kodePembayaran);
			mCabangAsal.setText(mUnpaid.cabangAsal);
			mCabangTujuan.setText(mUnpaid.cabangTujuan);
			mTanggalBerangkat.setText(DateUtils.getStringDate(mUnpaid.tanggalBerangkat));
			mJamBerangkat.setText(mUnpaid.jamBerangkat);

			StringBuilder penumpang = new StringBuilder();
			StringBuilder nomorKursi = new StringBuilder();

			// Builds two comma-separated lists in step, with names and seat numbers sharing index
			// i-1 and no separator after the last passenger. For example, names {A, B} and seats
			// {3, 4} give "A, B" and "3, 4". The seat array must be at least as long as the name
			// array.
			for (int i = 1; i<=mUnpaid.penumpangNama.length; i++) {
				penumpang.append(mUnpaid.penumpangNama[i-1]);
				nomorKursi.append(mUnpaid.penumpangNomorKursi[i-1]);

				if (i != mUnpaid.penumpangNama.length) {
					penumpang.append(", ");
					nomorKursi.append(", ");
				}
			}

			mPenumpang.setText(penumpang);
			mNomorKursi.setText(nomorKursi);

			mHargaTiket.setText(StringUtils.toRupiahFormat(String.valueOf(mUnpaid.harga)));
			mBiayaAdmin.setText(StringUtils.toRupiahFormat(String.valueOf(mUnpaid.biayaAdmin)));
			mDiskon.setText(StringUtils.toRupiahFormat(mUnpaid.diskon));
			mTotalBayar.setText(StringUtils.toRupiahFormat(String.valueOf(mUnpaid.hargaTotal)));
			mMetodePembayaran.setText(mUnpaid.jenisPembayaran);
			mWaktuPemesanan.setText(DateUtils.getStringDate(mUnpaid.waktuPesan, "yyyy-MM-dd HH:mm:ss"));
			// The same field holds the payment deadline for unpaid bookings and the payment time
			// for paid ones, so its hint and icon are switched along with the value.
			mBatasPembayaranTil.setHint("Batas Pembayaran");
			mIcBatasPembayaran.setImageResource(R.drawable.ic_batas_bayar);
			mBatasPembayaran.setText(DateUtils.getStringDate(mUnpaid.batasPembayaran, "yyyy-MM-dd HH:mm:ss"));

			// The pay button stays hidden unless the payment URL is non-empty, and its click
			// listener is attached only here.
			if (!mUnpaid.paymentUrl.equals("")) {
				mPay.setVisibility(View.VISIBLE);
				mPay.setOnClickListener(this);
			}

		} else if (statusPembayaran == 1) {
			Glide.with(this).load(mPaid.agenPhotoSmall).into(mLogoOperator);
			Glide.with(this).load(mPaid.paymentImage).into(mLogoPayment);
			mOperator.setText(mPaid.agen);
			mKodeBooking.setText(mPaid.kodeBooking);
			mKodePembayaran.setText(mPaid.kodePembayaran);
			mCabangAsal.setText(mPaid.cabangAsal);
			mCabangTujuan.setText(mPaid.cabangTujuan);
			mTanggalBerangkat.setText(DateUtils.getStringDate(mPaid.tanggalBerangkat));
			mJamBerangkat.setText(mPaid.jamBerangkat);

			StringBuilder penumpang = new StringBuilder();
			StringBuilder nomorKursi = new StringBuilder();

			for (int i = 1; i<=mPaid.penumpangNama.length; i++) {
				penumpang.append(mPaid.penumpangNama[i-1]);
				nomorKursi.append(mPaid.penumpangNomorKursi[i-1]);

				if (i != mPaid.penumpangNama.length) {
					penumpang.append(", ");
					nomorKursi.append(", ");
				}
			}

			mPenumpang.setText(penumpang);
			mNomorKursi.setText(nomorKursi);

			mHargaTiket.setText(StringUtils.toRupiahFormat(String.valueOf(mPaid.hargaTiket)));
			mBiayaAdmin.setText(StringUtils.toRupiahFormat(String.valueOf(mPaid.biayaAdmin)));
			mDiskon.setText(StringUtils.toRupiahFormat(mPaid.diskon));
			mTotalBayar.setText(StringUtils.toRupiahFormat(String.valueOf(mPaid.totalHarga)));
			mMetodePembayaran.setText(mPaid.jenisPembayaran);
			mWaktuPemesanan.setText(DateUtils.getStringDate(mPaid.waktuPesan, "yyyy-MM-dd HH:mm:ss"));
			mBatasPembayaranTil.setHint("Waktu Pembayaran");
			mIcBatasPembayaran.setImageResource(R.drawable.ic_waktu_pembayaran);
			mBatasPembayaran.setText(DateUtils.getStringDate(mPaid.waktuPembayaran, "yyyy-MM-dd HH:mm:ss"));
		}

	}
}
