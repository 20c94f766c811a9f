import static org.junit.Assert.*;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/** The game as MicroEmulator starts it: keys go in through the emulated display, state is read from Barbarian.c. */
public class BarbarianTest {

    static final int HIT = 3, GUARD = 4, FALL = 5, WALK_BACK = 2; // cnv's poses
    cnv c;
    barbar me, en;

    @Before
    public void startMidlet() throws Exception {
        // Cleared so the wait below sees the canvas of this start, not one left by the test
        // before.
        Barbarian.c = null;
        Headless.main(new String[] {"--appclassloader", "system", "Barbarian"});
        // Keys go in through the emulated display, so the canvas must also be the current screen
        // before any key is sent.
        waitFor(() -> Barbarian.c != null && MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() == Barbarian.c);
        c = Barbarian.c;
        me = (barbar) get("me");
        en = (barbar) get("en");
    }

    @After
    public void stopMidlet() throws Exception {
        // The exit test has already ended the MIDlet, so it is only destroyed if it still runs.
        if (MIDletBridge.getCurrentMIDlet() instanceof Barbarian) MIDletBridge.getMIDletAccess().destroyApp(true);
        set("loop", true); // the game's own threads run until loop is set; on a phone the VM ends with the MIDlet
    }

    @Test
    public void menuIsDrawnAndItsCursorWrapsRound() throws Exception {
        Image screen = screen();
        assertEquals(colour("/acilis.png"), pixel(screen, 5, 5));
        assertEquals(colour("/start.png"), pixel(screen, c.getWidth() - 30, c.getHeight() - 75));
        assertEquals(colour("/skull.png"), pixel(screen, c.getWidth() - 7, c.getHeight() - 110));
        // From item 0, DOWN gives 1, then 2, then wraps to 0; UP from 0 then wraps to 2.
        int[] expected = {1, 2, 0};
        for (int menu : expected) {
            key(Canvas.DOWN);
            waitFor(() -> (int) get("menu") == menu);
        }
        key(Canvas.UP);
        waitFor(() -> (int) get("menu") == 2);
    }

    @Test
    public void soundSwitchesOnAndOff() throws Exception {
        key(Canvas.DOWN);
        waitFor(() -> (int) get("menu") == 1);
        key(Canvas.FIRE);
        waitFor(() -> (boolean) get("sound") && get("headchop") != null && menuShown());
        for (String player : new String[] {"swing", "guard", "headchop"}) assertNotNull(((soundPlayer) get(player)).p);
        assertEquals(colour("/soundOn.png"), pixel(screen(), c.getWidth() - 30, c.getHeight() - 45));
        key(Canvas.FIRE);
        waitFor(() -> !(boolean) get("sound") && menuShown());
        assertEquals(colour("/soundOff.png"), pixel(screen(), c.getWidth() - 30, c.getHeight() - 45));
        for (String player : new String[] {"swing", "guard", "headchop"}) assertNull(get(player));
    }

    @Test
    public void fightStartsAndASwingKnocksTheEnemyBack() throws Exception {
        startFight();
        Image screen = screen();
        int background = pixel(screen, 5, 50);
        boolean fightBackground = false;
        // Any one of the four backgrounds passes, since the test does not fix which one is chosen.
        for (int i = 1; i <= 4; i++) fightBackground |= background == colour("/mekan-" + i + ".png");
        assertTrue(fightBackground);
        assertEquals(0xffff0000, pixel(screen, 5, 2)); // energy bar
        assertEquals(10, me.energy);
        assertEquals(10, en.energy);
        int enemyX = en.x;
        walkToEnemyAndSwing();
        // One landed swing takes his energy from 10 to 9 and makes him fall.
        waitFor(() -> en.energy == 9 && en.status == FALL);
        waitFor(() -> en.x > enemyX);
    }

    @Test
    public void winningOnEnergyStartsTheNextLevel() throws Exception {
        winAndGoOn();
        // The level counts down: the first win gives 4, and from 0 a win keeps 0, as the test
        // below shows.
        assertEquals(4, get("level"));
        assertEquals(10, me.energy);
        assertEquals(10, en.energy);
    }

