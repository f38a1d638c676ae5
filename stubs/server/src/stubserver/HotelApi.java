// Part of the server stand-in: hotel area (autocomplete, hotel search with filters/sort/pages, hotel detail and rooms, booking a room).
// Switch: hotel_page_error=1 makes a hotel's page (business_uri) answer with an error page instead of JSON.
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Eight hotels per place, made from the hotel id (stars, price, facilities, position), and three room kinds each whose
 * availability follows from the hotel, room and check-in date (a room kind can be sold out on a date).
 */
final class HotelApi {
    private HotelApi() { }

    /** name, province, latitude, longitude. */
    static final String[][] PLACES = {{"Jakarta", "DKI Jakarta", "-6.200", "106.816"}, {"Bali", "Bali", "-8.650", "115.216"},
            {"Yogyakarta", "DI Yogyakarta", "-7.797", "110.370"}, {"Bandung", "Jawa Barat", "-6.917", "107.619"},
            {"Surabaya", "Jawa Timur", "-7.257", "112.752"}, {"Lombok", "Nusa Tenggara Barat", "-8.583", "116.117"}};
    static final String[] PREFIX = {"Grand", "Royal", "Harmoni", "Taman Sari", "Puri", "Cendana", "Melati", "Kencana"};
    static final String[] SUFFIX = {"Hotel", "Resort", "Inn", "Suites"};
    static final String[] FACILITIES = {"ac", "parking", "pool", "wifi", "breakfast"};
    /** How the hotel page names each facility (the app matches these names for its icons). */
    static final String[] FACILITY_NAMES = {"AC", "Parking", "Pool", "Wifi", "Restaurant"};
    static final String[][] ROOMS = {{"Standard", "1.0", "2"}, {"Deluxe", "1.4", "2"}, {"Family Suite", "2.2", "4"}};
    static final int PAGE = 5;

    static final class Hotel {
        String id, name;
        String[] place;
        int star, price;
        double lat, lon;
        List<String> facilities = new ArrayList<>();
        String promo = "";
    }

    static Hotel hotel(int c, int i) {
        Hotel h = new Hotel();
        h.id = "" + (1000 + c * 10 + i);
        Random rnd = new Random(Long.parseLong(h.id) * 2654435761L); // spread: neighbouring seeds give the same first values
        h.place = PLACES[c];
        h.name = PREFIX[(c + i) % PREFIX.length] + " " + h.place[0] + " " + SUFFIX[i % SUFFIX.length];
        h.star = 2 + rnd.nextInt(4);
        h.price = h.star * 250000 + rnd.nextInt(10) * 25000;
        h.lat = Double.parseDouble(h.place[2]) + (rnd.nextDouble() - 0.5) / 10;
        h.lon = Double.parseDouble(h.place[3]) + (rnd.nextDouble() - 0.5) / 10;
        for (String f : FACILITIES) if (rnd.nextInt(3) > 0) h.facilities.add(f);
        h.promo = i == 0 ? "TOP HOTEL" : i == 2 ? "Diskon 15%" : "";
        return h;
    }

    static List<Hotel> all() {
        List<Hotel> out = new ArrayList<>();
        for (int c = 0; c < PLACES.length; c++) for (int i = 0; i < 8; i++) out.add(hotel(c, i));
        return out;
    }

    static Hotel byId(String id) {
        for (Hotel h : all()) if (h.id.equals(id)) return h;
        return null;
    }

    static String price(double v) { return String.format(java.util.Locale.US, "%.2f", v); }

    static double oldPrice(Hotel h, double price) { return h.promo.startsWith("Diskon") ? Math.round(price / 0.85 / 1000) * 1000 : price; }

    /** Rooms left of one kind on a date: 0 to 6, 0 meaning sold out. */
    static int left(Hotel h, int room, String date) { return new Random((h.id + room + date).hashCode()).nextInt(7); }

    static String uri(Req r, Hotel h, String start, int nights, int rooms, int adult) throws Exception {
        return r.url("/hotel/indonesia/" + h.name.toLowerCase().replace(' ', '-'), "uid", h.id, "startdate", start, "night", nights,
                "room", rooms, "adult", adult);
    }

