/*
 * STAND-IN for the carrier's unlock server (Constants.UNLOCK_URL), which can't be had here: a small HTTP
 * server on 127.0.0.1, started with the IMEIs that are eligible. Runs and tests point Constants.UNLOCK_URL
 * at url().
 *   POST /rsu/unlock  {"imei", "imsi", "request": base64 of the device's "ATTEST:<imei>"}
 *                     -> {"response": base64 of "GRANT:<imei>"} for an eligible IMEI, of "DENY:<imei>" for
 *                        any other; HTTP 400 for a request it can't read (no IMSI, no attestation)
 *   GET /att/unlock   -> {"status": "success" | "fail" | "error"}: the outcome of the last unlock request
 *                        (granted, refused, unreadable); "error" before any
 */
package unlockserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

public class UnlockServer {
    private final HttpServer server;
    private final Set<String> eligibleImeis;
    private volatile String status = "error";

    public UnlockServer(String... eligibleImeis) throws IOException {
        this.eligibleImeis = new HashSet<>(Arrays.asList(eligibleImeis));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/rsu/unlock", this::unlock);
        server.createContext("/att/unlock", exchange -> send(exchange, 200, "{\"status\": \"" + status + "\"}"));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void unlock(HttpExchange exchange) throws IOException {
        String imei = null;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject body = new Gson().fromJson(reader, JsonObject.class);
            String request = new String(Base64.getDecoder().decode(body.get("request").getAsString()), StandardCharsets.UTF_8);
            if (!body.get("imsi").getAsString().isEmpty() && request.startsWith("ATTEST:")) {
                imei = request.substring("ATTEST:".length());
            }
        } catch (RuntimeException unreadable) {
            // imei stays null
        }
        if (imei == null) {
            status = "error";
            send(exchange, 400, "unreadable unlock request");
            return;
        }
        boolean eligible = eligibleImeis.contains(imei);
        status = eligible ? "success" : "fail";
        String answer = (eligible ? "GRANT:" : "DENY:") + imei;
        send(exchange, 200, "{\"response\": \"" + Base64.getEncoder().encodeToString(answer.getBytes(StandardCharsets.UTF_8)) + "\"}");
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
