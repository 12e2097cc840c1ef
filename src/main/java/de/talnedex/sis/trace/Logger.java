package de.talnedex.sis.trace;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Gemeinsame Basis der Tracing-Tool-Klassen (Konsole, Datei, Datenbank).
 */
public abstract class Logger
{
	/**
	 * Nur wenn true, wird ueberhaupt etwas ausgegeben.
	 */
	protected boolean debug;

	/**
	 * Ausgegeben wird nur, was auf oder unter dieser Stufe liegt.
	 */
	protected int errorThreshold;

	/**
	 * Schachtelungstiefe der offenen enter-Aufrufe.
	 */
	protected int m_iEbene = 0;

	/**
	 * Die Eintraege "klasse, methode" der offenen enter-Aufrufe.
	 */
	protected List m_listFuncs = new ArrayList();

	/**
	 * Der Zeitstempel, den now() schreibt und mit dem jede Zeile beginnt.
	 */
	protected StringBuffer m_sbZeit = new StringBuffer();

	/**
	 * Benutzer, fuer den protokolliert wird.
	 */
	private String m_sUser;

	protected Logger(boolean debug, int errorThreshold)
	{
		this(debug, errorThreshold, null);
	}

	protected Logger(boolean debug, int errorThreshold, String user)
	{
		this.debug = debug;
		this.errorThreshold = errorThreshold;
		this.m_sUser = user;
	}

	/**
	 * Schreibt den aktuellen Zeitstempel nach m_sbZeit.
	 */
	protected void now()
	{
		m_sbZeit.setLength(0);
		m_sbZeit.append(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS ").format(new Date()));
	}
}
