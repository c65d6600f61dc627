/*
 * Binds to the loopback address only. Both handlers answer 400 with {} to any method but POST, and
 * atm/status does the same when atmId or cashStatus is missing; a newer status for an atmId
 * replaces the older one. Ids with no stored status, or a statuses body that is not an array, add
 * nothing to the answer.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the ATM status server (it can't be had here). POST atm/status?ver&atmId&cashStatus
 * stores the status with this server's time; POST atm/statuses?ver&pincode with a JSON list of ids
 * as body answers the stored statuses of those ids. Both answer {"statuses": [{placeId, cashStatus,
 * lastUpdatedTime}]}. Statuses live in memory. Run alone: AtmStatusServer PORT.
 */
public final class AtmStatusServer {
    public static HttpServer start(int port) throws IOException {
        final Map<String, JsonObject> statuses = new ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/atm/status", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = StandinHttp.query(exchange);
                String atmId = params.get("atmId");
                String cashStatus = params.get("cashStatus");
                if (!"POST".equals(exchange.getRequestMethod()) || atmId == null || cashStatus == null) {
                    StandinHttp.send(exchange, 400, "{}");
                    return;
                }
                JsonObject status = new JsonObject();
                status.addProperty("placeId", atmId);
                status.addProperty("cashStatus", cashStatus);
                status.addProperty("lastUpdatedTime", System.currentTimeMillis());
                statuses.put(atmId, status);
                JsonArray answer = new JsonArray();
                answer.add(status);
                send(exchange, answer);
            }
        });
        server.createContext("/atm/statuses", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    StandinHttp.send(exchange, 400, "{}");
                    return;
                }
                JsonArray answer = new JsonArray();
                JsonElement ids = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
                if (ids.isJsonArray()) {
                    for (JsonElement id : ids.getAsJsonArray()) {
                        JsonObject status = statuses.get(id.getAsString());
                        if (status != null) {
                            answer.add(status);
                        }
                    }
                }
                send(exchange, answer);
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, JsonArray statuses) throws IOException {
        JsonObject answer = new JsonObject();
        answer.add("statuses", statuses);
        StandinHttp.send(exchange, 200, new Gson().toJson(answer));
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("ATM status stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
