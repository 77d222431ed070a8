/*
 * Drives MainActivity under Robolectric through its switches, seek bars and colour boxes, reading
 * results from the shared "Game_Data" preferences, the views and the started intents. A context
 * shadow queues the app's startService and stopService calls in order, and overlayColor() replays
 * them into one Dimmer instance. A test can then read the real overlay colour from the window
 * manager and compare it with Dimmer.overlayColor at the levels it expects. Another shadow
 * replaces interstitial loading with a flag and a show counter. Calling launch() again restarts
 * the screen on what it saved.
 */
package com.valdarex.quicksettingsnightmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Checkable;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayDeque;
import java.util.Queue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainActivityTest.ShadowInterstitialAd.class, MainActivityTest.ShadowServiceCalls.class},
        instrumentedPackages = "com.google.android.gms.ads")
public class MainActivityTest {

    // No ad loads here: a test says whether the interstitial has loaded, and counts its shows
    @Implements(InterstitialAd.class)
    public static class ShadowInterstitialAd {
        /**
         * Static, as the app's own InterstitialAd object is not reachable from the test; setUp
         * resets both fields.
         */
        static boolean loaded;
        static int shown;

        @Implementation
        protected boolean isLoaded() {
            return loaded;
        }

        @Implementation
        protected void show() {
            shown++;
        }
    }

