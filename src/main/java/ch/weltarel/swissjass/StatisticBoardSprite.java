/*
 * Draws a statistics board as one sprite: a 9×7 grid of text cells, a title, a close cross, two
 * page arrows, a page counter, a message label and a sign-in button, all attached as children.
 * Making it visible re-reads the stored player id and centres the board. If there is a connection
 * and an id, it starts a background load that requests three StatisticData entries one after
 * another. The final callback posts to the handler, stores the list and shows page 1. Hiding the
 * board parks it off screen, clears the cells and page state, and cancels the load. Pages 1 to 3
 * show list entries 0 to 2.
 */
package ch.weltarel.swissjass;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.andengine.entity.Entity;
import org.andengine.entity.primitive.Line;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;

/**
 * View: StatisticBoardSprite
 *
 */

public class StatisticBoardSprite extends Sprite {

    /**
     * Row 0 holds the column headings, and rows 1 and 5 hold the online and offline section
     * titles. Rows 2–4 hold the online overall, current-month and last-month figures, and rows 6–8
     * hold the same periods offline.
     */
    private final int ROW = 9, COLUMN = 7;

    /**
     * Margins in pixels inside the background; the constructor divides the space left after them
     * into equal cells.
     */
    private final int BORDERTOP = 90, BORDERBOTTOM = 120, BORDERLEFT = 40, BORDERRIGHT = 40;

    /**
     * Each page shows one entry of statisticDataList, and the load task fetches three entries, so
     * page n shows index n-1.
     */
    private final int MAXPAGES = 3;

    /**
     * Outer list is rows, inner list is columns; the constructor fills every cell, so
     * table.get(row).get(col) is valid for any row below ROW and column below COLUMN.
     */
    private ArrayList<ArrayList<Text>> table = new ArrayList<>();

    private Text headerLabel, pageCounterLabel, messageLabel;

    /**
     * 0 while hidden or before data is shown, otherwise 1..MAXPAGES. The page arrows act only when
     * it is above 0, and the sign-in button only when it is 0.
     */
    private int currentPage;

    /**
     * Empty string when no "player_id" is stored. It is re-read on every opening and passed to
     * each StatisticData request.
     */
    private String pid;

    /**
     * Parked at x -500, outside the board, until checkGooglePlay moves it in.
     */
    private Sprite googleSigninButton;

    /**
     * Replaced on every showData and null until the first page is shown.
     */
    private Sprite smiley;

    /**
     * Indexed by the same page index as statisticDataList, so the resource array needs at least
     * three entries.
     */
    private String[] gameTypes;

    /**
     * Receives the sign-in message and runs every board update that the load task posts.
     */
    private Handler mHandler;

    private Entity leftScrollButton, rightScrollButton;

    /**
     * Sum of overall online and offline games of the three loaded entries; set to 0 when each load
     * starts.
     */
    private int totalGames;

    private Font fontSmall, fontMedium;

    /**
     * Swapped in as a whole only after all three requests succeed; showData reads it by page
     * index.
     */
    private ArrayList<StatisticData> statisticDataList;


    private Context ctx;

    private VertexBufferObjectManager vertexBufferObjectManager;

    /**
     * Last started load, kept so that hiding can cancel it; posted runnables check its cancelled
     * flag.
     */
    private AsyncTask<String,Void,String> task;

    /**
     * Holds smiley tiles side by side, 175×175 pixels each, which showData selects by offset.
     */
    private BitmapTextureAtlas mSmileyTexture;

    //----------------------------------------------------------------------------------------------


