// Part of the server stand-in: a JUnit rule that starts it once per JVM, flips its switches, and finds the app's own URLs.
package indonesia.flight;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Use as {@code @Rule public StubServerRule server = new StubServerRule();}. The stand-in is loaded by the system class
 * loader, so that it runs outside Robolectric's sandbox and one instance serves every test of the JVM.
 */
public class StubServerRule extends ExternalResource {

    @Override
    protected void before() throws Throwable {
        start();
    }

    public static void start() throws Exception {
        server().getMethod("start").invoke(null);
    }

    /** Sets one of the stand-in's switches (see each area's handler file), e.g. set("provider", "0"). */
    @SuppressWarnings("unchecked")
    public static void set(String name, String value) throws Exception {
        ((Map<String, String>) server().getField("SETTINGS").get(null)).put(name, value);
    }

    /** Clears all switches. */
    @SuppressWarnings("unchecked")
    public static void reset() throws Exception {
        ((Map<String, String>) server().getField("SETTINGS").get(null)).clear();
    }

    private static Class<?> server() throws ClassNotFoundException {
        return ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer");
    }

    /** The first https URL literal in the app's sources that ends with the given text, e.g. appUrl("/v1/flight/airport"). */
    public static String appUrl(String ending) throws IOException {
        Pattern p = Pattern.compile("\"(https://[^\"]*" + Pattern.quote(ending) + ")\"");
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path f : (Iterable<Path>) files.filter(x -> x.toString().endsWith(".java")).sorted()::iterator) {
                Matcher m = p.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
                if (m.find()) return m.group(1);
            }
        }
        throw new IllegalArgumentException("no URL in the app's sources ends with " + ending);
    }
}
