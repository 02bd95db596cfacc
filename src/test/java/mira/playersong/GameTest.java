package mira.playersong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The jobs of the game, played through the start's moves, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
    static final int BLUE = 0xff33ccff, RED = 0xffff8080;
    GameStart start = new GameStart();

    @Before
    public void open() {
        start.open();
    }

    String text(String id) {
        return ((TextView) start.view(id)).getText().toString().replace('\u00a0', ' ').trim();
    }

    boolean shown(String id) {
        return start.view(id).isShown();
    }

    MediaPlayer player() {
        return ReflectionHelpers.getField(start.game(), "musicFile");
    }

    String answer() {
        return start.game().song.replace(".mp3", "");
    }

    /** The name button showing name, or 0. */
    int button(String name) {
        for (int i = 1; i <= 4; i++) if (text("player" + i).equals(name)) return i;
        return 0;
    }

    /** A name button that is not the answer. */
    int wrongButton() {
        return button(answer()) % 4 + 1;
    }

    @Test
    public void titleScreen() {
        assertEquals("GUESS THE FOTTBALLER", text("message1"));
        assertEquals("SONG", text("message2"));
        assertTrue(shown("play") && shown("score"));
        assertFalse(shown("arrowleft") || shown("arrowright") || shown("players") || shown("letters1"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, start.game().getRequestedOrientation());
        assertTrue((start.game().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void levelOneRightAndWrongPicks() throws IOException {
        start.move("play");
        assertEquals("LEVEL 1", text("txtlevel"));
        assertEquals("CLICK THE FOTBALLER", text("message1"));
        assertTrue(shown("player1") && shown("player4"));
        int right = button(answer());
        assertTrue(right > 0 && player().isPlaying());

        start.move("player" + right);
        assertEquals(BLUE, ((TextView) start.view("player" + right)).getCurrentTextColor());
        assertEquals("YOU WIN 10 POINTS", text("message2"));
        assertEquals("SCORE 10", text("score"));

        start.move("play");
        int wrong = wrongButton();
        start.move("player" + wrong);
        assertEquals(RED, ((TextView) start.view("player" + wrong)).getCurrentTextColor());
        assertEquals("WRONG ANSWER", text("message1"));
        assertEquals("SCORE 10", text("score"));
    }

    @Test
    public void timeBands() throws IOException {
        start.move("play");
        int[][] bands = {{5, 10}, {25, 9}, {45, 8}, {75, 7}, {100, 0}};
        int score = 0;
        for (int[] band : bands) {
            start.game().startTime = System.currentTimeMillis() - band[0] * 1000L;
            start.move("player" + button(answer()));
            score += band[1];
            assertEquals("after " + band[0] + " s", "SCORE " + score, text("score"));
            start.move("play");
        }
    }

    @Test
    public void lastFiveAnswersAreNotAskedAgain() throws IOException {
        start.move("play");
        List<String> answers = new ArrayList<>();
        for (int round = 0; round < 40; round++) {
            String name = answer();
            int from = Math.max(0, answers.size() - 5);
            assertFalse(name + " was asked again", answers.subList(from, answers.size()).contains(name));
            answers.add(name);
            start.move("player1");
            start.move("play");
        }
    }

    @Test
    public void playAndStop() throws IOException {
        start.move("play");
        start.move("play");
        assertEquals("play", start.view("play").getTag());
        assertNull(player());

        start.move("arrowright");
        start.move("arrowright");
        start.move("play");
        assertTrue(shown("line_1_" + 5) && player().isPlaying());
        start.move("play");
        assertNull(player());
        for (int j = 1; j <= 9; j++) assertFalse(start.view("line_1_" + j).isShown());
    }

    @Test
    public void movingBetweenLevels() throws IOException {
        start.move("play");
        start.move("player" + button(answer()));
        String[] helps = {"CLICK V FOR A MATCH", "SPELL THE FOOTBALLER NAME", "CLICK V FOR A MATCH", "CLICK THE FOTBALLER"};
        String[] moves = {"arrowright", "arrowright", "arrowleft", "arrowleft"};
        int[] levels = {2, 3, 2, 1};
        for (int i = 0; i < moves.length; i++) {
            start.move(moves[i]);
            assertEquals("LEVEL " + levels[i], text("txtlevel"));
            assertEquals(helps[i], text("message1"));
            assertEquals(levels[i] == 1 ? "SCORE 10" : "SCORE 0", text("score"));
            assertEquals(levels[i] > 1, shown("arrowleft"));
            assertEquals(levels[i] < 3, shown("arrowright"));
        }
    }

    @Test
    public void scoresAreKeptWhenTheAppIsOpenedAgain() throws IOException {
        start.move("play");
        start.move("player" + button(answer()));
        start.move("close");
        start.move("play");
        assertEquals("SCORE 10", text("score"));
    }
}
