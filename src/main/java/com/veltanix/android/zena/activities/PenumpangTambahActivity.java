/*
 * Collects a first and last name for a new Penumpang, stores it in Paper under a numbered key and
 * returns it to the caller as the activity result. A PENUMPANG_SIZE counter in Paper, kept across
 * launches, supplies both the new id and the storage key. onClick validates the form before
 * tambahPenumpang runs, and cancel simply goes back. onEvent handles ConnectionEvent results,
 * showing errors and bringing the button bar back.
 */
package com.veltanix.android.zena.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravero.android.typeface.TypefaceHelper;
import com.veltanix.android.zena.R;
import com.veltanix.android.zena.models.ConnectionEvent;
import com.veltanix.android.zena.models.Penumpang;
import com.veltanix.android.zena.utils.Debug;
import com.veltanix.android.zena.utils.PreferencesManager;

import io.paperdb.Paper;

import org.json.JSONObject;

public class PenumpangTambahActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mButtonBatal;
    private ImageView mButtonTambah;
    private LinearLayout mLayoutButton;

    private EditText mNamaDepan;
    private EditText mNamaBelakang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_penumpang_tambah);
        TypefaceHelper.getInstance().setTypeface(this, R.string.font_light);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        mButtonBatal = (ImageView) findViewById(R.id.batal);
        mButtonTambah = (ImageView) findViewById(R.id.tambah);
        mNamaDepan = (EditText) findViewById(R.id.nama_depan);
        mNamaBelakang = (EditText) findViewById(R.id.nama_belakang);
        mLayoutButton = (LinearLayout) findViewById(R.id.button);

        mButtonBatal.setOnClickListener(this);
        mButtonTambah.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sentScreenName("Tambah penumpang");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Goes back first, then logs the cancel click together with the stored username.
            case R.id.batal:
                onBackPressed();
                sentTracker(PreferencesManager.getInstance(
                        PenumpangTambahActivity.this).getUsername()
                        + ": Batal tambah penumpang", "Klik", "Batal");
                break;
            case R.id.tambah:
                // Both names must be non-empty after trimming. On success the button bar is
                // hidden, so the add cannot be tapped again while the activity finishes.
                if (isDataValid()) {
                    tambahPenumpang();
                    mLayoutButton.setVisibility(View.GONE);
                    sentTracker(PreferencesManager.getInstance(
                            PenumpangTambahActivity.this).getUsername()
                            + ": Tambah penumpang", "Klik", "Tambah");
                } else {
                    showSnackbar(getCurrentFocus(),
                            R.string.message_form_not_complete, false);
                }
                break;
        }
    }

    /**
     * Reads the counter, which defaults to 1 when unset. The Penumpang is saved under
     * PENUMPANG_<n> with id n and returned with position n + 1. For example, with PENUMPANG_SIZE
     * at 3 the passenger gets id "3" and is written as PENUMPANG_3; the result carries position 4
     * and the counter becomes 4. The counter is written last, after finish, so the next add uses
     * the following key.
     */
    private void tambahPenumpang() {
        int penumpang_size = Paper.book().read("PENUMPANG_SIZE", 1);
        Penumpang penumpang = new Penumpang();
        penumpang.id = String.valueOf(penumpang_size);
        penumpang.namaDepan = getNamaDepan();
        penumpang.namaBelakang = getNamaBelakang();
        Paper.book().write("PENUMPANG_" + penumpang_size, penumpang);

        Intent intent = new Intent();
        intent.putExtra("com.veltanix.android.zenaPOSITION", penumpang_size + 1);
        intent.putExtra("com.veltanix.android.zenaPENUMPANG", penumpang);
        setResult(RESULT_OK, intent);
        finish();
        showToast(PenumpangTambahActivity.this,
                "Penumpang " + getNamaDepan() + " berhasil ditambahkan.", false);
        Paper.book().write("PENUMPANG_SIZE", penumpang_size + 1);

    }

    /**
     * On OK, the data object's fields are read into a Penumpang, and a missing field or bad JSON
     * is logged through Debug.e instead of thrown. On ERROR, the message is shown and the button
     * bar hidden by a successful tap is made visible again.
     */
    public void onEvent(ConnectionEvent event) {
        if (event.status.equals("OK")) {
            try {
                JSONObject dataObject = event.response.getJSONObject("data");

                Penumpang penumpang = new Penumpang();
                penumpang.id = dataObject.getString("id");
                penumpang.namaDepan = dataObject.getString("namaDepan");
                penumpang.namaBelakang = dataObject.getString("namaBelakang");
                penumpang.email = dataObject.getString("email");
                penumpang.telepon = dataObject.getString("telepon");
            } catch (Exception e) {
                Debug.e(e.getMessage());
            }

        } else if (event.status.equals("ERROR")) {
            showSnackbar(getCurrentFocus(), event.message,  false);
            mLayoutButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only when both trimmed names are non-empty, so input made only of whitespace counts as
     * empty.
     */
    public boolean isDataValid() {
        boolean isNamaDepanValid = !getNamaDepan().isEmpty();
        boolean isNamaBelakangValid = !getNamaBelakang().isEmpty();

        return isNamaDepanValid && isNamaBelakangValid;
    }

    private String getNamaDepan() {
        return mNamaDepan.getText().toString().trim();
    }

    private String getNamaBelakang() {
        return mNamaBelakang.getText().toString().trim();
    }
}
