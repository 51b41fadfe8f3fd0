/*
 * Settings screen for the custom name text: an edit field, a text size seek bar and a grid of
 * fonts each save their value to the shared "com.zenlaren.lightscreen" preferences as soon as it
 * changes. Saved values are loaded into the controls in onCreate before their listeners are
 * attached, so restoring them writes nothing. The ad flow matches the image settings screen.
 * REMOVE_ADS disables it, EEA users without consent get the consent process, and everyone else
 * gets a smart banner and a full-screen ad behind a loader dialog.
 */
package com.zenlaren.lightscreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.appizona.yehiahd.fastsave.FastSave;
import com.zenlaren.lightscreen.eu.Eu_Consent_Dailog;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class EdgeNameSettingActivity extends AppCompatActivity{
	private SharedPreferences prefs;

	private EditText et_name;
	/**
	 * name, font_size and font_type hold the values loaded in onCreate. Later edits go straight to
	 * preferences and do not update these fields.
	 */
	private String name;
	private int font_size;
	int font_type;
	/**
	 * Asset path of the font last picked in the grid; empty until a pick is made.
	 */
	private String selectedFontFile = "";
	private GridView fontGridView;
	SeekBar fontSize;

	// Ads
	AdView mAdView;
	InterstitialAd interstitialAd;
	LinearLayout linearAdsBanner;
	AdRequest interstitial_adRequest;
	Dialog dialogloader;
	/**
	 * Static handle to the live instance, set in onCreate, cleared in onDestroy and passed to the
	 * consent process.
	 */
	public static Activity setting_activity = null;


	/**
	 * Returns false on any exception, including when no network is active and getActiveNetworkInfo
	 * returns null.
	 */
	private boolean isOnline() {
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm.getActiveNetworkInfo().isConnectedOrConnecting();
		} catch (Exception e) {
			return false;
		}
	}

	// Network extras that request non-personalized ads
	public Bundle getNonPersonalizedAdsBundle() {
		Bundle extras = new Bundle();
		extras.putString("npa", "1");
		return extras;
	}

	// Add normal banner ads
	void addBannerAds() {

		boolean show_nonpersonalized_ads = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS");

		linearAdsBanner = findViewById(R.id.linearAds);
		if (isOnline()) {
			// Skips creation when the container already has a child, so repeat calls do not stack
			// banners.
			if(linearAdsBanner.getChildCount() <= 0)
			{
				mAdView = new AdView(this);
				mAdView.setAdSize(AdSize.SMART_BANNER);
				mAdView.setAdUnitId(MyApplication.ADS_ADMOB_BANNER_ID);
				if (show_nonpersonalized_ads) {
					AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle()).build();
					linearAdsBanner.addView(mAdView);
					mAdView.loadAd(adRequest);
				}
				else
				{
					AdRequest adRequest = new AdRequest.Builder().build();
					linearAdsBanner.addView(mAdView);
					mAdView.loadAd(adRequest);
				}

			}
		}
	}

	// Add FullScreen Ads
	public void showNonPersonalizedFullAds(Context context) {


		// A transparent loader dialog is shown while the full-screen ad loads. A setup failure is
		// only logged, and the ad request still goes out.
		dialogloader = new Dialog(context);

		try {

			dialogloader.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogloader.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialogloader.setContentView(R.layout.fb_int);
			dialogloader.setCancelable(false);
			dialogloader.setCanceledOnTouchOutside(true);
			dialogloader.show();
			dialogloader.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);


		} catch (Exception e) {
			e.printStackTrace();
		}

		boolean show_nonpersonalized_ads = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS");

		if (show_nonpersonalized_ads) {
			interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle()).build();
		} else {
			interstitial_adRequest = new AdRequest.Builder().build();
		}
		interstitialAd = new InterstitialAd(EdgeNameSettingActivity.this);
		interstitialAd.setAdUnitId(MyApplication.ADS_ADMOB_FULLSCREEN_ID);
		interstitialAd.loadAd(interstitial_adRequest);

		// The loaded, failed and closed outcomes each cancel the loader dialog.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				dialogloader.cancel();
				interstitialAd.show();
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
			}

			@Override
			public void onAdFailedToLoad(int i) {

				try {
					dialogloader.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onAdClosed() {
				try {
					dialogloader.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}
		});
	}

	// Shows ads, or runs the consent process for EEA users who have not given consent yet
	private void AdMobConsent()
	{
		// REMOVE_ADS short-circuits the banner, the full-screen ad and the consent prompt.
		boolean ads_remove = FastSave.getInstance().getBoolean("REMOVE_ADS");

		if (!ads_remove) {
			if (isOnline()) {
				boolean isEeaUser = FastSave.getInstance().getBoolean("EEA_USER");
				if (isEeaUser) {
					boolean isConsentSet = FastSave.getInstance().getBoolean("ADS_CONSENT_SET");
					if (isConsentSet) {
						addBannerAds();
						showNonPersonalizedFullAds(EdgeNameSettingActivity.this);
					} else {
						Eu_Consent_Dailog.DoConsentProcess(EdgeNameSettingActivity.this,setting_activity);
					}
				} else {
					addBannerAds();
					showNonPersonalizedFullAds(EdgeNameSettingActivity.this);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_name_setting);
		// Assigned before the ad setup because AdMobConsent may pass it to the consent process.
		setting_activity = this;

		if (isOnline()) {
			try {
				AdMobConsent();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		ImageView img_back = findViewById(R.id.img_back);

		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		prefs = getSharedPreferences("com.zenlaren.lightscreen", MODE_PRIVATE);


		et_name = findViewById(R.id.et_name);
		fontSize = findViewById(R.id.seekBarTextSize);
		fontGridView = findViewById(R.id.font_gridview);

		// Defaults used when nothing has been saved: size 80, text "Border Light", font position
		// 1.
		font_size = prefs.getInt(AppConstants.PREF_NAME_SIZE, 80);
		name = prefs.getString(AppConstants.PREF_NAME_STRING, "Border Light");
		font_type = prefs.getInt(AppConstants.PREF_NAME_TYPE, 1);

		et_name.setText(name);

		// The bar works in tens: a saved 80 gives progress 8, and progress 5 is saved below as 50.
		// Integer division drops any remainder.
		fontSize.setProgress(font_size/10);

		// Grid items come from the fonts_array resource. When a font is chosen, its item string is
		// used as an asset path.
		final FontAdapter fontAdapter = new FontAdapter(this,getResources().getStringArray(R.array.fonts_array));
		fontGridView.setAdapter(fontAdapter);

		fontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				prefs.edit().putInt(AppConstants.PREF_NAME_SIZE, progress*10).apply();
			}
		});

		et_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Saves on every keystroke. An emptied field stores an empty string rather than
				// bringing back the default.
				prefs.edit().putString(AppConstants.PREF_NAME_STRING,s.toString()).apply();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
		});

		fontGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stored 1-based: the first grid cell saves 1, matching the default of 1 read
				// above.
				prefs.edit().putInt(AppConstants.PREF_NAME_TYPE, position+1).apply();
				selectedFontFile =(String) fontAdapter.getItem(position);
				// The current text is set again after the typeface change so the field redraws in
				// the new font. This also fires the text watcher, which saves the same name again.
				final Editable contents = et_name.getText();
				et_name.setTypeface(Typeface.createFromAsset(getAssets(),selectedFontFile));
				et_name.setText(contents);
				et_name.invalidate();
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Dismissing the loader keeps its window from staying attached to a destroyed activity.
		// Clearing the static handle stops it from holding on to this instance.
		if (dialogloader != null) dialogloader.dismiss();
		setting_activity = null;
		super.onDestroy();
	}

}
