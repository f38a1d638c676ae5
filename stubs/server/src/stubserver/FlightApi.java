// Part of the server stand-in: flight area (airports, searches over HTTPS and socket.io, flight data, baggage, round-trip deals, flight orders).
package stubserver;

import com.corundumstudio.socketio.SocketIOServer;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Flights are made for the route and date asked, the same every time: a seed from date+origin+destination picks
 * airlines, times, transits and prices. A flight id ("20250301CGKDPS3") names its search, so later calls rebuild it.
 * Settings: flight_price_change=N makes order/add/flight report a price rise of N; flight_search_rounds=N makes a search
 * collect its fares over N mCheckFlightUpdated calls: search/flight answers without departures until then, and the
 * Nth check reports the fares found; flight_update_down=1 makes mCheckFlightUpdated answer with an error page; socket_down=1 makes the socket.io server refuse connections (StubServer sets that up). Airlines sell
 * seats up to 330 days ahead, so later days have no flights.
 */
final class FlightApi {
    private FlightApi() { }

    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"), HM = DateTimeFormatter.ofPattern("HH:mm");
    static final String[] HUBS = {"CGK", "SUB", "UPG"};
    /** Passenger counts of the last search that showed each flight id. */
    static final Map<String, int[]> PAX = new ConcurrentHashMap<>();
    /** How often each search (token, date, route) was checked on mCheckFlightUpdated. */
    static final Map<String, Integer> CHECKS = new ConcurrentHashMap<>();
    /** The socket.io events received, as "event search_key" (tests read it). */
    static final List<String> SOCKET_LOG = new java.util.concurrent.CopyOnWriteArrayList<>();

    static final class Flight {
        String id, date, no, no2;
        String[] from, to, via, line;
        int dep, leg1, wait, leg2;
        double adult, markup;
        boolean promo;

        int minutes() { return via == null ? leg1 : leg1 + wait + leg2; }
        LocalDateTime depart() { return LocalDate.parse(date).atStartOfDay().plusMinutes(dep); }
        /** Local time at the far end: flying time plus the zone difference. */
        LocalDateTime arrive() { return depart().plusMinutes(minutes() + 60L * (tz(to) - tz(from))); }
        double child() { return Math.round(adult * 0.75); }
        double infant() { return Math.round(adult * 0.1); }
        double total(int[] pax) { return pax[0] * adult + pax[1] * child() + pax[2] * infant(); }
    }

    static int tz(String[] airport) { return airport[5].equals("WIB") ? 7 : 8; }

    static int flyMinutes(String[] a, String[] b) { return (int) Math.round((30 + Data.km(a, b) / 12) / 5) * 5; }

    static List<Flight> flights(String date, String d, String a) {
        List<Flight> out = new ArrayList<>();
        String[] from = Data.airport(d), to = Data.airport(a);
        if (from == null || to == null || from == to || LocalDate.parse(date).isAfter(LocalDate.now().plusDays(330))) return out;
        Random rnd = new Random((date + d + a).hashCode());
        int n = 5 + rnd.nextInt(4);
        for (int i = 0; i < n; i++) {
            Flight f = new Flight();
            f.date = date;
            f.from = from;
            f.to = to;
            f.line = Data.AIRLINES[rnd.nextInt(Data.AIRLINES.length)];
            f.dep = 5 * 60 + rnd.nextInt(16 * 12) * 5;
            String hub = HUBS[rnd.nextInt(HUBS.length)];
            if (rnd.nextInt(4) == 0 && !hub.equals(from[0]) && !hub.equals(to[0])) f.via = Data.airport(hub);
            f.leg1 = flyMinutes(from, f.via == null ? to : f.via);
            f.leg2 = f.via == null ? 0 : flyMinutes(f.via, to);
            f.wait = 45 + rnd.nextInt(10) * 10;
            double km = f.via == null ? Data.km(from, to) : Data.km(from, f.via) + Data.km(f.via, to);
            f.markup = Math.round((300000 + km * 600 * Double.parseDouble(f.line[2])) * (0.9 + rnd.nextDouble() * 0.3) / 1000) * 1000;
            f.promo = rnd.nextInt(5) == 0;
            f.adult = f.promo ? Math.round(f.markup * 0.85 / 1000) * 1000 : f.markup;
            f.no = f.line[0] + "-" + (100 + rnd.nextInt(900));
            f.no2 = f.line[0] + "-" + (100 + rnd.nextInt(900));
            out.add(f);
        }
        out.sort(Comparator.comparingInt(f -> f.dep));
        for (int i = 0; i < out.size(); i++) out.get(i).id = date.replace("-", "") + d.toUpperCase() + a.toUpperCase() + i;
        return out;
    }

