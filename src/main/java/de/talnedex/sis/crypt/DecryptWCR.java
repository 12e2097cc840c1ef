/*
 * Decrypts and decompresses .wcr files named on the command line into XML files. main first lets
 * interpretArguments consume leading -z and -o options into static fields and checks the -o path.
 * It then passes each remaining file argument, and each entry of each directory argument, to
 * decryptFile. decryptFile reads the cipher packaging with a HybridCipherExtractor and pipes the
 * rest through decryption and GZIP decompression into the target file. The static option fields
 * are shared state, so interpretArguments must run before any decryptFile call; failures inside
 * decryptFile are logged per file.
 */
package de.talnedex.sis.crypt;

import de.talnedex.sis.trace.ConsoleLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StreamCorruptedException;
import java.security.GeneralSecurityException;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

/**
 * Klasse zur Entschlüsselung von wcr-Dateien
 */
public class DecryptWCR {

    static ConsoleLogger lgMain = ConsoleLogger.getInstance();

    /** Verzeichnis in dem die Ausgabedateien abgelegt werden.
     */
    private static File outDir = null;

    /** Name des Verzeichnis in dem die Ausgabedateien abgelegt werden.
     */
    private static String outDirName = null;

    /**
     * Wird durch den Parameter -z gesetzt.
     */
    private static boolean doZip = false;

    private static int firstFilenameId = 0;

    /** Puffergröße
     */
    private final static int BUFFER_SIZE = 1024; // Puffer

