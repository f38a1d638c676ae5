/*
 * Stores the app's airport list, recent flight and hotel searches, and booked orders with their
 * detail rows in a local SQLite database, and turns query rows into the app's data objects. Every
 * public method goes through getDatabase, which keeps one open writable handle in a static field
 * shared by all instances of the helper. Writes compile a statement into the shared statement
 * field, bind values, execute it and return the row id; reads walk a cursor into a list and then
 * close it. The airport table is filled lazily: the airport readers seed it from a built-in list
 * when a query comes back empty. Orders are written in two steps, first the row through
 * insertOrder and then its JSON output through updateOrderOutput.
 */
package indonesia.flight.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import indonesia.flight.data.Order;
import indonesia.flight.data.OrderDetail;
import indonesia.flight.gson.gSonFlight;
import indonesia.flight.gson.gSonSearchHistory;
import indonesia.flight.gson.hotel.gSonHotelSearch;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.DebugLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Schema version 5 holds five tables: onCreate builds all of them on a fresh file, and onUpgrade
 * brings files from versions 1 to 4 up to the same set.
 */
public class TicketDatabaseHelper extends SQLiteOpenHelper {
    private Context context;
    /**
     * Scratch slot that every write method overwrites with its own compiled statement; no value in
     * it is read by a later call.
     */
    private SQLiteStatement statement;
    /**
     * Static, so every instance of the helper hands out the same handle once one has been opened;
     * getDatabase replaces it when it finds it closed.
     */
    private static SQLiteDatabase cachedDatabase = null;
    /**
     * Used only by onUpgrade; the airport rows it discards come back through seedAirports on the
     * next empty read.
     */
    private final String dropAirportTableSql = "DROP TABLE all_airport";
    /**
     * Keyed by airport_code, so an insert or replace with a code already present overwrites that
     * airport instead of adding a second row.
     */
    private final String createAirportTableSql = "CREATE TABLE IF NOT EXISTS all_airport(" +
            "[airport_name] varchar(100)," +
            "[airport_code] varchar(100), " +
            "[location_name] varchar(2000)," +
            "[country_id] varchar(2000)," +
            "PRIMARY KEY ([airport_code])" +
            ")";
    /**
     * The composite key allows one row per departure and arrival pair; the direction counts, so
     * CGK to DPS and DPS to CGK are separate rows.
     */
    private final String createSearchHistoryTableSql = "CREATE TABLE IF NOT EXISTS search_history(" +
            "[dept_airport_code] varchar(100)," +
            "[dept_airport_name] varchar(100)," +
            "[arr_airport_code] varchar(100)," +
            "[arr_airport_name] varchar(100), " +
            "[time] datetime," +
            "PRIMARY KEY ([dept_airport_code], [arr_airport_code])" +
            ")";
    /**
     * Keyed by order_id; output_json is not part of insertOrderSql and is filled in later by
     * updateOrderOutput.
     */
    private final String createOrderTableSql = "CREATE TABLE IF NOT EXISTS ms_order (" +
            "[email] varchar(100), " +
            "[type_transaction] INTEGER," +
            "[order_id] varchar(100)," +
            "[output_json] varchar(5000)," +
            "[add_time] datetime," +
            " PRIMARY KEY ([order_id]))";

    /**
     * Detail rows are keyed by their own order_detail_id and tie back to their order through
     * order_id; deleteOrder removes them before the order row.
     */
    private final String createOrderDetailTableSql = "CREATE TABLE IF NOT EXISTS tr_order_detail (" +
            "[order_id] varchar(100)," +
            "[order_detail_id] varchar(100)," +
            "[destination] varchar(100)," +
            "[flight_date] varchar(100) ," +
            "[dep_time] varchar(100), " +
            "[arr_time] varchar(100)," +
            "[order_name_detail] varchar(100), " +
            "[order_photo] varchar(2000) " +
            ",PRIMARY KEY ([order_detail_id])," +
            "FOREIGN KEY (order_id) REFERENCES ms_order(order_id))";