    @Test
    public void losingOnEnergyReturnsToTheMenu() throws Exception {
        startFight();
        walkToEnemy(); // so that his swing reaches
        me.energy = 0;
        enemyMove("seqMidSw", false);
        // State 2 is the lost fight; its picture must be loaded before the countdown is read.
        waitFor(() -> state() == 2 && get("t_img") != null);
        // The key is sent only once framesLeft reaches 0, when the picture's countdown has run
        // out.
        waitFor(() -> (int) get("framesLeft") == 0);
        key(Canvas.FIRE);
        waitFor(this::menuShown);
        startFight();
    }

    @Test
    public void playersHeadChopStartsTheNextLevel() throws Exception {
        startFight();
        walkToEnemy();
        // LEFT and FIRE held together near him give the head chop, state 5; both are let go before
        // the next level is read.
        press(Canvas.LEFT, Canvas.FIRE);
        waitFor(() -> state() == 5);
        release(Canvas.LEFT, Canvas.FIRE);
        waitForFightTick();
        assertEquals(4, get("level"));
    }

    @Test
    public void enemysHeadChopReturnsToTheMenu() throws Exception {
        startFight();
        enemyMove("seqHeadChop", true);
        waitFor(() -> state() == 4);
        waitFor(this::menuShown);
    }

