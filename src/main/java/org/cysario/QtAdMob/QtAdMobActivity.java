/*
 * Bridges a Qt Android activity to the AdManager ad library, exposing methods to initialise ads,
 * show and hide banners, load and show interstitials, and poll load state. Each AdManager call is
 * posted with runOnUiThread, so callers need not be on the UI thread. AdBannerEventListener
 * receives the library's callbacks and sets the shared volatile flags that the getters return.
 * Initialisation first tries the remote service; if the listener hears that it failed, it
 * re-initialises from a built-in JSON configuration.
 */
package org.cysario.QtAdMob;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.obtabex.networks.AdManager;
import com.obtabex.networks.core.IAdEventListener;
import com.obtabex.networks.core.PlatformAdapter;

import org.qtproject.qt5.android.bindings.QtActivity;

public class QtAdMobActivity extends QtActivity {
	
	/**
	 * Volatile because the listener writes these flags and the public getters may read them on
	 * other threads.
	 */
	private volatile boolean m_isAdInitialed;
	private volatile boolean m_isAdBannerLoaded;
	private volatile boolean m_isAdInterstitialLoaded;
	
	
	/**
	 * @return Whether an active network connection is available
	 */
	private boolean isNetConnect() {
		boolean isNetConnect = false;

		// Any exception is swallowed, leaving the result false, so this check never throws.
		try {
			ConnectivityManager connect = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connect != null) {
				NetworkInfo ni = connect.getActiveNetworkInfo();

				if (ni != null)
					if (ni.isConnected()) {
					
						// A network counts only when isConnected() is true and its state is also
						// CONNECTED.
						if ((ni.getState() == NetworkInfo.State.CONNECTED)) {
							isNetConnect = true;
						}
					}
			}

		} catch (Exception e) {
		}

		return isNetConnect;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Init ads from the Obtabex service
	 */
	public void initAd() {
		final QtAdMobActivity activity = this;
		// Initialisation is posted to the UI thread, so this method returns before the service has
		// answered.
		this.runOnUiThread(new Runnable() {
			public void run() {
				activity.initAdFromService();
			}
		});
	}
	
	private void initAdFromService() {
		AdManager.getInstance().initFromObtabexService(this, "OBTABEX_APP_ID", new AdBannerEventListener(), false);
		// Asks for a banner at once (type 0, position 8, 50 dp offset); the listener asks again
		// once the service reports success or failure.
		showRelationBanner(0, 8, 50);
	}
	
	// Fallback configuration used when the Obtabex service cannot be reached
	private void initAdFromLocal() {
		// Lists two platforms for the library, with priorities 10 and 90; the fields are passed to
		// initFromJSON as they stand.
		String ad_info = "{   \"rateModel\":\"0\",   "
				+ "\"isTesting\":false,   "
				+ "\"platforms\":[       "
				+ "{           \"key1\":\"OBTABEX_APP_ID\",           "
				+ "\"key2\":\"\",           "
				+ "\"param\":\"\",           "
				+ "\"class\":\"ObtabexAdapter\",           "
				+ "\"priority\":\"10\"       },       "
				+ "{           \"key1\":\"ADMOB_KEY1_PLACEHOLDER"
				+ "\",           \"key2\":\""
				+ "ADMOB_KEY2_PLACEHOLDER\","
				+ "           \"param\":\"\",           "
				+ "\"class\":\"AdmobAdapter\",           "
				+ "\"priority\":\"90\"       }   ]  }";
		
		// The same listener class is reused, so later load events still update this activity's
		// flags.
		AdManager.getInstance().initFromJSON(this, ad_info, new AdBannerEventListener());
		showRelationBanner(0, 8, 50);
	}

	/**
	 * @return If ad init finished
	 */
	public boolean isAdInitialed() {
		return this.m_isAdInitialed;
	}
	
	/**
	 * @return If an interstitial ad has loaded
	 */	
	public boolean isAdInterstitialLoaded() {
		return this.m_isAdInterstitialLoaded;
	}

	/**
	 * Load an interstitial ad
	 */
	public void loadAdInterstitial() {
		// load a interstitial ad
		this.runOnUiThread(new Runnable() {
			public void run() {
				AdManager.getInstance().loadInterstitial();
			}
		});
	}

