/*
 * Stand-in for an ad network, which these machines lack: it never has an ad to give.
 */
package ads;

import android.content.Context;
import android.view.View;

public final class AdNetwork {

    private AdNetwork() {
    }

    /**
     * The ad's view for the ad unit, or null when there is no ad.
     */
    public static View request(Context context, String adUnitId) {
        return null;
    }
}
