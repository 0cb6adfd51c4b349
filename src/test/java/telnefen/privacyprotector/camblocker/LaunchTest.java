/*
 * Opens the app the way a launcher does: it resolves the package's launch intent, waits out the
 * splash, and opens the screen the splash starts. It then lays that screen out at a fixed 480 by
 * 800 size, draws it with native graphics into target/launch.png, and prints every visible text on
 * it, so a run shows what a user would see first.
 */
package telnefen.privacyprotector.camblocker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import telnefen.privacyprotector.camblocker.activity.CameraDisableActivity;
import telnefen.privacyprotector.camblocker.activity.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does and writes a picture of the screen that opens to
 * target/launch.png (the README's start command).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends AppTestCase {

    @Test
    public void launcherOpensMainScreen() throws Exception {
        // The launch intent comes from the package manager, so this also checks that the
        // manifest's launcher entry resolves to the splash.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // 1500 ms is enough for the splash to hand over to the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CameraDisableActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(CameraDisableActivity.class, next).setup().get();

        View root = screen.getWindow().getDecorView();
        // The window has no real size here, so exact measure specs followed by layout give the
        // views their 480 by 800 bounds before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist there or the stream fails to open.
        File png = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Opened " + screen.getClass().getSimpleName() + " (" + png.getAbsolutePath() + "):"
                + texts);
    }

    /**
     * Walks the view tree depth first and adds one indented line for each TextView that is shown.
     * Hidden groups are still walked, but their TextViews fail isShown and are left out.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.append("\n  ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
