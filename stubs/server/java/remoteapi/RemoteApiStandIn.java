package remoteapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the maker's RemoteAPI server, which cannot be had: serves the app's form posts over
 * HTTPS on 127.0.0.1 port 443, with this project's certificate for remote-api.example and
 * welcome.example. Its users, locations and content come from data.json beside it and are kept in
 * memory while it runs; sign-in codes are made per request and printed.
 */
public final class RemoteApiStandIn {
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static RemoteApiStandIn running;
    /** The field that carries the token, where it is not param1. */
    private static final Map<String, String> TOKEN_FIELDS = Map.of("CreateCampusProfile", "token",
            "GetCheckListLogs", "param2", "SetCheckListLogs", "param5", "GetCheckListDetails", "param2",
            "GetMeetTeamLeft", "param2", "GetMeetTeamLeftDetails", "param2", "SetSurveyResult", "param3");

    private final Path dir;
    private JsonObject data;
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> photos = new ConcurrentHashMap<>();
    private final Map<String, String> contactMessages = new ConcurrentHashMap<>();
    private final Map<String, String> surveyResults = new ConcurrentHashMap<>();
    private final Map<String, JsonArray> bookmarks = new ConcurrentHashMap<>();
    private volatile boolean reachable = true;
    private final AtomicInteger inFlight = new AtomicInteger();
    private volatile long lastActivity;

    private RemoteApiStandIn(Path dir) throws IOException {
        this.dir = dir;
        reset();
    }

    /** Goes back to the state the data file holds, forgetting codes, uploads and messages. */
    public synchronized void reset() throws IOException {
        try (Reader reader = Files.newBufferedReader(dir.resolve("data.json"))) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        codes.clear();
        photos.clear();
        contactMessages.clear();
        surveyResults.clear();
        bookmarks.clear();
        reachable = true;
    }

    /** The user holding this token as the server keeps it, or null. */
    public synchronized JsonObject user(String token) {
        return byToken(token);
    }

    /** Whether the user's checklist log marks this item active ("True", "False"), or null. */
    public synchronized String checklistLog(String email, String id) {
        for (JsonElement log : logs(email)) {
            if (log.getAsJsonObject().get("idTitle").getAsString().equals(id)) return log.getAsJsonObject().get("isActive").getAsString();
        }
        return null;
    }

    /** Ends a user's session, as the server does when it expires: the token is no longer known. */
    public synchronized void expireSession(String token) {
        JsonObject user = byToken(token);
        if (user != null) user.addProperty("token", "expired-" + token);
    }

    /** Waits until no request has been served for the given quiet time. */
    public void awaitQuiet(long quietMillis) throws InterruptedException {
        while (inFlight.get() > 0 || System.currentTimeMillis() - lastActivity < quietMillis) {
            Thread.sleep(20);
        }
    }

    /** While unreachable, as for a device without a network, every request is dropped unanswered. */
    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    public static void main(String[] args) throws Exception {
        start(Paths.get(args.length > 0 ? args[0] : "stubs/server"));
        System.out.println("RemoteAPI stand-in serving https://remote-api.example and https://welcome.example on 127.0.0.1:443");
        Thread.currentThread().join();
    }

