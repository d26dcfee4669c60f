/*
 * Collects the user's own details on first use: first name, last name, email and phone. If the
 * stored email and phone are both non-empty, onCreate forwards straight to ZenaActivity. Otherwise
 * onClick validates the form, and tambahPemesan saves the details to Paper under PEMESAN and to
 * shared preferences, then opens ZenaActivity. The email and phone saved here are what
 * isUserSignedIn checks on later launches.
 */
package com.veltanix.android.zena.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dravero.android.typeface.TypefaceHelper;
import com.veltanix.android.zena.R;
import com.veltanix.android.zena.models.ConnectionEvent;
import com.veltanix.android.zena.models.Penumpang;
import com.veltanix.android.zena.utils.Debug;
import com.veltanix.android.zena.utils.PreferencesManager;
import com.veltanix.android.zena.utils.StringUtils;

import io.paperdb.Paper;

import org.json.JSONObject;

public class SetupUserActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mButtonBatal;
    private ImageView mButtonOk;

    private EditText mNamaDepan;
    private EditText mNamaBelakang;
    private EditText mEmail;
    private EditText mNomorHp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A user counts as signed in only when both the stored email and phone are non-empty.
        // setMainActivity finishes this activity, but onCreate does not return here, so the layout
        // below is still inflated.
        if (isUserSignedIn()) {
            setMainActivity();
        }
        setContentView(R.layout.activity_setup_user);
        TypefaceHelper.getInstance().setTypeface(this, R.string.font_light);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        mButtonBatal = (ImageView) findViewById(R.id.batal);
        mButtonOk = (ImageView) findViewById(R.id.tambah);
        mNamaDepan = (EditText) findViewById(R.id.nama_depan);
        mNamaBelakang = (EditText) findViewById(R.id.nama_belakang);
        mEmail = (EditText) findViewById(R.id.email);
        mNomorHp = (EditText) findViewById(R.id.phone);

        mButtonBatal.setOnClickListener(this);
        mButtonOk.setOnClickListener(this);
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
            case R.id.batal:
                onBackPressed();
                sentTracker(PreferencesManager.getInstance(
                        SetupUserActivity.this).getUsername()
                        + ": Batal tambah penumpang", "Klik", "Batal");
                break;
            case R.id.tambah:
                // Names are checked first, then the email format. Each failure shows its own
                // snackbar and leaves the form open.
                if (isDataValid()) {
                    if (StringUtils.validateEmail(mEmail)) {
                        tambahPemesan();
                        sentTracker(PreferencesManager.getInstance(
                                SetupUserActivity.this).getUsername()
                                + ": Tambah penumpang", "Klik", "Tambah");
                    } else {
                        showSnackbar(getCurrentFocus(),
                                "Format email salah", false);
                    }
                } else {
                    showSnackbar(getCurrentFocus(),
                            R.string.message_form_not_complete, false);
                }
                break;
        }
    }

    /**
     * The user is stored as a Penumpang with id "0", apart from the numbered passengers, and also
     * as plain preference strings. username joins the names with one space, so first name "X" and
     * last name "Y" are saved as "X Y"; UserActivity reads the two names from the Penumpang. commit
     * writes synchronously, so the values are in place before ZenaActivity starts.
     */
    private void tambahPemesan() {
        Penumpang pemesan = new Penumpang();
        pemesan.id = "0";
        pemesan.namaDepan = getNamaDepan();
        pemesan.namaBelakang = getNamaBelakang();
        pemesan.email = getEmail();
        pemesan.telepon = getNomorHp();
        Paper.book().write("PEMESAN", pemesan);

        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("username", getNamaDepan() + " " + getNamaBelakang());
        editor.putString("useremail", getEmail());
        editor.putString("userphone", getNomorHp());
        editor.commit();

        Intent intent = new Intent(this, ZenaActivity.class);
        startActivity(intent);
        finish();

        showToast(SetupUserActivity.this,
                "Selamat datang " + getNamaDepan(), true);
    }

    /**
     * Same handling as in PenumpangTambahActivity. On OK, the data fields are read into a
     * Penumpang and any failure is only logged. On ERROR, the message is shown.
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
            showSnackbar(getCurrentFocus(), event.message, false);
        }
    }

    /**
     * Only the two name fields are checked here. The email is checked separately in onClick, and
     * the phone is not checked at all.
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

    private String getEmail() {
        return mEmail.getText().toString().trim();
    }

    private String getNomorHp() {
        return mNomorHp.getText().toString().trim();
    }

    /**
     * Both values are read from PreferencesManager. An empty email or an empty phone means the
     * setup form must be shown.
     */
    public boolean isUserSignedIn() {
        if (PreferencesManager.getInstance(SetupUserActivity.this).getEmail().equals("")
                || PreferencesManager.getInstance(SetupUserActivity.this).getPhone().equals("")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * finish removes this screen, so pressing back from the main screen does not return to it.
     */
    private void setMainActivity() {
        Intent intent = new Intent(getApplicationContext(), ZenaActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
