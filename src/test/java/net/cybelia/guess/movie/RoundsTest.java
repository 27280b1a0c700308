/*
 * Checks RoundsActivity against question rows served through TestSupport.server: the grid shows
 * one cell per visible question, cells at positions up to the stored rounds value show their
 * one-based number and later ones an image, an open cell starts GameActivity, a locked one toasts,
 * and an "event_rounds_change" post redraws the cells.
 */
package net.cybelia.guess.movie;

import static net.cybelia.guess.movie.TestSupport.idle;
import static net.cybelia.guess.movie.TestSupport.question;
import static net.cybelia.guess.movie.TestSupport.server;
import static net.cybelia.guess.movie.TestSupport.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.cybelia.guess.movie.activity.GameActivity;
import net.cybelia.guess.movie.activity.RoundsActivity;
import net.cybelia.guess.movie.util.ConfigManager;

@RunWith(RobolectricTestRunner.class)
public class RoundsTest {

    /**
     * Runs the full activity lifecycle, then idle() so the background load and its main-looper
     * posts finish before the caller reads any view.
     */
    private RoundsActivity open(String json) throws Exception {
        server(json);
        RoundsActivity activity = Robolectric.buildActivity(RoundsActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void showsACellPerVisibleQuestionAndPlaysTheOpenOnes() throws Exception {
        // With rounds set to 1, positions 0 and 1 are playable and position 2 is locked.
        new ConfigManager(RuntimeEnvironment.getApplication()).setRounds(1);
        // Row "d" has visibility false, so only three of the four rows become cells.
        RoundsActivity activity = open("{'Question':[" + question("a", "霸王别姬", true, "1") + ","
                + question("b", "大话西游", true, "2") + "," + question("c", "让子弹飞", true, "3") + ","
                + question("d", "无间道", false, "4") + "]}");
        GridView grid = (GridView) activity.findViewById(R.id.gridRounds);
        assertEquals(3, grid.getAdapter().getCount());
        // The label counts visible questions (3), not rows (4).
        assertEquals(string(R.string.rounds_count_format, "3"), ((Button) activity.findViewById(R.id.btnRight)).getText().toString());
        assertEquals("2", ((TextView) grid.getAdapter().getView(1, null, grid)).getText().toString());
        assertEquals(ImageView.class, grid.getAdapter().getView(2, null, grid).getClass());

        // Position 1 is within rounds 1, so the game starts with extra_rounds equal to the clicked
        // position.
        grid.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("extra_rounds", -1));

        grid.performItemClick(null, 2, 2);
        assertEquals(string(R.string.lock_rounds_error), ShadowToast.getTextOfLatestToast());
        // The intent from the earlier click was already taken at 55, so null here means the locked
        // click started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        new ConfigManager(RuntimeEnvironment.getApplication()).setRounds(2);
        // The cell is read straight after post without idle(), so the redraw must happen during
        // the post itself.
        EventBus.getDefault().post("event_rounds_change");
        assertEquals("3", ((TextView) grid.getAdapter().getView(2, null, grid)).getText().toString());
    }

    @Test
    public void noQuestionsOrAServerErrorShowTheEmptyText() throws Exception {
        RoundsActivity activity = open("{'Question':[]}");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textEmpty).getVisibility());
        // A reply with no Question table at all shows the same empty text as an empty table.
        activity = open("{}");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textEmpty).getVisibility());
    }
}
