/*
 * Shows one banner ad inside a fragment and reports its outcome to the host activity through
 * EventLogger. The activity is captured in onAttach, onCreateView inflates the container and posts
 * loadBanner 44 ms later on a Handler, and the ad listener then shows or hides the container and
 * logs short event codes. The destroyed flag is shared by the lifecycle methods, the delayed task
 * and the listener, and it stops loading and logging after the view or the fragment is torn down.
 */
package com.evsalin;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class BannerAdFragment2 extends Fragment {
    View rootView;
    FrameLayout bannerContainer;
    AdView adView;
    Activity activity;
    EventLogger listener;
    /**
     * Set by onDestroyView or onDestroy, so ad callbacks that arrive after teardown skip logging,
     * and cleared when the view is made again.
     */
    boolean destroyed = false;


    /**
     * Builds the AdView only if onAttach captured an activity. It relies on onCreateView having
     * already set bannerContainer and listener, and the delayed post in onCreateView guarantees
     * that order.
     */
    private void loadBanner(){
        if (activity != null) {
            adView = new AdView(activity, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            // The view is placed in the container before loadAd, so a loaded ad already has a
            // parent to draw in.
            bannerContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    bannerContainer.setVisibility(View.VISIBLE);
                    // The container is made visible before the destroyed check, so after teardown
                    // only the log call is skipped.
                    if(destroyed) return;
                    listener.logEvent("shwf");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    if(destroyed) return;
                    // On failure the container is collapsed, and two codes are logged in this
                    // order.
                    bannerContainer.setVisibility(View.GONE);
                    listener.logEvent("hdn");
                    listener.logEvent("erf");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    if(destroyed) return;
                    listener.logEvent("clk");
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            adView.loadAd();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A non-Activity context leaves the field as it was, and loadBanner then does nothing.
        if(context instanceof Activity){
            activity = (Activity)context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Reset here so that a view made again after onDestroyView can load a new banner.
        destroyed = false;
        rootView = inflater.inflate(R.layout.fragment_fb, container,
                false);

        bannerContainer = (FrameLayout)rootView.findViewById(R.id.bannersizes_fb);

        try {
            // A host that does not implement EventLogger fails here with the rethrown
            // ClassCastException, before any ad is requested.
            listener = (EventLogger)getActivity();
        } catch (ClassCastException ex) {
            throw new ClassCastException("must implement EventLogger");
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the view was destroyed during the 44 ms wait, no AdView is ever created.
                if (!destroyed) loadBanner();
            }
        }, 44);

        return rootView;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        // adView stays null when the delayed load never ran, so the check is needed.
        if(adView != null){
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        destroyed = true;
        if(adView != null){
            adView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }
}