    /**
     * Constructor.
     *
     * @param ctx the current application context
     * @param backgroundRegion the background texture
     * @param googleSigninRegion the google sign in button texture
     * @param smileyTexture the texture of the smiley sprite
     * @param fontSmall the small font
     * @param fontMedium the medium font
     * @param vertexBufferObjectManager the vertex buffer object manager
     * @param h the handler that receives the sign in message
     */
    public StatisticBoardSprite(
            Context ctx,
            TextureRegion backgroundRegion,
            TextureRegion googleSigninRegion,
            BitmapTextureAtlas smileyTexture,
            Font fontSmall,
            Font fontMedium,
            VertexBufferObjectManager vertexBufferObjectManager,
            Handler h)
    {

        // The sprite's size comes from the background region, and every getWidth/getHeight below
        // depends on it.
        super(0f,0f,backgroundRegion,vertexBufferObjectManager);

        // Returns "" when no id is stored, which checkGooglePlay treats as not signed in.
        SharedPreferences prefs  = PreferenceManager.getDefaultSharedPreferences(ctx);
        pid = prefs.getString("player_id", "");

        // The board itself is updated, but the engine skips updates for its children.
        setIgnoreUpdate(false);
        setChildrenIgnoreUpdate(true);

        this.mHandler = h;
        this.ctx = ctx;
        this.fontSmall = fontSmall;
        this.fontMedium = fontMedium;
        this.vertexBufferObjectManager = vertexBufferObjectManager;

        this.mSmileyTexture = smileyTexture;

        // Create the google signin button

        googleSigninButton = new Sprite(-500f,0f, googleSigninRegion, getVertexBufferObjectManager());

        // Integer division drops remainders: for a 1200×700 background, cellWidth = (1200-80)/7 =
        // 160 and cellHeight = (700-210)/9 = 54.
        int cellWidth = ((int)(getWidth()-BORDERLEFT-BORDERRIGHT))/COLUMN;
        int cellHeight = ((int)(getHeight()-BORDERTOP-BORDERBOTTOM))/ROW;

        gameTypes = ctx.getResources().getStringArray(R.array.gameTypesPro);

        attachChild(googleSigninButton);

        // Create the table

        for (int j = 0; j < ROW; j++) {
            ArrayList<Text> cols = new ArrayList<>();
            for (int i = 0; i < COLUMN; i++) {
                Text label;
                // Text capacity is fixed when the object is created. The title rows get 50
                // characters for the game type name plus " Online" or " Offline", and the other
                // cells get 15.
                if (j == 1 || j == 5) {
                    // Column i starts at i*cellWidth+BORDERLEFT; with cellWidth 160, column 2
                    // starts at x = 360.
                    label = new Text(i*cellWidth+BORDERLEFT,j*cellHeight+BORDERTOP,this.fontSmall,"",50,vertexBufferObjectManager);
                } else {
                    label = new Text(i*cellWidth+BORDERLEFT,j*cellHeight+BORDERTOP,this.fontSmall,"",15,vertexBufferObjectManager);
                }
                cols.add(label);
                attachChild(label);

            }
            table.add(cols);
        }

        // Label page number

        pageCounterLabel = new Text(0f,0f,fontSmall,"",8,vertexBufferObjectManager);
        attachChild(pageCounterLabel);

        // Label for messages

        messageLabel = new Text(0f,0f,fontSmall,"",1000, vertexBufferObjectManager);
        // Wraps long messages at word boundaries within 1000 pixels; setMessage centres the label
        // from its measured size.
        messageLabel.setAutoWrap(AutoWrap.WORDS);
        messageLabel.setAutoWrapWidth(1000);
        messageLabel.setHorizontalAlign(HorizontalAlign.LEFT);
        messageLabel.setWidth(1000);
        attachChild(messageLabel);

        // Label for the statistic in the header

        headerLabel = new Text(0f,0f,fontMedium,this.ctx.getString(R.string.statisticMenuItem),50,vertexBufferObjectManager);
        // Centred horizontally, 10 px below the top edge.
        headerLabel.setPosition((getWidth()-headerLabel.getWidth())/2f,10f);
        attachChild(headerLabel);

        // Cross to close the board

        Line xln1 = new Line(getWidth()-50f,25f,getWidth()-100f,75f,vertexBufferObjectManager);
        xln1.setLineWidth(50f);
        xln1.setAlpha(0.7f);
        attachChild(xln1);

        Line xln2 = new Line(getWidth()-100f,25f,getWidth()-50f,75f,vertexBufferObjectManager);
        xln2.setLineWidth(50f);
        xln2.setAlpha(0.7f);
        attachChild(xln2);

        // Starts fully outside the visible area, up and to the left; setVisible(true) moves it
        // into view.
        setPosition(-getWidth(),-getHeight());

        // Must run after vertexBufferObjectManager is assigned, because the arrow lines use it.
        initSkipButtons();

    }

