// Stand-in for the billing library's BillingProcessor: its own dependency, Google Play Billing, is not
// served here, so this talks to no store. Like the real one it answers through IBillingHandler on the
// main thread after the call returns; it answers unpaid (a billing error) unless a test has called
// setPaidForTest(true). It holds only what the app calls.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BillingProcessor {
    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    // What a store answers when it can't sell (Play Billing's BILLING_UNAVAILABLE)
    public static final int BILLING_UNAVAILABLE = 3;
    private static boolean paid;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final IBillingHandler handler;

    public BillingProcessor(Context context, String licenseKey, String merchantId, IBillingHandler handler) {
        this.handler = handler;
    }

    // For tests only: makes the store answer paid
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    public void initialize() {
        main.post(handler::onBillingInitialized);
    }

    public boolean purchase(Activity activity, String productId) {
        final boolean answer = paid;
        main.post(() -> {
            if (answer) {
                handler.onProductPurchased(productId, new PurchaseInfo());
            } else {
                handler.onBillingError(BILLING_UNAVAILABLE, null);
            }
        });
        return true;
    }

    public void release() {
        main.removeCallbacksAndMessages(null);
    }
}
