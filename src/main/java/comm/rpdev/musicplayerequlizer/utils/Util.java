/*
 * Static helpers for a music player: string and flag constants, a dp-to-pixel conversion,
 * millisecond time formatting, sharing song files through a FileProvider, reading embedded
 * artwork, fitting an image size inside bounds, reading stored theme colors, a lazily built font
 * list, loading a bundled JSON asset and hiding the soft keyboard. The color getters all read the
 * same private preferences file named by MySharedPref, using the PRIMARY_COLOR, ACCENT_COLOR,
 * PRIMARY_DARK_COLOR and font color keys. The static fonts list is the one piece of shared mutable
 * state: createFonts appends to it and getFonts fills it on first use before indexing into it.
 */
package comm.rpdev.musicplayerequlizer.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.model.FontFamily;
import comm.rpdev.musicplayerequlizer.model.SongModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class Util {


    public static final boolean SHUFFLE_ON = true;
    public static final boolean SHUFFLE_OFF = false;
    public static final String REPEAT_NONE = "REPEAT_NONE";
    public static final String FIRST_TIME_USER = "FIRST_TIME_USER";
    public static final String BG_URI = "BG_URI";
    public static final String GESUTRE = "GESUTRE";
    public static final String CURRENT_THEME = "CURRENT_THEME";
    public static final String PAUSE_AND_DETACH = "PAUSE_AND_DETACH";
    public static final String SELECTED_START_PAGE = "SELECTED_START_PAGE";
    public static final String ACCENT_FONT_COLOR = "ACCENT_FONT_COLOR";
    public static final String PRIMARY_FONT_COLOR = "PRIMARY_FONT_COLOR";
    public static final int THEME_DARK = 0;
    public static final int THEME_LIGHT = 1;
    public static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
    public static final String ACTION_PLAY = "comm.rpdev.musicplayerequlizer.ACTION_PLAY";
    public static final String ACTION_PAUSE = "comm.rpdev.musicplayerequlizer.ACTION_PAUSE";
    public static final String ACTION_PREVIOUS = "comm.rpdev.musicplayerequlizer.ACTION_PREVIOUS";
    public static final String ACTION_NEXT = "comm.rpdev.musicplayerequlizer.ACTION_NEXT";
    public static final String ACTION_STOP = "comm.rpdev.musicplayerequlizer.ACTION_STOP";
    public static final String ACTION_SONG_CHANGE = "comm.rpdev.musicplayerequlizer.ACTION_SONG_CHANGE1";
    public static final String ACTION_RADIO_CHANGE = "comm.rpdev.musicplayerequlizer.ACTION_RADIO_CHANGE";
    public static final String RADIO_ACTION = "comm.rpdev.musicplayerequlizer.RADIO_ACTION";
    public static final String SONG_ACTION = "comm.rpdev.musicplayerequlizer.SONG_ACTION1";
    public static final String CURRENT_SONG = "comm.rpdev.musicplayerequlizer.CURRENT_SONG1";
    public static final String IS_PLAYING = "comm.rpdev.musicplayerequlizer.IS_PLAYING1";
    public static final String CURRENT_INDEX = "comm.rpdev.musicplayerequlizer.CURRENT_INDEX1";
    public static final String RADIO_INDEX = "comm.rpdev.musicplayerequlizer.RADIO_INDEX";
    public static final String SONG_POSITION = "comm.rpdev.musicplayerequlizer.SONG_POSITION1";
    public static final String CURRENT_FONT = "CURRENT_FONT";
    public static final String REPEAT = "REPEAT1";
    public static final String SHUFFLE = "SHUFFLE1";
    public static final String PRIMARY_COLOR = "PRIMARY_COLOR";
    public static final String ACCENT_COLOR = "ACCENT_COLOR";
    public static final String PRIMARY_DARK_COLOR = "PRIMARY_DARK_COLOR";
    public static final String REPEAT_ALL = "REPEAT_ALL1";
    public static final String REPEAT_ONE = "REPEAT_ONE1";
    public static final String MySharedPref = "MySharedPref1";
    public static final String SensorService = "SensorService";
    /**
     * Shared across all callers; createFonts appends six families per call without clearing, so
     * getFonts only triggers it while the list is empty, and a family index is a position in this
     * list.
     */
    public static ArrayList<FontFamily> fonts = new ArrayList<>();




    /**
     * Scales by the screen's physical horizontal dpi, xdpi, rather than the density bucket; with
     * xdpi 320 the factor is 320/160 = 2, so 10 dp gives 20 px, rounded to the nearest int.
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * The file's embedded artwork, or null when it has none or cannot be read. Any failure is
     * logged, and the retriever is released either way.
     */
    public static byte[] getEmbeddedPicture(String path) {
        byte[] picture = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            picture = retriever.getEmbeddedPicture();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Release has its own try so a failure there cannot discard artwork already read, and a
        // failed read still reaches the release.
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return picture;
    }

    /**
     * Treats pos as milliseconds.
     */
    public static String getStringTime(long pos) {
        return getStringTime(pos, false);
    }

    /**
     * pos is milliseconds unless songIsOfSeconds is true, in which case it is multiplied by 1000
     * first; the minutes and seconds fields are the remainders after removing whole hours and
     * whole minutes.
     */
    public static String getStringTime(long pos, boolean songIsOfSeconds) {
        if (songIsOfSeconds) {
            pos = (pos * 1000);
        }
        String time;
        long millis = pos;
        // One hour in milliseconds; 3725000 ms gives 01:02:05, while 125000 ms, or 125 with
        // songIsOfSeconds set, stays below it and gives 02:05.
        if (millis >= 3600000) {
            time = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                    TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                    TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        } else {
            time = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis),
                    TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        }
        return time;
    }

    /**
     * Builds one content URI per song path under the fixed provider authority, which has to match
     * the provider the app declares; any exception, such as a path the provider does not cover, is
     * logged and shown as a toast instead of being thrown. An empty list still opens the chooser
     * with an empty stream list.
     */
    public static void shareMultipleSongs(Context context,ArrayList<SongModel> songs){
        try {
            ArrayList<Uri> uris = new ArrayList<>();
            for(int i=0; i<songs.size(); i++){
                uris.add(FileProvider.getUriForFile(
                        context, "comm.rpdev.musicplayerequlizer.provider",
                        new File(songs.get(i).getData())
                ));
            }
            Intent intentShareFile = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intentShareFile.setType("audio/*");
            intentShareFile.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // The read grant lets whichever app the user picks open the content URIs without
            // storage access of its own.
            intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intentShareFile, "Share Song(s)"));
        }catch (Exception e2){
            Log.e("msg",e2.getMessage());
            Toast.makeText(context, "Something went wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Single-file form of shareMultipleSongs, with the same authority, error handling and read
     * grant, but sending one URI as EXTRA_STREAM with ACTION_SEND.
     */
    public static void shareSong(Context context,SongModel songModel){
        try{
            File sharePath = new File(songModel.getData());

            Log.e("actual path",sharePath.getAbsolutePath());
            Uri uri = FileProvider.getUriForFile(
                    context, "comm.rpdev.musicplayerequlizer.provider",
                    new File(songModel.getData())
            );
            Intent intentShareFile = new Intent(Intent.ACTION_SEND);
            intentShareFile.setType("audio/*");
            intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);
            intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intentShareFile, "Share Song(s)"));
        }catch (Exception e2){
            Log.e("msg",e2.getMessage());
            Toast.makeText(context, "Something went wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The extension is taken from the URL text only, not the file's contents; the result is null
     * when MimeTypeMap knows no type for it.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Each version check below is true on the named API level and every later one.
     */
    public static boolean isOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isLollipop() {
       return Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isJellyBeanMR2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * @param imageWidth  - The original width of the image
     * @param imageHeight - The original height of the image
     * @param maxWidth    - The max width of the result
     * @param maxHeight   - The max height of the result
     * @return the scaled width and height
     */
    public static int[] resizeWithAspectRatio(int imageWidth, int imageHeight, int maxWidth, int maxHeight) {
        // arr holds {width, height}. Portrait images are scaled to maxHeight, other images to
        // maxWidth, and a square image goes to maxHeight when the box is wider than tall; all math
        // is integer division, so results truncate. For example, 300x600 in 200x200 gives 100x200,
        // 600x300 in 200x200 gives 200x100, and 400x400 in 300x200 gives 200x200.
        int[] arr = new int[2];
        if (imageHeight > imageWidth) {
            arr[0] = imageWidth * maxHeight / imageHeight;
            arr[1] = maxHeight;
        } else {
            // A zero imageWidth on this branch throws ArithmeticException, and products of sizes
            // above about 46340 overflow int.
            int scaledHeight = maxWidth * imageHeight / imageWidth;
            if (imageWidth == imageHeight && maxHeight < maxWidth) {
                arr[0] = imageWidth * maxHeight / imageHeight;
                arr[1] = maxHeight;
            } else {
                arr[0] = maxWidth;
                arr[1] = scaledHeight;
            }
        }
        // The other bound may be the tighter one, e.g. 300x600 in a 100x400 box gives 100x200.
        if (arr[0] > maxWidth) {
            arr[1] = arr[1] * maxWidth / arr[0];
            arr[0] = maxWidth;
        }
        // Runs after the width clamp, so a height that clamp left oversized is still brought
        // within maxHeight.
        if (arr[1] > maxHeight) {
            arr[0] = arr[0] * maxHeight / arr[1];
            arr[1] = maxHeight;
        }
        return arr;
    }

    /**
     * Euclid's algorithm by recursion: gcd(12, 18) -> gcd(18, 12) -> gcd(12, 6) -> gcd(6, 0) = 6.
     * With b = 0 it returns a unchanged, and because Java's % keeps the dividend's sign, negative
     * inputs can yield a negative result.
     */
    public static int gcd(int a, int b) {
        if (b == 0)
            return a;
        return gcd(b, a % b);
    }

    /**
     * Each of these three getters returns the int stored under its key, or the fixed hex default
     * parsed here when nothing has been stored.
     */
    public static int getPrimaryColor(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MySharedPref, Context.MODE_PRIVATE);
        int c = Color.parseColor("#00BFD8");
        return sp.getInt(PRIMARY_COLOR, c);
    }
    public static int getAccentColor(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MySharedPref, Context.MODE_PRIVATE);
        int c = Color.parseColor("#ff6f62");
        return sp.getInt(ACCENT_COLOR, c);
    }
    public static int getPrimaryDarkColor(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MySharedPref, Context.MODE_PRIVATE);
        int c = Color.parseColor("#008ea6");
        return sp.getInt(PRIMARY_DARK_COLOR, c);
    }

    /**
     * The default comes from the caller's color string, which Color.parseColor turns into an int
     * before the preference is read, so a string it cannot parse throws IllegalArgumentException
     * even when a stored value exists.
     */
    public static int getAccentFontColor(Context context, String color){
        SharedPreferences sp = context.getSharedPreferences(MySharedPref, Context.MODE_PRIVATE);
        int c = Color.parseColor(color);
        return sp.getInt(ACCENT_FONT_COLOR, c);
    }

    public static int getPrimaryFontColor(Context context, String color){
        SharedPreferences sp = context.getSharedPreferences(MySharedPref, Context.MODE_PRIVATE);
        int c = Color.parseColor(color);
        return sp.getInt(PRIMARY_FONT_COLOR, c);
    }

    /**
     * Appends six families in a fixed order, so getFonts' family argument is a position from 0 to
     * 5 in that order. Each family takes six typefaces; in every family but the first, the sixth
     * slot reuses the bold face.
     */
    public static void createFonts(Context context){
        fonts.add(new FontFamily(
                    ResourcesCompat.getFont(context, R.font.segoeui),
                    ResourcesCompat.getFont(context, R.font.segoeui_bold),
                    ResourcesCompat.getFont(context, R.font.segui_semi_bold),
                    ResourcesCompat.getFont(context, R.font.segoeui_light),
                    ResourcesCompat.getFont(context, R.font.segoeui_semi_light),
                    ResourcesCompat.getFont(context, R.font.segui_black)));
        fonts.add(new FontFamily(
                    ResourcesCompat.getFont(context, R.font.aspira_regular),
                    ResourcesCompat.getFont(context, R.font.aspira_bold),
                    ResourcesCompat.getFont(context, R.font.aspira_semibold),
                    ResourcesCompat.getFont(context, R.font.aspira_light),
                    ResourcesCompat.getFont(context, R.font.aspira_semilight),
                    ResourcesCompat.getFont(context, R.font.aspira_bold)));
        fonts.add(new FontFamily(
                ResourcesCompat.getFont(context, R.font.os_regular),
                ResourcesCompat.getFont(context, R.font.os_bold),
                ResourcesCompat.getFont(context, R.font.os_semi_bold),
                ResourcesCompat.getFont(context, R.font.os_light),
                ResourcesCompat.getFont(context, R.font.os_semi_light),
                ResourcesCompat.getFont(context, R.font.os_bold)));
        fonts.add(new FontFamily(
                ResourcesCompat.getFont(context, R.font.oswald_regular),
                ResourcesCompat.getFont(context, R.font.oswald_bold),
                ResourcesCompat.getFont(context, R.font.oswald_semi_bold),
                ResourcesCompat.getFont(context, R.font.oswald_light),
                ResourcesCompat.getFont(context, R.font.oswald_semi_light),
                ResourcesCompat.getFont(context, R.font.oswald_bold)));
        fonts.add(new FontFamily(
                ResourcesCompat.getFont(context, R.font.pn_regular),
                ResourcesCompat.getFont(context, R.font.pn_bold),
                ResourcesCompat.getFont(context, R.font.pn_semi_bold),
                ResourcesCompat.getFont(context, R.font.pn_light),
                ResourcesCompat.getFont(context, R.font.pn_semi_light),
                ResourcesCompat.getFont(context, R.font.pn_bold)));
        fonts.add(new FontFamily(
                ResourcesCompat.getFont(context, R.font.trueno_normal),
                ResourcesCompat.getFont(context, R.font.trueno_bold),
                ResourcesCompat.getFont(context, R.font.trueno_semibold),
                ResourcesCompat.getFont(context, R.font.trueno_light),
                ResourcesCompat.getFont(context, R.font.truenolt_semilight),
                ResourcesCompat.getFont(context, R.font.trueno_bold)));
    }

    /**
     * Builds the list on first use, then returns the family's typeface for the given style; a
     * family outside 0..5 throws IndexOutOfBoundsException.
     */
    public static Typeface getFonts(Context context, int family, int style){
        if(fonts==null || fonts.isEmpty()){
            createFonts(context);
            return fonts.get(family).getFontStyle(style);
        } else{
            return fonts.get(family).getFontStyle(style);
        }
    }

    /**
     * Reads the whole radio.json asset into a buffer sized by available(), filled by one read
     * call, and decodes it as UTF-8; any IOException is printed and null is returned, so callers
     * must handle null.
     */
    public static String loadJSONFromAssets(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("radio.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    /**
     * The view only supplies the window token, so any view attached to the window holding the
     * keyboard works; flag 0 requests no special hide behavior.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
