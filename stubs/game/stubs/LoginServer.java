// Stand-in for the game's login server (not the game server): an HTTP server on 127.0.0.1 that
// takes the login form and, when tn and sd are present, answers resultCode 1001 with a new
// player record whose entry is this machine; otherwise resultCode 1002.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginServer {
    /** The form of the last login request. */
    public static Map<String, String> lastForm;

    /** Starts the server on a free port; its login form goes to address(server, "/login"). */
    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/login", LoginServer::login);
        server.start();
        return server;
    }

    public static String address(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] field = pair.split("=", 2);
            form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8),
                    field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
        }
        lastForm = form;
        String tn = form.get("tn");
        String sd = form.get("sd");
        JSONObject answer = new JSONObject();
        try {
            if (tn == null || tn.isEmpty() || sd == null || sd.isEmpty()) {
                answer.put("resultCode", 1002).put("resultMsg", "tn and sd are required");
            } else {
                JSONObject player = new JSONObject().put("id", Long.parseLong(sd))
                        .put("n", "player" + sd).put("b", 1)
                        .put("p", exchange.getLocalAddress().getPort()).put("i", "127.0.0.1")
                        .put("s", "m").put("ac", 10).put("wp", 1).put("dp", 1);
                answer.put("resultCode", 1001).put("resultMsg", player);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
