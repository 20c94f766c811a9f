/*
 * MIDlet entry point that creates and shows the game canvas, then on shutdown opens a web page
 * carrying the canvas screen size before exiting.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Barbarian  extends MIDlet{
    
    public static cnv c;
    public void startApp() {
        c= new cnv(true, this);
        c.init();
        Display.getDisplay(this).setCurrent(c);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
       	String url= "http://games.example/javavisit/?game=Barbarian&partner=partnername&screen="+c.Scr_width+"x"+c.Scr_height+"&ts="+System.currentTimeMillis();
		// Any failure to open the page is ignored so the MIDlet still clears its display and
		// notifies destruction.
		try{ this.platformRequest(url); }catch(Exception e){}	    
		Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
    }
}
