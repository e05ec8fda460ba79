/*
 * Stand-in for the app store's billing service, which these machines lack. Every purchase answers
 * unpaid; only a test's own call to setPaidForTest changes that.
 */
package billing;

import android.app.Activity;

public final class BillingService {

    private static boolean paid;

    private BillingService() {
    }

    public static void setPaidForTest(boolean value) {
        paid = value;
    }

    /**
     * Whether the purchase of the product went through and is paid.
     */
    public static boolean purchase(Activity activity, String productId) {
        return paid;
    }
}