    static Flight byId(String id) {
        Matcher m = Pattern.compile("(\\d{4})(\\d\\d)(\\d\\d)([A-Z]{3})([A-Z]{3})(\\d+)").matcher(id == null ? "" : id);
        if (!m.matches()) return null;
        for (Flight f : flights(m.group(1) + "-" + m.group(2) + "-" + m.group(3), m.group(4), m.group(5))) {
            if (f.id.equals(id)) return f;
        }
        return null;
    }

    static String duration(int min, String lang) {
        return "en".equals(lang) ? min / 60 + " h " + min % 60 + " m" : min / 60 + " j " + min % 60 + " m";
    }

    static Map<String, Object> place(Req r, String[] a) throws Exception {
        return Req.obj("airport_code", a[0], "airport_name", a[1], "business_name", a[1], "location_name", a[2], "city_name", a[2],
                "country_id", a[3], "country_name", a[3].equals("id") ? "Indonesia" : "Singapore", "province_name", a[4],
                "airport_tz", a[5], "international", a[3].equals("id") ? "0" : "1", "images", Req.list(r.image("city_" + a[0])));
    }

    /** The legs of a flight, as flight_infos.flight_info / flight_detail. */
    static List<Object> legs(Req r, Flight f) throws Exception {
        List<Object> out = new ArrayList<>();
        String[][] stops = f.via == null ? new String[][]{f.from, f.to} : new String[][]{f.from, f.via, f.to};
        LocalDateTime t = f.depart();
        for (int i = 0; i + 1 < stops.length; i++) {
            int fly = i == 0 ? f.leg1 : f.leg2;
            LocalDateTime end = t.plusMinutes(fly + 60L * (tz(stops[i + 1]) - tz(stops[i])));
            out.add(Req.obj("flight_number", i == 0 ? f.no : f.no2, "airlines_name", f.line[1], "img_src", r.image("airline_" + f.line[0]),
                    "departure_city", stops[i][0], "departure_city_name", stops[i][2], "arrival_city", stops[i + 1][0], "arrival_city_name", stops[i + 1][2],
                    "departure_date_time", t.format(DT), "string_departure_date", t.toLocalDate().toString(), "simple_departure_time", t.format(HM),
                    "arrival_date_time", end.format(DT), "string_arrival_date", end.toLocalDate().toString(), "simple_arrival_time", end.format(HM),
                    "duration_time", fly, "duration_hour", fly / 60 + " j", "duration_minute", fly % 60 + " m",
                    "check_in_baggage", "20", "check_in_baggage_unit", "kg", "terminal", "1",
                    "transit_duration_hour", i == 0 ? 0 : f.wait / 60, "transit_duration_minute", i == 0 ? 0 : f.wait % 60,
                    "transit_arrival_text_city", i == 0 ? "" : stops[i][2], "transit_arrival_text_time", i == 0 ? "" : duration(f.wait, r.get("lang"))));
            t = end.plusMinutes(f.wait);
        }
        return out;
    }

    /** A flight as the booking API gives it (search results and flight data). */
    static Map<String, Object> tiket(Req r, Flight f, int[] pax) throws Exception {
        String lang = r.get("lang");
        return Req.obj("flight_id", f.id, "airlines_name", f.line[1], "flight_number", f.no, "image", r.image("airline_" + f.line[0]),
                "departure_city", f.from[0], "arrival_city", f.to[0], "departure_city_name", f.from[2], "arrival_city_name", f.to[2],
                "simple_departure_time", f.depart().format(HM), "simple_arrival_time", f.arrive().format(HM), "flight_date", f.date,
                "departure_flight_date", f.depart().format(DT), "arrival_flight_date", f.arrive().format(DT), "timestamp", f.depart().format(DT),
                "stop", f.via == null ? "Langsung" : "1 Transit", "long_via", f.via == null ? "" : f.via[2], "full_via", f.via == null ? "" : f.via[0] + " (" + f.via[2] + ")",
                "duration", duration(f.minutes(), lang), "sss_key", f.promo ? "SSS" + f.id : "", "is_active", 1, "is_promo", f.promo ? 1 : 0,
                "need_baggage", needBaggage(f) ? 1 : 0, "check_in_baggage", "20", "has_food", f.line[0].equals("GA") ? "1" : "0", "airport_tax", true,
                "count_adult", pax[0], "count_child", pax[1], "count_infant", pax[2],
                "price_value", r.money(f.total(pax)), "price_adult", r.money(f.adult), "price_child", r.money(f.child()), "price_infant", r.money(f.infant()),
                "markup_price", r.money(f.markup), "markup_price_string", String.format("%,.0f", r.money(f.markup)), "flight_infos", Req.obj("flight_info", legs(r, f)));
    }

