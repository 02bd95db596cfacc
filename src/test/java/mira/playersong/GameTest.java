/*
 * Checks the game's rules by playing them through GameStart's moves on a fresh activity that
 * @Before opens for each test. Views are found by id name and read for text, colour, tag and
 * visibility. The activity's fields song, startTime and playersName are read or set directly, and
 * musicFile is read by reflection. Tests set these fields to pin an elapsed time or fix the name
 * being asked, which makes their outcome independent of random choices. Several tests reopen the
 * app with a "close" move and check that level, score and the round in progress come back.
 */
package mira.playersong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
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
    /**
     * Full-alpha ARGB text colours that a right and a wrong name button are expected to take,
     * compared against getCurrentTextColor().
     */
    static final int BLUE = 0xff33ccff, RED = 0xffff8080;
    /**
     * Used only as a helper here; its own start() test is not run by this class.
     */
    GameStart start = new GameStart();

    @Before
    public void open() {
        start.open();
    }

    String text(String id) {
        // Turns no-break spaces into plain spaces and trims, so padded texts compare against plain
        // strings.
        return ((TextView) start.view(id)).getText().toString().replace('\u00a0', ' ').trim();
    }

    boolean shown(String id) {
        return start.view(id).isShown();
    }

    MediaPlayer player() {
        return ReflectionHelpers.getField(start.game(), "musicFile");
    }

    String answer() {
        // The answer is the song's file name without ".mp3"; "Eden hazard.mp3" gives "Eden
        // hazard".
        return start.game().song.replace(".mp3", "");
    }

    /** The name button showing name, or 0. */
    int button(String name) {
        // Returns the first button from 1 to 4 whose text equals the name exactly.
        for (int i = 1; i <= 4; i++) if (text("player" + i).equals(name)) return i;
        return 0;
    }

    int color(String id) {
        return ((TextView) start.view(id)).getCurrentTextColor();
    }

    /** A name button that is not the answer. */
    int wrongButton() {
        // Picks the button after the right one and wraps around, so 2 gives 3 and 4 gives 1.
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
        // A level-1 song is expected to loop until the round ends.
        assertTrue(right > 0 && player().isPlaying() && player().isLooping());

        start.move("player" + right);
        assertEquals(BLUE, color("player" + right));
        assertEquals("YOU WIN 10 POINTS", text("message2"));
        assertEquals("SCORE 10", text("score"));

        start.move("play");
        int wrong = wrongButton();
        start.move("player" + wrong);
        assertEquals(RED, color("player" + wrong));
        assertEquals("WRONG ANSWER", text("message1"));
        assertEquals("SCORE 10", text("score"));
    }

    @Test
    public void timeBands() throws IOException {
        start.move("play");
        // Each pair gives seconds elapsed and the points expected: 5 s earns 10, 25 s earns 9, 45
        // s earns 8, 75 s earns 7 and 100 s earns nothing.
        int[][] bands = {{5, 10}, {25, 9}, {45, 8}, {75, 7}, {100, 0}};
        int score = 0;
        for (int[] band : bands) {
            // Backdates the round's start so the pick happens band[0] seconds in; after the third
            // band the score is 10+9+8 = 27.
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
            // Only the last five answers are checked; in the seventh round the window is answers 2
            // to 6 (counting from 1).
            int from = Math.max(0, answers.size() - 5);
            assertFalse(name + " was asked again", answers.subList(from, answers.size()).contains(name));
            answers.add(name);
            // Picks player1 whether it is right or not, only to end the round.
            start.move("player1");
            start.move("play");
        }
    }

    @Test
    public void playAndStop() throws IOException {
        toLevel(3);
        // The play view's tag shows its state: "play" means no song is running.
        assertEquals("play", start.view("play").getTag());
        assertNull(player());
        start.move("play");
        assertTrue(shown("line_1_" + 5) && player().isPlaying());
        // A second press stops the round: the player is released to null and every first-row cell
        // is hidden.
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
            // Scores are kept per level: level 1 keeps its 10, while levels 2 and 3 start at 0.
            assertEquals(levels[i] == 1 ? "SCORE 10" : "SCORE 0", text("score"));
            // There is no left arrow on level 1 and no right arrow on level 3.
            assertEquals(levels[i] > 1, shown("arrowleft"));
            assertEquals(levels[i] < 3, shown("arrowright"));
        }
    }

    @Test
    public void scoresAreKeptWhenTheAppIsOpenedAgain() throws IOException {
        start.move("play");
        start.move("player" + button(answer()));
        start.move("close");
        // The score is read after pressing play in the reopened app and must still be 10.
        start.move("play");
        assertEquals("SCORE 10", text("score"));
    }

    /** Plays a first round, leaves it and moves on to the given level. */
    void toLevel(int level) throws IOException {
        start.move("play");
        // The second press ends that round (see playAndStop), so the arrows can change level.
        start.move("play");
        for (int i = 1; i < level; i++) start.move("arrowright");
    }

    @Test
    public void levelTwoMatchOrMismatch() throws IOException {
        toLevel(2);
        start.move("play");
        assertTrue(shown("player2") && shown("yes") && player().isPlaying());
        // Level 2 shows a single name in player2 with yes and no buttons, and its song does not
        // loop.
        assertFalse(shown("player1") || player().isLooping());
        start.move(text("player2").equals(answer()) ? "yes" : "no");
        assertEquals(BLUE, color("player2"));
        assertEquals("SCORE 10", text("score"));
        // Once answered, the yes button takes the tag "blank" and no stops taking clicks until the
        // next round.
        assertEquals("blank", start.view("yes").getTag());
        assertFalse(start.view("no").isClickable());

        start.move("play");
        // Gives the opposite of the right answer, which must cost nothing and show the
        // wrong-answer message.
        start.move(text("player2").equals(answer()) ? "no" : "yes");
        assertEquals(RED, color("player2"));
        assertEquals("WRONG ANSWER", text("message1"));
        assertEquals("SCORE 10", text("score"));
    }

    @Test
    public void levelTwoShowsMatchesAndMismatches() throws IOException {
        toLevel(2);
        int matches = 0;
        for (int round = 1; round <= 40; round++) {
            start.move("play");
            boolean match = text("player2").equals(answer());
            if (match) matches++;
            start.move(match ? "yes" : "no");
            assertEquals("SCORE " + round * 10, text("score"));
        }
        // Forty rounds must contain at least one match and one mismatch, so the shown name is
        // neither always nor never the answer.
        assertTrue(matches > 0 && matches < 40);
    }

    /** The letter of the name at a cell, each word centred in a row of nine, or null. */
    static String letter(String name, int row, int col) {
        String[] words = name.split(" ");
        // A row past the name's last word is empty.
        if (row > words.length) return null;
        String word = words[row - 1];
        // Each word is centred in nine cells: in "Eden hazard", "Eden" starts at column (9-4)/2+1
        // = 3, so column 3 gives "e" and column 7 gives null. For a longer word the offset goes
        // negative: "ibrahimovic" gives (9-11)/2 = -1, so columns 1 to 9 hold its 2nd to 10th
        // letters.
        int k = col - 1 - (9 - word.length()) / 2;
        return k >= 0 && k < word.length() ? word.substring(k, k + 1).toLowerCase() : null;
    }

    void spell(String name) throws IOException {
        for (int row = 1; row <= 3; row++)
            for (int col = 1; col <= 9; col++)
                if (letter(name, row, col) != null) start.move("drag", letter(name, row, col), "line_" + row + "_" + col);
    }

    /** Starts a level-3 round; with a name, the round asks it. */
    void levelThree(String name) throws IOException {
        toLevel(3);
        // A mutable one-name list makes that name the one this round asks.
        if (name != null) start.game().playersName = new ArrayList<>(List.of(name));
        start.move("play");
    }

    @Test
    public void levelThreeSpellTheName() throws IOException {
        levelThree(null);
        assertTrue(shown("letters1") && shown("letters3") && shown("rubout") && player().isPlaying());
        assertFalse(player().isLooping());
        String name = answer();
        for (int row = 1; row <= 3; row++)
            for (int col = 1; col <= 9; col++)
                assertEquals(name + " " + row + "," + col, letter(name, row, col) != null, shown("line_" + row + "_" + col));
        spell(name);
        for (int col = 1; col <= 9; col++) assertEquals(shown("line_1_" + col), shown("dot_1_" + col));
        assertEquals("SCORE 10", text("score"));
        // After the name is spelled in full, rubout is disabled, the player is released and play
        // returns to its "play" tag.
        assertFalse(start.view("rubout").isClickable());
        assertNull(player());
        assertEquals("play", start.view("play").getTag());
    }

    @Test
    public void dropsOnCellsAndKeys() throws IOException {
        levelThree("Eden hazard");
        // Line_1_3 should hold "e", so a "q" dropped there keeps its tag but shows no dot.
        start.move("drag", "q", "line_1_3");
        assertEquals("letter_q", start.view("line_1_3").getTag());
        assertFalse(shown("dot_1_3"));
        // A right letter dropped on a filled cell replaces the wrong one and shows the dot.
        start.move("drag", "e", "line_1_3");
        assertTrue(shown("dot_1_3"));
        // Dropping a key on itself puts its letter into line_1_4, which shows a dot because "d"
        // belongs there.
        start.move("drag", "d", "letter_d");
        assertEquals("letter_d", start.view("line_1_4").getTag());
        assertTrue(shown("dot_1_4"));
        start.move("drag", "a", "line_1_2");
        // Line_1_2 lies before "Eden" and row 3 has no word, so both drops are refused and the
        // cells keep the tag "cell".
        start.move("drag", "a", "line_3_5");
        assertEquals("cell", start.view("line_1_2").getTag());
        assertEquals("cell", start.view("line_3_5").getTag());
        assertEquals("SCORE 0", text("score"));
    }

    @Test
    public void aWordLongerThanNineCellsCanBeSpelled() throws IOException {
        levelThree("Zlatan ibrahimovic");
        // The longer word fills row 2 from column 1 to column 9.
        assertTrue(shown("line_2_1") && shown("line_2_9"));
        spell("Zlatan ibrahimovic");
        assertEquals("SCORE 10", text("score"));
    }

    @Test
    public void ruboutTakesBackTheLastLetter() throws IOException {
        levelThree(null);
        String name = answer();
        // First column of the first word; a four-letter word gives (9-4)/2+1 = 3.
        int from = (9 - name.split(" ")[0].length()) / 2 + 1;
        start.move("drag", letter(name, 1, from), "line_1_" + from);
        start.move("drag", letter(name, 1, from + 1), "line_1_" + (from + 1));
        // Rubout removes only the last letter placed and leaves the earlier one with its dot.
        start.move("rubout");
        assertEquals("cell", start.view("line_1_" + (from + 1)).getTag());
        assertFalse(shown("dot_1_" + (from + 1)));
        assertTrue(shown("dot_1_" + from));
    }

    @Test
    public void ruboutWithEveryCellFullOrEmpty() throws IOException {
        levelThree("Griezmann");
        // Rubout on an empty board must not fail; nothing is asserted about it.
        start.move("rubout");
        // "Griezmann" fills all nine cells, so the wrong "x" in column 1 sits beside eight right
        // letters.
        start.move("drag", "x", "line_1_1");
        for (int col = 2; col <= 9; col++) start.move("drag", letter("Griezmann", 1, col), "line_1_" + col);
        assertTrue(shown("dot_1_9"));
        start.move("rubout");
        assertEquals("cell", start.view("line_1_9").getTag());
        assertFalse(shown("dot_1_9"));
        // Rubout takes back the last letter dropped, not the wrong one.
        assertEquals("letter_x", start.view("line_1_1").getTag());
    }

    @Test
    public void aRoundSurvivesLeavingTheApp() throws IOException {
        start.move("play");
        String names = text("player1") + text("player2") + text("player3") + text("player4");
        // Pausing and resuming keeps the song playing.
        start.app.pause().resume();
        assertTrue(player().isPlaying());
        start.move("close");
        assertEquals("LEVEL 1", text("txtlevel"));
        assertTrue(shown("player1") && player().isPlaying());
        // The reopened round shows the same four names in the same order, and its answer still
        // scores.
        assertEquals(names, text("player1") + text("player2") + text("player3") + text("player4"));
        start.move("player" + button(answer()));
        assertEquals("YOU WIN 10 POINTS", text("message2"));
        assertEquals("SCORE 10", text("score"));
    }

    @Test
    public void aLevelTwoRoundComesBackWithItsNameTwice() throws IOException {
        toLevel(2);
        start.move("play");
        String name = text("player2");
        start.move("close");
        // Reopening twice checks that the restored round is itself saved again.
        start.move("close");
        assertEquals("LEVEL 2", text("txtlevel"));
        assertTrue(shown("player2") && player().isPlaying());
        assertEquals(name, text("player2"));
        // The tag "yes" shows the round is still waiting for an answer.
        assertEquals("yes", start.view("yes").getTag());
        start.move(name.equals(answer()) ? "yes" : "no");
        assertEquals("SCORE 10", text("score"));
    }

    @Test
    public void aLevelThreeRoundComesBackWithItsLetters() throws IOException {
        levelThree("Eden hazard");
        start.move("drag", "e", "line_1_3");
        // Line_2_2 should hold "h", so the wrong "q" placed there must also come back after
        // reopening.
        start.move("drag", "q", "line_2_2");
        start.move("close");
        assertEquals("LEVEL 3", text("txtlevel"));
        assertTrue(player().isPlaying());
        assertEquals("letter_e", start.view("line_1_3").getTag());
        assertEquals("letter_q", start.view("line_2_2").getTag());
        for (int row = 1; row <= 3; row++)
            for (int col = 1; col <= 9; col++)
                assertEquals(letter("Eden hazard", row, col) != null, shown("line_" + row + "_" + col));
    }
}
