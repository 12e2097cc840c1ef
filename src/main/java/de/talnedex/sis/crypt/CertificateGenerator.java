package de.talnedex.sis.crypt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.GregorianCalendar;

import sun.security.tools.keytool.CertAndKeyGen;
import sun.security.x509.X500Name;

/**
 * Klasse, die es ermöglicht, sich selbst signierte Zertifikate zu erstellen.
 * Das Zertifkat kann in einen KeyStore geschrieben werden (Regelfall).
 */
public class CertificateGenerator {

    /** Wird nur verwendet, wenn beim Starten des Programms keine Tiefe angegeben wurde. */
    public static final int DEFAULT_KEY_LENGTH = 2048;

    /** Wird nur verwendet, wenn beim Starten des Programms keine Gültigkeit in Tage angegeben wurde. */
    public static final int DEFAULT_VALIDITY_DAYS = 3650;


    /**
     * Einstiegspunkt für das Skript.
     *
     * @param args Aufrufparameter
     */
    public static void main(String[] args) {

        // Aufruf-Parameter lokal abspeichern
        // =================================
        String server        = null;
        String application   = null;
        String organisation  = null;
        String city          = null;
        String region        = null;
        String country         = null;
        int    keyLength     = DEFAULT_KEY_LENGTH;
        int    validityDays  = DEFAULT_VALIDITY_DAYS;
        char[] password      = null;
        String file          = null;

        // The loop stops one short of the end because every flag reads the next argument as its
        // value. A flag in the last position is ignored, unknown arguments are skipped, and a
        // repeated flag keeps its last value.
        for (int i=0; i < (args.length - 1); i++) {

            if ("-s".equalsIgnoreCase(args[i])) {
                server = args[i + 1];
            }
            else if ("-a".equalsIgnoreCase(args[i])) {
                application = args[i + 1];
            }
            else if ("-o".equalsIgnoreCase(args[i])) {
                organisation = args[i + 1];
            }
            else if ("-c".equalsIgnoreCase(args[i])) {
                city = args[i + 1];
            }
            else if ("-r".equalsIgnoreCase(args[i])) {
                region = args[i + 1];
            }
            else if ("-l".equalsIgnoreCase(args[i])) {
                country = args[i + 1];
            }
            else if ("-k".equalsIgnoreCase(args[i])) {
                try {
                    // A non-numeric length ends the program with status 1 before any file is
                    // touched.
                    keyLength = Integer.parseInt(args[i + 1]);
                }
                catch (NumberFormatException e) {
                    System.err.println("FEHLER: Verschlüsselüngstiefe ist keine Ganzzahl.");
                    System.exit(1);
                }
            }
            else if ("-d".equalsIgnoreCase(args[i])) {
                try {
                    validityDays = Integer.parseInt(args[i + 1]);
                }
                catch (NumberFormatException e) {
                    System.err.println("FEHLER: Gültigkeitsdauer in Tagen ist keine Ganzzahl.");
                    System.exit(1);
                }
            }
            else if ("-p".equalsIgnoreCase(args[i])) {
                password = args[i + 1].toCharArray();
            }
            else if ("-f".equalsIgnoreCase(args[i])) {
                file = args[i + 1];
            }
        }

        // Zertifikat generieren und im KeyStore speichern
        // ===============================================
        CertificateGenerator generator = new CertificateGenerator();

        // Missing or invalid arguments are reported as IllegalArgumentException, which prints the
        // usage text. Any other failure prints the stack trace. Both exit with status 1.
        try {
            generator.setKeyLength(keyLength);
            generator.setValidityDays(validityDays);

            generator.generate(server, application, organisation, city, region, country, password, file);
        }
        catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
            printUsage();

            System.exit(1);
        }
        catch (Throwable e) {
            e.printStackTrace();

            System.exit(1);
        }