    //----------------------------------------------------------------------------------------------

    /**
     * Handle touches on the close cross, the page buttons and the google sign in button
     *
     * @param touchEvent the touch event
     * @param pTouchAreaLocalX local x
     * @param pTouchAreaLocalY local y
     */

    @Override
    public boolean onAreaTouched(TouchEvent touchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

        // Only finger-down reacts, and each zone is tested on its own. The method returns true for
        // every event, so every touch on the board is consumed.
        if (touchEvent.getAction() == MotionEvent.ACTION_DOWN) {

            // Upper right corner

            if (pTouchAreaLocalX > (getWidth()-100) && pTouchAreaLocalY < 100) {
                this.setVisible(false);
                if (totalGames > Config.minGamesPlayed) {
                    if (Config.showRateDialog == true) {
                    }
                }
            }

            // Page left

            if (pTouchAreaLocalX > getWidth()/2f-300f && pTouchAreaLocalX < getWidth()/2f-200f && pTouchAreaLocalY > (getHeight()-100f)) {
                if (currentPage > 0) {
                    skipPage(currentPage-1);
                }
            }

            // Page right

            if (pTouchAreaLocalX < getWidth()/2+300f && pTouchAreaLocalX > getWidth()/2f+200f && pTouchAreaLocalY > (getHeight()-100f)) {
                if (currentPage > 0) {
                    skipPage(currentPage+1);
                }
            }

            // Google sign in button - visible if no player-id is known

            if (pTouchAreaLocalX > (getWidth()/2-googleSigninButton.getWidth()/2f) &&
                    pTouchAreaLocalX < (getWidth()/2+googleSigninButton.getWidth()/2f) &&
                    pTouchAreaLocalY > getHeight()-googleSigninButton.getHeight()-50f &&
                    currentPage == 0) {
                this.setVisible(false);
                // Hides the board first, then sends a BUTTON_TYPE_LIST message whose bundle
                // carries id 1.
                Message m = mHandler.obtainMessage(MenuIconSprite.BUTTON_TYPE_LIST);
                Bundle b = new Bundle();
                b.putInt("id",1);
                m.setData(b);
                mHandler.sendMessage(m);
            }
        }
        return true;

    }

    //----------------------------------------------------------------------------------------------

    /**
     * Overwrites the setVisible method to initialise the board
     *
     * @param visible visible or invisible
     */
    @Override
    public void setVisible(boolean visible) {

        super.setVisible(visible);

        if (visible) {

            // Re-read on each opening, so a sign-in completed since the last opening is picked up.
            SharedPreferences prefs  = PreferenceManager.getDefaultSharedPreferences(ctx);
            pid = prefs.getString("player_id", "");

            // Centres the board on a 1280×768 scene.
            setPosition((1280f-getWidth())/2f,(768f-getHeight())/2f);

            // Without a connection, only the message is shown. With a connection but no id,
            // checkGooglePlay shows the sign-in button and text, and nothing loads. Otherwise the
            // load starts.
            if (Helper.checkInternet(ctx)) {
                if (checkGooglePlay()) {
                    task = new StatisticBoardSprite.LoadStatisticData().execute();
                }
            } else {
                setMessage(ctx.getString(R.string.no_data_connection), HorizontalAlign.CENTER);
            }

        } else {

            // Resets all page state, so the next opening starts blank at page 0 with the sign-in
            // button parked.
            setPosition(-getWidth(),-getHeight());
            pageCounterLabel.setText("");
            googleSigninButton.setPosition(-500f,0f);
            currentPage = 0;

            showSkipButton(false);

            resetTable();

            // Sets the cancelled flag that every posted runnable checks, so replies from this
            // opening no longer change the board.
            if (task != null) task.cancel(true);

        }

    }

    //----------------------------------------------------------------------------------------------
    /**
     * Make visible or invisible the entity leftScrollButton/rightScrollButton
     *
     * @see org.andengine.entity.Entity
     */
    private void showSkipButton(boolean show){

        // Changes only the drawing. The touch zones stay active and are limited by currentPage
        // instead.
        leftScrollButton.setVisible(show);
        rightScrollButton.setVisible(show);

    }