    /**
     * Keyed by hotel_id, so searching the same hotel again replaces its row and refreshes its
     * time; every field is stored as text.
     */
    private final String createSearchHotelTableSql = "CREATE TABLE IF NOT EXISTS search_hotel(" +
            "[hotel_id] varchar(100)," +
            "[hotel_weight] varchar(100)," +
            "[hotel_distance] varchar(100)," +
            "[hotel_skey] varchar(100), " +
            "[country_id] varchar(100), " +
            "[label] varchar(100), " +
            "[value] varchar(100), " +
            "[category] varchar(100), " +
            "[tipe] varchar(100), " +
            "[business_uri] varchar(100), " +
            "[time] datetime," +
            "PRIMARY KEY ([hotel_id])" +
            ")";

    private final String insertAirportSql = "insert or replace into all_airport([airport_name], [airport_code],[location_name],[country_id]) values (?,?,?,?)";
    /**
     * In SQLite an insert or replace on an existing order_id deletes the old row and inserts a new
     * one, so any output_json saved earlier for that order comes back as NULL.
     */
    private final String insertOrderSql = "insert or replace into ms_order([email],[type_transaction], [order_id], [add_time]) values (?,?,?,?)";
    private final String insertOrderDetailSql = "insert or replace into tr_order_detail([order_id],[order_detail_id],[destination],[flight_date],[dep_time],[arr_time],[order_name_detail],[order_photo]) values (?,?,?,?,?,?,?,?)";
    private final String updateOrderOutputSql = "update ms_order set [output_json] = '?' where [order_id] = '?'";

    public TicketDatabaseHelper(Context context) {
        // Opens or creates tiket.db; when the number passed here is higher than the file's,
        // SQLiteOpenHelper calls onUpgrade with the file's old number on the next open.
        super(context, "tiket.db", null, 5);
        this.context = context;
    }

    /**
     * Opens the writable database on first use and reopens it when the cached handle has been
     * closed, so callers get an open handle without managing it; the lock is this helper instance.
     */
    public synchronized SQLiteDatabase getDatabase() {
        try {
            if (cachedDatabase == null) cachedDatabase = this.getWritableDatabase();
            else if (!cachedDatabase.isOpen()) {
                cachedDatabase = this.getWritableDatabase();
            }
            return cachedDatabase;
        } catch (Exception ex) {
            if (cachedDatabase != null) {
                cachedDatabase.endTransaction();
                cachedDatabase = this.getWritableDatabase();
            } else {
                cachedDatabase = this.getWritableDatabase();
            }
        }
        return cachedDatabase;
    }

    /**
     * Returns the location_name of the first airport whose code matches, or an empty string when
     * none does. The match uses LIKE, which in SQLite ignores ASCII case and treats % and _ as
     * wildcards, so "cgk" finds CGK and returns "Jakarta - Cengkareng". A null code becomes the
     * text "null" through String.valueOf.
     */
    public String getLocationName(String airportCode) {
        SQLiteDatabase database = this.getDatabase();
        Cursor cur = database.query("all_airport", new String[]{"[location_name]"}, "[airport_code] like ?", new String[]{String.valueOf(airportCode)}, null, null, null, null);
        String locationName = "";
        if (cur.moveToFirst()) {
            locationName = cur.getString(0);
        }
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        return locationName;
    }

    /**
     * Removes the detail rows before the order row so no detail is left pointing at a deleted
     * order; an unknown id deletes nothing and raises no error.
     */
    public void deleteOrder(String order_id) {
        SQLiteDatabase database = this.getDatabase();
        statement = database.compileStatement("delete from tr_order_detail where order_id = ?");
        statement.bindString(1, String.valueOf(order_id));
        statement.executeUpdateDelete();
        statement = database.compileStatement("delete from ms_order where order_id = ?");
        statement.bindString(1, String.valueOf(order_id));
        statement.executeUpdateDelete();
    }

    /**
     * Stamps the order with the current time formatted by AppUtils2.formatDateTime and returns the
     * new row id, or -1 if SQLite rejects the insert. bindString throws IllegalArgumentException
     * on a null value, so email and order_id must be non-null. Calling it again for a saved order
     * clears its output_json, so updateOrderOutput has to run after it.
     */
    public long insertOrder(String email, int type_transaction, String order_id) {
        statement = this.getDatabase().compileStatement(insertOrderSql);
        statement.bindString(1, email);
        statement.bindLong(2, type_transaction);
        statement.bindString(3, order_id);
        statement.bindString(4, AppUtils2.formatDateTime(Calendar.getInstance().getTime()));
        long id = statement.executeInsert();
        statement.close();
        return id;
    }

