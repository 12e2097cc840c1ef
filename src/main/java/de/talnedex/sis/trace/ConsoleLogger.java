package de.talnedex.sis.trace;

/**
 * Tracing-Tool-Klasse für Konsolenausgaben.
 * Designentwurf nach Eric Gamma: Design Patterns: Singleton :-)
*/

public class ConsoleLogger extends Logger{
	
	public void print(int errorLevel, String sMsg)
	{
		// Lower levels are more urgent. A message is printed only when its level is at or below
		// the threshold and tracing is on.
		if(debug && (errorLevel <= errorThreshold))
		{
		    print(sMsg);
		}
	}
	
	public void print(String sMsg)
	{
	  if (debug) 
	  {
		    // Zeitstempel in allen Zeilen
		   now();
	
		   // Sonst BufferSize konstant!
	       StringBuffer sB = new StringBuffer(m_iEbene * 2);
	       // Each nesting level indents by two spaces. For example, level 3 gives six spaces
	       // before the message.
	       for(int i=0; i < m_iEbene; i++)
	           sB.append("  ");
	       System.out.println(m_sbZeit.toString()+sB.toString()+sMsg);
	        sB=null;
	   }
	}
	public void enter(String klasse, String methode)
    {
     if (debug) 
     {
       	// The entry is added before the level is raised, so get(m_iEbene) reads the entry just
       	// added, and the number printed is the depth before entering.
       	m_listFuncs.add(klasse+", "+methode);
   	    print("-> "+m_iEbene+": "+(m_listFuncs.get(m_iEbene)).toString());
   	    m_iEbene++;
   	      
     }
    }
    /**
     * Leveled enter and leave calls must use the same level, or the call stack and the indentation
     * fall out of step.
     */
    public void enter(int errorLevel, String klasse, String methode)
    {
  		if(debug && (errorLevel <= errorThreshold))  		
  			enter(klasse,methode);
     
    }
    public void leave()
    {
        if (debug) 
        {
      		// The level is lowered first so that it indexes the innermost entry. Each leave must
      		// match an earlier enter.
      		m_iEbene--;
      		print("<- "+(m_iEbene)+": "+(m_listFuncs.remove(m_iEbene)).toString());
        }
    }
    public void leave(int errorLevel)
    {
  		if(debug && (errorLevel <= errorThreshold))  		
  			leave();
     
    }
  /**
      * Liefert singular Referenz auf DebugOutPut.
      * Der Trace-Level wird aus der System-Property SIS_TRACE_LEVEL gelesen;
      * DebugOut wird nur bei einem Level groesser 0 ausgegeben.
      */
     public static ConsoleLogger getInstance() 
     {
       if (myLog == null) 
       {
      	 int errorThreshold = 0;
      	 boolean debug = false;
      	 try
     	 {
     		 // A missing or non-numeric property leaves the threshold at 0, which keeps tracing
     		 // off. So does a negative value.
     		 errorThreshold = Integer.parseInt(System.getProperty("SIS_TRACE_LEVEL"));
     	 }
     	 catch(Exception e)
     	 {}
     	 if(errorThreshold > 0 )
     		 debug = true;
         myLog = new ConsoleLogger(debug, errorThreshold);
       }
       return myLog;
     }
 
 	/**
 	 * Liefert singular Referenz auf DebugOutPut
 	 * @param debug: wenn true, wird direktes DebugOut ausgegeben,
 	 *               sonst wird kein DebugOut ausgegeben
 	 */
 	public static ConsoleLogger getInstance(boolean debug, int errorThreshold) 
 	{
 		// Only the first call of any getInstance overload creates the instance. Later calls return
 		// it and ignore their arguments.
 		if (myLog == null) 
 		{
 			myLog = new ConsoleLogger(debug, errorThreshold);
 		}
 		return myLog;
 	}
    
	/**
	 * Liefert singular Referenz auf DebugOutPut.
	 * Der Trace-Level wird aus der System-Property SIS_TRACE_LEVEL gelesen;
	 * DebugOut wird nur bei einem Level groesser 0 ausgegeben.
	 */
	public static ConsoleLogger getInstance(String user) 
	{
		if (myLog == null) 
		{
			int errorThreshold = 0;
			boolean debug = false;
			try
			{
				errorThreshold = Integer.parseInt(System.getProperty("SIS_TRACE_LEVEL"));
			}
			catch(Exception e)
			{}
			if(errorThreshold > 0)
				debug = true;
  		  	myLog = new ConsoleLogger(debug, errorThreshold, user);
  	  	}
  		return myLog;
   }
 private ConsoleLogger(boolean debug, int errorThreshold)
  {
      super(debug, errorThreshold);
  }
  private ConsoleLogger(boolean debug, int errorThreshold, String user)
  {
      super(debug, errorThreshold, user);
  }
  
   private static ConsoleLogger myLog = null;
}