    //----------------------------------------------------------------------------------------------
    /**
     * Initialize the entites leftScrollButton/rightScrollButton
     *
     * @see org.andengine.entity.Entity
     */
    private void initSkipButtons(){

        //----------------------------------------------------------------------------------------------------------
        // leftScrollButton

        leftScrollButton = new Entity (getWidth()/2f-300f, (getHeight()-100f));
        leftScrollButton.setVisible(false);

        // ln01 and ln02 run from (50,50) to (0,25) to (50,0), a '<' with its tip at x 0; the next
        // pair repeats it with the tip at x 50.
        Line ln01 = new Line(50f,50f,0f,25f,vertexBufferObjectManager);
        ln01.setLineWidth(50f);
        ln01.setAlpha(0.7f);
        leftScrollButton.attachChild(ln01);

        Line ln02 = new Line(0f,25f,50f,0f,vertexBufferObjectManager);
        ln02.setLineWidth(50f);
        ln02.setAlpha(0.7f);
        leftScrollButton.attachChild(ln02);

        Line ln03 = new Line(100f,50f,50f,25f,vertexBufferObjectManager);
        ln03.setLineWidth(50f);
        ln03.setAlpha(0.7f);
        leftScrollButton.attachChild(ln03);

        Line ln04 = new Line(50f,25f,100f,0f,vertexBufferObjectManager);
        ln04.setLineWidth(50f);
        ln04.setAlpha(0.7f);
        leftScrollButton.attachChild(ln04);

        attachChild(leftScrollButton);

        //----------------------------------------------------------------------------------------------------------
        // rightScrollButton

        rightScrollButton = new Entity (getWidth()/2f+200f, (getHeight()-100f));
        rightScrollButton.setVisible(false);

        Line ln11 = new Line(0f,50f,50f,25f,vertexBufferObjectManager);
        ln11.setLineWidth(50f);
        ln11.setAlpha(0.7f);
        rightScrollButton.attachChild(ln11);

        Line ln12 = new Line(50f,25f,0f,0f,vertexBufferObjectManager);
        ln12.setLineWidth(50f);
        ln12.setAlpha(0.7f);
        rightScrollButton.attachChild(ln12);

        Line ln13 = new Line(50f,50f,100f,25f,vertexBufferObjectManager);
        ln13.setLineWidth(50f);
        ln13.setAlpha(0.7f);
        rightScrollButton.attachChild(ln13);

        Line ln14 = new Line(100f,25f,50f,0f,vertexBufferObjectManager);
        ln14.setLineWidth(50f);
        ln14.setAlpha(0.7f);
        rightScrollButton.attachChild(ln14);

        attachChild(rightScrollButton);

    }

    //----------------------------------------------------------------------------------------------
    /**
     * Skip to a given page
     *
     * @param page the page to switch to
     *
     */
    private void skipPage(int page) {

        // Pages are 1-based; values outside 1..MAXPAGES are ignored, so the arrows keep
        // currentPage in that range.
        if (page < 1) return;
        if (page > MAXPAGES) return;

        // showData takes the 0-based index and already calls setPageCounter(index+1), so the next
        // line sets the same page again.
        showData(page-1);
        setPageCounter(page);


    }

    //----------------------------------------------------------------------------------------------
    /**
     * Set the page number label
     *
     * @param page the page to set
     */
    private void setPageCounter(int page) {

        // For example "2 / 3"; re-centred afterwards because the width changes with the text.
        pageCounterLabel.setText(page + " / " + MAXPAGES);
        pageCounterLabel.setPosition((getWidth()-pageCounterLabel.getWidth())/2f, getHeight()-100f);
        // Only this method and hiding change currentPage, so the touch handlers depend on it.
        currentPage = page;

    }

    //----------------------------------------------------------------------------------------------
    /**
     * Set the message to show - set to "" to make it invisible
     *
     * @param msg the message
     * @param align LEFT/RIGHT/CENTER
     *
     * @see org.andengine.util.HorizontalAlign
     */
    private void setMessage(String msg, HorizontalAlign align) {

        messageLabel.setHorizontalAlign(align);
        messageLabel.setText(msg);
        // Centred both ways from the size measured after setText; an empty string shrinks the
        // label to nothing.
        messageLabel.setPosition((getWidth()-messageLabel.getWidth())/2f, (getHeight()-messageLabel.getHeight())/2f);

    }

