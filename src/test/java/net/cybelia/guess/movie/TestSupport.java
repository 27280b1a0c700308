package net.cybelia.guess.movie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import cn.bmob.v3.Bmob;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import net.cybelia.guess.movie.litepal.LocalOnlineConfig;

/**
 * Helpers shared by the tests: the server stand-in's data, the online config cache and the main
 * looper, which Robolectric keeps paused.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Gives the server stand-in these tables (JSON, single quotes allowed) in place of the sample.
     */
    public static void server(String json) throws Exception {
        // The file is removed when the JVM exits.
        File file = File.createTempFile("bmob", ".json");
        file.deleteOnExit();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            // Every single quote becomes a double quote, so values passed in cannot contain an
            // apostrophe.
            writer.write(json.replace('\'', '"'));
        }
        String sample = System.getProperty(Bmob.DATA_PROPERTY);
        // The path is set only for this initialize and the earlier value is put back afterwards,
        // so later initializations read the sample again.
        System.setProperty(Bmob.DATA_PROPERTY, file.getPath());
        Bmob.initialize(RuntimeEnvironment.getApplication(), "test");
        System.setProperty(Bmob.DATA_PROPERTY, sample);
    }

    /**
     * A question row of the Question table.
     */
    public static String question(String id, String name, boolean visible, String updatedAt) {
        // visible goes in unquoted, as a JSON boolean; the stills URL names a file that does not
        // exist.
        return "{'objectId':'" + id + "','name':'" + name + "','visibility':" + visible
                + ",'stills':{'filename':'1.png','url':'file:///nonexistent/1.png'},'updatedAt':'" + updatedAt + "'}";
    }

    /**
     * Stores a row in the local online config cache, as OnlineConfigAgent does after a fetch.
     */
    public static void config(String key, String value, String type) {
        // The objectId is "id" plus the key; both timestamps are fixed.
        new LocalOnlineConfig("id" + key, key, value, type, null, "2026-01-01 00:00:00", "2026-01-01 00:00:00").save();
    }

    /**
     * Turns the online ad switch on, as the block_ads row that a first fetch adds does.
     */
    public static void adsOn() {
        config("block_ads9", "nothing", "string");
    }

    /**
     * Runs what the main looper and the background threads have to do, with time standing still.
     */
    public static void idle() throws InterruptedException {
        // 20 passes with a 10 ms sleep give background threads about 200 ms to post back, while
        // the looper's clock never moves.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static void idleFor(long millis) throws InterruptedException {
        // Moves the clock first, then drains whatever that released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so tests can assertNull(dialog()).
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static String dialogMessage() {
        // Throws NullPointerException when no dialog is showing.
        return ((TextView) dialog().findViewById(R.id.dialogMessage)).getText().toString();
    }

    public static void click(Dialog dialog, int id) throws InterruptedException {
        dialog.findViewById(id).performClick();
        idle();
    }

    public static void click(View view) throws InterruptedException {
        view.performClick();
        idle();
    }

    public static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
