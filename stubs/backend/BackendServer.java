// Stand-in for the site's API server: the app's account, area, certification and version calls, state in memory.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    // Same rule as RegisterActivity.isMobileNO.
    private static final Pattern PHONE = Pattern.compile("^((13[0-9])|(14[579])|(15[0-35-9])|(18[0-9])|(17[0135678])|(16[0-9])|(19[0-9]))\\d{8}$");
    private static final String AGREEMENT = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>注册协议</title></head><body>"
            + "<h2>用户注册协议</h2><p>一、用户应提供真实、准确的注册信息，并妥善保管账号和密码。</p>"
            + "<p>二、用户不得利用本平台发布违法或侵权内容，不得干扰平台的正常运行。</p>"
            + "<p>三、平台依法保护用户的个人信息，未经同意不向第三方提供。</p>"
            + "<p>四、点击同意即表示您已阅读并接受本协议的全部条款。</p></body></html>";

    private final HttpServer server;
    private final String version;
    private final String data;
    private final Path photos;
    private final Random random = new Random();
    private final Map<String, String> codes = new ConcurrentHashMap<>();     // phone -> last code
    private final Map<String, String[]> members = new ConcurrentHashMap<>(); // name -> {password, email, phone}
    private final Set<String> resetAllowed = ConcurrentHashMap.newKeySet();
    private final Map<String, String> auths = new ConcurrentHashMap<>();     // name -> record

    private BackendServer(int port, String appVersion) throws IOException {
        version = appVersion;
        try (InputStream in = BackendServer.class.getResourceAsStream("areas.json")) {
            data = new String(in.readAllBytes(), UTF_8);
        }
        photos = Files.createTempDirectory("backend-photos");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", "error".getBytes(UTF_8));
            }
        });
        server.start();
    }

    public static BackendServer start(int port, String appVersion) {
        try {
            return new BackendServer(port, appVersion);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code sent to that phone (as printed on the console). */
    public String smsCode(String phone) {
        return codes.get(phone);
    }

    /** The stored password of a member, or null. */
    public String password(String username) {
        String[] m = members.get(username);
        return m == null ? null : m[0];
    }

    /** The certification record of a member: name, cityid, areaid, schoolid, detailaddress, photo file; or null. */
    public String authRecord(String username) {
        return auths.get(username);
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "1.0.0");
        System.out.println("后台已启动: " + s.getUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/article/detail/14_1")) {
            send(ex, 200, "text/html; charset=utf-8", AGREEMENT.getBytes(UTF_8));
            return;
        }
        if (path.equals("/download/app.apk")) {
            ByteArrayOutputStream apk = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(apk)) {
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write(version.getBytes(UTF_8));
            }
            send(ex, 200, "application/vnd.android.package-archive", apk.toByteArray());
            return;
        }
        if (!path.startsWith("/mobile/api/") || !"POST".equals(ex.getRequestMethod())) {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            return;
        }
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p, files);
        } else {
            for (String pair : new String(body, UTF_8).split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
            }
        }
        String name = p.getOrDefault("username", ""), phone = p.getOrDefault("telphone", "");
        String[] m = members.get(name);
        String r;
        switch (path.substring(12)) {
            case "sendRegisterSms":
                r = PHONE.matcher(phone).matches() ? sendCode(phone) : fail("手机号格式不正确");
                break;
            case "registerMember":
                if (!p.getOrDefault("code", "").equals(codes.get(phone))) r = fail("验证码错误");
                else if (name.isEmpty() || m != null) r = fail("用户名已存在");
                else if (!p.getOrDefault("password", "").equals(p.get("confirmpassword"))) r = fail("两次密码不一致");
                else {
                    codes.remove(phone);
                    members.put(name, new String[]{p.get("password"), p.get("email"), phone});
                    r = ok("注册成功", "null");
                }
                break;
            case "sendforgetSms":
                r = m != null && m[2].equals(phone) ? sendCode(phone) : fail("用户名或手机号不存在");
                break;
            case "forgotMember":
                if (m == null || !m[2].equals(phone)) r = fail("用户名或手机号不存在");
                else if (!p.getOrDefault("code", "").equals(codes.get(phone))) r = fail("验证码错误");
                else {
                    codes.remove(phone);
                    resetAllowed.add(name);
                    r = ok("验证成功", "null");
                }
                break;
            case "resetPwd":
                if (m == null || !resetAllowed.contains(name)) r = fail("请先验证手机号");
                else if (!p.getOrDefault("password", "").equals(p.get("confirmpassword"))) r = fail("两次密码不一致");
                else {
                    resetAllowed.remove(name);
                    m[0] = p.get("password");
                    r = ok("密码修改成功", "null");
                }
                break;
            case "getAreaList":
                int s = data.indexOf("\"schools\"");
                r = ok("获取成功", data.substring(data.indexOf('['), data.lastIndexOf(']', s) + 1));
                break;
            case "findSchoolByArea":
                StringBuilder list = new StringBuilder();
                Matcher sm = Pattern.compile("\\{[^{}]*\"area\"\\s*:\\s*\"([^\"]*)\"[^{}]*\\}").matcher(data);
                while (sm.find()) {
                    if (sm.group(1).equals(p.get("label"))) list.append(list.length() > 0 ? "," : "").append(sm.group());
                }
                r = ok("获取成功", "[" + list + "]");
                break;
            case "authenticationMember":
                String[] keys = {"name", "cityid", "areaid", "schoolid", "detailaddress"};
                StringBuilder rec = new StringBuilder();
                boolean full = files.containsKey("file");
                for (String k : keys) {
                    full &= !p.getOrDefault(k, "").isEmpty();
                    rec.append(p.get(k)).append(',');
                }
                if (m == null) r = fail("用户不存在");
                else if (!full) r = fail("认证信息不完整");
                else {
                    Path photo = Files.write(photos.resolve(name.hashCode() + "-" + System.nanoTime() + ".jpg"), files.get("file"));
                    auths.put(name, rec.append(photo).toString());
                    r = ok("认证信息已提交", "null");
                }
                break;
            case "getAppVersion":
                r = ok("获取成功", "{\"version\":" + q(version) + ",\"appurl\":" + q(getUrl() + "/download/app.apk") + "}");
                break;
            default:
                send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
                return;
        }
        send(ex, 200, "application/json; charset=utf-8", r.getBytes(UTF_8));
    }

    private String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("短信验证码 " + phone + ": " + code);
        return ok("验证码已发送", "null");
    }

    // Splits a multipart body; bytes are kept 1:1 through ISO-8859-1, text fields are UTF-8.
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        for (String part : new String(body, ISO_8859_1).split("--" + Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (h < 0 || !n.find() || n.start() > h) continue;
            byte[] value = part.substring(h + 4, Math.max(h + 4, part.length() - 2)).getBytes(ISO_8859_1);
            if (part.substring(0, h).contains("filename=")) files.put(n.group(1), value);
            else p.put(n.group(1), new String(value, UTF_8));
        }
    }

    private static String ok(String msg, String data) {
        return "{\"code\":\"1\",\"msg\":" + q(msg) + ",\"data\":" + data + "}";
    }

    private static String fail(String msg) {
        return "{\"code\":\"0\",\"msg\":" + q(msg) + ",\"data\":null}";
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
