/** Contains full state of a single barbarian */    

public final class barbar {
    int x;
    int vx;
    int y;
    int energy;
    
    int framesLeft;
    int status;
    boolean haveAhead;
    /**
     * Every field starts at the Java default of zero or false.
     */
    public barbar(){
    }    
}
