// Stand-in for the app's backend, which can't be had: a small HTTP server (JDK httpserver + Gson) that answers the app's commands.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    private static final Charset UTF8 = Charset.forName("UTF-8"), LATIN1 = Charset.forName("ISO-8859-1");
    private static final String JSON = "application/json; charset=utf-8", HTML = "text/html; charset=utf-8";
    // The app reads booleans as 1/0 (its BooleanSerializer), so replies send them so.
    private final Gson gson = new GsonBuilder().disableHtmlEscaping()
            .registerTypeAdapter(Boolean.class, new JsonSerializer<Boolean>() {
                @Override
                public JsonElement serialize(Boolean b, Type type, JsonSerializationContext context) {
                    return new JsonPrimitive(b ? 1 : 0);
                }
            }).create();
    private final List<HttpServer> servers = new ArrayList<>();
    private final Commands backend;

    private StubServer() throws IOException {
        System.setProperty("java.awt.headless", "true");
        InputStream in = StubServer.class.getResourceAsStream("/server/seed.json");
        if (in == null) {
            throw new IOException("/server/seed.json is not on the class path");
        }
        try {
            backend = new Commands(gson.fromJson(new InputStreamReader(in, UTF8), JsonObject.class),
                    Files.createTempDirectory("stub-server-files").toFile());
        } finally {
            in.close();
        }
    }

    /** Starts the server on a port (0: a free one). */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer();
            s.listen(port);
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers on one more port, with the same state. */
    public void listen(int port) throws IOException {
        serve(HttpServer.create(new InetSocketAddress(port), 0));
    }

    /**
     * Answers HTTPS on one more port, with the same state, for the hosts the app names in full. The key
     * and its certificate for those names come from -Djavax.net.ssl.keyStore and keyStorePassword (the
     * build makes them in target/, see build/aapt.sh); whoever runs the app trusts that certificate.
     */
    public void listenHttps(int port) throws IOException {
        HttpsServer h = HttpsServer.create(new InetSocketAddress(port), 0);
        try {
            char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
                keys.load(in, password);
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(factory.getKeyManagers(), null, null);
            h.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (Exception e) {
            h.stop(0);
            throw new IOException("no key for HTTPS (-Djavax.net.ssl.keyStore)", e);
        }
        serve(h);
    }

    private void serve(HttpServer h) {
        h.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange x) throws IOException {
                serve(x);
            }
        });
        h.start();
        servers.add(h);
    }

    public int port() {
        return servers.get(0).getAddress().getPort();
    }

    public void stop() {
        for (HttpServer h : servers) {
            h.stop(0);
        }
    }

    /** The last code loginSms made for a mobile and login has not used yet. */
    public String smsCode(String mobile) {
        synchronized (backend) {
            return backend.codes.get(mobile);
        }
    }

    /** Args: the ports to listen on (default 8080), e.g. 8080 80 443; 443 answers HTTPS. */
    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        for (int i = 1; i < args.length; i++) {
            int port = Integer.parseInt(args[i]);
            if (port == 443) {
                s.listenHttps(port);
            } else {
                s.listen(port);
            }
        }
        for (HttpServer h : s.servers) {
            System.out.println("StubServer listening on " + (h instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + h.getAddress().getPort());
        }
    }

    /** Files by GET /files/NAME (or /app/NAME), pages under /page/ (and the tracking page), the flat version reply, else a command in the {error_code, message, data} envelope. */
    private void serve(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath(), name = Commands.route(path);
        // /wap_result.jsp is the public tracking page that Kuaidi100Activity reads (its host resolves here).
        boolean page = path.startsWith("/page/") || path.equals("/wap_result.jsp");
        try {
            if (path.startsWith("/files/") || path.startsWith("/app/")) {
                sendFile(x, path.substring(path.indexOf('/', 1) + 1));
                return;
            }
            Backend.Req r = parse(x);
            synchronized (backend) {
                if (page) {
                    reply(x, 200, HTML, backend.page(path.substring(path.lastIndexOf('/') + 1), r).getBytes(UTF8));
                } else if (path.endsWith("/version")) {
                    reply(x, 200, JSON, gson.toJson(backend.version(r)).getBytes(UTF8));
                } else if (name == null) {
                    reply(x, 404, JSON, gson.toJson(Backend.m("error_code", 404, "message", "未知的请求")).getBytes(UTF8));
                } else {
                    r.u = Commands.UNSIGNED.contains(name) ? null : backend.auth(r);
                    Object data = Commands.class.getDeclaredMethod(name, Backend.Req.class).invoke(backend, r);
                    reply(x, 200, JSON, gson.toJson(Backend.m("error_code", 0, "message", r.msg,
                            "data", data == null ? new HashMap<String, Object>() : data)).getBytes(UTF8));
                }
            }
        } catch (Exception e) {
            Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
            if (t instanceof Backend.Fail) {
                Backend.Fail f = (Backend.Fail) t;
                reply(x, page ? 404 : 200, page ? HTML : JSON, (page ? Commands.html(f.getMessage(), "")
                        : gson.toJson(Backend.m("error_code", f.code, "message", f.getMessage()))).getBytes(UTF8));
            } else {
                t.printStackTrace();
                reply(x, 500, JSON, gson.toJson(Backend.m("error_code", 500, "message", "服务器内部错误")).getBytes(UTF8));
            }
        }
    }

    /** Query and form fields (url-encoded, or multipart with its one file) of a request. */
    private Backend.Req parse(HttpExchange x) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(x.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = x.getRequestBody().read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        String host = x.getRequestHeaders().getFirst("Host"), type = x.getRequestHeaders().getFirst("Content-Type");
        Backend.Req r = new Backend.Req(p, (x instanceof HttpsExchange ? "https://" : "http://") + (host != null ? host : "127.0.0.1:" + x.getLocalAddress().getPort()),
                "POST".equals(x.getRequestMethod()));
        Matcher b = Pattern.compile("^multipart/.*boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!b.find()) {
            form(new String(body.toByteArray(), UTF8), p);
            return r;
        }
        for (String part : new String(body.toByteArray(), LATIN1).split(Pattern.quote("--" + b.group(1)))) {
            int at = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(at < 0 ? "" : part.substring(0, at));
            Matcher file = Pattern.compile("[; ]filename=\"([^\"]*)\"").matcher(at < 0 ? "" : part.substring(0, at));
            if (name.find()) {
                byte[] data = part.substring(at + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()).getBytes(LATIN1);
                if (file.find()) {
                    r.file = data;
                    r.fileName = file.group(1);
                } else {
                    p.put(name.group(1), new String(data, UTF8));
                }
            }
        }
        return r;
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        for (String kv : s == null ? new String[0] : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Serves a kept file; anything after the plain file name (such as an image size tail) is ignored. */
    private void sendFile(HttpExchange x, String name) throws IOException {
        name = name.replaceAll("[^A-Za-z0-9._-].*$", "");
        File f = new File(backend.files, name);
        if (name.startsWith(".") || !f.isFile()) {
            reply(x, 404, "text/plain", "not found".getBytes(UTF8));
        } else {
            reply(x, 200, name.endsWith(".png") ? "image/png" : name.matches(".*\\.jpe?g") ? "image/jpeg"
                    : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream", Files.readAllBytes(f.toPath()));
        }
    }

    private static void reply(HttpExchange x, int code, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        x.getResponseBody().write(b);
        x.getResponseBody().close();
    }
}