    /**
     * All eight values go through bindString, so none may be null, including order_photo; a
     * repeated order_detail_id replaces the earlier detail row.
     */
    public long insertOrderDetail(String order_id, String order_detail_id, String destination, String flight_date, String dep_time, String arr_time, String order_name_detail, String order_photo) {
        statement = this.getDatabase().compileStatement(insertOrderDetailSql);
        statement.bindString(1, order_id);
        statement.bindString(2, order_detail_id);
        statement.bindString(3, destination);
        statement.bindString(4, flight_date);
        statement.bindString(5, dep_time);
        statement.bindString(6, arr_time);
        statement.bindString(7, order_name_detail);
        statement.bindString(8, order_photo);
        long id = statement.executeInsert();
        statement.close();
        return id;
    }

    /**
     * Returns the number of rows changed: 1 when the order exists and 0 when it does not, in which
     * case nothing is stored.
     */
    public long updateOrderOutput(String order_id, String output_json) {
        SQLiteDatabase database = this.getDatabase();
        ContentValues val = new ContentValues();
        val.put("output_json", output_json);
        return database.update("ms_order", val, "order_id = ?", new String[]{String.valueOf(order_id)});
    }

    /**
     * Because of the route key, searching the same pair again replaces the old row with the new
     * time, so each route appears once in getSearchHistories and moves to the top. The time text
     * is stored as given and later sorted as stored.
     */
    public long insertSearchHistory(String deptAirportCode, String deptAirportName, String arrAirportCode, String arrAirportName, String time) {
        statement = this.getDatabase().compileStatement("insert or replace into search_history([dept_airport_code],[dept_airport_name], [arr_airport_code],[arr_airport_name],[time]) values (?,?,?,?,?)");
        statement.bindString(1, deptAirportCode);
        statement.bindString(2, deptAirportName);
        statement.bindString(3, arrAirportCode);
        statement.bindString(4, arrAirportName);
        statement.bindString(5, time);
        long id = statement.executeInsert();
        statement.close();
        return id;
    }

    /**
     * Every field of result is bound with bindString, so each must be non-null or the call throws;
     * the time given here decides the hotel's place in getSearchHotels.
     */
    public long insertSearchHotel(gSonHotelSearch.Result result, String time) {
        statement = this.getDatabase().compileStatement("insert or replace into search_hotel([hotel_id],[hotel_weight],[hotel_distance],[hotel_skey],[country_id],[label],[value],[category],[tipe],[business_uri],[time]) values (?,?,?,?,?,?,?,?,?,?,?)");
        statement.bindString(1, result.id);
        statement.bindString(2, result.weight);
        statement.bindString(3, result.distance);
        statement.bindString(4, result.skey);
        statement.bindString(5, result.country_id);
        statement.bindString(6, result.label);
        statement.bindString(7, result.value);
        statement.bindString(8, result.category);
        statement.bindString(9, result.tipe);
        statement.bindString(10, result.business_uri);
        statement.bindString(11, time);
        long id = statement.executeInsert();
        statement.close();
        return id;
    }


    /**
     * Reads at most the 10 rows with the latest time values, newest first, copying columns by
     * position in the order listed in the query; older rows stay in the table. Returns an empty
     * list when the table is empty.
     */
    public List<gSonHotelSearch.Result> getSearchHotels() {
        SQLiteDatabase database = this.getDatabase();
        List<gSonHotelSearch.Result> mHotel = new ArrayList<>();
        Cursor cur = database.query("search_hotel", new String[]{"[hotel_id]", "[hotel_weight]", "[hotel_distance]", "[hotel_skey]", "[country_id]", "[label]", "[value]", "[category]", "[tipe]", "[business_uri]"}, null, null, null, null, "[time] desc", "10");
        if (cur.moveToFirst()) {
            do {
                gSonHotelSearch.Result h = new gSonHotelSearch.Result();
                h.id = cur.getString(0);
                h.weight = cur.getString(1);
                h.distance = cur.getString(2);
                h.skey = cur.getString(3);
                h.country_id = cur.getString(4);
                h.label = cur.getString(5);
                h.value = cur.getString(6);
                h.category = cur.getString(7);
                h.tipe = cur.getString(8);
                h.business_uri = cur.getString(9);
                mHotel.add(h);
            }
            while (cur.moveToNext());
        }
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        return mHotel;
    }