	/**
	 * Show an interstitial ad, or load one if none is ready
	 */
	public void showAdInterstitial() {
		this.runOnUiThread(new Runnable() {
			public void run() {
				if (AdManager.getInstance().isInterstitialReady()) {
					AdManager.getInstance().showInterstitial();
					// Clearing the flag makes isAdInterstitialLoaded report false until
					// onLoadedSuccess for type 1 sets it again.
					m_isAdInterstitialLoaded = false;
				} else {
					// When none is ready, this only starts a load; the caller must call
					// showAdInterstitial again after it loads.
					AdManager.getInstance().loadInterstitial();
				}
			}
		});
	}
	
    /**
     *
     * @param bannerType
     *         广告类型
     * @param position
     *         显示位置
     * @param offsetDp
     *        偏移 (dp)
     */
    public void showRelationBanner(final int bannerType, final int position, final int offsetDp) {
    	// Display metrics are read on the calling thread, before the UI-thread post, to convert dp
    	// to pixels.
    	DisplayMetrics dm = new DisplayMetrics();  
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
    	// For example, 50 dp at density 1.5 gives Math.round(75.0) = 75 px, and at density 2.0
    	// gives 100 px.
    	final int offset = Math.round(offsetDp * dm.density);
    	final QtAdMobActivity activity = this;
    	this.runOnUiThread(new Runnable() {
    		public void run() {
    			AdManager.getInstance().showRelationBanner(bannerType, position, offset, activity);
    		}
    	});
    }
    
    public void showAbsoluteBanner(final int bannerType, final int x, final int y) {
    	final QtAdMobActivity activity = this;
    	this.runOnUiThread(new Runnable() {
    		public void run() {
    			// Unlike showRelationBanner, x and y reach the library unchanged, with no dp
    			// conversion.
    			AdManager.getInstance().showBannerABS(bannerType, x, y, activity);
    		}
    	});
    }

    public void hideBanner() {
    	this.runOnUiThread(new Runnable() {
    		public void run() {
    			// Removing the banner leaves m_isAdBannerLoaded unchanged, so isBannerReady can
    			// still return true.
    			AdManager.getInstance().removeBanner();
    		}
    	});
    }
    /**
     * @return Whether a banner ad has loaded
     */
    public boolean isBannerReady() {
        return m_isAdBannerLoaded;
    }

	class AdBannerEventListener implements IAdEventListener {
		
		public void onLoadedSuccess(int adType, Object data, PlatformAdapter adapter) {
			Log.d("TAG", adapter + " onLoadedSuccess for type " + adType + " withdata " + data);
			// Type 0 is tracked as the banner flag and type 1 as the interstitial flag; other
			// types are only logged.
			if (adType == 0) {
				m_isAdBannerLoaded = true;
			}
	
			if (adType == 1) {
				m_isAdInterstitialLoaded = true;
			}
		}
	
	    public void onLoadedFail(int adType, Object data, PlatformAdapter adapter) {
	    	Log.d("TAG", adapter + " onLoadedFail for type " + adType + " withdata " + data);
	    }
	
	
	    public void onAdOpened(int adType, Object data, PlatformAdapter adapter) {
	    	Log.d("TAG", adapter + " onAdOpened for type " + adType + " withdata " + data);
	    }
	
	
	    public void onAdClosed(int adType, Object data, PlatformAdapter adapter) {
	    	Log.d("TAG", adapter + " onAdClosed for type " + adType + " withdata " + data);
	    	if (adType == 1) {
	    		// Closing an interstitial starts loading the next one, so a later
	    		// showAdInterstitial can find one ready.
	    		AdManager.getInstance().loadInterstitial();
	    	}
	    }
	
	
	    public void onAdClicked(int adType, Object data, PlatformAdapter adapter) {
	    	Log.d("TAG", adapter + " onAdClicked for type " + adType + " withdata " + data);
	    }
	
	    
	    public void onOtherEvent(String eventName, int adtype, Object data, PlatformAdapter adapter) {
	    	Log.d("TAG onOtherEvent", eventName + " for type " + adtype + " withdata " + data + " adapter" + adapter);
	    	// Event names are compared as exact strings; any other event is only logged.
	    	if ("initObtabexSuccess".equals(eventName)) {
	    		m_isAdInitialed = true;
	    		showRelationBanner(0, 8, 50);
	    	}
	    	if ("initObtabexFailed".equals(eventName)) {
	    		// On service failure the local configuration is loaded, and the activity is still
	    		// marked initialised afterwards.
	    		initAdFromLocal();
	    		m_isAdInitialed = true;
	    		showRelationBanner(0, 8, 50);
	    	}
	    }
	};
}
