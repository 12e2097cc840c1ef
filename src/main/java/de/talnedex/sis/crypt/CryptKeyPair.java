/*
 * Loads an RSA public key, private key or both for one key reference and builds initialized Cipher
 * objects from them. The public constructor picks the source in a fixed order. Key bytes held in
 * the properties come first, then a random repository URL that reports the reference in a keyid
 * header. Next is a database when the repository URL starts with jdbc; otherwise files are read
 * under the repository URL, named from key start, reference and the public or private ending. When
 * no reference is given, it is first looked up from a directory listing. Every loader decodes
 * through the shared RSACipherExtractor and stores keys in fields that publicCipher and
 * privateCipher read later.
 */
package de.talnedex.sis.crypt;

import de.talnedex.sis.sql.SQLGate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Enthält die zusammengehörigen Schlüssel einer Referenz
 */

public class CryptKeyPair {
	/**
	 * Source of every repository setting, database setting and cipher parameter read by the
	 * loaders and the cipher factories.
	 */
	private CryptProperties properties;
	/**
	 * Turns a key stream into a key object; callers cast the result to PublicKey or PrivateKey, so
	 * a stream holding the other kind fails with a ClassCastException.
	 */
	private RSACipherExtractor cipherExtractorRSA;
	
	
	/**
	 * Set by the constructor from the key data, the given argument, the directory lookup or the
	 * keyid header; used in file names, as the database WHERE value and in error messages.
	 */
	String keyRef                     =  null;
	/**
	 * Each key stays null unless its loading was requested and succeeded; publicCipher and
	 * privateCipher throw while their key is null. These fields are package-private.
	 */
	PrivateKey   privateKey           = null;
	PublicKey    publicKey            = null;		
			
	/** Erzeugt einen neuen KeyPair
	 */
	protected CryptKeyPair(CryptProperties properties){
		// Leaves keyRef and both keys null, so either cipher method throws until the key fields
		// are set.
		this.properties = properties;
		
		cipherExtractorRSA = new RSACipherExtractor(properties);
	}
		
	/** Erzeugt einen neuen KeyPair
	 * 
	 * @exception FileNotFoundException Schlüsseldatei ist nicht vorhanden
	 * @exception IOException E/A-Ausnahmezustand
	 * @exception GeneralSecurityException allgemeine Sicherheitsausnahme
	 */
	public CryptKeyPair(CryptProperties properties, String _keyRef, boolean _init_public, boolean _init_private)throws GeneralSecurityException, IOException{
		this.properties = properties;
				
		cipherExtractorRSA = new RSACipherExtractor(properties);
		
		// Key bytes in the properties take precedence: the _keyRef argument is then ignored and
		// the reference comes from the key data.
		if (properties.getKeyData() != null){
			keyRef = properties.getKeyData().getKeyRef();
			getKeysFromProperties(_init_public, _init_private);
		}
		else {
			keyRef = _keyRef;
			
			// The random repository is used only when no reference was passed and the flag equals
			// exactly lowercase "true"; the SSL flag elsewhere is compared ignoring case.
			if (keyRef == null && properties.getIsRandomKeyRepository().equals("true")){
				getKeysFromRandomRepository(_init_public, _init_private);
			}
			else {
				
				// keyRef bestimmen
				if (keyRef == null){
				  // Scans the repository directory; null comes back when nothing matches or the
				  // URL is not a readable directory, which triggers the exception below.
				  keyRef = getKeyRef(_init_public, _init_private);
				}
			
				if (keyRef == null){
				  throw new FileNotFoundException("CryptKeyPair: Es konnten keine Schluesseldateien <"
												  +properties.getKeyRepositoryUrl()
												  +properties.getKeyStart()        
												  +"*("
												  +properties.getKeyEndPublic() 
				  								  +"|"
				  								  +properties.getKeyEndPrivate() 
				  								  +")> gefunden werden.");
				}		
				
				// A repository URL starting with jdbc selects the database path; every other URL
				// is opened as a stream with keyRef built into the name.
				if (properties.getKeyRepositoryUrl().startsWith("jdbc")){
					getKeysFromDB(_init_public, _init_private);
				}
				else {
					getKeysFromFile(_init_public, _init_private);
				}
			}
			
		}
		
	}
	
