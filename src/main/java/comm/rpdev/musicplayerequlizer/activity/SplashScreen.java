/*
 * Shows a full-screen splash for three seconds, then opens MainActivity only if the splash is
 * still in the foreground, and finishes this task's activities either way. On the first launch it
 * creates the "Recently Played" playlist once and clears the first-time flag.
 */
package comm.rpdev.musicplayerequlizer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.database.DatabaseHelper;
import comm.rpdev.musicplayerequlizer.model.PlaylistModel;
import comm.rpdev.musicplayerequlizer.utils.Util;

import java.util.ArrayList;
import java.util.Random;

public class SplashScreen extends AppCompatActivity {

    DatabaseHelper databaseHelper;
    SharedPreferences sharedPreferences;
    boolean first_time;
    Random random;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Util.createFonts(SplashScreen.this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        setContentView(R.layout.activity_splash_screen);
        databaseHelper = new DatabaseHelper(this);
        sharedPreferences = SplashScreen.this.getSharedPreferences("MySharedPref1", Context.MODE_PRIVATE);
        // FIRST_TIME_USER defaults to true and is written false right after the playlist is
        // created, so the playlist is created once per install of the preferences.
        first_time = sharedPreferences.getBoolean("FIRST_TIME_USER", true);
        if (first_time) {
            databaseHelper.createPlaylist(new PlaylistModel(-1, "Recently Played", 0, new ArrayList<>(), null, null));
            sharedPreferences.edit().putBoolean("FIRST_TIME_USER", false).apply();
        }

        // After 3000 ms, MainActivity is started only if isOpen is still true. finishAffinity runs
        // in both cases, so the splash and any activities below it in the task are closed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isOpen)
                    startActivity(new Intent(SplashScreen.this, MainActivity.class));
                finishAffinity();
            }
        }, 3000);
    }

    /**
     * isOpen is cleared by onPause and back, and set again by onResume and onRestart. Leaving the
     * splash before the delay ends therefore skips launching MainActivity.
     */
    public boolean isOpen=true;

    @Override
    public void onPause() {

        super.onPause();
        isOpen=false;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        isOpen=false;
    }
    @Override
    public void onResume() {

        super.onResume();
        isOpen=true;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        isOpen=true;
    }

}
