package net.drarimex.welcome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.activities.EmailCodeActivity;
import net.drarimex.welcome.activities.EmailPasswordActivity;
import net.drarimex.welcome.activities.LoginActivity;
import net.drarimex.welcome.activities.MainActivity;
import net.drarimex.welcome.activities.OnBoardingActivity;
import net.drarimex.welcome.dialog.LoadingDialog;
import net.drarimex.welcome.handlers.NetworkStateCallback;
import net.drarimex.welcome.models.User;
import net.drarimex.welcome.utils.PreferenceUtils;

import remoteapi.RemoteApiStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Plays the device around the app in the host: reports a network, runs the main looper, and starts
 * each activity the app asks for, as the system would.
 */
public class Device {
    /** The stand-in for the app's server, started once per test run. */
    public static final RemoteApiStandIn SERVER = startServer();

    /**
     * The controller of the activity on screen. It stays null until the first start, and
     * activity() then returns null.
     */
    private ActivityController<? extends Activity> current;

    /** A new start of the app, against the stand-in's data as its file holds it. */
    public Device() {
        // The order matters: wait for the server to go quiet, then drop the looper messages its
        // last answers queued, then reset the server.
        try {
            // Answers to an earlier start's requests are dropped, as that app's process is gone.
            SERVER.awaitQuiet(300);
            shadowOf(Looper.getMainLooper().getQueue()).reset();
            SERVER.reset();
            // A new process has no file provider roots of an earlier one.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * This runs once, from the static initialiser. If it fails, the first use of Device throws
     * ExceptionInInitializerError, and every later use throws NoClassDefFoundError.
     */
    private static RemoteApiStandIn startServer() {
        // As on a device, so that Retrofit hands its callbacks to the main thread.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // The path is resolved against the working directory, so tests must run from the
            // module directory.
            return RemoteApiStandIn.start(Paths.get("stubs/server"));
        } catch (Exception e) {
            throw new IllegalStateException("the RemoteAPI stand-in did not start", e);
        }
    }

    /**
     * Every report and every loss uses this one network, so onLost names the same network that
     * onAvailable reported.
     */
    private static final Network NETWORK = ShadowNetwork.newInstance(1);

    /** Tells the app's network callbacks that a network is there, and the server is in reach. */
    public static void reportNetwork() {
        // With no callback registered yet, only the server's reachability changes. A later start
        // still sees the server as reachable.
        networkCallbacks().forEach(callback -> callback.onAvailable(NETWORK));
        SERVER.setReachable(true);
    }

    /** Takes the network away: the app's callbacks learn it, and the server is out of reach. */
    public static void loseNetwork() {
        networkCallbacks().forEach(callback -> callback.onLost(NETWORK));
        SERVER.setReachable(false);
    }

    /** The network callbacks the app registered, as the system calls them. */
    static Set<ConnectivityManager.NetworkCallback> networkCallbacks() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reading the callbacks also updates the app's static NetworkStateCallback.instance. Every
        // report or loss does this as a side effect.
        Set<ConnectivityManager.NetworkCallback> callbacks = shadowOf(manager).getNetworkCallbacks();
        // Each test is a new start of the app, as a new process would have: the callback that this
        // start registered is the one the app reads.
        callbacks.stream().filter(callback -> callback instanceof NetworkStateCallback).findFirst().ifPresent(callback -> {
            try {
                Field instance = NetworkStateCallback.class.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, callback);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        return callbacks;
    }

    /** The camera, picked from the app's image chooser: it writes a picture to the address the app gave it. */
    public static void takePhoto(Intent chooser) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // The first initial intent is taken as the camera. A chooser with none throws here.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        // The output URI belongs to the app's FileProvider, so its roots must resolve in this
        // start.
        try (OutputStream out = context.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(Paths.get("stubs/server/photos/anna.png")));
        }
    }

