/*
 * Stand-in for the SDK's back-end (account, other, pay, config, customer-service and upload servers of the
 * SDK's publisher, which can't be had). It keeps its state in memory and does the work for real.
 */
package com.velvibex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

/**
 * The SDK back-end on one port of 127.0.0.1, each base URL under its own path: /account/ /other/ /pay/ /config/
 * /cs/ /oss/, plus the mailbox /mail. API calls are form POSTs; every reply is {"code","msg","data"}.
 */
public class SdkBackend {
    private static final String[] IMAGE_EXT = {".jpg", ".jpeg", ".png", ".gif", ".webp"};

    private final HttpServer server;
    private final ExecutorService pool;
    private final String base;
    private JsonObject configs;
    private JsonObject collectRes;
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Pending> pendings = new HashMap<>();
    private final List<Mail> mails = new ArrayList<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final List<CsDesk.Problem> problems = new ArrayList<>();
    private final List<CsDesk.Msg> msgs = new ArrayList<>();
    private final Map<String, Upload> files = new HashMap<>();
    private long nextGameUserId = 100001;

    private SdkBackend(File seedJson) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        seed(JsonParser.parseString(Files.readString(seedJson.toPath()).replace("{base}", base)).getAsJsonObject());
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sdk-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1, a free port, with the state the seed file gives. */
    public static SdkBackend start(File seedJson) throws IOException {
        return new SdkBackend(seedJson);
    }