    // Keeps the app's service calls in their order; deliver() runs Dimmer on them as the system does
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ShadowServiceCalls extends ShadowContextImpl {
        /**
         * Marks a stop in the queue; it is matched by identity, so no real intent can be taken for
         * it.
         */
        static final Intent STOP = new Intent();
        static final Queue<Intent> calls = new ArrayDeque<>();
        /**
         * The one running Dimmer, kept across deliver() calls so repeated starts reuse its
         * overlay; null while none runs.
         */
        static ServiceController<Dimmer> dimmer;

        @Implementation
        protected ComponentName startService(Intent service) {
            calls.add(service);
            // The call still goes to Robolectric, which records it for getNextStartedService.
            return super.startService(service);
        }

        @Implementation
        protected boolean stopService(Intent service) {
            calls.add(STOP);
            return super.stopService(service);
        }

        static void deliver() {
            for (Intent call; (call = calls.poll()) != null; ) {
                if (call != STOP) {
                    if (dimmer == null) {
                        // The first start after none creates the service, as the system runs
                        // onCreate before onStartCommand.
                        dimmer = Robolectric.buildService(Dimmer.class).create();
                    }
                    dimmer.withIntent(call).startCommand(0, 1);
                } else if (dimmer != null) {
                    // Destroying runs Dimmer.onDestroy, which removes the overlay; a stop while
                    // nothing runs is ignored.
                    dimmer.destroy();
                    dimmer = null;
                }
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = app.getSharedPreferences("Game_Data", Context.MODE_PRIVATE);
    private MainActivity activity;

    @Before
    public void setUp() {
        // The shadows' fields are static and outlive each test, so they are cleared here.
        ShadowServiceCalls.calls.clear();
        ShadowServiceCalls.dimmer = null;
        ShadowInterstitialAd.loaded = false;
        ShadowInterstitialAd.shown = 0;
    }

    // Starts the launcher's intent, as the system does
    private void launch() throws Exception {
        // Taken from the manifest's launcher entry, so the cast fails unless MainActivity is what
        // the launcher opens.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the screen to resumed and visible; a second launch() builds a new screen
        // that reads what the last one saved.
        activity = (MainActivity) Robolectric.buildActivity(type, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean checked(int id) {
        return ((Checkable) activity.findViewById(id)).isChecked();
    }

    private SeekBar bar(int id) {
        return activity.findViewById(id);
    }

    private static void release(SeekBar bar) {
        // setProgress never calls onStopTrackingTouch, so it is called here to mimic letting go of
        // the bar, which is when the app saves.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    // The colour of the overlay that Dimmer shows after the app's service calls, 0 when there is none
    private int overlayColor() {
        // Runs the queued calls first, so the overlay reflects every start and stop made so far.
        ShadowServiceCalls.deliver();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            if (params.type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                // The overlay must let touches pass to the apps beneath it.
                assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
                return ((ColorDrawable) view.getBackground()).getColor();
            }
        }
        return 0;
    }

    // Computed with Dimmer's own formula, so these tests check the levels the app sends while
    // DimmerTest checks the formula.
    private int expected(int color, float dim, float intensity) {
        return Dimmer.overlayColor(ContextCompat.getColor(app, color), dim, intensity);
    }

    @Test
    public void launcherOpensMainScreen() throws Exception {
        // Colour 3 is the third box, index 2 in the loop below, which alone should get a highlight
        // background.
        pref.edit().putInt("Color", 3).apply();
        launch();

        for (int id : new int[]{R.id.swDarkMode, R.id.swBlueLightFilter, R.id.seekBar1, R.id.seekBar2, R.id.adView}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertTrue(((AdView) activity.findViewById(R.id.adView)).isLoading());
        assertEquals("0%", text(R.id.tv_for_screen_dim));
        assertEquals("0%", text(R.id.tv_for_intensity));
        int[] colors = {R.id.RL_color1, R.id.RL_color2, R.id.RL_color3, R.id.RL_color4, R.id.RL_color5};
        for (int i = 0; i < colors.length; i++) {
            assertEquals(i == 2, activity.findViewById(colors[i]).getBackground() != null);
        }
        assertEquals(R.id.Home, ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    @Config(qualifiers = "night")
    public void darkModeSwitchShowsAndSetsNightMode() throws Exception {
        launch();
        UiModeManager uiModeManager = app.getSystemService(UiModeManager.class);

        // Under the night qualifier the switch starts checked; each click flips the system night
        // mode through UiModeManager.
        assertTrue(checked(R.id.swDarkMode));
        activity.findViewById(R.id.swDarkMode).performClick();
        assertEquals(UiModeManager.MODE_NIGHT_NO, uiModeManager.getNightMode());
        activity.findViewById(R.id.swDarkMode).performClick();
        assertEquals(UiModeManager.MODE_NIGHT_YES, uiModeManager.getNightMode());
    }

    @Test
    @Config(qualifiers = "night")
    public void saveForAutoIsReadAtTheNextStart() throws Exception {
        launch();
        // With AUTO saved as 1 the next start leaves the switch off though the system is in night
        // mode; with 0 it shows on again.
        activity.SaveForAuto(1, false, false, false);
        assertEquals(1, pref.getInt("AUTO", 0));
        launch();
        assertFalse(checked(R.id.swDarkMode));

        activity.SaveForAuto(0, false, false, false);
        assertEquals(0, pref.getInt("AUTO", 1));
        launch();
        assertTrue(checked(R.id.swDarkMode));
    }

    @Test
    public void filterSwitchDrawsAndRemovesTheOverlay() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        launch();

        activity.findViewById(R.id.swBlueLightFilter).performClick();
        assertTrue(checked(R.id.swBlueLightFilter));
        // Turning the filter on sets the bars to 20% and 35%, which reach Dimmer as a dim level of
        // 0.1 and an intensity of 0.17.
        assertEquals("20%", text(R.id.tv_for_screen_dim));
        assertEquals("35%", text(R.id.tv_for_intensity));
        assertEquals(expected(R.color.color1, 0.1f, 0.17f), overlayColor());
        // Moving the dim bar while the filter is on redraws at once: 60% sends a level of 0.3 at
        // the same intensity.
        bar(R.id.seekBar1).setProgress(60);
        assertEquals(expected(R.color.color1, 0.3f, 0.17f), overlayColor());

        activity.findViewById(R.id.swBlueLightFilter).performClick();
        assertFalse(checked(R.id.swBlueLightFilter));
        // Switching off clears the saved flag, resets the bar and removes the overlay.
        assertEquals(0, pref.getInt("ScreenDim", 1));
        assertEquals(0, bar(R.id.seekBar1).getProgress());
        assertEquals(0, overlayColor());
    }

    @Test
    public void withoutPermissionTheFilterAsksForIt() throws Exception {
        launch();

        activity.findViewById(R.id.swBlueLightFilter).performClick();
        // Without overlay permission the switch stays off and the app opens the overlay permission
        // settings for its own package; a colour click asks again without saving colour 2, and the
        // bars stay disabled.
        assertFalse(checked(R.id.swBlueLightFilter));
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals("package:" + app.getPackageName(), asked.getDataString());
        activity.findViewById(R.id.RL_color2).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(1, pref.getInt("Color", 1));
        assertFalse(bar(R.id.seekBar1).isEnabled());

        ShadowSettings.setCanDrawOverlays(true);
        // Returns the settings screen's result with permission now granted, which enables both
        // bars.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);
        assertTrue(bar(R.id.seekBar1).isEnabled());
        assertTrue(bar(R.id.seekBar2).isEnabled());
    }

    @Test
    public void barsStartDimmerSaveAndRestore() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        launch();

        bar(R.id.seekBar2).setProgress(50);
        // The intensity bar alone starts Dimmer: 50% with no dimming sends 0.42, read from the
        // starts Robolectric recorded.
        assertEquals(0.42f, shadowOf(app).getNextStartedService().getFloatExtra("Value2", -1f), 1e-6f);
        bar(R.id.seekBar1).setProgress(40);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(0.2f, started.getFloatExtra("Value", -1f), 1e-6f);
        // With the dim bar at 40% the same intensity is sent as 0.25, so the level sent depends on
        // both bars.
        assertEquals(0.25f, started.getFloatExtra("Value2", -1f), 1e-6f);
        assertEquals("40%", text(R.id.tv_for_screen_dim));
        // Letting go saves both bars and marks the filter on, which the next launch restores.
        release(bar(R.id.seekBar1));
        assertEquals(40, pref.getInt("Pr1", 0));
        assertEquals(50, pref.getInt("Pr2", 0));
        assertEquals(1, pref.getInt("ScreenDim", 0));

        launch();
        assertEquals(40, bar(R.id.seekBar1).getProgress());
        assertTrue(checked(R.id.swBlueLightFilter));

        bar(R.id.seekBar1).setProgress(0);
        bar(R.id.seekBar2).setProgress(0);
        // Releasing with both bars at zero turns the filter off and stops Dimmer.
        release(bar(R.id.seekBar2));
        assertEquals(0, pref.getInt("ScreenDim", 1));
        assertFalse(checked(R.id.swBlueLightFilter));
        assertEquals(0, overlayColor());
    }

    @Test
    public void colourChoiceIsSavedHighlightedAndApplied() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        launch();
        activity.findViewById(R.id.swBlueLightFilter).performClick();

        // A colour click saves its number, moves the highlight and recolours the overlay at the
        // same levels.
        activity.findViewById(R.id.RL_color4).performClick();
        assertEquals(4, pref.getInt("Color", 1));
        assertTrue(activity.findViewById(R.id.RL_color4).getBackground() != null);
        assertNull(activity.findViewById(R.id.RL_color1).getBackground());
        assertEquals(expected(R.color.color4, 0.1f, 0.17f), overlayColor());
    }

    @Test
    public void interstitialShowsOnlyWhenLoadedAndNotPremium() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        launch();

        activity.findViewById(R.id.swBlueLightFilter).performClick();
        // No ad is shown while none has loaded; once one has, the next switch click shows it.
        assertEquals(0, ShadowInterstitialAd.shown);
        ShadowInterstitialAd.loaded = true;
        activity.findViewById(R.id.swBlueLightFilter).performClick();
        assertEquals(1, ShadowInterstitialAd.shown);
        for (int release = 1; release <= 5; release++) {
            bar(R.id.seekBar1).setProgress(10 * release);
            release(bar(R.id.seekBar1));
            // After that show, the first four bar releases show nothing and the fifth shows the
            // next ad.
            assertEquals(release < 5 ? 1 : 2, ShadowInterstitialAd.shown);
        }

        // A saved premium flag keeps the interstitial hidden even when loaded.
        pref.edit().putInt("NoAdsPremiumUser", 1).apply();
        launch();
        activity.findViewById(R.id.swBlueLightFilter).performClick();
        assertEquals(2, ShadowInterstitialAd.shown);
    }
}
