package com.quavetia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import stubs.backend.BackendStandIn;

/**
 * What the phone's system does for the app under Robolectric: starts the backend stand-in the app
 * is pointed at, launches activities from the intents the app starts, hands bound services their
 * binder, and lets the main looper run while background work finishes.
 */
public final class AppHost {
    private static BackendStandIn backend;
    private static final List<ActivityController<?>> activities = new ArrayList<>();
    private static final List<ServiceController<?>> services = new ArrayList<>();

    private AppHost() {
    }

    /** One stand-in per sandbox; call it before the Application starts (@BeforeClass). */
    public static synchronized BackendStandIn backend() {
        if (backend == null) {
            backend = BackendStandIn.start(0);
            System.setProperty("transfer.loginServer", backend.baseUrl());
            System.setProperty("transfer.dtServer", backend.baseUrl());
        }
        return backend;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates the service and gives its binder to every bindService call for it. */
    public static <T extends Service> T hostService(Class<T> type) {
        ServiceController<T> controller = Robolectric.buildService(type).create();
        services.add(controller);
        Intent intent = new Intent(app(), type);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app(), type), controller.get().onBind(intent));
        return controller.get();
    }

    /** Starts the manifest's launcher activity, as the home screen does. */
    public static Activity launch() {
        return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            activities.add(controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the next activity the app starts, and starts it. */
    public static <T extends Activity> T follow() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return start(next[0]);
    }

    /** A configuration change (a rotation): the activity is destroyed and a new one restored from its state. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) {
        ActivityController<?> controller = controllerOf(activity);
        controller.recreate();
        idle();
        return (T) controller.get();
    }

    /** What the system does once a finished activity has gone: it is paused, stopped and destroyed. */
    public static void destroy(Activity activity) {
        controllerOf(activity).pause().stop().destroy();
    }

    private static ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> controller : activities) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new IllegalArgumentException("not started here: " + activity);
    }

    /**
     * Makes a download with its io work on this thread and cancels it at its first chunk, which goes
     * to chunks. It returns the errors that reached the subscriber or RxJava's global handler, which
     * on a phone ends the app; the handler stays set until the test resets RxJavaPlugins.
     */
    public static List<Throwable> cancelAtFirstChunk(Supplier<Observable<byte[]>> download, List<byte[]> chunks) {
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.trampoline());
        download.get().subscribe(new Observer<byte[]>() {
            private Disposable running;

            @Override
            public void onSubscribe(Disposable d) {
                running = d;
            }

            @Override
            public void onNext(byte[] chunk) {
                chunks.add(chunk);
                running.dispose();                      // the download is cancelled
            }

            @Override
            public void onError(Throwable e) {
                crashes.add(e);
            }

            @Override
            public void onComplete() {
            }
        });
        RxJavaPlugins.setIoSchedulerHandler(null);
        return crashes;
    }

    /** A user's tap: the click, then the main looper runs (butterknife ignores a tap until it has). */
    public static void tap(View view) {
        view.performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (background threads post back to it); its
     * clock moves on as real time passes, so delayed posts run as they would on a phone.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The texts a user sees in the activity's window, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Ends what was started here, so the next test finds the LAN ports free, and forgets what
     * statics keep for the next test: sticky events (a created session would reopen) and the
     * FileProvider roots (which would name this test's storage directories).
     */
    public static void shutDown() {
        for (ActivityController<?> controller : activities) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        activities.clear();
        for (ServiceController<?> controller : services) {
            controller.destroy();
        }
        services.clear();
        idle();
        EventBus.getDefault().removeAllStickyEvents();
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
