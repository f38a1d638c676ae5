// Part of the server stand-in: the small data every area shares (airports, airlines, places), tokens, users and images.
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class Data {
    private Data() { }

    /** code, name, city, country_id, province, time zone, latitude, longitude. */
    public static final String[][] AIRPORTS = {
            {"CGK", "Soekarno-Hatta International Airport", "Jakarta", "id", "Banten", "WIB", "-6.126", "106.656"},
            {"HLP", "Halim Perdanakusuma Airport", "Jakarta", "id", "DKI Jakarta", "WIB", "-6.266", "106.891"},
            {"SUB", "Juanda International Airport", "Surabaya", "id", "Jawa Timur", "WIB", "-7.380", "112.787"},
            {"DPS", "Ngurah Rai International Airport", "Denpasar", "id", "Bali", "WITA", "-8.748", "115.167"},
            {"JOG", "Adisutjipto Airport", "Yogyakarta", "id", "DI Yogyakarta", "WIB", "-7.788", "110.432"},
            {"KNO", "Kualanamu International Airport", "Medan", "id", "Sumatera Utara", "WIB", "3.642", "98.885"},
            {"UPG", "Sultan Hasanuddin International Airport", "Makassar", "id", "Sulawesi Selatan", "WITA", "-5.062", "119.554"},
            {"BPN", "Sultan Aji Muhammad Sulaiman Airport", "Balikpapan", "id", "Kalimantan Timur", "WITA", "-1.268", "116.894"},
            {"PLM", "Sultan Mahmud Badaruddin II Airport", "Palembang", "id", "Sumatera Selatan", "WIB", "-2.898", "104.700"},
            {"LOP", "Lombok International Airport", "Lombok", "id", "Nusa Tenggara Barat", "WITA", "-8.757", "116.276"},
            {"SIN", "Changi Airport", "Singapore", "sg", "Singapore", "SGT", "1.364", "103.991"},
    };

    /** code, name, price factor. */
    public static final String[][] AIRLINES = {
            {"GA", "Garuda Indonesia", "1.6"}, {"JT", "Lion Air", "1.0"}, {"QG", "Citilink", "1.1"},
            {"ID", "Batik Air", "1.3"}, {"SJ", "Sriwijaya Air", "1.15"}, {"QZ", "AirAsia", "0.95"},
    };

    public static String[] airport(String code) {
        for (String[] a : AIRPORTS) if (a[0].equalsIgnoreCase(code)) return a;
        return null;
    }

    public static String[] airline(String nameOrCode) {
        for (String[] a : AIRLINES) if (a[0].equalsIgnoreCase(nameOrCode) || a[1].equalsIgnoreCase(nameOrCode)) return a;
        return AIRLINES[0];
    }

    /** Great-circle distance in km. */
    public static double km(String[] a, String[] b) {
        double la1 = Math.toRadians(Double.parseDouble(a[6])), la2 = Math.toRadians(Double.parseDouble(b[6]));
        double dLo = Math.toRadians(Double.parseDouble(b[7]) - Double.parseDouble(a[7]));
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    // ---- tokens, sign-in ----

    /** Tokens handed out, each with the e-mail signed in on it ("" while nobody is). */
    public static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    /** The own API's tokens, each with the booking token it was handed out with. */
    public static final Map<String, String> LINKED = new ConcurrentHashMap<>();
    /** e-mail to {password, first name, last name, phone, salutation}; registration adds. */
    public static final Map<String, String[]> USERS = new ConcurrentHashMap<>();

    static {
        USERS.put("traveler@example.com", new String[]{"secret123", "Budi", "Santoso", "081234567890", "Mr"});
        USERS.put("guest@example.com", new String[]{"guest123", "Sari", "Wijaya", "081298765432", "Mrs"});
    }

    public static String newToken() {
        String t = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(t, "");
        return t;
    }

    /** The token the request carries: null when it is known, else the reply to send back. */
    public static Map<String, Object> tokenError(Req r) {
        String t = r.get("token");
        if (t == null || t.isEmpty()) return r.fail("403", "you need secretkey or token");
        if (!TOKENS.containsKey(t)) return r.fail("403", "wrong token");
        return null;
    }

    /** The e-mail signed in on the request's token, or "". */
    public static String login(Req r) {
        String t = r.get("token");
        String e = t == null ? null : TOKENS.get(t);
        return e == null ? "" : e;
    }

    public static void signIn(Req r, String email) { TOKENS.put(r.get("token"), email); }

    // ---- images ----

    /** An 8x8 PNG in one colour that the name decides. */
    public static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        int rgb = (name.hashCode() & 0x7f7f7f) | 0x404040;
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** From the hosts file that prepare.sh wrote: {HTTPS address, socket.io address, one host the HTTPS address serves}. */
    public static String[] addresses() throws IOException {
        String[] out = {"127.0.0.1", "127.0.0.2", "localhost"};
        File hosts = new File(System.getProperty("stubserver.dir", "target/stub-server"), "hosts");
        for (String line : Files.readAllLines(hosts.toPath())) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 2 || f[1].equals("localhost")) continue;
            if (f[0].endsWith(".2")) {
                out[1] = f[0];
            } else if (out[2].equals("localhost")) {
                out[0] = f[0];
                out[2] = f[1];
            }
        }
        return out;
    }
}
