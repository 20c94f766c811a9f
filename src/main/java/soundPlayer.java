import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class soundPlayer extends Thread{

    /**
     * This object can be used for getting information about the media like
     * duration (in microseconds), media format etc
     */
    public Player p;
    boolean loop=false;
    /**
     * Constructor for this sound player. This creates the player and sets the
     * source as the given byte array.
     *
     * @param audioData the audio data as a byte array
     */
    protected soundPlayer(byte[] audioData) {
        try {
            ByteArrayInputStream is = new ByteArrayInputStream(audioData);
            p=Manager.createPlayer(is, "audio/x-wav");
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
        // The thread starts here while loop is still false, so run ends at once unless loop is set
        // first.
        this.start();
    }    
    
    public void run(){
    	
     while(loop){
 	    try{
 		sleep(10);
 	    }catch(InterruptedException e){
 		e.printStackTrace();
 	    }		    
    }

    }

    public void play() {
       
	   // Only a player that is not already STARTED gets started, so repeated calls do not restart
	   // the sound.
	   if(p.getState()!= Player.STARTED){
	    try{
		p.start();
	    }catch(MediaException e){
		e.printStackTrace();
	    }   
	   }
    }

}
