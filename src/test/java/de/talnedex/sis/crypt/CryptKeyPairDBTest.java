/*
 * Checks that a key pair can come from a database table instead of a key directory. Keys are
 * generated as files, copied into a table of an in-memory H2 database, and then the repository URL
 * is switched to the JDBC URL with driver and credentials. Encrypting by reference and decrypting
 * both look the keys up in the table, and a reference without a row fails with IOException.
 */
package de.talnedex.sis.crypt;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CryptKeyPairDBTest {

    @Test
    void keysFromTableEncryptAndDecrypt(@TempDir Path dir) throws Exception {
        CryptProperties props = new CryptProperties();
        props.setKeyRepositoryUrl(dir.toUri().toString());
        new CryptKeyPairGenerator(props).generate("0000001");

        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection closes, so
        // the later key lookups open new connections to the same data.
        String url = "jdbc:h2:mem:melder;DB_CLOSE_DELAY=-1";
        try (Connection con = DriverManager.getConnection(url, "sa", "")) {
            // Creates the table from a script on the class path before the row is inserted.
            con.createStatement().execute("RUNSCRIPT FROM 'classpath:/sql/melder.sql'");
            PreparedStatement ps = con.prepareStatement(
                    "INSERT INTO melder (MELDER_ID, KEY_PUBLIC, KEY_PRIVATE) VALUES (?, ?, ?)");
            ps.setString(1, "0000001");
            ps.setBytes(2, Files.readAllBytes(dir.resolve("w0000001.puk")));
            ps.setBytes(3, Files.readAllBytes(dir.resolve("w0000001.prk")));
            ps.executeUpdate();
        }
        props.setKeyRepositoryUrl(url);
        props.setDbDriver("org.h2.Driver");
        props.setDbUser("sa");
        props.setDbPasswort("");

        // Public key from the table to pack the symmetric key, private key from the table to unpack it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        EncryptOutputStream enc = new EncryptOutputStream(out, props, "0000001", false);
        enc.write("Meldung aus der Datenbank".getBytes(UTF_8));
        enc.close();
        DecryptInputStream in = new DecryptInputStream(new ByteArrayInputStream(out.toByteArray()),
                new HybridCipherExtractor(props));
        assertEquals("Meldung aus der Datenbank", new String(in.readAllBytes(), UTF_8));

        // No row exists for this reference, so building the pair fails.
        assertThrows(IOException.class, () -> new CryptKeyPair(props, "0000009", true, true));
    }
}