    //----------------------------------------------------------------------------------------------
    /**
     * Show statistic data
     *
     * @param index the index of the statistic data array to show
     *
     * @see ch.weltarel.swissjass.StatisticData
     */
    private void showData(int index) {

        // At least one integer digit and exactly three decimals, so 4.5 shows as "4.500".
        DecimalFormat df = new DecimalFormat("##0.000");

        double percent;
        int trustOverall = 0;
        int trustCurrent = 0;
        int trustLast = 0;

        // index must be 0..2 and the list must be loaded; otherwise ArrayList.get throws.
        StatisticData sd = statisticDataList.get(index);

        //------------------------------------------------------------------------------------------------------------------
        //  set the header line

        table.get(1).get(0).setText(gameTypes[index] + " Online");
        table.get(1).get(0).setColor(Color.YELLOW);
        table.get(5).get(0).setText(gameTypes[index] + " Offline");
        table.get(5).get(0).setColor(Color.YELLOW);

        //------------------------------------------------------------------------------------------------------------------
        //  set online data

        table.get(0).get(0).setText(ctx.getString(R.string.statisticPeriod));

        table.get(0).get(1).setText(ctx.getString(R.string.statisticGames));

        table.get(0).get(2).setText(ctx.getString(R.string.statisticWon));

        table.get(0).get(3).setText(ctx.getString(R.string.statisticLost));

        table.get(0).get(4).setText(ctx.getString(R.string.statisticAborted));

        table.get(0).get(5).setText(ctx.getString(R.string.statisticRating));

        table.get(0).get(6).setText(ctx.getString(R.string.statisticTrustLevel));

        //  overall

        table.get(2).get(0).setText(ctx.getString(R.string.overall));

        table.get(2).get(1).setText(""+sd.getOverallGames());

        table.get(2).get(2).setText(""+sd.getOverallWon());

        table.get(2).get(3).setText(""+sd.getOverallLost());

        table.get(2).get(4).setText(""+sd.getOverallAborted());

        table.get(2).get(5).setText(""+df.format(sd.getOverallRating()));

        // Trust is 100 minus the aborted percentage, truncated: 3 aborted of 40 gives 3/40*100 =
        // 7.5, truncated to 7, so trust is 93. No games counts as 100.
        if (sd.getOverallGames() > 0) {
            trustOverall = 100-((int)((float)sd.getOverallAborted()/(float)sd.getOverallGames()*100f));
        } else {
            trustOverall = 100;
        }

        table.get(2).get(6).setText(""+trustOverall);

        // current month

        table.get(3).get(0).setText(sd.getCurrentYear() + "/" + sd.getCurrentMonth());

        table.get(3).get(1).setText(""+sd.getCurrentMonthGames());

        table.get(3).get(2).setText(""+sd.getCurrentMonthWon());

        table.get(3).get(3).setText(""+sd.getCurrentMonthLost());

        table.get(3).get(4).setText(""+sd.getCurrentMonthAborted());

        table.get(3).get(5).setText(""+df.format(sd.getCurrentMonthRating()));

        if (sd.getCurrentMonthGames() > 0) {
            trustCurrent = 100-((int)((float)sd.getCurrentMonthAborted()/(float)sd.getCurrentMonthGames()*100f));
        } else {
            trustCurrent = 100;
        }

        table.get(3).get(6).setText(""+trustCurrent);

        // last month

        table.get(4).get(0).setText(sd.getLastMonthYear() + "/" + sd.getLastMonthMonth());

        table.get(4).get(1).setText(""+sd.getLastMonthGames());

        table.get(4).get(2).setText(""+sd.getLastMonthWon());

        table.get(4).get(3).setText(""+sd.getLastMonthLost());

        table.get(4).get(4).setText(""+sd.getLastMonthAborted());

        table.get(4).get(5).setText(""+df.format(sd.getLastMonthRating()));

        if (sd.getLastMonthGames() > 0) {
            trustLast = 100-((int)((float)sd.getLastMonthAborted()/(float)sd.getLastMonthGames()*100f));
        } else {
            trustLast = 100;
        }

        table.get(4).get(6).setText(""+trustLast);

        // set the smiley from the better of the overall and the current month trust level

        int trust = trustOverall;

        if (trustCurrent > trust) trust = trustCurrent;

        int resIndex;

        // Trust of 80 or more picks tile 0, 50–79 picks tile 1 and below 50 picks tile 2; for
        // example, 93 picks tile 0.
        if (trust >= 80) {
            resIndex = 0;
        } else {
            if (trust >= 50) {
                resIndex = 1;
            } else {
                resIndex = 2;
            }
        }

        // Removes the previous smiley first, so at most one is attached.
        detachChild(smiley);

        // The tile's x offset is resIndex*175; tile 2 spans x 350–525 of the atlas. It is placed
        // at the fixed point (1080,145) and scaled to a quarter.
        smiley = new Sprite(1080f,
                            145f,
                            TextureRegionFactory.extractFromTexture(mSmileyTexture,resIndex*175,0,175,175,false).deepCopy(),
                            vertexBufferObjectManager);

        smiley.setScale(0.25f);

        attachChild(smiley);

        //------------------------------------------------------------------------------------------------------------------
        //  set offline data

        //  overall

        table.get(6).get(0).setText(ctx.getString(R.string.overall));

        table.get(6).get(1).setText(""+sd.getOverallGames1());

        table.get(6).get(2).setText(""+sd.getOverallWon1());

        table.get(6).get(3).setText(""+sd.getOverallLost1());

        // Offline rows have no aborted count or trust level, so those columns show "-".
        table.get(6).get(4).setText("-");

        percent = 0;
        if (sd.getOverallGames1() > 0) {
            // The offline rating is the share of games won, scaled to 0–10: 7 won of 20 gives
            // 10*7/20 = 3.5, shown as "3.500". With zero games it stays 0.
            percent = 10.0d * (double)sd.getOverallWon1() / (double) sd.getOverallGames1();
        }

        table.get(6).get(5).setText(""+df.format(percent));

        table.get(6).get(6).setText("-");

        // current month

        table.get(7).get(0).setText(sd.getCurrentYear() + "/" + sd.getCurrentMonth());

        table.get(7).get(1).setText(""+sd.getCurrentMonthGames1());

        table.get(7).get(2).setText(""+sd.getCurrentMonthWon1());

        table.get(7).get(3).setText(""+sd.getCurrentMonthLost1());

        table.get(7).get(4).setText("-");

        percent = 0;
        if (sd.getCurrentMonthGames1() > 0) {
            percent = 10.0d * (double)sd.getCurrentMonthWon1() / (double)sd.getCurrentMonthGames1();
        }

        table.get(7).get(5).setText(""+df.format(percent));

        table.get(7).get(6).setText("-");

        // last month

        table.get(8).get(0).setText(sd.getLastMonthYear() + "/" + sd.getLastMonthMonth());

        table.get(8).get(1).setText(""+sd.getLastMonthGames1());

        table.get(8).get(2).setText(""+sd.getLastMonthWon1());

        table.get(8).get(3).setText(""+sd.getLastMonthLost1());

        table.get(8).get(4).setText("-");

        percent = 0;
        if (sd.getLastMonthGames1() > 0) {
            percent = 10.0d * (double)sd.getLastMonthWon1() / (double) sd.getLastMonthGames1();
        }

        table.get(8).get(5).setText(""+df.format(percent));

        table.get(8).get(6).setText("-");

        // On the first load, index 0 sets currentPage to 1, which enables both arrows.
        setPageCounter(index+1);

    }

