/*
 * Stand-in for MIDP 2.0's javax.microedition.lcdui.game.Sprite, with only the members that
 * cnv calls. MicroEmulator 2.0.4's own Sprite finds the shown frame for a pixel-level
 * collision with the number of rows where the number of columns is meant: on the game's
 * 4 x 7 sheets it compares the wrong frames and throws for frames 4-6, 11-13, 18-20, 25-27,
 * which kills the game thread. Compiled apart and put on the class path ahead of
 * microemulator-2.0.4.jar, it replaces that class; it never goes into the MIDlet jar.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Layer {

    public static final int TRANS_NONE = 0;
    public static final int TRANS_MIRROR = 2;

    private final Image image;
    private final int columns;
    private int[] sequence;
    private int index;
    private int transform = TRANS_NONE;

    /** Frames are frameWidth x frameHeight cells of the image, numbered by rows. */
    public Sprite(Image image, int frameWidth, int frameHeight) {
        super(0, 0, frameWidth, frameHeight, true);
        this.image = image;
        columns = image.getWidth() / frameWidth;
        sequence = new int[columns * (image.getHeight() / frameHeight)];
        for (int i = 0; i < sequence.length; i++) sequence[i] = i;
    }

    public void setFrameSequence(int[] sequence) {
        this.sequence = sequence;
        index = 0;
    }

    public void nextFrame() {
        index = (index + 1) % sequence.length;
    }

    /** The reference pixel, the frame's top left pixel, keeps its place on the screen. */
    public void setTransform(int transform) {
        move(referenceX(this.transform) - referenceX(transform), 0);
        this.transform = transform;
    }

    private int referenceX(int transform) {
        return transform == TRANS_MIRROR ? getWidth() - 1 : 0;
    }

    /**
     * Draws even when hidden, unlike MIDP's Sprite, which paints only visible sprites.
     */
    public final void paint(Graphics g) {
        int frame = sequence[index];
        g.drawRegion(image, frame % columns * getWidth(), frame / columns * getHeight(), getWidth(), getHeight(),
                transform, getX(), getY(), Graphics.TOP | Graphics.LEFT);
    }

    /** Whether the frames overlap; at pixel level, whether an opaque pixel of each shown frame meets. */
    public final boolean collidesWith(Sprite s, boolean pixelLevel) {
        int left = Math.max(getX(), s.getX());
        int top = Math.max(getY(), s.getY());
        int right = Math.min(getX() + getWidth(), s.getX() + s.getWidth());
        int bottom = Math.min(getY() + getHeight(), s.getY() + s.getHeight());
        if (left >= right || top >= bottom) return false;
        if (!pixelLevel) return true;
        int[] mine = shownFrame(), theirs = s.shownFrame();
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (opaque(mine, x, y) && s.opaque(theirs, x, y)) return true;
            }
        }
        return false;
    }

    private int[] shownFrame() {
        int frame = sequence[index];
        int[] argb = new int[getWidth() * getHeight()];
        image.getRGB(argb, 0, getWidth(), frame % columns * getWidth(), frame / columns * getHeight(),
                getWidth(), getHeight());
        return argb;
    }

    /** Whether the screen pixel (x, y), inside this sprite, is opaque in the frame as drawn. */
    private boolean opaque(int[] argb, int x, int y) {
        x -= getX();
        if (transform == TRANS_MIRROR) x = getWidth() - 1 - x;
        return argb[(y - getY()) * getWidth() + x] >>> 24 != 0;
    }
}
