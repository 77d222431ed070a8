// Stand-in for the billing library's PurchaseInfo (see BillingProcessor here): the app reads none of it.
package com.anjlab.android.iab.v3;

public class PurchaseInfo {
}