    /**
     * Same pattern as getSearchHotels: the 10 most recent routes by time, newest first, with only
     * codes and names copied into each gSonSearchHistory.
     */
    public List<gSonSearchHistory> getSearchHistories() {
        SQLiteDatabase database = this.getDatabase();
        List<gSonSearchHistory> gSonSearchHistories = new ArrayList<gSonSearchHistory>();
        Cursor cur = database.query("search_history", new String[]{"[dept_airport_code]",
                "[dept_airport_name]", "[arr_airport_code]", "[arr_airport_name]"}, null, null, null, null, "[time] desc", "10");
        if (cur.moveToFirst()) {
            do {
                gSonSearchHistory ur = new gSonSearchHistory();
                ur.dept_airport_code = cur.getString(0);
                ur.dept_airport_name = cur.getString(1);
                ur.arr_airport_code = cur.getString(2);
                ur.arr_airport_name = cur.getString(3);
                gSonSearchHistories.add(ur);
            }
            while (cur.moveToNext());
        }
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        return gSonSearchHistories;
    }

    /**
     * The query sorts newest add_time first, but each row is inserted at index 0, so the returned
     * list ends up oldest first: rows read as t3, t2, t1 give the list t1, t2, t3. add_time is
     * turned back into a date by AppUtils2.parseDateTime, and output_json is null for orders never
     * passed to updateOrderOutput.
     */
    public List<Order> getAllOrders() {
        List<Order> Orders = new ArrayList<Order>();
        SQLiteDatabase database = this.getDatabase();
        String selectQuery = "select [email],[type_transaction], [order_id], [add_time],[output_json] from ms_order ORDER BY [add_time] DESC";
        Cursor cur = database.rawQuery(selectQuery, null);
        if (cur.getCount() > 0) {
            if (cur.moveToFirst()) {
                do {
                    Order order = new Order();
                    order.email = cur.getString(0);
                    order.type_transaction = cur.getInt(1);
                    order.order_id = cur.getString(2);
                    order.add_time = AppUtils2.parseDateTime(cur.getString(3));
                    order.output_json = cur.getString(4);
                    Orders.add(0, order);
                }
                while (cur.moveToNext());
            }
        }
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        return Orders;
    }

    /**
     * order_id is the table's primary key, so the list holds one order or is empty; the row
     * mapping matches getAllOrders.
     */
    public List<Order> getOrdersById(String order_id) {
        List<Order> Orders = new ArrayList<Order>();
        SQLiteDatabase database = this.getDatabase();
        String selectQuery = "select [email],[type_transaction], [order_id], [add_time],[output_json] from ms_order where order_id =?";
        Cursor cur = database.rawQuery(selectQuery, new String[]{String.valueOf(order_id)});
        if (cur.getCount() > 0) {
            if (cur.moveToFirst()) {
                do {
                    Order order = new Order();
                    order.email = cur.getString(0);
                    order.type_transaction = cur.getInt(1);
                    order.order_id = cur.getString(2);
                    order.add_time = AppUtils2.parseDateTime(cur.getString(3));
                    order.output_json = cur.getString(4);
                    Orders.add(order);
                }
                while (cur.moveToNext());
            }
        }
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        return Orders;
    }

    /**
     * No ORDER BY is given, so detail rows come back in whatever order SQLite returns them; an
     * unknown order_id yields an empty list.
     */
    public List<OrderDetail> getOrderDetails(String order_id) {
        List<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
        SQLiteDatabase database = this.getDatabase();
        String selectQuery = "select [order_id],[order_detail_id],[destination],[flight_date],[dep_time],[arr_time],[order_name_detail],[order_photo] " +
                "from tr_order_detail where order_id = ?";
        Cursor cur = database.rawQuery(selectQuery, new String[]{String.valueOf(order_id)});
        if (cur.getCount() > 0) {
            if (cur.moveToFirst()) {
                do {
                    OrderDetail orderDetail = new OrderDetail();
                    orderDetail.order_id = cur.getString(0);
                    orderDetail.order_detail_id = cur.getString(1);
                    orderDetail.destination = cur.getString(2);
                    orderDetail.flight_date = cur.getString(3);
                    orderDetail.dep_time = cur.getString(4);
                    orderDetail.arr_time = cur.getString(5);
                    orderDetail.order_name_detail = cur.getString(6);
                    orderDetail.order_photo = cur.getString(7);
                    orderDetails.add(orderDetail);
                }
                while (cur.moveToNext());
            }
        }
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        return orderDetails;
    }

