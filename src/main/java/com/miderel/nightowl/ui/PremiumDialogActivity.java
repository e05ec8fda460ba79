/*
 * Shows the premium offer; the buy button runs the purchase and reports the outcome in the
 * purchaseStatus text.
 */
package com.miderel.nightowl.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.miderel.nightowl.R;

import billing.BillingService;
import util.AppSettings;

/**
 * Offers premium. Premium is set only when the store's billing says the purchase is paid.
 */
public class PremiumDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        TextView status = findViewById(R.id.purchaseStatus);

        findViewById(R.id.buyButton).setOnClickListener(v -> {
            // purchase gives its answer directly; only a true result stores the premium flag, and
            // a failure leaves any flag stored earlier unchanged.
            if (BillingService.purchase(this, "premium")) {
                AppSettings.setPremium(this, true);
                status.setText(R.string.purchase_done);
            } else {
                status.setText(R.string.purchase_failed);
            }
        });
    }
}
