/*
 * Shows the help screen locked to portrait, with its bottom navigation on the Help item; picking
 * Home or More opens that screen with a fade and finishes this one, and picking Help again does
 * nothing.
 */
package com.valdarex.quicksettingsnightmode;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class Help extends AppCompatActivity {
    private BottomNavigationView bottomNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // A failure to lock the orientation is only printed, so the screen still opens.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        bottomNavigationView = findViewById(R.id.bottom_navigation2);
        // Set before the listener is attached, so marking Help does not start a navigation.
        bottomNavigationView.setSelectedItemId(R.id.Help);

        bottomNavigationView.setOnNavigationItemSelectedListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.Home:
                    startActivity(new Intent(Help.this, MainActivity.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                    return true;
                case R.id.More:
                    startActivity(new Intent(Help.this, More.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                    return true;
                case R.id.Help:
                    return true;
            }
            // Any other item id is refused and not shown as selected.
            return false;
        });
    }
}