    /**
     * Writes the built-in airport list one insertAirport call at a time; with no transaction
     * around them, each insert commits on its own. Rows are keyed by code, so running this again
     * overwrites the same rows instead of duplicating them.
     */
    private void seedAirports() {
        insertAirport("PATTIMURA", "AMQ", "Ambon", "id");
        insertAirport("ATAMBUA", "ABU", "Atambua", "id");
        insertAirport("SOA", "BJW", "Bajawa", "id");
        insertAirport("Sepinggan", "BPN", "BalikPapan", "id");
        insertAirport("Sultan Iskandar Muda", "BTJ", "Banda Aceh", "id");
        insertAirport("HUSEIN SASTRANEGARA", "BDO", "Bandung", "id");
        insertAirport("SYAMSUDDIN NOOR", "BDJ", "Banjarmasin", "id");
        insertAirport("BLIMBINGSARI", "BWX", "Banyuwangi - Blimbingsari", "id");
        insertAirport("Hang Nadim", "BTH", "Batam", "id");
        insertAirport("Baubau", "BUW", "Baubau", "id");
        insertAirport("Fatmawati Soekarno", "BKS", "Bengkulu", "id");
        insertAirport("KALIMARAU", "BEJ", "Berau", "id");
        insertAirport("FRANS KAISIEPO", "BIK", "Biak", "id");
        insertAirport("Muhammad Salahuddin", "BMU", "Bima", "id");
        insertAirport("BULI", "WUB", "Buli", "id");
        insertAirport("POGUGOL", "UOL", "Buol", "id");
        insertAirport("NGURAH RAI", "DPS", "Denpasar, Bali", "id");
        insertAirport("H. Hasan Aroeboesman", "ENE", "Ende", "id");
        insertAirport("Fakfak", "FKQ", "FakFak", "id");
        insertAirport("GAMARMALAMO", "GLX", "Galela", "id");
        insertAirport("Jalaluddin", "GTO", "Gorontalo", "id");
        insertAirport("Gunung Sitoli, Binaka", "GNS", "GunungSitoli", "id");
        // A city-wide entry listed alongside the CGK and HLP rows that follow; its location_name
        // is what getLocationName returns for JKT.
        insertAirport("Jakarta", "JKT", "Jakarta (Semua Bandara)", "id");
        insertAirport("Soekarno Hatta", "CGK", "Jakarta - Cengkareng", "id");
        insertAirport("HALIM PERDANAKUSUMA", "HLP", "Jakarta - Halim", "id");
        insertAirport("Sultan Thaha Syaifuddin", "DJB", "Jambi", "id");
        insertAirport("Sentani", "DJJ", "Jayapura", "id");
        insertAirport("NOTOHADINEGORO", "JBB", "Jember", "id");
        insertAirport("Kaimana, Utarom", "KNG", "Kaimana", "id");
        insertAirport("Haluoleo", "KDI", "Kendari", "id");
        insertAirport("RAHADI OESMAN", "KTG", "Ketapang", "id");
        insertAirport("Kotabaru", "KBU", "Kotabaru", "id");
        insertAirport("El Tari", "KOE", "Kupang", "id");
        insertAirport("Labuanbajo, Komodo", "LBJ", "LabuanBajo", "id");
        insertAirport("LABUHA, OESMAN SADIK", "LAH", "Labuha", "id");
        insertAirport("Radin Inten II", "TKG", "Lampung", "id");
        insertAirport("GEWAYANTANA", "LKA", "Larantuka", "id");
        insertAirport("Lhokseumawe, Malikussaleh", "LSW", "Lhokseumawe", "id");
        insertAirport("Lombok", "LOP", "Lombok, Mataram", "id");
        insertAirport("SILAMPARI", "LLG", "Lubuk Linggau", "id");
        insertAirport("Syukuran Aminuddin Amir", "LUW", "Luwuk", "id");
        insertAirport("SABANG", "SBG", "Maimun Saleh", "id");
        insertAirport("Abdul Rachman Saleh", "MLG", "Malang", "id");
        insertAirport("ROBERT ATTY BESSING", "MLN", "Malinau", "id");
        insertAirport("Mamuju", "MJU", "Mamuju", "id");
        insertAirport("Sam Ratulangi", "MDC", "Manado", "id");
        insertAirport("Rendani", "MKW", "Manokwari", "id");
        insertAirport("Wai Oti", "MOF", "Maumere", "id");
        insertAirport("KUALA NAMU", "KNO", "Medan - Kuala Namu", "id");
        insertAirport("MELALAN", "MLK", "Melak", "id");
        insertAirport("Melonguane", "MNA", "Melanguane", "id");
        insertAirport("Mopah", "MKQ", "Merauke", "id");
        insertAirport("Meulaboh, Cut Nyak Dien", "MEQ", "Meulaboh", "id");
        insertAirport("MOROTAI", "OTI", "MOROTAI", "id");
        insertAirport("BANDAR UDARA BERINGIN", "MTW", "Muara Teweh", "id");
        insertAirport("Nabire", "NBX", "Nabire", "id");
        insertAirport("Natuna Ranai", "NTX", "NatunaRanai", "id");
        insertAirport("NUNUKAN", "NNX", "Nunukan", "id");
        insertAirport("MINANGKABAU", "PDG", "Padang", "id");
        insertAirport("TJILIK RIWUT", "PKY", "Palangka raya", "id");
        insertAirport("Sultan Mahmud Badaruddin II", "PLM", "Palembang", "id");
        insertAirport("Mutiara", "PLW", "Palu", "id");
        insertAirport("DEPATI AMIR", "PGK", "Pangkal pinang", "id");
        insertAirport("PANGKALAN BUN", "PKN", "Pangkalan Bun", "id");
        insertAirport("Sultan Syarif Kasim II", "PKU", "Pekanbaru", "id");
        insertAirport("Sangia Nibandera Pomalaa", "PUM", "Pomalaa", "id");
        insertAirport("Supadio", "PNK", "Pontianak", "id");
        insertAirport("Poso, Kasiguncu", "PSJ", "Poso", "id");
        insertAirport("MALI", "ARD", "Pulau Alor", "id");
        insertAirport("PUTUSSIBAU", "PSU", "Putussibau", "id");
        insertAirport("LEKUNIK", "RTI", "Rote", "id");
        insertAirport("FRANS SALES LEGA", "RTG", "Ruteng", "id");
        insertAirport("TEMINDUNG", "SRI", "Samarinda", "id");
        insertAirport("H. Asan Sampit", "SMQ", "Sampit", "id");
        insertAirport("BANDAR UDARA OLILIT", "SXK", "Saumlaki", "id");
        insertAirport("SELAYAR", "YKR", "Selayar", "id");
        insertAirport("Achmad Yani", "SRG", "Semarang", "id");
        insertAirport("SIBOLGA", "FLZ", "Sibolga", "id");
        insertAirport("Silangit", "DTB", "Silangit", "id");
        insertAirport("SIMEULEU", "SMG", "SIMEULEU", "id");
        insertAirport("SUSILO", "SQG", "Sintang", "id");
        insertAirport("Adisumarmo", "SOC", "Solo", "id");
        insertAirport("Dominique Edward Osok", "SOQ", "Sorong", "id");
        insertAirport("SUMBAWA, BRANG BIJI", "SWQ", "Sumbawa", "id");
        insertAirport("Juanda", "SUB", "Surabaya", "id");
        insertAirport("Naha", "NAH", "Tahuna", "id");
        insertAirport("Tampolaka", "TMC", "Tambolaka", "id");
        insertAirport("H.A.S Hanandjoeddin", "TJQ", "Tanjung Pandan", "id");
        insertAirport("Raja Haji FIsabilillah", "TNJ", "Tanjung Pinang", "id");
        insertAirport("TANJUNG HARAPAN", "TJS", "Tanjung Selor", "id");
        insertAirport("WARUKIN", "TJG", "Tanjung Warukin", "id");
        insertAirport("Juwata", "TRK", "Tarakan", "id");
        insertAirport("SULTAN BABULLAH", "TTE", "Ternate", "id");
        insertAirport("Mozes Kilangin", "TIM", "Timika", "id");
        insertAirport("TOBELO", "KAZ", "Tobelo", "id");
        insertAirport("TOLI TOLI", "TLI", "TOLI TOLI", "id");
        insertAirport("Tual, Dumatubin", "LUV", "Tual", "id");
        insertAirport("SULTAN HASANUDDIN", "UPG", "Ujungpandang, Makassar", "id");
        insertAirport("WAINGAPU", "WGP", "Waingapu", "id");
        insertAirport("MATAHORA", "WNI", "Wakatobi", "id");
        insertAirport("WAMENA", "WMX", "Wamena", "id");
        insertAirport("WANGI WANGI, MATAHORA", "WGI", "Wangi wangi", "id");
        insertAirport("Adi Sutjipto", "JOG", "Yogyakarta", "id");

        // The list continues with Malaysian airports tagged "my"; the last entry is tagged "sg".
        insertAirport("SULTAN ABDUL HALIM", "AOR", "Alor Setar", "my");
        insertAirport("BINTULU", "BTU", "Bintulu", "my");
        insertAirport("SENAI", "JHB", "Johor Baru", "my");
        insertAirport("KERTEH", "KTE", "KERTEH", "my");
        insertAirport("SULTAN ISMAIL PETRA", "KBR", "Kota Bharu", "my");
        insertAirport("KOTA KINABALU", "BKI", "Kota Kinabalu", "my");
        insertAirport("KUALA LUMPUR", "KUL", "Kuala Lumpur", "my");
        insertAirport("SULTAN MAHMUD", "TGG", "Kuala Terengganu", "my");
        insertAirport("SULTAN HAJI AHMAD SHAH", "KUA", "KUANTAN", "my");
        insertAirport("KUCHING", "KCH", "Kuching", "my");
        insertAirport("LANGKAWI", "LGK", "Langkawi", "my");
        insertAirport("MALACCA", "MKZ", "Malacca", "my");
        insertAirport("MIRI", "MYY", "Miri", "my");
        insertAirport("PENANG", "PEN", "Penang", "my");
        insertAirport("SANDAKAN", "SDK", "Sandaka", "my");
        insertAirport("SIBU", "SBW", "Sibu", "my");
        insertAirport("SULTAN ABDUL AZIZ SHAH", "SZB", "Subang", "my");
        insertAirport("IPOH", "IPH", "SULTAN AZLAN SHAH", "my");
        insertAirport("TAWAU", "TWU", "Tawau", "my");
        insertAirport("CHANGI", "SIN", "Singapore", "sg");
    }

