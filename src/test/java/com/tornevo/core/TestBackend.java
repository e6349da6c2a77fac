package com.tornevo.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import androidx.lifecycle.ViewModelProvider;

import com.tornevo.backend.BackendServer;
import com.tornevo.core.retrofit.RetrofitClient;
import com.tornevo.core.utils.AppUtil;

import java.io.IOException;
import java.net.ServerSocket;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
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
            BackendServer server = new BackendServer(0, Paths.get(System.getProperty("data", "stubs/backend-data.json")));
            server.start();
            System.setProperty("tornevo.backend.url", "http://localhost:" + server.getPort() + "/");
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Stores a user of the stand-in's data as the sign-in screens would. Each test has a new Application, so the
     * view-model factory that holds the first one is dropped first.
     */
    public static void login(String userId, String token) {
        try {
            Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            factory.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AppUtil.getAppPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("USER_ID", userId).putString("TOKEN", token).commit();
    }

    /**
     * Points the clients made from now on at a closed port of this machine (down) or back at the stand-in; a client
     * made before keeps its server.
     */
    public static void serverDown(boolean down) {
        try (ServerSocket closed = new ServerSocket(0)) {
            Field instance = RetrofitClient.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            System.setProperty("tornevo.backend.url", "http://localhost:" + (down ? closed.getLocalPort() : SERVER.getPort()) + "/");
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (answers of the server arrive there), for 10 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("condition not met in time");
    }

    /** Gives the server's answers 10 ms to arrive, then runs the main looper for 10 ms. */
    public static void idle() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Starts an activity as the app does, with string or boolean extras given as name, value pairs. */
    public static <T extends Activity> T start(Class<T> type, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        Bundle bundle = new Bundle();
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Boolean) {
                bundle.putBoolean((String) extras[i], (Boolean) extras[i + 1]);
            } else {
                bundle.putString((String) extras[i], (String) extras[i + 1]);
            }
        }
        return Robolectric.buildActivity(type, intent.putExtras(bundle)).setup().get();
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