    static Map<String, Object> rating(Req r, Hotel h) throws Exception {
        return Req.obj("avg_rating", "" + (h.star - 0.5), "review_count", "" + (40 + h.price % 300), "image_url", r.image("rating_" + h.star),
                "url", r.url("/tripadvisor/" + h.id));
    }

    static Map<String, Object> item(Req r, Hotel h, String start, int nights, int rooms, int adult) throws Exception {
        int avail = 0;
        for (int k = 0; k < ROOMS.length; k++) avail += left(h, k, start);
        return Req.obj("id", h.id, "hotel_id", h.id, "name", h.name, "business_uri", uri(r, h, start, nights, rooms, adult),
                "photo_primary", r.image("hotel_" + h.id), "star_rating", "" + h.star, "rating", "" + (h.star - 0.5),
                "room_available", "" + avail, "room_max_occupancies", "4", "latitude", "" + h.lat, "longitude", "" + h.lon,
                "address", "Jl. " + PREFIX[Integer.parseInt(h.id) % PREFIX.length] + " No. " + (Integer.parseInt(h.id) % 90 + 1) + ", " + h.place[0],
                "regional", h.place[0] + ", " + h.place[1], "province_name", h.place[1], "kecamatan_name", h.place[0], "kelurahan_name", h.place[0],
                "price", price(r.money(h.price)), "oldprice", price(r.money(oldPrice(h, h.price))), "total_price", price(r.money(h.price * nights * rooms)),
                "promo_name", h.promo, "wifi", h.facilities.contains("wifi") ? "1" : "0", "hotel_facilities", h.facilities,
                "room_facility_name", String.join(", ", h.facilities), "tripadvisor_avg_rating", rating(r, h));
    }

    static List<String> names(Hotel h) {
        List<String> out = new ArrayList<>();
        for (int f = 0; f < FACILITIES.length; f++) if (h.facilities.contains(FACILITIES[f])) out.add(FACILITY_NAMES[f]);
        return out;
    }

    static double km(double la1, double lo1, double la2, double lo2) {
        return Data.km(new String[]{"", "", "", "", "", "", "" + la1, "" + lo1}, new String[]{"", "", "", "", "", "", "" + la2, "" + lo2});
    }

