package de.talnedex.sis.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Zugang zu einer Datenbank ueber JDBC: laedt den Treiber und oeffnet
 * bei Bedarf eine Verbindung.
 */
public class SQLGate
{
	private String url;
	private String user;
	private String password;
	private Connection connection = null;

	public SQLGate(String driver, String url, String user, String password) throws SQLException
	{
		this.url = url;
		this.user = user;
		this.password = password;
		try
		{
			Class.forName(driver);
		}
		catch (ClassNotFoundException ex)
		{
			throw new SQLException("Datenbank-Treiber " + driver + " nicht gefunden!", ex);
		}
	}

	/**
	 * Liefert die Verbindung; sie wird beim ersten Aufruf geoeffnet.
	 */
	public Connection getConnection() throws SQLException
	{
		if (connection == null)
		{
			connection = DriverManager.getConnection(url, user, password);
		}
		return connection;
	}

	/**
	 * Schliesst die Verbindung, falls sie offen ist.
	 */
	public void closeConnection() throws SQLException
	{
		if (connection != null)
		{
			connection.close();
			connection = null;
		}
	}
}