    /**
     * Reads every airport row in table order. On an empty table it seeds first, closes the empty
     * cursor and runs the same query again, so the first call after install or after clearAirports
     * returns the full seeded list.
     */
    public List<gSonFlight> getAirports() {
        List<gSonFlight> airports = new ArrayList<gSonFlight>();
        SQLiteDatabase database = this.getDatabase();
        String selectQuery = "SELECT [airport_name], [airport_code],[location_name],[country_id] from all_airport";
        Cursor cur = database.rawQuery(selectQuery, null);
        // Empty table: fill it with the built-in airport list and query again
        if (cur.getCount() == 0) {
            seedAirports();
            cur.close();
            cur = database.rawQuery(selectQuery, null);
        }
        if (cur.moveToFirst()) {
            do {
                gSonFlight f = new gSonFlight();
                f.airport_name = cur.getString(0);
                f.airport_code = cur.getString(1);
                f.location_name = cur.getString(2);
                f.country_id = cur.getString(3);
                airports.add(f);
            }
            while (cur.moveToNext());
        }
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        return airports;
    }


    /**
     * Looks up one airport by exact code; in SQLite == is equality, so unlike getLocationName the
     * match keeps case and has no wildcards. A hit returns a one-item list; a miss such as "XYZ"
     * seeds again over the existing rows and returns every airport, so callers see either one item
     * or the whole table.
     */
    public List<gSonFlight> getAirportByCode(String code) {
        List<gSonFlight> airports = new ArrayList<>();
        SQLiteDatabase database = this.getDatabase();
        String selectQuery = "SELECT [airport_name], [airport_code],[location_name],[country_id] from all_airport where airport_code == ?";
        Cursor cur = database.rawQuery(selectQuery, new String[]{String.valueOf(code)});
        // No match: seed the airport list and fall back to all airports
        if (cur.getCount() == 0) {
            seedAirports();
            cur.close();
            cur = database.rawQuery("SELECT [airport_name], [airport_code],[location_name],[country_id] from all_airport", null);
        }
        if (cur.moveToFirst()) {
            do {
                gSonFlight f = new gSonFlight();
                f.airport_name = cur.getString(0);
                f.airport_code = cur.getString(1);
                f.location_name = cur.getString(2);
                f.country_id = cur.getString(3);
                airports.add(f);
            }
            while (cur.moveToNext());
        }
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        return airports;
    }

