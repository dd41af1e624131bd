/*
 * Keeps an ordered in-memory list of game events and saves it to, or restores it from, a private
 * app file as one semicolon-separated line per event. addEvent appends during play and
 * removeLastEvent drops the newest entry. writeCSV can cut the saved log at a given trick, and
 * readCSV rebuilds the list from the file, keeping each line's stored timestamp.
 */
package ch.weltarel.swissjass;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class GameLog {
	public static final String RECIPIENT_ADDRESS = "support@mail.example";
	public static final String SUBJECT = "SwissJass Log";
	public static final String LOG_FILENAME = "status_log";
	private ArrayList<GameLogEvent> mLogEvents;
	private static final String TAG = "SwissJass";
	private static final boolean D = false; 	
	
	/**
	 * Log type codes stored in each event and written as the second field of each line.
	 */
	public static final int LOGTYPE_NEW_PARTIE      = 0;
	public static final int LOGTYPE_CARDSTOCK       = 1;
	public static final int LOGTYPE_NEW_SPIEL       = 2;
	public static final int LOGTYPE_NEW_STICH       = 3;
	public static final int LOGTYPE_TRUMPF          = 4;
	public static final int LOGTYPE_STICH_CARD      = 5;
	public static final int LOGTYPE_WEIS			= 6;
	public static final int LOGTYPE_STICH_POINTS    = 7;
	public static final int LOGTYPE_SPIEL_POINTS    = 8;
	public static final int LOGTYPE_COIFFEUR_FACTORS= 9;
	public static final int LOGTYPE_ANSAGE          = 10;	
		
	public GameLog(){
		
		this.mLogEvents = new ArrayList<GameLogEvent>();		
		
	}		
	
	public ArrayList<GameLogEvent> getLogEvents(){
		return this.mLogEvents;
	}
				    
    public void addEvent(int logType,int spiel,int stich,int player,String card,	String cardStock,
    		int trumpfFactor,String trumpfColor,int spielPoints, int gameType, int weisSetting, int schiebePlayer){
     	
     	
    	GameLogEvent event = new GameLogEvent(logType,spiel,stich,player,card,cardStock,trumpfFactor,
    			trumpfColor,spielPoints,gameType,weisSetting, schiebePlayer);			    	
    	
    	this.mLogEvents.add(event);
    }
    
    public void removeLastEvent(){
    	// Throws IndexOutOfBoundsException when the list is empty.
    	this.mLogEvents.remove(this.mLogEvents.size()-1);
    }
    
    /**
     * NEW_STICH events are counted from 1, and writing stops just before the one numbered
     * numberOfStichs. With 3, everything before the third trick is saved. With 0 or a number above
     * the trick count, all events are written. An empty list writes nothing and leaves any earlier
     * file untouched.
     */
    public void writeCSV(Context context, int numberOfStichs) throws IOException{    	
        FileOutputStream os;
        int numberOfTricks = 0;
        
        if(this.mLogEvents.size() > 0){
	    	// MODE_PRIVATE replaces any earlier file contents.
	    	os = context.openFileOutput(LOG_FILENAME, Context.MODE_PRIVATE);
	    	for (GameLogEvent logEvent : this.mLogEvents) {
	    		// Stop before the start of the given trick number.
	    		if (logEvent.getLogType() == GameLog.LOGTYPE_NEW_STICH &&
	    			numberOfStichs == ++numberOfTricks){
	    			break;
	    		}
	    		os.write(logEvent.toString().getBytes());
			}
	    	
			os.close();
        }
    }                
    
    public void readCSV (Context context) throws IOException {
    	String line = "";
    	String[] lineSplit;
    	InputStream in;
    	
    	// Replaces the current events rather than appending to them.
    	this.mLogEvents = new ArrayList<GameLogEvent>();
    	in = context.openFileInput(LOG_FILENAME);
    	
    	if (in != null) {
    		InputStreamReader inputStreamReader = new InputStreamReader(in);
    		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
               
    		while ( (line = bufferedReader.readLine()) != null ) {
            	lineSplit = line.split(";");
            	
				// The field order matches GameLogEvent.toString; a short or non-numeric line
				// throws, and a null card written as the text null comes back as that text.
				this.addEvent(Integer.valueOf(lineSplit[1]),
						Integer.valueOf(lineSplit[2]), 
						Integer.valueOf(lineSplit[3]), 
						Integer.valueOf(lineSplit[4]), 
						lineSplit[5], 
						lineSplit[6], 
						Integer.valueOf(lineSplit[7]), 
						lineSplit[8],
						Integer.valueOf(lineSplit[9]),
						Integer.valueOf(lineSplit[10]),
						Integer.valueOf(lineSplit[11]),
						Integer.valueOf(lineSplit[12]));
				// The constructor stamps the current time, so the stored timestamp from field 0 is
				// put back afterwards.
				this.mLogEvents.get(this.mLogEvents.size() - 1).setDate(lineSplit[0]);
                                        
            }
    	}
    	
    	in.close();
    }
    
    public void delete(Context context){
    	context.deleteFile(LOG_FILENAME);	
    }            
}
