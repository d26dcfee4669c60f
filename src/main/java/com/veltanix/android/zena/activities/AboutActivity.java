package com.veltanix.android.zena.activities;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravero.android.typeface.TypefaceHelper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.veltanix.android.zena.R;
import com.veltanix.android.zena.models.Link;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout mContainer;
	private LinearLayout mContent;
	private LinearLayout mLayoutWeb;
	private LinearLayout mLayoutFb;
	private LinearLayout mLayoutTwit;
	private LinearLayout mLayoutInsta;

	private TextView mFacebook;
	private TextView mTwitter;
	private TextView mInstagram;
	private TextView mWebsite;
	private TextView mCopyright;
	private TextView mName;

	private String idFb;
	private String idTwit;
	private String idInsta;
	private String urlFb;
	private String urlTwitt;
	private String urlInsta;
	private String urlWeb;

	private FirebaseDatabase database;
	private DatabaseReference myRef;
	/**
	 * Handle returned by addValueEventListener, kept so onDestroy removes exactly this listener.
	 */
	private ValueEventListener mLinkListener;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tentang_aplikasi);

		setSubActivity(R.string.setting_about_application);

		database = FirebaseDatabase.getInstance();
		myRef = database.getReference("link_zena");


		mContainer = (LinearLayout)findViewById(R.id.container);
		mContent = (LinearLayout)findViewById(R.id.content);
		mTwitter = (TextView)findViewById(R.id.twitter);
		mFacebook = (TextView)findViewById(R.id.facebook);
		mWebsite = (TextView)findViewById(R.id.website);
		mName = (TextView)findViewById(R.id.tiketux);
		mCopyright = (TextView)findViewById(R.id.copyright);
		mInstagram = (TextView) findViewById(R.id.instagram);

		mLayoutWeb = (LinearLayout)findViewById(R.id.layout_website);
		mLayoutFb = (LinearLayout)findViewById(R.id.layout_fb);
		mLayoutTwit = (LinearLayout)findViewById(R.id.layout_twit);
		mLayoutInsta = (LinearLayout)findViewById(R.id.layout_insta);

		mName.setText("Zena versi 1.0");

		// Enabling the CHANGING transition needs API 16, so on older devices rows appear and
		// vanish without animation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			LayoutTransition t = new LayoutTransition();
			mContent.setLayoutTransition(t);
			mContent.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
		}

		mFacebook.setOnClickListener(this);
		mTwitter.setOnClickListener(this);
		mWebsite.setOnClickListener(this);
		mCopyright.setOnClickListener(this);
		mInstagram.setOnClickListener(this);

		TypefaceHelper.getInstance().setTypeface(mContainer, R.string.font_light);

		// Registers a listener that stays until onDestroy. Until its first callback every url and
		// id field is null, so clicks fall through to the snackbar.
		getAllLink();
	}

	@Override
	protected void onResume() {
		super.onResume();

		sentScreenName("About");
	}

	@Override
	protected void onDestroy() {
		// The listener from getAllLink is removed, so no callback reaches a closed screen.
		myRef.removeEventListener(mLinkListener);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.copyright: {
				Intent intent;

				// getLaunchIntentForPackage returns null when that app is not installed, so
				// addFlags throws and the catch opens the website instead.
				try {
					intent = getPackageManager().getLaunchIntentForPackage("com.veltanix.android.tiketux");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				} catch (Exception e) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://travel-vendor.example"));
				}

				startActivity(intent);
				break;
			}

			case R.id.website: {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlWeb));
					startActivity(intent);
				}catch (Exception e){
					showSnackbar(v, "Sedang mengambil data", false);
				}
				break;
			}

			case R.id.facebook: {
				try {
					PackageInfo info = getPackageManager().getPackageInfo("com.facebook.katana", 0);
					if (info.versionCode < 3002850) {
						Uri uri = Uri.parse("fb://page/" + idFb);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					} else {
						Uri uri = Uri.parse("fb://facewebmodal/f?href=" + urlFb);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				}catch (Exception e){
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlFb));
						startActivity(intent);
					}catch (Exception e1){
						showSnackbar(v, "Sedang mengambil data", false);
					}
				}
				break;
			}

			case R.id.twitter: {
				try {
					// Throws when the Twitter app is not installed
					getPackageManager().getPackageInfo("com.twitter.android", 0);
					// Opens the profile by its stored id in the Twitter app's own scheme;
					// FLAG_ACTIVITY_NEW_TASK starts it as a separate task.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=" + idTwit));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlTwitt));
						startActivity(intent);
					} catch (Exception e1) {
						showSnackbar(v, "Sedang mengambil data", false);
					}
				}
				break;
			}

			case R.id.instagram:{
				try {
					// Throws when the Instagram app is not installed
					getPackageManager().getPackageInfo("com.instagram.android", 0);
					// Here the stored Instagram id itself is parsed as the whole URI handed to the
					// Instagram app, so it has to hold a complete link.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(idInsta));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlInsta));
						startActivity(intent);
					} catch (Exception e1) {
						showSnackbar(v, "Sedang mengambil data", false);
					}
				}
				break;
			}
		}
	}

	/**
	 * addValueEventListener delivers the current value once and then again on every change, so the
	 * fields and rows follow the database while the screen lives. onCancelled does nothing, so a
	 * failed or denied read leaves the fields as they were.
	 */
	public void  getAllLink(){
		mLinkListener = myRef.addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				Link data = dataSnapshot.getValue(Link.class);

				urlFb = data.getUrl_facebook();
				urlTwitt = data.getUrl_twitter();
				urlInsta = data.getUrl_instagram();
				urlWeb = data.getUrl_web();
				idFb = data.getId_facebook();
				idInsta = data.getId_instagram();
				idTwit = data.getId_twitter();

				setVisibleRow(data);
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});
	}

	/**
	 * Each flag is compared with the string "1": that value shows the row, and any other value
	 * hides it with GONE so it takes no space. On API 16 and above the CHANGING transition
	 * animates the remaining rows into place.
	 */
	public void setVisibleRow(Link data){
		if(data.getFb_active().equals("1")){
			mLayoutFb.setVisibility(View.VISIBLE);
		}else {
			mLayoutFb.setVisibility(View.GONE);
		}

		if(data.getTwit_active().equals("1")){
			mLayoutTwit.setVisibility(View.VISIBLE);
		}else {
			mLayoutTwit.setVisibility(View.GONE);
		}

		if(data.getInsta_active().equals("1")){
			mLayoutInsta.setVisibility(View.VISIBLE);
		}else {
			mLayoutInsta.setVisibility(View.GONE);
		}

		if(data.getWeb_active().equals("1")){
			mLayoutWeb.setVisibility(View.VISIBLE);
		}else {
			mLayoutWeb.setVisibility(View.GONE);
		}


	}


}
