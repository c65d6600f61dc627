package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maps nearby-search server (it can't be had here). GET
 * maps/api/place/nearbysearch/json?location=lat,lng&type=T answers the places of a JSON data file
 * (an array of {place_id, name, vicinity, types, geometry.location.lat/lng}) whose types hold T,
 * nearest first, as {"results": [...], "status": "OK"}. Run alone: NearbySearchServer PORT [FILE].
 */
public final class NearbySearchServer {
    public static final String DEFAULT_PLACES = "stubs/places.json";
    private static final int MAX_RESULTS = 20;

    public static HttpServer start(int port, File placesFile) throws IOException {
        final JsonArray places;
        try (Reader reader = new InputStreamReader(Files.newInputStream(placesFile.toPath()), StandardCharsets.UTF_8)) {
            places = JsonParser.parseReader(reader).getAsJsonArray();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/maps/api/place/nearbysearch/json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = StandinHttp.query(exchange);
                JsonObject answer = new JsonObject();
                JsonArray results = new JsonArray();
                String[] location = params.containsKey("location") ? params.get("location").split(",") : new String[0];
                if (location.length != 2) {
                    answer.addProperty("status", "INVALID_REQUEST");
                } else {
                    for (JsonElement place : nearest(places, Double.parseDouble(location[0]),
                            Double.parseDouble(location[1]), params.get("type"))) {
                        results.add(place);
                    }
                    answer.addProperty("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
                }
                answer.add("results", results);
                StandinHttp.send(exchange, 200, new Gson().toJson(answer));
            }
        });
        server.start();
        return server;
    }

    static List<JsonObject> nearest(JsonArray places, final double lat, final double lng, String type) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : places) {
            JsonObject place = element.getAsJsonObject();
            if (type == null || (place.has("types") && place.getAsJsonArray("types").contains(new JsonPrimitive(type)))) {
                found.add(place);
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(distance(a, lat, lng), distance(b, lat, lng));
            }
        });
        return found.subList(0, Math.min(MAX_RESULTS, found.size()));
    }

    /** Great-circle distance in metres from (lat, lng) to the place. */
    static double distance(JsonObject place, double lat, double lng) {
        JsonObject location = place.getAsJsonObject("geometry").getAsJsonObject("location");
        double lat1 = Math.toRadians(lat);
        double lat2 = Math.toRadians(location.get("lat").getAsDouble());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(location.get("lng").getAsDouble() - lng);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    public static void main(String[] args) throws IOException {
        File places = new File(args.length > 1 ? args[1] : DEFAULT_PLACES);
        HttpServer server = start(Integer.parseInt(args[0]), places);
        System.out.println("Nearby-search stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/ with " + places);
    }
}
