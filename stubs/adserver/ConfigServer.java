// Stand-in for the ad config server (conf.adserver.example), which can't be had here: it answers
// /um/v2/init and /um/v1/slot from the apps in stubs/adserver/apps.tsv, over HTTPS on port 443 of the
// loopback, with the certificate in the key store that javax.net.ssl.keyStore names (the build makes
// target/adserver.p12). Start it by hand with:
// java -Djavax.net.ssl.keyStore=target/adserver.p12 -Djavax.net.ssl.keyStorePassword=adserver stubs/adserver/ConfigServer.java [port] [data file]
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

public class ConfigServer {
    // one app: its channel, init interval and strategy, and its slots by id
    public static class App {
        public String channel;
        public String interval;
        public String strategy;
        public Map<String, String[]> slots = new HashMap<>();
    }

    public final Map<String, App> apps = new HashMap<>();
    public final HttpsServer server;

    public ConfigServer(int port, Path data) throws IOException, GeneralSecurityException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t", 5);
            if (f[0].equals("app")) {
                App app = apps.computeIfAbsent(f[1], k -> new App());
                app.channel = f[2];
                app.interval = f[3];
                app.strategy = f[4];
            } else if (f[0].equals("slot")) {
                // slot id -> interval, rule
                apps.computeIfAbsent(f[1], k -> new App()).slots.put(f[2], new String[]{f[3], f[4]});
            }
        }
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        if (path.equals("/um/v2/init") && exchange.getRequestMethod().equals("POST")) {
            body = answer(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)), null);
        } else if (path.equals("/um/v1/slot") && exchange.getRequestMethod().equals("GET")) {
            body = answer(parse(exchange.getRequestURI().getRawQuery()), "slot_id");
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    // init answers with the strategy; slot (slotKey set) with the rule of the slot that e names
    private String answer(Map<String, String> form, String slotKey) {
        App app = apps.get(form.get("a"));
        if (app == null) {
            return "{\"c\":1,\"m\":\"unknown app key\"}";
        }
        String plain = decrypt(form.get("e"), app.channel);
        if (plain == null) {
            return "{\"c\":2,\"m\":\"e does not decrypt with the app's channel\"}";
        }
        if (slotKey == null) {
            return "{\"c\":0,\"w\":" + app.interval + ",\"d\":" + app.strategy + "}";
        }
        String[] slot = app.slots.get(parse(plain).get(slotKey));
        if (slot == null) {
            return "{\"c\":3,\"m\":\"unknown slot\"}";
        }
        return "{\"c\":0,\"w\":" + slot[0] + ",\"d\":\"" + encrypt(slot[1], app.channel) + "\"}";
    }

    // name=value pairs joined by &, URL-encoded
    public static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        for (String pair : (query == null ? "" : query).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    // AES/CBC/PKCS5 under the channel, the IV in the first 16 bytes, URL-safe Base64
    public static String decrypt(String text, String channel) {
        try {
            byte[] all = Base64.getUrlDecoder().decode(text);
            return new String(cipher(Cipher.DECRYPT_MODE, channel, Arrays.copyOf(all, 16))
                    .doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String encrypt(String text, String channel) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] data = cipher(Cipher.ENCRYPT_MODE, channel, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] all = Arrays.copyOf(iv, 16 + data.length);
            System.arraycopy(data, 0, all, 16, data.length);
            return Base64.getUrlEncoder().encodeToString(all);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode, String channel, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(channel.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/adserver/apps.tsv");
        new ConfigServer(port, data);
        System.out.println("config server on 127.0.0.1:" + port + " with " + data);
    }
}
