/*
 * Stand-in for the key server that CryptKeyPair loads RSA keys from (keyRepositoryUrl, by default
 * http://localhost:6080/). Only the JDK; start with the Java source launcher:
 *
 *   java stubs/KeyServer.java <port> <keydir> [keystore.jks password]
 *
 * GET /<file>  returns the file <keydir>/<file> (e.g. /w0000001.puk), 404 if there is none.
 * GET /        returns a random public key (w<ref>.puk) of <keydir> and its reference in the
 *              header "keyid" (isRandomKeyRepository=true).
 * With a JKS keystore and its password it speaks HTTPS (isSSLRepository=true). Port 0 picks a free
 * port; the first line on stdout names the port.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class KeyServer {
    public static void main(String[] args) throws Exception {
        if (args.length != 2 && args.length != 4) {
            System.err.println("Aufruf: java stubs/KeyServer.java <port> <keydir> [keystore.jks password]");
            System.exit(1);
        }
        File dir = new File(args[1]);
        InetSocketAddress address = new InetSocketAddress("localhost", Integer.parseInt(args[0]));
        HttpServer server;
        if (args.length == 4) {
            char[] password = args[3].toCharArray();
            KeyStore keyStore = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(args[2])) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server = https;
        }
        else {
            server = HttpServer.create(address, 0);
        }
        Random random = new Random();
        server.createContext("/", exchange -> {
            try (exchange) {
                String name = exchange.getRequestURI().getPath().substring(1);
                File file = null;
                if (name.isEmpty()) {
                    File[] keys = dir.listFiles((d, n) -> n.startsWith("w") && n.endsWith(".puk") && n.length() == 12);
                    if (keys != null && keys.length > 0) {
                        file = keys[random.nextInt(keys.length)];
                        String ref = file.getName().substring(1, 8);
                        exchange.getResponseHeaders().add("keyid", ref);
                    }
                }
                else {
                    file = new File(dir, name);
                }
                send(exchange, file);
            }
        });
        server.start();
        System.out.println("KeyServer " + (args.length == 4 ? "https" : "http") + "://localhost:"
                + server.getAddress().getPort() + "/ " + dir.getAbsolutePath());
        System.out.flush();
    }

    private static void send(HttpExchange exchange, File file) throws IOException {
        if (file == null || !file.isFile()) {
            System.out.println(exchange.getRequestURI() + " 404");
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        System.out.println(exchange.getRequestURI() + " 200 " + file.getName());
        exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
