/*
 * Runs a two-fighter sword game on a full-screen MIDP GameCanvas, from the start menu through
 * fights, head-chop cutscenes and level changes. Two threads share the canvas: GameTimer advances
 * the simulation about every 60 ms by calling calculate, animate4 or animate5 according to
 * gameState. GamePainter, about every 50 ms, polls keys through keyEvents and, when sc_repaint is
 * set, redraws through paint2. The player's fighter (me) and the computer fighter (en) each pair a
 * body sprite with a hit-area sprite driven by the same frame sequences, and pixel collisions
 * between these decide hits. init must run first; it starts both threads and then builds the menu
 * through beginGame.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * gameState selects the phase: 0 menu, 1 fight, 2 lost, 3 won, 4 the player's fighter lost its
 * head, 5 the computer fighter lost its head. calculate, keyEvents, paint2, animate4 and animate5
 * are synchronized on this canvas, so only one of them runs at a time even though both threads
 * call them.
 */
public final class cnv extends GameCanvas{

    /**
     * Owner passed to the constructor; the menu's exit item calls its destroyApp(true).
     */
    public Barbarian Mum;
    /**
     * me is steered by the keys and en by yapayGerzek; calculate reads and writes their x, y, vx,
     * energy, status and framesLeft on each tick.
     */
    private barbar me,en;

    // Game Loop Helpers
    private boolean loop;
    /**
     * 0 menu, 1 fight, 2 lost, 3 won, 4 and 5 the two head-chop cutscenes; the timer only steps in
     * 1, 4 and 5, while the painter handles keys and drawing in every state.
     */
    private int gameState;
    /**
     * Target period in milliseconds of the painter loop; a pass that takes longer than this is
     * followed by no sleep at all.
     */
    private int paintDelay = 50;
    /**
     * Target period in milliseconds of the timer loop, used the same way as paintDelay.
     */
    private int calculateDelay = 60;
    /**
     * Gate for the painter thread: cleared while sprites or images are being swapped so paint2 is
     * not called on a half-built scene, and set again once they are ready.
     */
    private boolean sc_repaint;
    /**
     * When false the soundPlayer fields may be null, so each play call in this class is guarded by
     * this flag.
     */
    private boolean sound = false;
    /**
     * scr_img holds the current full backdrop (menu screen or arena); t_img is a scratch slot for
     * loading images and, in states 2 and 3, holds the result banner that paint2 draws.
     */
    private Image scr_img, t_img;

    // Game menu helpers
    public int Scr_width, Scr_height;
    /*-------------------------------------------------------------
                              Threads
                              ====
    -------------------------------------------------------------*/

    static class GameTimer extends Thread{

    /**
     * Each thread holds the canvas and, being nested in it, reads private members such as loop,
     * gameState and the delays directly.
     */
    private final cnv canvas;

            GameTimer(cnv canvas){
                this.canvas = canvas;
            }

        /**
         * Each pass runs one step for the current phase and then sleeps off the rest of
         * calculateDelay; in states 0, 2 and 3 the pass only sleeps.
         */
        public void run(){
           long t = 0;
            // Both threads keep running while loop is false; init clears it before starting them.
            while(!canvas.loop){
                t = System.currentTimeMillis();
                if(canvas.gameState == 1) canvas.calculate(); // if we are running the game
                else if(canvas.gameState == 4) canvas.animate4(); // if we are running the game and attacker's head is off
                else if(canvas.gameState == 5) canvas.animate5(); // if we are running the game and defender's head is off
                // Example: a step that took 15 ms is followed by a 45 ms sleep; one that took 70
                // ms gets no sleep.
                t = System.currentTimeMillis() - t;
                try {
                       if (t < canvas.calculateDelay) {
                           sleep(canvas.calculateDelay - t);
                       }
                }catch(InterruptedException e) {
                   e.printStackTrace();
                }
            }
        }
    }

    static class GamePainter extends Thread{

    private final cnv canvas;

           GamePainter(cnv canvas){
                this.canvas = canvas;
            }

