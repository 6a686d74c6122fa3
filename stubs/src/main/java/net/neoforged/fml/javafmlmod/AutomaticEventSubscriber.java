// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.neoforged.fml.javafmlmod;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.NeoForge;

// Finds the @EventBusSubscriber classes of a mod and routes each static @SubscribeEvent method by its event type.
public final class AutomaticEventSubscriber {
    private AutomaticEventSubscriber() {}

    /**
     * Classes are found by walking the base package on the class loader, not from the mod loader's
     * annotation scan of the mod file as in the game, so only subscribers under that package are
     * seen.
     */
    public static void inject(String modId, String basePackage, ClassLoader loader, IEventBus modBus, Dist dist) throws IOException {
        for (Class<?> cls : scan(basePackage, loader)) {
            EventBusSubscriber ann = cls.getAnnotation(EventBusSubscriber.class);
            if (ann != null && (ann.modid().isEmpty() || ann.modid().equals(modId))) inject(cls, modBus, dist);
        }
    }

    public static void inject(Class<?> cls, IEventBus modBus, Dist dist) {
        EventBusSubscriber ann = cls.getAnnotation(EventBusSubscriber.class);
        if (ann == null || !Arrays.asList(ann.value()).contains(dist)) return;
        for (Method method : cls.getDeclaredMethods()) {
            SubscribeEvent sub = method.getAnnotation(SubscribeEvent.class);
            if (sub == null) continue;
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0]))
                throw new IllegalArgumentException("Bad @SubscribeEvent method in an @EventBusSubscriber class: " + method);
            Class<? extends Event> type = method.getParameterTypes()[0].asSubclass(Event.class);
            method.setAccessible(true);
            IEventBus bus = IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS;
            add(bus, sub, type, event -> {
                try {
                    method.invoke(null, event);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException r) throw r;
                    if (e.getCause() instanceof Error err) throw err;
                    throw new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    private static <T extends Event> void add(IEventBus bus, SubscribeEvent sub, Class<T> type, Consumer<Event> call) {
        bus.addListener(sub.priority(), sub.receiveCanceled(), type, call::accept);
    }

    public static List<Class<?>> scan(String basePackage, ClassLoader loader) throws IOException {
        String path = basePackage.replace('.', '/');
        SortedSet<String> names = new TreeSet<>();
        for (URL url : Collections.list(loader.getResources(path))) {
            if (url.getProtocol().equals("jar")) {
                try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                    for (JarEntry entry : Collections.list(jar.entries())) {
                        if (entry.getName().startsWith(path + "/") && entry.getName().endsWith(".class")) names.add(entry.getName());
                    }
                }
            } else {
                Path root;
                try {
                    root = new File(url.toURI()).toPath();
                } catch (URISyntaxException e) {
                    throw new IOException(e);
                }
                try (Stream<Path> files = Files.walk(root)) {
                    files.filter(p -> p.toString().endsWith(".class"))
                            .forEach(p -> names.add(path + "/" + root.relativize(p).toString().replace(File.separatorChar, '/')));
                }
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            try {
                classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader));
            } catch (ClassNotFoundException e) {
                throw new IOException(e);
            }
        }
        return classes;
    }
}
