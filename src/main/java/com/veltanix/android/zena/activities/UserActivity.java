/*
 * Shows and edits the user's stored personal details. onCreate fills the four fields from shared
 * preferences. The edit menu item turns on editing and shows the save button, and a click on that
 * button writes the values to Paper and preferences and turns editing back off. Every text change
 * re-runs checkButtonEdit, so the button is enabled only while the form is valid.
 */
package com.veltanix.android.zena.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dravero.android.typeface.TypefaceHelper;
import com.veltanix.android.zena.R;
import com.veltanix.android.zena.models.Penumpang;
import com.veltanix.android.zena.utils.StringUtils;
import com.veltanix.android.zena.views.widgets.LoadingIndicator;

import io.paperdb.Paper;

public class UserActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private LoadingIndicator mLoadingIndicator;

    private RelativeLayout mContainer;
    private Button mBtnRubah;

    private EditText mNamaDepan;
    private EditText mNamaBelakang;
    private EditText mEmail;
    private EditText mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        setSubActivity(R.string.setting_personal_information);
        mContainer = (RelativeLayout) findViewById(R.id.container);

        mBtnRubah = (Button) findViewById(R.id.edit);
        mNamaDepan = (EditText) findViewById(R.id.nama_depan);
        mNamaBelakang = (EditText) findViewById(R.id.nama_belakang);
        mEmail = (EditText) findViewById(R.id.email);
        mPhone = (EditText) findViewById(R.id.phone);
        mLoadingIndicator = (LoadingIndicator) findViewById(R.id.loading_indicator);

        // username joins first and last name with a space, so the two names are read from the
        // booker stored under PEMESAN, which keeps them apart.
        Penumpang pemesan = Paper.book().read("PEMESAN", new Penumpang());
        mNamaDepan.setText(pemesan.namaDepan);
        mNamaBelakang.setText(pemesan.namaBelakang);
        mEmail.setText(getSharedPreferences().getString("useremail", ""));
        mPhone.setText(getSharedPreferences().getString("userphone", ""));

        // Listeners are attached after the initial setText calls, so loading the stored values
        // does not trigger checkButtonEdit.
        mNamaDepan.addTextChangedListener(this);
        mNamaBelakang.addTextChangedListener(this);
        mEmail.addTextChangedListener(this);
        mPhone.addTextChangedListener(this);

        mBtnRubah.setOnClickListener(this);

        hideKeyboard(mNamaDepan, this);
        TypefaceHelper.getInstance().setTypeface(mContainer, R.string.font_light);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sentScreenName("Personal informasi");
    }

    @Override
	protected void onPause() {
        super.onPause();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // This only enters edit mode; the item is then passed on to the superclass as well.
            case R.id.action_edit:
                updateVisible();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit:
                updateProfile(view);
                break;
        }
    }

    /**
     * Saves the raw, untrimmed field text in the same two places SetupUserActivity writes: Paper
     * under PEMESAN with id "0", and the username, useremail and userphone preferences. The button
     * is enabled only when checkButtonEdit passes, so the values are validated before they reach
     * here.
     */
    private void updateProfile(View view) {
        Penumpang pemesan = new Penumpang();
        pemesan.id = "0";
        pemesan.namaDepan = mNamaDepan.getText().toString();
        pemesan.namaBelakang = mNamaBelakang.getText().toString();
        pemesan.email = mEmail.getText().toString();
        pemesan.telepon = mPhone.getText().toString();
        Paper.book().write("PEMESAN", pemesan);

        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("username", mNamaDepan.getText().toString() + " " + mNamaBelakang.getText().toString());
        editor.putString("useremail", mEmail.getText().toString());
        editor.putString("userphone", mPhone.getText().toString());
        editor.commit();
        updateInvisible();
    }

    /**
     * Checks both names and the phone with StringUtils.validateText. The email is checked on its
     * own in checkButtonEdit.
     */
    private boolean formValidate() {
        return StringUtils.validateText(mNamaDepan) &&
                StringUtils.validateText(mNamaBelakang) &&
                StringUtils.validateText(mPhone);
    }

    /**
     * Edit mode retitles the toolbar, shows the save button and enables all four fields. It then
     * sets the button's enabled state from the current values.
     */
    private void updateVisible() {
        getToolbar().setTitle(R.string.title_edit_personal_informasi);
        mBtnRubah.setVisibility(View.VISIBLE);

        mNamaDepan.setEnabled(true);
        mNamaBelakang.setEnabled(true);
        mEmail.setEnabled(true);
        mPhone.setEnabled(true);
        checkButtonEdit();
    }

    /**
     * Read-only mode, the reverse of updateVisible. The button is hidden, but its enabled state is
     * still refreshed.
     */
    private void updateInvisible() {
        getToolbar().setTitle(R.string.setting_personal_information);
        mBtnRubah.setVisibility(View.GONE);

        mNamaDepan.setEnabled(false);
        mNamaBelakang.setEnabled(false);
        mEmail.setEnabled(false);
        mPhone.setEnabled(false);
        checkButtonEdit();
    }

    /**
     * The button is enabled only when validateText passes for both names and the phone and
     * validateEmail passes for the email. Any failure disables it.
     */
    private void checkButtonEdit() {
        if (formValidate()) {
            if (StringUtils.validateEmail(mEmail)) {
                mBtnRubah.setEnabled(true);
            } else {
                mBtnRubah.setEnabled(false);
            }
        } else {
            mBtnRubah.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Called for every edit in any of the four fields, keeping the button state in step with the
     * input.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        checkButtonEdit();
    }
}