    /**
     * The count aggregate always yields exactly one row, so the loop body runs once; an empty
     * table gives 0, and this method never seeds.
     */
    public int getAirportCount() {
        int count = 0;
        SQLiteDatabase database = this.getDatabase();
        Cursor cur = database.query("all_airport", new String[]{"count(airport_code)"}, null, null, null, null, null);
        if (cur.moveToFirst()) {
            do {
                count = cur.getInt(0);
            }
            while (cur.moveToNext());
        }
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        return count;
    }

    /**
     * Returns the row id of the inserted or replaced airport, or -1 if SQLite rejects it; all four
     * values must be non-null for bindString.
     */
    public long insertAirport(String airportName, String airportCode, String locationName, String countryId) {
        statement = this.getDatabase().compileStatement(insertAirportSql);
        statement.bindString(1, airportName);
        statement.bindString(2, airportCode);
        statement.bindString(3, locationName);
        statement.bindString(4, countryId);
        long id = statement.executeInsert();
        statement.close();
        return id;
    }

    /**
     * Empties the airport table; the next getAirports or getAirportByCode call finds no rows and
     * seeds the built-in list again.
     */
    public void clearAirports() {
        SQLiteDatabase database = this.getDatabase();
        database.delete("all_airport", null, null);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(createAirportTableSql);
        sqLiteDatabase.execSQL(createSearchHistoryTableSql);
        sqLiteDatabase.execSQL(createOrderTableSql);
        sqLiteDatabase.execSQL(createOrderDetailTableSql);
        sqLiteDatabase.execSQL(createSearchHotelTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        DebugLog.logInfo("zz", "DB_Version" + oldVersion);
        switch (oldVersion) {
            case 1:
                sqLiteDatabase.execSQL(createSearchHistoryTableSql);
                sqLiteDatabase.execSQL(dropAirportTableSql);
                sqLiteDatabase.execSQL(createAirportTableSql);
                sqLiteDatabase.execSQL(createOrderTableSql);
                sqLiteDatabase.execSQL(createOrderDetailTableSql);
                sqLiteDatabase.execSQL(createSearchHotelTableSql);
                break;
            case 2:
                sqLiteDatabase.execSQL(dropAirportTableSql);
                sqLiteDatabase.execSQL(createAirportTableSql);
                sqLiteDatabase.execSQL(createOrderTableSql);
                sqLiteDatabase.execSQL(createOrderDetailTableSql);
                sqLiteDatabase.execSQL(createSearchHotelTableSql);
                break;
            case 3:
                sqLiteDatabase.execSQL(dropAirportTableSql);
                sqLiteDatabase.execSQL(createAirportTableSql);
                sqLiteDatabase.execSQL(createOrderTableSql);
                sqLiteDatabase.execSQL(createOrderDetailTableSql);
                sqLiteDatabase.execSQL(createSearchHotelTableSql);
                break;
            case 4:
                sqLiteDatabase.execSQL(createOrderTableSql);
                sqLiteDatabase.execSQL(createOrderDetailTableSql);
                sqLiteDatabase.execSQL(createSearchHotelTableSql);
                break;
        }
    }
}
