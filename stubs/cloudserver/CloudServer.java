/*
 * Stand-in for the cloud API server that the app's request classes (connection/talrino) talk to,
 * which can't be had here: a small HTTP server on loopback that answers the service methods those
 * classes send, in the formats their response classes parse, from what has been uploaded to it.
 * The app is pointed at it with the system property welsavio.cloud.baseUrl (see TalriNoApiHost).
 * It stands in for the app's settings-file server too (welsavio.file.baseUrl, see FileEndpoints):
 * a GET of one of the FileEndpoints documents answers the app's bundled copy of it, read from
 * src/main/assets (the server runs from the project's root).
 * This file holds the HTTP side (reading parameters, writing JSON and multipart/mixed replies);
 * CloudStore holds the data and the methods.
 *
 * It keeps what it is sent in memory, for as long as it runs.
 *
 * Start: java -cp target/classes:<gson jar> cloudserver.CloudServer [port]
 */
package cloudserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class CloudServer {

    /** The system property that TalriNoApiHost reads. */
    public static final String BASE_URL_PROPERTY = "welsavio.cloud.baseUrl";

    private static final String PATH = "/v3/service";
    private static final String BOUNDARY = "cloudserver_part_boundary";
    /** The settings files of FileEndpoints, under the names of their bundled copies. */
    private static final String[] DOCUMENTS = {"xml/settings.xml", "xml/devices.xml", "xml/contact.xml",
            "json/calendar_support.json", "json/auto_backup_setting.json", "json/service_master.json"};
    private static final File ASSETS = new File("src/main/assets");

    private final HttpServer mServer;
    private final CloudStore mStore;

    /** Port 0 takes a free port. */
    public CloudServer(int port) throws IOException {
        mStore = new CloudStore();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newFixedThreadPool(4));
    }

    public CloudServer start() {
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
        ((java.util.concurrent.ExecutorService) mServer.getExecutor()).shutdownNow();
    }

    /** The base URL to put in welsavio.cloud.baseUrl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + PATH;
    }

    /** For a test's own call only: the stand-in answers "not member" unless told otherwise. */
    public void setMember(boolean member) {
        mStore.setMember(member);
    }

    /** The inquiries received, oldest first: each one's parameters and its attached file. */
    public List<Map<String, Object>> inquiries() {
        return mStore.inquiries();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        CloudServer server = new CloudServer(port).start();
        System.out.println("cloud API stand-in at " + server.baseUrl());
        System.out.println("run the app with -D" + BASE_URL_PROPERTY + "=" + server.baseUrl());
    }

    /** One received request: its parameters (query, form or multipart fields) and file parts. */
    static class Call {
        final Map<String, String> params = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();

        String get(String key) {
            String value = params.get(key);
            return value == null || value.isEmpty() ? null : value;
        }
    }

    static class Part {
        final String fileName;
        final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** A reply: JSON alone, or JSON followed by file parts as multipart/mixed. */
    static class Reply {
        final String json;
        final List<Part> files = new ArrayList<>();

        Reply(String json) {
            this.json = json;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            for (String document : DOCUMENTS) {
                if (path.endsWith("/" + document)) {
                    send(exchange, 200, document.endsWith(".xml") ? "text/xml; charset=UTF-8" : "application/json; charset=UTF-8",
                            Files.readAllBytes(new File(ASSETS, document).toPath()));
                    return;
                }
            }
            Call call = new Call();
            parseForm(exchange.getRequestURI().getRawQuery(), call);
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), call);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), call);
            }
            String method = call.get("method");
            if (method == null) {
                method = exchange.getRequestHeaders().getFirst("X-Service-Method");
            }
            Reply reply = mStore.answer(method, call);
            if (reply == null) {
                send(exchange, 404, "text/plain", ("unknown service method " + method).getBytes(StandardCharsets.UTF_8));
            } else if (reply.files.isEmpty()) {
                send(exchange, 200, "application/json; charset=UTF-8", reply.json.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "multipart/mixed; boundary=" + BOUNDARY, multipart(reply));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The layout the app's multipart readers expect: CRLF lines, "Content-Type: " with the file
     * name as the last parameter, "Content-Length:" with the exact byte count.
     */
    private static byte[] multipart(Reply reply) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] json = reply.json.getBytes(StandardCharsets.UTF_8);
        writeAscii(out, "--" + BOUNDARY + "\r\nContent-Type: application/json\r\nContent-Length: " + json.length + "\r\n\r\n");
        out.write(json);
        for (Part part : reply.files) {
            writeAscii(out, "\r\n--" + BOUNDARY + "\r\n");
            // Unquoted: the media download readers take everything after "name=" as the name.
            writeAscii(out, "Content-Type: application/octet-stream; name=");
            out.write(part.fileName.getBytes(StandardCharsets.UTF_8));
            writeAscii(out, "\r\nContent-Transfer-Encoding: binary\r\nContent-Length: " + part.data.length + "\r\n\r\n");
            out.write(part.data);
        }
        writeAscii(out, "\r\n--" + BOUNDARY + "--\r\n");
        return out.toByteArray();
    }

    private static void writeAscii(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.US_ASCII));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private static void parseForm(String form, Call call) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            call.params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data as OkHttp's MultipartBody writes it: fields, and parts with a filename. */
    private static void parseMultipart(byte[] body, String boundary, Call call) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.US_ASCII);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), start);
            int next = indexOf(body, delimiter, headerEnd + 4);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            if (name != null) {
                if (fileName != null || headers.contains("filename=")) {
                    call.files.put(name, new Part(fileName, data));
                } else {
                    call.params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String param) {
        String key = " " + param + "=\"";
        int i = headers.indexOf(key);
        if (i < 0) {
            key = ";" + param + "=\"";
            i = headers.indexOf(key);
        }
        if (i < 0) {
            return null;
        }
        int begin = i + key.length();
        int end = headers.indexOf('"', begin);
        return end < 0 ? null : headers.substring(begin, end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
