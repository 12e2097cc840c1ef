/*
 * Tests the generator of a self-signed RSA certificate that is stored with its private key in a
 * JKS keystore, written either to a file path or to a stream. The first test reads the file back
 * and checks alias, subject, self-signature and the exact validity window. The second pins the
 * default time zone to show that validity is counted in calendar days, and checks the default
 * signature algorithm and key size. The third checks that bad arguments are refused before
 * anything is written.
 */
package de.talnedex.sis.crypt;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.time.Instant;
import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CertificateGeneratorTest {

	@Test
	void writesAKeystoreWithTheSelfSignedCertificate(@TempDir Path dir) throws Exception {
		char[] password = "geheim".toCharArray();
		String file = dir.resolve("keystore").toString();
		CertificateGenerator generator = new CertificateGenerator();
		generator.setValidityDays(30);
		// A fixed start in winter: the 30 days cross no change of daylight saving time.
		Date start = Date.from(Instant.parse("2026-01-15T10:00:00Z"));
		generator.setValidityStartDate(start);
		generator.generate("server", "app", "Firma", "Stadt", "Region", "DE", password, file);

		KeyStore keyStore = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(file)) {
			keyStore.load(in, password);
		}
		// The second generate argument becomes both the keystore alias and the OU part of the
		// subject.
		assertTrue(keyStore.isKeyEntry("app"));
		assertTrue(keyStore.getKey("app", password) instanceof PrivateKey);
		X509Certificate certificate = (X509Certificate)keyStore.getCertificate("app");
		assertEquals("CN=server,OU=app,O=Firma,L=Stadt,ST=Region,C=DE",
			certificate.getSubjectX500Principal().getName());
		// Issuer equal to subject, together with a successful verify against the certificate's own
		// public key, shows that it signed itself; verify throws otherwise.
		assertEquals(certificate.getSubjectX500Principal(), certificate.getIssuerX500Principal());
		certificate.verify(certificate.getPublicKey());
		assertEquals(start, certificate.getNotBefore());
		// The window must be exactly 30 × 24 × 3600 = 2,592,000 seconds, with no hour gained or
		// lost.
		assertEquals(30L * 24 * 3600, (certificate.getNotAfter().getTime() - certificate.getNotBefore().getTime()) / 1000);
	}

	@Test
	void defaultsAndAValidityFromSummerIntoWinterTime() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// Validity is counted in the default time zone, so it is pinned here and restored in
		// finally to leave other tests unaffected.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			char[] password = "geheim".toCharArray();
			CertificateGenerator generator = new CertificateGenerator();
			generator.setValidityDays(180);
			// The start is 12:00 local summer time; 180 calendar days later it is still 12:00
			// local time, but in winter that is 11:00 UTC, one hour later than a plain 180 ×
			// 86,400 seconds would give.
			generator.setValidityStartDate(Date.from(Instant.parse("2026-07-01T10:00:00Z")));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			generator.generate("server", "app", "Firma", "Stadt", "Region", "DE", password, out);

			KeyStore keyStore = KeyStore.getInstance("JKS");
			keyStore.load(new ByteArrayInputStream(out.toByteArray()), password);
			X509Certificate certificate = (X509Certificate)keyStore.getCertificate("app");
			// Neither algorithm nor key length is set here, so SHA256withRSA and 2048 bits are
			// what the generator uses by default.
			assertEquals("SHA256withRSA", certificate.getSigAlgName());
			assertEquals(2048, ((RSAPublicKey)certificate.getPublicKey()).getModulus().bitLength());
			// 180 calendar days on: 12:00 summer time to 12:00 winter time
			assertEquals(Date.from(Instant.parse("2026-12-28T11:00:00Z")), certificate.getNotAfter());
		}
		finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	void refusesMissingArguments(@TempDir Path dir) throws Exception {
		CertificateGenerator generator = new CertificateGenerator();
		String file = dir.resolve("keystore").toString();
		char[] password = "geheim".toCharArray();
		// an existing file stays as it is when an argument is missing
		Files.writeString(Path.of(file), "alter Keystore");
		// Each call must throw before the file is touched, which the final read of the old content
		// confirms: a null subject part, an empty password, an empty path and a directory path.
		assertThrows(IllegalArgumentException.class,
			() -> generator.generate("server", "app", "Firma", null, "Region", "DE", password, file));
		assertThrows(IllegalArgumentException.class,
			() -> generator.generate("server", "app", "Firma", "Stadt", "Region", "DE", new char[0], file));
		assertThrows(IllegalArgumentException.class,
			() -> generator.generate("server", "app", "Firma", "Stadt", "Region", "DE", password, ""));
		assertThrows(IllegalArgumentException.class,
			() -> generator.generate("server", "app", "Firma", "Stadt", "Region", "DE", password, dir.toString()));
		// Zero days and a zero key length are refused by the setters themselves.
		assertThrows(IllegalArgumentException.class, () -> generator.setValidityDays(0));
		assertThrows(IllegalArgumentException.class, () -> generator.setKeyLength(0));
		assertEquals("alter Keystore", Files.readString(Path.of(file)));
	}
}
