/*
 * Stand-in for the site's sign-in service, which can't be had here: a small HTTP server on
 * localhost:8080, where the app's host setting points. Its accounts are its arguments, each
 * account:password. POST /login with a form-encoded account and password that match one of them
 * answers 200 with a new random token; anything else answers 401 with a short message.
 *
 *   java stubs/SignInServer.java ann:secret bob:hunter2
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SignInServer {
    public static void main(String[] args) throws IOException {
        Map<String, String> accounts = new HashMap<>();
        for (String arg : args) {
            int colon = arg.indexOf(':');
            accounts.put(arg.substring(0, colon), arg.substring(colon + 1));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/login", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
            String password = accounts.get(form.get("account"));
            boolean match = exchange.getRequestMethod().equals("POST")
                    && password != null && password.equals(form.get("password"));
            answer(exchange, match ? 200 : 401, match ? UUID.randomUUID().toString() : "Wrong account or password");
        });
        server.start();
        System.out.println("Sign-in stand-in listening on http://localhost:8080");
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
