package de.talnedex.sis.trace;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;

public class DBLogger extends Logger
{

	/**
	* Liefert singular Referenz auf DebugOutPut
	* @param debug: wenn true, wird direktes DebugOut ausgegeben,
	*               sonst wird kein DebugOut ausgegeben
	*/
	public static DBLogger getInstance( String jdbcdriver, String url, 
	                                    boolean debug, int errorThreshold,
				                        String user, String login, String password) 
	{
		// Only the first call creates the instance. The arguments of later calls are ignored.
		if (myDBLogger == null) 
		{
			myDBLogger = new DBLogger(jdbcdriver, url, debug, errorThreshold, user,
			                          login, password);
		}    
		return myDBLogger;
	}   
	
	private DBLogger (String jdbcdriver, String url, boolean debug, int errorThreshold, 
	                  String user, String login, String password) 
	{
		super(debug, errorThreshold, user);
		this.jdbcdriver = jdbcdriver;
		this.URL = url;
		this.user = user;
		this.login = login;
		this.password = password;
	  	try 	
	  	{
	  		// Loading the driver class lets DriverManager find it. A missing driver is only
	  		// reported on the console, and construction continues.
	  		Class.forName(jdbcdriver);
	  	}
	  	catch(ClassNotFoundException ex)
	  	{
	  		System.out.println("Datenbank-Treiber"+jdbcdriver+"nicht gefunden!");
	  	}
	  	try 
	  	{
			stmt = con.createStatement();
	  	}
	  	catch(Exception ex) 
	  	{}
	}
	  	
	protected void finalize()
	{
		try
		{
			con.close();
		}
		catch(SQLException ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void print(int errorLevel, String sMsg)
	{
		if(debug && (errorLevel <= errorThreshold))
		{
			  // Class and method come from the innermost enter entry; without an open enter they stay
			  // empty (null) and the message is still written. The delimiters are the characters comma
			  // and space, so a name containing either is split.
			  StringTokenizer strtoken = new StringTokenizer((m_iEbene > 0 ? (m_listFuncs.get(m_iEbene-1)).toString() : ""),", ");
	    	  String klasse  = strtoken.hasMoreTokens() ? strtoken.nextToken() : null;
	    	  String methode = strtoken.hasMoreTokens() ? strtoken.nextToken() : null;

		      PreparedStatement pstmt = null;
		      try 
		      {
	              // The first message opens the connection, later ones reuse it from con, which
	              // finalize closes.
	              if (con == null)
	                  con = DriverManager.getConnection(URL, login, password);
	              // The sequence error_id supplies the key and the database clock supplies the
	              // date.
	              pstmt = con.prepareStatement("insert into ws_error_logg "+
   	            		  			 "(error_id, benutzer, datum, klasse, methode, error_level, meldung_text) values"+
   	            		  			 "(error_id.nextval,?,SYSDATE,?,?,?,?)");
	              pstmt.setString(1, this.user);
	              pstmt.setString(2, klasse);
	              pstmt.setString(3, methode);
	              // The level is stored as text.
	              pstmt.setString(4, String.valueOf(errorLevel));
	              pstmt.setString(5, sMsg);
	              pstmt.executeUpdate();
 	              con.commit();
		      }
		      catch(SQLException ex) 
		      {
	        	  // On failure the message is lost and only a console notice remains.
	        	  System.out.println("Log konnte nicht in die DB geschrieben werden");
		      }
		      finally
		      {
	              // The statement is closed on failure too.
	              try
	              {
	                  if (pstmt != null)
	                      pstmt.close();
	              }
	              catch(SQLException ex)
	              {}
		      }
		      
		}
	}
	
	/**
	 * These only maintain the call stack that print reads. Nothing is written to the database
	 * here.
	 */
	public void enter(String klasse, String methode)
	{
		if (debug) 
		{
			m_listFuncs.add(klasse+", "+methode);
			m_iEbene++;
		}
	}
	public void enter(int errorLevel, String klasse, String methode)
	{
		if(debug && (errorLevel <= errorThreshold))  		
			enter(klasse, methode);
		     
	}
	public void leave()
	{
		if (debug) 
		{
			m_iEbene--;
			m_listFuncs.remove(m_iEbene);
		}
	}
	public void leave(int errorLevel)
	{
		if(debug && (errorLevel <= errorThreshold))  		
		 	leave();
		     
	}
	
	private String   jdbcdriver;
    private String   URL;
    private String   user;
    private String   login;
    private String   password;
    private String   insertstatement;
	private Connection  con;
	private Statement   stmt;
	private ResultSet   rs;
	private int inserted_rows;

	
    private static DBLogger myDBLogger = null;
}
