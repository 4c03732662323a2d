// Stand-in for the verdict service at http://scan.service.example/query, which can't be had here:
// a small HTTP server on loopback. Started with a list of MD5s, it answers the app's POST (form
// field "data", the scanned items as the JSON that CloudQueryClient sends) with a JSON object that
// maps each item's file MD5 ("m") to "black" when that MD5 is on its list, else "white". The app
// reaches it through a setting: OkHttp follows the JVM's http.proxyHost and http.proxyPort, which
// useAsProxy points at this server.
package verdict;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class VerdictServer implements HttpHandler {
    public final Set<String> blackMd5s;
    public final HttpServer server;

    public VerdictServer(int port, Collection<String> blackMd5s) throws IOException {
        this.blackMd5s = new HashSet<>(blackMd5s);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/query", this);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Points the JVM's HTTP proxy, which OkHttp follows, at this server. */
    public VerdictServer useAsProxy() {
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public void stop() {
        server.stop(0);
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
        System.out.println("verdict stand-in on 127.0.0.1:" + stand.port());
    }
}