    /** A flight as the own API's search (HTTPS and socket.io) gives it. */
    static Map<String, Object> cabin(Req r, Flight f) throws Exception {
        return Req.obj("_id", f.id, "tiket_flight_id", f.id, "tiket_sss", f.promo ? "SSS" + f.id : "", "tiket_is_promo", f.promo ? 1 : 0,
                "tiket_best_deal", f.promo ? 1 : 0, "tiket_markup_price", r.money(f.markup), "airlines_name", f.line[1], "flight_number", f.no,
                "image", r.image("airline_" + f.line[0]), "departure_city", f.from[0], "departure_city_name", f.from[2],
                "arrival_city", f.to[0], "arrival_city_name", f.to[2], "departure_time", f.depart().format(HM), "arrival_time", f.arrive().format(HM),
                "departure_tz", f.from[5], "arrival_tz", f.to[5], "duration", duration(f.minutes(), r.get("lang")),
                "stop", f.via == null ? "Langsung" : "1 Transit", "long_via", f.via == null ? "" : f.via[2], "full_via", f.via == null ? "" : f.via[0] + " (" + f.via[2] + ")",
                "price_currency", r.currency(), "price_value", r.money(f.adult), "price_adult", r.money(f.adult), "price_child", r.money(f.child()), "price_infant", r.money(f.infant()),
                "last_update", System.currentTimeMillis() / 1000, "is_international", f.from[3].equals(f.to[3]) ? 0 : 1,
                "baggage", 20, "food", f.line[0].equals("GA") ? 1 : 0, "include_airport_tax", 1, "flight_detail", legs(r, f));
    }

    static boolean needBaggage(Flight f) { return "JT ID QZ".contains(f.line[0]); }

    static int[] pax(Req r) { return new int[]{r.num("adult", 1), r.num("child", 0), r.num("infant", 0)}; }

    /** The own API's search reply for one batch of flights (all of them, or one airline's over socket.io). */
    static Map<String, Object> cabinSearch(Req r, String date, String d, String a, int[] pax, List<Flight> batch) throws Exception {
        Set<String> names = new LinkedHashSet<>(), numbers = new LinkedHashSet<>();
        List<Object> list = new ArrayList<>();
        for (Flight f : batch) {
            names.add(f.line[1]);
            numbers.add(f.no);
            list.add(cabin(r, f));
            PAX.put(f.id, pax);
        }
        Map<String, Object> m = Req.cabin(Req.obj("airport", Req.obj("departure", place(r, Data.airport(d)), "arrival", place(r, Data.airport(a))),
                "maskapai", new ArrayList<>(names), "flight_number", new ArrayList<>(numbers), "result", list));
        m.put("query_string", Req.obj("date", date, "d", d, "a", a, "adult", pax[0], "child", pax[1], "infant", pax[2]));
        m.put("currency", r.currency());
        return m;
    }

    static Map<String, Object> tiketSide(Req r, String date, String d, String a, int[] pax) throws Exception {
        List<Object> list = new ArrayList<>();
        for (Flight f : flights(date, d, a)) {
            list.add(tiket(r, f, pax));
            PAX.put(f.id, pax);
        }
        return Req.obj("result", list);
    }

    static Map<String, Object> det(Req r, String date, String d, String a) throws Exception {
        return Req.obj("date", date, "formatted_date", date, "dep_airport", place(r, Data.airport(d)), "arr_airport", place(r, Data.airport(a)));
    }

    /** The baggage choices of one leg of a flight. */
    static Map<String, Object> baggage(Req r, Flight f) {
        List<Object> data = new ArrayList<>();
        for (int kg : new int[]{0, 5, 10, 20}) {
            data.add(Req.obj("size", "" + kg, "fee", String.format("%.0f", r.money(kg * 15000)), "currency", r.currency(), "ssr_id", f.line[0] + kg, "ssr_code", "BG" + kg));
        }
        return Req.obj("dep_airport", f.from[0], "arr_airport", f.to[0], "flight_no", f.no, "baggage", Req.obj("data", data));
    }