    static void register() {
        StubServer.route("/search/autocomplete/hotel", r -> {
            Map<String, Object> bad = Data.tokenError(r);
            if (bad != null) return bad;
            String q = r.get("q", "").toLowerCase().trim();
            List<Object> out = new ArrayList<>();
            for (int c = 0; c < PLACES.length && !q.isEmpty(); c++) {
                if (PLACES[c][0].toLowerCase().contains(q)) out.add(Req.obj("id", "c" + c, "label", PLACES[c][0] + ", " + PLACES[c][1], "value", PLACES[c][0],
                        "category", "Kota", "tipe", "city", "skey", "c" + c, "country_id", "id", "weight", "1", "distance", "0", "business_uri", ""));
            }
            for (Hotel h : all()) {
                if (!q.isEmpty() && h.name.toLowerCase().contains(q)) out.add(Req.obj("id", h.id, "label", h.name, "value", h.name, "category", "Hotel",
                        "tipe", "business_id", "skey", h.id, "country_id", "id", "weight", "2", "distance", "0",
                        "business_uri", uri(r, h, LocalDate.now().plusDays(1).toString(), 1, 1, 2)));
            }
            return r.ok("results", Req.obj("result", out), "token", r.get("token"));
        });
        StubServer.route("/search/hotel", r -> {
            Map<String, Object> bad = Data.tokenError(r);
            if (bad != null) return bad;
            String uid = r.get("uid", ""), q = r.get("q", "").toLowerCase(), start = r.get("startdate", LocalDate.now().toString());
            int nights = r.num("night", 1), rooms = r.num("room", 1), adult = r.num("adult", 2), page = r.num("page", 1);
            double lat = Double.parseDouble(r.get("latitude", "0")), lon = Double.parseDouble(r.get("longitude", "0"));
            List<Hotel> found = new ArrayList<>();
            for (Hotel h : all()) {
                boolean match = !uid.isEmpty() ? uid.equals(h.id) || uid.equals("c" + (Integer.parseInt(h.id) - 1000) / 10)
                        : !q.isEmpty() ? q.contains(h.place[0].toLowerCase()) || h.name.toLowerCase().contains(q)
                        : r.get("latitude") != null && km(lat, lon, h.lat, h.lon) < 50;
                if (!match) continue;
                if (r.get("star_rating", null) != null && !r.get("star_rating").contains("" + h.star)) continue;
                if (r.get("minprice", null) != null && (h.price < Double.parseDouble(r.get("minprice")) || h.price > Double.parseDouble(r.get("maxprice", "1e12")))) continue;
                boolean hasAll = true;
                for (String f : r.get("app_facilities", "").split(",")) if (!f.isEmpty() && !h.facilities.contains(f)) hasAll = false;
                if (hasAll) found.add(h);
            }
            String sort = r.get("sort", "popular");
            if (sort.startsWith("price")) found.sort(Comparator.comparingInt(h -> h.price));
            if (sort.startsWith("star")) found.sort(Comparator.comparingInt(h -> h.star));
            if (sort.endsWith("desc")) java.util.Collections.reverse(found);
            if (r.get("latitude") != null && uid.isEmpty() && q.isEmpty()) found.sort(Comparator.comparingDouble(h -> km(lat, lon, h.lat, h.lon)));
            List<Object> list = new ArrayList<>();
            for (int i = (page - 1) * PAGE; i < Math.min(found.size(), page * PAGE); i++) list.add(item(r, found.get(i), start, nights, rooms, adult));
            return r.ok("results", Req.obj("result", list), "pagination", Req.obj("total_found", found.size(), "current_page", "" + page,
                    "offset", "" + (page - 1) * PAGE, "lastPage", Math.max(1, (found.size() + PAGE - 1) / PAGE)),
                    "search_queries", Req.obj("q", q, "uid", uid, "startdate", start, "night", "" + nights, "room", rooms, "adult", "" + adult, "sort", sort),
                    "token", r.get("token"));
        });
        StubServer.route("/hotel/", HotelApi::detail);
        StubServer.route("/order/add/hotel", HotelApi::book);
        StubServer.route("/tripadvisor/", r -> OrderApi.page("Ulasan hotel " + r.tail("/tripadvisor/")));
    }

