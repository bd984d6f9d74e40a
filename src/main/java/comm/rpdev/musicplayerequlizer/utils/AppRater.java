package comm.rpdev.musicplayerequlizer.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;

/**
 * The rating prompt shown when the user leaves the app. It keeps the "app_rater" counters and
 * dates that MainActivity.closeActivity reads: each showing counts a launch and records its
 * time, and the rate and never buttons count their presses. The counters count on from 1, the
 * value closeActivity reads for a missing one. Closing the dialog in any way moves
 * the app's task to the back, as leaving would have done without the prompt.
 */
public class AppRater {

    public static void app_launched(final Activity activity, int layout, int neverId, int remindId, int rateId) {
        final SharedPreferences prefs = activity.getSharedPreferences("app_rater", Activity.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("total_launch_count", prefs.getInt("total_launch_count", 1) + 1);
        if (prefs.getLong("first_launch_date_time", 0L) == 0L) {
            editor.putLong("first_launch_date_time", now);
        }
        editor.putLong("launch_date_time", now);
        editor.apply();

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                activity.moveTaskToBack(true);
            }
        });

        dialog.findViewById(rateId).setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                prefs.edit().putInt("rate_count", prefs.getInt("rate_count", 1) + 1).apply();
                String appPackageName = activity.getPackageName();
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(remindId).setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(neverId).setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                prefs.edit().putInt("never_count", prefs.getInt("never_count", 1) + 1).apply();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