    /** e.g. http://127.0.0.1:PORT/ */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void seed(JsonObject root) {
        configs = root.getAsJsonObject("configs");
        collectRes = root.getAsJsonObject("collect_res");
        for (JsonElement e : root.getAsJsonArray("accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.openId = str(o, "open_id");
            a.gameUserId = o.get("game_user_id").getAsLong();
            a.email = str(o, "email").isEmpty() ? null : str(o, "email").toLowerCase(Locale.ROOT);
            a.password = str(o, "password");
            a.verified = o.has("verified") && o.get("verified").getAsBoolean();
            a.guestUuid = str(o, "guest_uuid");
            a.guest = !a.guestUuid.isEmpty();
            a.third = str(o, "third_platform");
            a.thirdId = str(o, "third_id");
            a.frozen = o.has("frozen") && o.get("frozen").getAsBoolean();
            a.deleteShow = str(o, "delete_time_client_show");
            a.cancelToken = str(o, "cancel_token");
            if (!str(o, "token").isEmpty()) {
                tokens.put(str(o, "token"), a);
            }
            accounts.add(a);
            nextGameUserId = Math.max(nextGameUserId, a.gameUserId + 1);
        }
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsString() : "";
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = Req.read(ex);
            synchronized (this) {
                reply = route(req);
            }
        } catch (Fail f) {
            reply = new Reply(f.code, f.getMessage(), f.data);
            reply.http = f.code == 404 ? 404 : 200;
        } catch (RuntimeException e) {
            reply = new Reply(500, "Server error: " + e, null);
            reply.http = 500;
        }
        byte[] body = reply.raw != null ? reply.raw : reply.json().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.http, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private Reply route(Req r) {
        String p = r.path;
        if (r.get) {
            if (p.equals("/mail")) {
                return ok(mailList(r.email("to")));
            } else if (p.equals("/account/agreement/user")) {
                return html(200, "User Agreement", "These terms govern your use of the game and its account services."
                        + " Keep your password to yourself. Purchases are final unless the law says otherwise.");
            } else if (p.equals("/account/agreement/privacy")) {
                return html(200, "Privacy Policy", "We store your account, your device id and your purchases to run"
                        + " the game. We do not sell them. You can ask us to delete your account at any time.");
            } else if (p.startsWith("/mail/open/")) {
                return openMail(p.substring("/mail/open/".length()));
            } else if (p.startsWith("/oss/files/") && files.containsKey(p.substring("/oss/files/".length()))) {
                Upload u = files.get(p.substring("/oss/files/".length()));
                return new Reply(u.type, u.bytes);
            }
            throw new Fail(404, "Not found: " + p);
        }
        switch (p) {
            case "/account/configs": {
                JsonObject game = configs.getAsJsonObject(r.need("game_name"));
                JsonElement list = game == null ? null : game.get(r.need("game_channel_id"));
                if (list == null) {
                    throw new Fail(10009, "There are no settings for this game and channel");
                }
                return ok(list.deepCopy());
            }
            case "/account/login/email": {
                Account a = byEmail(r.email("email"));
                if (a == null) {
                    throw new Fail(10004, "No account uses this email");
                }
                if (!a.password.equals(r.need("password"))) {
                    throw new Fail(10003, "Wrong password");
                }
                if (!a.verified) {
                    throw new Fail(10005, "Please verify your email first: open the link in the mail we sent to " + a.email);
                }
                return loggedIn(a);
            }
            case "/account/login/guest": {
                String uuid = r.need("uuid");
                Account a = guestOf(uuid);
                if (a == null) {
                    a = newAccount();
                    a.guest = true;
                    a.guestUuid = uuid;
                }
                return loggedIn(a);
            }
            case "/account/login/token":
                return ok(user(auth(r), r.need("token")));
            case "/account/login/google":
                r.need("id_token");
                return thirdLogin("google", r.need("google_user_id"));
            case "/account/login/facebook": {
                String id = r.need("facebook_user_id");
                r.need("access_token");
                return thirdLogin("facebook", id);
            }
            case "/account/login/twitter":
                r.need("oauth_token");
                r.need("oauth_token_secret");
                return thirdLogin("twitter", r.need("twitter_id"));
            case "/account/delete/cancel": {
                String cancel = r.need("cancel_token");
                Account a = find(x -> x.frozen && x.cancelToken.equals(cancel));
                if (a == null) {
                    throw new Fail(10009, "This account can't be unfrozen with this request");
                }
                a.frozen = false;
                a.cancelToken = "";
                a.deleteShow = "";
                a.unfreezeTime = System.currentTimeMillis() / 1000;
                tokens.values().removeIf(x -> x == a);
                return loggedIn(a);
            }
            case "/other/register": {
                String email = r.email("email");
                String pw = r.need("password");
                Account a = byEmail(email);
                if (a != null && a.verified) {
                    throw inUse(email);
                }
                if (a == null) {
                    a = newAccount();
                    a.email = email;
                }
                a.password = pw;
                registerMail(a);
                return new Reply(0, "A verification mail has been sent to " + email, null);
            }
            case "/other/register/resend": {
                String email = r.email("email");
                Account a = byEmail(email);
                if (a == null || a.verified) {
                    throw new Fail(10009, "No registration waits for verification with this email");
                }
                registerMail(a);
                return new Reply(0, "A verification mail has been sent to " + email, null);
            }
            case "/other/guest/check": {
                Account g = guestOf(r.need("uuid"));
                return ok(g == null ? JsonNull.INSTANCE : user(g, login(g)));
            }
            case "/other/password/forgot": {
                Account a = byEmail(r.email("email"));
                if (a == null || !a.verified) {
                    throw new Fail(10004, "No account uses this email");
                }
                return passwordMail(a, r.need("password"));
            }
            case "/other/password/change": {
                Account a = auth(r);
                if (!r.email("email").equals(a.email) || !a.verified) {
                    throw new Fail(10008, "This email does not belong to your account");
                }
                return passwordMail(a, r.need("password"));
            }
            case "/other/bind/guest/new": {
                Account a = auth(r);
                if (!a.guest) {
                    throw new Fail(10008, "Only a guest account can do this");
                }
                return bindRequest(a, "guest_new", r.email("email"), r.need("password"));
            }
            case "/other/bind/guest/exist": {
                Account a = auth(r);
                if (!a.guest) {
                    throw new Fail(10008, "Only a guest account can do this");
                }
                Account old = byEmail(r.email("email"));
                if (old == null || !old.verified) {
                    throw new Fail(10004, "No account uses this email");
                }
                if (!old.third.isEmpty()) {
                    throw new Fail(10008, "This email belongs to a " + old.third + " account and can't be bound");
                }
                return bindRequest(a, "guest_exist", old.email, null);
            }
            case "/other/bind/third": {
                Account a = auth(r);
                if (a.third.isEmpty() || a.email != null) {
                    throw new Fail(10008, "Only a third-party account without an email can do this");
                }
                return bindRequest(a, "third", r.email("email"), r.need("password"));
            }
            case "/other/bind/verified":
                return bindVerified(r);
            case "/pay/order/create": {
                Account a = auth(r);
                Order o = new Order();
                o.id = String.format(Locale.ROOT, "PO%08d", orders.size() + 1);
                o.openId = a.openId;
                for (String k : new String[]{"product_id", "amount", "cp_order_id"}) {
                    o.fields.addProperty(k, r.need(k));
                }
                for (String k : new String[]{"server_id", "role_id", "extra"}) {
                    o.fields.addProperty(k, r.opt(k));
                }
                orders.put(o.id, o);
                return ok(o.json(false));
            }
            case "/pay/order/verify": {
                Order o = orders.get(r.need("order_id"));
                String purchase = r.need("purchase_token");
                if (o == null) {
                    throw new Fail(10009, "Order not found");
                }
                if (o.purchaseToken != null) {
                    if (!o.purchaseToken.equals(purchase)) {
                        throw new Fail(10010, "This order is already paid");
                    }
                    return ok(o.json(false));
                }
                if (orders.values().stream().anyMatch(x -> purchase.equals(x.purchaseToken))) {
                    throw new Fail(10010, "This purchase was already used for another order");
                }
                o.purchaseToken = purchase;
                o.paidTime = System.currentTimeMillis() / 1000;
                return ok(o.json(true));
            }
            case "/config/collect/res": {
                JsonElement res = collectRes.get(r.need("game_channel_id"));
                r.need("type");
                if (res == null) {
                    throw new Fail(10009, "There are no resources for this channel");
                }
                return ok(res.deepCopy());
            }
            case "/oss/upload":
                return upload(r);
            default:
                if (p.startsWith("/cs/")) {
                    return ok(CsDesk.call(this, p.substring(3), r));
                }
                throw new Fail(404, "Not found: " + p);
        }
    }

    // ---------------------------------------------------------------- accounts

    /** An account: email, guest (by device uuid) or third-party; a bound email makes it loggable by email too. */
    static final class Account {
        String openId;
        long gameUserId;
        String email;
        String password = "";
        boolean verified;
        boolean guest;
        String guestUuid = "";
        String third = "";
        String thirdId = "";
        boolean frozen;
        String deleteShow = "";
        String cancelToken = "";
        long unfreezeTime;
    }

    /** A bind waiting for its mail link (confirmed) and then for bind/verified. */
    private static final class Pending {
        String kind;
        Account account;
        String password;
        boolean confirmed;
    }

    private Account newAccount() {
        Account a = new Account();
        a.openId = UUID.randomUUID().toString().replace("-", "");
        a.gameUserId = nextGameUserId++;
        accounts.add(a);
        return a;
    }

    private Account find(java.util.function.Predicate<Account> test) {
        return accounts.stream().filter(test).findFirst().orElse(null);
    }

    private Account byEmail(String email) {
        return find(a -> email.equals(a.email));
    }

    private Account guestOf(String uuid) {
        return find(a -> a.guest && a.guestUuid.equals(uuid));
    }

    private Reply thirdLogin(String platform, String id) {
        Account a = find(x -> x.third.equals(platform) && x.thirdId.equals(id));
        if (a == null) {
            a = newAccount();
            a.third = platform;
            a.thirdId = id;
        }
        return loggedIn(a);
    }

    /** The account of the form's token; refuses unknown tokens and frozen accounts. */
    Account auth(Req r) {
        Account a = tokens.get(r.need("token"));
        if (a == null) {
            throw new Fail(10002, "Your login has expired. Please log in again.");
        }
        if (a.frozen) {
            throw frozen(a);
        }
        return a;
    }

    /** A fresh token for the account (older ones stay valid). */
    private String login(Account a) {
        if (a.frozen) {
            throw frozen(a);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a);
        return token;
    }

    private Reply loggedIn(Account a) {
        return ok(user(a, login(a)));
    }

    private Fail frozen(Account a) {
        return new Fail(10011, "This account is waiting to be deleted", user(a, ""));
    }

    private static Fail inUse(String email) {
        return new Fail(10006, "The email " + email + " is already in use");
    }

    private JsonObject user(Account a, String token) {
        JsonObject u = new JsonObject();
        u.addProperty("open_id", a.openId);
        u.addProperty("token", token);
        u.addProperty("is_activation", a.email == null || a.verified ? 1 : 0);
        u.addProperty("is_guest", a.guest ? 1 : 0);
        u.addProperty("is_third", a.third.isEmpty() ? 0 : 1);
        u.addProperty("is_third_binding", !a.third.isEmpty() && a.email != null ? 1 : 0);
        u.addProperty("third_platform", a.third);
        u.addProperty("unfreeze_time", a.unfreezeTime);
        u.addProperty("account", a.email == null ? "" : a.email);
        u.addProperty("email", a.email == null ? "" : a.email);
        u.addProperty("game_user_id", a.gameUserId);
        u.addProperty("delete_time_client_show", a.deleteShow);
        u.addProperty("cancel_token", a.cancelToken);
        return u;
    }

    private Reply bindRequest(Account a, String kind, String email, String pw) {
        if (!kind.equals("guest_exist") && byEmail(email) != null) {
            throw inUse(email);
        }
        Pending p = new Pending();
        p.kind = kind;
        p.account = a;
        p.password = pw;
        pendings.put(email, p);
        mail(email, "bind", () -> {
            if (pendings.get(email) != p) {
                return null;
            }
            p.confirmed = true;
            return "Your email is verified. Go back to the game to finish binding it.";
        });
        return new Reply(0, "A verification mail has been sent to " + email, null);
    }

    /**
     * Applies a confirmed bind to the account named by open_id + game_user_id: it gets the email (and the
     * password given, or for guest_exist the password of the email's account, which is closed).
     */
    private Reply bindVerified(Req r) {
        String email = r.email("email");
        Pending p = pendings.get(email);
        if (p == null || !p.account.openId.equals(r.need("open_id")) || p.account.gameUserId != r.num("game_user_id")) {
            throw new Fail(10009, "No bind waits for this email");
        }
        if (!p.confirmed) {
            throw new Fail(10007, "Please open the link in the mail we sent to " + email + " first");
        }
        Account a = p.account;
        boolean bound = p.kind.startsWith("guest") ? !a.guest : a.email != null;
        if (bound || !accounts.contains(a)) {
            throw new Fail(10008, "This account is already bound to an email");
        }
        Account old = byEmail(email);
        if (p.kind.equals("guest_exist")) {
            if (old == null) {
                throw new Fail(10004, "No account uses this email");
            }
            a.password = old.password;
            accounts.remove(old);
            tokens.values().removeIf(x -> x == old);
            pendings.values().removeIf(x -> x.account == old);
        } else if (old != null) {
            throw inUse(email);
        } else {
            a.password = p.password;
        }
        pendings.remove(email);
        a.email = email;
        a.verified = true;
        a.guest = false;
        return loggedIn(a);
    }

    // ---------------------------------------------------------------- mail

    /** A kept mail; opening its link runs the action (null answer = the link is no longer valid). */
    private static final class Mail {
        long id;
        String to;
        String kind;
        String link;
        long time;
        Supplier<String> action;
    }

    private void mail(String to, String kind, Supplier<String> action) {
        Mail m = new Mail();
        m.id = mails.size() + 1;
        m.to = to;
        m.kind = kind;
        m.link = base + "mail/open/" + UUID.randomUUID().toString().replace("-", "");
        m.time = System.currentTimeMillis() / 1000;
        m.action = action;
        mails.add(m);
    }

    private void registerMail(Account a) {
        String email = a.email;
        mail(email, "register", () -> {
            if (!email.equals(a.email) || !accounts.contains(a)) {
                return null;
            }
            a.verified = true;
            return "Your email " + email + " is verified. You can log in now.";
        });
    }

    private Reply passwordMail(Account a, String pw) {
        String email = a.email;
        mail(email, "password", () -> {
            if (!email.equals(a.email) || !accounts.contains(a)) {
                return null;
            }
            a.password = pw;
            return "Your new password is set.";
        });
        return new Reply(0, "We have sent a mail to " + email + ". Open the link in it to set your new password.", null);
    }

    private JsonArray mailList(String to) {
        JsonArray list = new JsonArray();
        for (Mail m : mails) {
            if (m.to.equals(to)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", m.id);
                o.addProperty("to", m.to);
                o.addProperty("kind", m.kind);
                o.addProperty("link", m.link);
                o.addProperty("time", m.time);
                list.add(o);
            }
        }
        return list;
    }

    private Reply openMail(String key) {
        Mail m = mails.stream().filter(x -> x.link.endsWith("/" + key)).findFirst().orElse(null);
        if (m == null) {
            return html(404, "Unknown link", "This link is not known.");
        }
        String done = m.action.get();
        return done == null ? html(410, "Link expired", "This link is no longer valid.") : html(200, "Done", done);
    }

    // ---------------------------------------------------------------- pay, oss

    private static final class Order {
        String id;
        String openId;
        final JsonObject fields = new JsonObject();
        String purchaseToken;
        long paidTime;

        JsonObject json(boolean newDelivery) {
            JsonObject o = fields.deepCopy();
            o.addProperty("order_id", id);
            o.addProperty("open_id", openId);
            o.addProperty("status", purchaseToken == null ? 0 : 1);
            o.addProperty("purchase_token", purchaseToken == null ? "" : purchaseToken);
            o.addProperty("paid_time", paidTime);
            o.addProperty("new_delivery", newDelivery ? 1 : 0);
            return o;
        }
    }

    private static final class Upload {
        String type;
        byte[] bytes;
    }

    private Reply upload(Req r) {
        String name = r.fileName == null ? "" : r.fileName.toLowerCase(Locale.ROOT);
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        boolean image = r.fileType.startsWith("image/") || List.of(IMAGE_EXT).contains(ext);
        if (r.file == null || r.file.length == 0 || !image) {
            throw new Fail(10001, "Please choose an image to upload");
        }
        Upload u = new Upload();
        u.bytes = r.file;
        u.type = r.fileType.startsWith("image/") ? r.fileType : "image/" + (ext.equals(".jpg") ? "jpeg" : ext.substring(1));
        String key = (files.size() + 1) + (List.of(IMAGE_EXT).contains(ext) ? ext : ".jpg");
        files.put(key, u);
        JsonObject o = new JsonObject();
        o.addProperty("url", base + "oss/files/" + key);
        return ok(o);
    }

    // ---------------------------------------------------------------- cs state (used by CsDesk)

    List<CsDesk.Problem> problems() {
        return problems;
    }

    List<CsDesk.Msg> msgs() {
        return msgs;
    }

    // ---------------------------------------------------------------- replies

    static Reply ok(JsonElement data) {
        return new Reply(0, "success", data);
    }

    private static Reply html(int http, String title, String text) {
        String t = text.replace("&", "&amp;").replace("<", "&lt;");
        Reply r = new Reply("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h1>" + title + "</h1><p>" + t + "</p></body></html>")
                .getBytes(StandardCharsets.UTF_8));
        r.http = http;
        return r;
    }

