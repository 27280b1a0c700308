/*
 * Drives the start by hand: the main looper runs only on idle() or idleFor(), the use-instructions
 * dialog is found through ShadowDialog, and permissions are granted in the shadow before
 * onRequestPermissionsResult is called directly. MainActivity is built from the intent
 * LoadingActivity records once four seconds of looper time have passed. Native graphics mode and
 * fixed qualifiers give real pixels at 360 by 640 dp at xhdpi (density 2), so the screens come out
 * about 720 by 1280 pixels.
 */
package net.cybelia.guess.movie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import net.cybelia.guess.movie.activity.LoadingActivity;
import net.cybelia.guess.movie.activity.MainActivity;

/**
 * The app's start: launches LoadingActivity as a phone's launcher would, with the server
 * stand-in's sample data, agrees to the use instructions, grants the permissions as the system
 * dialog would, and reaches MainActivity, saving a picture of each screen under target/screens.
 * Run it with the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent resolves to the manifest's launcher activity, as a phone's launcher
        // would.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity loading = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
        // Runs posted work, such as showing the instructions dialog, before the first picture is
        // taken.
        shadowOf(Looper.getMainLooper()).idle();
        save(loading, "1_use_instructions");

        Dialog instructions = ShadowDialog.getLatestDialog();
        instructions.findViewById(R.id.button2).performClick();        // 同意
        shadowOf(Looper.getMainLooper()).idle();

        // Granting in the shadow makes later permission checks pass; new int[] is all zeros, and 0
        // is PackageManager.PERMISSION_GRANTED for each entry.
        shadowOf(app).grantPermissions(LoadingActivity.PERMISSIONS);
        int[] granted = new int[LoadingActivity.PERMISSIONS.length];
        loading.onRequestPermissionsResult(LoadingActivity.PERMISSION_REQUEST_CODE, LoadingActivity.PERMISSIONS, granted);
        save(loading, "2_loading");
        // Moves the looper clock forward four seconds so that delayed posts due by then run,
        // including the one that starts the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        // Robolectric only records started activities, so MainActivity is built here from that
        // intent.
        Intent next = shadowOf(loading).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        save(main, "3_main");
    }

    /**
     * Draws the activity's window, and the dialog showing over it, into target/screens/NAME.png.
     */
    static void save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the decor must already be laid out,
        // which setup() does.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // The latest dialog may already be dismissed, so it is drawn only while it shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogDecor = dialog.getWindow().getDecorView();
            // Alpha 0x99 (153 of 255, about 60%) dims the screen behind the dialog.
            canvas.drawColor(Color.argb(0x99, 0, 0, 0));
            // Centres the dialog: a 720 px wide decor and a 600 px wide dialog shift it by 60 px;
            // dividing by 2f keeps the half pixel that integer division would drop.
            canvas.translate((decor.getWidth() - dialogDecor.getWidth()) / 2f, (decor.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
        }
        // The relative path resolves against the working directory of the run.
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getAbsolutePath());
    }
}
