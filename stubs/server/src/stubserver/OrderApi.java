// Part of the server stand-in: carts and orders (kept while it runs), promo codes, checkout, payment methods and pages, check_order.
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Each token has one open cart; paying (or booking a bank payment) closes it into an order that check_order finds by
 * order id and contact e-mail. Payment gateways are plain pages: paying there closes the order as paid and sends the
 * browser on (a refresh) to a return address with status=200 (paid) or status=300 (failed, the order stays in the
 * cart), the URL patterns the app's payment screens react to.
 * Settings: cart_expire_minutes (default 60; 0 shows items as expired), payment_decline=1 (bookings and gateway
 * payments fail), payment_unavailable=type,... (those methods, or bank choices as type_bank, are listed as unavailable),
 * check_order_down=1 (check_order answers with an error page).
 */
final class OrderApi {
    private OrderApi() { }

    static final AtomicLong IDS = new AtomicLong(41000);
    /** code to {value, kind}: kind "amount" takes the value off, "percent" takes that share (at most 200000), "hotel" needs a hotel item. */
    static final String[][] PROMOS = {{"HEMAT50", "50000", "amount"}, {"DISKON10", "10", "percent"}, {"HOTELASIK", "75000", "hotel"}};
    static final Map<String, Cart> CARTS = new ConcurrentHashMap<>(), ORDERS = new ConcurrentHashMap<>();
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static final class Item {
        long id;
        String type, name, detailName, photo;
        double price;
        long created = System.currentTimeMillis();
        /** Flight: {@code FlightApi.Flight}; hotel: its detail map. */
        Object info;
        int[] pax;
        /** Flight: each passenger as booked (the cart's passenger fields); hotel: none. */
        final List<Map<String, Object>> people = new ArrayList<>();
        double baggage;
    }

    static final class Cart {
        String id = "" + IDS.incrementAndGet(), email = "", name = "", phone = "", status = "shopping_cart", method = "", paidAt = "";
        final List<Item> items = new ArrayList<>();
        final Map<String, Double> promos = new LinkedHashMap<>();
        final String created = LocalDateTime.now().format(DT);

        double subtotal() { double s = 0; for (Item i : items) s += i.price; return s; }
        double discount() { double d = 0; for (double v : promos.values()) d += v; return Math.min(d, subtotal()); }
        double total() { return subtotal() - discount(); }
        String type() { return items.isEmpty() ? "flight" : items.get(0).type; }
    }

    /** The open cart of the request's token (made on first use). */
    static Cart cart(Req r) {
        return CARTS.computeIfAbsent(r.get("token", ""), t -> { Cart c = new Cart(); ORDERS.put(c.id, c); return c; });
    }

    static Cart order(Req r) {
        Cart c = ORDERS.get(r.get("order_id", ""));
        return c != null ? c : cart(r);
    }

    static long addFlight(Req r, FlightApi.Flight f, int[] pax, List<Map<String, Object>> people, double price, double baggage) {
        Item i = add(r, "flight", f.from[2] + " - " + f.to[2], f.line[1] + " " + f.no, price);
        i.info = f;
        i.pax = pax;
        i.people.addAll(people);
        i.baggage = baggage;
        return i.id;
    }

    static long addHotel(Req r, String name, String room, String photo, double price, Map<String, Object> detail) {
        Item i = add(r, "hotel", name, room, price);
        i.photo = photo;
        i.info = detail;
        return i.id;
    }

    private static Item add(Req r, String type, String name, String detail, double price) {
        Item i = new Item();
        i.id = IDS.incrementAndGet();
        i.type = type;
        i.name = name;
        i.detailName = detail;
        i.price = price;
        cart(r).items.add(i);
        return i;
    }

    static void contact(Req r, String salutation, String name, String phone, String email) {
        Cart c = cart(r);
        c.name = (salutation + " " + name).trim();
        c.phone = phone;
        c.email = email;
    }

    static int expire(Item i) {
        int left = Integer.parseInt(StubServer.setting("cart_expire_minutes", "60")) - (int) ((System.currentTimeMillis() - i.created) / 60000);
        return Math.max(left, 0);
    }

