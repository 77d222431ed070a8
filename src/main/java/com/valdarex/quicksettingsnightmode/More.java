/*
 * Shows the More tab: rate and share entries, tab navigation, and an in-app purchase that removes
 * ads. The billing processor is created and initialized in onCreate and released in onDestroy. Buy
 * starts a purchase and sets buyId, and onProductPurchased grants premium only while that flag is
 * 1, storing NoAdsPremiumUser = 1 in Game_Data, which MainActivity reads to skip ads. When the
 * flag is already stored, isPremiumUser switches the premium row to its purchased, disabled state.
 */
package com.valdarex.quicksettingsnightmode;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class More extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    private LinearLayout LL_RateUs;
    private LinearLayout LL_Share;
    private BottomNavigationView bottomNavigationView;
    private LinearLayout LL_Premium;
    /**
     * Premium flag read from Game_Data; 1 means purchased.
     */
    private int no_ads_prem = 0;
    private TextView tv_premium_mess;
    private TextView btn_arrow;
    private TextView tv_getPremium;
    private TextView premium_icon;

    public static final String URL = "https://play.google.com/store/apps/details?id=com.valdarex.quicksettingsnightmode";
    public static final String body = "Check this Dark Mode App!";
    private BillingProcessor bp;
    /**
     * 1 only between Buy and the next premium, error or purchase callback; -1 otherwise.
     */
    private int buyId = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);



        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        //initialize billing processor
        bp = new BillingProcessor(this, Inap.APP_ID, Inap.MER_ID, this);
        // Buy does not wait for onBillingInitialized, which is empty here.
        bp.initialize();

        bottomNavigationView= findViewById(R.id.bottom_navigation3);
        bottomNavigationView.setSelectedItemId(R.id.More);

        LL_RateUs= findViewById(R.id.LL_RateUs);
        LL_Share= findViewById(R.id.LL_Share);
        LL_Premium=findViewById(R.id.LL_Premium);
        tv_premium_mess=findViewById(R.id.tv_premium_mess);
        btn_arrow= findViewById(R.id.btn_arrow);
        tv_getPremium=findViewById(R.id.tv_getPremium);
        premium_icon=findViewById(R.id.premium_icon);





        LL_RateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Rate();
            }
        });

        LL_Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Share();
            }
        });

        LL_Premium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Buy();
            }
        });

        // Already-premium users see the purchased state at once; otherwise the row stays
        // clickable.
        SharedPreferences pref = getSharedPreferences("Game_Data", MODE_PRIVATE);
        no_ads_prem = pref.getInt("NoAdsPremiumUser", 0);

        if (no_ads_prem == 1) {

            isPremiumUser();

        }


        // Switching tabs starts the target activity with a fade and finishes this one; reselecting
        // More is consumed with no action.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.Help:

                        Intent intent = new Intent(More.this, Help.class);
                        startActivity(intent);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        finish();
                        return true;
                    case R.id.More:


                        return true;
                    case R.id.Home:
                        Intent intent1 = new Intent(More.this, MainActivity.class);
                        startActivity(intent1);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        finish();

                        return true;
                }
                return false;
            }
        });




    }
    /**
     * Marks a purchase as pending so that onProductPurchased grants premium; the product id comes
     * from Inap.
     */
    public void Buy() {
        //Purchase a product which was created by you
        bp.purchase(More.this, Inap.PROD_ID);
        buyId=1;

    }

    /**
     * Opens the store app through the market scheme; if no activity handles it, the same listing
     * opens over https instead.
     */
    public void Rate() {

        final String appName = "com.valdarex.quicksettingsnightmode";
        try {

            Intent intent= new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appName));
            startActivity(intent);

        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));

        }
    }

    /**
     * Sends the plain-text message and listing link through a system chooser.
     */
    public void Share() {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, "Check this Dark Mode App!");
        share.putExtra(Intent.EXTRA_TEXT,  "Check this Dark Mode App!" + "\n" + "https://play.google.com/store/apps/details?id=com.valdarex.quicksettingsnightmode" + "\n");
        startActivity(Intent.createChooser(share,
                "Lights Off - Blue Light Filter"));

    }

    /**
     * Turns the premium row into a disabled confirmation and clears any pending purchase.
     */
    public void isPremiumUser() {
        tv_premium_mess.setText("You're Premium! Enjoy an ad-free experience and focus on the essential!");
        btn_arrow.setVisibility(View.INVISIBLE);
        tv_getPremium.setText("You're Premium");
        LL_Premium.setEnabled(false);
        premium_icon.setVisibility(View.VISIBLE);
        buyId=-1;
    }


    /**
     * Ignores purchases unless Buy set buyId in this instance, so restored history or repeated
     * callbacks grant nothing. Otherwise it stores the flag, shows two toasts and updates the row.
     */
    @Override
    public void onProductPurchased(@NonNull String s, @Nullable PurchaseInfo purchaseInfo) {
        SharedPreferences pref = getSharedPreferences("Game_Data", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        if (buyId == 1) {

            editor.putInt("NoAdsPremiumUser", 1);
            editor.apply();
            buyId = -1;





            Toast.makeText(this, "Successfully Purchase!", Toast.LENGTH_SHORT).show();
            Toast.makeText(this, "Thank You!", Toast.LENGTH_SHORT).show();
            isPremiumUser();

        }

    }

    @Override public
    void onPurchaseHistoryRestored() {

    }
    @Override public
    void onBillingError(int i, @Nullable Throwable throwable) {
        // Any billing error cancels the pending purchase, so a later success callback is ignored.
        buyId=-1;

    }
    @Override public
    void onBillingInitialized() {
        //Called when BillingProcessor is initialized and it's ready to purchase


    }

    /**
     * Releases the billing processor, if one was created, before calling super.
     */
    @Override
    public void onDestroy() {
        if (bp != null)
            bp.release();

        super.onDestroy();
    }


}
