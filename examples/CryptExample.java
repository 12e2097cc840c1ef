/*
 * Generates a key pair under reference "0000001" in a key directory, encrypts a UTF-8 string into
 * memory with EncryptHybridOutputStream, and decrypts it with DecryptInputStream. For decryption,
 * HybridCipherExtractor reads the packaging at the start of the encrypted bytes to get the cipher.
 * One CryptProperties object, which points at the directory as a file URI, is passed to the
 * generator, the encrypting stream and the extractor, and the key pair is generated before either
 * runs.
 */
import de.talnedex.sis.crypt.CryptKeyPairGenerator;
import de.talnedex.sis.crypt.CryptProperties;
import de.talnedex.sis.crypt.DecryptInputStream;
import de.talnedex.sis.crypt.EncryptHybridOutputStream;
import de.talnedex.sis.crypt.HybridCipherExtractor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Generates a key pair into a key directory (the first argument, else a new temporary directory),
 * encrypts a text with EncryptHybridOutputStream and reads it back with DecryptInputStream and
 * HybridCipherExtractor.
 */
public class CryptExample {
    public static void main(String[] args) throws Exception {
        // Files.createDirectories does not fail when the directory already exists.
        Path keyDir = args.length > 0 ? Files.createDirectories(Path.of(args[0])) : Files.createTempDirectory("keys");
        CryptProperties properties = new CryptProperties();
        properties.setKeyRepositoryUrl(keyDir.toAbsolutePath().toUri().toString());
        new CryptKeyPairGenerator(properties).generate("0000001");
        System.out.println("Key pair 0000001 in " + keyDir);

        String text = "Hello from the hybrid packing!";
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        try (OutputStream out = new EncryptHybridOutputStream(encrypted, properties, false)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        // The size is read only after the try block has closed the stream, so any bytes written on
        // close are counted.
        System.out.println("Encrypted: " + encrypted.size() + " bytes");

        try (InputStream in = new DecryptInputStream(new ByteArrayInputStream(encrypted.toByteArray()),
                new HybridCipherExtractor(properties))) {
            System.out.println("Decrypted: " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
