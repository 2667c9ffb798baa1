/*
 * Serves the app's JSON routes over plain HTTP from memory: handle closes the exchange unanswered
 * when its path is in down, answers a GET with the APK bytes at the download path (or an empty
 * 404, also when apk is null), and otherwise parses the POST body (an empty body as {}) and passes
 * it to route. route runs under a lock on the server object, so the maps of devices, customers,
 * codes and tokens change one request at a time, even on the cached thread pool. Every POST that
 * reaches route is answered with status 200, failures included, which carry a body of {"error":
 * message}. codes maps an email to its latest one-time code, which a non-Google login removes once
 * used, and tokens maps each access token to its email. The device answer is a deep copy with
 * trafficTotal added, so the stored device never holds the limit.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend API, which can't be had here: a small HTTP server on 127.0.0.1
 * that keeps devices, customers, one-time codes, tokens and traces in memory, and reads its
 * countries and tariffs from stubs/server/data.json. The one-time code is printed on its output
 * instead of being mailed; Google sign-in is not rebuilt (a non-empty ID token logs its email in);
 * billing is not rebuilt either: a tariff setup answers a payment link and leaves the customer
 * unpaid.
 *
 * Run: java -cp ... stub.StubApiServer PORT [APK] (versionStable, versionMin and trafficTotal come
 * from the system properties stub.versionStable, stub.versionMin and stub.trafficTotal).
 */
public class StubApiServer {

    public static final String DOWNLOAD_PATH = "download/drasazo.apk";

    public volatile String versionStable = System.getProperty("stub.versionStable", "1.0.0");
    public volatile String versionMin = System.getProperty("stub.versionMin", "1.0.0");
    /** Bytes a device may spend; -1 means no limit. */
    public volatile long trafficTotal = Long.parseLong(System.getProperty("stub.trafficTotal", "-1"));

    public final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    public final Map<String, JsonObject> customers = new ConcurrentHashMap<>();
    public final List<JsonObject> traces = Collections.synchronizedList(new ArrayList<>());
    /** Every traffic post as it came: interim ones (disconnect 0) and those at a disconnect (1). */
    public final List<JsonObject> spends = Collections.synchronizedList(new ArrayList<>());
    /** Routes that are down: their requests are cut off with no answer. Only a test sets them. */
    public final Set<String> down = ConcurrentHashMap.newKeySet();
    final Map<String, String> codes = new ConcurrentHashMap<>();
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    final JsonObject data;
    final Path apk;
    final HttpServer server;
    final Gson gson = new Gson();
    final SecureRandom random = new SecureRandom();

