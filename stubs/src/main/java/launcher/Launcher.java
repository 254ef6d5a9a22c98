// Part of the host stand-in: the launcher, which starts the mod as FML and the game would.
package launcher;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class Launcher {
    public final String modId;

    private Launcher(String modId) {
        this.modId = modId;
    }

    /** Reads META-INF/neoforge.mods.toml and starts the mod it names. */
    public static Launcher start() throws IOException {
        URL toml = Launcher.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        if (toml == null) throw new IllegalStateException("no META-INF/neoforge.mods.toml on the classpath");
        String text;
        try (InputStream in = toml.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(text);
        if (!m.find()) throw new IllegalStateException("mods.toml names no modId");
        String modId = m.group(1);
        List<Class<?>> classes = modClasses(toml);
        Class<?> modClass = null;
        for (Class<?> c : classes) {
            net.neoforged.fml.common.Mod mod = c.getAnnotation(net.neoforged.fml.common.Mod.class);
            if (mod != null && mod.value().equals(modId)) modClass = c;
        }
        if (modClass == null) {
            throw new IllegalStateException("the @Mod(\"" + modId + "\") class is not built yet");
        }
        return new Launcher(modId);
    }

    /** Every class in the classpath entry that holds the mods.toml. */
    static List<Class<?>> modClasses(URL toml) throws IOException {
        Path root;
        try {
            root = Paths.get(toml.toURI()).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        List<Class<?>> out = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path p : (Iterable<Path>) walk::iterator) {
                String rel = root.relativize(p).toString().replace('\\', '/');
                if (!rel.endsWith(".class")) continue;
                try {
                    out.add(Class.forName(rel.substring(0, rel.length() - 6).replace('/', '.'), false,
                            Launcher.class.getClassLoader()));
                } catch (Throwable ignored) {
                    // a class whose dependencies are absent is not the mod's entry point
                }
            }
        }
        return out;
    }

    public static void main(String[] args) throws IOException {
        try {
            Launcher l = start();
            System.out.println("started " + l.modId);
        } catch (IllegalStateException e) {
            System.out.println("launcher: " + e.getMessage());
        }
    }
}