    @Test
    public void exitAsksForTheVisitUrlAndEnds() throws Exception {
        String[] url = new String[1];
        Message.addListener((level, title, text, e) -> {
            if (text.startsWith("MIDlet requests")) url[0] = text;
        });
        key(Canvas.UP);
        waitFor(() -> (int) get("menu") == 2);
        key(Canvas.FIRE);
        waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof Barbarian) && url[0] != null);
        assertTrue(url[0], url[0].matches(".*http://games\\.example/javavisit/\\?game=Barbarian&partner=partnername&screen=176x220&ts=\\d+"));
    }

    // the rules the jobs rest on

    @Test
    public void aGuardingEnemyTakesNoEnergy() throws Exception {
        startFight();
        enemyPose("seqDefense", GUARD, 40, false); // a guard that outlasts the swing on a slow machine
        walkToEnemyAndSwing();
        // Waits for the swing to start and then end, so his energy is read only after it could
        // have been taken.
        waitFor(() -> me.status == HIT);
        waitFor(() -> me.status != HIT);
        assertEquals(10, en.energy);
    }

    @Test
    public void leftGuardsNearAnAttackingEnemyAndWalksBackFarFromHim() throws Exception {
        startFight();
        en.energy = 0; // at no energy he neither moves nor lands a swing, so his attack waits for LEFT
        // 1000 frames keep his attack going for the whole test.
        enemyPose("seqMidSw", HIT, 1000, false);
        key(Canvas.LEFT);
        waitFor(() -> me.status == WALK_BACK);
        waitFor(() -> me.vx == 0);
        key(Canvas.RIGHT);
        // Within a dist of 80 he counts as near, so LEFT should now guard instead of walking back.
        waitFor(() -> (int) get("dist") < 80 && me.vx == 0);
        key(Canvas.LEFT);
        waitFor(() -> me.status == GUARD);
    }

    @Test
    public void levelNeverGoesBelowZero() throws Exception {
        set("level", 0);
        winAndGoOn();
        assertEquals(0, get("level"));
    }

    @Test
    public void aSoundThatCouldNotBeLoadedIsRefused() {
        assertFalse(c.check(c.loadSound("missing.wav")));
    }

    // helpers

    /** From the menu's first item; the enemy's own moves are held with his katatony counter. */
    void startFight() throws Exception {
        set("katatony", Integer.MAX_VALUE);
        key(Canvas.FIRE);
        waitForFightTick();
    }

    /** Until the fight has run a whole tick: its level set up, its sprites in place. */
    void waitForFightTick() throws InterruptedException {
        int katatony = (int) get("katatony");
        // A drop of at least 2 means a tick that began after this read has ended; read at 100, it
        // waits for 98 or below.
        waitFor(() -> state() == 1 && (int) get("katatony") < katatony - 1);
    }

    /** The menu is up once its screen is built. */
    boolean menuShown() {
        // States used here: 0 menu, 1 fight, 2 lost, 3 won, 4 enemy's head chop, 5 player's head
        // chop.
        return state() == 0 && (boolean) get("sc_repaint");
    }

    /** One step forward, from where the fight starts, takes him within reach. */
    void walkToEnemy() throws Exception {
        key(Canvas.RIGHT);
        // Past -24 and with no speed left, the step has ended within his reach.
        waitFor(() -> me.x > -24 && me.vx == 0);
    }

    void walkToEnemyAndSwing() throws Exception {
        walkToEnemy();
        key(Canvas.FIRE);
    }

    /** Wins a fight on energy: the win picture, its countdown, then a key for the next level. */
    void winAndGoOn() throws Exception {
        startFight();
        en.energy = 0;
        walkToEnemyAndSwing();
        waitFor(() -> state() == 3 && get("t_img") != null);
        waitFor(() -> (int) get("framesLeft") == 0);
        key(Canvas.FIRE);
        waitForFightTick();
    }

    /** Sets what yapayGerzek sets for one of his moves; framesLeft first, as his animation clears headChopEn at 0. */
    void enemyPose(String sequence, int status, int frames, boolean headChop) throws Exception {
        int[] seq = (int[]) get(sequence);
        ((Sprite) get("en_sp")).setFrameSequence(seq);
        ((Sprite) get("en_shadow")).setFrameSequence(seq);
        en.framesLeft = frames;
        set("headChopEn", headChop);
        // A head chop moves him left at 8 per tick; any other pose stands still.
        en.vx = headChop ? -8 : 0;
        en.status = status;
    }

    void enemyMove(String sequence, boolean headChop) throws Exception {
        // The move lasts exactly one pass through its frame sequence.
        enemyPose(sequence, HIT, ((int[]) get(sequence)).length, headChop);
    }

    /** What the phone shows: the canvas painted as the host paints it. */
    Image screen() {
        Image screen = Image.createImage(c.getWidth(), c.getHeight());
        // Paints into an offscreen image, so pixels can be read back without the emulator's
        // window.
        c.paint(screen.getGraphics());
        return screen;
    }

    /** The colour of a placeholder resource. */
    static int colour(String resource) throws IOException {
        return pixel(Image.createImage(resource), 0, 0);
    }

    static int pixel(Image image, int x, int y) {
        int[] argb = new int[1];
        image.getRGB(argb, 0, 1, x, y, 1, 1);
        return argb[0];
    }

    int state() {
        return (int) get("gameState");
    }

    int code(int action) {
        // The display takes key codes, so each game action is mapped to this canvas's code for it.
        return c.getKeyCode(action);
    }

    void press(int... actions) {
        for (int a : actions) MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code(a));
    }

    void release(int... actions) {
        for (int a : actions) MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code(a));
    }

    /** In the menu a key counts only once the game has seen no key since the last one. */
    void key(int action) throws InterruptedException {
        if (state() == 0) waitFor(() -> (int) get("state") == 0 && (boolean) get("ky_rls"));
        press(action);
        release(action);
    }

    Object get(String name) {
        try {
            return field(name).get(c);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    void set(String name, Object value) throws ReflectiveOperationException {
        field(name).set(c, value);
    }

    static Field field(String name) throws NoSuchFieldException {
        Field f = cnv.class.getDeclaredField(name);
        // Lets the test read and write the canvas's fields whatever their access.
        f.setAccessible(true);
        return f;
    }

    /** The game runs on its own threads: poll for the state, with room for a slow machine. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fails after 20 seconds, polling every 10 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(10);
        }
    }
}
