// Stand-in for the loyalty app's HTTP/JSON server (the {base}{Action} API QueryService calls), for local runs and tests.
// Run: java stubs/loyalty-server/LoyaltyServer.java [port] [seed file]. State lives in memory, seeded from seed.txt.
// Rules: 1 point = RM1 cash; an approved receipt adds its points to the balance at its merchant, a pending one counts
// as floating points (TotalPoint "0.00" until approved); a redemption deducts its points there.
package loyaltyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class LoyaltyServer implements HttpHandler {
    private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    // request parameter -> stored profile key (SignUp, UpdateMember)
    private static final String[] P = {"identityType", "identityNo", "title", "name", "gender", "race", "dob", "address", "postcode", "city", "state", "country", "nationality", "maritalStatus", "mobilePhone", "email", "position", "profession"};
    private static final String[] K = {"IdentityType", "IdentityNo", "Title", "MemberName", "Gender", "Race", "BirthDate", "Address", "PostCode", "City", "State", "Country", "Nationality", "MaritalStatus", "MobilePhone", "Email", "Position", "Profession"};
    private static final String RECEIPT = "MemberId SalesId SalesDate TotalFinalAmount TotalPoint ReceiptNo Merchant ReceiptDate ProcessDate Status Reason ImageUrl1 ImageUrl2 ImageUrl3";
    private static final String GIFT = "GiftID GiftName Category Description TermsNConditions StartDate EndDate ImageUrl PointNeeded TotalRedeemed";
    private static final String MERCHANT = "MerchantHQID CompanyName StartDate EndDate Address PostCode City State Telephone Email Industry IndustrySub ImageUrl";
    private static final String OUTLET = "MerchantID CompanyName Address PostCode City State Telephone Email Industry IndustrySub ImageUrl";

    private final Map<String, List<Map<String, String>>> t = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<String> urls = new ArrayList<>();
    private HttpServer server;
    private String host = "";
    private int seq = 1000;

    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static void main(String[] a) throws IOException {
        LoyaltyServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080, Paths.get(a.length > 1 ? a[1] : "stubs/loyalty-server/seed.txt"));
        System.out.println(s.baseUrl());
    }

    public static LoyaltyServer start(int port, Path seed) throws IOException {
        LoyaltyServer s = new LoyaltyServer();
        s.load(seed);
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/", s);
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/PM3/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Profile keys as in GetMemberDetails, plus password, pin, mobileId (last sent) and device; null if unknown. */
    public synchronized Map<String, String> member(String email) {
        Map<String, String> m = first("member", "Email", email);
        return m == null ? null : new HashMap<>(m);
    }

    /** Each MemberPlatform call of the member as "functionName mobileId". */
    public synchronized List<String> platformCalls(String email) {
        List<String> l = new ArrayList<>();
        for (Map<String, String> r : where("platform", "MemberId", first("member", "Email", email).get("MemberId"))) l.add(r.get("call"));
        return l;
    }

    /** Path and query of each request, in order. */
    public synchronized List<String> urls() {
        return new ArrayList<>(urls);
    }

    /** Balance points (= cash) of the member at the merchant HQ; merchantHQId null = all merchants. */
    public synchronized BigDecimal balance(String email, String merchantHQId) {
        return bal(first("member", "Email", email).get("MemberId"), merchantHQId)[0];
    }

    private void load(Path seed) throws IOException {
        Map<String, String[]> cols = new HashMap<>();
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] v = line.split("\\|", -1);
            if (v[0].startsWith("@")) {
                cols.put(v[0].substring(1), v);
                continue;
            }
            String[] c = cols.get(v[0]);
            Map<String, String> r = new HashMap<>();
            for (int i = 1; i < c.length; i++) r.put(c[i], i < v.length ? v[i] : "");
            rows(v[0]).add(r);
        }
        for (Map<String, String> o : rows("outlet")) {
            Map<String, String> mc = first("merchant", "MerchantHQID", o.get("MerchantHQID"));
            for (String k : "Industry IndustrySub ImageUrl StartDate EndDate".split(" ")) o.putIfAbsent(k, mc.get(k));
        }
        for (Map<String, String> d : rows("device")) d.put("MerchantHQID", first("outlet", "MerchantID", d.get("MerchantID")).get("MerchantHQID"));
        for (Map<String, String> m : rows("member")) {
            for (String k : "pin mobileId device".split(" ")) m.putIfAbsent(k, "");
        }
    }

    @Override
    public synchronized void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getRawPath();
        urls.add(x.getRequestURI().toString());
        host = "http://" + x.getRequestHeaders().getFirst("Host");
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        InputStream is = x.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = is.read(buf)) > 0; ) in.write(buf, 0, n);
        byte[] out;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/images/")) {
            out = image(path.substring(8));
            type = out.length > 0 && out[0] == (byte) 0xFF ? "image/jpeg" : "image/png";
        } else {
            Map<String, String> p = new HashMap<>();
            parse(x.getRequestURI().getRawQuery(), p, false);
            parse(new String(in.toByteArray(), StandardCharsets.ISO_8859_1), p, true);
            String body;
            try {
                body = act(path.substring(path.lastIndexOf('/') + 1), p);
            } catch (Fail f) {
                body = reply(f.code, f.getMessage());
            } catch (Exception e) {
                body = reply("99", e.toString());
            }
            out = body.getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(200, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    private String act(String a, Map<String, String> p) {
        Map<String, String> cfg = rows("config").get(0);
        if (!cfg.get("wsKey").equals(p.get("wsKey")) || !cfg.get("clientCode").equals(p.get("clientCode")))
            throw new Fail("01", "Invalid wsKey or clientCode");
        String now = LocalDateTime.now().format(FMT);
        List<Map<String, String>> list = where("list", "Action", a);
        if (!list.isEmpty()) return ok(pick(list, "ID Descr"));
        switch (a) {
            case "SignUp": {
                if (first("member", "Email", p.get("email")) != null) throw new Fail("04", "Email is already registered");
                Map<String, String> m = new HashMap<>();
                profile(m, p);
                m.put("MemberId", "MB" + (++seq));
                m.put("password", p.get("password"));
                for (String k : "pin mobileId device".split(" ")) m.put(k, "");
                rows("member").add(m);
                return ok(new ArrayList<>());
            }
            case "Login": {
                Map<String, String> m = first("member", "Email", p.get("loginId"));
                if (m == null || !m.get("password").equals(p.get("password"))) throw new Fail("03", "Invalid email or password");
                BigDecimal[] b = bal(m.get("MemberId"), null);
                return ok(row("MemberId", m.get("MemberId"), "MemberName", m.get("MemberName"), "AvailablePoint", f(b[0]), "FloatingPoint", f(b[1]), "PINExists", pinExists(m)));
            }
            case "UpdateMember": {
                Map<String, String> m = first("member", "MemberId", p.get("memberId"));
                if (m == null) throw new Fail("02", "Member " + p.get("memberId") + " not found");
                Map<String, String> other = first("member", "Email", p.get("email"));
                if (other != null && other != m) throw new Fail("04", "Email is already registered");
                profile(m, p);
                return ok(new ArrayList<>());
            }
        }
        Map<String, String> m = first("member", "Email", p.get("userName"));
        if (m == null) throw new Fail("02", "Email " + p.get("userName") + " is not registered");
        String mid = m.get("MemberId"), hq = p.get("merchantHQId");
        switch (a) {
            case "ForgotPassword":
                return reply("00", "Password reset instructions have been sent to " + m.get("Email"));
            case "UpdatePassword":
                if (!m.get("password").equals(p.get("oldPassword"))) throw new Fail("05", "Old password is incorrect");
                m.put("password", p.get("newPassword"));
                return ok(new ArrayList<>());
            case "UpdatePIN":
                if ("1".equals(p.get("PINExists")) && !m.get("pin").equals(p.get("oldPIN"))) throw new Fail("06", "Old PIN is incorrect");
                m.put("pin", p.get("newPIN"));
                return ok(new ArrayList<>());
            case "MemberPlatform":
                m.put("mobileId", p.getOrDefault("mobileId", ""));
                m.put("device", p.get("platform") + " " + p.get("platformVer") + " " + p.get("manufacturer") + " " + p.get("model") + " " + p.get("appVer") + " " + p.get("sdkVer"));
                rows("platform").add(row("MemberId", mid, "call", p.get("functionName") + " " + p.get("mobileId")));
                return ok(new ArrayList<>());
            case "GetMemberDetails":
                return ok(pick(m, "MemberId IdentityType IdentityNo Title MemberName Race BirthDate Address PostCode City State Country Nationality Gender MobilePhone Email Position Profession MaritalStatus"));
            case "MemberInquiry": {
                BigDecimal[] b = bal(mid, null);
                Map<String, String> r = pick(m, "MemberId MemberName IdentityType IdentityNo BirthDate Gender Race");
                r.putAll(row("BalancePoint", f(b[0]), "BalanceCash", f(b[0]), "FloatingPoint", f(b[1]), "PINExists", pinExists(m), "ExpiringPoint", "0.00", "ServerDate", now));
                return ok(r);
            }
            case "Reward": {
                BigDecimal amount = n(p.get("amount"));
                String id = "S" + (++seq);
                Map<String, String> r = row("MemberId", mid, "SalesId", id, "SalesDate", now, "TotalFinalAmount", f(amount), "Points", f(amount.setScale(0, RoundingMode.DOWN)), "Status", "P");
                for (int i = 1; i <= 3; i++) {
                    String img = p.get("image" + i);
                    if (img == null || img.isEmpty()) continue;
                    byte[] bytes = Base64.getMimeDecoder().decode(img);
                    String name = "upload-" + id + "-" + i + (bytes.length > 0 && bytes[0] == (byte) 0xFF ? ".jpg" : ".png");
                    images.put(name, bytes);
                    r.put("ImageUrl" + i, "{host}/images/" + name);
                }
                rows("receipt").add(r);
                return ok(pick(rc(r), "MemberId SalesId SalesDate TotalFinalAmount TotalPoint"));
            }
            case "GetTransactionLog":
                return ok(receipts(where("receipt", "MemberId", mid), RECEIPT));
            case "GetTransactionSingle": {
                Map<String, String> r = first("receipt", "MemberId", mid, "SalesId", p.get("salesID"));
                if (r == null) throw new Fail("10", "Receipt not found");
                return ok(pick(rc(r), RECEIPT));
            }
            case "GetApprovedLog":
                return ok(receipts(where("receipt", "MemberId", mid, "MerchantHQID", hq, "Status", "A"), "SalesId ReceiptNo MerchantName SalesDate ReceiptDate ProcessDate TotalFinalAmount TotalPoint ImageUrl1 ImageUrl2 ImageUrl3"));
            case "GetRedeemLog":
                return ok(pick(where("redeem", "MemberId", mid, "MerchantHQID", hq), "RedeemID GiftName ImageUrl MerchantName RedeemDate RedeemedPoint RedeemedCash RedemptionType"));
            case "MemberPoint": {
                List<Map<String, String>> l = new ArrayList<>();
                for (Map<String, String> mc : rows("merchant")) {
                    String h = mc.get("MerchantHQID");
                    if (first("receipt", "MemberId", mid, "MerchantHQID", h, "Status", "A") == null && first("redeem", "MemberId", mid, "MerchantHQID", h) == null) continue;
                    BigDecimal[] b = bal(mid, h);
                    Map<String, String> r = pick(mc, "MerchantHQID CompanyName ImageUrl");
                    r.putAll(row("BalancePoint", f(b[0]), "BalanceCash", f(b[0]), "FloatingPoint", f(b[1]), "ExpiringPoint", "0.00"));
                    l.add(r);
                }
                return ok(l);
            }
            case "MerchantList":
                return ok(pick(rows("merchant"), MERCHANT + " Description"));
            case "OutletList":
                return ok(pick(where("outlet", "MerchantHQID", hq), OUTLET + " StartDate EndDate"));
            case "MerchantGiftList":
                return ok(gifts(where("gift", "MerchantHQID", hq)));
            case "GiftDetails": {
                Map<String, String> g = first("gift", "GiftID", p.get("giftId"));
                if (g == null) throw new Fail("08", "Gift not found");
                return reply("00", "Success", "Gift", gifts(Collections.singletonList(g)),
                        "Merchant", pick(where("merchant", "MerchantHQID", g.get("MerchantHQID")), MERCHANT),
                        "Outlet", pick(where("outlet", "MerchantHQID", g.get("MerchantHQID")), OUTLET));
            }
            case "RedemptionInquiry": {
                Map<String, String> d = first("device", "QR", p.get("enData"));
                if (d == null) throw new Fail("07", "Invalid merchant QR code");
                BigDecimal[] b = bal(mid, d.get("MerchantHQID"));
                Map<String, String> r = pick(first("merchant", "MerchantHQID", d.get("MerchantHQID")), "MerchantHQID CompanyName StartDate EndDate Address PostCode City State Telephone Email ImageUrl");
                r.putAll(pick(d, "MerchantID MerchantDeviceID RedemptionType"));
                r.putAll(row("MemberBalPoint", f(b[0]), "MemberBalCash", f(b[0])));
                return ok(r);
            }
            case "Redemption": {
                Map<String, String> d = first("device", "MerchantDeviceID", p.get("merchantDeviceId"));
                if (d == null) throw new Fail("07", "Unknown merchant device");
                if (m.get("pin").isEmpty() || !m.get("pin").equals(p.get("redemptionPIN"))) throw new Fail("48", "Incorrect redemption PIN");
                if (!d.get("PIN").equals(p.get("merchantPIN"))) throw new Fail("49", "Incorrect merchant PIN");
                String h = d.get("MerchantHQID"), type = p.get("redemptionType");
                Map<String, String> r = row("RedeemID", "R" + (++seq), "MemberId", mid, "MerchantHQID", h, "MerchantID", d.get("MerchantID"), "MerchantDeviceID", d.get("MerchantDeviceID"),
                        "MerchantName", first("merchant", "MerchantHQID", h).get("CompanyName"), "RedeemDate", now, "RedemptionType", type, "GiftID", "", "GiftName", "", "ImageUrl", "");
                BigDecimal points;
                if ("GIFT".equalsIgnoreCase(type)) {
                    Map<String, String> g = first("gift", "GiftID", p.get("giftId"), "MerchantHQID", h);
                    if (g == null) throw new Fail("08", "Gift not found at this merchant");
                    points = n(g.get("PointNeeded"));
                    r.putAll(pick(g, "GiftID GiftName ImageUrl"));
                    r.put("RedeemedCash", "0.00");
                } else {
                    points = n(p.get("amount"));
                    r.put("RedeemedCash", f(points));
                }
                if (points.signum() <= 0) throw new Fail("09", "Invalid amount");
                BigDecimal balance = bal(mid, h)[0];
                if (points.compareTo(balance) > 0) throw new Fail("51", "Insufficient balance: " + f(balance) + " points available");
                r.put("RedeemedPoint", f(points));
                rows("redeem").add(r);
                String left = f(balance.subtract(points));
                Map<String, String> o = pick(r, "RedeemID GiftName RedeemedPoint RedeemedCash");
                o.putAll(row("BalancePoint", left, "BalanceCash", left, "ServerDate", now));
                return ok(o);
            }
        }
        throw new Fail("99", "Unknown action " + a);
    }

    private void profile(Map<String, String> m, Map<String, String> p) {
        for (int i = 0; i < P.length; i++) if (p.containsKey(P[i])) m.put(K[i], P[i].equals("dob") ? dob(p.get(P[i])) : p.get(P[i]));
    }

    // "1990-1-5" or "1990-01-05..." -> "1990-01-05 00:00:00"
    private static String dob(String s) {
        String[] d = s.split("\\D+");
        if (d.length < 3 || d[0].length() != 4) return s;
        return String.format("%s-%02d-%02d 00:00:00", d[0], Integer.parseInt(d[1]), Integer.parseInt(d[2]));
    }

    private static String pinExists(Map<String, String> m) {
        return m.get("pin").isEmpty() ? "0" : "1";
    }

    // {approved points less redeemed points, pending points} of the member, at one merchant HQ or all (hq null)
    private BigDecimal[] bal(String mid, String hq) {
        BigDecimal pts = BigDecimal.ZERO, pending = BigDecimal.ZERO;
        for (Map<String, String> r : where("receipt", "MemberId", mid)) {
            if (hq != null && !hq.equalsIgnoreCase(r.get("MerchantHQID"))) continue;
            if ("A".equals(r.get("Status"))) pts = pts.add(n(r.get("Points")));
            if ("P".equals(r.get("Status"))) pending = pending.add(n(r.get("Points")));
        }
        for (Map<String, String> r : where("redeem", "MemberId", mid))
            if (hq == null || hq.equalsIgnoreCase(r.get("MerchantHQID"))) pts = pts.subtract(n(r.get("RedeemedPoint")));
        return new BigDecimal[]{pts, pending};
    }

    private Map<String, String> rc(Map<String, String> r) {
        Map<String, String> o = new HashMap<>(r);
        Map<String, String> mc = first("merchant", "MerchantHQID", r.get("MerchantHQID"));
        o.put("Merchant", mc == null ? "" : mc.get("CompanyName"));
        o.put("MerchantName", o.get("Merchant"));
        o.put("TotalPoint", "A".equals(r.get("Status")) ? f(n(r.get("Points"))) : "0.00");
        return o;
    }

    private List<Map<String, String>> receipts(List<Map<String, String>> l, String keys) {
        List<Map<String, String>> o = new ArrayList<>();
        for (Map<String, String> r : l) o.add(pick(rc(r), keys));
        return o;
    }

    private List<Map<String, String>> gifts(List<Map<String, String>> l) {
        List<Map<String, String>> o = new ArrayList<>();
        for (Map<String, String> g : l) {
            Map<String, String> r = pick(g, GIFT);
            r.put("PointNeeded", f(n(g.get("PointNeeded"))));
            r.put("TotalRedeemed", String.valueOf(where("redeem", "GiftID", g.get("GiftID")).size()));
            o.add(r);
        }
        return o;
    }

    private List<Map<String, String>> rows(String kind) {
        return t.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    // rows of kind whose keys equal (ignoring case) the given values; a null value matches nothing
    private List<Map<String, String>> where(String kind, String... kv) {
        List<Map<String, String>> l = new ArrayList<>();
        outer:
        for (Map<String, String> r : rows(kind)) {
            for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] == null || !kv[i + 1].equalsIgnoreCase(r.get(kv[i]))) continue outer;
            l.add(r);
        }
        return l;
    }

    private Map<String, String> first(String kind, String... kv) {
        List<Map<String, String>> l = where(kind, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    private static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    private static Map<String, String> pick(Map<String, String> m, String keys) {
        Map<String, String> o = new LinkedHashMap<>();
        for (String k : keys.split(" ")) o.put(k, m.get(k) == null ? "" : m.get(k));
        return o;
    }

    private static List<Map<String, String>> pick(List<Map<String, String>> l, String keys) {
        List<Map<String, String>> o = new ArrayList<>();
        for (Map<String, String> m : l) o.add(pick(m, keys));
        return o;
    }

    private static String f(BigDecimal b) {
        return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static BigDecimal n(String s) {
        return s == null || s.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(s.trim().replace(",", ""));
    }

    private String ok(Map<String, String> r) {
        return ok(Collections.singletonList(r));
    }

    private String ok(List<Map<String, String>> rows) {
        return reply("00", "Success", "Data", rows);
    }

    // {"ResponseCode":..,"Message":..,<name>:[{..}],..}; no arrays given = "Data":[]
    @SuppressWarnings("unchecked")
    private String reply(String code, String msg, Object... arrays) {
        StringBuilder b = new StringBuilder("{\"ResponseCode\":").append(js(code)).append(",\"Message\":").append(js(msg));
        if (arrays.length == 0) arrays = new Object[]{"Data", new ArrayList<>()};
        for (int i = 0; i < arrays.length; i += 2) {
            b.append(',').append(js((String) arrays[i])).append(":[");
            String sep = "";
            for (Map<String, String> r : (List<Map<String, String>>) arrays[i + 1]) {
                b.append(sep).append('{');
                sep = "";
                for (Map.Entry<String, String> e : r.entrySet()) {
                    b.append(sep).append(js(e.getKey())).append(':').append(js(e.getValue()));
                    sep = ",";
                }
                b.append('}');
                sep = ",";
            }
            b.append(']');
        }
        return b.append('}').toString();
    }

    private String js(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.replace("{host}", host).toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c == 0x2028 || c == 0x2029) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    // Splits on & and =; decodes %XX leniently (bad escapes stay as is), '+' as space only for form bodies.
    private static void parse(String s, Map<String, String> p, boolean form) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            p.put(dec(i < 0 ? kv : kv.substring(0, i), form), i < 0 ? "" : dec(kv.substring(i + 1), form));
        }
    }

    private static String dec(String s, boolean form) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+' && form) b.write(' ');
            else if (c < 256) b.write(c);
            else {
                byte[] u = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                b.write(u, 0, u.length);
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    // an uploaded receipt image, else a generated 48x48 PNG coloured by name
    private byte[] image(String name) throws IOException {
        if (images.containsKey(name)) return images.get(name);
        BufferedImage im = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = (name.hashCode() | 0x404040) & 0xFFFFFF;
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) im.setRGB(x, y, (x / 8 + y / 8) % 2 == 0 ? rgb : 0xFFFFFF);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(im, "png", o);
        return o.toByteArray();
    }
}
