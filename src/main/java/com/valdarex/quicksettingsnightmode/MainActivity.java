/*
 * Hosts the home tab: a dark-mode switch that sets the system night mode through UiModeManager,
 * and a blue light filter made of an on/off switch, two percentage sliders and five colour tiles
 * that drive the Dimmer service. State is shared through the private Game_Data preferences, which
 * keep whether the filter is on (ScreenDim), the slider values (Pr1, Pr2), the chosen colour, the
 * AUTO flag and the premium flag that hides ads. Moving a slider sends values derived from both
 * bars to Dimmer. Releasing a slider saves them and calls Trigger to stop and restart the overlay.
 * The sliders stay disabled until drawing over other apps is allowed.
 */
package com.valdarex.quicksettingsnightmode;

import android.app.UiModeManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivity extends AppCompatActivity {

    private BottomNavigationView bottomNavigationView;
    private SwitchCompat swDarkMode;
    private SwitchCompat swBlueLightFilter;
    /**
     * Mirror of the ScreenDim preference: 1 while the filter is on, 0 while off. The filter
     * switch's click handler reads this, not isChecked, to decide which way a click goes.
     */
    private int ScreenDimHelper = 0;
    private TextView tv_for_screen_dim;
    private TextView tv_for_intensity;
    private SeekBar seekBar1;
    private SeekBar seekBar2;
    private float seekBar1Value;
    private float seekBar2Value;
    /**
     * Selected colour tile, 1 to 5, loaded from the Color preference with 1 as default.
     */
    private int color = 1;
    private RelativeLayout RL_color1;
    private RelativeLayout RL_color2;
    private RelativeLayout RL_color3;
    private RelativeLayout RL_color4;
    private RelativeLayout RL_color5;
    private ImageView color_disp;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    /**
     * 1 when the premium purchase is stored; the banner is hidden instead of loaded, and every
     * interstitial show checks it.
     */
    private int no_ads_prem = 0;
    /**
     * Counts slider releases; see CountForAdsShow.
     */
    private int adsCounter = 0;
    /**
     * Request code that ties the overlay settings screen to onActivityResult.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);



        // Portrait is requested inside a try, so a failure here is only logged and the screen
        // still loads.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // The initialization callback is empty; the ad requests below do not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        //banner ad code
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        //interstitial ads code
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Inap.Interstitial);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setSelectedItemId(R.id.Home);

        swBlueLightFilter = findViewById(R.id.swBlueLightFilter);
        swDarkMode = findViewById(R.id.swDarkMode);

        RL_color1 = findViewById(R.id.RL_color1);
        RL_color2 = findViewById(R.id.RL_color2);
        RL_color3 = findViewById(R.id.RL_color3);
        RL_color4 = findViewById(R.id.RL_color4);
        RL_color5 = findViewById(R.id.RL_color5);

        tv_for_screen_dim = findViewById(R.id.tv_for_screen_dim);
        tv_for_intensity = findViewById(R.id.tv_for_intensity);

        seekBar1 = findViewById(R.id.seekBar1);
        seekBar2 = findViewById(R.id.seekBar2);

        final UiModeManager uiManager = (UiModeManager) getApplicationContext().getSystemService(UI_MODE_SERVICE);

        // All persisted state lives in the private Game_Data preferences, also read and written by
        // More.
        SharedPreferences pref = getSharedPreferences("Game_Data", MODE_PRIVATE);
        // AUTO is 1 after SaveForAuto runs with a nonzero time; further down it forces the
        // dark-mode switch off.
        int AUTO = pref.getInt("AUTO", 0);



        // ScreenDim 0 means the filter was off when last saved.
        int screenDim = pref.getInt("ScreenDim", 0);
        color = pref.getInt("Color", 1);
        no_ads_prem = pref.getInt("NoAdsPremiumUser", 0);

        if (no_ads_prem == 1) {
            mAdView.setVisibility(View.GONE);
        } else {
            //load addmob AddView
            mAdView.loadAd(adRequest);
        }
        // Highlights the saved tile before any listener exists, so nothing restarts the filter
        // here.
        setClickedBackground(color);

        // The slider listeners are attached later in this method, so the setProgress calls in both
        // branches only move the bars and, through RestoreValues, the labels; they start no
        // service.
        if (screenDim == 0) {
            swBlueLightFilter.setChecked(false);
            ScreenDimHelper = 0;
            seekBar1.setProgress(0);
            seekBar2.setProgress(0);

        } else {
            swBlueLightFilter.setChecked(true);
            ScreenDimHelper = 1;
            RestoreValues();
        }

        // Without the overlay permission the bars are locked at zero, overriding any restored
        // values; onActivityResult unlocks them once the permission is granted.
        if (checkPermission() == false) {

            seekBar1.setEnabled(false);
            seekBar1.setProgress(0);
            seekBar2.setEnabled(false);
            seekBar2.setProgress(0);
        } else {

            seekBar1.setEnabled(true);
            seekBar2.setEnabled(true);
        }

        // The switch first mirrors the night bit of the current configuration; AUTO == 1 then
        // overrides it to unchecked.
        checkUiMode();
        if (AUTO == 1) {

            swDarkMode.setChecked(false);
        }

        // Every progress change, from the user or from setProgress, sends both bars' current
        // values to Dimmer via startService and refreshes the labels.
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                StartServices(2, 2);
                UpdateTextViews();


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Release order: CloseCheck saves both bars and stops the filter if both are zero,
                // SaveProgress marks the filter on, Trigger restarts the overlay with the saved
                // values, and CountForAdsShow may show an interstitial.
                CloseCheck();
                SaveProgress();
                Trigger();
                CountForAdsShow();

            }
        });
        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With dimming at zero, only intensity is sent, using OnlyBrightness's scale
                // instead of StartServices's.
                if (seekBar1.getProgress() == 0) {
                    OnlyBrightness();
                } else {
                    StartServices(2, 2);
                }
                UpdateTextViews();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                CloseCheck();
                SaveProgress();
                Trigger();
                CountForAdsShow();

            }
        });

        // Other tabs are separate activities; this one finishes after starting them so tab taps do
        // not stack activities. Reselecting Home is consumed with no action.
        bottomNavigationView.setOnNavigationItemSelectedListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.Help:

                    startActivity(new Intent(MainActivity.this, Help.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();

                    return true;
                case R.id.More:
                    startActivity(new Intent(MainActivity.this, More.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                    return true;
                case R.id.Home:
                    return true;
            }
            return false;
        });


        // The switch has already flipped when the click arrives, so its new checked state is the
        // requested night mode.
        swDarkMode.setOnClickListener(view -> {
            if (swDarkMode.isChecked() == true) {
                uiManager.setNightMode(UiModeManager.MODE_NIGHT_YES);

            } else {
                uiManager.setNightMode(UiModeManager.MODE_NIGHT_NO);
            }
        });

        // Only user clicks run this, not setChecked, so each branch sets the switch explicitly to
        // match ScreenDimHelper rather than relying on the toggled state.
        swBlueLightFilter.setOnClickListener(view -> {
            if (checkPermission()) {

                seekBar1.setEnabled(true);
                seekBar2.setEnabled(true);
                // Turning on: RestoreValues sets the saved bars, and because the listeners are
                // attached by now, those setProgress calls start Dimmer.
                if (ScreenDimHelper == 0) {

                    if (mInterstitialAd.isLoaded() && no_ads_prem == 0) {
                        mInterstitialAd.show();
                    }

                    swBlueLightFilter.setChecked(true);
                    RestoreValues();

                    ScreenDimHelper = 1;

                } else {

                    // Turning off: CloseAllServices stops Dimmer and zeroes the bars. fixBug then
                    // clicks the saved colour tile, so its highlight and Color value are applied
                    // again while the bars are at zero.
                    if (mInterstitialAd.isLoaded() && no_ads_prem == 0) {
                        mInterstitialAd.show();
                    }


                    swBlueLightFilter.setChecked(false);
                    CloseAllServices();

                    ScreenDimHelper = 0;
                    fixBug();
                }
            } else {
                // Without permission the switch is forced back off and the settings screen is
                // opened; the sliders stay disabled until onActivityResult.
                swBlueLightFilter.setChecked(false);
                seekBar1.setProgress(0);
                seekBar2.setProgress(0);
                askPermission();
            }
        });
        // Each tile passes its fixed index, 1 to 5, matching the cases in clickedRL and
        // setClickedBackground.
        RL_color1.setOnClickListener(view -> {
            setColorTemperature(1);

        });
        RL_color2.setOnClickListener(view -> {
            setColorTemperature(2);


        });
        RL_color3.setOnClickListener(view -> {
            setColorTemperature(3);

        });
        RL_color4.setOnClickListener(view -> {
            setColorTemperature(4);

        });
        RL_color5.setOnClickListener(view -> {
            setColorTemperature(5);

        });
    }


    /**
     * Masks uiMode down to its night bits; any value other than NIGHT_YES, including undefined,
     * unchecks the switch.
     */
    public void checkUiMode() {
        final int darkModeStatus = getApplicationContext().getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;

        swDarkMode.setChecked(darkModeStatus == Configuration.UI_MODE_NIGHT_YES);

    }

    /**
     * Called on each slider release. Example: on the fifth release, if the ad is loaded and the
     * user is not premium, it is shown and the next chance is the tenth; otherwise the counter
     * drops to 0 and the next try is five releases later.
     */
    public void CountForAdsShow() {

        ++adsCounter;
        if ((adsCounter % 5) == 0) {
            if (mInterstitialAd.isLoaded() && no_ads_prem == 0) {
                mInterstitialAd.show();
            } else {
                adsCounter = 0;

            }
        }
    }

    /**
     * Restarts the overlay with the current bar values. Zeroing first fires the listeners for the
     * drop. CloseAllServices then stops Dimmer and finds the bars already at zero. Writing the
     * saved values back fires the listeners again, so Dimmer restarts with them. Example: bars at
     * 40 and 60 go to 0, Dimmer stops, and the bars return to 40 and 60. If both were 0, setting
     * an unchanged value fires nothing and Dimmer stays stopped.
     */
    public void Trigger() {
        int val1 = seekBar1.getProgress();
        int val2 = seekBar2.getProgress();
        seekBar1.setProgress(0);
        seekBar2.setProgress(0);
        CloseAllServices();


        seekBar1.setProgress(val1);
        seekBar2.setProgress(val2);
    }

    /**
     * Defaults of 20 and 35 apply when nothing was saved or both saved values are 0, so switching
     * the filter on never lands on an all-zero setting. A single zero is kept: 0 and 50 stays 0
     * and 50.
     */
    public void RestoreValues() {

        SharedPreferences pref = getSharedPreferences("Game_Data", MODE_PRIVATE);
        int progress1 = pref.getInt("Pr1", 20);
        int progress2 = pref.getInt("Pr2", 35);
        if (progress1 == 0 && progress2 == 0) {
            progress1 = 20;
            progress2 = 35;

        }
        seekBar1.setProgress(progress1);
        seekBar2.setProgress(progress2);
        UpdateTextViews();


    }

    /**
     * Labels show the raw bar progress, not the scaled values sent to Dimmer.
     */
    public void UpdateTextViews() {

        tv_for_screen_dim.setText(seekBar1.getProgress() + "%");
        tv_for_intensity.setText(seekBar2.getProgress() + "%");
    }

    /**
     * Marks the filter on and stores both bars; apply writes to disk in the background, unlike the
     * commit in StartServices.
     */
    public void SaveProgress() {
        SharedPreferences pref = getSharedPreferences("Game_Data", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("ScreenDim", 1);
        ScreenDimHelper = 1;
        editor.putInt("Pr1", seekBar1.getProgress());
        editor.putInt("Pr2", seekBar2.getProgress());
        editor.apply();
    }

    /**
     * Restarts the overlay through Trigger, then stores the tile index and moves the highlight.
     * Without permission it only opens the settings screen, leaving Color and the highlight
     * unchanged.
     */
    public void setColorTemperature(int num) {

        if (checkPermission()) {

            Trigger();
            SharedPreferences pref = getSharedPreferences("Game_Data", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("Color", num);
            editor.apply();
            setClickedBackground(num);
        } else {
            askPermission();
        }
    }

    /**
     * Replays a click on the tile for num, which runs setColorTemperature; values outside 1 to 5
     * do nothing.
     */
    private void clickedRL(int num) {


        switch (num) {

            case 1:
                RL_color1.performClick();

                break;
            case 2:
                RL_color2.performClick();

                break;
            case 3:
                RL_color3.performClick();

                break;
            case 4:
                RL_color4.performClick();

                break;
            case 5:
                RL_color5.performClick();
                break;
        }
    }

    /**
     * Clears all five backgrounds first, so exactly one tile is highlighted for 1 to 5 and none
     * for any other value.
     */
    private void setClickedBackground(int num) {


        RL_color1.setBackgroundResource(0);
        RL_color2.setBackgroundResource(0);
        RL_color3.setBackgroundResource(0);
        RL_color4.setBackgroundResource(0);
        RL_color5.setBackgroundResource(0);


        switch (num) {

            case 1:
                RL_color1.setBackground(ContextCompat.getDrawable(this, R.drawable.choosen_background));

                break;
            case 2:
                RL_color2.setBackground(ContextCompat.getDrawable(this, R.drawable.choosen_background));

                break;
            case 3:
                RL_color3.setBackground(ContextCompat.getDrawable(this, R.drawable.choosen_background));

                break;
            case 4:
                RL_color4.setBackground(ContextCompat.getDrawable(this, R.drawable.choosen_background));
                break;
            case 5:
                RL_color5.setBackground(ContextCompat.getDrawable(this, R.drawable.choosen_background));
                break;
        }
    }

    public void OnlyBrightness() {

        Intent intent = new Intent(this, Dimmer.class);

        // Scales intensity with an offset of 8: progress 35 gives (35 - 8) * 0.1 / 10 = 0.27, and
        // progress 5 gives -0.03.
        float val2 = (float) ((seekBar2.getProgress() - 8) * 0.1 / 10);
        intent.putExtra("Value2", val2);
        intent.putExtra("Value", 0);
        startService(intent);
        SharedPreferences pref = getSharedPreferences("Game_Data", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("ScreenDim", 1);
        ScreenDimHelper = 1;
        // Also records the filter as on and checks the switch, which does not run its click
        // listener.
        swBlueLightFilter.setChecked(true);
        editor.apply();

    }

    public void StartServices(int val, int val2) {
        Intent intent = new Intent(this, Dimmer.class);


        // Progress is divided by val2 and val as integers before scaling. With 2 and 2, progress
        // 35 becomes 17 and then 17 * 0.1 / 10 = 0.17; progress 21 becomes 10 and so 0.10. Value2
        // carries intensity and Value carries dimming.
        float value2 = (float) ((seekBar2.getProgress() / val2) * 0.1 / 10);
        float value1 = (float) ((seekBar1.getProgress() / val) * 0.1 / 10);
        intent.putExtra("Value2", value2);
        intent.putExtra("Value", value1);

        startService(intent);
        SharedPreferences pref = getSharedPreferences("Game_Data", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("ScreenDim", 1);
        // The stored intensity uses another formula: 11 / val2 is integer division, so with val2
        // of 2 it subtracts 5, giving (35 - 5) * 0.01 = 0.30 for progress 35.
        float value2_s2 = (float) ((seekBar2.getProgress() - 11 / val2) * 0.1 / 10);
        float value1_s1 = (float) ((seekBar1.getProgress() / val) * 0.1 / 10);
        editor.putFloat("Value2_Seekbar2", value2_s2);
        editor.putFloat("Value1_Seekbar1", value1_s1);

        ScreenDimHelper = 1;
        swBlueLightFilter.setChecked(true);
        // commit writes to disk before returning, unlike the apply calls elsewhere in this class.
        editor.commit();
    }

    /**
     * Re-applies the saved tile by simulating its click; the local color shadows the field, which
     * is left unchanged.
     */
    private void fixBug() {
        SharedPreferences pref = getSharedPreferences("Game_Data", MODE_PRIVATE);

        int color = pref.getInt("Color", 1);
        clickedRL(color);
    }

    /**
     * Stops Dimmer, logging any exception, and then always records the closed state through
     * SaveClosedServices.
     */
    public void CloseAllServices() {
        try {
            Intent intent = new Intent(this, Dimmer.class);
            intent.putExtra("Value2", 0f);
            intent.putExtra("Value", 0f);
            stopService(intent);
            stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SaveClosedServices();

    }

    /**
     * Stores ScreenDim 0, clears the helper, zeroes both bars and unchecks the filter switch.
     */
    public void SaveClosedServices() {
        SharedPreferences pref = getSharedPreferences("Game_Data", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("ScreenDim", 0);
        editor.apply();
        ScreenDimHelper = 0;
        seekBar1.setProgress(0);
        seekBar2.setProgress(0);
        swBlueLightFilter.setChecked(false);
    }

    /**
     * Stores AUTO as 0 when time is 0 and as 1 for any other value, the latter with a synchronous
     * commit; onCreate reads it to force the dark-mode switch off. A loaded interstitial is then
     * shown to non-premium users.
     */
    public void SaveForAuto(int time, boolean timee, boolean lox, boolean col) {

        SharedPreferences pref = getSharedPreferences("Game_Data", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        if (time == 0) {
            editor.putInt("AUTO", 0);
            editor.apply();
        } else {
            editor.putInt("AUTO", 1);
            editor.commit();
        }
        if (mInterstitialAd.isLoaded() && no_ads_prem == 0) {
            mInterstitialAd.show();
        }
    }

    /**
     * Saves both bars, then stops the filter only when both are zero; a single zero bar keeps it
     * running.
     */
    public void CloseCheck() {

        SharedPreferences pref = getSharedPreferences("Game_Data", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("Pr1", seekBar1.getProgress());
        editor.apply();
        editor.putInt("Pr2", seekBar2.getProgress());
        editor.apply();

        if (seekBar1.getProgress() == 0 && seekBar2.getProgress() == 0) {
            CloseAllServices();
        }

    }

    /**
     * On API 23 and above the result is whether drawing over other apps is allowed; on older
     * versions it returns false.
     */
    public Boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                return false;
            } else {
                return true;
            }
        }


        return false;
    }

    /**
     * Opens the package's overlay settings screen when the permission is missing; the result
     * arrives in onActivityResult with the request code above. On older API levels, or when the
     * permission is already granted, nothing happens.
     */
    public void askPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);


            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The result code is ignored and the permission is re-read directly. Only the sliders are
        // enabled; the filter switch stays off until clicked.
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (Settings.canDrawOverlays(this)) {
                seekBar1.setEnabled(true);
                seekBar2.setEnabled(true);
            }
        }
    }

}