        System.exit(0);
    }

    /**
     * Diese Methode gibt die Aufrufparameter auf der Konsole aus.
     */
    private static void printUsage() {

        System.err.println("Aufruf:");
        System.err.println("CertificateGenerator <Parameter> -file <Ausgabedatei>");
        System.err.println();
        System.err.println("Erforderliche Parameter:");
        System.err.println();
        System.err.println("   -s   Servername");
        System.err.println("   -a   Anwendung");
        System.err.println("   -o   Organisation");
        System.err.println("   -c   Stadt");
        System.err.println("   -r   Region/Bundesland");
        System.err.println("   -l   Landeskürzel");
        System.err.println("   -p   Passwort für den Keystore");
        System.err.println("   -f   Ausgabedatei");
        System.err.println();
        System.err.println("Optionale Parameter:");
        System.err.println();
        System.err.println("   -k   Verschlüsselungstiefe (Standard: " + DEFAULT_KEY_LENGTH + ")");
        System.err.println("   -d   Gültigkeitsdauer in Tagen (Standard: " + DEFAULT_VALIDITY_DAYS + " = 10 Jahre)");
        System.err.println();
        System.err.println("Beispiel:");
        System.err.println("CertificateGenerator -s keyserver -a trustcenter -o Beispielfirma -c Musterstadt -r Musterregion -l DE -k 2048 -d 1000 -p keypass -f c:\\keyStore");
   }


    /** Verschlüsselungstiefe. */
    private int keyLength = DEFAULT_KEY_LENGTH;

    /** Gültigkeitsdauer in Tage. */
    private int validityDays = DEFAULT_VALIDITY_DAYS;
    
    /** Startdatum der Gültigkeit (null bedeutet aktuelles Datum). */
    private Date validityStartDate;


    /**
     * Diese Methode liefert die Verschlüsselungstiefe.
     *
     * @return Verschlüsselungstiefe
     */
    public int getKeyLength() {
        return keyLength;
    }

    /**
     * Diese Methode erlaubt das Setzen der Verschlüsselungstiefe.
     *
     * @param keyLength Verschlüsselungstiefe
     */
    public void setKeyLength(int keyLength) {
        if (keyLength < 1) {
            throw new IllegalArgumentException("Verschlüsselungstiefe ist ungültig.");
        }

        this.keyLength = keyLength;
    }

    /**
     * Diese Methode liefert die Gültigkeitsdauer in Tagen. 
     * 
     * @return Gültigkeitsdauer in Tagen
     */
    public int getValidityDays() {
        return validityDays;
    }

    /**
     * Diese Methode erlaubt das Setzen der Gültigkeitsdauer in Tagen.
     *
     * @param validityDays Gültigkeitsdauer in Tagen
     */
    public void setValidityDays(int validityDays) {
        // Zero or negative day counts are rejected here, so generate() always gets at least one
        // day.
        if (validityDays < 1) {
            throw new IllegalArgumentException("Gültigkeitsdauer in Tagen ist ungültig.");
        }

        this.validityDays = validityDays;
    }
    
    /**
     * Diese Methode kann optional genutzt werden, um das Startdatum festzulegen.
     * Wird dieser Wert nicht festgelegt oder ist der Wert null, so wird das aktuelle Datum beim
     * Erzeugen des Zertifikats verwendet.
     * 
     * @param date Startdatum
     */
    public void setValidityStartDate(Date date) {
    	this.validityStartDate = date;
    }


    /**
     * Erstellt ein neues Zertifikat mit den angegebenen Parametern und speichert diese in der angegebenen Datei
     * im JKS-Format. Im Fehlerfall wird eine entsprechende Exception geworfen.
     *
     * @param server              Servername
     * @param application         Anwendung
     * @param organisation        Organisation
     * @param city                Stadt
     * @param region              Region/Bundesland
     * @param country               Landeskürzel
     * @param password            Passwort für den KeyStore
     * @param fileName            Ausgabedatei
     * @throws Exception          Wenn Zertifikat nicht erstellt werden kann
    
     * @see #generate(String, String, String, String, String, String, char[], OutputStream)
     */
    public void generate(String server, String application, String organisation, String city, String region, String country, char[] password, String fileName) throws Exception {
        
        // Validitäten überprüfen und Output Stream erzeugen
        // =================================================
        if (fileName == null || fileName.length() == 0) {
            throw new IllegalArgumentException("Ausgabedatei wurde nicht angegeben.");
        }

        // An existing directory is rejected, but a missing file is created.
        File file = new File(fileName);
        if (file.isDirectory()) {
            throw new IllegalArgumentException("Ausgabedatei ist ungültig.");
        }
        
        OutputStream out = null;
        
        try {
            // The keystore is generated first, so the file is opened, and so created or emptied,
            // only when the other parameters are valid. It is closed in every case, but the
            // exception from generate() still propagates.
            ByteArrayOutputStream keyStoreBytes = new ByteArrayOutputStream();
            
            // Generieren und Schreiben des Keystore
            generate(server, application, organisation, city, region, country, password, keyStoreBytes);
            out = new FileOutputStream(file);
            keyStoreBytes.writeTo(out);
        }
        finally {
            if (out != null) {
                out.close();
            }
        }
    }
    
    /**
     * Generiert das Zertifikat und schreibt dies in den übergebenen OutputStream ... und tut im übrigen nichts weiter.
     * Im Fehlerfall wird eine entsprechende Exception geworfen.
     * 
     * @param server              Servername
     * @param application         Anwendung
     * @param organisation        Organisation
     * @param city                Stadt
     * @param region              Region/Bundesland
     * @param country               Landeskürzel
     * @param password            Passwort für den KeyStore
     * @param out                 Ausgabedatei (OutputStream)
     * @throws Exception          Wenn Zertifikat nicht erstellt werden kann
     * 
     * @see #generate(String, String, String, String, String, String, char[], String)
     */
    public void generate(String server, String application, String organisation, String city, String region, String country, char[] password, OutputStream out) throws Exception {

        // Parametervalidierung
        // ====================
        if (server == null || server.length() == 0) {
            throw new IllegalArgumentException("Server wurde nicht angegeben.");
        }

        if (application == null || application.length() == 0) {
            throw new IllegalArgumentException("Anwendung wurde nicht angegeben.");
        }

        if (organisation == null || organisation.length() == 0) {
            throw new IllegalArgumentException("Organisation wurde nicht angegeben.");
        }

        if (city == null || city.length() == 0) {
            throw new IllegalArgumentException("Stadt wurde nicht angegeben.");
        }

        if (region == null || region.length() == 0) {
            throw new IllegalArgumentException("Region/Bundesland wurde nicht angegeben.");
        }

        if (country == null || country.length() == 0) {
            throw new IllegalArgumentException("Land wurde nicht angegeben.");
        }


        if (password == null || password.length == 0) {
            throw new IllegalArgumentException("Passwort für den Keystore wurde nicht angegeben.");
        }
        
        if (out == null) {
            throw new IllegalArgumentException("Ausgabe wurde nicht gesetzt.");
        }

        // Berechnung des Gültigkeitszeitraums
        // ===================================
        Date validityStartDate;
        // The start date is read on every call, so one generator can produce several certificates
        // with the same start.
        if (this.validityStartDate != null) {
        	validityStartDate = this.validityStartDate;
        }
        else {
        	validityStartDate = new Date();
        }
        
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(validityStartDate);
        // The end date is the start plus the day count by calendar. For example, a start of 1
        // March plus 30 days ends on 31 March.
        calendar.add(GregorianCalendar.DAY_OF_MONTH, validityDays);
        Date validityEndDate = calendar.getTime();

        // Verschlüsselungsschlüssel generieren
        // ====================================
        CertAndKeyGen certAndKeyGen = new CertAndKeyGen("RSA", "SHA256WithRSA");
        // Key generation draws its randomness from a fresh SecureRandom.
        certAndKeyGen.setRandom(new SecureRandom());
        certAndKeyGen.generate(keyLength);
            
        PrivateKey key = certAndKeyGen.getPrivateKey();

        // Zertifikat erzeugen
        // ===================
        X500Name dnName = new X500Name("CN=" + server + ", OU=" + application +
                                       ", O=" + organisation + ", L=" + city +
                                       ", S=" + region + ", C=" + country);
        
        X509Certificate[] chain = new X509Certificate[1];
        // The validity is passed in seconds, from the start to the calendar end date, so a change
        // of daylight saving time in between is counted as well.
        chain[0] = certAndKeyGen.getSelfCertificate(dnName, validityStartDate, (validityEndDate.getTime() - validityStartDate.getTime()) / 1000);
        // Checking both the start and the end date makes sure the certificate covers the whole
        // calculated period. Otherwise a CertificateNotYetValidException or
        // CertificateExpiredException is thrown.
        chain[0].checkValidity(validityStartDate);
        chain[0].checkValidity(validityEndDate);

        // KeyStore neu anlegen und mit Einträgen aus dem Server-Zertifikat füllen
        // =======================================================================
        KeyStore keyStore = KeyStore.getInstance("JKS");
        // Loading with null creates an empty keystore. A KeyStore must be loaded before entries
        // can be set.
        keyStore.load(null, password);
            
        // The application name is the alias of the entry. The same password protects both the
        // private key and the keystore file.
        keyStore.setKeyEntry(application, key, password, chain);
        keyStore.store(out, password);
    }
}
