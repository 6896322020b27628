package tipsserver;

import app.text.ObfuscatedStrings;

import com.elrilin.screenongreetersoundboard.CoreWrapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's tips server, which can't be had: serves the free, old and premium tip lists
 * from a data file (tips.tsv beside this file), encrypted as CryptoUtils.decrypt reads them, the
 * purchase check and the server time. Its paths are those ObfuscatedStrings gives the app's URLs; the
 * field names are the app's own decodeString ids. Only a caller's registerPurchase makes a token verified.
 */
public class TipsServer {

    /** Each list: its URL id, identifier id (the key's source), warning key id, array key id, six field ids. */
    private static final long[][] LISTS = {
            {-7641202976805459355L, -7641203191553824155L, -7641203200143758747L, -7641203230208529819L,
                    -7641203251683366299L, -7641203277453170075L, -7641203311812908443L, -7641203328992777627L,
                    -7641203359057548699L, -7641203380532385179L},
            {-7641207314722428315L, -7641207546650662299L, -7641207555240596891L, -7641207585305367963L,
                    -7641207606780204443L, -7641207632550008219L, -7641207666909746587L, -7641207684089615771L,
                    -7641207714154386843L, -7641207735629223323L},
            {-7641211158718158235L, -7641212709201352091L, -7641212717791286683L, -7641212747856057755L,
                    -7641212769330894235L, -7641212795100698011L, -7641212829460436379L, -7641212846640305563L,
                    -7641212876705076635L, -7641212898179913115L}};

    private final HttpServer server;
    private final Path data;
    private final Set<String> purchases = ConcurrentHashMap.newKeySet();

    /** Serves the data file on the given port of this machine (0 picks a free one). */
    public TipsServer(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (long[] ids : LISTS) {
            server.createContext(path(ids[0]), exchange -> tips(exchange, ids));
        }
        server.createContext(path(-7641211910337435035L), this::purchaseCheck);
        server.createContext(path(-7641212923949716891L),
                exchange -> answer(exchange, 200, String.valueOf(System.currentTimeMillis() / 1000)));
        server.start();
    }

    /** The base URL that the app's tips.server setting takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void registerPurchase(String token) {
        purchases.add(token);
    }

    public void stop() {
        server.stop(0);
    }

    private static String path(long urlId) {
        return URI.create(ObfuscatedStrings.decodeString(urlId)).getPath();
    }

    /** Answers a list's tips, or its notice, from the data file's lines for that list. */
    private void tips(HttpExchange exchange, long[] ids) throws IOException {
        String path = path(ids[0]);
        String list = path.substring(path.lastIndexOf('/') + 1);
        try {
            JSONObject body = new JSONObject();
            JSONArray tips = new JSONArray();
            for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
                String[] fields = line.split("\t");
                if (!fields[0].equals(list)) {
                    continue;
                }
                if (fields[1].equals("notice")) {
                    body.put(ObfuscatedStrings.decodeString(ids[2]), fields[2]);
                    continue;
                }
                JSONObject tip = new JSONObject();
                for (int i = 0; i < 6; i++) {
                    tip.put(ObfuscatedStrings.decodeString(ids[4 + i]), fields[1 + i]);
                }
                tips.put(tip);
            }
            body.put(ObfuscatedStrings.decodeString(ids[3]), tips);
            answer(exchange, 200, encrypt(new CoreWrapper().generateNativeKey(ObfuscatedStrings.decodeString(ids[1])), body.toString()));
        } catch (Exception e) {
            answer(exchange, 500, e.toString());
        }
    }

    /** Encrypts as CryptoUtils.decrypt expects: base64(cipher), delimiter, base64(IV); key cut to 16. */
    static String encrypt(String key, String plain) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(ObfuscatedStrings.decodeString(-7641203565215978907L));
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.substring(0, 16).getBytes(StandardCharsets.ISO_8859_1),
                ObfuscatedStrings.decodeString(-7641203548036109723L)), new IvParameterSpec(iv));
        Base64.Encoder base64 = Base64.getEncoder();
        return base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)))
                + ObfuscatedStrings.decodeString(-7641203539446175131L) + base64.encodeToString(iv);
    }

    /** The form holds a token, a product id (neither empty) and a third field with its fixed value. */
    private void purchaseCheck(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String token = form.getOrDefault(ObfuscatedStrings.decodeString(-7641211626869593499L), "");
        if (token.isEmpty() || form.getOrDefault(ObfuscatedStrings.decodeString(-7641211652639397275L), "").isEmpty()
                || !ObfuscatedStrings.decodeString(-7641211721358874011L).equals(form.get(ObfuscatedStrings.decodeString(-7641211669819266459L)))) {
            answer(exchange, 400, "error: malformed purchase check");
        } else {
            answer(exchange, 200, ObfuscatedStrings.decodeString(purchases.contains(token) ? -7641209904587707803L : -7641210084976334235L));
        }
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