    static void register() {
        StubServer.route("/v1/flight/airport", r -> {
            List<Object> list = new ArrayList<>();
            for (String[] a : Data.AIRPORTS) list.add(place(r, a));
            return Req.cabin(Req.obj("airport", list));
        });
        // own API search (HTTPS twin of the socket.io search)
        StubServer.route("/v1/flight/search", r -> {
            if (!Data.TOKENS.containsKey(r.get("access_token", "-"))) return Req.cabinFail("GEN003", "Invalid token");
            String d = r.get("d", ""), a = r.get("a", "");
            if (Data.airport(d) == null || Data.airport(a) == null) return Req.cabinFail("FLT001", "Unknown airport");
            return cabinSearch(r, r.get("date", ""), d, a, pax(r), flights(r.get("date", ""), d, a));
        });
        StubServer.route("/search/flight", r -> {
            Map<String, Object> bad = Data.tokenError(r);
            if (bad != null) return bad;
            String d = r.get("d", ""), a = r.get("a", ""), date = r.get("date", ""), ret = r.get("ret_date");
            if (Data.airport(d) == null || Data.airport(a) == null) return r.fail("211", "Bandara tidak ditemukan");
            int[] pax = pax(r);
            boolean searching = CHECKS.getOrDefault(r.get("token") + date + d + a, 0) < Integer.parseInt(StubServer.setting("flight_search_rounds", "0"));
            Map<String, Object> m = r.ok("round_trip", ret != null && !ret.isEmpty(),
                    "search_queries", Req.obj("from", d, "to", a, "date", date, "ret_date", ret == null ? "" : ret, "adult", pax[0], "child", pax[1], "infant", pax[2]),
                    "go_det", det(r, date, d, a), "token", r.get("token"));
            if (searching) return m;
            m.put("departures", tiketSide(r, date, d, a, pax));
            if (ret != null && !ret.isEmpty()) {
                m.put("ret_det", det(r, ret, a, d));
                m.put("returns", tiketSide(r, ret, a, d, pax));
            }
            return m;
        });
        // new fares once a search that was still collecting them is done; results never change afterwards
        StubServer.route("/ajax/mCheckFlightUpdated", r -> {
            if ("1".equals(StubServer.setting("flight_update_down", "0"))) return OrderApi.page("503 Service Unavailable");
            Map<String, Object> bad = Data.tokenError(r);
            if (bad != null) return bad;
            String date = r.get("date", ""), d = r.get("d", ""), a = r.get("a", "");
            int rounds = Integer.parseInt(StubServer.setting("flight_search_rounds", "0"));
            return r.ok("update", CHECKS.merge(r.get("token") + date + d + a, 1, Integer::sum) == rounds ? flights(date, d, a).size() : 0);
        });
        // the round-trip deal's total is for the passengers searched
        StubServer.route("/flight_api/check_roundtrip_discount", r -> {
            Map<String, Object> bad = Data.tokenError(r);
            if (bad != null) return bad;
            Flight go = byId(r.get("flight_id"));
            if (go == null) return r.fail("211", "Penerbangan tidak ditemukan");
            List<Object> returns = new ArrayList<>();
            List<Flight> back = flights(r.get("ret_date", ""), go.to[0], go.from[0]);
            String line = dealLine(go, back);
            int[] pax = PAX.getOrDefault(go.id, new int[]{1, 0, 0});
            for (Flight f : back) {
                Flight fare = f.line[0].equals(line) ? deal(f) : f;
                returns.add(Req.obj("flight_id", f.id, "flight_number", f.no, "airlines_name", f.line[1], "roundtrip_discount", fare != f,
                        "airline_price_adult", r.money(f.adult), "airline_price_value", r.money(f.adult), "total_price_adult", r.money(go.adult + fare.adult),
                        "total_price_value", r.money(go.total(pax) + fare.total(pax)), "currency", r.currency()));
            }
            return r.ok("results", Req.list(Req.obj("departure", Req.obj("flight_id", go.id, "flight_number", go.no, "airlines_name", go.line[1],
                    "airline_price_adult", r.money(go.adult), "airline_price_value", r.money(go.adult), "currency", r.currency()), "returns", returns)));
        });
        StubServer.route("/flight_api/get_flight_data", r -> {
            Map<String, Object> bad = Data.tokenError(r);
            if (bad != null) return bad;
            Flight go = byId(r.get("flight_id")), back = byId(r.get("ret_flight_id"));
            if (go == null || (r.get("ret_flight_id", null) != null && back == null)) return r.fail("211", "Penerbangan tidak ditemukan");
            int[] pax = PAX.getOrDefault(go.id, new int[]{1, 0, 0});
            boolean abroad = !go.from[3].equals(go.to[3]);
            // a domestic flight asks for the ID card number, one abroad for the passport
            Map<String, Object> required = Req.obj("firstnamea1", field("text", 1), "lastnamea1", field("text", 0), "ida1", field("text", abroad ? 0 : 1),
                    "birthdatea1", field("date", abroad ? 1 : 0));
            if (abroad) {
                for (String k : new String[]{"passportnoa1", "passportnationalitya1", "passportissueddatea1"}) required.put(k, field("text", 1));
            }
            if (needBaggage(go)) required.put("dcheckinbaggagea11", Req.obj("type", "combobox", "category", "baggage", "mandatory", 1, "FieldText", "Bagasi", "resource", Req.list(baggage(r, go))));
            if (back != null && needBaggage(back)) required.put("rcheckinbaggagea11", Req.obj("type", "combobox", "category", "baggage", "mandatory", 1, "FieldText", "Bagasi", "resource", Req.list(baggage(r, back))));
            Map<String, Object> m = r.ok("departures", tiket(r, go, pax), "required", required, "token", r.get("token"));
            if (back != null) m.put("returns", tiket(r, back, pax));
            return m;
        });
        StubServer.route("/flight_api/list_baggage", r -> {
            Map<String, Object> bad = Data.tokenError(r);
            if (bad != null) return bad;
            Flight go = byId(r.get("flight_id")), back = byId(r.get("ret_flight_id"));
            if (go == null) return r.fail("211", "Penerbangan tidak ditemukan");
            Map<String, Object> m = r.ok();
            if (needBaggage(go)) m.put("departures", Req.obj("detail", Req.list(baggage(r, go))));
            if (back != null && needBaggage(back)) m.put("returns", Req.obj("detail", Req.list(baggage(r, back))));
            return m;
        });
        StubServer.route("/order/add/flight", FlightApi::addOrder);
    }

