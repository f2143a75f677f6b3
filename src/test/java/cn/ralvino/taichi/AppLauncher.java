/*
 * Resolves the launcher activity through the package manager instead of naming it, so it starts
 * whichever activity the manifest marks for the launcher, provided that activity is a
 * MainActivity. The main looper is advanced by simulated time, so posts delayed up to two seconds
 * run at once. describe walks the view tree depth first and skips hidden branches.
 */
package cn.ralvino.taichi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.ralvino.taichi.view.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as Android's launcher does (README: the start command): the launcher intent of the
 * manifest, the splash's 2 s, then prints what was loaded and shown and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the launcher activity is not a MainActivity, so
        // a wrong manifest fails the test here.
        MainActivity activity = (MainActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class), launch).setup().get();
        // Advances Robolectric's clock by two seconds and runs everything that falls due, without
        // real waiting.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        WebView web = activity.findViewById(R.id.main_wb);
        // shadowOf reports the URL last passed to loadUrl; Robolectric's WebView does not fetch or
        // render pages itself.
        System.out.println("loaded: " + shadowOf(web).getLastLoadedUrl());
        View root = activity.getWindow().getDecorView();
        System.out.println("screen:");
        describe(root, "  ");
        // setup has laid out the decor view, so its size is the simulated screen; NATIVE graphics
        // mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the test run's working directory; the target folder
        // must exist or FileOutputStream throws.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    private static void describe(View view, String indent) {
        // A view that is not VISIBLE is skipped with all its children, so GONE and INVISIBLE
        // branches never appear in the printout.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id print none; others print their resource entry name, e.g. #main_wb.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Each line has the class name, optional id and quoted text, then the laid-out width x
        // height in pixels.
        System.out.println(indent + view.getClass().getSimpleName() + id + text + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of depth adds two spaces of indent.
                describe(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
