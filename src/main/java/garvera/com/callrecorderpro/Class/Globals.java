package garvera.com.callrecorderpro.Class;

public class Globals {

    /**
     * Set to 2 once the main screen has offered to enable recording in this process.
     */
    public static int data = 0;
}
