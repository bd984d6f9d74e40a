/*
 * Settings screen that reads stored preferences from the "MySharedPref1" file into fields, shows
 * them in the inflated views, and writes each change straight back with apply(). onCreateView only
 * binds views. onViewCreated loads colours and preferences, paints the screen through applyTheme,
 * setUpTheme and applyColor, and only then attaches listeners, so restoring state fires none of
 * them. Each listener updates its field and preference and repaints the affected views, and
 * several also report the change to the host activity through the OnFragmentLoaded callback taken
 * in onAttach. The font menu reports to this fragment's own onItemClick, while the start-page menu
 * uses its own anonymous listener.
 */
package comm.rpdev.musicplayerequlizer.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.ColorPalette;
import com.afollestad.materialdialogs.color.DialogColorChooserExtKt;
import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.skydoves.powermenu.PowerMenu;
import com.skydoves.powermenu.PowerMenuItem;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.interfaces.OnFragmentLoaded;
import comm.rpdev.musicplayerequlizer.service.ProximitySensorMusicService;
import comm.rpdev.musicplayerequlizer.utils.ColorUtils;
import comm.rpdev.musicplayerequlizer.utils.DebouncedOnClickListener;
import comm.rpdev.musicplayerequlizer.utils.Util;
import comm.rpdev.musicplayerequlizer.views.ThemeTextView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Registered as the font menu's click listener, so the onItemClick below handles font picks only.
 */
