// Stand-in for the AB config server: on this machine's loopback, GET <any path>?appid=X answers the JSON
// array of layers that the data file ({"X": [layers], ...}) holds for X, or [] for an unknown app id; a data
// file that isn't such JSON gets 500 with an error text, as a server in trouble answers.
package configserver;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class AbConfigServer {
    private final HttpServer server;

    /** Starts serving dataFile; port 0 takes a free port. */
    public AbConfigServer(Path dataFile, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String appId = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("appid=")) {
                    appId = URLDecoder.decode(pair.substring("appid=".length()), StandardCharsets.UTF_8);
                }
            }
            int status = 200;
            String text;
            try {
                JSONArray layers = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).optJSONArray(appId);
                text = (layers == null ? new JSONArray() : layers).toString();
            } catch (org.json.JSONException e) {
                status = 500;
                text = "bad data file " + dataFile.getFileName();
            }
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", (status == 200 ? "application/json" : "text/plain") + "; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The address that the settings screen's URL setting takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/abconfig";
    }

    public void stop() {
        server.stop(0);
    }
}
