package app.util;

import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

class BannerAdListener extends AdListener {
    final FrameLayout layout;

    BannerAdListener(FrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // Collapses the container so a failed banner takes no space. onAdLoaded() makes it visible
        // again.
        layout.setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded() {
        layout.setVisibility(View.VISIBLE);
    }
}