    /** One cart line as /order gives it. */
    static Map<String, Object> line(Req r, Item i) throws Exception {
        Map<String, Object> m = Req.obj("order_detail_id", "" + i.id, "order_type", i.type, "order_name", i.name, "order_name_detail", i.detailName,
                "customer_price", r.money(i.price), "subtotal_and_charge", String.format(Locale.US, "%.0f", r.money(i.price)), "tax_and_charge", 0, "tax", 0, "item_charge", 0,
                "order_detail_status", "active", "expire", expire(i), "order_expire_datetime", LocalDateTime.now().plusMinutes(expire(i)).format(DT),
                "order_photo", i.photo != null ? i.photo : r.image(i.type + "_" + i.id), "order_icon", r.image("icon_" + i.type),
                "delete_uri", r.url("/order/delete_order", "order_detail_id", i.id), "uri", r.url("/order/view", "order_detail_id", i.id), "is_expedia", 0);
        if (i.info instanceof FlightApi.Flight) {
            FlightApi.Flight f = (FlightApi.Flight) i.info;
            m.put("flight_infos", Req.obj("flight_info", FlightApi.legs(r, f)));
            Map<String, List<Object>> pax = new LinkedHashMap<>();
            for (String k : new String[]{"adult", "child", "infant"}) pax.put(k, new ArrayList<>());
            for (Map<String, Object> p : i.people) pax.get(p.get("type")).add(p);
            m.put("detail", Req.obj("order_detail_id", "" + i.id, "airlines_name", f.line[1], "flight_number", f.no, "trip", "departure",
                    "price_adult", r.money(f.adult), "price_child", r.money(f.child()), "price_infant", r.money(f.infant()), "price", r.money(i.price),
                    "baggage_fee", r.money(i.baggage),
                    "flight_date", LocalDate.parse(f.date).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US)), "real_flight_date", f.date,
                    "departure_time", f.depart().format(FlightApi.HM), "arrival_time", f.arrive().format(FlightApi.HM),
                    "departure_airport_name", f.from[1], "arrival_airport_name", f.to[1], "passengers", pax,
                    "breakdown_price", Req.list(Req.obj("category", "price", "type", "adult", "currency", r.currency(), "value", r.money(f.adult * i.pax[0])))));
        } else {
            Map<String, Object> d = new LinkedHashMap<>((Map<String, Object>) i.info);
            d.putAll(Req.obj("startdate", day(r, d.get("startdate_original")), "enddate", day(r, d.get("enddate_original")), "total_charge", HotelApi.price(r.money(i.price)),
                    "price", r.money(i.price), "price_per_night", r.money((Double) d.get("price_per_night"))));
            m.put("business_id", d.get("business_id"));
            m.put("detail", d);
        }
        return m;
    }

    /** A stay's date as the cart rows read it ("dd MMM yyyy", month names in the language asked). */
    static String day(Req r, Object date) {
        return LocalDate.parse((String) date).format(DateTimeFormatter.ofPattern("dd MMM yyyy", "en".equals(r.get("lang")) ? Locale.US : Locale.forLanguageTag("id")));
    }

    static Map<String, Object> myorder(Req r, Cart c) throws Exception {
        List<Object> data = new ArrayList<>(), promo = new ArrayList<>();
        for (Item i : c.items) data.add(line(r, i));
        for (Map.Entry<String, Double> p : c.promos.entrySet()) {
            promo.add(Req.obj("name", p.getKey(), "value", r.money(p.getValue()), "currency", r.currency(), "order_detail_id", c.id,
                    "delete_uri", r.url("/order/delete_promo", "order_id", c.id, "code", p.getKey())));
        }
        Map<String, Object> m = Req.obj("order_id", c.id, "data", data, "promo", promo, "total", r.money(c.total()), "total_tax", 0,
                "total_without_tax", r.money(c.total()), "count_installment", 0);
        // Every cart that holds an item says its discount; without a promo the "none" of its kind ("" for flights, 0 for hotels).
        Object none = c.type().equals("flight") ? "" : 0, discount = c.promos.isEmpty() ? none : r.money(c.discount());
        if (!c.items.isEmpty()) m.putAll(Req.obj("discount", discount, "discount_amount", discount));
        return m;
    }

    static double promoValue(String code, Cart c) {
        for (String[] p : PROMOS) {
            if (!p[0].equalsIgnoreCase(code)) continue;
            if (p[2].equals("percent")) return Math.min(Math.round(c.subtotal() * Double.parseDouble(p[1]) / 100), 200000);
            if (p[2].equals("hotel") && !c.type().equals("hotel")) return -1;
            return Double.parseDouble(p[1]);
        }
        return -1;
    }

    /** The methods checkout_payment lists, each with its page on this server: type, text, charge. */
    static final String[][] METHODS = {{"creditcard", "Kartu Kredit", "0"}, {"klikbca", "KlikBCA", "5000"}, {"mandiri_clickpay", "Mandiri Clickpay", "5000"},
            {"jatis", "ATM Bersama / Prima", "4000"}, {"epaybri", "e-Pay BRI", "3000"}, {"cimbclicks", "CIMB Clicks", "3000"}, {"klikpay", "BCA KlikPay", "3000"},
            {"dompetku_plus", "Dompetku Plus", "0"}};

    static double charge(String type, Cart c) {
        for (String[] m : METHODS) if (m[0].equals(type)) return Double.parseDouble(m[2]);
        return type.equals("banktransfer") ? 100 + Long.parseLong(c.id) % 900 : 4000;
    }

    static boolean unavailable(String key) {
        return ("," + StubServer.setting("payment_unavailable", "") + ",").contains("," + key + ",");
    }

    /** A listed method; the e-money one is called with the token appended after "?", so its link has no query. */
    static Map<String, Object> method(Req r, Cart c, String type, String text) throws Exception {
        boolean off = unavailable(type);
        return Req.obj("type", type, "text", text, "message", off ? "Tidak tersedia untuk pesanan ini" : "", "desc", text,
                "link", off ? "#" : type.startsWith("dompetku") ? r.url("/checkout/pay/" + type) : r.url("/checkout/pay/" + type, "order_id", c.id),
                "app_images", Req.list(r.image("pay_" + type)));
    }

    /** The banks a transfer or virtual-account entry offers. */
    static List<Object> banks(Req r, Cart c, String type, String text) throws Exception {
        List<Object> out = new ArrayList<>();
        for (String bank : new String[] {"BCA", "Mandiri"}) {
            String key = type + "_" + bank.toLowerCase();
            out.add(Req.obj("type", type, "text", text + " " + bank, "message", unavailable(key) ? "Sedang gangguan" : "", "desc", text + " " + bank,
                    "link", unavailable(key) ? "#" : r.url("/checkout/pay/" + type, "order_id", c.id, "bank", bank), "images", r.image(key)));
        }
        return out;
    }

    /** A page that sends the browser on at once, as a gateway does when it is done. */
    static String forward(String title, String to) {
        return "<html><head><meta http-equiv=\"refresh\" content=\"0; url=" + to + "\"><title>" + title + "</title></head><body><a href=\""
                + to + "\">" + title + "</a></body></html>";
    }

    /** Closes a cart into an order: the token gets a fresh cart next time. */
    static void close(Cart c, String method, String status) {
        c.method = method;
        c.status = status;
        if (status.equals("paid")) c.paidAt = LocalDateTime.now().format(DT);
        CARTS.values().remove(c);
    }

    static String page(String title, String... links) {
        StringBuilder s = new StringBuilder("<html><head><title>").append(title).append("</title></head><body><h3>").append(title).append("</h3>");
        for (int i = 0; i + 1 < links.length; i += 2) s.append("<p><a href=\"").append(links[i + 1]).append("\">").append(links[i]).append("</a></p>");
        return s.append("</body></html>").toString();
    }

    static void register() {
        StubServer.route("/order", r -> {
            Map<String, Object> bad = Data.tokenError(r);
            if (bad != null) return bad;
            Cart c = cart(r);
            return r.ok("myorder", myorder(r, c), "checkout", r.url("/order/checkout", "order_id", c.id), "login_status", Data.login(r).isEmpty() ? "false" : "true",
                    "login_email", Data.login(r), "token", r.get("token"));
        });
        StubServer.route("/order/delete_order", r -> {
            Map<String, Object> bad = Data.tokenError(r);
            if (bad != null) return bad;
            boolean gone = cart(r).items.removeIf(i -> ("" + i.id).equals(r.get("order_detail_id")));
            return gone ? r.ok("updateStatus", "success") : r.fail("211", "Pesanan tidak ditemukan");
        });
        StubServer.route("/order/addPromoCode", r -> {
            Map<String, Object> bad = Data.tokenError(r);
            if (bad != null) return bad;
            Cart c = cart(r);
            String code = r.get("promo_code", "").toUpperCase();
            double v = c.items.isEmpty() ? -1 : promoValue(code, c);
            if (v < 0) return r.fail("211", "Kode promo tidak berlaku");
            if (c.promos.containsKey(code)) return r.fail("211", "Kode promo sudah dipakai");
            c.promos.put(code, v);
            return r.ok("token", r.get("token"));
        });
        StubServer.route("/order/delete_promo", r -> {
            Map<String, Object> bad = Data.tokenError(r);
            if (bad != null) return bad;
            return order(r).promos.remove(r.get("code", "")) != null ? r.ok("updateStatus", "success") : r.fail("211", "Kode promo tidak ditemukan");
        });
        StubServer.route("/order/checkout", r -> {
            Map<String, Object> bad = Data.tokenError(r);
            if (bad != null) return bad;
            Cart c = order(r);
            if (c.items.isEmpty()) return r.fail("211", "Keranjang belanja kosong");
            for (Item i : c.items) if (expire(i) == 0) return r.fail("211", "Ada pesanan yang sudah kedaluwarsa, hapus dulu");
            boolean in = !Data.login(r).isEmpty();
            return r.ok("login_status", in, "next_checkout_uri", r.url(in ? "/checkout/checkout_payment" : "/checkout/checkout_customer", "order_id", c.id), "token", r.get("token"));
        });
        // checkout as a member (email + password, flagLogin=1) or as a guest (the buyer's name, e-mail and phone)
        StubServer.route("/checkout/checkout_customer", r -> {
            Map<String, Object> bad = Data.tokenError(r);
            if (bad != null) return bad;
            Cart c = order(r);
            if ("1".equals(r.get("flagLogin"))) {
                String[] u = Data.USERS.get(r.get("email", "").toLowerCase());
                if (u == null || !u[0].equals(r.get("password"))) return r.fail("211", "Email atau kata sandi salah");
                Data.signIn(r, r.get("email").toLowerCase());
                if (c.email.isEmpty()) contact(r, u[4], u[1] + " " + u[2], u[3], r.get("email").toLowerCase());
                return r.ok("login_status", true, "login_email", r.get("email"), "token", r.get("token"));
            }
            String email = r.get("emailAddress", r.get("conEmailAddress", ""));
            if (email.isEmpty() || r.get("firstName", r.get("conFirstName", "")).isEmpty()) return r.fail("211", "Nama dan email harus diisi");
            contact(r, r.get("salutation", ""), (r.get("firstName", r.get("conFirstName", "")) + " " + r.get("lastName", "")).trim(), r.get("phone", r.get("conPhone", "")), email);
            Data.signIn(r, email.toLowerCase());
            return r.ok("login_status", "true", "login_email", email, "user_account", Req.obj("username", email), "token", r.get("token"));
        });
        StubServer.route("/checkout/checkout_payment", r -> {
            Map<String, Object> bad = Data.tokenError(r);
            if (bad != null) return bad;
            Cart c = order(r);
            if (c.items.isEmpty()) return r.fail("211", "Keranjang belanja kosong");
            List<Object> list = new ArrayList<>();
            for (String[] m : METHODS) list.add(method(r, c, m[0], m[1]));
            Map<String, Object> transfer = method(r, c, "banktransfer", "Transfer");
            Map<String, Object> va = method(r, c, "va", "Virtual Account");
            transfer.put("payment_group", banks(r, c, "banktransfer", "Transfer"));
            va.put("payment_group", banks(r, c, "va", "Virtual Account"));
            va.remove("type");
            list.add(transfer);
            list.add(va);
            return r.ok("available_payment", list, "token", r.get("token"));
        });
        StubServer.route("/checkout/pay/", OrderApi::pay);
        StubServer.route("/checkout/checkout_confirmation", r -> page("Konfirmasi", "Selesai", r.url("/checkout/checkout_done", "order_id", order(r).id)));
        StubServer.route("/checkout/checkout_done", r -> page("Terima kasih"));
        // the e-money page: paying closes the order and goes on to .../success, cancelling goes on to .../cancel
        StubServer.route("/checkout/dompetku_plus/", r -> {
            Cart c = order(r);
            switch (r.tail("/checkout/dompetku_plus/")) {
                case "pay":
                    return page("Dompetku Plus: bayar " + String.format(Locale.US, "%,.0f", r.money(c.total())) + " " + r.currency(),
                            "Bayar", r.url("/checkout/dompetku_plus/confirm", "order_id", c.id, "pay", 1),
                            "Batal", r.url("/checkout/dompetku_plus/confirm", "order_id", c.id, "pay", 0));
                case "confirm":
                    boolean ok = "1".equals(r.get("pay")) && !"1".equals(StubServer.setting("payment_decline", "0"));
                    if (ok) close(c, "dompetku_plus", "paid");
                    return forward(ok ? "Pembayaran berhasil" : "Pembayaran dibatalkan", r.url("/checkout/dompetku_plus/" + (ok ? "success" : "cancel"), "order_id", c.id));
                default:
                    return page(r.path.endsWith("/success") ? "Pembayaran berhasil" : "Pembayaran dibatalkan");
            }
        });
        StubServer.route("/check_order", r -> {
            if ("1".equals(StubServer.setting("check_order_down", "0"))) return page("503 Service Unavailable");
            if (r.get("secretkey", "").isEmpty()) return r.fail("403", "you need secretkey or token");
            Cart c = ORDERS.get(r.get("order_id", ""));
            if (c == null || c.status.equals("shopping_cart") || !c.email.equalsIgnoreCase(r.get("email", ""))) return r.fail("211", "Pesanan tidak ditemukan");
            return r.ok("result", checkOrder(r, c));
        });
        StubServer.route("/order/view", r -> {
            for (Cart c : ORDERS.values()) {
                for (Item i : c.items) if (("" + i.id).equals(r.get("order_detail_id"))) return r.ok("details", paid(r, c, i), "photo", r.image(i.type + "_" + i.id));
            }
            return r.fail("211", "Pesanan tidak ditemukan");
        });
        StubServer.route("/order/resend", r -> ORDERS.containsKey(r.get("order_id", "")) ? r.ok() : r.fail("211", "Pesanan tidak ditemukan"));
        // the buyer confirms a bank transfer: the stand-in counts it as paid
        StubServer.route("/checkout/confirm_payment", r -> {
            Cart c = ORDERS.get(r.get("order_id", ""));
            if (c == null || r.get("bankName", "").isEmpty() || r.get("ownName", "").isEmpty()) return r.fail("211", "Data konfirmasi belum lengkap");
            close(c, c.method, "paid");
            return r.ok("isvalidapi", true, "apikey", true);
        });
        StubServer.route("/order/print", r -> "%PDF-1.1\n% e-ticket " + r.get("order_id", "") + "\n%%EOF\n");
    }

    /** The payment pages: JSON price check, JSON booking (btn_booking=1), or an HTML gateway page (checkouttoken). */
    static Object pay(Req r) throws Exception {
        String[] parts = r.tail("/checkout/pay/").split("/");
        String type = parts[0];
        Cart c = order(r);
        boolean decline = "1".equals(StubServer.setting("payment_decline", "0"));
        if (parts.length > 1 && parts[1].equals("result")) { // the buyer paid (pay=1) or cancelled: on to the return address
            boolean ok = "1".equals(r.get("pay")) && !decline;
            if (ok) close(c, type, "paid");
            return forward(ok ? "Pembayaran berhasil" : "Pembayaran gagal", r.url("/checkout/pay/" + type + "/return", "order_id", c.id, "status", ok ? 200 : 300));
        }
        if (parts.length > 1) return page("200".equals(r.get("status")) ? "Pembayaran berhasil" : "Pembayaran gagal");
        if (r.get("checkouttoken") != null) {
            if (type.equals("va")) {
                close(c, type, "waiting_payment");
                return page("Virtual Account " + (8800000000L + Long.parseLong(c.id)), "Konfirmasi", r.url("/checkout/checkout_confirmation", "order_id", c.id));
            }
            return page("Bayar " + String.format(Locale.US, "%,.0f", r.money(c.total())) + " " + r.currency(),
                    "Bayar", r.url("/checkout/pay/" + type + "/result", "order_id", c.id, "pay", 1),
                    "Batal", r.url("/checkout/pay/" + type + "/result", "order_id", c.id, "pay", 0));
        }
        if (r.get("token_tiket") != null) { // the e-money gateway: JSON in, a confirmation page out
            c = CARTS.get(r.get("token_tiket"));
            if (c == null || c.items.isEmpty()) return Req.obj("status", "failed", "message", "Token tidak dikenal atau keranjang kosong");
            if (r.get("email", "").isEmpty()) return Req.obj("status", "failed", "message", "email harus diisi");
            return Req.obj("status", "success", "message", "", "currency", r.currency(), "result", Req.obj("order_id", c.id, "discount", Req.obj("price", 0.0, "name", ""),
                    "grand_total", r.money(c.total()), "grand_total_final", r.money(c.total()),
                    "payment_confirmation", Req.obj("url", r.url("/checkout/dompetku_plus/pay", "order_id", c.id))));
        }
        Map<String, Object> bad = Data.tokenError(r);
        if (bad != null) return bad;
        if (c.items.isEmpty()) return r.fail("211", "Keranjang belanja kosong");
        double fee = r.money(charge(type, c)), grand = r.money(c.total()) + fee;
        Map<String, Object> price = Req.obj("currency", r.currency(), "payment_discount", 0.0, "payment_charge", type.equals("banktransfer") ? 0.0 : fee, "sub_total", r.money(c.total()),
                "unique_code", type.equals("banktransfer") ? fee : 0.0, "grand_total", grand, "grand_subtotal", grand, "order_id", Long.parseLong(c.id));
        if (!"1".equals(r.get("btn_booking"))) return r.ok("result", price);
        if (decline) return r.fail("211", "Pembayaran ditolak");
        switch (type) {
            case "klikbca":
                if (r.get("user_bca", "").isEmpty()) return r.fail("211", "User ID KlikBCA harus diisi");
                close(c, type, "waiting_payment");
                return r.ok("orderId", c.id, "grand_total", "" + grand, "message", "Selesaikan pembayaran di KlikBCA",
                        "steps", Req.obj("step", Req.list("Masuk ke KlikBCA", "Pilih Pembayaran e-Commerce", "Bayar pesanan " + c.id)));
            case "mandiri_clickpay":
                if (r.get("card_no", "").replaceAll("\\D", "").length() != 16 || r.get("token_response", "").isEmpty()) return r.fail("211", "Nomor kartu atau token salah");
                close(c, type, "paid");
                return r.ok("orderId", c.id, "grand_total", "" + grand, "message", "Pembayaran berhasil", "steps", Req.obj("step", Req.list("Pembayaran diterima")));
            case "banktransfer":
                close(c, type, "waiting_payment");
                return r.ok("result", price, "orderId", c.id, "grand_total", grand, "message", "Transfer sesuai jumlah hingga 3 digit terakhir",
                        "confirm_payment", r.url("/checkout/confirm_payment", "order_id", c.id),
                        "banks", Req.list(Req.obj("Bank", "BCA", "Destination", "bca", "Nama", "PT Stand-in Travel", "Cabang", "Jakarta", "No_Rekening", "1234567890",
                                "photo_1", r.image("bank_bca"), "photo_2", r.image("bank_bca2")),
                                Req.obj("Bank", "Mandiri", "Destination", "mandiri", "Nama", "PT Stand-in Travel", "Cabang", "Bandung", "No_Rekening", "9876543210",
                                "photo_1", r.image("bank_mandiri"), "photo_2", r.image("bank_mandiri2"))));
            default: // ATM networks
                close(c, type, "waiting_payment");
                return r.ok("result", price, "orderId", c.id, "grand_total", grand, "vanumber", "" + (8800000000L + Long.parseLong(c.id)),
                        "message", "<p>Bayar di ATM sebelum batas waktu</p>",
                        "steps", Req.list(Req.obj("name", "ATM Bersama", "step", Req.list("Pilih Transfer", "Masukkan kode bank dan nomor virtual account")),
                                Req.obj("name", "Prima", "step", Req.list("Pilih Transfer", "Masukkan nomor virtual account"))));
        }
    }


    static Map<String, Object> checkOrder(Req r, Cart c) throws Exception {
        List<Object> lines = new ArrayList<>();
        for (Item i : c.items) {
            Map<String, Object> detail;
            boolean paid = c.status.equals("paid"); // the booking codes and the e-ticket links come once it is paid
            List<Object> people = new ArrayList<>();
            for (Map<String, Object> p : i.people) {
                String name = (p.get("title") + " " + p.get("first_name") + " " + p.get("last_name")).trim();
                people.add(Req.obj("passenger_name", name, "account_salutation_name", name, "passenger_birth_date", p.get("birth_date"),
                        "passenger_id_number", "".equals(p.get("id_number")) ? p.get("passport_no") : p.get("id_number"), "passanger_baggage", p.get("check_in_baggage_size"),
                        "passanger_baggage_unit", "kg", "passenger_age_group", p.get("type")));
            }
            if (i.info instanceof FlightApi.Flight) {
                FlightApi.Flight f = (FlightApi.Flight) i.info;
                detail = Req.obj("booking_code", paid ? "BK" + i.id : "", "airlines_name", f.line[1], "flight_number", f.no,
                        "departure_city", f.from[0], "arrival_city", f.to[0], "departure_time", f.depart().format(DT), "arrival_time", f.arrive().format(DT),
                        "count_adult", "" + i.pax[0], "count_child", "" + i.pax[1], "count_infant", "" + i.pax[2], "flight_infos", Req.obj("flight_info", FlightApi.legs(r, f)));
            } else {
                Map<?, ?> h = (Map<?, ?>) i.info;
                detail = Req.obj("rooms", h.get("rooms"), "room_adult", h.get("adult"), "checkin", h.get("startdate_original"), "checkout", h.get("enddate_original"), "breakfast", "1",
                        "reservation_code", paid ? "HR" + i.id : "");
            }
            lines.add(Req.obj("order_detail_id", "" + i.id, "order_type", i.type, "order_name", i.name, "order_name_detail", i.detailName,
                    "customer_currency", r.currency(), "customer_price", "" + r.money(i.price), "total_ticket", "" + i.people.size(), "detail", detail, "passanger", people,
                    "send_uri", paid ? r.url("/order/resend", "order_id", c.id, "order_detail_id", i.id) : null,
                    "print_uri", paid ? r.url("/order/print", "order_id", c.id, "order_detail_id", i.id) : null));
        }
        return Req.obj("order_id", c.id, "order_timestamp", c.created, "payment_timestamp", c.paidAt, "payment_status", c.status,
                "total_customer_price", String.format(Locale.US, "%.0f", r.money(c.total())), "customer_currency", r.currency(), "mobile_phone", c.phone,
                "all_order_type", c.type(), "order__cart_detail", lines, "order__payment", c.status.equals("paid")
                        ? Req.list(Req.obj("payment_currency", r.currency(), "payment_amount", String.format(Locale.US, "%.0f", r.money(c.total())), "payment_source", c.method, "transfer_date", c.paidAt))
                        : Req.list());
    }

    /** One order line as the view-paid screen reads it; the ticket links come once it is paid. */
    static Map<String, Object> paid(Req r, Cart c, Item i) throws Exception {
        Map<String, Object> m = Req.obj("order_id", c.id, "order_detail_id", "" + i.id, "order_type", i.type, "payment_status", c.status,
                "customer_price", r.money(i.price), "booking_code", c.status.equals("paid") ? "BK" + i.id : "", "ticket_status", c.status,
                "send_uri", c.status.equals("paid") ? r.url("/order/resend", "order_id", c.id) : null,
                "print_uri", c.status.equals("paid") ? r.url("/order/print", "order_id", c.id) : null, "contact_person", Req.obj("contact_first_name", c.name, "contact_last_name", "", "contact_phone", c.phone, "contact_other_phone", ""),
                "payment", Req.obj("Metode", c.method));
        if (i.info instanceof FlightApi.Flight) {
            FlightApi.Flight f = (FlightApi.Flight) i.info;
            m.putAll(Req.obj("airlines_name", f.line[1], "flight_number", f.no, "departure_city", f.from[2], "arrival_city", f.to[2],
                    "departure_time", f.depart().format(DT), "arrival_time", f.arrive().format(DT)));
        }
        m.put("passengers", i.people);
        return m;
    }
}
