/*
 * Robolectric tests for the game screen. Each test feeds a JSON question list to the server
 * helper, starts GameActivity, then taps option and answer cells and checks titles, points, saved
 * rounds, toasts, popups and dialogs. The spell helper types an answer by tapping matching visible
 * options, and popup returns the latest popup only while it is showing. The expectations cover
 * right and wrong answers, question order, traditional-script titles, the paid answer button, the
 * finished and no-data cases, saving the stills for help with and without storage permission, and
 * opening the points screen.
 */
package net.cybelia.guess.movie;

import static net.cybelia.guess.movie.TestSupport.click;
import static net.cybelia.guess.movie.TestSupport.dialog;
import static net.cybelia.guess.movie.TestSupport.dialogMessage;
import static net.cybelia.guess.movie.TestSupport.idle;
import static net.cybelia.guess.movie.TestSupport.question;
import static net.cybelia.guess.movie.TestSupport.server;
import static net.cybelia.guess.movie.TestSupport.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import net.cybelia.guess.movie.activity.GameActivity;
import net.cybelia.guess.movie.activity.PointsActivity;
import net.cybelia.guess.movie.data.KeyData;
import net.cybelia.guess.movie.util.ConfigManager;
import net.cybelia.guess.movie.util.NormalUtils;
import net.cybelia.guess.movie.util.PointsManager;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * The Robolectric application, used for settings, the popup lookup and permission grants.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Serves the given question objects, creates and sets up the activity, then calls idle before
     * returning so pending work runs before the test inspects the views.
     */
    private GameActivity play(String questions) throws Exception {
        server("{'Question':[" + questions + "]}");
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Taps, for each character, a visible option that holds it.
     */
    private static void spell(GameActivity activity, String answer) throws InterruptedException {
        // Picks the first visible option holding each character. An option used to fill a cell is
        // invisible, as the wrong-answer test checks, so a repeated character takes another copy.
        GridLayout options = (GridLayout) activity.findViewById(R.id.gridOptions);
        for (char c : answer.toCharArray()) {
            for (int i = 0; i < options.getChildCount(); i++) {
                View option = options.getChildAt(i);
                // If no visible option matches, nothing is tapped, and that character's cell stays
                // empty.
                if (option.getVisibility() == View.VISIBLE && ((KeyData) option.getTag()).getKey() == c) {
                    click(option);
                    break;
                }
            }
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private PopupWindow popup() {
        // Null when no popup was shown or the latest one is closed, so a missing popup fails the
        // test with a NullPointerException at getContentView.
        PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    @Test
    public void playsAQuestionThroughToTheRightAnswer() throws Exception {
        // Two visible questions; the first round must show the four-character title with four
        // answer cells and twenty-one option cells.
        GameActivity activity = play(question("q1", "霸王别姬", true, "2026-01-01 00:00:00") + ","
                + question("q2", "大话西游", true, "2026-01-02 00:00:00"));
        assertEquals(string(R.string.rounds_format, "1"), text(activity.findViewById(R.id.textTitle)));
        assertEquals(4, ((GridLayout) activity.findViewById(R.id.gridAnswer)).getChildCount());
        assertEquals(21, ((GridLayout) activity.findViewById(R.id.gridOptions)).getChildCount());

        spell(activity, "霸王别姬");
        // A right answer must award one point, show it on the coin button, save one played round
        // and open a popup that repeats the answer.
        assertEquals(1, PointsManager.getInstance().queryPoints());
        assertEquals("1", text(activity.findViewById(R.id.btnRight)));
        assertEquals(1, new ConfigManager(mApp).getRounds());
        View correct = popup().getContentView();
        assertEquals(string(R.string.answer_format, "霸王别姬"), text(correct.findViewById(R.id.textAnswer)));

        // The next-question button must move the title to round 2; after the second answer, the
        // no-play button must close the activity.
        click(correct.findViewById(R.id.btnNextQuestion));
        assertEquals(string(R.string.rounds_format, "2"), text(activity.findViewById(R.id.textTitle)));
        spell(activity, "大话西游");
        click(popup().getContentView().findViewById(R.id.btnNoPlay));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongAnswerStaysAndAFilledCellGivesItsCharacterBack() throws Exception {
        GameActivity activity = play(question("q1", "无间道", true, "2026-01-01 00:00:00"));
        GridLayout options = (GridLayout) activity.findViewById(R.id.gridOptions);
        StringBuilder wrong = new StringBuilder();
        // Collects the first three options whose characters are not in the three-character title,
        // so the spelled guess fills every cell and is wrong.
        for (int i = 0; wrong.length() < 3; i++) {
            char c = ((KeyData) options.getChildAt(i).getTag()).getKey();
            if ("无间道".indexOf(c) < 0) {
                wrong.append(c);
            }
        }
        spell(activity, wrong.toString());
        // A full wrong guess must show the answer_error toast and award nothing.
        assertEquals(string(R.string.answer_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, PointsManager.getInstance().queryPoints());

        // The middle answer cell's tag is the KeyData of the option that filled it. That option is
        // invisible while used, and tapping the cell must empty the cell and show the option
        // again.
        TextView cell = (TextView) ((GridLayout) activity.findViewById(R.id.gridAnswer)).getChildAt(1);
        KeyData key = (KeyData) cell.getTag();
        assertEquals(View.INVISIBLE, key.getTextView().getVisibility());
        click(cell);
        assertEquals("", cell.getText().toString());
        assertEquals(View.VISIBLE, key.getTextView().getVisibility());
    }

    @Test
    public void questionsAreTheVisibleOnesByUpdateTimeAfterThePlayedRounds() throws Exception {
        // One round is already played, so the second visible question by update time must come up.
        new ConfigManager(mApp).setRounds(1);
        // Served out of order with q0 hidden: the visible ones sorted are q1, q2, q3, so round 2
        // is q2, and solving it saves 2 rounds.
        GameActivity activity = play(question("q3", "让子弹飞", true, "2026-01-03 00:00:00") + ","
                + question("q0", "流浪地球", false, "2026-01-00 00:00:00") + ","
                + question("q1", "霸王别姬", true, "2026-01-01 00:00:00") + ","
                + question("q2", "无间道", true, "2026-01-02 00:00:00"));
        assertEquals(string(R.string.rounds_format, "2"), text(activity.findViewById(R.id.textTitle)));
        spell(activity, "无间道");
        assertEquals(2, new ConfigManager(mApp).getRounds());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void aTraditionalChineseDeviceGetsTheTitleInItsScript() throws Exception {
        // Under a zh-rTW locale the simplified title is translated, so only the traditional
        // spelling scores.
        GameActivity activity = play(question("q1", "无间道", true, "2026-01-01 00:00:00"));
        spell(activity, "無間道");
        assertEquals(1, PointsManager.getInstance().queryPoints());
    }

    @Test
    public void theAnswerButtonSpendsFivePoints() throws Exception {
        GameActivity activity = play(question("q1", "霸王别姬", true, "2026-01-01 00:00:00"));
        // With no points, the answer button must refuse with the point_no_enough toast.
        click(activity.findViewById(R.id.btnAnswer));
        assertEquals(string(R.string.point_no_enough), ShadowToast.getTextOfLatestToast());

        PointsManager.getInstance().awardPoints(6);
        // Once six points are awarded, the button must spend five, fill every cell so the last
        // holds the title's last character, and open the right-answer popup.
        click(activity.findViewById(R.id.btnAnswer));
        assertEquals(2, PointsManager.getInstance().queryPoints());     // 6 - 5 + 1
        assertEquals("姬", text(((GridLayout) activity.findViewById(R.id.gridAnswer)).getChildAt(3)));
        assertNotNull(popup().getContentView().findViewById(R.id.btnNextQuestion));
    }

    @Test
    public void noMoreQuestionsShowsTheFinishedPopupAndAServerErrorNoData() throws Exception {
        // The only question is hidden, so there is nothing to play, and the finished popup's know
        // button must close the activity.
        GameActivity activity = play(question("q1", "霸王别姬", false, "2026-01-01 00:00:00"));
        click(popup().getContentView().findViewById(R.id.btnKnow));
        assertTrue(activity.isFinishing());

        // An empty JSON body with no Question list must produce the no_data toast.
        server("{}");
        Robolectric.buildActivity(GameActivity.class).setup();
        idle();
        assertEquals(string(R.string.no_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpSavesThePictureAndSharesIt() throws Exception {
        GameActivity activity = play(question("q1", "霸王别姬", true, "2026-01-01 00:00:00"));
        // Storage permissions are granted up front so that help can save the stills image
        // directly.
        shadowOf(mApp).grantPermissions(GameActivity.PERMISSIONS);
        // The replacement background records whether it is ever drawn off the main thread; the
        // test requires the picture to be captured only on the UI thread.
        final boolean[] drawnOffTheUiThread = {false};
        activity.findViewById(R.id.imageStills).setBackground(new ColorDrawable(Color.WHITE) {
            @Override
            public void draw(Canvas canvas) {
                drawnOffTheUiThread[0] |= !Looper.getMainLooper().isCurrentThread();
            }
        });
        click(activity.findViewById(R.id.btnHelp));
        File image = new File(NormalUtils.getImageRoot(mApp), "stills_image.jpg");
        // Saving may finish later, so the loop idles up to 100 times until the help dialog
        // appears, then checks that the saved file is not empty.
        for (int i = 0; i < 100 && dialog() == null; i++) {
            idle();
        }
        assertTrue(image.length() > 0);
        assertFalse(drawnOffTheUiThread[0]);
        assertEquals(string(R.string.seek_help), text(dialog().findViewById(R.id.dialogTitle)));
    }

    @Test
    public void helpWithStorageRefusedAsksThroughThePermissionDialog() throws Exception {
        GameActivity activity = play(question("q1", "霸王别姬", true, "2026-01-01 00:00:00"));
        // Without granted permissions, help must request them with PERMISSION_REQUEST_CODE.
        click(activity.findViewById(R.id.btnHelp));
        assertEquals(GameActivity.PERMISSION_REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Marking the rationale as due for each permission steers the result handling into the
        // explanation dialog.
        for (String permission : GameActivity.PERMISSIONS) {
            shadowOf(mApp.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        // Delivers the permission result directly; the storage explanation message must appear,
        // and no image file may exist.
        activity.onRequestPermissionsResult(GameActivity.PERMISSION_REQUEST_CODE, GameActivity.PERMISSIONS, new int[2]);
        idle();
        assertEquals(string(R.string.allow_function_permission_message_format, string(R.string.permission_group_storage)),
                dialogMessage());
        assertFalse(new File(NormalUtils.getImageRoot(mApp), "stills_image.jpg").exists());
    }

    @Test
    public void theCoinButtonOpensThePointsScreen() throws Exception {
        GameActivity activity = play(question("q1", "霸王别姬", true, "2026-01-01 00:00:00"));
        // The coin button, which shows the points, must start PointsActivity.
        click(activity.findViewById(R.id.btnRight));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PointsActivity.class.getName(), intent.getComponent().getClassName());
    }
}
