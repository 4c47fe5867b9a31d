/*
 * Loads one interstitial ad as soon as the object is built, keeps it until it is shown, and passes
 * load and show events to an optional listener. The constructor starts the load, and the load
 * callback either stores the ad or clears it, then ends the loading state. showAd attaches
 * full-screen callbacks and shows the stored ad; showing, failing to show or dismissing drops the
 * stored reference. Loading happens only in the constructor, so each instance loads a single ad.
 * After cleanup, every callback returns early and the listener is gone. SimpleListener reduces the
 * five events to two boolean callbacks.
 */
package com.pririrex.ads.util;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAdLoader {
	
	private final String mAdUnitId;
	private Listener mListener;
	
	private InterstitialAd mInterstitialAd;
	private boolean mIsLoading;
	/**
	 * Once true, each SDK callback below returns before changing state or calling the listener, so
	 * late results have no effect.
	 */
	private boolean mIsCleanedUp;
	
	public InterstitialAdLoader(Context context, String adUnitId, AdRequest adRequest) {
		this(context, adUnitId, adRequest, null);
	}
	
	public InterstitialAdLoader(Context context, String adUnitId, AdRequest adRequest,
			Listener listener) {
		mListener = listener;
		mAdUnitId = adUnitId;
		
		// Set before the load starts, so isLoading reports true until one of the two load
		// callbacks clears it.
		mIsLoading = true;
		InterstitialAd.load(context, adUnitId, adRequest, new InterstitialAdLoadCallback() {
			
			@Override
			public void onAdLoaded(InterstitialAd interstitialAd) {
				super.onAdLoaded(interstitialAd);
				
				if(mIsCleanedUp) {
					return;
				}
				
				mInterstitialAd = interstitialAd;
				mIsLoading = false;
				
				if(mListener != null) {
					mListener.onAdLoaded();
				}
			}
			
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				super.onAdFailedToLoad(loadAdError);
				
				if(mIsCleanedUp) {
					return;
				}
				
				mInterstitialAd = null;
				mIsLoading = false;
				
				if(mListener != null) {
					mListener.onAdFailedToLoad(loadAdError);
				}
			}
			
		});
	}
	
	public void cleanup() {
		mIsCleanedUp = true;
		mListener = null;
		mInterstitialAd = null;
	}
	
	public String getAdUnitId() {
		return mAdUnitId;
	}
	
	/**
	 * True only between a successful load and the first show, show-failure or dismissal event, or
	 * until cleanup.
	 */
	public boolean isLoaded() {
		return mInterstitialAd != null;
	}
	
	public boolean isLoading() {
		return mIsLoading;
	}
	
	/**
	 * Expects isLoaded() to be true. The callback is attached before show so that every show event
	 * reaches it.
	 */
	public void showAd(Activity activity) {
		mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
			
			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError) {
				super.onAdFailedToShowFullScreenContent(adError);
				
				if(mIsCleanedUp) {
					return;
				}
				
				mInterstitialAd = null;
				
				if(mListener != null) {
					mListener.onAdFailedToShow(adError);
				}
			}
			
			@Override
			public void onAdShowedFullScreenContent() {
				super.onAdShowedFullScreenContent();
				
				if(mIsCleanedUp) {
					return;
				}
				
				// The reference is dropped when the ad appears, so isLoaded turns false while the
				// ad is still on screen.
				mInterstitialAd = null;
				
				if(mListener != null) {
					mListener.onAdShowed();
				}
			}
			
			@Override
			public void onAdDismissedFullScreenContent() {
				super.onAdDismissedFullScreenContent();
				
				if(mIsCleanedUp) {
					return;
				}
				
				mInterstitialAd = null;
				
				if(mListener != null) {
					mListener.onAdDismissed();
				}
			}
			
		});
		
		mInterstitialAd.show(activity);
	}
	
	/**
	 * The callbacks read mListener when they fire, so a listener set before the load finishes
	 * still gets the result.
	 */
	public void setListener(Listener listener) {
		mListener = listener;
	}
	
	public interface Listener {
		
		void onAdLoaded();
		void onAdFailedToLoad(LoadAdError loadAdError);
		void onAdShowed();
		void onAdDismissed();
		void onAdFailedToShow(AdError adError);
		
	}
	
	/**
	 * A dismissal calls onAdClosed(true), a show failure calls onAdClosed(false), and onAdShowed
	 * is ignored.
	 */
	public static abstract class SimpleListener implements Listener {
		
		public abstract void onAdLoaded(boolean success);
		public abstract void onAdClosed(boolean userViewed);
		
		@Override
		public void onAdLoaded() {
			onAdLoaded(true);
		}
		
		@Override
		public void onAdFailedToLoad(LoadAdError loadAdError) {
			onAdLoaded(false);
		}
		
		@Override
		public void onAdShowed() {
			
		}
		
		@Override
		public void onAdDismissed() {
			onAdClosed(true);
		}
		
		@Override
		public void onAdFailedToShow(AdError adError) {
			onAdClosed(false);
		}
		
	}
	
}