public class SettingFragment extends Fragment implements OnMenuItemClickListener<PowerMenuItem> {
    ImageView drawer_button;
    Context context;
    Activity activity;
    /**
     * Both menus are rebuilt on each click of their rows; the fields keep the latest instance so
     * the item handlers can move its highlight.
     */
    PowerMenu fontMenu, startPageMenu;
    /**
     * Every text view declared here is also added to textViews, so theme and font changes reach
     * all of them in one loop.
     */
    ThemeTextView personalization, title, theme_text, sensor_text, primary_text, accent_text, font_text, primary_text2,
            accent_text2, font_text2, font_family, other_text, start_text, start_text2, gesture_text, gesture_text2,
            pause_text, pause_text2;
    ImageView primary_border, accent_border, primary_color_circle, accent_color_circle, theme_image, sensor_image,
            gesture_checkbox, pause_checkbox;
    View view1, view2;
    RelativeLayout theme, sensor, primary_color, accent_color, font_style, start_page, gesture, pause;
    Switch theme_switch, sensor_switch;
    LinearLayout other;
    SharedPreferences sharedPreferences;
    OnFragmentLoaded onFragmentLoaded;
    Toolbar toolbar;
    /**
     * Filled in onViewCreated; setUpTextViews and setUpTextViewsFont iterate it, so a text view
     * left out keeps its old theme and font.
     */
    ArrayList<ThemeTextView> textViews = new ArrayList<>();
    ArrayList<String> fonts = new ArrayList<>();
    /**
     * Theme id as stored under CURRENT_THEME; setUpTheme treats 0 as the branch with the theme
     * switch on.
     */
    int selectedTheme;
    int selectedPrimaryColor;
    int selectedAccentColor;
    /**
     * An index into fonts, not a name; the same index goes to Util.getFonts and
     * ThemeTextView.setFontFamily.
     */
    int selectedFont;
    boolean selectedSensorService;
    /**
     * Scratch colour shared by both colour dialogs: seeded with the current colour when a dialog
     * opens, overwritten by the chooser callback, and read by the Done handler.
     */
    int colorFromDialog = 0;
    /**
     * 0 to 3, matching the order of the four start-page menu items.
     */
    int selectedStartPage;
    boolean selectedGesture, selectedPause;
    /**
     * primaryColor, primaryDarkColor and primaryFontColor feed applyTheme and are replaced when a
     * new primary colour is confirmed; accentColor and accentFontColor are set only in
     * onViewCreated.
     */
    int primaryColor, primaryDarkColor, accentColor, primaryFontColor, accentFontColor;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            // The host activity must implement OnFragmentLoaded, since onViewCreated and the
            // listeners call this field directly.
            onFragmentLoaded = (OnFragmentLoaded) context;
        } catch (ClassCastException e) {
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only binds views here; colours, preferences and listeners are handled in onViewCreated,
        // once the view exists.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        drawer_button = view.findViewById(R.id.drawer_button);
        toolbar = view.findViewById(R.id.toolbar);
        personalization = view.findViewById(R.id.personalization);
        title = view.findViewById(R.id.title);
        theme = view.findViewById(R.id.theme);
        sensor = view.findViewById(R.id.sensor);
        primary_color = view.findViewById(R.id.primary_color);
        accent_color = view.findViewById(R.id.accent_color);
        font_style = view.findViewById(R.id.font_style);
        theme_image = view.findViewById(R.id.theme_image);
        sensor_image = view.findViewById(R.id.sensor_image);
        primary_border = view.findViewById(R.id.primary_border);
        primary_color_circle = view.findViewById(R.id.primary_color_circle);
        accent_border = view.findViewById(R.id.accent_border);
        accent_color_circle = view.findViewById(R.id.accent_color_circle);
        theme_text = view.findViewById(R.id.theme_text);
        sensor_text = view.findViewById(R.id.sensor_text);
        primary_text = view.findViewById(R.id.primary_text);
        primary_text2 = view.findViewById(R.id.primary_text2);
        accent_text = view.findViewById(R.id.accent_text);
        accent_text2 = view.findViewById(R.id.accent_text2);
        font_text = view.findViewById(R.id.font_text);
        font_text2 = view.findViewById(R.id.font_text2);
        font_family = view.findViewById(R.id.font_family);
        theme_switch = view.findViewById(R.id.theme_switch);
        sensor_switch = view.findViewById(R.id.sensor_switch);
        other_text = view.findViewById(R.id.other_text);
        other = view.findViewById(R.id.other);
        start_page = view.findViewById(R.id.start_page);
        gesture = view.findViewById(R.id.gesture);
        pause = view.findViewById(R.id.pause);
        start_text = view.findViewById(R.id.start_text);
        start_text2 = view.findViewById(R.id.start_text2);
        gesture_text = view.findViewById(R.id.gesture_text);
        gesture_text2 = view.findViewById(R.id.gesture_text2);
        pause_text = view.findViewById(R.id.pause_text);
        pause_text2 = view.findViewById(R.id.pause_text2);
        view1 = view.findViewById(R.id.view1);
        view2 = view.findViewById(R.id.view2);
        gesture_checkbox = view.findViewById(R.id.gesture_checkbox);
        pause_checkbox = view.findViewById(R.id.pause_checkbox);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cached because the listeners and helper methods use these fields rather than calling
        // getContext again.
        context = getContext();
        activity = getActivity();
        // The strings passed to Util are fallbacks for the two font colours; applyTheme just below
        // needs these fields set first.
        primaryColor = Util.getPrimaryColor(context);
        primaryDarkColor = Util.getPrimaryDarkColor(context);
        primaryFontColor = Util.getPrimaryFontColor(context, "#ffffff");
        accentColor = Util.getAccentColor(context);
        accentFontColor = Util.getAccentFontColor(context, "#171a24");
        applyTheme();
        // The host recolours the status bar with the darker primary shade; the same call is
        // repeated whenever the primary colour changes.
        onFragmentLoaded.setStatusBar(primaryDarkColor);
        drawer_button.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                onFragmentLoaded.openDrawer();
            }
        });
        // The order of this list is the stored font index. CURRENT_FONT keeps a position, not a
        // name, so reordering or inserting entries changes which font saved settings point to.
        // Both lists are filled anew each time the view is created.
        fonts.clear();
        textViews.clear();
        fonts.add("Segoe UI");
        fonts.add("Aspira");
        fonts.add("OpenSans");
        fonts.add("Oswald");
        fonts.add("Proxima");
        fonts.add("Trueno");
        // textViews
        textViews.add(personalization);
        textViews.add(title);
        textViews.add(theme_text);
        textViews.add(sensor_text);
        textViews.add(primary_text);
        textViews.add(primary_text2);
        textViews.add(accent_text);
        textViews.add(accent_text2);
        textViews.add(font_text);
        textViews.add(font_text2);
        textViews.add(font_family);
        textViews.add(other_text);
        textViews.add(start_text);
        textViews.add(start_text2);
        textViews.add(gesture_text);
        textViews.add(gesture_text2);
        textViews.add(pause_text);
        textViews.add(pause_text2);
        // All keys below live in this one private file, and the defaults given here apply until
        // the matching control is first changed.
        sharedPreferences = context.getSharedPreferences("MySharedPref1", Context.MODE_PRIVATE);
        selectedTheme = sharedPreferences.getInt("CURRENT_THEME", Util.THEME_DARK);
        selectedSensorService = sharedPreferences.getBoolean("SensorService", false);
        selectedFont = sharedPreferences.getInt("CURRENT_FONT", 0);
        selectedStartPage = sharedPreferences.getInt("SELECTED_START_PAGE", 0);
        selectedPrimaryColor = sharedPreferences.getInt("PRIMARY_COLOR", Color.parseColor("#00BFD8"));
        selectedAccentColor = sharedPreferences.getInt("ACCENT_COLOR", Color.parseColor("#ff6f62"));
        // The key is spelled GESUTRE here and in the gesture listener, so both sides must keep the
        // same spelling.
        selectedGesture = sharedPreferences.getBoolean("GESUTRE", true);
        selectedPause = sharedPreferences.getBoolean("PAUSE_AND_DETACH", true);
        // An unchecked box gets the plain drawable; a checked one is given ic_checked here and
        // then recoloured by applyColor just below.
        gesture_checkbox.setImageResource(selectedGesture ? R.drawable.ic_checked : R.drawable.checkbox_unselected);
        pause_checkbox.setImageResource(!selectedPause ? R.drawable.checkbox_unselected : R.drawable.ic_checked);
        // SRC_IN keeps the circle's shape and replaces its colour with the stored one.
        primary_color_circle.setColorFilter(selectedPrimaryColor, PorterDuff.Mode.SRC_IN);
        accent_color_circle.setColorFilter(selectedAccentColor, PorterDuff.Mode.SRC_IN);
        // applyColor(0) targets the gesture box and any other value the pause box.
        if (selectedGesture)
            applyColor(0);
        if (selectedPause)
            applyColor(1);
        // Runs before the listeners are attached, so setChecked on the theme switch does not write
        // the preference or call the host; the same holds for the sensor switch on the next line,
        // which would otherwise start or stop the service.
        setUpTheme(selectedTheme);
        sensor_switch.setChecked(selectedSensorService);
        // The stored index must fall within the six fonts added above, or fonts.get throws
        // IndexOutOfBoundsException.
        font_family.setText(fonts.get(selectedFont));
        // Menu items are built once with the stored font marked, and the font-style listener
        // reuses this list for every menu it builds.
        List<PowerMenuItem> list = new ArrayList<>();
        for (int i = 0; i < fonts.size(); i++) {
            list.add(new PowerMenuItem(fonts.get(i), i == selectedFont));
        }
        // Listeners
        theme_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switch on maps to THEME_DARK and off to THEME_LIGHT.
                selectedTheme = isChecked ? Util.THEME_DARK : Util.THEME_LIGHT;
                sharedPreferences.edit().putInt("CURRENT_THEME", selectedTheme).apply();
                setUpTheme(selectedTheme);
                // The screen repaints itself first, then the host is handed the new theme id
                // through setOverlay.
                onFragmentLoaded.setOverlay(selectedTheme);
            }
        });
        sensor_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is written and the proximity service started or stopped with it.
                sharedPreferences.edit().putBoolean("SensorService", isChecked).apply();
                if (isChecked)
                    context.startService(new Intent(context, ProximitySensorMusicService.class));
                else
                    context.stopService(new Intent(context, ProximitySensorMusicService.class));
            }
        });
        primary_color.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                // Seeding with the current colour means pressing Done without picking anything
                // saves the same colour again.
                colorFromDialog = selectedPrimaryColor;
                MaterialDialog dialog = new MaterialDialog(context, MaterialDialog.getDEFAULT_BEHAVIOR());
                // A pick only records the colour in colorFromDialog; nothing is saved or repainted
                // until Done, and Cancel leaves everything as it was.
                dialog = DialogColorChooserExtKt.colorChooser(dialog, ColorPalette.INSTANCE.getPrimary(),
                        ColorPalette.INSTANCE.getPrimarySub(), selectedPrimaryColor, false, false, false,
                        false, new Function2<MaterialDialog, Integer, Unit>() {
                            @Override
                            public Unit invoke(MaterialDialog materialDialog, Integer integer) {
                                colorFromDialog = integer;
                                return null;
                            }
                        });
                // Dialog button and title use the font at the current index, so they follow the
                // font chosen on this screen.
                dialog.setButtonFont$com_afollestad_material_dialogs_core(Util.getFonts(context, selectedFont, 2));
                dialog.setTitleFont$com_afollestad_material_dialogs_core(Util.getFonts(context, selectedFont, 2));
                dialog.title(R.string.primary_color,"Primary Color").positiveButton(R.string.positive, "Done", new Function1<MaterialDialog, Unit>() {
                    @Override
                    public Unit invoke(MaterialDialog materialDialog) {
                        double red = Color.red(colorFromDialog);
                        double green = Color.green(colorFromDialog);
                        double blue = Color.blue(colorFromDialog);
                        // Weighted brightness on a 0 to 255 scale; above 150 the text colour is
                        // black, else white. For yellow (255,255,0): 76.2 + 149.7 = 225.9, so
                        // black; for pure blue (0,0,255): 29.1, so white.
                        double luminance = red * 0.299 + green * 0.587 + blue * 0.114;
                        Log.e("luminance",luminance+"");
                        int primaryFontColor;
                        if (luminance > 150.0) {
                            primaryFontColor = Color.parseColor("#000000");
                        } else {
                            primaryFontColor = Color.parseColor("#ffffff");
                        }
                        // Colour, text colour and darkened shade go into one edit, so a single
                        // apply stores all three.
                        sharedPreferences.edit().putInt("PRIMARY_COLOR", colorFromDialog)
                                .putInt("PRIMARY_FONT_COLOR",primaryFontColor)
                                .putInt("PRIMARY_DARK_COLOR",ColorUtils.darken(colorFromDialog,12)).apply();
                        primary_color_circle.setColorFilter(colorFromDialog, PorterDuff.Mode.SRC_IN);
                        selectedPrimaryColor = colorFromDialog;
                        // The fields are updated before applyTheme, which reads them, so the
                        // drawer button, toolbar and title show the new colour at once.
                        primaryColor = colorFromDialog;
                        primaryDarkColor = ColorUtils.darken(colorFromDialog,12);
                        // SettingFragment.this is needed because the local primaryFontColor hides
                        // the field of the same name.
                        SettingFragment.this.primaryFontColor = primaryFontColor;
                        applyTheme();
                        onFragmentLoaded.setStatusBar(primaryDarkColor);
                        // The host is notified last, when the preferences already hold the new
                        // values.
                        onFragmentLoaded.onPrimaryColorChange();
                        return null;
                    }
                }).negativeButton(R.string.negative, "Cancel", new Function1<MaterialDialog, Unit>() {
                    @Override
                    public Unit invoke(MaterialDialog materialDialog) {
                        return null;
                    }
                }).show();
            }
        });
        accent_color.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                // Same seeding as the primary dialog: Done without a new pick saves the current
                // accent again.
                colorFromDialog = selectedAccentColor;
                MaterialDialog dialog = new MaterialDialog(context, MaterialDialog.getDEFAULT_BEHAVIOR());
                dialog = DialogColorChooserExtKt.colorChooser(dialog, ColorPalette.INSTANCE.getAccent(),
                        ColorPalette.INSTANCE.getAccentSub(), selectedAccentColor, false, false, false,
                        false, new Function2<MaterialDialog, Integer, Unit>() {
                            @Override
                            public Unit invoke(MaterialDialog materialDialog, Integer integer) {
                                colorFromDialog = integer;
                                return null;
                            }
                        });
                dialog.setButtonFont$com_afollestad_material_dialogs_core(Util.getFonts(context, selectedFont, 2));
                dialog.setTitleFont$com_afollestad_material_dialogs_core(Util.getFonts(context, selectedFont, 2));
                dialog.title(R.string.primary_color, "Accent Color").positiveButton(R.string.positive, "Done", new Function1<MaterialDialog, Unit>() {
                    @Override
                    public Unit invoke(MaterialDialog materialDialog) {
                        double red = Color.red(colorFromDialog);
                        double green = Color.green(colorFromDialog);
                        double blue = Color.blue(colorFromDialog);
                        // Same weighting and 150 cutoff as for the primary colour, but a bright
                        // accent gets the text colour "#171a24" instead of black.
                        double luminance = red * 0.299 + green * 0.587 + blue * 0.114;
                        int fontColor;
                        if (luminance > 150.0) {
                            fontColor = Color.parseColor("#171a24");
                        } else {
                            fontColor = Color.parseColor("#ffffff");
                        }
                        Log.e("luminance",luminance+"");
                        // Only the accent and its text colour are stored; unlike the primary
                        // colour, no darker shade is saved.
                        sharedPreferences.edit().putInt("ACCENT_COLOR", colorFromDialog)
                                .putInt("ACCENT_FONT_COLOR",fontColor).apply();
                        accent_color_circle.setColorFilter(colorFromDialog, PorterDuff.Mode.SRC_IN);
                        selectedAccentColor = colorFromDialog;
                        // Both checkboxes are recoloured; applyColor reads selectedAccentColor,
                        // set on the line above, and the accent font colour from Util.
                        applyColor(0);
                        applyColor(1);
                        onFragmentLoaded.onAccentColorChange();
                        return null;
                    }
                }).negativeButton(R.string.negative, "Cancel", new Function1<MaterialDialog, Unit>() {
                    @Override
                    public Unit invoke(MaterialDialog materialDialog) {
                        return null;
                    }
                }).show();
            }
        });
        // A new PowerMenu is built on each click, so its typeface and colours follow the current
        // font index and the primary colour read from Util.
        font_style.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                fontMenu = new PowerMenu.Builder(context)
                        .addItemList(list)
                        .setAnimation(MenuAnimation.DROP_DOWN)
                        .setMenuRadius(10f)
                        .setMenuShadow(10f)
                        .setTextColor(Util.getPrimaryColor(context))
                        .setTextGravity(Gravity.CENTER)
                        .setAutoDismiss(true)
                        .setTextTypeface(Util.getFonts(context, selectedFont, 2))
                        .setSelectedTextColor(Util.getPrimaryFontColor(context, "#171a24"))
                        .setMenuColor(Color.WHITE)
                        .setSelectedMenuColor(Util.getPrimaryColor(context))
                        .setOnMenuItemClickListener(SettingFragment.this)
                        .build();
                // Item clicks on this menu go to this fragment's onItemClick.
                fontMenu.showAsDropDown(font_family);
            }
        });
        start_page.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                // Item positions 0 to 3 are the values saved under SELECTED_START_PAGE, so the
                // addItem order fixes which page each stored number means.
                startPageMenu = new PowerMenu.Builder(context)
                        .addItem(new PowerMenuItem("Home", selectedStartPage == 0))
                        .addItem(new PowerMenuItem("Playlist", selectedStartPage == 1))
                        .addItem(new PowerMenuItem("Ringtone", selectedStartPage == 2))
                        .addItem(new PowerMenuItem("Background Theme", selectedStartPage == 3))
                        .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                        .setMenuRadius(10f)
                        .setMenuShadow(10f)
                        .setSize(800, getResources().getDimensionPixelSize(R.dimen._200sdp))
                        .setTextSize(14)
                        .setTextColor(Util.getPrimaryColor(context))
                        .setTextGravity(Gravity.CENTER)
                        .setAutoDismiss(true)
                        .setWidth(800)
                        .setTextTypeface(Util.getFonts(context, selectedFont, 2))
                        .setSelectedTextColor(Util.getPrimaryFontColor(context, "#171a24"))
                        .setMenuColor(Color.WHITE)
                        .setSelectedMenuColor(Util.getPrimaryColor(context))
                        .setOnMenuItemClickListener(new OnMenuItemClickListener<PowerMenuItem>() {
                            @Override
                            public void onItemClick(int p, PowerMenuItem item) {
                                selectedStartPage = p;
                                sharedPreferences.edit().putInt("SELECTED_START_PAGE", selectedStartPage).apply();
                                // Moves the highlight in the open menu instance so it matches the
                                // value just saved.
                                startPageMenu.setSelectedPosition(selectedStartPage);
                            }
                        })
                        .build();
                startPageMenu.showAtCenter(v);
            }
        });
        gesture.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                // The flag is flipped first, then saved, then the checkbox is redrawn from the new
                // value.
                selectedGesture = !selectedGesture;
                sharedPreferences.edit().putBoolean("GESUTRE", selectedGesture).apply();
                // Same steps as applyColor(0): load ic_checked into the box and fill its two named
                // paths with the accent and accent font colours.
                if (selectedGesture) {
                    VectorChildFinder vector = new VectorChildFinder(context, R.drawable.ic_checked, gesture_checkbox);
                    VectorDrawableCompat.VFullPath path1 = vector.findPathByName("background");
                    VectorDrawableCompat.VFullPath path2 = vector.findPathByName("upper");
                    path1.setFillColor(selectedAccentColor);
                    path2.setFillColor(Util.getAccentFontColor(context, "#171a24"));
                    gesture_checkbox.invalidate();
                } else
                    gesture_checkbox.setImageResource(R.drawable.checkbox_unselected);
                // The host receives the new gesture setting; the pause toggle below has no such
                // call and only saves its preference.
                onFragmentLoaded.slideTrackGesture(selectedGesture);
            }
        });
        pause.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                // Flip, save, redraw, in the same order as the gesture toggle, using the
                // PAUSE_AND_DETACH key.
                selectedPause = !selectedPause;
                sharedPreferences.edit().putBoolean("PAUSE_AND_DETACH", selectedPause).apply();
                if (selectedPause) {
                    VectorChildFinder vector = new VectorChildFinder(context, R.drawable.ic_checked, pause_checkbox);
                    VectorDrawableCompat.VFullPath path1 = vector.findPathByName("background");
                    VectorDrawableCompat.VFullPath path2 = vector.findPathByName("upper");
                    path1.setFillColor(selectedAccentColor);
                    path2.setFillColor(Util.getAccentFontColor(context, "#171a24"));
                    pause_checkbox.invalidate();
                } else
                    pause_checkbox.setImageResource(R.drawable.checkbox_unselected);
            }
        });
    }

    /**
     * Paints the drawer button, toolbar and title from primaryColor and primaryFontColor; it runs
     * at startup and after each primary-colour change, so those fields must be current first.
     */
    private void applyTheme() {
        // VectorChildFinder loads the menu vector into drawer_button; the paths named background
        // and upper are filled separately, and invalidate redraws the view with the new fills.
        VectorChildFinder vector = new VectorChildFinder(context, R.drawable.menu, drawer_button);
        VectorDrawableCompat.VFullPath path1 = vector.findPathByName("background");
        VectorDrawableCompat.VFullPath path2 = vector.findPathByName("upper");
        path1.setFillColor(primaryColor);
        path2.setFillColor(primaryFontColor);
        drawer_button.invalidate();
        toolbar.setBackgroundColor(primaryColor);
        // Both theme variants of the title get the same font colour, so the title keeps it across
        // a theme switch.
        title.setDarkThemeColor(primaryFontColor);
        title.setLightThemeColor(primaryFontColor);
    }

    /**
     * Puts the checked drawable into one checkbox and fills it with the accent colour; i of 0
     * means the gesture box, any other value the pause box.
     */
    private void applyColor(int i) {
        if (i == 0) {
            VectorChildFinder vector = new VectorChildFinder(context, R.drawable.ic_checked, gesture_checkbox);
            VectorDrawableCompat.VFullPath path1 = vector.findPathByName("background");
            VectorDrawableCompat.VFullPath path2 = vector.findPathByName("upper");
            path1.setFillColor(selectedAccentColor);
            path2.setFillColor(Util.getAccentFontColor(context, "#171a24"));
            gesture_checkbox.invalidate();
        } else {
            VectorChildFinder vector = new VectorChildFinder(context, R.drawable.ic_checked, pause_checkbox);
            VectorDrawableCompat.VFullPath path1 = vector.findPathByName("background");
            VectorDrawableCompat.VFullPath path2 = vector.findPathByName("upper");
            path1.setFillColor(selectedAccentColor);
            path2.setFillColor(Util.getAccentFontColor(context, "#171a24"));
            pause_checkbox.invalidate();
        }
    }

    /**
     * The parameter shadows the field; both callers pass the field, and setUpTextViews reads the
     * field rather than this parameter.
     */
    private void setUpTheme(int selectedTheme) {
        setUpTextViews();
        // Value 0 turns the switch on, which its listener maps to THEME_DARK, and uses the plain
        // border and button drawables; any other value turns it off and uses the _light drawables
        // and the other overlay colour.
        if (selectedTheme == 0) {
            theme_switch.setChecked(true);
            theme_image.setColorFilter(Color.parseColor("#c0c1c4"), PorterDuff.Mode.SRC_IN);
            sensor_image.setColorFilter(Color.parseColor("#c0c1c4"), PorterDuff.Mode.SRC_IN);
            primary_border.setImageResource(R.drawable.circle_border);
            accent_border.setImageResource(R.drawable.circle_border);
            primary_color.setBackgroundColor(Color.parseColor("#14FFFFFF"));
            accent_color.setBackgroundColor(Color.parseColor("#14FFFFFF"));
            font_style.setBackgroundColor(Color.parseColor("#14FFFFFF"));
            font_family.setBackgroundResource(R.drawable.home_button_bg_unselected);
            other.setBackgroundColor(Color.parseColor("#14FFFFFF"));
        } else {
            theme_switch.setChecked(false);
            theme_image.setColorFilter(Color.parseColor("#363636"), PorterDuff.Mode.SRC_IN);
            sensor_image.setColorFilter(Color.parseColor("#363636"), PorterDuff.Mode.SRC_IN);
            primary_border.setImageResource(R.drawable.circle_border_light);
            accent_border.setImageResource(R.drawable.circle_border_light);
            primary_color.setBackgroundColor(Color.parseColor("#14000000"));
            accent_color.setBackgroundColor(Color.parseColor("#14000000"));
            font_style.setBackgroundColor(Color.parseColor("#14000000"));
            font_family.setBackgroundResource(R.drawable.home_button_bg_unselected_light);
            other.setBackgroundColor(Color.parseColor("#14000000"));
        }
    }

    /**
     * Pushes the current theme id to every ThemeTextView collected in textViews.
     */
    private void setUpTextViews() {
        for (int i = 0; i < textViews.size(); i++) {
            textViews.get(i).setTheme(selectedTheme);
        }
    }

    // PowerMenu
    @Override
    public void onItemClick(int position, PowerMenuItem item) {
        // position indexes fonts, because the menu items were built from that list in the same
        // order, and it is saved as CURRENT_FONT.
        sharedPreferences.edit().putInt("CURRENT_FONT", position).apply();
        selectedFont = position;
        fontMenu.setSelectedPosition(position);
        font_family.setText(item.getTitle());
        // Local text views are refreshed before the host is told, and the host receives the index,
        // not the font name.
        setUpTextViewsFont();
        onFragmentLoaded.setFonts(position);
    }

    // Fonts
    private void setUpTextViewsFont() {
        // Each text view gets selectedFont, which onItemClick sets before calling this.
        for (int i = 0; i < textViews.size(); i++) {
            textViews.get(i).setFontFamily(selectedFont);
        }
    }
}
