/*
 * Checks the three screens' bottom navigation and the More screen's rate, share and premium
 * actions under Robolectric. Purchases go through BillingProcessor, which answers on the main
 * looper after purchase returns and answers paid only after setPaidForTest(true). Each premium
 * test runs that answer and then reads the saved "NoAdsPremiumUser" flag and the screens.
 */
package com.valdarex.quicksettingsnightmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreAndHelpTest {

    @After
    public void storeAnswersUnpaid() {
        // The paid answer is static, so it is reset after each test to keep it from reaching the
        // next.
        BillingProcessor.setPaidForTest(false);
    }

    // Selects a bottom navigation item and opens the screen that it starts, as the system would
    private static Activity navigate(Activity from, int navigation, int item, Class<? extends Activity> expected) {
        ((BottomNavigationView) from.findViewById(navigation)).setSelectedItemId(item);
        // The started intent must name the expected screen and the old screen must be finishing;
        // the new screen is then built from that same intent.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        assertTrue(from.isFinishing());
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    @Test
    public void bottomNavigationMovesBetweenScreens() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Walks Home to Help, Help to More, More to Help, Home to More, More to Home and Help to
        // Home, so every move between two screens is covered; main and help are reused after
        // finishing, as their objects still take a selection.
        Activity help = navigate(main, R.id.bottom_navigation, R.id.Help, Help.class);
        assertEquals(R.id.Help, ((BottomNavigationView) help.findViewById(R.id.bottom_navigation2)).getSelectedItemId());
        assertEquals(help.getString(R.string.help_text), ((TextView) help.findViewById(R.id.tv_help)).getText().toString());
        assertTrue(help.findViewById(R.id.tv_help).isShown());

        Activity more = navigate(help, R.id.bottom_navigation2, R.id.More, More.class);
        assertEquals(R.id.More, ((BottomNavigationView) more.findViewById(R.id.bottom_navigation3)).getSelectedItemId());
        navigate(more, R.id.bottom_navigation3, R.id.Help, Help.class);
        more = navigate(main, R.id.bottom_navigation, R.id.More, More.class);
        navigate(more, R.id.bottom_navigation3, R.id.Home, MainActivity.class);
        navigate(help, R.id.bottom_navigation2, R.id.Home, MainActivity.class);
    }

    @Test
    public void rateOpensTheStoreAppOrElseTheStorePage() {
        More more = Robolectric.buildActivity(More.class).setup().get();
        // With this on, startActivity fails for an intent no activity resolves, so at first only
        // the store web page can open and the app must fall back to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String page = "https://play.google.com/store/apps/details?id=com.valdarex.quicksettingsnightmode";
        shadowOf(more.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), new ResolveInfo());

        more.findViewById(R.id.LL_RateUs).performClick();
        assertEquals(page, shadowOf(more).getNextStartedActivity().getDataString());

        String market = "market://details?id=com.valdarex.quicksettingsnightmode";
        // Once the store app's link also resolves, the same click opens that link instead.
        shadowOf(more.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(market)), new ResolveInfo());
        more.findViewById(R.id.LL_RateUs).performClick();
        assertEquals(market, shadowOf(more).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareOpensAChooserWithTheText() {
        More more = Robolectric.buildActivity(More.class).setup().get();
        more.findViewById(R.id.LL_Share).performClick();

        Intent chooser = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose text must carry the app's package id.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.valdarex.quicksettingsnightmode"));
    }

    @Test
    public void unpaidStoreLeavesTheUserUnbought() {
        More more = Robolectric.buildActivity(More.class).setup().get();
        more.findViewById(R.id.LL_Premium).performClick();
        // Runs the billing answer posted to the main looper; without this the checks would see the
        // state before any answer.
        shadowOf(Looper.getMainLooper()).idle();

        // An unpaid answer saves no flag and leaves the premium row as it was, still clickable.
        assertEquals(0, more.getSharedPreferences("Game_Data", Activity.MODE_PRIVATE).getInt("NoAdsPremiumUser", 0));
        assertEquals(more.getString(R.string.get_premium), ((TextView) more.findViewById(R.id.tv_getPremium)).getText().toString());
        assertTrue(more.findViewById(R.id.LL_Premium).isEnabled());
    }

    @Test
    public void paidPurchaseMakesThePremiumUser() {
        BillingProcessor.setPaidForTest(true);
        More more = Robolectric.buildActivity(More.class).setup().get();
        more.findViewById(R.id.LL_Premium).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A paid answer saves the flag, relabels the row and disables it.
        assertEquals(1, more.getSharedPreferences("Game_Data", Activity.MODE_PRIVATE).getInt("NoAdsPremiumUser", 0));
        assertEquals("You're Premium", ((TextView) more.findViewById(R.id.tv_getPremium)).getText().toString());
        assertFalse(more.findViewById(R.id.LL_Premium).isEnabled());

        // New screens read the flag: More shows the premium icon and hides the arrow, and
        // MainActivity hides its banner.
        More restarted = Robolectric.buildActivity(More.class).setup().get();
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.premium_icon).getVisibility());
        assertEquals(View.INVISIBLE, restarted.findViewById(R.id.btn_arrow).getVisibility());
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
    }
}