    /**
     * Start
     *
     * @param args Kommandozeilenparameter
     */
    public static void main(String[] args) {
        // Any exception escaping argument handling or the directory walk ends the whole run and is
        // logged at level 1; the final "Fertig" message is still printed.
        try {
            /*
             *  -> Interpretiert Kommandozeilenparameter
             */
            int i = interpretArguments(args);

            /*
             * 1.Schritt:
             *  Abfragen ob Zielverzeichnis angegeben wurde
             *  und dieses auf Existenz überprüfen
             */
            if (outDirName != null) {
                // outDir ends up null unless the named path is an existing directory; an exception
                // while checking is treated the same way.
                try {
                    outDir = new File(outDirName);
                    if (outDir != null) {
                        if (outDir.isDirectory() != true) {
                            outDir = null;
                        }
                    }
                } catch (Exception ex) {
                    outDir = null;
                }
            }

            /*
             * 2.Schritt:
             *   Zu verarbeitenden Dateien (Verzeichnisse) durchwandern
             */
            for (; i >= 0 && i < args.length; i++) {
                // Directory arguments are listed one level deep; each entry goes to decryptFile,
                // which skips anything that is not a regular .wcr file, so subdirectories are not
                // descended into.
                File aktFile = new File(args[i]);
                if (aktFile != null) {
                    if (aktFile.isDirectory()) {
                        String[] Inhalt = aktFile.list();
                        for (int j = 0; j < Inhalt.length; j++) {
                            File aktSubFile = new File(aktFile.getAbsolutePath() + "/" + Inhalt[j]);
                            decryptFile(aktSubFile);
                        }
                    } else {
                        if (aktFile.isFile()) {
                            decryptFile(aktFile);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            lgMain.print(1, "Exception: " + ex.getMessage());
        }
        lgMain.print(3, "Fertig ...");
    }

    /**
     * interpretiert die übergebenen Kommandozeilenparameter und setzt
     * die Steuerparameter dementsprechend.
     *
     * @param args Kommandozeilenparameter
     * @return Index des ersten Datei- bzw. Verzeichnisarguments, -1 ohne Argumente
     */
    private static int interpretArguments(String[] args) {
        /*
         * Schleifenvariable
         */
        boolean doInterprete = true;

        // With no arguments only the usage line is printed; the returned -1 keeps main's file loop
        // from running.
        if (args.length == 0) {
            System.out.println("usage: java de.talnedex.sis.crypt.DecryptWCR [-o outdir] files|dirs");
            return -1;
        }
        /**
         *  -> Parameterbearbeitungsschleife
         */
        int i = 0;
        // Options are recognised only at the start, and the first argument that is neither -z nor
        // -o ends parsing. Example: -z -o out a.wcr sets doZip, sets outDirName to out and returns
        // 3.
        while (doInterprete && i < args.length) {
            /*
             * Argument <-z>
             */
            if ("-z".equals(args[i])) {
                doZip = true;
                i = i + 1;
            } else {

                /*
                 * Argument <-o>
                 */
                if ("-o".equals(args[i])) {
                    i = i + 1;
                    if (i < args.length) {
                        outDirName = args[i];
                    }
                    // Steps past the directory name; if -o was the last argument, as in the single
                    // argument -o, i ends at 2, past args.length, so main processes no files.
                    i = i + 1;
                } else {
                    doInterprete = false;
                }
            }
        }
        return i;
    }

    /**
     * Entpacken einer wcr-Datei
     *
     * @param file zu verarbeitende Datei
     */
    private static void decryptFile(File file) {
        lgMain.print(3, "-> DecryptWCR.decryptFile");
        // Only regular files whose name ends in .wcr are processed; anything else produces just
        // the entry and exit trace lines.
        if (file != null && file.isFile() && file.getName().endsWith(".wcr")) {
            lgMain.print(3, "Datei: <" + file.getName() + ">");
            try {
                FileInputStream f_is = null;

                /*
                 * Cipher anfordern und initialisieren
                 */
                CryptProperties prop = new CryptProperties();
                HybridCipherExtractor cipherExtractor = new HybridCipherExtractor(prop);
                Cipher cipher = null;
                try {
                    f_is = new FileInputStream(file);
                    cipher = cipherExtractor.extractCipher(f_is, false);
                } catch (StreamCorruptedException ex) {
                    // Erneuter Versuch nach Überspringen der ersten 4 Bytes
                    f_is.close();
                    // On a corrupted header the file is reopened and its first four bytes are
                    // discarded before a single retry; a second failure propagates to the catch
                    // blocks below.
                    f_is = new FileInputStream(file);
                    byte trash[] = new byte[4];
                    f_is.read(trash, 0, 4);
                    cipher = cipherExtractor.extractCipher(f_is, false);
                }
                lgMain.print(3, "Cipher-Algorithmus: " + cipher.getAlgorithm());

                /*
                 *  InputStream aufbauen
                 */
                CipherInputStream cipherInputStream = new CipherInputStream(f_is, cipher);
                // Data flows from the file through decryption into GZIP decompression. The
                // GZIPInputStream constructor reads the GZIP header at once, so a payload that is
                // not GZIP fails here and lands in the generic catch.
                GZIPInputStream g_is = new GZIPInputStream(cipherInputStream);

                /*
                 *  OutputStream aufbauen
                 */
                String targetPath = outDirName;
                /**
                 *  -> Wenn kein Zielverzeichnis angegeben wurde
                 */
                if (targetPath == null) {
                    // Without -o the output goes into the input file's own directory.
                    targetPath = file.getAbsoluteFile().getParentFile().getAbsolutePath();
                }

                /**
                 * -> Neuer Dateiname aus Urprungsdateiname bilden
                 */
                File newFile = null;
                // Builds the output name by dropping .wcr: report.xml.wcr becomes report.xml,
                // while data.wcr gets .xml appended to give data.xml.
                if (file.getName().endsWith(".xml.wcr")) {
                    newFile = new File(targetPath + "/" + file.getName().substring(0, file.getName().length() - 4));
                } else if (file.getName().endsWith(".wcr")) {
                    newFile = new File(targetPath + "/" + file.getName().substring(0, file.getName().length() - 4)
                            + ".xml");
                } else {
                    if (outDirName == null) {
                        newFile = new File(targetPath + "/" + file.getName() + ".xml");
                    } else {
                        newFile = new File(targetPath + "/" + file.getName());
                    }
                }
                // An existing file of the same name is overwritten.
                FileOutputStream f_os = new FileOutputStream(newFile);

                /*
                 *  Dekodierung, Dekompression und Speicherung der Datei
                 */
                byte[] copy_buffer = new byte[BUFFER_SIZE];
                int read_size = 0;
                // Copies in chunks of BUFFER_SIZE until read returns -1 at the end of the
                // decompressed data.
                while (read_size > -1) {
                    read_size = g_is.read(copy_buffer, 0, BUFFER_SIZE);
                    if (read_size > -1) {
                        f_os.write(copy_buffer, 0, read_size);
                    }
                }

                /*
                 *  Ressourcen wieder freigeben
                 */
                g_is.close();
                // Closing g_is already closes the cipher and file streams beneath it, so these two
                // calls only repeat the close.
                cipherInputStream.close();
                f_is.close();
                f_os.close();

            } catch (GeneralSecurityException ex) {
                // A GeneralSecurityException from reading the packaging or setting up the cipher
                // is reported as a non-wcr file. Both catches log and return, so main goes on with
                // the next file.
                lgMain.print(0, "Keine wcr-Datei: <" + file.getAbsolutePath() + "> Fehler: "
                        + ex.getMessage());
                ex.printStackTrace();
            } catch (Exception ex) {
                lgMain.print(0, "Fehler bei der Verarbeitung der Datei: <"
                        + file.getAbsolutePath() + "> Fehler: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
        lgMain.print(3, "<- DecryptWCR.decryptFile");
    }
}
