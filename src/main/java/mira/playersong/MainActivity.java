package mira.playersong;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements View.OnClickListener,View.OnTouchListener,View.OnDragListener {
    /**
     * Handles to the "Score" preferences; both are set in onCreate before get_data, because a
     * restored round calls start methods that read scores through show_score.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Parallel message table filled by text(): entry i of messageName is the key that change_text
     * looks up, and the same index in the other three lists gives its two HTML lines and its hex
     * RGB colour.
     */
    ArrayList<String> messageName = new ArrayList<String>();
    ArrayList<String> message1Text = new ArrayList<String>();
    ArrayList<String> message2Text = new ArrayList<String>();
    ArrayList<String> messageColor = new ArrayList<String>();
    /**
     * Names from start_def; each one is also the base of its asset file "<name>.mp3", and at level
     * 3 the spaces in it split the name across grid rows.
     */
    ArrayList<String> playersName = new ArrayList<String>();
    /**
     * The four names on the level-1 buttons, made of the answer plus three decoys and then
     * shuffled.
     */
    ArrayList<String> temp4 = new ArrayList<String>();
    /**
     * The letters whose "letter_" views get the touch listener at level 3.
     */
    ArrayList<String> abc = new ArrayList<String>();
    /**
     * Letters in on-screen keyboard order, three rows of 10, 9 and 7 keys; a key's index here is
     * also its index into clickX.
     */
    ArrayList<String> abcK = new ArrayList<String>();
    /**
     * Resource names of the cells shown in the current spelling round; onDrag accepts a drop
     * column only when that cell is listed.
     */
    ArrayList<String> lineCol = new ArrayList<String>();
    /**
     * Parallel lists mapping the colour names used by change_player to hex RGB codes.
     */
    ArrayList<String> colorsName = new ArrayList<String>();
    ArrayList<String> colorsCode = new ArrayList<String>();
    /**
     * Level-1 answers from the latest rounds, at most five, which are kept out of the next pick;
     * start1 empties it each time it runs.
     */
    ArrayList<String> last5 = new ArrayList<String>();
    int score = 0;
    /**
     * 0 before the first round, then 1 to 3; it also picks the score key "level"+level.
     */
    int level = 0;
    /**
     * 1 when the level-2 name shown on player2 is the one whose song plays, else 0.
     */
    int match = 0;
    /**
     * Level before the last arrow press or restore; start1 starts a round by itself only when this
     * is 0.
     */
    int levelB4 = 0;
    /**
     * 1 while a round restored by get_data is pending, telling the click_play methods to keep the
     * saved song; they reset it to 0.
     */
    int exists = 0;
    /**
     * Screen bounds of the grid cells, filled by getXY: X1/X2 for columns 1..9 and Y1/Y2 for rows
     * 1..3, with index 0 unused.
     */
    int[] X1 = new int[15];
    int[] X2 = new int[15];
    int[] Y1 = new int[15];
    int[] Y2 = new int[15];
    /**
     * Left screen x of each keyboard key, indexed as in abcK; entries past the last key stay 0.
     */
    int[] clickX = new int[30];
    int Width = 0;
    int Height = 0;
    /**
     * 1 until the first touch, when getXY measures the layout.
     */
    int firstClick = 1;
    /**
     * Screen y half a cell above the top keyboard row; onDrag treats a drop below it as landing on
     * the keyboard.
     */
    int clickY;
    /**
     * The level-2 answer name and the name shown on player2; they are equal only when match is 1.
     */
    String nameYes;
    String nameDisp;
    /**
     * Resource entry name of the letter view last touched, read by onDrag to know which letter is
     * being dragged.
     */
    String letterId;
    /**
     * The one MediaPlayer in use, or null once released.
     */
    private MediaPlayer musicFile;
    /**
     * Asset file name of the current round's song, "<name>.mp3"; the answer is this name with
     * ".mp3" removed.
     */
    String song;
    /**
     * Time in milliseconds when the level-1 song started, used by found_song to grade speed.
     */
    public long startTime;

    int resume;

    private Boolean musicPlaying = false;
    /**
     * Expected letter for each grid cell by [row][column], rows 1..3, or "cell" where no letter
     * belongs; index 0 is not used.
     */
    String[][] lineLetters = new String[5][12];
    int first = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature has to be requested before the content view is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Listeners first, then the name and letter tables, then the message table, which
        // change_text needs before it draws the first message.
        set_listener();
        start_def();
        text();
        level= 0;
        change_text("head", "message", "");
        // Draws the play image and tags the button "play", the idle state that onClick checks.
        change_draw("play","play", 1);

        set_vis_img("arrowleft",0);
        set_vis_img("arrowright",0);
        editor = getSharedPreferences("Score", MODE_PRIVATE).edit();
        pref = getSharedPreferences("Score", MODE_PRIVATE);

        LinearLayout players = (LinearLayout) findViewById(R.id.players);
        players.setVisibility(View.INVISIBLE);
        // Restores an unfinished round if one was saved; otherwise level stays 0 and the first
        // play press starts level 1.
        get_data();


    }

    /**
     * Every button shares this handler, which dispatches on the view id. A click on play reads its
     * tag: from "play" it switches to "stop" and either resumes a restored round or goes on to
     * start or play the current level, while from "stop" it ends the round.
     */
    @Override
    public void onClick(View view) {

        TextView playerName = (TextView)findViewById(R.id.playername);
        playerName.setVisibility(View.INVISIBLE);
        set_vis_img("music",0);

        if (view.getId() == R.id.play) {

            String play = get_tag("play");

            // The tag is now "stop", but the local play still holds "play", so when this branch
            // does not return, the stop branch below is skipped and control reaches the level
            // checks.
            if (play.equals("play")){
                change_draw("stop","play",1);
                if (exists == 1 && (level > 0)){
                    if (level == 1) {
                        click_play1();
                        return;
                    }
                    if (level == 2) {
                        click_play2();
                        return;
                    }
                    if (level == 3) {
                        click_play3();
                        return;
                    }
                }
            }
            // Ends the round by resetting the button and silencing the song; at level 3 the grid
            // is also cleared unless a restore is pending.
            if (play.equals("stop")){
                change_draw("play","play",1);
                Vars_releaseSound();
                if (exists == 0 && (level == 3)) empty_spell_cell();
                return;
            }

            // Level 0 means no round has been played yet; start1 runs with levelB4 still 0, so it
            // calls click_play1 itself.
            if (level == 0) {
                level = 1;
                start1();
                return;
            }

            if (level == 1) {
                click_play1();
                return;
            }
            if (level == 2) {
                click_play2();
                return;
            }
            if (level == 3) {
                click_play3();
                return;
            }
            return;
        }
        if (view.getId() == R.id.rubout) {
            click_rubout();
            return;
        }

        // Moves one level up, capped at 3, after clearing the current board. Example: from level
        // 0, levelB4 becomes 0 and level becomes 1, so start1 also starts a round; from level 1,
        // levelB4 becomes 1 and start2 only sets up the screen.
        if (view.getId() == R.id.arrowright) {
            change_draw("play","play", 1);
            Vars_releaseSound();
            empty_spell_cell();
            empty_name_cells();
            levelB4 = level;

            if (level< 3) level += 1;

            if (level == 1) start1();
                else if (level == 2) start2();
                else if (level == 3) start3();
            return;
        }
        // Moves one level down; at level 1 the board is cleared but the level is kept. Going from
        // level 2, start1 sees levelB4 at 2 and waits for play instead of starting a round.
        if (view.getId() == R.id.arrowleft) {
            change_draw("play","play",1);
            Vars_releaseSound();

            empty_spell_cell();
            empty_name_cells();
            levelB4 = level;

            if (level == 1) return;
            level -= 1;
            if (level == 1) start1();
            else if (level == 2) start2();
            return;
        }

        if (view.getId() == R.id.yes) {
            click_yesNo("yes");
            return;
        }
        if (view.getId() == R.id.no) {
            click_yesNo("no");
            return;
        }

        // At level 1 any other click is matched against the ids of player1 to player4, and the
        // number i lets the pressed button be recoloured.
        if (level == 1)
        for (int i =1; i<= 4; i++) {

            int play = getResources().getIdentifier("player"+i, "id", getPackageName());

            if (play == view.getId()){
                click_play1_name(play,i);
                return;
            }
        }

    }

    /**
     * start3 sets this on each letter view. Pressing a letter starts a drag whose local state is
     * the view and whose shadow copies it; onDrag on the root view handles the drop.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {

        // View positions are known only after layout, so the grid and keyboard bounds are measured
        // on the first touch rather than in onCreate.
        if (firstClick == 1){
            getXY();
            firstClick = 0;
        }

        letterId = view.getResources().getResourceEntryName(view.getId());
        getResources().getIdentifier(letterId, "id", getPackageName());
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Create a Drag shadow from the View
                View.DragShadowBuilder dragShadow = new View.DragShadowBuilder(view);

                //Start the Drag operation
                view.startDrag(null, dragShadow, view, 0);
                return true;
            case MotionEvent.ACTION_UP:
                view.performClick();
                return true;
            default:
                return false;
        }
    }

    /**
     * Registered on the root view, so it gets every drag event; returning true keeps the events
     * coming, and only ACTION_DROP changes the board.
     */
    @Override
    public boolean onDrag(View layoutview, DragEvent dragevent) {
        int btnId = getResources().getIdentifier(letterId, "id", getPackageName());

        // The letter view's tag serves as its letter: it names the drawable "letter_"+btn, is
        // looked up in abcK and is compared with lineLetters.
        String btn = get_tag(letterId);
        if (btn != null) {
            ImageView imageView = (ImageView) findViewById(btnId);
            btn = (String) imageView.getTag();
            if (dragevent.getAction() == DragEvent.ACTION_DROP) {

                int dropX = (int) dragevent.getX();
                int dropY = (int) dragevent.getY();
                int row = 0;
                int col =0;
                int found = 0;
                // pointer is one past the key's index. Example: "w" sits at index 1, so pointer is
                // 2 and its span runs from clickX[1] to clickX[2]. The second test accepts any x
                // right of a key whose next entry lies further left, as at a row end; for "m", the
                // last key, clickX[26] stays 0, so anything right of its left edge counts.
                int pointer = abcK.indexOf(btn) + 1;

                // Dropped back on the letter's own key: fill the first empty visible cell
                if (( dropY > clickY ) && ((dropX > clickX[pointer - 1] && dropX < clickX[pointer]) || (dropX > clickX[pointer - 1] && clickX[pointer - 1]> clickX[pointer])))
                {
                    // Scans rows 1..3 and columns 1..9 in reading order; found stops both loops at
                    // the first visible cell still tagged "cell".
                    for (int i = 1; i < 4; i++) {
                        for (int j = 1; j < 10; j++) {
                            ImageView view = (ImageView) findViewById(getResources().getIdentifier("line_" + i + "_" + j, "id", getPackageName()));
                            if (view.isShown())
                                if (get_tag("line_" + i + "_" + j).equals("cell"))
                                {
                                    row = i;
                                    col = j;
                                    found = 1;
                                    break;
                                }
                        }
                        if (found == 1) break;
                    }
                }
                // Otherwise the drop point picks the row by Y1/Y2 and the column by X1/X2; the
                // column bounds come from row 1 and serve every row, and a column counts only if
                // its cell is shown in this round.
                if (found == 0)
                {
                    for (int i = 1; i <= 3; i++)
                        if (dropY > Y1[i] && dropY < Y2[i]) {
                            row = i;
                            break;
                        }
                    for (int j = 1; j <= 9; j++)
                        if (dropX > X1[j] && dropX < X2[j])
                        if (lineCol.indexOf("line_" + row + "_" + j) > -1) {
                            col = j;
                            break;
                        }
                }
                if ((col > 0) && (row > 0)) {
                    // Puts the letter image on the cell, which also retags it "letter_"+btn so it
                    // no longer counts as empty. The dot shows when the letter matches
                    // lineLetters, ignoring case.
                    change_draw("letter_" + btn,"line_" + row + "_" + col,0);

                    if (btn.toUpperCase().equals(lineLetters[row][col].toUpperCase()))
                        set_vis_img("dot_" + row + "_" + col,1);
                     else
                        set_vis_img("dot_" + row + "_" + col,0);

                    // The round is solved when every visible cell has its dot; the break leaves
                    // only the column loop, but bad stays 1, so the result holds.
                    int bad = 0;
                    for (int i = 1; i <= 3; i++)
                        for (int j = 1; j <= 9; j++)
                            if ((((ImageView) findViewById(getResources().getIdentifier("line_" + i + "_" + j, "id", getPackageName()))).isShown()))
                                if (!(((ImageView) findViewById(getResources().getIdentifier("dot_" + i + "_" + j, "id", getPackageName()))).isShown())) {
                                    bad = 1;
                                    break;
                                }
                    // Solved: 10 points, the play button is reset, rubout stops taking clicks and
                    // the song stops.
                    if (bad == 0) {
                        put_score(POINTS10);
                        change_draw("play","play",1);
                        click_YN("rubout", 0);
                        Vars_releaseSound();
                    }
                    return true;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Sets up the level-1 screen: hides the keyboard rows, grid and name buttons, and shows the
     * "first" layout and the right arrow only. It starts a round only when levelB4 is 0; arrow
     * moves and restores set levelB4, so the user has to press play.
     */
    public void start1(){
        if (exists == 0) Vars_releaseSound();

        ((LinearLayout) findViewById(R.id.letters1)).setVisibility(View.INVISIBLE);
        ((LinearLayout) findViewById(R.id.letters2)).setVisibility(View.INVISIBLE);
        ((LinearLayout) findViewById(R.id.letters3)).setVisibility(View.INVISIBLE);
        ((LinearLayout) findViewById(R.id.spell)).setVisibility(View.INVISIBLE);
        ((LinearLayout) findViewById(R.id.players)).setVisibility(View.INVISIBLE);
        ((LinearLayout) findViewById(R.id.first)).setVisibility(View.VISIBLE);

        set_vis_img("arrowleft",0);
        set_vis_img("arrowright",1);

        show_score();

        change_level("1");

        change_text("helpname", "message", "");

        change_draw("blank","yes",1);
        change_draw("blank","no",1);

        show_score();

        // The history of recent answers starts over on each entry to level 1.
        last5 = new ArrayList<String>();

        if (levelB4 == 0)  click_play1();
    }
    /**
     * Starts a level-1 round: copies the names, drops the last five answers, shuffles, takes the
     * first as the answer and the next three as decoys, shows the four in random order and loops
     * the song. With 30 names and at most 5 excluded, 25 remain, enough for four distinct choices.
     */
    public void click_play1(){
        // Timing starts here; found_song grades the guess by the seconds since this moment.
        startTime = System.currentTimeMillis();

        LinearLayout players = (LinearLayout) findViewById(R.id.players);
        players.setVisibility(View.VISIBLE);

        click_YN_Butt("player1", 1);
        click_YN_Butt("player2", 1);
        click_YN_Butt("player3", 1);
        click_YN_Butt("player4", 1);

        ArrayList<String> temp = new ArrayList<String>();

        for (int i = 0; i < playersName.size(); i++) temp.add(playersName.get(i));

        for (int i = 0; i < last5.size(); i++)
                temp.remove(temp.indexOf(last5.get(i)));

        Collections.shuffle(temp);

        String nameRnd = "" + temp.get(0);
        song = nameRnd + ".mp3";

        if (exists == 1)
        {
            nameRnd = song.replace(".mp3","");
            exists = 0;
        }

        last5.add(nameRnd);

        // Keeps at most five: adding a sixth removes the oldest, so an answer can come back after
        // five other rounds.
        if (last5.size() == 6) last5.remove(0);

        song = nameRnd + ".mp3";
        temp4 = new ArrayList<String>();
        temp4.add(nameRnd);

        temp4.add(temp.get(1));
        temp4.add(temp.get(2));
        temp4.add(temp.get(3));

        Collections.shuffle(temp4);

        for (int i = 0; i < 4; i++)
            change_player(temp4.get(i), "player" + (i + 1), "green");

        Vars_playSound(song,1);

        change_text("helpname", "message", "");

        exists = 0;

    }

    /**
     * Handles a name guess. All four buttons stop taking clicks first, so each round gets one
     * guess; the song stops and the pressed text is compared with the song name. A right guess is
     * scored by time through found_song and turns blue; a wrong one shows the red message, turns
     * red and scores nothing.
     */
    public void click_play1_name(int playerBtn,int index) {
        click_YN_Butt("player1", 0);
        click_YN_Butt("player2", 0);
        click_YN_Butt("player3", 0);
        click_YN_Butt("player4", 0);

        change_draw("play","play",1);

        TextView btn = (TextView) findViewById(playerBtn);
        Vars_releaseSound();
        String name = btn.getText() + "";

                    if (song.replace(".mp3", "").equals(name)) {
                        found_song();
                        change_player(name, "player" + index, "blue");
                    }
                    else {
                        change_text("red", "message", "");
                        change_player(name, "player" + index, "red");
                    }
    }

    /**
     * Sets up the level-2 screen with both arrows, hides the name buttons and makes yes and no
     * unclickable until play starts a round.
     */
    public void start2() {
        level = 2;
        if (exists == 0) Vars_releaseSound();

        empty_name_cells();

        ((LinearLayout) findViewById(R.id.letters1)).setVisibility(View.INVISIBLE);
        ((LinearLayout) findViewById(R.id.letters2)).setVisibility(View.INVISIBLE);
        ((LinearLayout) findViewById(R.id.letters3)).setVisibility(View.INVISIBLE);
        ((LinearLayout) findViewById(R.id.spell)).setVisibility(View.INVISIBLE);

        set_vis_img("arrowleft",1);
        set_vis_img("arrowright",1);

        ((LinearLayout) findViewById(R.id.players)).setVisibility(View.INVISIBLE);

        set_vis_butt("player1",0);
        set_vis_butt("player2",0);
        set_vis_butt("player3",0);
        set_vis_butt("player4",0);

        show_score();

        change_level("2");

        change_text("helpmatch", "message", "");

        click_YN("yes", 0);
        click_YN("no", 0);
    }

    /**
     * Starts a level-2 round: the song of one name plays once, while player2 shows either that
     * name or another one.
     */
    public void click_play2() {

        click_YN_Butt("player3", 0);

        change_text("helpmatch", "message", "");

        change_draw("yes","yes",1);
        change_draw("no","no",1);

        click_YN("yes", 1);
        click_YN("no", 1);

        LinearLayout players = (LinearLayout) findViewById(R.id.players);
        players.setVisibility(View.VISIBLE);



        Random r = new Random();
        // nextInt(2) gives 0 or 1, so val is 1 or 2 and match is 1 about half the time.
        int val = r.nextInt(1 - 0 + 1) + 1;

        match = 0;

        if (val == 1) match = 1;

        // Shuffles the shared list itself; the other levels copy it before shuffling.
        Collections.shuffle(playersName);

        if (exists == 0) song = "" + playersName.get(0) + ".mp3";

        nameYes = "" + playersName.get(0);
        song = nameYes + ".mp3";
        nameDisp = nameYes;

        // For a mismatch, reshuffles and shows the first name unless it is the answer, in which
        // case it shows the second, so the shown name always differs.
        if (match == 0) {
             Collections.shuffle(playersName);
            if (playersName.get(0).equals(nameYes)) nameDisp = "" + playersName.get(1);
            else nameDisp = "" + playersName.get(0);
        }

        change_player(nameDisp, "player2", "green");

        Vars_playSound(song, 0);

        exists = 0;
    }

    /**
     * Grades a level-2 answer: "yes" is right when match is 1 and "no" when match is 0. A right
     * answer adds 10 points and turns player2 blue, a wrong one shows the red message and turns it
     * red; either way yes and no become blank, unclickable images until the next round.
     */
    public void click_yesNo(String yesno) {
        Vars_releaseSound();

        if (playersName.size() == 0) return;

         if ((match == 1 && yesno.equals("yes")) || ((match == 0 && yesno.equals("no")) ) ) {
             put_score(POINTS10);
             change_text("points10","message","green");
             change_player(get_text("player2"),"player2", "blue");
        } else {
                change_text("red","message","red");
                change_player(get_text("player2"),"player2","red");
            }

         change_draw("blank","yes",0);
         change_draw("blank","no",0);

         change_draw("play","play",1);

    }


    /**
     * Sets up level 3. Each letter view in abc gets the touch listener, and the root view, the
     * same one on every pass, gets the drag listener. The grid is cleared unless a restore is
     * pending, because get_data redraws it afterwards. The right arrow is hidden because 3 is the
     * last level.
     */
    public void start3(){

        Vars_releaseSound();

        empty_name_cells();

        ((LinearLayout) findViewById(R.id.players)).setVisibility(View.INVISIBLE);

        change_draw("blank","yes",0);
        change_draw("blank","no",0);

        change_draw("play","play",1);

        if (exists == 0) empty_spell_cell();

        for (int i = 0; i < abc.size(); i++) {
            String letter = abc.get(i);
            ImageView view3 = (ImageView) findViewById(getResources().getIdentifier("letter_" + letter, "id", getPackageName()));
            if (view3 != null) {
                view3.setOnTouchListener(this);
                view3.getRootView().setOnDragListener(this);
            }
        }

        set_vis_img("arrowleft",1);
        set_vis_img("arrowright",0);


        show_score();

        change_level("3");

        change_text("helpspell","message", "");
    }

    /**
     * Starts a spelling round: shows the keyboard and grid, enables rubout, picks a random name or
     * keeps the restored song, plays it once and lays the name's words on up to three rows.
     */
    public void click_play3() {

        ((LinearLayout) findViewById(R.id.letters1)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.letters2)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.letters3)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.spell)).setVisibility(View.VISIBLE);

        click_YN("rubout", 1);
        int exists1 = exists;
        empty_name_cells();
        change_text("helpspell","message", "");

        ArrayList<String> temp1 = new ArrayList<String>();
        for (int i = 0; i < playersName.size(); i++)
            temp1.add(playersName.get(i));

        Collections.shuffle(temp1);
        String nameRnd = "" + temp1.get(0);

        if (exists == 0) {
            empty_spell_cell();
            song = nameRnd + ".mp3";
        }
        else
        {
            exists = 0;
            nameRnd = song.replace(".mp3", "");

        }

        Vars_playSound(song, 0);

        String name = nameRnd;

        // Splits at spaces: the first word goes to row 1, the second to row 2 and any text after a
        // second space to row 3. Example: "Abc de fg" gives "Abc", "de" and "fg".
        int gap1 = name.indexOf(" ");
        int gap2 = name.indexOf(" ");
        int gap3 = name.length();
        String name1=name;
        String name2="";
        String name3="";

        if (gap1 > -1) {
             name1 = name.substring(0, gap1);
            name2 = name.substring(gap1 + 1, gap3);
            gap3 = name2.indexOf(" ");

            if (gap3 > -1) {
                name3 = name2.substring(gap3 + 1, name2.length());
                name2 = name2.substring(0, gap3);
            }
        }

        // Resets the expected letters so that cells without a letter hold "cell".
        for (int i = 1; i <= 10; i++) {
            lineLetters[1][i] = "cell";
            lineLetters[2][i] = "cell";
            lineLetters[3][i] = "cell";
        }

        gap3 = name3.length();

        lineCol = new ArrayList<String>();

        // Centres a word in nine columns, starting at gap2 + 1 with gap2 = (9 - length) / 2.
        // Example: a 5-letter word has gap2 2 and fills columns 3 to 7; an 8-letter word has gap2
        // 0 and fills columns 1 to 8. Each filled cell is shown, listed in lineCol and given its
        // letter.
        if (gap3 > 0) {
            gap2 = (9 - gap3) / 2;
            int k = 0;
            for (int i = gap2 + 1; i <= gap2 + gap3; i++) {
                set_vis_img("line_" + "3" + "_" + i,1);
                lineCol.add("line_3_" + i);
                lineLetters[3][i] = name3.substring(k, k + 1);
                k += 1;

            }
        }

        gap3 = name2.length();
        if (gap3 > 0) {
            gap2 = (9 - gap3) / 2;
            int k = 0;
            for (int i = gap2 + 1; i <= gap2 + gap3; i++) {
                set_vis_img("line_" + "2" + "_" + i,1);

                lineCol.add("line_2_" + i);
                lineLetters[2][i] = name2.substring(k, k + 1);
                k += 1;
            }
        }

        gap3 = name1.length();

        if (gap3 > 0) {
            gap2 = (9 - gap3) / 2;
            int k = 0;
            for (int i = gap2 + 1; i <= gap2 + gap3; i++) {
                set_vis_img("line_" + "1" + "_" + i,1);
                lineCol.add("line_1_" + i);
                lineLetters[1][i] = name1.substring(k, k + 1);
                k += 1;
            }
        }

        show_score();

        exists = 0;

    }

    /**
     * Returns the tag of the view with this resource name, or "" when the name has no id or the
     * view is not in the layout. A view without a tag gives null, which onDrag checks.
     */
    public String get_tag(String sId){
        int _Id = getResources().getIdentifier(sId, "id", getPackageName());

        if (_Id == 0) return "";

        ImageView view =   (ImageView) findViewById(_Id);

        if (view != null) return (String)view.getTag();

        return "";
    }

    /**
     * Reads a TextView's text by resource name, or "" when the name has no id; the string
     * concatenation means the result is never null.
     */
    public String get_text(String sId){
        int _Id = getResources().getIdentifier(sId, "id", getPackageName());

        if (_Id == 0) return "";

        String ret = "" +  ((TextView)findViewById(_Id)).getText();

        if (ret != null) return ret;

        return "";
    }


    /**
     * Resets all 27 grid cells: each gets the "cell" image and tag, which change_draw makes
     * visible, and is then hidden again along with its dot.
     */
    public void empty_spell_cell(){
        for (int i = 1; i <= 3; i++)
            for (int j = 1; j <= 9; j++) {
                ImageView view = (ImageView) findViewById(getResources().getIdentifier("line_" + i + "_" +  j,"id", getPackageName()));
                if (view != null) {
                    change_draw("cell","line_" + i + "_" + j, 0);
                    view.setVisibility(View.INVISIBLE);
                    set_vis_img("dot_" + i + "_" +  j,0);
                }
        }
    }

    /**
     * Erases one letter. The scan stops at the first visible cell still tagged "cell"; ii and jj
     * track the last visible filled cell before it, and that cell is reset. Example: in a row of
     * five with three letters placed, the third is cleared.
     */
    public void click_rubout() {

        int flag = 0;
        int ii =0;
        int jj = 0;

        for (int i = 1; i <= 3; i++) {

            for (int j = 1; j <= 9; j++) {
                ImageView view = (ImageView) findViewById(getResources().getIdentifier("line_" + i + "_" + j, "id", getPackageName()));
                if (view.isShown())
                    if (((String) view.getTag()).equals("cell")) {
                        flag = i;
                        break;
                    }
                        else {
                            ii=i;
                            jj =j;
                    }
            }

            if (flag > 0) break;
        }

        // No empty cell remains: clear the last filled cell and its dot when it ends its row,
        // meaning the next cell is hidden or it sits in column 9.
        if (flag == 0) {
            ImageView view = (ImageView) findViewById(getResources().getIdentifier("line_" + ii + "_" + (jj+1), "id", getPackageName()));
            if ((view == null) || (!view.isShown())) {
                    change_draw("cell", "line_" + ii + "_" + jj, 1);
                    set_vis_img("dot_" + ii + "_" + jj,0);
            }
        }
        else {
            change_draw("cell", "line_" + ii + "_" + jj, 1);
            set_vis_img("dot_" + ii + "_" + jj,0);
        }
        return;
    }

    /**
     * Grades a right level-1 guess by whole seconds since startTime; the integer division drops
     * the fraction. Example: 25 s is not under 10 but is under 30, so it earns 9 points; 90 s or
     * more gives put_score(0), which rewrites the same score and shows no points message.
     */
    public void found_song() {
        Vars_releaseSound();
        long name_time = (System.currentTimeMillis() - startTime)/1000;

        if  (name_time < POINTS10_MAX ) put_score(POINTS10);
                else
          if (name_time < POINTS9_MAX ) put_score(POINTS9);
                else
          if (name_time < POINTS8_MAX) put_score(POINTS8);
                else
          if (name_time < POINTS7_MAX) put_score(POINTS7);
            else put_score(0);
    }

    /**
     * Points for each speed band.
     */
    final int POINTS10 = 10;
    final int POINTS9 = 9;
    final int POINTS8 = 8;
    final int POINTS7 = 7;

    /**
     * Exclusive upper bounds, in seconds, for each band.
     */
    final int POINTS10_MAX = 10;
    final int POINTS9_MAX  = 30;
    final int POINTS8_MAX  = 60;
    final int POINTS7_MAX = 90;

    /**
     * Shows the message for a known gain, then adds gain to the score stored under "level"+level
     * and writes it back, so each level keeps its own total across launches.
     */
    public void put_score(int gain){

        if (gain == POINTS7)  change_text("points7","message","");
        if (gain == POINTS8)  change_text("points8","message","");
        if (gain == POINTS9)  change_text("points9","message","");
        if (gain == POINTS10) change_text("points10","message","");
            TextView view = (TextView) findViewById(R.id.score);
        score = pref.getInt("level" + level, 0) + gain;
        view.setText("   SCORE " + score);

        editor.putInt("level" + level, score);
        editor.apply();
        editor.commit();
    }

    /**
     * Shows the stored score of the current level without changing it.
     */
    public void show_score() {
            TextView view = (TextView) findViewById(R.id.score);
            score = pref.getInt("level" + level, 0);
            view.setText("   SCORE " + score);

    }

    /**
     * Disables the four name buttons, hides their row and clears their text.
     */
    public void empty_name_cells() {

        click_YN_Butt("player1", 0);
        click_YN_Butt("player2", 0);
        click_YN_Butt("player3", 0);
        click_YN_Butt("player4", 0);

        LinearLayout players = (LinearLayout) findViewById(R.id.players);
        players.setVisibility(View.INVISIBLE);

         for (int i = 1; i < 5; i++) {
            TextView view = (TextView) findViewById(getResources().getIdentifier("player" + i, "id", getPackageName()));
            view.setText("");
        }
    }

    public void change_level(String txt) {
        TextView view = (TextView) findViewById(getResources().getIdentifier("txtlevel", "id", getPackageName()));
        view.setText("LEVEL " + txt);
    }

    /**
     * Shows a message from the text() table on message1 and message2 in its colour, with HTML such
     * as entities and font tags rendered; an unknown key changes nothing.
     */
    public void change_text(String opts,String sId,String sc){

int i = messageName.indexOf(opts);

        if (i == -1) return;

        String txt1 =  message1Text.get(i);

        String txt2 =  message2Text.get(i);

        // Example: "ffffff" parses to 0xFFFFFF, and subtracting 0x1000000 gives -1, whose bits are
        // 0xFFFFFFFF, opaque white.
        int color= Integer.parseInt(messageColor.get(i),16);

        // RGB from the table, made opaque
        color = color - 0x1000000;

        TextView view = (TextView) findViewById(getResources().getIdentifier("message1", "id", getPackageName()));
        view.setTextColor(color);
        view.setText(Html.fromHtml(txt1));

        view = (TextView) findViewById(getResources().getIdentifier("message2", "id", getPackageName()));
        view.setTextColor(color);
        view.setText(Html.fromHtml(txt2));
    }

    /**
     * Shows txt on the named button, making it visible, in a colour looked up in colorsName; the
     * same step as in change_text makes the colour opaque.
     */
    public void change_player(String txt,String sId, String col){

        int play = getResources().getIdentifier(sId, "id", getPackageName());
        int i = colorsName.indexOf(col);
        int color = Integer.parseInt(colorsCode.get(i),16);
        color = color - 0x1000000;

        Button view = (Button) findViewById(play);
        view.setVisibility(View.VISIBLE);
        view.setText(txt);
        view.setTextColor(color);

    }

    /**
     * Sets a view's image by drawable name and stores that name as its tag, which is how the play
     * button and grid cells report their state later. A missing id or drawable leaves the view
     * unchanged; otherwise it becomes visible, and only "blank" makes it unclickable.
     */
    public void change_draw(String drawable, String sId, int clickable) {

        int _Id = getResources().getIdentifier(sId, "id", getPackageName());
        if (_Id == 0) return;

        ImageView view = (ImageView) findViewById(_Id);
        if (view != null) {
            int res = getResources().getIdentifier("drawable/" + drawable, null, getPackageName());
            if (res > 0) {
                view.setImageResource(res);

                view.setTag(drawable);
                view.setVisibility(View.VISIBLE);
                if (drawable.equals("blank")) view.setClickable(false);
                    else  view.setClickable(true);
            }
        }
    }

    /**
     * Opens the asset before releasing the old player. If the asset is missing, afd stays null,
     * prepare then fails and the exception is caught, leaving no sound. The player loops when loop is 1.
     */
    public void Vars_playSound(String soundFile, int loop) {
        AssetFileDescriptor afd = null;
        try {
            afd = getAssets().openFd(soundFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Vars_releaseSound();

        // A released MediaPlayer cannot be reused, so each sound gets a new one.
        musicFile = new MediaPlayer();

        try {
            if (afd != null) {
                musicFile.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            }
            // prepare runs synchronously here, so start can follow at once.
            musicFile.prepare();
            musicFile.setLooping(loop == 1);
            musicFile.start();
            musicFile.setVolume(3.0f, 3.0f);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops and frees the player and clears the reference; with no player it does nothing, so the
     * many callers can call it at any time.
     */
    public void Vars_releaseSound() {
        if (musicFile != null) {
            musicFile.stop();
            musicFile.reset();
            musicFile.release();

            musicFile = null;
            musicPlaying = false;
        }
    }

    /**
     * Registers this activity as the click listener of play, both arrows, rubout and the four name
     * buttons, turning off click sounds where set.
     */
    public void set_listener(){
        ImageButton ib;

        ib = (ImageButton) findViewById(R.id.play);
        if (ib !=null) {
            ib.setOnClickListener(this);
            ib.setSoundEffectsEnabled(false);

        }

        ib = (ImageButton) findViewById(R.id.arrowright);
        if (ib !=null) {
            ib.setOnClickListener(this);
            ib.setSoundEffectsEnabled(false);
        }

        ib = (ImageButton) findViewById(R.id.arrowleft);
        if (ib !=null) {
            ib.setOnClickListener(this);
            ib.setSoundEffectsEnabled(false);
        }

        ib = (ImageButton) findViewById(R.id.rubout);
        if (ib !=null) {
            ib.setOnClickListener(this);
            ib.setSoundEffectsEnabled(false);
        }

        Button btn = (Button) findViewById(R.id.player1);
        if (btn !=null){
            btn.setOnClickListener(this);
            btn.setSoundEffectsEnabled(false);
        }

        btn = (Button) findViewById(R.id.player2);
        if (btn !=null) btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.player3);
        if (btn !=null){
            btn.setOnClickListener(this);
            btn.setSoundEffectsEnabled(false);
        }

        btn = (Button) findViewById(R.id.player4);
        if (btn !=null){
            btn.setOnClickListener(this);
            btn.setSoundEffectsEnabled(false);
        }
    }

    /**
     * Flag 1 attaches this activity as listener, which also makes the view clickable; any other
     * flag only makes it unclickable and keeps the listener.
     */
    public void click_YN(String yes_no,int flag) {

        ImageButton img = (ImageButton) findViewById(getResources().getIdentifier(yes_no, "id", getPackageName()));
        img.setSoundEffectsEnabled(false);

        if (img != null){
            if (flag == 1) img.setOnClickListener(this);
            else  img.setClickable(false);
        }
    }

    /**
     * Works like click_YN for a Button, and flag 1 also makes the button visible.
     */
    public void click_YN_Butt(String sId, int flag) {

        Button btn = (Button) findViewById(getResources().getIdentifier(sId, "id", getPackageName()));
        btn.setSoundEffectsEnabled(false);

        if (btn != null){
            if (flag == 1) {
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(this);
            }
            else  btn.setClickable(false);
        }
    }

    /**
     * 1 shows the button; any other value hides it while it keeps its place in the layout.
     */
    public void set_vis_butt(String sId, int flag) {

        Button view = (Button) findViewById(getResources().getIdentifier(sId, "id", getPackageName()));
        view.setSoundEffectsEnabled(false);

        if (view != null) {
            if (flag == 1) view.setVisibility(View.VISIBLE);
            else view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 1 shows the image; any other value hides it while it keeps its place in the layout.
     */
    public void set_vis_img(String sId, int flag) {

        ImageView view = (ImageView) findViewById(getResources().getIdentifier(sId, "id", getPackageName()));

        if (view != null) {
            view.setSoundEffectsEnabled(false);
            if (flag == 1) view.setVisibility(View.VISIBLE);
            else view.setVisibility(View.INVISIBLE);
        }
    }



    /**
     * Fills the message table; each entry adds one item to each of the four lists, in whatever
     * order, so the indexes stay aligned.
     */
    public void text() {
        messageName.add("head");
        message1Text.add("<b>&#160;&#160;</b>GUESS THE FOTTBALLER");
        message2Text.add("SONG");
        messageColor.add("ffff4d");

        messageName.add("helpname");
        message1Text.add("<b>&#160;&#160;</b>CLICK THE FOTBALLER");
        message2Text.add("WHO SINGS THE SONG");
        messageColor.add("ffffff");

        messageName.add("helpmatch");
        message1Text.add("CLICK <font color='#22ae4c'>V</font> FOR A MATCH ");
        message2Text.add("<b>&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;</b>OR <font color='#ee0000'>X</font> FOR A MISMATCH ");
        messageColor.add("ffffff");

        messageName.add("helpspell");
        message1Text.add("SPELL THE FOOTBALLER NAME");
        message2Text.add("WHO SINGS THE SONG");
        messageColor.add("ffffff");

        messageName.add("points10");
        message1Text.add(" CONGRATULATION");
        message2Text.add("YOU WIN 10 POINTS");

        messageColor.add("ccf5ff");

        messageName.add("points9");
        message1Text.add(" CONGRATULATION");
        messageColor.add("ccf5ff");
        message2Text.add("YOU WIN 9 POINTS");

        messageName.add("points8");
        message1Text.add(" CONGRATULATION");
        message2Text.add("YOU WIN 8 POINTS");
        messageColor.add("ccf5ff");

        messageName.add("points7");
        message1Text.add(" CONGRATULATION");
        message2Text.add("YOU WIN 7 POINTS");
        messageColor.add("ccf5ff");

        messageName.add("red");
        message1Text.add("WRONG ANSWER");
        message2Text.add("");
        messageColor.add("ffb3b3");

        messageName.add("level1");
        message1Text.add("LEVEL 1");
        message2Text.add("");
        messageColor.add("ffffbe");

        messageName.add("level2");
        message1Text.add("LEVEL 2");
        message2Text.add("");
        messageColor.add("ffffbe");

        messageName.add("level3");
        message1Text.add("LEVEL 3");
        message2Text.add("");

        messageColor.add("ffffbe");

        // Colours for change_player; names and codes line up by index.
        colorsName.add("red");
        colorsName.add("blue");
        colorsName.add("green");

        colorsCode.add("ff8080");
        colorsCode.add("33ccff");
        colorsCode.add("33cc33");
    }


    /**
     * Fills the name list, the letters whose views get touch listeners and the keyboard order.
     * Each name needs an asset named "<name>.mp3" for its song to play.
     */
    public void start_def() {

        playersName = new ArrayList<String>();

        playersName.add("Aguero");
        playersName.add("Alex ferguson");
        playersName.add("Beckham");
        playersName.add("Benzema");
        playersName.add("Bergkamp");
        playersName.add("Dybala");
        playersName.add("Eden hazard");
        playersName.add("Frank lampard");
        playersName.add("Gerrard");
        playersName.add("Griezmann");
        playersName.add("Henry");
        playersName.add("Juan mata");
        playersName.add("Kaka");
        playersName.add("Maradona");
        playersName.add("Mbappe");
        playersName.add("Messi");
        playersName.add("Neuer");
        playersName.add("Neymar");
        playersName.add("Paul scholes");
        playersName.add("Pogba");
        playersName.add("Ribery");
        playersName.add("Ronaldo");
        playersName.add("Rooney");
        playersName.add("Ryan giggs");
        playersName.add("Totti");
        playersName.add("Viera");
        playersName.add("Xavi");
        playersName.add("Yossi benayoun");
        playersName.add("Zidane");
        playersName.add("Zlatan ibrahimovic");



        abc.add("a");
        abc.add("b");
        abc.add("c");
        abc.add("d");
        abc.add("e");
        abc.add("f");
        abc.add("g");
        abc.add("h");
        abc.add("i");
        abc.add("j");
        abc.add("k");
        abc.add("l");
        abc.add("m");
        abc.add("n");
        abc.add("o");
        abc.add("p");
        abc.add("q");
        abc.add("u");
        abc.add("r");
        abc.add("s");
        abc.add("t");
        abc.add("v");
        abc.add("w");
        abc.add("x");
        abc.add("y");
        abc.add("z");

        // Keyboard rows of 10, 9 and 7 keys, matching the three loops in getXY.
        abcK.add("q");
        abcK.add("w");
        abcK.add("e");
        abcK.add("r");
        abcK.add("t");
        abcK.add("y");
        abcK.add("u");
        abcK.add("i");
        abcK.add("o");
        abcK.add("p");

        abcK.add("a");
        abcK.add("s");
        abcK.add("d");
        abcK.add("f");
        abcK.add("g");
        abcK.add("h");
        abcK.add("j");
        abcK.add("k");
        abcK.add("l");

        abcK.add("z");
        abcK.add("x");
        abcK.add("c");
        abcK.add("v");
        abcK.add("b");
        abcK.add("n");
        abcK.add("m");
        abcK.add("");
    }

    /**
     * Measures screen positions for drops, taking every cell to be the size of line_1_1. Example:
     * with height 100, a row spans from its top + 16 to its top + 106, and with width 100, a
     * column spans from its left edge to left + 90.
     */
    public void getXY (){

        ImageView view = (ImageView) findViewById(R.id.line_1_1);

        int spot[] = new int[2];
        Height = view.getHeight();
        Width = view.getWidth();
        view.getLocationOnScreen(spot);
        Y1[1] = spot[1]+ (Height / 6);

        view = (ImageView) findViewById(getResources().getIdentifier("line_" + 2 + "_" + 1, "id", getPackageName()));
        view.getLocationOnScreen(spot);
        Y1[2] = spot[1]+ (Height / 6);

        view = (ImageView) findViewById(getResources().getIdentifier("line_" + 3 + "_" + 1, "id", getPackageName()));
        view.getLocationOnScreen(spot);
        Y1[3] = spot[1]+ (Height / 6);

        Y2[1] = Y1[1] + (Height - Height / 10);
        Y2[2] = Y1[2] + (Height - Height / 10);
        Y2[3] = Y1[3] + (Height - Height / 10);

        // Column bounds come from row 1 only.
        for (int i = 1;i <10; i++) {
            view = (ImageView) findViewById(getResources().getIdentifier("line_" + 1 + "_" + i, "id", getPackageName()));
            if (view != null) {
                view.getLocationOnScreen(spot);
                X1[i] = spot[0];
                X2[i] = spot[0] + (Width - Width / 10);
            }
        }

        // j walks through abcK across the three keyboard rows, so clickX follows its order; clickY
        // is set from the top row only.
        int j = 0;

        for (int i = 1; i <= 10; i++) {
            view = (ImageView) findViewById(getResources().getIdentifier("letter_" + abcK.get(j), "id", getPackageName()));
            if (view != null) {
                view.getLocationOnScreen(spot);
                clickX[j] = spot[0];
                clickY = spot[1] - Height/2;
            }
            j++;
        }

        for (int i = 1; i <= 9; i++) {
            view = (ImageView) findViewById(getResources().getIdentifier("letter_" + abcK.get(j), "id", getPackageName()));
            if (view != null) {
                view.getLocationOnScreen(spot);
                clickX[j] = spot[0];

            }
            j++;
        }

        for (int i = 1; i <= 7; i++) {
            view = (ImageView) findViewById(getResources().getIdentifier("letter_" + abcK.get(j), "id", getPackageName()));
            if (view != null) {
                view.getLocationOnScreen(spot);
                clickX[j] = spot[0];

            }
            j++;
        }
    }

    /**
     * Writes the running round to the "Level" preferences. The file is cleared first, and an idle
     * round returns before the final commit, so nothing is written and get_data reads the default
     * 0 for "exists". Otherwise it stores the level, the song and the state each level needs, then
     * restarts the looping song with the stop tag; each caller releases the sound right after.
     */
    public void save_data(){

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("Level", 0);
        SharedPreferences.Editor editor = prefs.edit();
        // The clear goes through a second editor and is committed at once; the puts on the first
        // editor are written only at the end.
        prefs.edit().clear().commit();

        String txt = get_tag("play");

        if (txt.equals("play")) {
            editor.putInt("exists", 0);
            return;
        }
        else editor.putInt("exists",1);

        editor.putInt("level",level);

        editor.putString("song",song);
        editor.putString("play","stop");

        // Per-level state: the four names at level 1, the shown name and answer at level 2, and
        // each shown cell's tag at level 3.
        if (level == 1)
            for (int i = 1; i < 5; i++) {
                Button view = (Button) findViewById(getResources().getIdentifier("player" + i, "id", getPackageName()));
                String txt2 = "" +  view.getText();
                editor.putString("player" + (i), txt2);
            }

        if (level == 2) {
            editor.putString("player2", nameDisp);
            editor.putString("nameYes", nameYes);
            editor.putInt("match", match);
        }

        if (level == 3) {
            for (int i = 1; i <= 3; i++)
                for (int j = 1; j <= 9; j++) {
                    ImageView view = (ImageView) findViewById(getResources().getIdentifier("line_" + i + "_" +  j, "id", getPackageName()));
                    String txt2 = (String) view.getTag();
                    if (view.getVisibility() == View.VISIBLE) editor.putString("line_" + i + "_" +  j, txt2);
                }
        }

        change_draw("stop","play",1);
        Vars_playSound(song,1);

        editor.commit();
        editor.apply();

    }

    /**
     * Replays a round saved by save_data and is called once, from onCreate. It sets exists, the
     * level and the song, tags play "stop", runs the level's start method and rebuilds its board
     * from the saved values.
     */
    public void get_data(){

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("Level", 0);

        int exists1 =  prefs.getInt("exists",0);

        if (exists1 == 1){

            set_vis_img("music",0);

            exists = 1;
            level =  prefs.getInt("level",1);

            change_draw("stop","play",1);

            String txt = prefs.getString("song","");

            song = txt;

            // levelB4 at 2 stops start1 from picking a new song. startTime restarts, so the speed
            // bonus counts from the restore. Names are restored until the first empty one, and the
            // return then also skips the help message.
            if (level == 1) {
                levelB4 = 2;
                start1();
                exists = 0;

                ((LinearLayout) findViewById(R.id.players)).setVisibility(View.VISIBLE);

                Vars_playSound(song, 1);
                startTime = System.currentTimeMillis();

                for (int i = 1; i < 5; i++) {
                    String txt2 = "" + prefs.getString("player" + i, "");
                    if (txt2.equals("")||txt2 == null) return;
                    change_player(txt2, "player" + i, "green");
                }
                change_text("helpname","message","");

                return;
            }

            // Re-enables yes and no and restores the shown name, the answer and match, so
            // click_yesNo grades as before; here the song loops, while a normal level-2 round
            // plays it once.
            if (level == 2) {
                start2();
                ((LinearLayout) findViewById(R.id.players)).setVisibility(View.VISIBLE);
                change_draw("yes","yes",1);
                change_draw("no","no",1);
                click_YN("yes", 1);
                click_YN("no", 1);


                exists = 0;

                Vars_playSound(song, 1);
                nameDisp = "" + prefs.getString("player2", "");
                txt =  prefs.getString("player2", "");
                change_player(txt, "player2","green");
                nameYes = "" + prefs.getString("nameYes", "");
                match =  prefs.getInt("match",0);
                return;

            }

            // start3 runs with exists still 1, so the grid is not cleared; each cell is then
            // redrawn from its saved tag, such as "cell" or a "letter_" name, which change_draw
            // also makes visible.
            if (level == 3) {
                start3();
                exists = 0;

                Vars_playSound(song, 1);

                for (int i = 1; i <= 3; i++)
                    for (int j = 1; j <= 9; j++) {
                        change_draw(prefs.getString("line_" + i + "_" + j, ""),"line_" + i + "_" + j,0);
                    }

                change_draw("stop","play",1);

            }
        }

    }

    /**
     * A round still tagged "stop" gets its song back, since the teardown callbacks release the
     * player.
     */
    @Override
    public void onResume() {
        super.onResume();

        resume = 1;
        String txt = ""+ ((ImageView) findViewById(R.id.play)).getTag();

        if (txt.equals("stop")) Vars_playSound(song,1);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

        /**
         * Each teardown callback saves the round and then stops the sound, so several can run in
         * turn, each rewriting the same saved state.
         */
        @Override
        public void onPause () {
            super.onPause();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            save_data();
            Vars_releaseSound();
        }

        @Override
        public void onDestroy () {
            super.onDestroy();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            save_data();
            Vars_releaseSound();
        }

        @Override
        public void onBackPressed() {
            super.onBackPressed();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            save_data();
            Vars_releaseSound();
        }

        @Override
        public void onStop () {
            super.onStop();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            save_data();
            Vars_releaseSound();
        }


}
