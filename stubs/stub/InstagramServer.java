/*
 * Stand-in for https://www.instagram.com/, which can't be reached here: a small HTTPS server on
 * 127.0.0.1:443 that answers what the app asks, built from the posts in stubs/posts.txt. The JVM
 * that runs the app reaches it through settings only: stubs/hosts as jdk.net.hosts.file and a
 * trust store with its certificate (see the pom's surefire argLine).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class InstagramServer {
    public static final String BASE = "https://www.instagram.com/";
    private static final char[] PASSWORD = "changeit".toCharArray();
    /** shortcode to its line in posts.txt: [code, public|private, media...] */
    private static final Map<String, List<String>> POSTS = new HashMap<>();
    private static boolean started;

    /** Starts the server once per JVM. */
    public static synchronized void start() throws Exception {
        if (started) return;
        for (String line : Files.readAllLines(Paths.get("stubs/posts.txt"))) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                List<String> fields = Arrays.asList(line.trim().split("\\s+"));
                POSTS.put(fields.get(0), fields);
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        try {
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", InstagramServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        } catch (BindException e) {
            // another class loader of this JVM already serves the port
        }
        started = true;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String user = sessionUser(exchange.getRequestHeaders().getFirst("Cookie"));
            if (path.equals("/accounts/login/")) {
                if (exchange.getRequestMethod().equals("POST")) {
                    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    // Any username is accepted and becomes the sessionid value verbatim, and the
                    // password field is never read, whereas the real login checks the password and
                    // issues an opaque session id.
                    String name = URLDecoder.decode(body.replaceFirst("^.*username=([^&]*).*$", "$1"), "UTF-8");
                    exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + name + "; Path=/");
                    exchange.getResponseHeaders().add("Location", "/");
                    send(exchange, 302, "text/html", new byte[0]);
                } else {
                    send(exchange, 200, "text/html", html("<title>Login \u2022 Instagram</title>",
                            "<form method=\"post\" action=\"/accounts/login/\"><input name=\"username\">"
                                    + "<input name=\"password\" type=\"password\"><button>Log in</button></form>"));
                }
            } else if (path.equals("/")) {
                String viewer = user == null ? "null" : "{\"username\":\"" + user
                        + "\",\"profile_pic_url\":\"" + BASE + "media/" + user + "_pic.jpg\"}";
                send(exchange, 200, "text/html", html("<title>Instagram</title>",
                        "<script>window._sharedData = {\"config\":{\"viewer\":" + viewer + "}};</script>"));
            } else if (path.startsWith("/media/")) {
                String name = path.substring("/media/".length());
                if (name.endsWith(".mp4")) {
                    send(exchange, 200, "video/mp4", video(name));
                } else {
                    send(exchange, 200, "image/jpeg", photo(name));
                }
            } else if (path.matches("/p/[^/]+/") && POSTS.containsKey(path.split("/")[2])) {
                List<String> post = POSTS.get(path.split("/")[2]);
                boolean isPrivate = post.get(1).equals("private");
                if (user == null && isPrivate) {
                    send(exchange, 200, "text/html", html("<title>Login \u2022 Instagram</title>", "<p>Log in to see this post.</p>"));
                } else if (isPrivate) {
                    // A logged-in viewer always gets 404 for a private post here, whereas the real
                    // site shows a private account's posts to its approved followers.
                    send(exchange, 404, "text/html", html("<title>Page not found</title>", ""));
                } else {
                    send(exchange, 200, "application/json", (user == null ? graphql(post) : items(post)).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(exchange, 404, "text/html", html("<title>Page not found</title>", ""));
            }
        } finally {
            exchange.close();
        }
    }

    private static String sessionUser(String cookie) {
        if (cookie == null) return null;
        for (String part : cookie.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals("sessionid")) return pair[1];
        }
        return null;
    }

    private static String mediaUrl(List<String> post, int i, String ending) {
        return BASE + "media/" + post.get(0) + "_" + i + ending;
    }

    /** The logged-out shape: graphql.shortcode_media, a GraphSidecar for several media. */
    private static String graphql(List<String> post) {
        int count = post.size() - 2;
        String media = graphqlNode(post, 0);
        if (count > 1) {
            StringBuilder edges = new StringBuilder();
            for (int i = 0; i < count; i++) edges.append(i > 0 ? "," : "").append("{\"node\":").append(graphqlNode(post, i)).append("}");
            media = "{\"__typename\":\"GraphSidecar\",\"edge_sidecar_to_children\":{\"edges\":[" + edges + "]}}";
        }
        return "{\"graphql\":{\"shortcode_media\":" + media + "}}";
    }

    private static String graphqlNode(List<String> post, int i) {
        return post.get(i + 2).equals("photo")
                ? "{\"__typename\":\"GraphImage\",\"display_url\":\"" + mediaUrl(post, i, ".jpg") + "\"}"
                : "{\"__typename\":\"GraphVideo\",\"display_url\":\"" + mediaUrl(post, i, "_thumb.jpg")
                + "\",\"video_url\":\"" + mediaUrl(post, i, ".mp4") + "\"}";
    }

    /** The logged-in shape: items, with media_type 1 (photo), 2 (video) or 8 (carousel). */
    private static String items(List<String> post) {
        int count = post.size() - 2;
        if (count == 1) return "{\"items\":[" + item(post, 0) + "]}";
        StringBuilder children = new StringBuilder();
        for (int i = 0; i < count; i++) children.append(i > 0 ? "," : "").append(item(post, i));
        return "{\"items\":[{\"media_type\":8,\"carousel_media_count\":" + count + ",\"carousel_media\":[" + children + "]}]}";
    }

    private static String item(List<String> post, int i) {
        boolean photo = post.get(i + 2).equals("photo");
        String json = "{\"media_type\":" + (photo ? 1 : 2) + ",\"image_versions2\":{\"candidates\":[{\"url\":\""
                + mediaUrl(post, i, photo ? ".jpg" : "_thumb.jpg") + "\"}]}";
        return json + (photo ? "" : ",\"video_versions\":[{\"url\":\"" + mediaUrl(post, i, ".mp4") + "\"}]") + "}";
    }

    /** A small JPEG in a colour of its own name. */
    private static byte[] photo(String name) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        // Every photo is a flat 32 by 32 square whose hue comes from the low 8 bits of the name's
        // hash, unlike the real site, which serves the post's actual picture.
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** An MP4 file's boxes: ftyp, then mdat holding the name. */
    private static byte[] video(String name) {
        byte[] data = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The video holds only an ftyp box and an mdat box carrying the file name, with no moov
        // box, so players cannot play it, unlike the real MP4 files.
        box(out, "ftyp", "isom\0\0\2\0isommp41".getBytes(StandardCharsets.ISO_8859_1));
        box(out, "mdat", data);
        return out.toByteArray();
    }

    private static void box(ByteArrayOutputStream out, String type, byte[] payload) {
        int size = 8 + payload.length;
        out.write(size >>> 24); out.write(size >>> 16); out.write(size >>> 8); out.write(size);
        out.writeBytes(type.getBytes(StandardCharsets.ISO_8859_1));
        out.writeBytes(payload);
    }

    private static byte[] html(String head, String body) {
        return ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">" + head + "</head>\n<body>" + body + "</body></html>\n")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
