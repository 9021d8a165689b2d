/*
 * Manages one banner and one interstitial through static fields that every caller shares.
 * loadBanner delays banner creation until the container has been laid out, then sizes an adaptive
 * banner from the container width. BannerAdListener shows or hides the container. An interstitial
 * is loaded ahead of time and reloaded after each dismissal. The show methods gate it by a call
 * counter kept in SharedPreferences and by a 40-second gap since the last show.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public abstract class AdManager {
    private static AdView bannerView;
    private static InterstitialAd interstitialAd;
    /**
     * This starts at 0, so the first gap check passes. It lives only in memory, so a new process
     * starts the gap over.
     */
    private static long lastShownTime = 0;

    public static void loadBanner(final Activity activity, final FrameLayout layout) {
        // Posting runs createBanner after the layout pass, when the container usually has a width.
        // If the width is still 0, getBannerSize falls back to the screen width.
        layout.post(() -> createBanner(activity, layout));
    }

    private static void createBanner(Activity activity, FrameLayout parent) {
        bannerView = new AdView(activity);
        bannerView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

        parent.removeAllViews();
        parent.addView(bannerView);

        bannerView.setAdSize(getBannerSize(activity, parent));

        AdRequest adRequest = new AdRequest.Builder().build();
        bannerView.loadAd(adRequest);

        bannerView.setAdListener(new BannerAdListener(parent));
    }

    private static AdSize getBannerSize(Activity activity, FrameLayout parent) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        float density = displayMetrics.density; // Screen density
        int parentWidth = parent.getWidth();

        int adWidth = (parentWidth == 0) ? displayMetrics.widthPixels : parentWidth;
        // Converts pixels to dp for the adaptive size call: 1080 px at density 2.75 gives 392.7,
        // which rounds to 393.
        adWidth = Math.round(adWidth / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    public static void destroyBanner() {
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    public static void pauseBanner() {
        if (bannerView != null) {
            bannerView.pause();
        }
    }

    public static void resumeBanner() {
        if (bannerView != null) {
            bannerView.resume();
        }
    }

    public static void loadInterstitial(final Activity activity) {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity,
                "YOUR_INTERSTITIAL_AD_UNIT_ID",
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // The dismissal callback clears the field and starts the next load with
                        // the same activity, so a shown ad is not shown again. A load that fails
                        // leaves the field as it was.
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitialAd = null;
                                loadInterstitial(activity);
                            }
                        });
                    }
                });
    }

    private static int getAdCount(Context context) {
        SharedPreferences pref = context.getSharedPreferences("MyAppFile", Activity.MODE_PRIVATE);
        // A missing key reads as 1, the same value written after each show.
        return pref.getInt("AdCount", 1);
    }

    private static void setAdCount(Context context, int count) {
        SharedPreferences.Editor editor = context.getSharedPreferences("MyAppFile", Activity.MODE_PRIVATE).edit();
        editor.putInt("AdCount", count);
        editor.apply();
    }

    private static boolean isIntervalElapsed(long currentTime) {
        return (currentTime - lastShownTime >= 40000); // 40 seconds
    }

    public static void showInterstitialEvery5(Activity activity) {
        long currentTime = System.currentTimeMillis();
        int adCount = getAdCount(activity);

        // Trace from a count of 1: calls at counts 1 to 4 only increment. At 5, if 40 s have
        // passed and an ad is loaded, the ad shows and the count resets to 1. If the gap has not
        // passed, the count moves on to 6 and the next chance is at 10. If no ad is loaded, a load
        // starts and the count stays at 5, so the next call tries again.
        if (adCount % 5 == 0 && isIntervalElapsed(currentTime)) {
            if (interstitialAd != null) {
                interstitialAd.show(activity);
                lastShownTime = currentTime;
                setAdCount(activity, 1);
            } else {
                loadInterstitial(activity);
            }
        } else {
            setAdCount(activity, adCount + 1);
        }
    }

    /**
     * Shows any loaded ad regardless of count or gap. It still records the time and resets the
     * count, which delays the gated methods.
     */
    public static void showInterstitial(Activity activity) {
        long currentTime = System.currentTimeMillis();

        if (interstitialAd != null) {
            interstitialAd.show(activity);
            lastShownTime = currentTime;
            setAdCount(activity, 1);
        } else {
            loadInterstitial(activity);
        }
    }

    public static void showInterstitialWithFactor(Activity activity, int factor) {
        long currentTime = System.currentTimeMillis();
        int adCount = getAdCount(activity);
        // A factor of 2 gives every 10th call. A factor of 0 makes the modulus throw
        // ArithmeticException.
        int interval = 5 * factor;

        if (adCount % interval == 0 && isIntervalElapsed(currentTime)) {
            if (interstitialAd != null) {
                interstitialAd.show(activity);
                lastShownTime = currentTime;
                setAdCount(activity, 1);
            } else {
                loadInterstitial(activity);
            }
        } else {
            setAdCount(activity, adCount + 1);
        }
    }

}