    /** The message a dialog shows. */
    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Whether a loading dialog of the app still covers the screen. */
    public static boolean loadingShows() {
        // A dismissed dialog stays in the shown list, so isShowing decides.
        return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof LoadingDialog && dialog.isShowing());
    }

    /** Starts the app as the launcher does. */
    public Device launch() {
        Context context = RuntimeEnvironment.getApplication();
        // This is null if the package has no launcher activity, and start then throws.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(intent);
    }

    public Device start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent);
            // The left activity is stopped before the new one is created. If it is not finishing,
            // it stays stopped and is no longer reachable through current.
            if (current != null) {
                // The system stops the activity left behind, and destroys it once it has finished.
                current.pause().stop();
                if (current.get().isFinishing()) current.destroy();
            }
            // setup takes the new activity through create, start and resume.
            current = next.setup();
            return this;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for the given time, starting every activity the app asks for. */
    public Device run(Duration duration) {
        // This is wall-clock time. Each step also moves the looper's clock 100 ms, so run(300 ms)
        // moves it by 100 ms times however many steps fit. A zero duration still takes one step.
        long end = System.currentTimeMillis() + duration.toMillis();
        do {
            step();
        } while (System.currentTimeMillis() < end);
        return this;
    }

    /** Runs until the server has answered everything the app asked and the answers are handled. */
    public Device settle() {
        try {
            SERVER.awaitQuiet(300);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // Answers posted to the main thread only run when the looper runs. These 200 ms handle
        // them.
        return run(Duration.ofMillis(200));
    }

    /** Runs until the condition holds, or fails after ten seconds. */
    public Device until(BooleanSupplier condition) {
        // The condition is checked before each step, so one that already holds returns without
        // running the looper.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the app did not get there; it shows " + activity());
            step();
        }
        return this;
    }

    public <T extends Activity> Device untilShown(Class<T> type) {
        // isInstance accepts subclasses, and a null activity never matches.
        return until(() -> type.isInstance(activity()));
    }

    /**
     * Reading the next started intent consumes it. One without a component, such as a chooser or a
     * call, is dropped here. A test that needs such an intent reads it before running the device
     * again.
     */
    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            start(next);
        } else {
            try {
                // The sleep happens only when nothing was started, leaving time for the server's
                // threads to answer.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Types into a text field of the activity shown. */
    public Device type(int id, String text) {
        ((TextView) activity().findViewById(id)).setText(text);
        return this;
    }

    public Device click(int id) {
        activity().findViewById(id).performClick();
        return this;
    }

    /** Opens the login screen and signs in with this email, as the user does. */
    public Device enterEmail(String email) {
        // A new login screen is always started over whatever is shown; the app's own navigation is
        // not used.
        start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        return type(R.id.email_et, email).click(R.id.sign_in_btn);
    }

    /** Opens the login screen and signs in with the code the stand-in mailed, as the user does. */
    public Device signInWithCode(String email) {
        enterEmail(email).untilShown(EmailCodeActivity.class);
        ((CheckBox) activity().findViewById(R.id.checkbox_campus)).setChecked(true);
        return type(R.id.code_et, SERVER.lastCode(email)).click(R.id.sign_in_code_btn);
    }

    /** A campus user's first sign-in, through onboarding's skip to the main screen. */
    public Device signInAndSkipOnboarding(String email) {
        signInWithCode(email).untilShown(OnBoardingActivity.class);
        return click(R.id.tv_toolbar_skip1).untilShown(MainActivity.class);
    }

    /** Opens the login screen and signs in with email and password, as the user does. */
    public Device signInWithPassword(String email, String password) {
        enterEmail(email).untilShown(EmailPasswordActivity.class);
        // The password screen uses the same button id as the code screen.
        return type(R.id.password_et, password).click(R.id.sign_in_code_btn);
    }

    /** Starts the app with the session a sign-in stored, as after a restart. */
    public Device resumeSession(String email, String token) {
        User user = new User();
        user.setEmail(email);
        user.setToken(token);
        // The user is stored before launch, so the launched activity finds the session when it is
        // created.
        PreferenceUtils.saveUser(user);
        return launch();
    }

    /** The user leaves the app to the background, and comes back to it. */
    public Device backgroundAndReturn() {
        current.pause().stop();
        // Work posted while stopping runs while the app is in the background, before it returns.
        shadowOf(Looper.getMainLooper()).idle();
        current.restart().resume();
        return this;
    }

    /** The system recreates the activity shown, as on a rotation. */
    public Device recreate() {
        current.recreate();
        return this;
    }

    /** Hands a new intent to the activity shown, as the system does for a single-top activity. */
    public Device newIntent(Intent intent) {
        current.newIntent(intent);
        return this;
    }

    public MainActivity main() {
        // This throws ClassCastException unless the main screen is shown.
        return (MainActivity) activity();
    }

    /** The screen shown in the main screen's content. */
    public Fragment page() {
        // This is null while the content holds no fragment.
        return main().getSupportFragmentManager().findFragmentById(R.id.home_content);
    }

    /** Picks an item of the main screen's drawer. */
    public Device select(int id) {
        ((NavigationView) main().findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(id, 0);
        // Drawer actions commit fragments and start activities through the looper, so the device
        // runs before returning.
        return run(Duration.ofMillis(300));
    }

    public Activity activity() {
        return current == null ? null : current.get();
    }
}