    //----------------------------------------------------------------------------------------------
    /**
     * Reset the table
     */
    private void resetTable() {

        // Clears only the texts; cell positions and capacities stay.
        for (ArrayList<Text> al : table) {
            for (int i = 0; i < al.size(); i++) {
                (al.get(i)).setText("");
            }
        }

        // The reference stays, and the next showData detaches and replaces it.
        detachChild(smiley);

    }

    //----------------------------------------------------------------------------------------------
    /**
     * Check have an valid player-id key. If not then show the google sign button to get a player-id
     *
     * @return true if player-id found
     */
    private boolean checkGooglePlay() {

        // This local pid hides the field of the same name, so this check does not update the
        // field.
        SharedPreferences prefs  = PreferenceManager.getDefaultSharedPreferences(ctx);
        final String pid = prefs.getString("player_id", "");

        // The button is centred 50 px above the bottom edge, matching the touch zone in
        // onAreaTouched, and the explanation is left-aligned.
        if (pid.equalsIgnoreCase("")) {
            // No valid player-id --> show google sign in button and information text
            googleSigninButton.setPosition((getWidth()-googleSigninButton.getWidth())/2f,getHeight()-googleSigninButton.getHeight()-50f);
            setMessage(ctx.getString(R.string.googleGamesText), HorizontalAlign.LEFT);
            return false;
        }

        return true;

    }

