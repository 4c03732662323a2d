// Stand-in for the verdict service at https://scan.service.example/query, which can't be had here:
// a small HTTPS server on loopback. Started with a list of MD5s, it answers the app's POST (form
// field "data", the scanned items as the JSON that CloudQueryClient sends) with a JSON object that
// maps each item's file MD5 ("m") to "black" when that MD5 is on its list, else "white". Its
// certificate, for scan.service.example, is made by the JDK's keytool once per run. The app
// reaches it through settings: OkHttp follows the JVM's https.proxyHost and https.proxyPort, which
// useAsProxy points at this server's tunnel (it answers CONNECT scan.service.example:443), and
// trusts the javax.net.ssl.trustStore that useAsProxy points at that certificate.
package verdict;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VerdictServer implements HttpHandler {
    static final String HOST = "scan.service.example";
    static final String PASSWORD = "verdict";
    static File keyStore;
    static File trustStore;

    public final Set<String> blackMd5s;
    public final HttpsServer server;
    public final ServerSocket tunnel;

    public VerdictServer(int port, Collection<String> blackMd5s) throws IOException {
        this.blackMd5s = new HashSet<>(blackMd5s);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
        server.createContext("/query", this);
        server.start();
        tunnel = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accepting = new Thread(this::acceptTunnels, "verdict tunnel");
        accepting.setDaemon(true);
        accepting.start();
    }

    public int port() {
        return tunnel.getLocalPort();
    }

    /**
     * Points the JVM's HTTPS proxy, which OkHttp follows, at this server's tunnel, and the JVM's
     * trust store at its certificate.
     */
    public VerdictServer useAsProxy() {
        System.setProperty("https.proxyHost", tunnel.getInetAddress().getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(port()));
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return this;
    }

    public void stop() throws IOException {
        tunnel.close();
        server.stop(0);
    }

    /** Makes the certificate and its trust store on the first call, and a server context for them. */
    static synchronized SSLContext serverContext() throws IOException {
        try {
            if (keyStore == null) {
                File dir = Files.createTempDirectory("verdict").toFile();
                File keys = new File(dir, "server.p12");
                Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                        "-genkeypair", "-keystore", keys.getPath(), "-storetype", "PKCS12",
                        "-storepass", PASSWORD, "-alias", HOST, "-keyalg", "RSA", "-keysize", "2048",
                        "-validity", "2", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST)
                        .redirectErrorStream(true).start();
                keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
                KeyStore trusted = KeyStore.getInstance("PKCS12");
                trusted.load(null, null);
                trusted.setCertificateEntry(HOST, load(keys).getCertificate(HOST));
                trustStore = new File(dir, "trust.p12");
                try (OutputStream out = new FileOutputStream(trustStore)) {
                    trusted.store(out, PASSWORD.toCharArray());
                }
                keyStore = keys;
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm(), "SunJSSE");
            keyManagers.init(load(keyStore), PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    static KeyStore load(File file) throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, PASSWORD.toCharArray());
        }
        return store;
    }

    void acceptTunnels() {
        while (true) {
            try {
                Socket client = tunnel.accept();
                new Thread(() -> connect(client), "verdict tunnel connection").start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    /** Answers the client's CONNECT, then passes the bytes both ways between it and the server. */
    void connect(Socket client) {
        try (Socket from = client; Socket to = new Socket(server.getAddress().getAddress(), server.getAddress().getPort())) {
            InputStream in = from.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int c = in.read();
                if (c < 0) {
                    return;
                }
                head.append((char) c);
            }
            if (!head.toString().startsWith("CONNECT " + HOST + ":443 ")) {
                from.getOutputStream().write("HTTP/1.1 403 Forbidden\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread upstream = new Thread(() -> {
                try {
                    in.transferTo(to.getOutputStream());
                    to.close();
                } catch (IOException closed) {
                }
            }, "verdict tunnel upstream");
            upstream.start();
            to.getInputStream().transferTo(from.getOutputStream());
        } catch (IOException closed) {
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String data = null;
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2 && URLDecoder.decode(field[0], StandardCharsets.UTF_8).equals("data")) {
                data = URLDecoder.decode(field[1], StandardCharsets.UTF_8);
            }
        }
        if (!"POST".equals(exchange.getRequestMethod()) || data == null) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        JsonObject answer = new JsonObject();
        for (JsonElement item : JsonParser.parseString(data).getAsJsonArray()) {
            JsonElement md5 = item.getAsJsonObject().get("m");
            if (md5 != null) {
                answer.addProperty(md5.getAsString(), blackMd5s.contains(md5.getAsString()) ? "black" : "white");
            }
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    /** Runs the stand-in on its own: VerdictServer PORT [BLACK_MD5 ...] */
    public static void main(String[] args) throws IOException {
        VerdictServer stand = new VerdictServer(Integer.parseInt(args[0]),
                Arrays.asList(args).subList(1, args.length));
        System.out.println("verdict stand-in: HTTPS proxy on 127.0.0.1:" + stand.port()
                + ", trust store " + trustStore + " (password " + PASSWORD + ")");
    }
}