    /** Starts the stand-in once per process; later calls return the running one. */
    public static synchronized RemoteApiStandIn start(Path dir) throws Exception {
        if (running != null) return running;
        RemoteApiStandIn standIn = new RemoteApiStandIn(dir);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(dir.resolve("remote-api.p12"))));
        server.createContext("/", standIn::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "remote-api-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        running = standIn;
        return standIn;
    }

    private static SSLContext sslContext(Path keyStoreFile) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile.toFile())) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    /** The code most recently sent to this email, as a mail would carry it. */
    public String lastCode(String email) {
        return codes.get(email.toLowerCase());
    }

    public String contactMessage(String email) {
        return contactMessages.get(email);
    }

    public String surveyResult(String email) {
        return surveyResults.get(email);
    }

    private void handle(HttpExchange exchange) throws IOException {
        inFlight.incrementAndGet();
        try {
            serve(exchange);
        } finally {
            lastActivity = System.currentTimeMillis();
            inFlight.decrementAndGet();
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        if (!reachable) {
            exchange.close();
            return;
        }
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/photos/") && photos.containsKey(path)) {
                reply(exchange, 200, "image/jpeg", photos.get(path));
                return;
            }
            Path photo = dir.resolve(path.substring(1)).normalize();
            if (path.startsWith("/photos/") && photo.startsWith(dir.resolve("photos")) && Files.isRegularFile(photo)) {
                reply(exchange, 200, "image/png", Files.readAllBytes(photo));
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, Object> fields = type != null && type.startsWith("multipart/form-data")
                    ? multipart(body, type.substring(type.indexOf("boundary=") + 9))
                    : form(new String(body, StandardCharsets.UTF_8));
            Object answer = answer(fields);
            if (answer == null) {
                // What the server does not accept ends the connection without an answer.
                exchange.close();
                return;
            }
            if (answer instanceof Integer) {
                reply(exchange, (Integer) answer, "text/plain", new byte[0]);
            } else {
                boolean text = answer instanceof String;
                reply(exchange, 200, text ? "text/plain" : "application/json",
                        (text ? (String) answer : GSON.toJson((JsonElement) answer)).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", new byte[0]);
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer to one command: JSON, a text, an HTTP status, or null to drop the request. */
    private synchronized Object answer(Map<String, Object> fields) {
        String command = String.valueOf(text(fields, "command"));
        String p1 = text(fields, "param1");
        String p2 = text(fields, "param2");
        JsonObject user = command.equals("CheckOnboardingCode") || command.equals("CheckLoginPassword")
                || command.equals("GuestLogin") || command.equals("isUserGuest") || command.equals("CheckUrlBack")
                || command.equals("CreateOnboardingUserCode") ? null : byToken(text(fields, TOKEN_FIELDS.getOrDefault(command, "param1")));
        switch (command) {
            case "isUserGuest": {
                JsonObject guest = byEmail(p1);
                JsonObject status = new JsonObject();
                status.addProperty("status", guest != null && guest.has("guest") ? 1 : 0);
                return status;
            }
            case "CheckUrlBack": {
                JsonObject domain = data.getAsJsonObject("domains").getAsJsonObject(p1.toLowerCase());
                return domain != null ? domain : new JsonObject();
            }
            case "CreateOnboardingUserCode": {
                if (byEmail(p1) == null) return null;
                String code = String.format("%06d", RANDOM.nextInt(1_000_000));
                codes.put(p1.toLowerCase(), code);
                System.out.println("RemoteAPI stand-in: sign-in code for " + p1 + " is " + code);
                return "OK";
            }
            case "CheckOnboardingCode": {
                JsonObject known = byEmail(p2);
                boolean right = known != null && p1.equals(codes.get(p2.toLowerCase()));
                if (right) codes.remove(p2.toLowerCase());
                return table(right ? publicUser(known) : null);
            }
            case "CheckLoginPassword": {
                JsonObject known = byEmail(p1);
                return table(known != null && known.has("password") && known.get("password").getAsString().equals(p2) ? publicUser(known) : null);
            }
            case "GuestLogin": {
                JsonObject known = byEmail(p1);
                JsonObject guest = known != null && known.has("guest") ? known.getAsJsonObject("guest") : null;
                if (guest == null || !guest.get("password").getAsString().equals(p2)) {
                    JsonObject error = new JsonObject();
                    error.addProperty("error", "Wrong guest email or password");
                    return error;
                }
                JsonObject row = new JsonObject();
                row.addProperty("url", guest.get("url").getAsString());
                row.addProperty("token", known.get("token").getAsString());
                return table(row);
            }
            case "CheckToken":
            case "GetSettingsUser":
                return table(user == null ? null : publicUser(user));
            default:
                break;
        }
        if (user == null) return 401;
        String email = user.get("email").getAsString();
        switch (command) {
            case "CreateCampusProfile":
                set(user, "FirstName", text(fields, "txtName"), "LastName", text(fields, "txtLastName"),
                        "Country", text(fields, "txtCountry"), "university", text(fields, "txtUniversity"), "Phone", text(fields, "phone"));
                return "OK";
            case "UpdateUserSettings":
                set(user, "language", text(fields, "lang"), "location", text(fields, "location"));
                return "OK";
            case "UpdateSettingsUser":
                set(user, "FirstName", p2, "LastName", text(fields, "param3"), "Role", text(fields, "param4"),
                        "PushNotifications", text(fields, "param5"), "Phone", text(fields, "param6"),
                        "location", text(fields, "param7"), "language", text(fields, "param8"));
                return "OK";
            case "UpdatePhotoUser": {
                String address = "/photos/" + user.get("token").getAsString() + "-" + (photos.size() + 1) + ".jpeg";
                photos.put(address, (byte[]) fields.get("param2"));
                String url = "https://remote-api.example" + address;
                set(user, "Photo", url);
                return url;
            }
            case "GetLocations": {
                JsonArray rows = new JsonArray();
                for (JsonElement location : data.getAsJsonArray("locations")) {
                    JsonObject row = location.getAsJsonObject().deepCopy();
                    row.remove("languages");
                    row.remove("activities");
                    rows.add(row);
                }
                return table(rows);
            }
            case "GetLanguages": {
                JsonObject location = location(text(fields, "location"));
                return table(location == null ? new JsonArray() : location.getAsJsonArray("languages"));
            }
            case "GetLocationActivities": {
                JsonArray rows = new JsonArray();
                for (JsonElement location : data.getAsJsonArray("locations")) {
                    JsonObject row = location.getAsJsonObject().getAsJsonObject("activities").deepCopy();
                    row.addProperty("location", location.getAsJsonObject().get("location").getAsString());
                    rows.add(row);
                }
                return table(rows);
            }
            case "GetSupportPhone": {
                JsonObject row = new JsonObject();
                row.add("phone", data.get("supportPhone"));
                return table(row);
            }
            case "GetUrls": {
                JsonArray rows = new JsonArray();
                for (JsonElement url : data.getAsJsonArray("urls")) {
                    JsonObject row = new JsonObject();
                    row.add("urlAddress", url);
                    rows.add(row);
                }
                return table(rows);
            }
            case "GetLeftMenuContent":
                return table(user.has("menu") ? data.getAsJsonObject("menus").getAsJsonArray(user.get("menu").getAsString()) : new JsonArray());
            case "GetCheckList": {
                JsonArray rows = new JsonArray();
                for (JsonElement item : data.getAsJsonArray("checklist")) {
                    JsonObject row = item.getAsJsonObject().deepCopy();
                    row.remove("description");
                    rows.add(row);
                }
                return table(rows);
            }
            case "GetCheckListLogs":
                return table(logs(p1));
            case "SetCheckListLogs": {
                // param1 email, param2 title, param3 isActive, param4 checklist id.
                String id = text(fields, "param4");
                JsonArray logs = logs(p1);
                JsonObject entry = null;
                for (JsonElement log : logs) {
                    if (log.getAsJsonObject().get("idTitle").getAsString().equals(id)) entry = log.getAsJsonObject();
                }
                if (entry == null) {
                    entry = new JsonObject();
                    logs.add(entry);
                }
                set(entry, "idTitle", id, "title", p2, "isActive", text(fields, "param3"));
                return "OK";
            }
            case "GetCheckListDetails": {
                for (JsonElement item : data.getAsJsonArray("checklist")) {
                    JsonObject checklist = item.getAsJsonObject();
                    if (checklist.get("id").getAsString().equals(p1)) {
                        JsonObject row = new JsonObject();
                        row.add("title", checklist.get("title"));
                        row.add("description", checklist.get("description"));
                        row.add("imageDetails", checklist.get("image"));
                        return table(row);
                    }
                }
                return table(new JsonArray());
            }
            case "GetMeetTeamLeft":
                return table(team(p1));
            case "GetMeetTeamLeftDetails": {
                for (Map.Entry<String, JsonElement> team : data.getAsJsonObject("teams").entrySet()) {
                    for (JsonElement member : team.getValue().getAsJsonArray()) {
                        if (member.getAsJsonObject().get("email_team").getAsString().equalsIgnoreCase(p1)) return table(member);
                    }
                }
                return table(new JsonArray());
            }
            case "GetOnboardingDocuments": {
                // A country without documents gets no Table at all, which the app shows as empty.
                JsonArray documents = data.getAsJsonObject("documents").getAsJsonArray(p2 == null ? "" : p2);
                return documents == null ? new JsonObject() : table(documents);
            }
            case "GetSurvey":
                return table(data.getAsJsonArray("survey"));
            case "SetSurveyResult":
                surveyResults.put(p1, p2);
                return "OK";
            case "SaveContactForm":
                // param2 name, param3 email, param4 phone, param5 message.
                contactMessages.put(email, text(fields, "param2") + " <" + text(fields, "param3") + ">: " + text(fields, "param5"));
                return "OK";
            case "GetBookmarkById":
                return table(bookmarks.getOrDefault(p2, new JsonArray()));
            case "SaveBookmark": {
                JsonObject row = new JsonObject();
                row.addProperty("email", email);
                JsonArray rows = bookmarks.computeIfAbsent(p2, url -> new JsonArray());
                if (!rows.contains(row)) rows.add(row);
                return "OK";
            }
            case "DeleteBookmark": {
                JsonObject row = new JsonObject();
                row.addProperty("email", email);
                bookmarks.getOrDefault(p2, new JsonArray()).remove(row);
                return "OK";
            }
            default:
                return 400;
        }
    }

    private JsonObject byEmail(String email) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) return user.getAsJsonObject();
        }
        return null;
    }

    private JsonObject byToken(String token) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("token").getAsString().equals(token)) return user.getAsJsonObject();
        }
        return null;
    }

    private JsonObject location(String name) {
        for (JsonElement location : data.getAsJsonArray("locations")) {
            if (location.getAsJsonObject().get("location").getAsString().equalsIgnoreCase(name)) return location.getAsJsonObject();
        }
        return null;
    }

    private JsonArray logs(String email) {
        JsonObject all = data.getAsJsonObject("checklistLogs");
        if (!all.has(email)) all.add(email, new JsonArray());
        return all.getAsJsonArray(email);
    }

    private JsonArray team(String email) {
        JsonArray team = data.getAsJsonObject("teams").getAsJsonArray(email);
        return team == null ? new JsonArray() : team;
    }

    /**
     * The user as the app reads it: without the password, guest and menu settings, and with the
     * stored language code as the entry the settings screen lists, "Name (CODE)".
     */
    private JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        copy.remove("guest");
        copy.remove("menu");
        for (JsonElement location : data.getAsJsonArray("locations")) {
            for (JsonElement language : location.getAsJsonObject().getAsJsonArray("languages")) {
                JsonObject entry = language.getAsJsonObject();
                if (copy.has("language") && entry.get("GMS_Code").equals(copy.get("language"))) {
                    copy.addProperty("language", entry.get("Name_International").getAsString() + " (" + entry.get("GMS_Code").getAsString() + ")");
                    return copy;
                }
            }
        }
        return copy;
    }

    private static void set(JsonObject target, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) target.addProperty(pairs[i], pairs[i + 1]);
    }

    private static JsonObject table(JsonElement rows) {
        JsonArray array;
        if (rows == null) {
            array = new JsonArray();
        } else if (rows.isJsonArray()) {
            array = rows.getAsJsonArray();
        } else {
            array = new JsonArray();
            array.add(rows);
        }
        JsonObject table = new JsonObject();
        table.add("Table", array);
        return table;
    }

    private static String text(Map<String, Object> fields, String name) {
        Object value = fields.get(name);
        return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : (String) value;
    }

    private static Map<String, Object> form(String body) {
        Map<String, Object> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** Splits a multipart body into its named parts; text parts stay bytes until read as text. */
    private static Map<String, Object> multipart(byte[] body, String boundary) {
        Map<String, Object> fields = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            int nameStart = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameStart, headers.indexOf('"', nameStart));
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(body, headersEnd + 4, next - 2 - (headersEnd + 4));
            fields.put(name, content.toByteArray());
            start = next;
        }
        return fields;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = from; i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
