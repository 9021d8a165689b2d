/*
 * Collects app-wide helpers and mutable static state. The helpers cover storage roots and file
 * URIs, font asset path lists and typeface loading, a toast shortcut, a page intent that picks
 * between an app and the web, and window setup for dialogs and orientation. The static fields form
 * one store shared across the process; nothing here resets them, so a value set on one screen is
 * still seen on the next. Several helpers branch on Build.VERSION.SDK_INT, so the same call
 * returns different paths or URIs on different API levels.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.tordetra.views.ResizableTextLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class AppUtils {
    /**
     * True below API 29, the same cut-off that getStorageRoot uses to choose between shared and
     * app-specific storage.
     */
    public final static boolean legacyStorage = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    /**
     * A system property with this name overrides the default. Without it, API 22 and lower get the
     * http form and later levels get the https form of the same address.
     */
    public final static String baseUrl = System.getProperty("poster.baseUrl",
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 ? "http://poster-assets.example/appres/" : "https://poster-assets.example/appres/");
    /**
     * These are raw, non-generic lists, so any element type is accepted and readers must cast.
     */
    public final static List cachedItems = new ArrayList();
    public static Typeface typeface;
    public static List items;
    public static boolean editingText = false;
    public static boolean bgFromDevice = false;
    public static int requestCodeA = 2010;
    public static int requestCodeB = 2011;
    public static int rotationX, clickCount, shownCount, rotationY, rotation, index, textGravity, yOffset;
    public static boolean addingText = false;
    public static String layerText;
    public static int pendingStyle;
    public static int typefaceStyle, underlineState;
    /**
     * Starting text settings. As statics they keep the last value written until the process ends.
     */
    public static int letterSpacing = 1, lineSpacing = 8, textSize = 25;
    public static ResizableTextLayout postView;
    public static boolean isPremium = false;
    public static boolean isRated = false;
    public static int lastMenuIndex;
    public static int stickerCount;

    /**
     * From API 24 a content URI is built through FileProvider, whose authority must be the package
     * name plus ".fileProvider". The file must also lie under one of the provider's configured
     * paths, or the call throws IllegalArgumentException. Older levels get a plain file URI.
     */
    public static Uri getFileUri(Context ctx, File f) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileProvider", f)
                : Uri.fromFile(f);
    }

    /**
     * Maps script style numbers 1 to 8 to asset-relative font paths. Any other number, including
     * 0, gets the default list, which is the style 3 list without its last entry. A new array is
     * built on each call, so changing it affects no other caller.
     */
    public static String[] getFontPaths(int style) {
        String[] paths;
        switch (style) {
            case 1:
                paths = new String[]{
                        "english/english01.otf", "english/english02.otf", "english/english03.otf", "english/english04.otf", "english/english05.ttf",
                        "english/english06.ttf", "english/english07.ttf", "english/english08.ttf", "english/english09.ttf", "english/english10.ttf",
                        "english/english11.ttf", "english/english12.ttf", "english/english13.ttf", "english/english14.ttf", "english/english15.ttf",
                        "english/english16.ttf", "english/english17.ttf", "english/english18.ttf", "english/english19.ttf", "english/english20.ttf",
                        "english/english21.ttf", "english/english22.ttf", "english/english23.ttf", "english/english24.ttf", "english/english25.ttf",
                        "english/english26.ttf", "english/english27.ttf", "english/english28.ttf", "english/english29.ttf",
                        "mixed/themachine.ttf", "mixed/carton.ttf", "mixed/dsleter.ttf", "mixed/edbsi.ttf", "mixed/egyptienne.ttf", "mixed/ferroroso.ttf",
                        "mixed/flash.ttf", "mixed/fruitopia.ttf", "mixed/quadaptor.ttf", "mixed/sportsnight.ttf"
                };
                break;
            case 2:
                paths = new String[]{
                        "arabic/arabic01.ttf", "arabic/arabic02.ttf", "arabic/arabic03.ttf", "arabic/arabic04.ttf", "arabic/arabic05.ttf",
                        "arabic/arabic06.ttf", "arabic/arabic07.ttf", "arabic/arabic08.ttf", "arabic/arabic09.ttf", "arabic/arabic10.ttf",
                        "arabic/arabic11.otf", "arabic/arabic12.ttf", "arabic/arabic13.otf", "arabic/arabic14.ttf", "arabic/arabic15.otf",
                        "arabic/arabic16.otf", "arabic/arabic17.otf", "arabic/arabic18.ttf", "arabic/arabic19.ttf", "arabic/arabic20.ttf",
                        "arabic/arabic21.ttf", "arabic/arabic22.ttf", "arabic/arabic23.otf", "arabic/arabic24.ttf", "arabic/arabic25.otf",
                        "arabic/arabic26.otf", "mixed/urdufont.ttf", "mixed/Iqram.ttf", "mixed/khatesulas.ttf",
                        "mixed/sulus.ttf", "mixed/makkah.ttf", "mixed/rouqa.ttf", "mixed/talat.ttf",
                        "mixed/tradarabic.ttf", "mixed/akram.ttf", "mixed/aseer.ttf"
                };
                break;
            case 3:
                paths = new String[]{
                        "mixed/urdufont.ttf", "mixed/Iqram.ttf", "mixed/khatesulas.ttf",
                        "mixed/sulus.ttf", "mixed/diwani.ttf", "mixed/makkah.ttf", "mixed/rouqa.ttf",
                        "mixed/talat.ttf", "mixed/tradarabic.ttf", "mixed/akram.ttf", "mixed/aseer.ttf",
                        "mixed/Bkaveh.ttf"
                };
                break;
            case 4:
                paths = new String[]{
                        "mixed/urdufont.ttf", "mixed/urdu09.ttf", "mixed/urdu17.ttf",
                        "mixed/Iqram.ttf", "mixed/khatesulas.ttf", "mixed/sulus.ttf",
                        "mixed/diwani.ttf", "mixed/makkah.ttf", "mixed/rouqa.ttf",
                        "mixed/talat.ttf", "mixed/tradarabic.ttf", "mixed/akram.ttf",
                        "mixed/aseer.ttf", "mixed/Bkaveh.ttf", "arabic/arabic18.ttf"
                };
                break;
            case 5:
                paths = new String[]{
                        "hindi/aparaj.ttf", "hindi/cdacotygn.ttf", "hindi/mangal.ttf"
                };
                break;
            case 6:
                paths = new String[]{
                        "sindi/abanbold.ttf", "sindi/asvcodarbold.ttf", "sindi/asvcodarregular.ttf"
                };
                break;
            case 7:
                paths = new String[]{
                        "pashto/fedraarabicregular.ttf",
                        "pashto/helveticaneuebold.ttf", "pashto/homabold.ttf", "pashto/kapisa.ttf",
                        "pashto/swat.ttf", "pashto/BahijAban.ttf"
                };
                break;
            case 8:
                paths = new String[]{
                        "symbol/symb_01.ttf", "symbol/symb_02.ttf", "symbol/symb_03.ttf", "symbol/symb_04.ttf",
                        "symbol/symb_05.ttf", "symbol/symb_06.otf", "symbol/symb_07.ttf", "symbol/symb_08.ttf",
                        "symbol/symb_09.ttf"
                };
                break;
            default:
                paths = new String[]{
                        "mixed/urdufont.ttf", "mixed/Iqram.ttf", "mixed/khatesulas.ttf",
                        "mixed/sulus.ttf", "mixed/diwani.ttf", "mixed/makkah.ttf", "mixed/rouqa.ttf",
                        "mixed/talat.ttf", "mixed/tradarabic.ttf", "mixed/akram.ttf", "mixed/aseer.ttf"
                };
                break;
        }
        return paths;
    }

    public static Typeface loadTypeface(Context context, int fontIndex) {
        // Index 0, and any index outside 1 to 3, keeps this default. Index 2 loads the same file a
        // second time.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "mixed/urdufont.ttf");
        if (fontIndex == 1) {
            tf = Typeface.createFromAsset(context.getAssets(), "mixed/makkah.ttf");
        } else if (fontIndex == 2) {
            tf = Typeface.createFromAsset(context.getAssets(), "mixed/urdufont.ttf");
        } else if (fontIndex == 3) {
            tf = Typeface.createFromAsset(context.getAssets(), "english/Robot.ttf");
        }
        return tf;
    }

    public static String getStorageRoot(Context ctx) {
        String root;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            root = Environment.getExternalStorageDirectory() + "/";
        else
            root = ctx.getExternalFilesDir(null) + "/";
        return root;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Probes for the package named below. If it is installed, the intent opens the page through
     * the custom scheme URI. Otherwise getPackageInfo throws NameNotFoundException and the catch
     * returns a view intent for the web page. Any other exception takes the same fallback.
     */
    public static Intent facebookIntent(Context ctx) {
        String facebookUrl = "https://www.facebook.com/sample.page";
        String facebookScheme = "fb://page/000000000000000";
        Intent facebookIntent;
        try {
            ctx.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookScheme));
        } catch (Exception e) {
            facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
        }
        return facebookIntent;
    }

    /**
     * Call this after the activity's window exists. The window height is left as it was.
     */
    public static void setupDialogWindow(Activity activity) {
        Window window = activity.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width is 98 percent of the screen width, truncated: 1080 px gives 1058.
        params.width = (int) (dm.widthPixels * 0.98);
        window.setAttributes(params);
    }

    public static void lockOrientation(Activity activity) {
        // Only API 26 exactly is left with an unspecified orientation. Every other level is forced
        // to portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