    //----------------------------------------------------------------------------------------------
    /**
     * Load the statistic data from the server
     *
     */
    private class LoadStatisticData extends AsyncTask<String, Void, String> {

        /**
         * Each request is created inside the success callback of the previous one, so the entries
         * arrive in gameTypes order. A failure stops the chain, shows the connection error and
         * leaves statisticDataList unchanged.
         */
        @Override
        protected String doInBackground(final String... p) {

            final ArrayList<StatisticData> loaded = new ArrayList<>();
            // Reset here before any request, so the sum is rebuilt on each load.
            totalGames = 0;

            // The dots grow by one as each request completes: one, then two, then three.
            showMessage(ctx.getString(R.string.loadStatisticData) + " .");

            // Every board change in these callbacks goes through mHandler rather than being made
            // directly.
            new StatisticData(pid, 0, 0, 0, new Listener.OnResponseListener() {
                @Override
                public void success(StatisticData sd) {
                    loaded.add(sd);
                    showMessage(ctx.getString(R.string.loadStatisticData) + " ..");
                    new StatisticData(pid, 0, 0, Partie.GAME_TYP_COIFFEUR, new Listener.OnResponseListener() {
                        @Override
                        public void success(StatisticData sd) {
                            loaded.add(sd);
                            showMessage(ctx.getString(R.string.loadStatisticData) + " ...");
                            new StatisticData(pid, 0, 0, Partie.GAME_TYP_DIFFERENZLER_VERDECKT, new Listener.OnResponseListener() {
                                @Override
                                public void success(StatisticData sd) {
                                    loaded.add(sd);
                                    // If the board was hidden meanwhile, nothing is applied.
                                    // Otherwise the list is swapped in, the message is cleared,
                                    // the arrows are shown, the total is summed and page 1 is
                                    // drawn.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isCancelled()) return;
                                            statisticDataList = loaded;
                                            setMessage("", HorizontalAlign.CENTER);
                                            showSkipButton(true);
                                            // Sums online and offline overall games of all three
                                            // entries: 10+4+2 online and 5+0+1 offline give 22.
                                            // The close handler compares this total with
                                            // Config.minGamesPlayed.
                                            totalGames = statisticDataList.get(0).getOverallGames() +
                                                            statisticDataList.get(1).getOverallGames() +
                                                            statisticDataList.get(2).getOverallGames() +
                                                            statisticDataList.get(0).getOverallGames1() +
                                                            statisticDataList.get(1).getOverallGames1() +
                                                            statisticDataList.get(2).getOverallGames1();
                                            showData(0);
                                        }
                                    });
                                }
                                @Override
                                public void error(String errCode, String errText) {
                                    showMessage(ctx.getString(R.string.connection_error_dialog_connection_error));
                                }
                            });

                        }
                        @Override
                        public void error(String errCode, String errText) {
                            showMessage(ctx.getString(R.string.connection_error_dialog_connection_error));
                        }
                    });
                }
                @Override
                public void error(String errCode, String errText) {
                    showMessage(ctx.getString(R.string.connection_error_dialog_connection_error));
                }
            });

            // Returns at once; the result is unused, and the data arrives through the callbacks.
            return null;
        }

        /**
         * Show a message on the main thread, unless the board was closed since this load began
         *
         * @param msg the message
         */
        private void showMessage(final String msg) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The flag is checked when the runnable runs, so a message queued before
                    // cancellation is dropped.
                    if (!isCancelled()) setMessage(msg, HorizontalAlign.CENTER);
                }
            });
        }

    }

}
