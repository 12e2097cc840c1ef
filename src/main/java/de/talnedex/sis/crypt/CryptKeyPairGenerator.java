package de.talnedex.sis.crypt;

import de.talnedex.sis.trace.ConsoleLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Generiert und packt ein Schlüsselpaar.
 * <br>
 * Die Schlüssel kommen aus dem java.security 
 * <br>
 * Package.
 */

public class CryptKeyPairGenerator {
	private ConsoleLogger lg            = ConsoleLogger.getInstance();
	private CryptProperties properties;
	private KeyPairGenerator key_gen    = null;
	private CipherPacker cipherPacker  = null;  // Packt den generierten Key

	/** Erzeugt einen neuen KeyPairGenerator
	 */
	public CryptKeyPairGenerator(CryptProperties properties)throws GeneralSecurityException,IOException{
		this.properties = properties;
		
		key_gen = KeyPairGenerator.getInstance (properties.getAsymetricAlgorithm(this.properties.getEncryptPackagingUserId()), 
												properties.getProviderName(this.properties.getEncryptPackagingUserId()));
		key_gen.initialize(2048);
		cipherPacker = new CipherPacker(properties);
	}
	
	/** Generiert ein Schlüsselpaar und erzeugt die entsprechenden Schlüsseldateien.
	 * @param keyRef Schlüsselreferenz, Teil der Dateinamen
	 * 
	 * @exception IOException E/A-Ausnahmezustand
	 * @exception GeneralSecurityException allgemeine Sicherheitsausnahme
	 */
	public void generate(String keyRef)throws GeneralSecurityException,IOException{
						
		 // Dateien für die Schlüssel bestimmen
		
		 URL url = new URL(properties.getKeyRepositoryUrl()+properties.getKeyStart()+keyRef+properties.getKeyEndPublic()); 
		 url.openConnection();
		 File pubKeyFile           = new File(url.getFile());
		 
		 url = new URL(properties.getKeyRepositoryUrl()+properties.getKeyStart()+keyRef+properties.getKeyEndPrivate());
  		 url.openConnection();
		 File privKeyFile          = new File(url.getFile());
		 
		 if ((pubKeyFile.exists()) ||(privKeyFile.exists())){
		 	lg.print(2,""+keyRef+": Oeffentliche oder private Schluesseldatei existiert schon. Referenz ausgelassen.");
		 }
		 else {
			 // Schlüssel generieren
			KeyPair key_pair = key_gen.generateKeyPair();
		
			// Schlüsselwerte bestimmen
			PublicKey  publicKey   = key_pair.getPublic(); 
			PrivateKey privateKey  = key_pair.getPrivate(); 
			
	
			// File Streams erzeugen			
			FileOutputStream pub_out  = new FileOutputStream(pubKeyFile);			
			
			// Key einpacken
			try {
				cipherPacker.packKey(pub_out,publicKey);
			}
			finally {
				// Stream schliessen
				pub_out.close();
			}
	
			// File Streams erzeugen
			FileOutputStream priv_out = new FileOutputStream(privKeyFile);
			
			// private Key einpacken
			try {
				cipherPacker.packKey(priv_out,privateKey);
			}
			finally {
				// Stream schliessen
				priv_out.close();
			}
			
			lg.print(3,""+keyRef+" generiert.");
		 }
	}
}