    /** A reply: the JSON envelope, or raw bytes (pages, files). */
    static final class Reply {
        int http = 200;
        String type = "application/json; charset=utf-8";
        int code;
        String msg;
        JsonElement data;
        byte[] raw;

        Reply(int code, String msg, JsonElement data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }

        Reply(String type, byte[] raw) {
            this.type = type;
            this.raw = raw;
        }

        String json() {
            JsonObject o = new JsonObject();
            o.addProperty("code", code);
            o.addProperty("msg", msg);
            o.add("data", data == null ? JsonNull.INSTANCE : data);
            return o.toString();
        }
    }

    /** A failed call: a non-zero code and a message the user sees (data only for 10011). */
    static final class Fail extends RuntimeException {
        final int code;
        final JsonElement data;

        Fail(int code, String msg) {
            this(code, msg, null);
        }

        Fail(int code, String msg, JsonElement data) {
            super(msg, null, false, false);
            this.code = code;
            this.data = data;
        }
    }

    /** A request: method, path and the form (query + url-encoded or multipart body, one file part at most). */
    static final class Req {
        boolean get;
        String path;
        final Map<String, List<String>> form = new HashMap<>();
        String fileName;
        String fileType = "";
        byte[] file;

        static Req read(HttpExchange ex) throws IOException {
            Req r = new Req();
            r.get = ex.getRequestMethod().equals("GET");
            r.path = ex.getRequestURI().getPath();
            r.parse(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                r.multipart(body, "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            } else {
                r.parse(new String(body, StandardCharsets.UTF_8));
            }
            return r;
        }

        private void parse(String s) {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                add(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        private void multipart(byte[] body, String boundary) {
            String s = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : s.split(java.util.regex.Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) {
                    continue;
                }
                String head = part.substring(0, h);
                String data = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
                String name = head.replaceAll("(?is).*?;\\s*name=\"([^\"]*)\".*", "$1");
                if (head.matches("(?is).*filename=\".*")) {
                    fileName = head.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1");
                    fileType = head.matches("(?is).*content-type:.*")
                            ? head.replaceAll("(?is).*content-type:\\s*([^\\r\\n;]+).*", "$1").trim() : "";
                    file = bytes;
                } else {
                    add(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        private void add(String k, String v) {
            form.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }

        String opt(String k) {
            List<String> v = form.get(k);
            return v == null || v.isEmpty() ? "" : v.get(0);
        }

        List<String> all(String k) {
            return form.getOrDefault(k, List.of());
        }

        String need(String k) {
            String v = opt(k);
            if (v.isEmpty()) {
                throw new Fail(10001, "Missing " + k.replace('_', ' '));
            }
            return v;
        }

        long num(String k) {
            try {
                return Long.parseLong(need(k).trim());
            } catch (NumberFormatException e) {
                throw new Fail(10001, "Not a number: " + k.replace('_', ' '));
            }
        }

        String email(String k) {
            String e = need(k).trim().toLowerCase(Locale.ROOT);
            if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new Fail(10001, "Please enter a valid email address");
            }
            return e;
        }
    }
}
