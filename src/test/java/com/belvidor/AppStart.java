/*
 * Runs the app under Robolectric from its launcher activity to the home screen and reports what
 * appears. The splash is set up with a MAIN intent, and the main looper is advanced so the
 * splash's delayed work runs. The activity the splash starts is then built and made visible. Once
 * a banner has an image, the test prints the visible texts, drawer titles and banner count, and
 * draws the window into a PNG. The title check is its only assertion.
 */
package com.belvidor;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host: the backend stand-in, then SplashScreen as the launcher opens it with its
 * permissions granted, then the home screen it leads to, printed as text and drawn to target/home.png.
 * Run it with the README's start command (it is not part of the test run).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart extends BackendTestBase {

    @Test
    public void start() throws Exception {
        // Raising the java.util.logging logger named after OkHttpClient to WARNING drops its info
        // records, so the printed output holds only the screen report.
        Logger.getLogger(OkHttpClient.class.getName()).setLevel(Level.WARNING);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CAMERA);
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class,
                new Intent(Intent.ACTION_MAIN).setClass(context(), SplashScreen.class)).setup();
        // Advancing the main looper by 2500 ms runs tasks the splash posted within that delay. The
        // activity the splash started is then read from its shadow.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        // visible() attaches the window so its views are measured and laid out, which gives the
        // decor view the size the bitmap needs.
        AppCompatActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        ViewGroup slider = home.findViewById(R.id.slider);
        // The first slider child's first child must hold a drawable, which shows that a banner
        // image has loaded.
        waitFor("the banners", () -> slider.getChildCount() > 0
                && ((ImageView) ((ViewGroup) slider.getChildAt(0)).getChildAt(0)).getDrawable() != null);

        StringBuilder texts = new StringBuilder("Screen: " + home.getClass().getSimpleName() + "\nTitle: "
                + home.getSupportActionBar().getTitle() + "\n");
        collectTexts(home.getWindow().getDecorView(), texts);
        Menu drawer = ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu();
        for (int i = 0; i < drawer.size(); i++) texts.append("Drawer: ").append(drawer.getItem(i).getTitle()).append('\n');
        texts.append("Banners: ").append(slider.getChildCount()).append('\n');
        System.out.print(texts);

        View root = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode makes draw produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Drawn: target/home.png (" + root.getWidth() + "x" + root.getHeight() + ")");
        assertEquals("Home", home.getSupportActionBar().getTitle().toString());
    }

    /**
     * Walks the view tree depth first, each parent before its children. A view that is not VISIBLE
     * is skipped along with its whole subtree, and a TextView with empty text adds no line.
     */
    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("Text: ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