    /** The hotel page (business_uri): the hotel, and its rooms for the dates and guests in the query. */
    static Object detail(Req r) throws Exception {
        if ("1".equals(StubServer.setting("hotel_page_error", "0"))) return "<html><body>Service unavailable</body></html>";
        Map<String, Object> bad = Data.tokenError(r);
        if (bad != null) return bad;
        Hotel h = byId(r.get("uid", ""));
        if (h == null) return r.fail("211", "Hotel tidak ditemukan");
        String start = r.get("startdate", LocalDate.now().toString());
        int nights = r.num("night", 1), rooms = r.num("room", 1), adult = r.num("adult", 2);
        List<Object> roomList = new ArrayList<>(), photos = new ArrayList<>(), facilities = new ArrayList<>(), nearby = new ArrayList<>();
        for (int k = 0; k < ROOMS.length; k++) {
            double p = Math.round(h.price * Double.parseDouble(ROOMS[k][1]) / 1000) * 1000;
            roomList.add(Req.obj("id", h.id + "-" + k, "room_id", h.id + "-" + k, "room_name", ROOMS[k][0], "room_available", "" + left(h, k, start),
                    "currency", r.currency(), "minimum_stays", "1", "with_breakfasts", h.facilities.contains("breakfast") ? "1" : "0", "max_occupancy", ROOMS[k][2],
                    "price", price(r.money(p)), "oldprice", price(r.money(oldPrice(h, p))), "promo_title", h.promo, "photo_url", r.image("room_" + h.id + k),
                    "all_photo_room", Req.list(r.image("room_" + h.id + k), r.image("room_" + h.id + k + "b")), "room_facility", names(h),
                    "room_description", ROOMS[k][0] + " untuk " + ROOMS[k][2] + " orang",
                    "bookUri", r.url("/order/add/hotel", "room_id", h.id + "-" + k, "startdate", start, "night", nights, "room", rooms, "adult", adult)));
        }
        for (int k = 0; k < 4; k++) photos.add(Req.obj("file_name", r.image("hotel_" + h.id + "_" + k), "photo_type", k == 0 ? "Lobby" : "Kamar"));
        for (String f : names(h)) facilities.add(Req.obj("facility_name", f, "facility_type", "Umum"));
        for (Hotel o : all()) {
            if (o.place == h.place && !o.id.equals(h.id) && nearby.size() < 3) nearby.add(Req.obj("business_name", o.name, "distance", Math.round(km(h.lat, h.lon, o.lat, o.lon) * 1000),
                    "business_primary_photo", r.image("hotel_" + o.id), "business_uri", uri(r, o, start, nights, rooms, adult)));
        }
        return r.ok("primaryPhotos", r.image("hotel_" + h.id), "primaryPhotos_large", r.image("hotel_" + h.id + "_large"),
                "breadcrumb", Req.obj("business_id", h.id, "business_uri", uri(r, h, start, nights, rooms, adult), "business_name", h.name,
                        "area_name", h.place[0], "city_name", h.place[0], "province_name", h.place[1], "country_name", "Indonesia", "star_rating", "" + h.star),
                "tripadvisor_avg_rating", rating(r, h),
                "general", Req.obj("address", "Jl. " + PREFIX[Integer.parseInt(h.id) % PREFIX.length] + " No. " + (Integer.parseInt(h.id) % 90 + 1) + ", " + h.place[0],
                        "description", h.name + " adalah hotel bintang " + h.star + " di " + h.place[0] + ".", "latitude", h.lat, "longitude", h.lon),
                "results", Req.obj("result", roomList), "avail_facilities", Req.obj("avail_facilitiy", facilities),
                "nearby_attractions", Req.obj("nearby_attraction", nearby), "all_photo", Req.obj("photo", photos),
                "addinfos", Req.obj("addinfo", Req.list("Check in paling awal 14:00", "Checkout 12:00", "Anak di bawah 6 tahun diskon 50%")),
                "policy", Req.list(Req.obj("name", "Pembatalan", "tier_one", "Gratis hingga 3 hari sebelum check-in", "tier_two", "Setelah itu dikenakan biaya 1 malam")),
                "token", r.get("token"));
    }

    /** A room's bookUri: checks dates, guests and availability, then puts the stay in the token's cart. */
    static Object book(Req r) throws Exception {
        Map<String, Object> bad = Data.tokenError(r);
        if (bad != null) return bad;
        String[] id = r.get("room_id", "-").split("-");
        Hotel h = byId(id[0]);
        if (h == null || id.length < 2) return r.fail("211", "Kamar tidak ditemukan");
        int k = Integer.parseInt(id[1]), nights = r.num("night", 1), rooms = r.num("room", 1), adult = r.num("adult", 2);
        String start = r.get("startdate", LocalDate.now().toString());
        if (LocalDate.parse(start).isBefore(LocalDate.now())) return r.fail("211", "Tanggal check-in sudah lewat");
        if (left(h, k, start) < rooms) return r.fail("211", "Kamar tidak tersedia");
        if (adult > rooms * Integer.parseInt(ROOMS[k][2])) return r.fail("211", "Jumlah tamu melebihi kapasitas kamar");
        double perNight = Math.round(h.price * Double.parseDouble(ROOMS[k][1]) / 1000) * 1000, total = perNight * nights * rooms;
        String end = LocalDate.parse(start).plusDays(nights).toString();
        // the cart gives the dates in the form the app reads and the amounts in the currency asked (OrderApi.line)
        Map<String, Object> detail = Req.obj("business_id", h.id, "room_id", r.get("room_id"), "rooms", "" + rooms, "adult", "" + adult, "child", "0",
                "nights", "" + nights, "startdate_original", start, "enddate_original", end, "price_per_night", perNight);
        long itemId = OrderApi.addHotel(r, h.name, ROOMS[k][0] + " (" + rooms + " kamar x " + nights + " malam)", r.image("hotel_" + h.id), total, detail);
        detail.put("order_detail_id", "" + itemId);
        return r.ok("is_price_difference", "0", "token", r.get("token"));
    }
}
