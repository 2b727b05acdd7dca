// Stand-in for Minecraft's translation table: the en_us.lang files of every assets namespace on
// the classpath (the game's and each mod's jar or resource folder), key=value a line.
package net.minecraft.util.text.translation;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class I18n {
    private static Map<String, String> translations;

    private I18n() {}

    public static String func_74838_a(String key) {
        return table().getOrDefault(key, key);
    }

    public static String func_74837_a(String key, Object... format) {
        // A bad format throws here; the game's LanguageMap returns "Format error: " followed by
        // the text instead.
        return String.format(func_74838_a(key), format);
    }

    private static synchronized Map<String, String> table() {
        if (translations == null) {
            translations = new HashMap<>();
            try {
                ClassLoader loader = I18n.class.getClassLoader();
                for (String namespace : namespaces(loader)) {
                    Enumeration<URL> files = loader.getResources("assets/" + namespace + "/lang/en_us.lang");
                    while (files.hasMoreElements()) {
                        read(files.nextElement());
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return translations;
    }

    private static TreeSet<String> namespaces(ClassLoader loader) throws IOException {
        TreeSet<String> namespaces = new TreeSet<>();
        Enumeration<URL> roots = loader.getResources("assets");
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if ("file".equals(root.getProtocol())) {
                String[] names = new File(root.getPath()).list();
                if (names != null) java.util.Collections.addAll(namespaces, names);
            } else if ("jar".equals(root.getProtocol())) {
                JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
                    String[] parts = entries.nextElement().getName().split("/");
                    if (parts.length > 2 && "assets".equals(parts[0])) namespaces.add(parts[1]);
                }
            }
        }
        return namespaces;
    }

    private static void read(URL file) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(file.openStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int equals = line.indexOf('=');
                if (!line.startsWith("#") && equals > 0) {
                    // Values are kept as written; the game's LanguageMap turns numeric
                    // placeholders such as %d into %s.
                    translations.put(line.substring(0, equals), line.substring(equals + 1));
                }
            }
        }
    }
}