    public StubApiServer(int port, Path apk) throws IOException {
        this.apk = apk;
        this.data = JsonParser.parseString(Files.readString(Path.of("stubs/server/data.json"))).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public static void main(String[] args) throws IOException {
        StubApiServer stub = new StubApiServer(Integer.parseInt(args[0]), args.length > 1 ? Path.of(args[1]) : null);
        stub.start();
        System.out.println("Stub API on " + stub.baseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The mail a user would read: the one-time code last sent to this email. */
    public String codeFor(String email) {
        return codes.get(email);
    }

    /** What a paid payment would do; only a test's own call does it. */
    public void setPremium(String email, boolean premium) {
        customers.get(email).addProperty("isPremium", premium ? 1 : 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (down.contains(path)) {
            exchange.close();
            return;
        }
        if (exchange.getRequestMethod().equals("GET")) {
            if (path.equals("/" + DOWNLOAD_PATH) && apk != null) {
                send(exchange, 200, Files.readAllBytes(apk));
            } else {
                send(exchange, 404, new byte[0]);
            }
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        JsonElement answer;
        synchronized (this) {
            answer = route(path, request, exchange.getRequestHeaders().getFirst("Authorization"));
        }
        send(exchange, 200, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement route(String path, JsonObject request, String authorization) {
        switch (path) {
            case "/api/v1/app/get/device":
                return device(request);
            case "/api/v1/customer/oneTimePassword": {
                String email = text(request, "email");
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(email, code);
                System.out.println("[stub mail] one-time code for " + email + ": " + code);
                return status("sent");
            }
            case "/api/v1/customer/login":
                return login(text(request, "email"), text(request, "password"), text(request, "service"));
            case "/api/v1/auth/code": {
                String code = text(request, "activateCode");
                String email = codes.entrySet().stream().filter(e -> e.getValue().equals(code))
                        .map(Map.Entry::getKey).findFirst().orElse(null);
                return login(email, code, "default");
            }
            case "/api/v1/customer/profile": {
                String token = authorization == null ? "" : authorization.replace("Bearer ", "");
                String email = tokens.get(token);
                // A token this server does not know (an ended session) is told to refresh.
                return email == null ? error("refresh") : customers.get(email);
            }
            case "/api/v1/app/country/list": {
                JsonObject answer = new JsonObject();
                answer.add("serverModelList", countries());
                return answer;
            }
            case "/api/v1/app/country/get": {
                for (JsonElement country : countries()) {
                    JsonObject c = country.getAsJsonObject();
                    if (text(c, "id").equals(text(request, "country_id")) && text(c, "ipAddress") != null) {
                        JsonObject answer = new JsonObject();
                        answer.addProperty("connectionConfig", "client\ndev tun\nproto tcp\nremote "
                                + text(c, "ipAddress") + " " + text(c, "port") + "\n");
                        answer.addProperty("countryLong", text(c, "countryLong"));
                        return answer;
                    }
                }
                return error("Country not found");
            }
            case "/api/v1/tariffs/get": {
                JsonObject answer = new JsonObject();
                answer.add("tariffModelList", data.get("tariffs"));
                return answer;
            }
            case "/api/v1/app/set/spend": {
                spends.add(request);
                JsonObject device = devices.get(text(request, "device_unique_id"));
                if (device == null) {
                    return error("Device not found");
                }
                long spend = device.get("trafficSpend").getAsLong() + Long.parseLong(text(request, "traffic_spend"));
                device.addProperty("trafficSpend", spend);
                return status("saved");
            }
            case "/api/v1/tracer/trace":
                traces.add(request);
                System.out.println("[stub trace] " + text(request, "message") + ": " + text(request, "error"));
                return status("saved");
            default:
                if (path.startsWith("/api/v1/app/tariff/setup/")) {
                    return setupTariff(path.substring("/api/v1/app/tariff/setup/".length()), text(request, "customerId"));
                }
                return error("Not found");
        }
    }

    /** A request without a device id gets the settings alone: there is no device to answer. */
    private JsonElement device(JsonObject request) {
        JsonObject answer = new JsonObject();
        JsonObject settings = new JsonObject();
        settings.addProperty("versionStable", versionStable);
        settings.addProperty("versionMin", versionMin);
        settings.addProperty("baseApiUrl", baseUrl());
        settings.addProperty("baseDownloadUrl", DOWNLOAD_PATH);
        answer.add("settings", settings);
        if (text(request, "device_unique_id") == null) {
            return answer;
        }
        JsonObject device = devices.computeIfAbsent(text(request, "device_unique_id"), id -> {
            JsonObject created = new JsonObject();
            created.addProperty("deviceUniqueId", id);
            created.addProperty("deviceName", text(request, "device_name"));
            created.addProperty("trafficSpend", 0L);
            return created;
        });
        device.addProperty("appVersion", text(request, "app_version"));
        JsonObject deviceAnswer = device.deepCopy();
        deviceAnswer.addProperty("trafficTotal", trafficTotal);
        answer.add("device", deviceAnswer);
        return answer;
    }

    private JsonElement login(String email, String password, String service) {
        boolean google = "google".equals(service) && password != null && !password.isEmpty();
        if (email == null || !(google || password != null && password.equals(codes.get(email)))) {
            return error("Unauthorized");
        }
        if (!google) {
            codes.remove(email);
        }
        customers.computeIfAbsent(email, e -> {
            JsonObject customer = new JsonObject();
            customer.addProperty("id", String.valueOf(customers.size() + 1));
            customer.addProperty("email", e);
            customer.addProperty("isPremium", 0);
            customer.addProperty("useTrial", false);
            return customer;
        });
        String accessToken = UUID.randomUUID().toString();
        tokens.put(accessToken, email);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", accessToken);
        answer.addProperty("refresh_token", UUID.randomUUID().toString());
        return answer;
    }

    private JsonElement setupTariff(String tariffId, String customerId) {
        JsonObject customer = customers.values().stream().filter(c -> text(c, "id").equals(customerId))
                .findFirst().orElse(null);
        if (customer == null) {
            return error("Customer not found");
        }
        if (tariffId.equals("15")) {
            customer.addProperty("useTrial", true);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("payment_link", baseUrl() + "/pay/" + tariffId + "?customer=" + customerId);
        return answer;
    }

    /** The data file's countries, on this server's own port, which the app pings. */
    private JsonArray countries() {
        JsonArray countries = data.getAsJsonArray("countries").deepCopy();
        for (JsonElement country : countries) {
            country.getAsJsonObject().addProperty("port", String.valueOf(server.getAddress().getPort()));
        }
        return countries;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject status(String status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        return answer;
    }

    private static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", message);
        return answer;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
