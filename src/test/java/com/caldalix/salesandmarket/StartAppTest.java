/*
 * Runs the launcher flow under Robolectric with native graphics. It resolves the package's launch
 * intent, checks that the intent targets MainActivity and starts that activity through its
 * lifecycle. It then asserts that the login panel and its fields are visible, and renders the
 * window to a 1080×1920 PNG.
 */
package com.caldalix.salesandmarket;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.caldalix.salesandmarket.ui.MainActivity;
import com.caldalix.salesandmarket.util.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The README's start command: the launcher activity starts with the app's Application class,
 * shows its login panel, and a screenshot of it is written to target/screenshots/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTest {

    @Test
    public void launcherShowsLoginPanel() throws Exception {
        // The launch intent comes from the manifest's launcher entry, so the assert below fails if
        // another activity becomes the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start, resume and visible, so the views checked below are attached
        // and isShown can report true.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertTrue(main.getApplication() instanceof MyApplication);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutAccount).getVisibility());
        assertTrue(main.findViewById(R.id.eTxtUser).isShown());
        assertTrue(main.findViewById(R.id.txtlogin).isShown());

        // The decor view is measured and laid out at a fixed phone-sized frame so that draw has
        // real bounds; native graphics mode makes the drawn pixels real.
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        // The mkdirs result is ignored; opening the stream below is what succeeds or throws.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
