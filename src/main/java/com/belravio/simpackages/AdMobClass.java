/*
 * Loads Google Mobile Ads banners, native express ads and interstitials, and builds each request
 * from the is_live_ad boolean resource. When that value is true a plain request is built;
 * otherwise the emulator and the device id from the test_device_id string are registered as test
 * devices. Banner and native views are shown once an ad loads and hidden when loading fails. The
 * interstitial is kept in a field, so setInterstitial must run before showInterstitial or
 * displayInterstitial, which call isLoaded on it.
 */
package com.belravio.simpackages;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

public class AdMobClass {
    Util util;
    AdRequest adRequest;
    AdRequest interstitialAdRequest;
    AdRequest nativeAdRequest;
    /**
     * Created by setInterstitial and shared by both show methods; it stays null until that call.
     */
    InterstitialAd interstitial;

    public void setAdBanner(final Context context, final AdView adView) {
        boolean is_live_ad = context.getResources().getBoolean(R.bool.is_live_ad);

        if (is_live_ad) {
            adRequest = new AdRequest.Builder().build();
        } else {
            adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice(context.getResources().getString(R.string.test_device_id))
                    .build();
        }

        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int error) {
                // GONE rather than INVISIBLE frees the layout space that a failed ad would
                // otherwise keep.
                adView.setVisibility(View.GONE);
            }
        });
    }

    public void setAdNative(final Context context, final NativeExpressAdView adView) {
        boolean is_live_ad = context.getResources().getBoolean(R.bool.is_live_ad);

        if (is_live_ad) {
            nativeAdRequest = new AdRequest.Builder().build();
        } else {
            nativeAdRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice(context.getResources().getString(R.string.test_device_id))
                    .build();
        }

        adView.loadAd(nativeAdRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int error) {
                adView.setVisibility(View.GONE);
            }
        });
    }

    public void setInterstitial(Context context) {
        interstitial = new InterstitialAd(context);
        boolean is_live_ad = context.getResources().getBoolean(R.bool.is_live_ad);

        if (is_live_ad) {
            interstitial.setAdUnitId(context.getResources().getString(R.string.interstitial_ad_id));
            interstitialAdRequest = new AdRequest.Builder().build();
        } else {
            // When ads are not live, this fixed ad unit id replaces the interstitial_ad_id
            // resource.
            interstitial.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
            interstitialAdRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice(context.getResources().getString(R.string.test_device_id))
                    .build();
        }
        interstitial.loadAd(interstitialAdRequest);
    }

    /**
     * Holds back the next screen until the ad is closed. If an interstitial is ready it is shown
     * and the intent starts from onAdClosed; otherwise the intent starts at once. A null intent
     * means only the ad is shown, or nothing happens if no ad is ready.
     */
    public void showInterstitial(final Context context, final Intent intent) {
        if (interstitial.isLoaded()) {
            interstitial.show();
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    if (intent != null)
                        context.startActivity(intent);
                }
            });
        } else {
            if (intent != null)
                context.startActivity(intent);
        }
    }

    public void displayInterstitial() {
        // If Ads are loaded, show Interstitial else show nothing.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }
}
