package com.tornevo.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.tornevo.backend.BackendServer;
import com.tornevo.core.utils.AppUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * The backend stand-in, in-process on a free port of this machine, and the app's client pointed at it.
 */
public final class TestBackend {

    public static final BackendServer SERVER = start();

    private TestBackend() {
    }

    private static BackendServer start() {
        try {
            BackendServer server = new BackendServer(0, Paths.get("stubs/backend-data.json"));
            server.start();
            System.setProperty("tornevo.backend.url", "http://localhost:" + server.getPort() + "/");
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Stores a user of the stand-in's data as the sign-in screens would. */
    public static void login(String userId, String token) {
        AppUtil.getAppPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("USER_ID", userId).putString("TOKEN", token).commit();
    }

    /** Runs the main looper until the condition holds (answers of the server arrive there), for 10 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("condition not met in time");
    }
}
