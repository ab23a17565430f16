/*
 * Shows a five-row settings list: rows 0 and 1 flip the multiple-popup and shuffle flags kept in
 * VideoSettings, rows 2 and 3 call AppActions.rateApp and shareApp, and row 4 opens a Play Store
 * developer page. After every tap the adapter is rebuilt so each checkbox re-reads the stored
 * flags. The screen also adds a banner through AdsHelper, fills native_ad_container through the
 * ads library, and starts InterstitialManager.loadInterstitial on create and again on back.
 */
package com.ralmeria.popupvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.r;
import com.facebook.ads.t;
import com.facebook.ads.u;

public class SettingsActivity extends Activity {
	public static VideoSettings settings;
	ListView menuList;
	SettingsAdapter menuAdapter = null;
	String[] menuLabels;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws; both window
		// calls here precede it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// hide status bar

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Assigned to a static field that the adapter's getView reads.
		settings = VideoSettings.getInstance(this);

		setContentView(R.layout.activity_setting);		
		
		
		View v =  getWindow().getDecorView().getRootView();
		AdsHelper.addBanner(getApplicationContext(),v , R.id.fbadViewContainer);
		

		// Order must match the position checks in the click handler and in getView, and getCount's
		// fixed 5.
		menuLabels = new String[] {
				"Enable Multiple Video Popups ",
				"Shake to Shuffle",
				"Rate App",
				"Share App", 
				"More App" };

		setupMenu();
		loadNativeAd(this);
		InterstitialManager.loadInterstitial(getApplicationContext());
		 
	}
	
	
	/**
	 * Registers the listener before calling j(), and the one-argument a callback fills the
	 * container only when it receives this same r instance, replacing anything already in it.
	 */
	public void loadNativeAd( final Activity activity){
        final LinearLayout nativeAdContainer = (LinearLayout) activity.findViewById(R.id.native_ad_container); 
        final r nativeAd  =  new r(activity, getResources().getString(R.string.fbnative));        
        nativeAd.a(new t() {
            @Override
            public void a(com.facebook.ads.b_2 ad) {
                // Update the Native Ad Holder.
                if (ad == nativeAd) {
                	nativeAdContainer.setVisibility(View.VISIBLE);
                    // Inflate Native Ad into Container
                    View adView = u.a(activity, nativeAd, u.a_2.HEIGHT_300);
                    // Add the Ad view into the ad container.
                    nativeAdContainer.removeAllViews();
                    nativeAdContainer.addView(adView);
                }
            }
            @Override
            public void a(com.facebook.ads.b_2 ad, com.facebook.ads.d adError) {
            }
            @Override
            public void b(com.facebook.ads.b_2 ad) {
            }
            @Override
            public void c(com.facebook.ads.b_2 ad) {
            }
            @Override
            public void d(com.facebook.ads.b_2 ad) {
            }
        });
    nativeAd.j();
    }


	private void setupMenu() {
		menuAdapter = new SettingsAdapter(this, R.layout.setting_row,
				menuLabels);
		menuList = (ListView) findViewById(R.id.listview);
		menuList.setAdapter(menuAdapter);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Rows 0 and 1 write the negated flag, e.g. shuffle true becomes false, and commit
				// stores it before the list is rebuilt below.
				if(position == 0){
					if(settings.isMultipleViewEnabled()){
						settings.setMultipleViewEnabled(false);
						
					}
					else{
						
						settings.setMultipleViewEnabled(true);
					}
				}
				

				if(position == 1){
					
						if(settings.isShuffleEnabled()){
							settings.setShuffleEnabled(false);
							
						}
						else{
							settings.setShuffleEnabled(true);
						}

				}
				
				if(position == 2){
					AppActions.rateApp(SettingsActivity.this);

				}
				if(position == 3 ){
				
					AppActions.shareApp(SettingsActivity.this);
				}
				if(position == 4 ){
					
					// The store page is built from the acc string resource as the developer id.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://play.google.com/store/apps/developer?id="+ getString(R.string.acc))));

				}

				// Rebuilt after every tap, including rows 2 to 4, so getView redraws each checkbox
				// from the flags just written.
				menuAdapter = new SettingsAdapter(SettingsActivity.this,
						R.layout.setting_row, menuLabels);
				menuList.setAdapter(menuAdapter);

			}

		});

	}

	public class SettingsAdapter extends BaseAdapter {
		ViewHolder currentHolder = null;
		private String[] labels;

		/**
		 * The context and resource id are ignored; rows are inflated from setting_row with the
		 * activity's inflater.
		 */
		public SettingsAdapter(Context context, int textViewResourceId, String[] items) {
			labels = items;
		}

		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.v("ConvertView", String.valueOf(position));
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.setting_row, null);
				currentHolder = new ViewHolder();
				currentHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBox1);

				currentHolder.titleView = (TextView) convertView
						.findViewById(R.id.code);
				convertView.setTag(currentHolder);

			} else {
				currentHolder = (ViewHolder) convertView.getTag();
			}

			// Titles come from the activity's menuLabels, not from labels.
			currentHolder.titleView.setText(menuLabels[position]);
			currentHolder.checkBox.setTag(position);
			// Visibility is reset on every call because a recycled row from position 2 to 4
			// arrives with its checkbox hidden.
			currentHolder.checkBox.setVisibility(View.VISIBLE);

			// Rows 0 and 1 mirror the stored flags, both true by default in VideoSettings.
			if (position == 0) {
				if (settings.isMultipleViewEnabled()) {
					currentHolder.checkBox.setChecked(true);

				} else {
					currentHolder.checkBox.setChecked(false);

				}
			}

			if (position == 1) {
				if (settings.isShuffleEnabled()) {
					currentHolder.checkBox.setChecked(true);
				} else {
					currentHolder.checkBox.setChecked(false);
				}
			}

			if (position == 2) {
				
				currentHolder.checkBox.setVisibility(View.INVISIBLE);
				currentHolder.checkBox.setChecked(true);
			}
			if (position == 3) {
				
				currentHolder.checkBox.setVisibility(View.INVISIBLE);
				currentHolder.checkBox.setChecked(true);
			}
			if (position == 4) {
				
				currentHolder.checkBox.setVisibility(View.INVISIBLE);
				currentHolder.checkBox.setChecked(true);
			}

			
			return convertView;
		}

		private class ViewHolder {

			TextView titleView;
			CheckBox checkBox;

		}

		@Override
		public int getCount() {
			// Fixed at five, one per entry in menuLabels.
			return 5;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed has already finished the activity.
		exitWithAd();
		
	}
	
	private void exitWithAd(){
		InterstitialManager.loadInterstitial(getApplicationContext());
		closeActivity();
	}

	protected void closeActivity() {
		this.finish();
	}

	
}
