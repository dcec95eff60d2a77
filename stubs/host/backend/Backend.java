package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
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
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The backend stand-in: one HTTPS server on 127.0.0.1:443 for every host the app calls. It reads
 * parameters from the query string, urlencoded and multipart bodies (uploaded files are kept and
 * served back under /files/), checks FKEY, routes by the last path segment to the handlers in
 * Account and Services, and keeps its data in tables loaded from the seed file.
 */
public final class Backend {

    static final String SECRETKEY = ",APP_SECRET_PLACEHOLDER,";
    static final Gson GSON = new Gson();

    private static Backend instance;

    /** Table name to rows, as loaded from the seed and changed by the calls. */
    final Map<String, List<JsonObject>> tables = new HashMap<>();
    /** Seed values that are not tables (the update on offer). */
    final JsonObject seed;
    /** Served files: name to content type and bytes. */
    private final Map<String, Object[]> files = new HashMap<>();
    private int fileCount;

    /** Endpoint to the parameter that comes before TIMESTAMP in its FKEY ("" for none), and its handler. */
    private final Map<String, String> keyParams = new HashMap<>();
    private final Map<String, Function<Req, JsonObject>> routes = new HashMap<>();

    /**
     * Under Robolectric each sandbox loads its own copy of this class; the server then runs in the
     * system class loader's copy, which this one hands its calls to.
     */
    private final Object serving;
    private Account account;

    /** Starts the server once per JVM and returns it. */
    public static synchronized Backend start() {
        if (instance == null) {
            try {
                Class<?> shared;
                try {
                    shared = Class.forName(Backend.class.getName(), true, ClassLoader.getSystemClassLoader());
                } catch (ClassNotFoundException e) {
                    shared = Backend.class;
                }
                instance = shared == Backend.class ? new Backend() : new Backend(shared.getMethod("start").invoke(null));
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in did not start", e);
            }
        }
        return instance;
    }