        /**
         * Keys are read before drawing, so a state change made by keyEvents, such as starting a
         * fight, is drawn in the same pass; drawing is skipped while sc_repaint is false.
         */
        public void run(){
           long t = 0;
            while(!canvas.loop){
                t = System.currentTimeMillis();
                canvas.keyEvents();
                if(canvas.sc_repaint)canvas.paint2(canvas.offline); // repaint game accordingly
                t = System.currentTimeMillis() - t;
                try {
                    if (t < canvas.paintDelay) {
                        sleep(canvas.paintDelay - t);
                    }
                }catch(InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Created and started in init; both drive this canvas until loop is set.
     */
    GameTimer gameTimer;
    GamePainter gamePainter;
    /*-------------------------------------------------------------
                              Game state
    -------------------------------------------------------------*/
    private Sprite me_sp, me_shadow, en_sp, en_shadow;
    /**
     * ky_rls records that no key was down on the previous menu pass, so a held key acts only once.
     * headChopMe and headChopEn mark a head-chop swing in progress for each fighter and are reused
     * in animate5 and animate4 as the latch for the walker reaching the body.
     */
    private boolean ky_rls = true, headChopMe = false, headChopEn = false;
    /**
     * Menu cursor: 0 starts a fight, 1 toggles sound, 2 exits; it wraps at both ends.
     */
    private int menu;
    /**
     * Shared source for getarandomval.
     */
    private Random Rnd = new Random();
    /**
     * mekan_x is the backdrop's horizontal offset and mekan_x_max its limit either side; dividor
     * is 1 or 2 and divides most pixel offsets and speeds; dist is the gap between the fighters,
     * recomputed each tick; katatony counts ticks in which yapayGerzek is skipped. The pose values
     * are the codes stored in each fighter's status. level starts at 5 and drops by one per won
     * bout down to 0; the canvas's own framesLeft counts paints before the result screen accepts a
     * key.
     */
    private int mekan_x, dividor, dist, katatony,
            // here are status variables
            poseStand = 0,
            poseWalk = 1,
            poseWalkBack = 2,
            poseHit = 3,
            poseGuard = 4,
            poseFall = 5,
            level,
            mekan_x_max,
            headVx,
            headVy,
            t_me_vx = 0,
            t_en_vx = 0,
            zar = 0,

            // here are controlling of position of controller
            state = 0,
            framesLeft = 0;
    // here are sprites sequence informations
    private int seqStand[] = {0};
    /**
     * Sequences index into the 4-column, 7-row frame grid built in createSprites. Each action
     * stores its sequence length in framesLeft, so it lasts one tick per entry, and a repeated
     * index holds a frame for two ticks.
     */
    private int seqWalk[] = {0, 1, 2, 3};
    private int seqWalkBack[] = {3, 2, 1, 0};
    private int seqDefense[] = {27};
    private int seqMidSw[] = {0, 0, 15, 15, 16, 16, 17, 17, 17, 17};
    private int seqHiSw[] = {0, 0, 4, 4, 5, 5, 6, 6, 6, 6};
    private int seqLoSw[] = {0, 0, 7, 7, 8, 8, 9, 9, 9, 9};
    /**
     * The head chop is the longest action at 15 ticks, and its fighter keeps its vx for the whole
     * sequence.
     */
    private int seqHeadChop[] = {0, 27, 27, 10, 10, 11, 11, 12, 12, 13, 13, 14, 14, 14, 14};
    private int seqFall[] = {0, 18, 18, 19, 19, 20, 20, 21, 21, 21};
    private int seqDeath[] = {0, 22, 22, 23, 23, 23};
    private int seqVictory[] = {0, 0, 24, 24, 25, 25, 26, 26, 26, 26, 26};

    //+ individual graphics
    private Graphics offline;
    //+ sound objects
    private soundPlayer swing,guard,headchop;
    /**--------------------------------------------------------------
     *                   Game Constructor
     ----------------------------------------------------------------*/
    public cnv(boolean suppressKeyEvents,Barbarian mama) {
        // The flag is passed on to GameCanvas; the game reads keys only by polling getKeyStates.
        super(suppressKeyEvents);
        setFullScreenMode(true);
        Mum = mama;

    }
    /**--------------------------------------------------------------
     *                   Game Thread Setter
     ----------------------------------------------------------------*/
    public void init() {
        // graphics of the off-screen buffer
        offline = getGraphics();
        // Cleared before the threads start because both loops test it on entry.
        loop = false;
        sc_repaint = false ;
        // gameState is still 0 here, so the timer idles and the painter only polls menu keys until
        // createBack enables drawing; me and en are created just below, and the menu branch of
        // keyEvents touches them only when a fight is started.
        gameTimer = new GameTimer(this);
        gameTimer.start();
        gamePainter = new GamePainter(this);
        gamePainter.start();
        // create character objects
        me = new barbar();
        en = new barbar();
        // The dividor chosen here from the screen width is replaced in createBack by a test on the
        // menu image size.
        Scr_width = getWidth();
        Scr_height = getHeight();
        if(Scr_width < 160) dividor = 2;
        else dividor = 1;
        // Stays zero until selectBack computes it for the chosen arena.
        mekan_x_max = 0;
        beginGame();
    }
    /**--------------------------------------------------------------
     *                   First Things First
     ----------------------------------------------------------------*/
    public void beginGame() {
        //create shadow map
        me_shadow = null;
        try{
            // Back to the menu: the skull image becomes me_shadow, cut into four frames and cycled
            // by paint2 as the menu cursor.
            t_img = Image.createImage("/skull.png");
        }catch (IOException ex ){System.out.println("skull.png is not loaded properly");}
        me_shadow = new Sprite(t_img,t_img.getWidth()/4,t_img.getHeight());
        me_shadow.setFrameSequence(seqWalk);
        System.gc();
        // Set before createBack because createBack paints through paint2, which draws the menu
        // layout only in state 0.
        gameState = 0;
        createBack();
        menu = 0;
        // Each new game starts at level 5, the slowest computer opponent.
        level = 5;
    }
    /**--------------------------------------------------------------
     *                   Take care of Game Menu
     ----------------------------------------------------------------*/
    public void createBack() {
        // Drawing is paused while scr_img is replaced, since paint2 draws it in state 0.
        sc_repaint = false ;
        scr_img = null;
        System.gc();
        // The menu is composed once into a screen-sized off-screen image; paint2 then only copies
        // it and draws the cursor.
        scr_img = Image.createImage(Scr_width,Scr_height);
        Graphics scr_graphics = scr_img.getGraphics();
        try{
            t_img = Image.createImage("/acilis.png");
        }catch (IOException ex ){System.out.println("acilis.png is not loaded properly");}
        scr_graphics.drawImage(t_img,Scr_width/2,Scr_height/2, Graphics.HCENTER | Graphics.VCENTER);
        // check out if we are on a dividor phone - but should be drawn after we've created the background
        if (t_img.getWidth() >= 160 && t_img.getHeight() >= 160
                ) dividor = 1;
           else dividor = 2;
        t_img = null;
        System.gc();
        try{
            t_img = Image.createImage("/start.png");
        }catch (IOException ex ){System.out.println("acilis.png is not loaded properly");}
        // The three buttons are anchored bottom-right, 24 px from the right edge, with bottoms at
        // Scr_height-10-60/dividor, Scr_height-10-30/dividor and Scr_height-10; with dividor 1
        // that is 70, 40 and 10 px above the bottom.
        scr_graphics.drawImage(t_img,Scr_width-24,Scr_height-10-60/dividor, Graphics.RIGHT | Graphics.BOTTOM);
        // The sound icon follows the current flag, which is why toggling sound rebuilds the whole
        // screen.
        if(sound){
         try{
            t_img = Image.createImage("/soundOn.png");
             }catch (IOException ex ){System.out.println("soundOn.png is not loaded properly");}
        }else {
             try{
                t_img = Image.createImage("/soundOff.png");
             }catch (IOException ex ){System.out.println("soundOff.png is not loaded properly");}
        }
        scr_graphics.drawImage(t_img,Scr_width-24,Scr_height-10-30/dividor, Graphics.RIGHT | Graphics.BOTTOM);
        try{
            t_img = Image.createImage("/exit.png");
        }catch (IOException ex ){System.out.println("exit.png is not loaded properly");}
        scr_graphics.drawImage(t_img,Scr_width-24,Scr_height-10, Graphics.RIGHT | Graphics.BOTTOM);
        t_img = null;
        System.gc();
        // Only now may the painter draw; the direct paint2 call shows the menu without waiting for
        // the next painter pass.
        sc_repaint = true;
        paint2(offline);
    }

     /*------------------------------------------------------------------------------------------------------------------------------*
                                       Calculations and destinations located below
      *-----------------------------------------------------------------------------------------------------------------------------*/
  public synchronized int calculate(){
      // While katatony is positive the computer fighter's choice is skipped, giving a pause of
      // level ticks after a low roll in yapayGerzek.
      if(katatony > 0) katatony--;
      else yapayGerzek();
        // dist is the gap between a point 106/dividor into en's sprite and a point 70/dividor into
        // me's; with dividor 1, en at x 150 and me at x 60 it is 256 - 130 = 126, and it drops to
        // zero or below as they close in.
        dist = en_sp.getX() + 106/dividor - (me_sp.getX() + 70/dividor);
      // advance our stickman's animation START
        if (me.framesLeft>0) {
            me_sp.nextFrame();
            me_shadow.nextFrame();
            me.framesLeft--;
        } else if(me.energy<0) {
            //fail
            gameState = 2;
            paint2(offline);
        } else {
            me_sp.setFrameSequence(seqStand);
            me_shadow.setFrameSequence(seqStand);
            me.framesLeft=0;
            me.vx=0;
            me.status=poseStand;
            headChopMe = false;
        }// advance our stickman's animation END
        // move only while our stickman is alive
        if (me.energy > 0) {
            // t_me_vx and t_en_vx are this tick's actual moves; at a screen edge the backdrop
            // scrolls instead and en is moved the opposite way, keeping it fixed relative to the
            // backdrop.
            t_me_vx = me.vx;
            t_en_vx = 0;
            // check for mekan
            if (me.vx<0) {
                // Walking back at the left edge: mekan_x grows by -vx until it reaches
                // mekan_x_max. Example: dividor 1 and vx -4, so mekan_x rises by 4 and en shifts
                // right by 4 while me stays put.
                if (me.x<=0) {
                    if (mekan_x<mekan_x_max) {
                        // background can still scroll
                         mekan_x-=t_me_vx;
                         t_en_vx =  me.vx*(-1) ;
                         t_me_vx = 0 ;
                    }else {
                        // no more mekan_x for you, stickman stays in one place
                       t_en_vx = 0 ;
                       t_me_vx = 0 ;
                    }
                }
            } else if (me.vx > 0) {
                //check for mekan_x start and check if we are reaching wall
                if (en_sp.getX() + 106/dividor > me_sp.getX() + 70/dividor) {
                    // At the right edge the backdrop scrolls the other way until mekan_x reaches
                    // -mekan_x_max.
                    if (me.x + 70/dividor >= Scr_width ) {
                        //mekan can move left when no more moves
                        if (mekan_x>-mekan_x_max) {
                             mekan_x-=t_me_vx;
                            t_en_vx = me.vx*(-1);
                            t_me_vx = 0 ;
                        } else {
                            // no more mekan for you, stickman stays in one place
                            t_en_vx = 0 ;
                            t_me_vx = 0 ;
                        }
                    }
                }else {
                    // stop moving when collision
                    t_en_vx = 0 ;
                    t_me_vx = 0 ;
                }
            }
            // me.x and en.x follow their sprites after the move, so the checks below and the final
            // setPosition use the new places.
            me_sp.move(t_me_vx,0);
            me_shadow.move(t_me_vx,0);
            me.x = me_sp.getX();
            // update enemy according to mekan condition
            en_sp.move(t_en_vx,0);
            en_shadow.move(t_en_vx,0);
            en.x = en_sp.getX();
            //Check for our stickman attack status
            if (me.status == poseHit && en.status != poseGuard && en.status != poseFall) {
                if (headChopMe){
                    // A head chop that meets en's hit area beheads en: its sprites become the
                    // flying head, the walker and the headless body, gameState becomes 5, and the
                    // tick ends at once so none of the steps below run on the new sprites.
                    if (me_shadow.collidesWith(en_shadow, true)) {
                        if (sound)headchop.play();
                        // It stays cleared on return and animate5 sets it again on its first tick,
                        // so the painter does not draw while the sprites are being swapped.
                        sc_repaint = false; // block threads
                        headChopMe = false;
                        // fix our poor man
                        me_sp.setFrameSequence(seqVictory);
                        me.framesLeft = seqVictory.length - 1;
                        // create bloody head
                        t_img = null;
                        me_shadow = null;
                        try{
                            t_img = Image.createImage("/head.png");
                        }catch (IOException ex ){System.out.println("head.png is not loaded properly");}
                        // head.png is cut into 2 columns and 4 rows, and the sequence shows each
                        // of its 8 frames for two ticks; the head starts near en's former place
                        // and is mirrored.
                        me_shadow = new Sprite(t_img,t_img.getWidth()/2,t_img.getHeight()/4);
                        me_shadow.setFrameSequence(new int[]{0,0,1,1,2,2,3,3,4,4,5,5,6,6,7,7});
                        me_shadow.setPosition(en.x +150/dividor,en.y +24/dividor);
                        me_shadow.setTransform(Sprite.TRANS_MIRROR);
                        // Initial head velocity: 6 px left and 4 px up per tick; animate5 adds one
                        // to headVy each tick as gravity.
                        headVx = -6;headVy = -4;
                        // walker that comes to pick up the head
                        t_img = null;
                        en_shadow = null;
                        try{
                            t_img = Image.createImage("/walker.png");
                        }catch (IOException ex ){System.out.println("walker.png is not loaded properly");}
                        en_shadow = new Sprite(t_img,t_img.getWidth()/2,t_img.getHeight()/2);
                        en_shadow.setFrameSequence(new int[]{0,1,2,3});
                        // The walker starts 50/dividor px beyond the left edge near the floor, and
                        // animate5 moves it right.
                        en_shadow.setPosition(0- 50/dividor, Scr_height-70/dividor);
                        // headless body of the defender
                        t_img = null;
                        en_sp = null;
                        try{
                            t_img = Image.createImage("/headless.png");
                        }catch (IOException ex ){System.out.println("headless.png is not loaded properly");}
                        en_sp = new Sprite(t_img,t_img.getWidth()/2,t_img.getHeight()/2);
                        en_sp.setPosition(en.x +170 /dividor,en.y +20 /dividor);
                        t_img = null;
                        System.gc();

                        en_sp.setTransform(Sprite.TRANS_MIRROR);
                        en_sp.setFrameSequence(new int[]{0,1,1,1,1,2,2,2,2,2,2,3,3});
                        // Twelve steps take the headless body through its 13-entry sequence once.
                        en.framesLeft = 12;
                        gameState = 5;
                        return 1;
                        }
                    else if (me_shadow.collidesWith(en_sp, true)) {
                            me.status = poseStand;
                            // take energy of defender
                            en.energy = en.energy - 1;
                            if (sound)guard.play();
                            // A kill loads win.png into t_img, plays the death and victory
                            // sequences, and sets framesLeft to 10 paints that must pass before
                            // keyEvents accepts a key to go on.
                            if (en.energy<0) {
                                // winner - fix his pose to Victory - yeah
                                en_sp.setFrameSequence(seqDeath);
                                en_shadow.setFrameSequence(seqDeath);
                                en.framesLeft = seqDeath.length-1;
                                me_sp.setFrameSequence(seqVictory);
                                me_shadow.setFrameSequence(seqVictory);
                                me.framesLeft = seqVictory.length;
                                 try{
                                    t_img = Image.createImage("/win.png");
                                 }catch (IOException ex ){System.out.println("win.png is not loaded properly");}
                                framesLeft = 10;
                                gameState = 3;
                            } else {
                                // the defender falls down
                                en.status = poseFall;
                                en_sp.setFrameSequence(seqFall);
                                en_shadow.setFrameSequence(seqFall);
                                en.framesLeft = seqFall.length;
                                en.vx = 4/dividor; // knocked back
                            }
                    }
                } else {
                            // Normal high, mid or low swing: a pixel collision of the player's hit
                            // area with en's body costs en one energy point, with the same
                            // outcomes as above but no sound.
                            if (me_shadow.collidesWith(en_sp, true)) {
                                    me.status = poseStand;
                                    headChopEn = false;
                                    //take energy of our poor defender
                                    en.energy = en.energy - 1;
                                    if (en.energy<0) {
                                    // winner - fix his pose to Victory
                                    en_sp.setFrameSequence(seqDeath);
                                    en_shadow.setFrameSequence(seqDeath);
                                    en.framesLeft = seqDeath.length-1;
                                    me_sp.setFrameSequence(seqVictory);
                                    me_shadow.setFrameSequence(seqVictory);
                                    me.framesLeft = seqVictory.length;
                                    try{
                                        t_img = Image.createImage("/win.png");
                                     }catch (IOException ex ){System.out.println("win.png is not loaded properly");}
                                    framesLeft = 10;
                                    gameState = 3;
                                    } else {
                                        // the defender falls down
                                        en.status = poseFall;
                                        en_sp.setFrameSequence(seqFall);
                                        en_shadow.setFrameSequence(seqFall);
                                        en.framesLeft = seqFall.length;
                                        en.vx = 4/dividor; // knocked back
                                    }
                            }
                }
            }
        }
        // advance the defender's animation
        if (en.framesLeft>0) {
            en_sp.nextFrame();
            en_shadow.nextFrame();
            en.framesLeft--;
        } else if(en.energy<0) {
            // the defender is dead
            gameState = 3;
            paint2(offline);
        } else {
            // draw/animate
            en_sp.setFrameSequence(seqStand);
            en_shadow.setFrameSequence(seqStand);
            en.framesLeft = 0;
            en.vx=0;
            en.status=poseStand;
            headChopEn = false;
        }
        // check move
        if (en.energy > 0) {
            if (en.vx < 0) {
                //check if we r hitting the wall
                if(en.x > Scr_width) en.vx = 0;
            } else {
                // check if we r near the attacker
                if (dist < 10) {
                    if(en.status != poseWalk){
                        en.status = poseWalk;
                        en_sp.setFrameSequence(seqWalk);
                        en_shadow.setFrameSequence(seqWalk);
                    }
                    // first slow Walk
                    en.status = poseWalk;
                    en.framesLeft = seqWalk.length*2;
                    en.vx=4/dividor;
                }
            }
            // en.vx is applied on top of any scroll shift done above.
            en_sp.move(en.vx,0);
            en_shadow.move(en.vx,0);
            en.x = en_sp.getX();
            // check if he's hitting the attacker
            if (en.status == poseHit && me.status != poseGuard && me.status != poseFall) {
                if (headChopEn) {
                    // Beheading the player switches to state 4 and returns at once; here
                    // sc_repaint is set again right away.
                    if(en_shadow.collidesWith(me_shadow,true)) {
                        if (sound)headchop.play();
                        sc_repaint = false; // block threads
                        headChopEn = false;
                        // fix the defender's pose to Victory
                        en_sp.setFrameSequence(seqVictory);
                        en.framesLeft = seqVictory.length-1;
                        // create bloody head
                        t_img = null;
                        en_shadow = null;
                        try{
                            t_img = Image.createImage("/head.png");
                        }catch (IOException ex ){System.out.println("head.png is not loaded properly");}
                        en_shadow = new Sprite(t_img,t_img.getWidth()/2,t_img.getHeight()/4);
                        en_shadow.setFrameSequence(new int[]{0,0,1,1,2,2,3,3,4,4,5,5,6,6,7,7});
                        // The head starts near the player's old place, moving 6 px right and 4 px
                        // up per tick; the walker enters from beyond the right edge, mirrored to
                        // face left.
                        en_shadow.setPosition(me.x +42/dividor,me.y +28/dividor);
                        headVx = 6; headVy = -4;
                        // walker that comes to pick up the head
                        t_img = null;
                        me_shadow = null;
                        try{
                            t_img = Image.createImage("/walker.png");
                        }catch (IOException ex ){System.out.println("walker.png is not loaded properly");}
                        me_shadow = new Sprite(t_img,t_img.getWidth()/2,t_img.getHeight()/2);
                        me_shadow.setFrameSequence(new int[]{0,1,2,3});
                        me_shadow.setPosition(Scr_width  +40/dividor, Scr_height-70/dividor);
                        me_shadow.setTransform(Sprite.TRANS_MIRROR);
                        t_img = null;
                        me_sp = null;
                        try{
                            t_img = Image.createImage("/headless.png");
                        }catch (IOException ex ){System.out.println("headless.png is not loaded properly");}
                        me_sp = new Sprite(t_img,t_img.getWidth()/2,t_img.getHeight()/2);
                        me_sp.setPosition(me.x +22/dividor,me.y +28/dividor);
                        t_img = null;
                        System.gc();
                        me_sp.setFrameSequence(new int[]{0,1,1,1,1,2,2,2,2,2,2,3,3});
                        me.framesLeft = 12;
                        gameState = 4;
                        sc_repaint = true;
                        return 1;
                    } else {
                        // A head chop that touches only the player's body is an ordinary hit
                        // costing one energy point.
                        if (en_shadow.collidesWith(me_sp,true)){
                            en.status = poseStand;
                            headChopMe = false;
                            // take energy of our stickman
                            me.energy = me.energy - 1;
                            if (sound) guard.play();
                            // A fatal hit shows loose.png and switches to state 2 (lost) with
                            // framesLeft 10; otherwise the player falls for 10 ticks and is pushed
                            // left by 4/dividor px per tick.
                            if (me.energy<0) {
                                // we lost
                                 me_sp.setFrameSequence(seqDeath);
                                 me_shadow.setFrameSequence(seqDeath);
                                 me.framesLeft = seqDeath.length-1;
                                 en_sp.setFrameSequence(seqVictory);
                                 en_shadow.setFrameSequence(seqVictory);
                                 en.framesLeft = seqVictory.length;
                                 try{
                                     t_img = Image.createImage("/loose.png");
                                 }catch (IOException ex ){System.out.println("loose.png is not loaded properly");}
                                framesLeft = 10;
                                gameState = 2;
                            } else {
                                me.status = poseFall;
                                me_sp.setFrameSequence(seqFall);
                                me_shadow.setFrameSequence(seqFall);
                                me.framesLeft = seqFall.length;
                                me.vx = 0 - 4/dividor;// knocked back
                            }
                        }
                    }
                } else {
                    // Ordinary high, mid or low swing by en, with the same outcomes as above but
                    // no sound.
                    if (en_shadow.collidesWith(me_sp,true)){
                        en.status = poseStand;
                        headChopMe = false;
                        me.energy = me.energy - 1;
                        if (me.energy<0) {
                            me_sp.setFrameSequence(seqDeath);
                            me_shadow.setFrameSequence(seqDeath);
                            me.framesLeft = seqDeath.length-1;
                            en_sp.setFrameSequence(seqVictory);
                            en_shadow.setFrameSequence(seqVictory);
                            en.framesLeft = seqVictory.length;
                            try{
                                t_img = Image.createImage("/loose.png");
                            }catch (IOException ex ){System.out.println("loose.png is not loaded properly");}
                            framesLeft = 10;
                            gameState = 2;
                        } else {
                            me.status = poseFall;
                            me_sp.setFrameSequence(seqFall);
                            me_shadow.setFrameSequence(seqFall);
                            me.framesLeft = seqFall.length;
                            me.vx = 0-4/dividor;
                        }
                    }
                }
            }
        }
        // keep sprites in sync with position
        me_sp.setPosition(me.x,me.y);
        me_shadow.setPosition(me.x,me.y);
        en_sp.setPosition(en.x,en.y);
        en_shadow.setPosition(en.x,en.y);
        // Every return in this method gives 1, and the timer ignores the value.
        return 1;
    }

    /*------------------------------------------------------------------------------------------------------------------------------*
                                       Controller logic is located below
      *-----------------------------------------------------------------------------------------------------------------------------*/
    private synchronized void keyEvents() {
        // getKeyStates gives a bit set of keys that are down or were pressed since the last call;
        // most checks below compare the whole set for equality, so they fire only when that key is
        // the only one held.
        state = getKeyStates();
        switch (gameState) {
            case 0:
                // menu
                if(ky_rls) {
                    if(state != 0) {
                        // Example: DOWN on item 2 wraps to 0, and UP on item 0 wraps to 2.
                        if (state == DOWN_PRESSED) {
                            menu++;
                            if (menu > 2) menu = 0;
                        }
                        if (state == UP_PRESSED) {
                            menu--;
                            if (menu < 0) menu = 2;
                        }
                        if (state == FIRE_PRESSED) {
                            switch(menu) {
                                // Sprites must exist before resetpos, which reads en_sp's height,
                                // and the arena from selectBack must be loaded before gameState 1
                                // lets the timer and painter use them.
                                case 0:
                                    sc_repaint = false;
                                    ky_rls = false;
                                    menu = 0;
                                    createSprites();
                                    resetpos();
                                    selectBack();
                                    gameState = 1;
                                    break;
                                // sc_repaint is cleared first and createBack sets it again once
                                // the menu image shows the new sound icon.
                                case 1:
                                    sc_repaint = false;
                                    Sound_on_off();
                                    createBack();
                                    break;
                                case 2:
                                    // The exit item hands shutdown to the owner.
                                    Mum.destroyApp(true); break;
                            }
                        }

                    }
                }
                if(state == 0) {
                    ky_rls = true;
                } else ky_rls = false;
                break;
            case 1:
                // Keys are ignored while the player is falling; at most one action starts per
                // pass, because the head chop sets poseHit and the exact-match tests exclude each
                // other.
                if (state != 0 && me.status != poseFall) {
                    // The head chop needs LEFT and FIRE together and lunges forward at 8/dividor
                    // px per tick for 15 ticks, up to 120 px with dividor 1 if nothing blocks it.
                    if ((state & LEFT_PRESSED) != 0 && (state & FIRE_PRESSED) != 0 && me.status != poseHit) {//head chop
                        if (sound)swing.play();
                        me.status = poseHit;
                        me_sp.setFrameSequence(seqHeadChop);
                        me_shadow.setFrameSequence(seqHeadChop);
                        me.framesLeft = seqHeadChop.length;
                        me.vx = 8/dividor;
                        headChopMe = true;
                    }
                    // Plain FIRE, DOWN and UP give mid, low and high swings in place, each 10
                    // ticks long.
                    if (state == FIRE_PRESSED && me.status != poseHit) {//mid
                        me.status = poseHit;
                        me_sp.setFrameSequence(seqMidSw);
                        me_shadow.setFrameSequence(seqMidSw);
                        me.framesLeft = seqMidSw.length;
                        me.vx = 0;
                    }
                    if (state == DOWN_PRESSED && me.status != poseHit) {//lo
                        me.status = poseHit;
                        me_sp.setFrameSequence(seqLoSw);
                        me_shadow.setFrameSequence(seqLoSw);
                        me.framesLeft = seqLoSw.length;
                        me.vx = 0;
                    }
                    if (state == UP_PRESSED && me.status != poseHit) {//hi
                        me.status = poseHit;
                        me_sp.setFrameSequence(seqHiSw);
                        me_shadow.setFrameSequence(seqHiSw);
                        me.framesLeft = seqHiSw.length;
                        me.vx = 0;
                    }
                    // Holding RIGHT renews four walk ticks on each pass; the sequence is reset
                    // only when the walk starts, so the stride keeps its phase.
                    if (state == RIGHT_PRESSED && me.status != poseHit && me.status != poseGuard) {//forward
                        if (me.status!=poseWalk) {
                            me.status = poseWalk;
                            me_sp.setFrameSequence(seqWalk);
                            me_shadow.setFrameSequence(seqWalk);
                        }
                        me.status = poseWalk;
                        me.framesLeft = seqWalk.length;
                        me.vx = 8/dividor;
                    }
                    if (state == LEFT_PRESSED && me.status != poseHit && me.status != poseGuard) {//backward
                        // LEFT near a swinging en (dist under 80/dividor) raises a one-tick guard
                        // instead of stepping back; en's strikes do not count against a guarding
                        // fighter.
                        if(dist < 80/dividor && en.status == poseHit){
                            me.status = poseGuard;// protection mode
                            me.framesLeft = 1;// freeze for just a moment
                            me_sp.setFrameSequence(seqDefense);// freeze stickman
                            me_shadow.setFrameSequence(seqDefense);
                            me.vx = 0;
                        }else {
                            if (me.status != poseWalkBack) {
                                me_sp.setFrameSequence(seqWalkBack);
                                me_shadow.setFrameSequence(seqWalkBack);
                            }
                            me.status = poseWalkBack;
                            me.framesLeft = seqWalkBack.length;
                            // Walking back is half the forward speed: 4/dividor against 8/dividor.
                            me.vx = -(4/dividor);
                        }
                    }
                }
                break;
            // After a loss, any key returns to the menu, but only once paint2 has counted
            // framesLeft down to zero.
            case 2:
                if (state != 0 && framesLeft == 0) {
                    t_img = null;
                    System.gc();
                    sc_repaint = false ;
                    beginGame();
                }
                break;
            // After a win, any key (once framesLeft is zero) starts the next bout at a lower
            // level; the sprites are reused, and only positions, energy and the arena are reset.
            case 3:
                if (state != 0 && framesLeft == 0) {
                    t_img = null;
                    System.gc();
                    gameState = 1;
                    // other level
                    level--;
                    if (level<0) level = 0;
                    resetpos(); // reset position of sprites
                    // we've got another enemy so let's change our background view
                    selectBack();
                }
                break;
        }
    }

    /**
     * GameCanvas's own paint draws the off-screen buffer on system repaint requests; all game
     * drawing goes through paint2.
     */
    public void paint(Graphics g) {
        super.paint(g);
    }

    //+ paint for double buffering
    public synchronized void paint2(Graphics g) {
        // Draws into the graphics passed, which is the off-screen buffer from init, and
        // flushGraphics pushes the frame; it is called by the painter and, under the same lock,
        // from calculate, createBack and selectBack.
        g.setColor(0,0,0);
        g.fillRect(0, 0, Scr_width, Scr_height);
        switch(gameState){
            case 0:// menu
                g.drawImage(scr_img, Scr_width / 2  , 0, Graphics.HCENTER | Graphics.TOP);
                // With dividor 1 the skull sits at Scr_height-120, -90 or -60 for items 0, 1 and
                // 2, 14 px from the right edge; advancing its frame here animates it at the paint
                // rate.
                me_shadow.setPosition(Scr_width - 14,Scr_height  - 120/dividor + menu*(30/dividor));
                me_shadow.paint(g);
                me_shadow.nextFrame();
                break;
            case 1://running
                // The arena is centred plus mekan_x and aligned to the bottom; only the bodies are
                // drawn, not the hit areas, and then the energy bars.
                g.drawImage(scr_img, Scr_width / 2 + mekan_x , Scr_height, Graphics.HCENTER | Graphics.BOTTOM);
                en_sp.paint(g);
                me_sp.paint(g);
                drawBar(g,me.energy,0,0);
                // en's bar is right-aligned: with energy 10 and dividor 1 on a 240 px screen it
                // starts at x 140.
                drawBar(g,en.energy,Scr_width-en.energy*(10/dividor),0);

                break;
            case 2: //loose
                g.drawImage(scr_img, Scr_width / 2 + mekan_x , Scr_height, Graphics.HCENTER | Graphics.BOTTOM);
                en_sp.paint(g);
                me_sp.paint(g);
                g.drawImage(t_img,Scr_width/2,Scr_height - 180/dividor, Graphics.HCENTER | Graphics.TOP);
                // Counts down the wait that keyEvents checks; with a 50 ms paint period, 10 paints
                // take at least half a second.
                if(framesLeft>0) framesLeft--;
                break;
            case 3://win
                g.drawImage(scr_img, Scr_width / 2 + mekan_x, Scr_height , Graphics.HCENTER | Graphics.BOTTOM);
                en_sp.paint(g);
                me_sp.paint(g);
                g.drawImage(t_img,Scr_width/2,Scr_height  - 180/dividor, Graphics.HCENTER | Graphics.TOP);
                // On the win screen paint2 plays out the last animation frames itself, since the
                // timer does not step in state 3; the counters stop at one.
                if (me.framesLeft>1) {
                    me_sp.nextFrame();
                    me_shadow.nextFrame();
                    me.framesLeft--;
                }
                if (en.framesLeft>1) {
                    en_sp.nextFrame();
                    en_shadow.nextFrame();
                    en.framesLeft--;
                }
                if(framesLeft>0){
                    framesLeft--;
                    System.out.println(framesLeft);
                }
                break;
            // States 4 and 5 also draw the hit-area slots, which now hold the head and the walker;
            // the drawing order decides which appears on top.
            case 4://replay en heads
                g.drawImage(scr_img, Scr_width / 2 + mekan_x, Scr_height, Graphics.HCENTER | Graphics.BOTTOM);
                en_sp.paint(g);
                me_sp.paint(g);
                en_shadow.paint(g);
                me_shadow.paint(g);
                break;
            case 5://replay me heads
                g.drawImage(scr_img, Scr_width / 2 + mekan_x, Scr_height, Graphics.HCENTER | Graphics.BOTTOM);
                en_sp.paint(g);
                me_sp.paint(g);
                me_shadow.paint(g);
                en_shadow.paint(g);
                break;
        }
        flushGraphics();
    }
    /*------------------------------------------------------------
                           Icons and objects
      -----------------------------------------------------------*/

    private void createSprites() {
        // Both bodies share stripe.png and both hit areas share hit.png, each cut into 4 columns
        // and 7 rows; this runs when a fight starts and after animate5, whose cutscene replaced
        // the sprites.
        sc_repaint = false ;
        me_sp = null;
        me_shadow = null;
        en_sp = null;
        en_shadow = null;
        try{
            t_img = Image.createImage("/stripe.png");
        }catch (IOException ex ){System.out.println("stripe.png is not loaded properly");}
        me_sp = new Sprite(t_img,t_img.getWidth()/4,t_img.getHeight()/7);
        en_sp = new Sprite(t_img,t_img.getWidth()/4,t_img.getHeight()/7);
        t_img = null;
        System.gc();
        try{
            t_img = Image.createImage("/hit.png");
        }catch (IOException ex ){System.out.println("hit.png is not loaded properly");}
        me_shadow = new Sprite(t_img,t_img.getWidth()/4,t_img.getHeight()/7);
        en_shadow = new Sprite(t_img,t_img.getWidth()/4,t_img.getHeight()/7);
        t_img = null;
        // en's pair is mirrored to face the player, while me's pair keeps the unmirrored
        // orientation.
        en_sp.setTransform(Sprite.TRANS_MIRROR);
        en_shadow.setTransform(Sprite.TRANS_MIRROR);
        me_sp.setTransform(Sprite.TRANS_NONE);
        me_shadow.setTransform(Sprite.TRANS_NONE);

        System.gc();
        sc_repaint = true;
    }
    /*------------------------------------------------------------
                           Sound management
      -----------------------------------------------------------*/
    public void Sound_on_off() {
        // Turning sound on first plays sw.wav once through check; if that fails, sound stays off
        // and the players are not built.
        sound = !sound;
        // when turning sound on, make sure the device can play it
        if (sound)sound = check(loadSound("sw.wav"));
        if (sound){
            // Each effect gets its own soundPlayer built from its resource bytes; turning sound
            // off drops them.
            swing =  new soundPlayer(loadSound("sw.wav"));
            guard =  new soundPlayer(loadSound("cl.wav"));
            headchop =  new soundPlayer(loadSound("ct.wav"));
        }else{
            swing = null;
            guard = null;
            headchop = null;
        }
        System.gc();
    }

    /**
     * Reads a resource from the jar root into an array sized by available(), with a single read;
     * any exception is swallowed and the result is null, which check reports as false for sw.wav.
     */
    protected byte[] loadSound(String address){
       byte[]  retData = null;
        try {
            InputStream s = getClass().getResourceAsStream("/"+address);
            retData = new byte[s.available()];
            s.read(retData);
        } catch (Exception ex) {
         }
        return retData;
      }

        /* Sound checking before starting */
    public boolean check(byte[] data) {
        // Plays the clip through the Mobile Media API as audio/x-wav, waits by polling getState
        // until it leaves STARTED, then stops and closes the player; any exception, including one
        // from a null array, gives false.
        Player p = null;
        boolean retval = true;
        ByteArrayInputStream playStream;
        try {
            playStream = new ByteArrayInputStream(data);
            //try to create player, if there is exception, sound is not supported
            p = Manager.createPlayer(playStream, "audio/x-wav");
            if (p != null) {
                p.prefetch();
                p.start();
                // wait until playback is over
                while (true) {
                    int state = p.getState();
                    if (state != Player.STARTED) {
                        break;
                    }
                }
                p.stop();
                p.close();
            }
        } catch (Exception ioe) {
            System.out.println(ioe);
            retval = false;
        }
        return retval;
    }

    /*------------------------------------------------------------
                           backgrounds
      -----------------------------------------------------------*/
private void selectBack() {
        // Picks one of four arena images at random with drawing paused, then sets the scroll limit
        // for it and repaints.
        sc_repaint = false;
        scr_img = null;
        System.gc();
        int mekan_id = getarandomval(4);
        switch (mekan_id) {
            case 0:
                try {
                    scr_img = Image.createImage("/mekan-1.png");
                } catch (IOException ex) {
                    System.out.println("mekan-1.png is not loaded properly");
                }
                break;
            case 1:
                try {
                    scr_img = Image.createImage("/mekan-2.png");
                } catch (IOException ex) {
                    System.out.println("mekan-1.png is not loaded properly");
                }
                break;
            case 2:
                try {
                    scr_img = Image.createImage("/mekan-3.png");
                } catch (IOException ex) {
                    System.out.println("mekan-1.png is not loaded properly");
                }
                break;
            case 3:
                try {
                    scr_img = Image.createImage("/mekan-4.png");
                } catch (IOException ex) {
                    System.out.println("mekan-1.png is not loaded properly");
                }
                break;
        }
        // Example: dividor 1 and a 240 px screen give 300 - 120 = 180, so mekan_x stays within
        // about -180 to 180; dividor 2 and a 128 px screen give 150 - 64 = 86.
        mekan_x_max = 300 / dividor - (Scr_width / 2);
        System.gc();
        sc_repaint = true;
        paint2(offline);
    }
/**
 * Multiplies two random ints, negates a negative product and returns the remainder by ul; ul must
 * not be zero, since a zero divisor makes the remainder throw ArithmeticException.
 */
public int getarandomval(int ul) { // where ul is the upper limit
    boolean fault = true;
    int val = 0;
    int val1 = 0;
    int val2 = 0;
    // just some code to make sure this does not crash
    while (fault) {
        try {

            val1 = Rnd.nextInt();
            val2 = Rnd.nextInt();
            // Overflow in this product wraps in Java rather than throwing.
            val = val1 * val2;
            // need to be greater than or equal to zero
            if (val < 0) val *= -1;
            //okay safe
            fault = false;
        } catch (ArithmeticException ex) {
            // uh-oh danger
            fault = true;
        }
    }
    // value from zero up to, but not including, ul
    return val % ul;
}
    /*------------------------------------------------------------
                           Finishing
      -----------------------------------------------------------*/
    private void resetpos() {
        // Places both fighters for a new bout with 10 energy each, standing, feet at the bottom
        // edge by en_sp's frame height; createSprites must have run first.
        mekan_x = 0;
        // me
        me.x = 0 - 24/dividor;
        me.y = Scr_height - en_sp.getHeight();
        me.energy = 10;
        me.vx = 0;
        // en
        en.x = Scr_width - 150/dividor;
        en.y = Scr_height - en_sp.getHeight();
        en.energy = 10;
        en.vx = 0;
        // locating
        me_sp.setPosition(me.x,me.y);
        me_sp.setFrameSequence(seqStand);
        me_shadow.setPosition(me.x,me.y);
        me_shadow.setFrameSequence(seqStand);
        en_sp.setPosition(en.x,en.y);
        en_sp.setFrameSequence(seqStand);
        en_shadow.setPosition(en.x,en.y);
        en_shadow.setFrameSequence(seqStand);
        me.status=poseStand;
        en.status=poseStand;
        // both barbars have their heads
        me.haveAhead = true;
        en.haveAhead = true;
    }

    /**
     * Chooses en's next action on ticks without a pause. The bound is 100 + (5 - level) * 10, so
     * level 5 gives 100 and level 0 gives 150; rolls under 50 pause en for level ticks. Because
     * the thresholds 50, 70 and 80 are fixed, a wider bound makes attacks likelier and pauses
     * shorter.
     */
    private void yapayGerzek() {
        zar = getarandomval(100 + (5 - level)*10) + 1;
        if(zar < 50) {
            katatony = level;
        }else if(en.framesLeft == 0){
            if(me.status == poseHit){// guard against our attack
                en.status = poseGuard;
                en.framesLeft = 10;
                en_sp.setFrameSequence(seqDefense);
                en_shadow.setFrameSequence(seqDefense);
                en.vx = 0;
            }else{
                // Far away (dist above 40/dividor): a roll above 80 gives a lunging head chop
                // toward the player, 51 to 80 a 12-tick walk toward the player, and 50 nothing.
                if(dist > 40/dividor){//tooFar
                    if(zar > 80){
                       if (sound)swing.play();
                        en.status = poseHit;
                        en_sp.setFrameSequence(seqHeadChop);
                        en_shadow.setFrameSequence(seqHeadChop);
                        en.framesLeft = seqHeadChop.length;
                        en.vx = -8/dividor;
                        headChopEn = true;
                    }else if(zar > 50) {
                        if ((en.status != poseHit && en.status != poseGuard)) {
                            if (en.status != poseWalk) {
                                en.status = poseWalk;
                                en_sp.setFrameSequence(seqWalk);
                                en_shadow.setFrameSequence(seqWalk);
                            }
                            en.status = poseWalk;
                            en.framesLeft = seqWalk.length * 3;
                            en.vx = -8/dividor;
                        }
                    }
                }else {                               // readyforhit
                    // In range: above 80 a high swing, 71 to 80 mid, 51 to 70 low; a roll of
                    // exactly 50, the only value left, makes en back off for 12 ticks when dist is
                    // under 30/dividor.
                    if (zar > 80) {
                        en.status = poseHit;
                        en_sp.setFrameSequence(seqHiSw);
                        en_shadow.setFrameSequence(seqHiSw);
                        en.framesLeft = seqHiSw.length;
                        en.vx = 0;
                    }else if(zar > 70){
                        en.status = poseHit;
                        en_sp.setFrameSequence(seqMidSw);
                        en_shadow.setFrameSequence(seqMidSw);
                        en.framesLeft = seqMidSw.length;
                        en.vx = 0;
                    }else if(zar > 50){
                        en.status = poseHit;
                        en_sp.setFrameSequence(seqLoSw);
                        en_shadow.setFrameSequence(seqLoSw);
                        en.framesLeft = seqLoSw.length;
                        en.vx = 0;
                    }else if(dist < 30/dividor) {
                        if (en.status != poseWalk) {
                            en.status = poseWalk;
                            en_sp.setFrameSequence(seqWalk);
                            en_shadow.setFrameSequence(seqWalk);
                        }
                        en.status = poseWalk;
                        en.framesLeft = seqWalk.length * 3;
                        en.vx = 8/dividor;
                    }
                }
            }
        }
    }

    /**
     * Width is energy*10/dividor plus one, so even zero energy leaves a 1 px mark; with energy 7
     * and dividor 2 the bar is 36 px wide and 5 px tall.
     */
    private void drawBar(Graphics g, int energy, int dx, int dy) {
        g.setColor(0xff,0,0);
        g.fillRect(dx,dy,(energy*10/dividor)+1,10/dividor);
    }

    /**
     * Cutscene after the player beheads en, stepped by the timer in place of calculate. The head
     * in me_shadow flies and settles, and the walker in en_shadow crosses left to right. Once the
     * walker is within 4 px of a point 100/dividor into the player's sprite, the headless en_sp
     * moves right with it, and when that body passes the right edge the next bout starts.
     */
    private synchronized void animate5() {
           sc_repaint = true;

           if (me.framesLeft>0) {
               me_sp.nextFrame();
               me.framesLeft--;
           }
           if (en.framesLeft>0) {
               en_sp.nextFrame();
               en.framesLeft--;
           }
           // Above the floor line (Scr_height-40/dividor) headVy gains one per tick: starting at
           // -4 the head rises 4, 3, 2, 1 px, then falls faster each tick. On the floor headVy is
           // zeroed and headVx shrinks by one per tick until the head stops.
           if (me_shadow.getY() > Scr_height  - 40/dividor) {
               headVy = 0;
               if (headVx != 0) {
                   if (headVx < 0)headVx++;
                   else headVx--;
                   me_shadow.nextFrame();
                   me_shadow.move(headVx, headVy);
               }
           } else {
               me_shadow.nextFrame();
               me_shadow.move(headVx, headVy);
               headVy++;
           }

           en_shadow.nextFrame();
           en_shadow.move(4, 0);
           // A walker touching the head knocks it 40/dividor px right and up and gives it a new
           // upward velocity.
           if (en_shadow.collidesWith(me_shadow,true)) {
               headVx = 10/dividor;
               headVy = -10/dividor;
               me_shadow.move(40/dividor, -40/dividor);
           }

           // headChopMe acts as a latch here: nothing in this method clears it, so the body keeps
           // moving after the walker has passed.
           if (headChopMe){
               en_sp.move(4, 0);
           } else {
               int vdelta = (en_shadow.getX() - ((me_sp.getX() + 100/dividor)));
               if (vdelta < 0)vdelta= 0 - vdelta;
               if (vdelta < 4) headChopMe = true;
           }

           // This mirrors a won bout in keyEvents, but createSprites runs first because the body
           // and hit-area slots still hold the cutscene sprites.
           if (en_sp.getX() > Scr_width + 20/dividor) {
               sc_repaint = false ;
               gameState = 1;
               level--;
               if (level<0) level = 0;
               createSprites();
               resetpos();
               selectBack();
           }
       }

    /**
     * Mirror of animate5 after the player is beheaded: the head in en_shadow flies right and
     * settles, the walker in me_shadow crosses from beyond the right edge leftward, and once it is
     * within 4 px of a point 20/dividor into me_sp, that headless body moves left with it.
     */
    private synchronized void animate4() {
        sc_repaint = true;

        if (me.framesLeft>0) {
            me_sp.nextFrame();
            me.framesLeft--;
        }
        if (en.framesLeft>0) {
            en_sp.nextFrame();
            en.framesLeft--;
        }
        if (en_shadow.getY() > Scr_height - 40/dividor) {
            headVy = 0;
            if (headVx != 0) {
                if (headVx < 0)headVx++;
                else headVx--;
                en_shadow.nextFrame();
                en_shadow.move(headVx, headVy);
            }
        } else {
            en_shadow.nextFrame();
            en_shadow.move(headVx, headVy);
            headVy++;
        }

        me_shadow.nextFrame();
        me_shadow.move(-4, 0);
        // The walker knocks the head 40/dividor px left and up.
        if (me_shadow.collidesWith(en_shadow,true)) {
            headVx = -10/dividor;
            headVy = -10/dividor;
            en_shadow.move(-40/dividor, -40/dividor);
        }

        if (headChopEn){
            me_sp.move(-4, 0);
        } else {
            int vdelta = (me_shadow.getX() - ((me_sp.getX( ) + 20/dividor)));
            if (vdelta < 0)vdelta= 0 - vdelta;
            if (vdelta < 4)headChopEn = true;
        }

        // When the body is more than 160/dividor px past the left edge, beginGame returns to the
        // menu and resets level to 5.
        if (me_sp.getX() + 160/dividor < 0) {
            sc_repaint = false ;
            beginGame();
        }
    }

}
