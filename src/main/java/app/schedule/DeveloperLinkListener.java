/*
 * Routes a click on the privacy-policy card to AboutFragment.onPrivacyPolicyClicked, handing it
 * the fragment given at construction and the clicked view.
 */
package app.schedule;

import android.view.View;

/**
 * The privacy-policy card's click listener: opens the policy through the About screen.
 */
public final class DeveloperLinkListener implements View.OnClickListener {

    private final AboutFragment host;

    public DeveloperLinkListener(AboutFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        AboutFragment.onPrivacyPolicyClicked(host, view);
    }
}
