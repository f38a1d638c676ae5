// Part of the server stand-in: config, tokens, sign-in (login, register, forgotten password), banners, articles, QR promos, merchant promos, push registration.
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings: provider=0 (config_value; the app then searches flights on the booking API instead of socket.io,
 * default 1), version_code / version_name / force_update (what config announces; default the app's own 1),
 * misc_offline=1 (the banner, article and QR promo lists answer 404, as when that service is down).
 */
final class MiscApi {
    private MiscApi() { }

    /** Push registrations received: device id to {registeredId, email}. */
    static final Map<String, String[]> PUSH = new ConcurrentHashMap<>();
    static final Map<String, Integer> VIEWS = new ConcurrentHashMap<>();
    /** qr_code, promo id, name, per day, in all. */
    static final String[][] MERCHANTS = {{"MRC-KOPI", "mp1", "Gratis Kopi Susu", "3", "10"}, {"MRC-ROTI", "mp2", "Diskon Roti 20%", "1", "1"}};
    /** Redemptions: promo id to the device ids, and promo id + date to the count of that day. */
    static final Map<String, List<String>> REDEEMED = new ConcurrentHashMap<>();
    static final Map<String, Integer> TODAY = new ConcurrentHashMap<>();
    static final String[] TOPICS = {"Pantai", "Kuliner", "Museum", "Pasar malam", "Gunung", "Air terjun"};
    static final int ARTICLES = 12, PER_PAGE = 5;
    /** An article's action button: link_type and its label, by article number modulo 3. */
    static final String[][] LINKS = {{"promo", "Lihat promo"}, {"flight", "Cari tiket pesawat"}, {"hotel", "Cari hotel"}};

    /** Each banner's promo code and the products it is for (the first is where its button leads). */
    static final String[][] BANNERS = {{"HEMAT50", "flight"}, {"DISKON10", "flight", "hotel"}, {"HOTELASIK", "hotel"}};

    static Map<String, Object> banner(Req r, String[] promo) throws Exception {
        String code = promo[0];
        return Req.obj("judul", "Promo " + code, "promo_code", code, "promo_value", code.equals("DISKON10") ? "10%" : "Rp " + (code.equals("HEMAT50") ? "50.000" : "75.000"),
                "uri", "promo-" + code.toLowerCase(), "url", r.url("/promo/" + code.toLowerCase()), "link_type", promo[1],
                "image", r.image("banner_" + code), "image_small", r.image("banner_small_" + code), "image_long", r.image("banner_long_" + code),
                "short_description_mobile", "Pakai kode " + code, "description_mobile", "<p>Pakai kode <b>" + code + "</b> saat membayar.</p>",
                "description", "Pakai kode " + code, "date_description", "Berlaku hingga " + LocalDate.now().plusMonths(1),
                "syarat_ketentuan", "<ul><li>Berlaku untuk semua pengguna</li></ul>", "tanpa_syarat", "0",
                "promo_ladies", code.equals(StubServer.setting("banner_auto", "")) ? 1 : 0, // the code checkout applies by itself
                "promo_ladies_code", code.equals(StubServer.setting("banner_auto", "")) ? code : "", "product", Arrays.asList(promo).subList(1, promo.length));
    }

    static Map<String, Object> article(Req r, int i) throws Exception {
        String place = HotelApi.PLACES[i % HotelApi.PLACES.length][0];
        return Req.obj("article_public_id", "art" + i, "article_title", TOPICS[i % TOPICS.length] + " terbaik di " + place,
                "article_uri", "artikel-" + i, "thumbnail_img", r.image("article_" + i), "views", 100 + i * 7 + VIEWS.getOrDefault("art" + i, 0),
                "created_at", LocalDate.of(2017, 1 + i % 12, 1 + i).toString() + " 08:00:00", "priority", i < 2 ? 1 : 0);
    }

    static Map<String, Object> qrPromo(Req r, int i) throws Exception {
        String place = HotelApi.PLACES[i][0];
        return Req.obj("page_public_id", "qr" + i, "title", "Promo QR " + place, "image", r.image("qr_" + i),
                "promo_period", "1 - 30 " + LocalDate.now().getMonth(), "location", place, "description", "<p>Pindai kode QR di gerai mitra di " + place + ".</p>",
                "how_to_use", "<ol><li>Buka menu QR</li><li>Pindai kode di kasir</li></ol>", "terms_condition", "<ul><li>Satu kali per perangkat</li></ul>");
    }

    /** What a merchant's promo looks like to one device now: exist, claimed, over or overfortoday. */
    static Map<String, Object> merchant(Req r, String[] m, String device) throws Exception {
        List<String> used = REDEEMED.getOrDefault(m[1], new ArrayList<>());
        String type = used.contains(device) ? "claimed" : used.size() >= Integer.parseInt(m[4]) ? "over"
                : TODAY.getOrDefault(m[1] + LocalDate.now(), 0) >= Integer.parseInt(m[3]) ? "overfortoday" : "exist";
        String msg = type.equals("exist") ? "" : type.equals("claimed") ? "Promo ini sudah kamu pakai" : type.equals("over") ? "Promo sudah habis" : "Kuota hari ini habis, coba besok";
        return Req.obj("promo_public_id", m[1], "promo_name", m[2], "image", r.image("merchant_" + m[1]), "description", "<p>" + m[2] + "</p>",
                "terms_condition", "<ul><li>" + m[3] + " per hari</li></ul>", "how_to_use", "<ol><li>Tunjukkan layar ini ke kasir</li></ol>",
                "is_limited_per_day", 1, "type", type, "message", msg, "isAvailable", type.equals("exist") ? 1 : 0, "url", r.url("/v2/merchant_promo/redeem"));
    }

    static boolean rsaBlock(String username) {
        try {
            return java.util.Base64.getMimeDecoder().decode(username).length == 128;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    static void register() {
        StubServer.route("/v1/config", r -> Req.obj("query_String", Req.obj("config_name", r.get("config_name", "")),
                "result", Req.obj("config_name", r.get("config_name", ""), "config_value", StubServer.setting("provider", "1"),
                        "apps_detail", Req.list(Req.obj("type", "android", "version_code", StubServer.setting("version_code", "1"),
                                "version_name", StubServer.setting("version_name", "1.0"), "force_update", Integer.parseInt(StubServer.setting("force_update", "0")),
                                "update_url", "market://details?id=indonesia.flight", "hotel_active", Integer.parseInt(StubServer.setting("hotel_active", "1")))))));
        // own API token: a new one, or the same one again when the app sends back one it holds
        StubServer.route("/v1/token", r -> {
            String old = r.get("token_tiket", "");
            String tiket = Data.TOKENS.containsKey(old) ? old : Data.newToken();
            long now = System.currentTimeMillis() / 1000;
            String own = Data.newToken();
            Data.LINKED.put(own, tiket);
            return Req.cabin(Req.obj("token", own, "token_type", "Bearer", "token_tiket", tiket, "created_at", now, "expired", now + 86400));
        });
        StubServer.route("/apiv1/payexpress", r -> {
            if (!"getToken".equals(r.get("method"))) return r.fail("400", "unknown method");
            if (r.get("secretkey", "").isEmpty()) return r.fail("403", "you need secretkey or token");
            String old = r.get("token", "");
            return r.ok("token", Data.TOKENS.containsKey(old) ? old : Data.newToken(), "login_status", "false");
        });
        StubServer.route("/auth/dologinAPI", r -> {
            Map<String, Object> bad = Data.tokenError(r);
            if (bad != null) return bad;
            // the user name comes RSA-encrypted (one 1024-bit block, Base64), so the stand-in checks its form and signs
            // in whoever's password matches
            if (!rsaBlock(r.get("username", ""))) return r.fail("211", "Email atau kata sandi salah");
            for (Map.Entry<String, String[]> u : Data.USERS.entrySet()) {
                if (u.getValue()[0].equals(r.get("password"))) {
                    Data.signIn(r, u.getKey());
                    return r.ok("login_status", true, "login_email", u.getKey(), "token", r.get("token"));
                }
            }
            return r.fail("211", "Email atau kata sandi salah");
        });
        StubServer.route("/auth/register", r -> {
            Map<String, Object> bad = Data.tokenError(r);
            if (bad != null) return bad;
            String email = r.get("email", "").toLowerCase();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[a-z]+")) return r.fail("211", "Email tidak valid");
            if (Data.USERS.containsKey(email)) return r.fail("211", "Email sudah terdaftar");
            if (r.get("password", "").length() < 6) return r.fail("211", "Kata sandi minimal 6 karakter");
            if (!r.get("password").equals(r.get("conPassword"))) return r.fail("211", "Konfirmasi kata sandi tidak sama");
            if (r.get("firstName", "").isEmpty()) return r.fail("211", "Nama depan harus diisi");
            Data.USERS.put(email, new String[]{r.get("password"), r.get("firstName"), r.get("lastName", ""), "", ""});
            Data.signIn(r, email);
            return r.ok("login_status", true, "login_email", email, "token", r.get("token"));
        });
        StubServer.route("/general_api/forget_password", r -> {
            Map<String, Object> bad = Data.tokenError(r);
            if (bad != null) return bad;
            String email = r.get("email", "").toLowerCase();
            if (!Data.USERS.containsKey(email)) return r.ok("result", Req.obj("Email", email, "EmailError", "Email tidak terdaftar", "classEmailError", "error", "updateStatus", "failed"));
            return r.ok("result", Req.obj("Email", email, "EmailError", "", "classEmailError", "", "updateStatus", "success"));
        });
        StubServer.route("/v2/getbanner/", r -> {
            if (offline()) return null;
            String kind = r.tail("/v2/getbanner/").split("/")[0];
            List<Object> list = new ArrayList<>();
            // a promo for flights and hotels alike stands in both lists
            for (String[] promo : BANNERS) if (kind.equals("flight_hotel") || Arrays.asList(promo).contains(kind)) list.add(banner(r, promo));
            return Req.cabin(Req.obj("data", list));
        });
        StubServer.route("/promo/", r -> OrderApi.page("Promo " + r.tail("/promo/").toUpperCase()));
        StubServer.route("/v2/general/article/list", MiscApi::articles);
        StubServer.route("/v2/general/article/list/", MiscApi::articles);
        StubServer.route("/v2/general/article/det/", r -> {
            String id = r.tail("/v2/general/article/det/");
            int i;
            // asked by article_uri (the list, links, pushes) or by article_public_id
            try { i = Integer.parseInt(id.replace("artikel-", "").replace("art", "")); } catch (NumberFormatException e) { i = -1; }
            if (i < 0 || i >= ARTICLES) return Req.cabinFail("ART404", "Artikel tidak ditemukan");
            VIEWS.merge("art" + i, 1, Integer::sum);
            Map<String, Object> a = article(r, i);
            a.putAll(Req.obj("content", "<p>" + a.get("article_title") + ".</p><p>Tempat yang layak dikunjungi.</p>", "share_link", r.url("/artikel/" + i),
                    "link_type", LINKS[i % 3][0], "link_word", LINKS[i % 3][1], "content_images", Req.list(r.image("article_" + i + "_1"))));
            return Req.cabin(a);
        });
        StubServer.route("/v2/qr_promo", r -> {
            if (offline()) return null;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < 4; i++) list.add(qrPromo(r, i));
            return Req.cabin(Req.obj("data", list));
        });
        StubServer.route("/v2/merchant_promo/get", r -> {
            for (String[] m : MERCHANTS) {
                if (m[0].equals(r.get("qr_code"))) {
                    Map<String, Object> out = Req.cabin(merchant(r, m, r.get("device_id", "")));
                    out.put("query_string", Req.obj("deviceID", r.get("device_id", ""), "qr_code", m[0]));
                    return out;
                }
            }
            return unknown("Kode QR tidak dikenal");
        });
        StubServer.route("/v2/merchant_promo/redeem", r -> {
            String device = r.get("device_id", "");
            for (String[] m : MERCHANTS) {
                if (!m[1].equals(r.get("promo_id"))) continue;
                Map<String, Object> state = merchant(r, m, device);
                if (device.isEmpty() || !"exist".equals(state.get("type"))) return Req.cabin(state);
                REDEEMED.computeIfAbsent(m[1], k -> new ArrayList<>()).add(device);
                TODAY.merge(m[1] + LocalDate.now(), 1, Integer::sum);
                return Req.cabin(Req.obj("type", "exist", "message", "Berhasil", "isAvailable", 0, "is_used", 1, "product_name", m[2],
                        "product_image", r.image("merchant_" + m[1]), "merchant_code", m[0] + "-" + REDEEMED.get(m[1]).size(), "device_id", device,
                        "redeem_date", LocalDate.now().toString()));
            }
            return unknown("Promo tidak ditemukan");
        });
        StubServer.route("/v2/notification/insertGcmID", r -> {
            if (r.get("registeredId", "").isEmpty() || r.get("deviceId", "").isEmpty()) return Req.cabinFail("PSH001", "registeredId dan deviceId harus diisi");
            PUSH.put(r.get("deviceId"), new String[]{r.get("registeredId"), r.get("email", "")});
            return Req.cabin(Req.obj("registered", PUSH.size()));
        });
    }

    /** The merchant API's "not found": failed, with an empty result, whose message the app shows. */
    static Map<String, Object> unknown(String message) {
        Map<String, Object> out = Req.cabinFail("QR404", message);
        out.put("result", Req.obj());
        return out;
    }

    static boolean offline() { return "1".equals(StubServer.setting("misc_offline", "0")); }

    /** Article list page N (path .../list or .../list/N): the priority ones on page 1 only. */
    static Object articles(Req r) throws Exception {
        if (offline()) return null;
        String tail = r.tail("/v2/general/article/list").replace("/", "");
        int page = tail.isEmpty() ? 1 : Integer.parseInt(tail);
        List<Object> list = new ArrayList<>(), top = new ArrayList<>();
        for (int i = 2 + (page - 1) * PER_PAGE; i < Math.min(ARTICLES, 2 + page * PER_PAGE); i++) list.add(article(r, i));
        if (page == 1) for (int i = 0; i < 2; i++) top.add(article(r, i));
        return Req.cabin(Req.obj("articles", list, "priorityArticles", top, "pagination", Req.obj("page", page, "pageCount", (ARTICLES - 2 + PER_PAGE - 1) / PER_PAGE)));
    }
}
