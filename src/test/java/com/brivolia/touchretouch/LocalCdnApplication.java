package com.brivolia.touchretouch;

import app.cdn.LocalCdnServer;

import com.brivolia.touchretouch.data.ConfigManager;
import com.brivolia.touchretouch.festival.FestivalManager;
import com.brivolia.touchretouch.history.ActivityTracker;
import com.brivolia.touchretouch.ui.remote.PrefsManager;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * The app pointed at the CDN stand-in: a fresh copy of stubs/cdn is served on the loopback address, and the CDN
 * settings (prefs "cdn_sp_file": online_src_url, online_dispatch_url) name it before MyApplication.onCreate starts
 * the SDK. The device region is mainland China, where saved hosts stay in force (elsewhere the mirror host wins).
 * Use with {@code @Config(application = LocalCdnApplication.class)}.
 */
public class LocalCdnApplication extends MyApplication {
    private static final Path FILES = new File("stubs/cdn").toPath();
    private static LocalCdnServer server;
    private TimeZone savedZone;

    @Override
    public void onCreate() {
        serveFreshCopy();
        getSharedPreferences("cdn_sp_file", MODE_PRIVATE).edit()
                .putString("online_src_url", url())
                .putString("online_dispatch_url", url())
                .commit();
        savedZone = TimeZone.getDefault();
        Locale.setDefault(new Locale(Locale.getDefault().getLanguage(), "CN"));
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        // A new process has no screen yet (Robolectric keeps the last test's one).
        ActivityTracker.getInstance().setCurrentActivity(null);
        super.onCreate();
    }

    /**
     * Leaves no festival list, downloaded config or preference cache behind for the tests that follow in this JVM.
     */
    @Override
    public void onTerminate() {
        TimeZone.setDefault(savedZone);
        clearInstance(FestivalManager.class, ConfigManager.class, PrefsManager.class);
        super.onTerminate();
    }

    /**
     * The server's base URL, ending in "/".
     */
    public static String url() {
        return server.url();
    }

    /**
     * A served file of the app's resource set, e.g. file("config/festivals.json").
     */
    public static File file(String path) {
        return new File(server.root(), "gzy/" + path);
    }

    /**
     * Stops the server: the app then meets a CDN that is down. The next app start serves again.
     */
    public static synchronized void stopServer() {
        server.stop();
        server = null;
    }

    /**
     * Runs the main looper until a background answer has come, for at most 10 s.
     */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer within 10 s");
            }
            Fixtures.idle(20);
        }
    }

    /**
     * Drops process-wide singletons (their static "instance"), as a new process would start without them.
     */
    public static void clearInstance(Class<?>... singletons) {
        try {
            for (Class<?> singleton : singletons) {
                Field instance = singleton.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized void serveFreshCopy() {
        try {
            if (server == null) {
                server = new LocalCdnServer(Files.createTempDirectory("local-cdn").toFile());
            }
            Path root = server.root().toPath();
            try (Stream<Path> old = Files.walk(root)) {
                old.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(root)).forEach(p -> p.toFile().delete());
            }
            try (Stream<Path> files = Files.walk(FILES)) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    Path target = root.resolve(FILES.relativize(p).toString());
                    if (Files.isDirectory(p)) {
                        Files.createDirectories(target);
                    } else {
                        Files.copy(p, target);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
