// Stand-in for the app's backend server, which can't be had here: a small HTTP server (JDK HttpServer, Gson) that
// answers every call of com.tornevo.core.retrofit.Api from a JSON data file (stubs/backend-data.json) and from what
// earlier calls stored in memory. Run alone: java -cp <classes and gson> com.tornevo.backend.BackendServer <port> <data file>
package com.tornevo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers each HTTP request by merging the query-string and form-body fields into one map (a body
 * field replaces a query field of the same name), matching the User-ID and Authorization headers
 * against the data's users, and routing on method plus path. Configuration and the Paytm checksum
 * need no user, other calls without a match get 401, and any RuntimeException (a missing or
 * non-numeric field, for example) becomes a 400 whose message names it. Purchases, leads and demo
 * OTPs live only in this instance's memory; recorded purchases set a course's isPaid, and combos
 * and bytes come in pages of ten, so start 1 gives entries 10 to 19.
 */
public class BackendServer {

    private static final int PAGE_SIZE = 10;
    private static final int COMBO = 4;
    private final JsonObject data;
    private final HttpServer server;
    private final List<Map<String, String>> purchases = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> leads = new CopyOnWriteArrayList<>();
    private final Map<String, String> otps = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public BackendServer(int port, Path dataFile) throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backendServer = new BackendServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        backendServer.start();
        System.out.println("Backend stand-in listening on http://localhost:" + backendServer.getPort() + "/");
    }

    public void start() {
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The data the server answers from; changes take effect on the next call. */
    public JsonObject data() {
        return data;
    }

    public List<Map<String, String>> leads() {
        return leads;
    }

    public String otp(String userId, String courseId) {
        return otps.get(userId + "/" + courseId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        JsonObject answer = new JsonObject();
        int status;
        try {
            String userId = userOf(exchange.getRequestHeaders().getFirst("User-ID"), exchange.getRequestHeaders().getFirst("Authorization"));
            if (call.equals("GET /configuration")) {
                answer = data.getAsJsonObject("configuration");
                status = 200;
            } else if (call.equals("POST /paytm/checksum")) {
                answer.addProperty("checksumHash", checksum(params));
                status = 200;
            } else if (userId == null) {
                status = message(answer, 401, "unauthorized");
            } else {
                status = answer(call, userId, params, answer);
            }
        } catch (RuntimeException e) {
            status = message(answer, 400, "bad request: " + e);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private int answer(String call, String userId, Map<String, String> params, JsonObject answer) {
        switch (call) {
            case "GET /courses":
                JsonArray courses = new JsonArray();
                data.getAsJsonArray("courses").forEach(course -> courses.add(withPaid(course.getAsJsonObject(), userId)));
                answer.add("data", courses);
                return 200;
            case "GET /course": {
                JsonObject course = find("courses", params.get("id"));
                if (course == null) {
                    return message(answer, 404, "no such course");
                }
                JsonArray list = new JsonArray();
                list.add(withPaid(course, userId));
                answer.add("data", list);
                return 200;
            }
            case "GET /combos":
                answer.add("combos", page(data.getAsJsonArray("combos"), Integer.parseInt(params.get("start"))));
                answer.addProperty("total", String.valueOf(data.getAsJsonArray("combos").size()));
                return 200;
            case "GET /bytes":
                answer.add("bytes", page(data.getAsJsonArray("bytes"), Integer.parseInt(params.get("start"))));
                return 200;
            case "POST /purchase":
                params.put("user_id", userId);
                purchases.add(params);
                return message(answer, 200, "purchase recorded");
            case "POST /leads":
                params.put("user_id", userId);
                leads.add(params);
                System.out.println("Lead: " + params);
                return message(answer, 200, "lead recorded");
            case "POST /razorpay/order": {
                int itemType = Integer.parseInt(params.get("item_type"));
                if (find(itemType == COMBO ? "combos" : "courses", params.get("item_id")) == null) {
                    return message(answer, 404, "no such item");
                }
                answer.addProperty("orderId", "order_" + Long.toHexString(random.nextLong() & Long.MAX_VALUE));
                return 200;
            }
            case "POST /discount": {
                JsonObject coupon = find("coupons", params.get("coupon_code"));
                if (coupon == null) {
                    return message(answer, 404, "no such coupon");
                }
                JsonObject discount = coupon.deepCopy();
                discount.addProperty("couponCode", params.get("coupon_code"));
                discount.addProperty("userId", userId);
                discount.addProperty("itemType", params.get("item_type"));
                discount.addProperty("itemId", params.get("item_id"));
                answer.add("discount", discount);
                return 200;
            }
            case "POST /demo/request": {
                String phone = params.get("phone");
                if (find("courses", params.get("course_id")) == null || phone == null || !phone.matches("\\d{10}")) {
                    return message(answer, 400, "no such course or phone number");
                }
                String otp = String.format("%04d", random.nextInt(10000));
                otps.put(userId + "/" + params.get("course_id"), otp);
                System.out.println("Demo OTP for course " + params.get("course_id") + ", phone " + phone + ": " + otp);
                return message(answer, 200, "otp sent");
            }
            case "POST /demo/verify": {
                String key = userId + "/" + params.get("course_id");
                if (params.get("otp") == null || !params.get("otp").equals(otps.get(key))) {
                    return message(answer, 400, "wrong otp");
                }
                otps.remove(key);
                return message(answer, 200, "demo requested");
            }
            default:
                return message(answer, 404, "no such call");
        }
    }

    private String userOf(String userId, String token) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            JsonObject object = user.getAsJsonObject();
            if (object.get("id").getAsString().equals(userId) && object.get("token").getAsString().equals(token)) {
                return userId;
            }
        }
        return null;
    }

    /** Finds the entry whose "id" (for coupons, "code") is the given one. */
    private JsonObject find(String list, String id) {
        for (JsonElement element : data.getAsJsonArray(list)) {
            JsonObject object = element.getAsJsonObject();
            if (object.get(list.equals("coupons") ? "code" : "id").getAsString().equals(id)) {
                return object;
            }
        }
        return null;
    }

    /** A course is paid for by a purchase with a real transaction id: "0" only records that paying began. */
    private JsonObject withPaid(JsonObject course, String userId) {
        JsonObject copy = course.deepCopy();
        boolean paid = purchases.stream().anyMatch(purchase -> userId.equals(purchase.get("user_id"))
                && course.get("id").getAsString().equals(purchase.get("item_id")) && "1".equals(purchase.get("item_type"))
                && !"0".equals(purchase.get("transaction_id")));
        copy.addProperty("isPaid", paid ? "1" : "0");
        return copy;
    }

    private static JsonArray page(JsonArray all, int start) {
        JsonArray page = new JsonArray();
        for (int i = start * PAGE_SIZE; i < Math.min(all.size(), (start + 1) * PAGE_SIZE); i++) {
            page.add(all.get(i));
        }
        return page;
    }

    private String checksum(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        new TreeMap<>(params).forEach((key, value) -> text.append(key).append('=').append(value).append('|'));
        text.append(data.get("paytmMerchantKey").getAsString());
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int message(JsonObject answer, int status, String message) {
        answer.addProperty("message", message);
        return status;
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
    }
}
