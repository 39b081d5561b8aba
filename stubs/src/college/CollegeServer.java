/*
 * Stand-in for the college's REST server, for local use with the Student Liaison app;
 * not the real server. It keeps agents, sessions, students and payments in memory and
 * reads its fixed lists (countries, courses, offers, profile...) from college-data.json.
 */
package college;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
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
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CollegeServer {

    private static final String[] PAYMENT_FIELDS =
            {"advance", "paymentTerms", "bankName", "expectedDate", "paymentStatus"};

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject data;
    private final Path mediaDir;

    // In-memory state, guarded by "this". A student record is
    // {"id", "agentId", "request": the whole AddStudentRequest, "payment": the payment record}.
    private final List<JsonObject> agents = new ArrayList<>();
    private final Map<String, Integer> sessions = new HashMap<>(); // session id -> agent id
    private final List<JsonObject> students = new ArrayList<>();
    private volatile String slowPath; // the next reply to this path waits half a second

    /** A refusal: sent with the given HTTP status and {"message": ...}. */
    private static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private CollegeServer(int port) throws IOException {
        Path dataFile = Paths.get(System.getProperty("college.data", "stubs/college-data.json")).toAbsolutePath();
        data = JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8)).getAsJsonObject();
        mediaDir = dataFile.getParent();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static CollegeServer start(int port) throws IOException {
        CollegeServer cs = new CollegeServer(port);
        cs.server.start();
        return cs;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Holds the next reply to the path (for example "master/city/get/2") back by half a second. */
    public void slowDownNext(String path) {
        slowPath = path;
    }

    /** The admission request stored under the registration number, as the app sent it, or null. */
    public synchronized JsonObject admission(String registrationNumber) {
        JsonObject student = findStudent(registrationNumber);
        return student == null ? null : student.getAsJsonObject("request").deepCopy();
    }

    public static void main(String[] args) throws IOException {
        CollegeServer cs = start(args.length > 0 ? Integer.parseInt(args[0]) : 9001);
        System.out.println("College server stand-in at " + cs.baseUrl());
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String method = ex.getRequestMethod();
            if (path.equals(slowPath)) {
                slowPath = null;
                Thread.sleep(500);
            }
            if (method.equals("GET") && path.matches("media/[^/]+")) {
                sendMedia(ex, path.substring(6));
                return;
            }
            JsonObject body = null;
            if (method.equals("POST")) {
                String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                try {
                    body = JsonParser.parseString(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    body = null; // refused by need(body) on the routes that read it
                }
            }
            JsonObject reply = route(method, path, body, sessionAgent(ex));
            if (reply == null) {
                send(ex, 404, obj("message", "Not found"));
            } else {
                send(ex, 200, reply);
            }
        } catch (Refusal r) {
            send(ex, r.status, obj("message", r.getMessage()));
        } catch (RuntimeException | InterruptedException e) {
            send(ex, 500, obj("message", "Server error: " + e));
        } finally {
            ex.close();
        }
    }

    /** The agent id of the session named by the SESSION cookie, or null. */
    private synchronized Integer sessionAgent(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String part : header.split(";")) {
                String[] nameValue = part.trim().split("=", 2);
                if (nameValue.length == 2 && nameValue[0].equals("SESSION") && sessions.containsKey(nameValue[1])) {
                    return sessions.get(nameValue[1]);
                }
            }
        }
        return null;
    }

    private void sendMedia(HttpExchange ex, String name) throws IOException {
        Path file = mediaDir.resolve(name);
        if (!name.equals(str(data.getAsJsonObject("profile"), "video")) || !Files.isRegularFile(file)) {
            send(ex, 404, obj("message", "Not found"));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "video/mp4");
        ex.sendResponseHeaders(200, Files.size(file));
        try (OutputStream os = ex.getResponseBody()) {
            Files.copy(file, os);
        }
    }

    private void send(HttpExchange ex, int status, JsonElement json) throws IOException {
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ---- routing: {"code", "response"}, or null for 404 ----

    private synchronized JsonObject route(String method, String path, JsonObject body, Integer agent) {
        String arg = path.substring(path.lastIndexOf('/') + 1);
        String key = method + " " + path;
        if (path.matches("(studentadmission|master)/(state|city)/get/[^/]+|admission/student/[a-zA-Z]+/[^/]+")) {
            key = method + " " + path.substring(0, path.lastIndexOf('/')) + "/{}";
        }
        // A "master/..." list is the "studentadmission/..." one behind a session (case falls through).
        switch (key) {
            case "POST access/login":
                return login(need(body));
            case "POST admission/agent/registration":
                return register(need(body));
            case "GET master/country/get":
                needSession(agent);
            case "GET studentadmission/country/get":
                return reply("9092", list("countries", null, 0, "name"));
            case "GET master/state/get/{}":
                needSession(agent);
            case "GET studentadmission/state/get/{}":
                return reply("9096", list("states", "countryId", toInt(arg), "name"));
            case "GET master/city/get/{}":
                needSession(agent);
            case "GET studentadmission/city/get/{}":
                return reply("5008", list("cities", "stateId", toInt(arg), "name"));
            case "GET studentadmission/category/AGENTCATEGORY":
                return reply("10140", list("agentCategories", null, 0, "value"));
            case "GET categorymaster/children/STUDENTCATEGORY":
                needSession(agent);
                return reply("10140", list("studentCategories", null, 0, "value"));
            case "GET admission/course":
                needSession(agent);
                return reply("10100", list("courses", null, 0, "name"));
            case "GET admission/get/profile":
                needSession(agent);
                return reply("10102", profile());
            case "GET admission/student/offer":
                needSession(agent);
                return reply("10122", list("offers", null, 0, "offerPrice", "description"));
            case "POST admission/student":
                needSession(agent);
                return addStudent(need(body), agent);
            case "GET admission/student/basedOnLoginAgent/{}":
                needSession(agent);
                return reply("10101", studentsOf(toInt(arg)));
            case "GET admission/student/payment/{}":
                needSession(agent);
                return reply("10104", paymentOf(arg));
            case "POST admission/payment":
                needSession(agent);
                return updatePayment(need(body));
            default:
                return null;
        }
    }

    private static void needSession(Integer agent) {
        if (agent == null) {
            throw new Refusal(401, "Session expired");
        }
    }

    private static JsonObject need(JsonObject body) {
        if (body == null) {
            throw new Refusal(400, "Invalid request body");
        }
        return body;
    }

    // ---- operations (called under the lock held by route) ----

    private JsonObject login(JsonObject body) {
        String email = str(body, "userName");
        for (JsonObject a : agents) {
            if (email != null && str(a, "email").equalsIgnoreCase(email.trim())
                    && str(a, "password").equals(str(body, "password"))) {
                String sessionId = UUID.randomUUID().toString();
                sessions.put(sessionId, a.get("id").getAsInt());
                return reply("1013", obj("userId", a.get("id").getAsInt(), "userName", str(a, "name"),
                        "sessionId", sessionId));
            }
        }
        throw new Refusal(400, "Invalid email or password");
    }

    private JsonObject register(JsonObject body) {
        String email = str(body, "emailAddress");
        String password = str(body, "password");
        if (isBlank(email) || isBlank(password)) {
            throw new Refusal(400, "Email address and password are required");
        }
        for (JsonObject a : agents) {
            if (str(a, "email").equalsIgnoreCase(email.trim())) {
                throw new Refusal(400, "Email already registered");
            }
        }
        int id = agents.size() + 1;
        String name = str(body, "name");
        agents.add(obj("id", id, "name", name, "email", email.trim(), "password", password));
        return reply("10107", obj("id", id, "name", name));
    }

    private JsonObject addStudent(JsonObject body, int sessionAgentId) {
        String regNo = str(body, "registrationNumber");
        if (isBlank(str(body, "name")) || isBlank(regNo)) {
            throw new Refusal(400, "Name and registration number are required");
        }
        regNo = regNo.trim();
        if (findStudent(regNo) != null) {
            throw new Refusal(400, "Registration number already exists");
        }
        int id = students.size() + 1; // payment ids follow the same sequence
        int agentId = idOf(body, "agentUser") != 0 ? idOf(body, "agentUser") : sessionAgentId;
        JsonObject payment = obj("id", id, "referenceNumber", regNo);
        JsonElement paymentData = field(body, "paymentData");
        copyPaymentFields(paymentData.isJsonObject() ? paymentData.getAsJsonObject() : null, payment);
        payment.add("student", obj("id", id));
        JsonObject student = obj("id", id, "agentId", agentId);
        student.add("request", body);
        student.add("payment", payment);
        students.add(student);
        return reply("10001", obj("id", id));
    }

    private JsonArray studentsOf(int agentId) {
        JsonArray out = new JsonArray();
        for (JsonObject s : students) {
            if (s.get("agentId").getAsInt() == agentId) {
                JsonObject request = s.getAsJsonObject("request");
                JsonObject o = new JsonObject();
                for (String f : new String[] {"name", "guardian", "nameOfInstitution"}) {
                    o.add(f, field(request, f));
                }
                o.add("paymentStatus", s.getAsJsonObject("payment").get("paymentStatus"));
                o.add("registrationNumber", s.getAsJsonObject("payment").get("referenceNumber"));
                out.add(o);
            }
        }
        return out;
    }

    private JsonObject paymentOf(String regNo) {
        JsonObject s = findStudent(regNo.trim());
        if (s == null) {
            throw new Refusal(400, "No admission found for " + regNo);
        }
        return s.getAsJsonObject("payment").deepCopy();
    }

    private JsonObject updatePayment(JsonObject body) {
        String idText = str(body, "id");
        int id = idText == null ? 0 : toInt(idText);
        JsonObject payment = null;
        for (JsonObject s : students) { // by payment id first, else by student id
            JsonObject p = s.getAsJsonObject("payment");
            if (p.get("id").getAsInt() == id
                    || (payment == null && s.get("id").getAsInt() == idOf(body, "student"))) {
                payment = p;
            }
        }
        if (payment == null) {
            throw new Refusal(400, "Unknown payment");
        }
        copyPaymentFields(body, payment);
        return reply("10003", obj("id", payment.get("id").getAsInt()));
    }

    // ---- helpers ----

    /** The data array under key, each item cut to id + fields, optionally only where filterField == filterValue. */
    private JsonArray list(String key, String filterField, int filterValue, String... fields) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(key)) {
            JsonObject src = e.getAsJsonObject();
            if (filterField == null || src.get(filterField).getAsInt() == filterValue) {
                JsonObject o = new JsonObject();
                o.add("id", src.get("id"));
                for (String f : fields) {
                    o.add(f, field(src, f));
                }
                out.add(o);
            }
        }
        return out;
    }

    private JsonArray profile() {
        JsonObject src = data.getAsJsonObject("profile");
        JsonArray out = new JsonArray();
        out.add(obj("content", str(src, "content"), "url", baseUrl() + "media/" + str(src, "video"),
                "modifiedDate", str(src, "modifiedDate")));
        return out;
    }

    private JsonObject findStudent(String regNo) {
        for (JsonObject s : students) {
            if (str(s.getAsJsonObject("payment"), "referenceNumber").equals(regNo)) {
                return s;
            }
        }
        return null;
    }

    private static void copyPaymentFields(JsonObject from, JsonObject to) {
        for (String f : PAYMENT_FIELDS) {
            to.add(f, field(from, f).deepCopy());
        }
    }

    private static JsonObject reply(String code, JsonElement response) {
        JsonObject o = obj("code", code);
        o.add("response", response);
        return o;
    }

    /** A JsonObject from name/value pairs (values: String, Number or null). */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof Number) {
                o.addProperty((String) pairs[i], (Number) v);
            } else {
                o.addProperty((String) pairs[i], (String) v);
            }
        }
        return o;
    }

    private static JsonElement field(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null ? JsonNull.INSTANCE : e;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = field(o, key);
        return e.isJsonPrimitive() ? e.getAsString() : null;
    }

    /** The int "id" inside the object o[key], or 0. */
    private static int idOf(JsonObject o, String key) {
        JsonElement e = field(o, key);
        String id = e.isJsonObject() ? str(e.getAsJsonObject(), "id") : null;
        return id == null ? 0 : Math.max(toInt(id), 0);
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
