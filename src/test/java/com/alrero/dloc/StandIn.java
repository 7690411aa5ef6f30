package com.alrero.dloc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The company server stand-in (stubs/CompanyServer.java), started once, and a wait on the main looper. */
public class StandIn {
    static String domain;
    static final List<String> lines = new ArrayList<>();

    /** The stand-in's domain; its printed lines are kept from this call on. */
    static synchronized String domain() throws Exception {
        // Clearing before the start check means line() sees only requests made after this call, so
        // lines left by an earlier test can't satisfy a later wait.
        synchronized (lines) { lines.clear(); }
        if (domain == null) {
            Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/CompanyServer.java", "0").redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            domain = out.readLine().replace("listening on ", "");
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = out.readLine()) != null; )
                        synchronized (lines) { lines.add(line); }
                } catch (Exception e) { }
            });
            // As a daemon, the reader thread can't keep the test JVM alive; the shutdown hook
            // above stops the process itself.
            reader.setDaemon(true);
            reader.start();
        }
        return domain;
    }

    /** A line the stand-in printed that holds every fragment. */
    static String line(String... fragments) {
        // A one-element array lets the lambda pass back the matching line, since it can't assign a
        // local variable.
        String[] found = new String[1];
        await(() -> {
            synchronized (lines) {
                for (String line : lines)
                    if (java.util.Arrays.stream(fragments).allMatch(line::contains)) { found[0] = line; return true; }
            }
            return false;
        });
        return found[0];
    }

    static void await(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            // Idling the main looper runs work posted to the app's main thread, so results that
            // depend on it can appear between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean())
                return;
            try { Thread.sleep(10); } catch (InterruptedException e) { }
        }
        fail("timed out");
    }
}
