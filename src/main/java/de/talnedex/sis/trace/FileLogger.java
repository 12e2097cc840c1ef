package de.talnedex.sis.trace;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Logging-Tool-Klasse  für Fehler-Protokoll inkl. Zeit der jeweiligen
 * Meldungsausgabe in Trace-File 
 * Design nach Eric Gamma: Design Patterns: Singleton :-)
 *
 */
public class FileLogger extends Logger 
{
	/**
	 * Liefert singular Referenz auf DebugOutPut
  	 * @param debug: wenn true, wird direktes DebugOut ausgegeben,
	 *               sonst wird kein DebugOut ausgegeben
 	 */
 	public static FileLogger getInstance(boolean debug,int errorThreshold, String filename ) 
 	{
	   	// Only the first call creates the instance. Later arguments are ignored, and setFileName
	   	// is the way to change the file.
	   	if (myFileLogger == null) 
   		{
   			myFileLogger = new FileLogger(debug, errorThreshold, filename);
   		}
   		return myFileLogger;
 	}

    public String getFileName()
	{
		return filename;
	}

	public void setFileName(String filename)
	{
		this.filename = filename;
		try
		{
			// The file opens in append mode, so existing content is kept. If opening fails,
			// filename is still changed but logfile keeps the previous writer; otherwise the
			// previous writer is closed.
			Writer previous = logfile;
			logfile = new FileWriter(filename, true);
			if (previous != null)
				previous.close();
		}
		catch(IOException ex)
		{
			System.out.println("Konnte neues File"+filename+"nicht oeffnen/anlegen.");
		}
	}

    public void print(int errorLevel, String sMsg)
    {
  		// This is the same output as print(String), filtered by level: it prints when the level is
  		// at or below the threshold.
  		if(debug && logfile != null && (errorLevel <= errorThreshold))
  		{
  	    	// Zeitstempel in allen Zeilen
  	    	now();
  	    	// Sonst BufferSize konstant!
  	    	StringBuffer sB = new StringBuffer(m_iEbene * 2);
  	    	for(int i=0; i < m_iEbene; i++)
  	    		sB.append("  ");
  	    	try
            {
  	    		logfile.write(m_sbZeit.toString()+sB.toString()+sMsg+"\n");
  	    		// Flushing after every line puts each entry in the file even if the writer is
  	    		// never closed.
  	    		logfile.flush();
            }    
            catch(IOException ex)
            {
            	System.out.println("Konnte File"+filename+"nicht oeffnen.");
            }
  	    	sB=null;
  		}
    }
  
    public void print(String sMsg)
    {
     if (debug && logfile != null) 
     {
    	// Zeitstempel in allen Zeilen
        now();

    	// Sonst BufferSize konstant!
        StringBuffer sB = new StringBuffer(m_iEbene * 2);
        for(int i=0; i < m_iEbene; i++)
            sB.append("  ");
        	try
            {
        		logfile.write(m_sbZeit.toString()+sB.toString()+sMsg+"\n");
        		logfile.flush();
            }    
            catch(IOException ex)
            {
            	System.out.println("Konnte File"+filename+"nicht oeffnen.");
            }
       sB=null;
     }
    }

    public void enter(String klasse, String methode)
    {
     if (debug) 
     {
       m_listFuncs.add(klasse+", "+methode);
   	   // The entry is added before the level is raised, so get(m_iEbene) reads the new entry. The
   	   // number printed is the depth before entering.
   	   print("-> "+m_iEbene+": "+(m_listFuncs.get(m_iEbene)).toString());
   	   m_iEbene++;
     }
    }
    public void enter(int errorLevel, String klasse, String methode)
    {
  		if(debug && (errorLevel <= errorThreshold))  		
  			enter(klasse,methode);
     
    }
    public void leave()
    {
     if (debug) 
     {
       m_iEbene--;
       // Each leave must match an earlier enter. The level is lowered first so that it indexes the
       // innermost entry.
       print("<- "+(m_iEbene)+": "+(m_listFuncs.remove(m_iEbene)).toString());
     }
    }
    public void leave(int errorLevel)
    {
  		if(debug && (errorLevel <= errorThreshold))  		
  			leave();
     
    }
    
     private Writer logfile;
     private String filename;
   
     private FileLogger(boolean debug,int errorThreshold,String filename)
     {
     	super(debug, errorThreshold);
     	this.filename = filename;
     	try
    	{
    		// On failure only a console notice is written, and logfile stays null (print writes
    		// nothing) until setFileName succeeds.
    		logfile = new FileWriter(filename, true);
    	}
    	catch(IOException ex)
    	{	
    		System.out.println("Konnte File"+filename+"nicht oeffnen.");
    	}
     } 
     private static FileLogger myFileLogger = null;   
 
}
