/*
 * Runs as a single test that follows the app's activity chain from the launcher until a
 * MainActivity is up, printing each class as it starts. It then waits until the name or claim of
 * any radio in the application's web radio list shows as visible text, prints all visible texts,
 * and renders the main window into a PNG file. Native graphics mode makes the bitmap hold real
 * drawn pixels.
 */
package fr.synonia.nrj;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.models.WebRadios;

/**
 * The start command (see README): runs the app from its launcher activity until the main screen
 * shows one of the server's radios, prints the texts on screen and saves target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Rule
    public AppTestSupport support = new AppTestSupport();

    @Test
    public void start() throws Exception {
        Activity activity = AppTestSupport.launch();
        System.out.println("Started " + activity.getClass().getName());
        // Each turn waits up to 30 s for the next activity, so a chain that never reaches the main
        // screen ends in startNext's timeout.
        while (!(activity instanceof MainActivity)) {
            activity = AppTestSupport.startNext();
            System.out.println("Started " + activity.getClass().getName());
        }
        Activity main = activity;
        AppTestSupport.waitFor("the server's radios on screen", () -> {
            // With an empty radio list the condition stays false, and waitFor fails after 30 s.
            for (WebRadios radio : BaseApplication.getWebRadioList()) {
                List<String> texts = AppTestSupport.visibleTexts(main);
                if (texts.contains(radio.getName()) || texts.contains(radio.getClaim())) {
                    return true;
                }
            }
            return false;
        });
        System.out.println("Texts on screen:");
        for (String text : AppTestSupport.visibleTexts(main)) {
            System.out.println("  " + text);
        }
        View screen = main.getWindow().getDecorView();
        // The qualifiers give a 720 by 1280 px screen (360 by 640 dp at 2 px per dp); the size is
        // read from the decor view that setup() has laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }
}