    /** The property office's side of house certification: accepts every pending request. */
    public synchronized void approveCertifications() {
        if (serving != null) {
            try {
                serving.getClass().getMethod("approveCertifications").invoke(serving);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return;
        }
        for (JsonObject binding : table("bindings")) {
            if (eq(binding, "AUDIT", "P")) {
                binding.addProperty("AUDIT", "T");
                binding.addProperty("OPERID", 1);
            }
        }
    }

    /** The SMS gateway's side: the code last sent to the number and not yet used, as the phone shows it. */
    public synchronized String sms(String mobile) {
        if (serving != null) {
            try {
                return (String) serving.getClass().getMethod("sms", String.class).invoke(serving, mobile);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return account.sms(mobile);
    }

    /** The cloud link that carries the server's messages to the phone, once the phone is on it. */
    private volatile Consumer<String> phone;

    public synchronized void link(Consumer<String> phone) {
        if (serving != null) {
            try {
                serving.getClass().getMethod("link", Consumer.class).invoke(serving, phone);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return;
        }
        this.phone = phone;
    }

    /** Sends a message to the phone over the link. */
    void toPhone(String json) {
        Consumer<String> to = phone;
        if (to != null) {
            to.accept(json);
        }
    }

    private Backend(Object serving) {
        this.serving = serving;
        seed = null;
    }

    private Backend() throws Exception {
        serving = null;
        Path seedPath = Paths.get(System.getProperty("host.seed"));
        try (Reader reader = Files.newBufferedReader(seedPath, StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
            if (entry.getValue().isJsonArray()) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement row : entry.getValue().getAsJsonArray()) {
                    rows.add(row.getAsJsonObject());
                }
                tables.put(entry.getKey(), rows);
            }
        }
        account = new Account(this);
        Services services = new Services(this);
        // The seed's pictures (banners, key bag) are drawn in their colour; an update file is read
        // from beside the seed.
        for (JsonObject image : table("images")) {
            BufferedImage picture = new BufferedImage(640, 300, BufferedImage.TYPE_INT_RGB);
            int rgb = Integer.parseInt(s(image, "COLOR").substring(1), 16);
            for (int x = 0; x < picture.getWidth(); x++) {
                for (int y = 0; y < picture.getHeight(); y++) {
                    picture.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", png);
            putFile(s(image, "NAME"), "image/png", png.toByteArray());
        }
        if (seed.has("upgrade")) {
            JsonObject upgrade = seed.getAsJsonObject("upgrade");
            Path apk = seedPath.resolveSibling(s(upgrade, "FILE"));
            byte[] bytes = Files.readAllBytes(apk);
            putFile(apk.getFileName().toString(), "application/vnd.android.package-archive", bytes);
            upgrade.addProperty("SIZE", bytes.length);
            upgrade.addProperty("URL", "https://api.service.example/files/" + apk.getFileName());
        }

        route("login.do", "MOBILE", account::login);
        route("getVerifyCode.do", "MOBILE", account::getVerifyCode);
        route("register.do", "MOBILE", account::register);
        route("resetPassword.do", "MOBILE", account::resetPassword);
        route("editPassword.do", "RID", account::editPassword);
        route("editMyInfo", "USERID", account::editMyInfo);
        route("addUserHeader.do", "USERID", account::addUserHeader);
        route("getCity.do", "", account::getCity);
        route("getCommunity.do", "", account::getCommunity);
        route("getDistrict.do", "COMMUNITYID", account::getDistrict);
        route("getBlock.do", "COMMUNITYID", account::getBlock);
        route("getCell.do", "BLOCKID", account::getCell);
        route("getUnit.do", "BLOCKID", account::getUnit);
        route("authentication.do", "UNITID", account::authentication);
        route("switchUnit.do", "USERID", account::switchUnit);
        route("delMyUnit.do", "RID", account::delMyUnit);
        route("addMyNoDisturbTime.do", "USERID", account::addMyNoDisturbTime);
        route("editMyNoDisturbTime.do", "RID", account::editMyNoDisturbTime);
        route("delMyNoDisturbTime.do", "RID", account::delMyNoDisturbTime);
        route("faceUser", "MOBILE", account::faceUser);
        route("facePicture", "LOCKID", account::facePicture);
        route("registerFace", "USERID", account::registerFace);
        route("activateFace", "RID", account::activateFace);

        route("open.do", "USERID", services::open);
        route("getAccess.do", "USERID", services::getAccess);
        route("getCall.do", "USERID", services::getCall);
        route("getNotice.do", "COMMUNITYID", services::getNotice);
        route("addSuggestion.do", "COMMUNITYID", services::addSuggestion);
        route("getMyTrouble.do", "USERID", services::getMyTrouble);
        route("addMyTrouble.do", "USERID", services::addMyTrouble);
        route("delMyTrouble.do", "USERID", services::delMyTrouble);
        route("editMyTrouble.do", "USERID", services::editMyTrouble);
        route("reduceGuestPassword.do", "USERID", services::reduceGuestPassword);
        route("getMyGuest.do", "USERID", services::getMyGuest);
        route("updateGuestStatus.do", "RID", services::updateGuestStatus);
        route("getGateway", "USERID", services::getGateway);
        route("addGateway", "USERID", services::addGateway);
        route("delGateway", "RID", services::delGateway);
        route("initAddGateway", "USERID", services::initAddGateway);
        route("getGatewayAlarm", "USERID", services::getGatewayAlarm);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("host.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(System.getProperty("host.address", "127.0.0.1"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "backend");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::serve);
        server.start();
    }

    private void route(String endpoint, String keyParam, Function<Req, JsonObject> handler) {
        keyParams.put(endpoint, keyParam);
        routes.put(endpoint, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                Object[] file;
                synchronized (this) {
                    file = files.get(path.substring("/files/".length()));
                }
                if (file == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, (String) file[0], (byte[]) file[1]);
                }
                return;
            }
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            Function<Req, JsonObject> handler = routes.get(endpoint);
            if (handler == null) {
                send(exchange, 404, "application/json;charset=utf-8",
                        GSON.toJson(fail("404", "接口不存在")).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req req = new Req(exchange);
            JsonObject reply;
            String key = keyParams.get(endpoint);
            String expected = md5((key.isEmpty() ? "" : req.p(key)) + req.p("TIMESTAMP") + SECRETKEY);
            if (!expected.equalsIgnoreCase(req.p("FKEY"))) {
                reply = fail("104", "签名校验失败");
            } else {
                synchronized (this) {
                    reply = handler.apply(req);
                }
            }
            reply.addProperty("timestamp", System.currentTimeMillis());
            send(exchange, 200, "application/json;charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Keeps a file to serve under /files/ by this name. */
    synchronized void putFile(String name, String contentType, byte[] bytes) {
        files.put(name, new Object[]{contentType == null ? "application/octet-stream" : contentType, bytes});
    }

    /** Keeps an uploaded file ({file name, content type, bytes}) under a new name and returns that name. */
    synchronized String putUpload(Object[] upload) {
        String original = String.valueOf(upload[0]);
        String ext = original.lastIndexOf('.') > original.lastIndexOf('/')
                ? original.substring(original.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : "";
        String name = "up" + (++fileCount) + ext;
        putFile(name, (String) upload[1], (byte[]) upload[2]);
        return name;
    }

    // ---- store helpers ----

    List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** First row of the table whose field has this value (compared as text), or null. */
    JsonObject find(String table, String field, Object value) {
        for (JsonObject row : table(table)) {
            if (eq(row, field, value)) {
                return row;
            }
        }
        return null;
    }

    /** Rows of the table whose field has this value (compared as text). */
    List<JsonObject> where(String table, String field, Object value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (eq(row, field, value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Adds a row with the next free id in the id field and returns it. */
    JsonObject insert(String table, String idField, JsonObject row) {
        int max = 0;
        for (JsonObject other : table(table)) {
            max = Math.max(max, i(other, idField));
        }
        row.addProperty(idField, max + 1);
        table(table).add(row);
        return row;
    }

    static boolean eq(JsonObject row, String field, Object value) {
        return value != null && String.valueOf(value).equals(s(row, field));
    }

    static String s(JsonObject row, String field) {
        JsonElement value = row == null ? null : row.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static int i(JsonObject row, String field) {
        String value = s(row, field);
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    /** A copy of the row with only the given fields. */
    static JsonObject pick(JsonObject row, String... fields) {
        JsonObject out = new JsonObject();
        for (String field : fields) {
            if (row.has(field)) {
                out.add(field, row.get(field));
            }
        }
        return out;
    }

    /** Rows newest first (by the given date field), cut to page PAGENO of PAGESIZE. */
    static List<JsonObject> page(List<JsonObject> rows, String dateField, Req req) {
        List<JsonObject> sorted = new ArrayList<>(rows);
        sorted.sort((a, b) -> String.valueOf(s(b, dateField)).compareTo(String.valueOf(s(a, dateField))));
        int size = Math.max(req.i("PAGESIZE", 20), 1);
        int from = Math.max(req.i("PAGENO", 1) - 1, 0) * size;
        return sorted.subList(Math.min(from, sorted.size()), Math.min(from + size, sorted.size()));
    }

    /** A success reply whose data lists the rows with only the given fields. */
    static JsonObject list(Iterable<JsonObject> rows, String... fields) {
        JsonArray data = new JsonArray();
        for (JsonObject row : rows) {
            data.add(pick(row, fields));
        }
        JsonObject reply = ok("查询成功");
        reply.add("data", data);
        return reply;
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    static JsonObject ok(String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "101");
        reply.addProperty("msg", msg);
        return reply;
    }

    static JsonObject fail(String code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One request: its text parameters and its uploaded files. */
    static final class Req {
        final Map<String, String> params = new HashMap<>();
        /** Part name to uploads: {file name, content type, bytes}. */
        final Map<String, List<Object[]>> uploads = new HashMap<>();

        Req(HttpExchange exchange) throws IOException {
            form(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (type.toLowerCase().startsWith("multipart/") && boundary.find()) {
                multipart(body, boundary.group(1));
            } else if (body.length > 0) {
                form(new String(body, StandardCharsets.UTF_8));
            }
        }

        String p(String name) {
            return params.get(name);
        }

        int i(String name, int absent) {
            String value = params.get(name);
            try {
                return value == null || value.isEmpty() ? absent : Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return absent;
            }
        }

        List<Object[]> files(String name) {
            return uploads.getOrDefault(name, new ArrayList<>());
        }

        private void form(String text) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                if (!key.isEmpty()) {
                    params.put(key, value);
                }
            }
        }

        private void multipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            Pattern name = Pattern.compile("(?i);\\s*name=\"([^\"]*)\"");
            Pattern fileName = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");
            Pattern contentType = Pattern.compile("(?im)^content-type:\\s*([^\\r\\n;]+)");
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                    break;
                }
                int headersEnd = indexOf(body, blank, start);
                int end = headersEnd < 0 ? -1 : indexOf(body, next, headersEnd + blank.length);
                if (end < 0) {
                    break;
                }
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headersEnd + blank.length, end);
                Matcher n = name.matcher(headers);
                Matcher f = fileName.matcher(headers);
                Matcher t = contentType.matcher(headers);
                if (n.find()) {
                    if (f.find()) {
                        uploads.computeIfAbsent(n.group(1), k -> new ArrayList<>())
                                .add(new Object[]{f.group(1), t.find() ? t.group(1).trim() : null, content});
                    } else {
                        params.put(n.group(1), new String(content, StandardCharsets.UTF_8));
                    }
                }
                pos = end + 2;
            }
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int k = from; k <= data.length - pattern.length; k++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[k + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return k;
            }
            return -1;
        }
    }
}