	/**
	 * Fetches each requested key from the repository URL itself, with no reference in the URL; the
	 * keyid response header becomes keyRef. When both keys are requested, two requests go to the
	 * same URL and the second header overwrites the first.
	 */
	private void getKeysFromRandomRepository(boolean load_public, boolean load_private)throws GeneralSecurityException,IOException{
		if (load_public){
	  		String urlStringPublic = properties.getKeyRepositoryUrl(); 
	  		try {
	  			
	  			URL url = new URL(urlStringPublic);
	  			URLConnection conn = null;
	  			// With the SSL flag, the connection uses the socket factory of the configured
	  			// SSLContext and a verifier that delegates to the default hostname verifier; the
	  			// cast requires an https URL, and a failed cast lands in the catch below.
	  			if (properties.getIsSSLRepository().equalsIgnoreCase("true")){
	  				conn = (HttpsURLConnection) url.openConnection();
	  				((HttpsURLConnection) conn).setSSLSocketFactory(properties.getSslContext().getSocketFactory());
	  				((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {
	                    public boolean verify(String hostname, SSLSession session) {
	                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	                    }
	                });	
	  			}
	  			else {
	  				conn = url.openConnection();
	  			}
	  			
	  			InputStream keyStream = conn.getInputStream();
	  			// Read after getInputStream, so the response has arrived; a missing header yields
	  			// null.
	  			keyRef = conn.getHeaderField("keyid");
	  			publicKey = (PublicKey)cipherExtractorRSA.extractKey(keyStream);
	   		    keyStream.close();
	  		}		
	  		catch (Exception ex){ 
	  			ex.printStackTrace();
	  			throw new FileNotFoundException("CryptKeyPair: Die oeffentliche Schluesseldatei <"
	  											+urlStringPublic
	  											+"> konnte nicht geladen werden.");
	  		}
		}
		
		if (load_private)	{
	  		String urlStringPrivate = properties.getKeyRepositoryUrl(); 
	  		try {
	  			
	  			URL url = new URL(urlStringPrivate);
	  			URLConnection conn = null;
	  			if (properties.getIsSSLRepository().equalsIgnoreCase("true")){
	  				conn = (HttpsURLConnection) url.openConnection();
	  				((HttpsURLConnection) conn).setSSLSocketFactory(properties.getSslContext().getSocketFactory());
	  				((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {
	                    public boolean verify(String hostname, SSLSession session) {
	                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	                    }
	                });	
	  			}
	  			else {
	  				conn = url.openConnection();
	  			}
	  			InputStream keyStream = conn.getInputStream();
	  			
	  			keyRef = conn.getHeaderField("keyid");
	  			
	  			privateKey = (PrivateKey)cipherExtractorRSA.extractKey(keyStream);
	   		    keyStream.close();
	  		}
			catch (Exception ex){ 
	  			ex.printStackTrace();
	  			throw new FileNotFoundException("CryptKeyPair: Die private Schluesseldatei <"
	  											+urlStringPrivate
	  											+"> konnte nicht geladen werden.");
	  		}
		}
	}
	
	// Liest die Schlüssel aus dem Dateisystem
	private void getKeysFromFile(boolean load_public, 
					  			 boolean load_private)throws GeneralSecurityException,IOException{
		if (load_public){
	  		// The name is repository URL + key start + reference + public ending; e.g. a URL
	  		// ending in /keys/, start k, reference 0000002 and ending .pub give
	  		// .../keys/k0000002.pub.
	  		String urlStringPublic = properties.getKeyRepositoryUrl()
						 			+ properties.getKeyStart()
						 		    + keyRef
						 		    + properties.getKeyEndPublic();
	  		try {
	  			
	  			URL url = new URL(urlStringPublic);
	  			URLConnection conn = null;
	  			if (properties.getIsSSLRepository().equalsIgnoreCase("true")){
	  				conn = (HttpsURLConnection) url.openConnection();
	  				((HttpsURLConnection) conn).setSSLSocketFactory(properties.getSslContext().getSocketFactory());
	  				((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {
	                    public boolean verify(String hostname, SSLSession session) {
	                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	                    }
	                });	
	  			}
	  			else {
	  				conn = url.openConnection();
	  			}
	  			InputStream keyStream = conn.getInputStream();
	  			
	  			publicKey = (PublicKey)cipherExtractorRSA.extractKey(keyStream);
	   		    keyStream.close();
	  		}
			catch (Exception ex){ 
	  			ex.printStackTrace();
	  			throw new FileNotFoundException("CryptKeyPair: Die oeffentliche Schluesseldatei <"
	  											+urlStringPublic
	  											+"> konnte nicht geladen werden.");
	  		}
		}
		
		if (load_private){
	  		// Same scheme as the public file but with the private ending, so both files share
	  		// start and reference.
	  		String urlStringPrivate = properties.getKeyRepositoryUrl()
						 			+ properties.getKeyStart()
						 		    + keyRef
						 		    + properties.getKeyEndPrivate();
	  		try {
	  			
	  			URL url = new URL(urlStringPrivate);
	  			URLConnection conn = null;
	  			if (properties.getIsSSLRepository().equalsIgnoreCase("true")){
	  				conn = (HttpsURLConnection) url.openConnection();
	  				((HttpsURLConnection) conn).setSSLSocketFactory(properties.getSslContext().getSocketFactory());
	  				((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {
	                    public boolean verify(String hostname, SSLSession session) {
	                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	                    }
	                });	
	  			}
	  			else {
	  				conn = url.openConnection();
	  			}
	  			
	  			InputStream keyStream = conn.getInputStream();
	  			
	  			
	  			privateKey = (PrivateKey)cipherExtractorRSA.extractKey(keyStream);
	   		    keyStream.close();
	  		}
			catch (Exception ex){ 
	  			ex.printStackTrace();
	  			throw new FileNotFoundException("CryptKeyPair: Die private Schluesseldatei <"
	  											+urlStringPrivate
	  											+"> konnte nicht geladen werden.");
	  		}
		}
	}
	
	// Liest die Schlüssel aus einer Datenbank
	private void getKeysFromDB(boolean load_public,
					 		   boolean load_private)throws GeneralSecurityException,IOException{
		
		// Declared outside the try so the finally block can close the connection even when the
		// query or the row lookup fails.
		SQLGate sql = null;
		try {
			
			sql = new SQLGate(properties.getDbDriver(),
									  properties.getKeyRepositoryUrl(),
									  properties.getDbUser(),
									  properties.getDbPasswort());
						
			Connection connection = sql.getConnection();
			 
						
			// SQL Statement zusammenbauen
			 String query = "SELECT ";
			 // Selects only the requested columns; with both flags set the query reads SELECT pub,
			 // prv FROM table WHERE ref = ?, where pub, prv, table and ref are the configured
			 // names.
			 if (load_public){
			    query+=properties.getDbColumnPublic();
			    if (load_private)
			      query+=", ";
			 }
			 if (load_private){
		    	query+=properties.getDbColumnPrivate();
			 }
			 query+=" FROM "   + properties.getDbTableName();
			 query+=" WHERE "  + properties.getDbColumnRef();
			 query+=" = ?";
					
			 PreparedStatement statement = connection.prepareStatement(query);
			 // The reference is bound as a parameter, not concatenated into the SQL text.
			 statement.setString(1, keyRef);
			 
			 // ResultSet erzeugen			
			 ResultSet resultSet = statement.executeQuery();
				 
			 // Daten extrahieren 	
			 if (resultSet.next()){
				 
				 // Only the first matching row is read; each key comes from its binary column
				 // looked up by the configured name.
				 if (load_public)
				 	publicKey = (PublicKey)cipherExtractorRSA.extractKey(resultSet.getBinaryStream(properties.getDbColumnPublic()));
				 
				 if (load_private)
				 	privateKey = (PrivateKey)cipherExtractorRSA.extractKey(resultSet.getBinaryStream(properties.getDbColumnPrivate()));
			 }
			 else {
				// A missing row for the reference is reported as an IOException, which the finally
				// block still follows with closing the connection.
				throw(new IOException("Der Eintrag mit Schlüsselreferenz + \"" + keyRef + "\" konnte nicht gefunden werden!"));		
			 }
			
			 // Ressourcen freigeben		
			 statement.close();
			
		}
		catch (SQLException e){
			// SQL errors are rethrown as IOException carrying only the message text, matching the
			// constructor's declared exceptions.
			throw(new IOException("Fehler beim Lesen des Schlüssels aus der Datenbank: " + e.getMessage()));				
		}			
		finally {
			// schliesst mit der Verbindung auch Statement und ResultSet
			try { if (sql != null) sql.closeConnection(); } catch (SQLException e){}
		}

	}
	
	/**
	 * Decodes the key bytes held in the properties' key data, wrapping each array in an in-memory
	 * stream for the extractor; no repository is contacted.
	 */
	private void getKeysFromProperties(boolean load_public, 
			  						   boolean load_private)throws GeneralSecurityException,IOException{
				
		if (load_public){	
	   		publicKey = (PublicKey)cipherExtractorRSA.extractKey(new ByteArrayInputStream(properties.getKeyData().getPubKey()));	
		}
		
		if (load_private){	
	   		privateKey = (PrivateKey)cipherExtractorRSA.extractKey(new ByteArrayInputStream(properties.getKeyData().getPrvKey()));	
		}
		
	}
	
	
	/** Erzeugt den public Cipher zu diesem Schlüssel.
	 *  
	 * @param encrypt true=encryption, false=decryption
	 * 		  
	 * @exception IOException E/A-Ausnahmezustand
	 * @exception GeneralSecurityException allgemeine Sicherheitsausnahme
	 * 
	 * @return der Cipher zu diesem KeyPair
	 */	
	
	public Cipher publicCipher(boolean encrypt) throws GeneralSecurityException,IOException{
	Cipher rsa             = null;
	
		
	 	if (publicKey != null){
	 		
		 	// The transformation is algorithm/mode/padding for the packaging user id, e.g.
		 	// RSA/ECB/PKCS1Padding, and the provider is chosen by name; a new Cipher is built on
		 	// every call.
		 	rsa = Cipher.getInstance (properties.getAsymetricAlgorithm(properties.getEncryptPackagingUserId())+"/"
					  				 +properties.getAsymetricOpMode(properties.getEncryptPackagingUserId())+"/"
					  				 +properties.getAsymetricPadding(properties.getEncryptPackagingUserId()), 
					  				 properties.getProviderName(properties.getEncryptPackagingUserId()));
		 	
		 	// A configured SecureRandom is passed to init; when it is null the provider's default
		 	// randomness is used.
		 	SecureRandom secRand = properties.getSecureRandom();
			if (secRand != null)
			    rsa.init(encrypt?Cipher.ENCRYPT_MODE:Cipher.DECRYPT_MODE, 
				 	     publicKey, 
				 	     secRand);
			else
				rsa.init(encrypt?Cipher.ENCRYPT_MODE:Cipher.DECRYPT_MODE, 
		 	     		 publicKey);
		 		}
	 	else {
	 		// Thrown when the public key was not requested in the constructor or the pair came
	 		// from the protected constructor.
	 		throw(new GeneralSecurityException("CryptKeyPair: oeffentlicher Schluessel <"+keyRef+"> nicht initialisiert"));
	 	}
	  return rsa;
	}
	
	/** Erzeugt den private Cipher zu diesem Schlüssel.
	 *  
	 * @param encrypt true=encryption, false=decryption
	 * 		  
	 * @exception IOException E/A-Ausnahmezustand
	 * @exception GeneralSecurityException allgemeine Sicherheitsausnahme
	 * 
	 * @return der Cipher zu diesem KeyPair
	 */
	public Cipher privateCipher(boolean encrypt) throws GeneralSecurityException,IOException{
		// Built exactly like publicCipher from the same user-id-specific parameters, but
		// initialized with the private key.
		Cipher rsa             = null;
			 	
	 	
	 	if (privateKey != null){
	 		
		 	rsa = Cipher.getInstance (properties.getAsymetricAlgorithm(properties.getEncryptPackagingUserId())+"/"
					  				 +properties.getAsymetricOpMode(properties.getEncryptPackagingUserId())+"/"
					  				 +properties.getAsymetricPadding(properties.getEncryptPackagingUserId()), 
					  				 properties.getProviderName(properties.getEncryptPackagingUserId()));
		 		
		 	
		 	SecureRandom secRand = properties.getSecureRandom();
			if (secRand != null)
			    rsa.init(encrypt?Cipher.ENCRYPT_MODE:Cipher.DECRYPT_MODE, 
				 	     privateKey, 
				 	     secRand);
			else
				rsa.init(encrypt?Cipher.ENCRYPT_MODE:Cipher.DECRYPT_MODE, 
		 	     		 privateKey);
	 	}
	 	else {
	 		// Thrown when the private key was not requested in the constructor or the pair came
	 		// from the protected constructor.
	 		throw(new GeneralSecurityException("CryptKeyPair: privater Schluessel <"+keyRef+"> nicht initialisiert"));
	 	}
	  return rsa;
	}
	
	/*
	 * Ermittelt eine passende Schlüsselreferenz.
	 * Dabei können folgende Situationen auftreten:
	 * - load_public=true und load_private=true: Referenz eines zusammengehörigen Schlüsseldateienpaares ermitteln
	 * - load_public=true und load_private=false: Referenz des Schlüssel mit dem geringsten Wert ermitteln
	 * - load_public=false und load_private=true: Referenz des Schlüssel mit dem geringsten Wert ermitteln
	 */
	private String getKeyRef(boolean load_public,
							 boolean load_private) throws IOException{
		// Stays null on every failure path, since the whole body sits in a catch that discards
		// exceptions.
		String ergKeyRef = null;
		
		try {
			URL                url         = new URL(properties.getKeyRepositoryUrl());
			URLConnection      conn        = url.openConnection();
			// Only the path part of the URL is used, so the lookup works only when that path names
			// a local directory, as with a file URL.
			final File         archiv_dir  = new File(url.getFile());
	
			if (archiv_dir.isDirectory()){
				
				// Stays null when neither flag is set; the length access below then throws and the
				// method returns null.
				String[] listing = null;
				
				// With both flags, a public file counts only if a private file with the same
				// seven-character reference also exists.
				if (load_public && load_private){
					// Dateiliste holen
					listing = archiv_dir.list(new FilenameFilter(){
					    public boolean accept(File dir, String name){
					    	try {	
					    		// Computed before the name checks: a name shorter than eight
					    		// characters throws here and the catch rejects it.
					    		URL          url        = new URL(properties.getKeyRepositoryUrl()
				    									 		+properties.getKeyStart()
				    									 		+name.substring(1,8)
				    									 		+properties.getKeyEndPrivate());
					    		URLConnection conn      = url.openConnection();

					    		// Namen prüfen
					    		if ((name == null) ||
					    			!name.startsWith(properties.getKeyStart()) || 
					    			!name.endsWith(properties.getKeyEndPublic()) ||
					    			(name.length() != 12) ||
					    			// passende private Datei prüfen
					    			!new File(url.getFile()).isFile()){
					    			
					    			return false;
					    		}
					    		else {
					    			return true;
					    		}
					    	}
					    	catch (Exception e){
					    		return false;
					    	}
					    }
	
					});	
				}
				else if (load_public){
					// Dateiliste holen
					listing = archiv_dir.list(new FilenameFilter(){
					    // A name passes only with exactly 12 characters, the configured start and
					    // the public ending; e.g. k0000002.pub passes for start k and ending .pub.
					    public boolean accept(File dir, String name){
					    	// Namen prüfen
				    		if ((name == null) ||
				    			!name.startsWith(properties.getKeyStart()) || 
				    			!name.endsWith(properties.getKeyEndPublic()) ||
				    			(name.length() != 12)){
				    			return false;
				    		}
				    		else {
				    			return true;
				    		}
						}
					});	
				}
				else if (load_private){
					// Dateiliste holen
					listing = archiv_dir.list(new FilenameFilter(){
					    // Same rule as the public filter, but the name must end with the private
					    // ending.
					    public boolean accept(File dir, String name){
					    	// Namen prüfen
				    		if ((name == null) ||
				    			!name.startsWith(properties.getKeyStart()) || 
				    			!name.endsWith(properties.getKeyEndPrivate()) ||
					  			(name.length() != 12)){
				    			return false;
				    		}
					    	else {
					    	    return true;
					    	}
					    }
					});	
				}
				
				// Wenn vorhanden, Liste nach Namen sortieren
				// und den ersten Eintrag nehmen
				if(listing.length > 0) {
					// A lexicographic sort picks the smallest name; e.g. k0000005.pub and
					// k0000002.pub give reference 0000002, the seven characters at positions 1 to
					// 7.
					Arrays.sort(listing);
					ergKeyRef = listing[0].substring(1,8);
				}
			}
		}
		catch (Exception e){}
		
		
		 return ergKeyRef;
	}
	
	/** Liefert eine passende Schlüsselreferenz.
	 *  
	 * @return passende Schlüsselreferenz
	 */
	
	public String getKeyRef(){
		 // Returns the reference chosen or received during construction; it can be null after the
		 // random repository or the protected constructor.
		 return keyRef;
	}
		
	}
