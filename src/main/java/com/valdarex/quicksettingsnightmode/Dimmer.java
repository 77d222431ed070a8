package com.valdarex.quicksettingsnightmode;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

// The blue light filter: a full-screen overlay over other apps, darkened by "Value" and tinted in the
// saved colour by "Value2". Each start updates it; stopping the service removes it.
public class Dimmer extends Service {
    private static final int[] COLORS = {R.color.color1, R.color.color2, R.color.color3, R.color.color4, R.color.color5};
    private WindowManager windowManager;
    private View overlay;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int color = getSharedPreferences("Game_Data", MODE_PRIVATE).getInt("Color", 1);
        if (overlay == null) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            overlay = new View(this);
            windowManager.addView(overlay, new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT));
        }
        overlay.setBackgroundColor(overlayColor(ContextCompat.getColor(this, COLORS[color - 1]),
                intent.getFloatExtra("Value", 0f), intent.getFloatExtra("Value2", 0f)));
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (overlay != null) {
            windowManager.removeView(overlay);
        }
        super.onDestroy();
    }

    // The tint at alpha `intensity` laid over black at alpha `dim`, as one colour; levels are clamped to 0..1.
    static int overlayColor(int tint, float dim, float intensity) {
        float a2 = Math.max(0f, Math.min(1f, intensity));
        float alpha = a2 + Math.max(0f, Math.min(1f, dim)) * (1 - a2);
        if (alpha == 0f) {
            return Color.TRANSPARENT;
        }
        float k = a2 / alpha;
        return Color.argb(Math.round(alpha * 255), Math.round(Color.red(tint) * k),
                Math.round(Color.green(tint) * k), Math.round(Color.blue(tint) * k));
    }
}
