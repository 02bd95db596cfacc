/*
 * Runs the game's MainActivity under Robolectric and plays it one move at a time, as either a
 * console session or a helper for the tests. open() builds the activity and must run before any
 * other call, because game() and view() read the controller it stores. move() acts on the current
 * activity and then returns screen(). screen() first runs pending main-looper work, then walks the
 * view tree into text and saves a PNG of the window. A "close" move replaces the controller, so
 * every later lookup reaches the reopened activity.
 */
package mira.playersong;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The start: MainActivity under Robolectric, which stands in for the phone, as Android runs it
 * (create, start, resume, visible); Robolectric's ShadowMediaPlayer stands in for the audio. Each
 * line of standard input is one move of the player: a view's id to press ("play", "arrowright",
 * "player2", "yes", "rubout"), "drag a line_1_3" to drag a letter key onto a cell (or onto its own
 * key), or "close" to leave the app and open it again. After each move it prints what the screen
 * shows and saves it as target/screen.png. The tests drive the game through the same moves.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {
    /**
     * Kept so a "close" move can take the activity through pause, stop and destroy before building
     * a new one.
     */
    ActivityController<MainActivity> app;

    @Test
    public void start() throws IOException {
        open();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.println(screen());
        // Reads until end of input; each line is trimmed and split on runs of whitespace, so "drag
        // a line_1_3" becomes three words.
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) System.out.println(move(line.trim().split("\\s+")));
        }
    }

    void open() {
        // Set before setup so every MediaPlayer the activity creates is given a 60000 ms duration
        // and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // setup() runs create, start, resume and visible in order.
        app = Robolectric.buildActivity(MainActivity.class).setup();
    }

    MainActivity game() {
        return app.get();
    }

    <T extends View> T view(String id) {
        // Looks the id up by name at run time, so input words and tests can name views the way the
        // layout does.
        return game().findViewById(game().getResources().getIdentifier(id, "id", game().getPackageName()));
    }

    /** Plays one move and returns the screen after it. */
    String move(String... words) throws IOException {
        if (words[0].equals("close")) {
            // The new controller replaces the old one, so game() afterwards returns the reopened
            // activity and not the destroyed one.
            app.pause().stop().destroy();
            open();
        } else if (words[0].equals("drag")) {
            View key = view("letter_" + words[1]);
            // A hidden key cannot be dragged, so the move does nothing and only the screen is
            // returned.
            if (!key.isShown()) return screen();
            View cell = view(words[2]);
            long now = SystemClock.uptimeMillis();
            // Presses the key at local point (1,1) so its touch handling runs before the drag
            // events are sent.
            key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            int[] at = new int[2];
            cell.getLocationOnScreen(at);
            View root = key.getRootView();
            // DRAG_STARTED goes first because Android delivers a drop only to views that accepted
            // the drag's start.
            root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
            // Drops at the cell's centre in screen coordinates; a cell at (300,500) sized 100 by
            // 80 gets the drop at (350,540).
            root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                    .setX(at[0] + cell.getWidth() / 2f).setY(at[1] + cell.getHeight() / 2f).build());
        } else {
            View button = view(words[0]);
            // A hidden or unclickable view is ignored, as a real tap on it would do nothing.
            if (button.isShown() && button.isClickable()) button.performClick();
        }
        return screen();
    }

    /** What the screen shows, a line per row: texts, button colours, images by tag or id. */
    String screen() throws IOException {
        // Runs queued main-thread work first, so the text and the picture show the state after the
        // move.
        shadowOf(getMainLooper()).idle();
        View root = game().getWindow().getDecorView();
        StringBuilder out = new StringBuilder();
        list(root, out);
        // Reads the activity's field musicFile by reflection; null means no player exists.
        MediaPlayer player = ReflectionHelpers.getField(game(), "musicFile");
        if (player != null && player.isPlaying()) out.append("playing ").append(game().song).append('\n');
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // Overwrites the same file on every call; the target directory must already exist.
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        // Nested LinearLayouts each add a newline, so runs of blank lines are collapsed into one.
        return out.toString().replaceAll("\n\\s*\n", "\n");
    }

    void list(View v, StringBuilder out) {
        // A hidden view hides its whole subtree, so nothing under it is listed.
        if (!v.isShown()) return;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) list(((ViewGroup) v).getChildAt(i), out);
            // The newline comes after the children, so each row of a LinearLayout prints on a
            // single line.
            if (v instanceof LinearLayout) out.append('\n');
        } else if (v instanceof TextView) {
            TextView text = (TextView) v;
            // A Button's text is followed by its colour as six hex digits with the alpha masked
            // off, so 0xff33ccff prints as 33ccff; other texts end the line, and empty texts are
            // skipped.
            if (text.length() > 0) out.append(text.getText()).append(v instanceof Button
                    ? String.format(" (%06x)  ", text.getCurrentTextColor() & 0xffffff) : "\n");
        } else if (v.getId() != View.NO_ID) {
            // A non-text view with an id prints its tag when one is set, otherwise its id name.
            out.append(v.getTag() != null ? v.getTag() : v.getResources().getResourceEntryName(v.getId())).append("  ");
        }
    }
}
