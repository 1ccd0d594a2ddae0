package net.drarimex.welcome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import remoteapi.RemoteApiStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays the device around the app in the host: reports a network, runs the main looper, and starts
 * each activity the app asks for, as the system would.
 */
public class Device {
    /** The stand-in for the app's server, started once per test run. */
    public static final RemoteApiStandIn SERVER = startServer();

    private ActivityController<? extends Activity> current;

    private static RemoteApiStandIn startServer() {
        // As on a device, so that Retrofit hands its callbacks to the main thread.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            return RemoteApiStandIn.start(Paths.get("stubs/server"));
        } catch (Exception e) {
            throw new IllegalStateException("the RemoteAPI stand-in did not start", e);
        }
    }

    /** Tells the app's network callbacks that a network is there. */
    public static void reportNetwork() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).getNetworkCallbacks()
                .forEach(callback -> callback.onAvailable(ShadowNetwork.newInstance(1)));
    }

    /** Starts the app as the launcher does. */
    public Device launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(intent);
    }

    public Device start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent);
            if (current != null && !current.get().isFinishing()) current.pause().stop();
            current = next.setup();
            return this;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for the given time, starting every activity the app asks for. */
    public Device run(Duration duration) {
        long end = System.currentTimeMillis() + duration.toMillis();
        do {
            step();
        } while (System.currentTimeMillis() < end);
        return this;
    }

    /** Runs until the condition holds, or fails after ten seconds. */
    public Device until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the app did not get there; it shows " + activity());
            step();
        }
        return this;
    }

    public <T extends Activity> Device untilShown(Class<T> type) {
        return until(() -> type.isInstance(activity()));
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            start(next);
        } else {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public Activity activity() {
        return current == null ? null : current.get();
    }
}