    /** The airline whose return flights get the round-trip deal: the departure's own when it flies back that day, else the cheapest's. */
    static String dealLine(Flight go, List<Flight> back) {
        return back.stream().anyMatch(f -> f.line == go.line) ? go.line[0]
                : back.stream().min(Comparator.comparingDouble(f -> f.adult)).map(f -> f.line[0]).orElse("");
    }

    /** A return flight at the deal's fares: 5% off the adult fare, the child's and infant's following it. */
    static Flight deal(Flight f) {
        Flight d = byId(f.id);
        d.adult = Math.round(f.adult * 0.95 / 1000) * 1000;
        return d;
    }

    static Map<String, Object> field(String type, int mandatory) {
        return Req.obj("type", type, "mandatory", mandatory, "example", "", "FieldText", "");
    }

    /** Checks the passengers and contact, then puts one cart item per leg in the token's cart. */
    static Object addOrder(Req r) throws Exception {
        Map<String, Object> bad = Data.tokenError(r);
        if (bad != null) return bad;
        Flight go = byId(r.get("flight_id")), back = byId(r.get("ret_flight_id"));
        if (go == null) return r.fail("211", "Penerbangan tidak ditemukan");
        for (String k : new String[]{"conFirstName", "conPhone", "conEmailAddress"}) {
            if (r.get(k, "").isEmpty()) return r.fail("211", k + " harus diisi");
        }
        int[] pax = {r.num("adult", 1), r.num("child", 0), r.num("infant", 0)};
        String[] kinds = {"a", "c", "i"}, types = {"adult", "child", "infant"};
        for (int k = 0; k < 3; k++) {
            for (int n = 1; n <= pax[k]; n++) {
                if (r.get("firstname" + kinds[k] + n, "").isEmpty()) return r.fail("211", "firstname" + kinds[k] + n + " harus diisi");
                if (k > 0 && r.get("birthdate" + kinds[k] + n, "").isEmpty()) return r.fail("211", "birthdate" + kinds[k] + n + " harus diisi");
            }
        }
        double change = Double.parseDouble(StubServer.setting("flight_price_change", "0"));
        List<Object> diffs = new ArrayList<>();
        // the return flight the deal was offered for is priced at the deal's fares
        Flight ret = back != null && back.line[0].equals(dealLine(go, flights(back.date, back.from[0], back.to[0]))) ? deal(back) : back;
        for (Flight f : back == null ? new Flight[]{go} : new Flight[]{go, ret}) {
            // each passenger as booked, with the baggage chosen on this leg (charged), else the airline's 20 kg (infants none)
            List<Map<String, Object>> people = new ArrayList<>();
            double bagFee = 0;
            for (int k = 0; k < 3; k++) {
                for (int n = 1; n <= pax[k]; n++) {
                    String p = kinds[k] + n, bag = r.get((f == go ? "d" : "r") + "checkinbaggage" + kinds[k] + "1" + n);
                    int kg = bag == null ? (k < 2 ? 20 : 0) : Integer.parseInt("0" + bag.replaceAll("\\D", ""));
                    if (bag != null) bagFee += kg * 15000;
                    people.add(Req.obj("type", types[k], "title", r.get("title" + p, ""), "first_name", r.get("firstname" + p),
                            "last_name", r.get("lastname" + p, ""), "birth_date", r.get("birthdate" + p, ""), "id_number", r.get("id" + p, ""),
                            "passport_no", r.get("passportno" + p, ""), "passport_expiry", r.get("passportExpiryDate" + p, ""),
                            "passport_issuing_country", r.get("passportissuing" + p, ""), "passport_nationality", r.get("passportnationality" + p, ""),
                            "passport_issued_date", r.get("passportissueddate" + p, ""), "check_in_baggage_size", kg > 0 ? "" + kg : "", "check_in_baggage_unit", "kg"));
                }
            }
            long id = OrderApi.addFlight(r, f, pax, people, f.total(pax) + change + bagFee, bagFee);
            if (change != 0) diffs.add(Req.obj("order_detail_id", id, "order_id", OrderApi.cart(r).id, "old_price", r.money(f.total(pax)), "current_price", r.money(f.total(pax) + change)));
        }
        OrderApi.contact(r, r.get("conSalutation", ""), r.get("conFirstName"), r.get("conPhone"), r.get("conEmailAddress"));
        return r.ok("is_price_difference", diffs.isEmpty() ? "0" : "1", "price_difference_detail", diffs, "token", r.get("token"));
    }

