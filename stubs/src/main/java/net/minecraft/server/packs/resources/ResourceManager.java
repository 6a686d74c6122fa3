// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

// Reads <root>/<namespace>/<path> files from the classpath (directories and jars), as the host reads packs.
public final class ResourceManager {
    /**
     * Here there are just two fixed managers that read the classpath on every call, while the game
     * builds a new resource manager from the selected packs at each reload.
     */
    public static final ResourceManager SERVER_DATA = new ResourceManager("data");
    public static final ResourceManager CLIENT_RESOURCES = new ResourceManager("assets");
    private final String root;

    private ResourceManager(String root) {
        this.root = root;
    }

    // Ids are namespace:path with the path starting at the given directory, e.g. last_seen:advancement/a.json.
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        try {
            Enumeration<URL> roots = ResourceManager.class.getClassLoader().getResources(root);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) {
                    Path base = Path.of(url.toURI());
                    try (Stream<Path> files = Files.walk(base)) {
                        for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
                            add(out, base.relativize(file).toString().replace('\\', '/'), file.toUri().toURL(), path, filter);
                    }
                } else if (url.openConnection() instanceof JarURLConnection jar) {
                    for (JarEntry e : java.util.Collections.list(jar.getJarFile().entries()))
                        if (!e.isDirectory() && e.getName().startsWith(root + "/"))
                            add(out, e.getName().substring(root.length() + 1), new URL("jar:" + jar.getJarFileURL() + "!/" + e.getName()), path, filter);
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("cannot list " + root + "/*/" + path, e);
        }
        return out;
    }

    private static void add(Map<ResourceLocation, Resource> out, String rel, URL url, String path, Predicate<ResourceLocation> filter) {
        int slash = rel.indexOf('/');
        if (slash < 0 || !rel.startsWith(path + "/", slash + 1)) return;
        ResourceLocation id;
        try {
            id = ResourceLocation.fromNamespaceAndPath(rel.substring(0, slash), rel.substring(slash + 1));
        } catch (RuntimeException invalidName) {
            // An entry whose name is not a valid id is skipped silently here, whereas the game
            // logs such paths as invalid before skipping them.
            return;
        }
        if (filter.test(id)) out.putIfAbsent(id, new Resource(url));
    }
}
