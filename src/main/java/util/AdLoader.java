/*
 * Adds an ad card to a slot and fills the card's wrapper with an ad from AdNetwork when one comes
 * back.
 */
package util;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import ads.AdNetwork;

/**
 * Places a screen's ad card in the slot it picked. The card stays hidden until the ad network
 * gives an ad for it.
 */
public final class AdLoader {

    private AdLoader() {
    }

    public static void loadAd(Activity activity, View adCard, LinearLayout slot,
                              LinearLayout adWrapper, String adUnitId) {
        // The card is added before the request, so the slot holds it even when no ad comes; a card
        // that already has a parent makes addView throw.
        slot.addView(adCard);
        View ad = AdNetwork.request(activity, adUnitId);
        if (ad != null) {
            adWrapper.addView(ad);
            adCard.setVisibility(View.VISIBLE);
        }
    }
}