    /** socket.io: "flight_search_key" carries Base64(JSON {search_key, token}); search_key is Base64("date#d#a#adult#child#infant").
     *  The results go back under the event named by search_key, one batch per airline. */
    static void socket(SocketIOServer io) {
        io.addEventListener("flight_search_key", String.class, (client, data, ack) -> {
            try {
                Map<String, Object> q = Req.GSON.fromJson(new String(Base64.getMimeDecoder().decode(data), "UTF-8"), Map.class);
                String key = String.valueOf(q.get("search_key"));
                SOCKET_LOG.add("flight_search_key " + key);
                String[] s = new String(Base64.getMimeDecoder().decode(key), "UTF-8").split("#");
                if (s.length < 6 || !Data.TOKENS.containsKey(String.valueOf(q.get("token")))) {
                    client.sendEvent(key, Req.json(Req.cabinFail("GEN003", "Invalid token")));
                    return;
                }
                Req r = new Req(Data.addresses()[2]);
                r.p.put("token", String.valueOf(q.get("token"))); // its amounts come in the currency last asked on that token
                int[] pax = {Integer.parseInt(s[3]), Integer.parseInt(s[4]), Integer.parseInt(s[5])};
                List<Flight> all = flights(s[0], s[1], s[2]);
                for (String[] line : Data.AIRLINES) {
                    List<Flight> batch = new ArrayList<>();
                    for (Flight f : all) if (f.line == line) batch.add(f);
                    if (!batch.isEmpty()) client.sendEvent(key, Req.json(cabinSearch(r, s[0], s[1], s[2], pax, batch)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // results go out at once, so a removed key has nothing left to stop
        io.addEventListener("flight_remove_key", String.class, (client, data, ack) -> {
            Map<?, ?> q = Req.GSON.fromJson(new String(Base64.getMimeDecoder().decode(data), "UTF-8"), Map.class);
            SOCKET_LOG.add("flight_remove_key " + (q == null ? "" : q.get("search_key")));
        });
    }
}
