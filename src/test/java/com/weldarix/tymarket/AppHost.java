package com.weldarix.tymarket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.support.v4.view.ViewPager;

import com.weldarix.tymarket.db.DataBaseManager;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.ui.MarketUI;
import com.weldarix.tymarket.ui.NewActivePage;
import com.weldarix.tymarket.ui.TYMatketFirstStartActivity;
import com.weldarix.tymarket.ui.TyMarkeSplashAct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.ShopServer;

/**
 * The app's host. Robolectric plays Android; this class plays the rest of Android's part: it starts
 * the stand-in shop server on loopback, writes the Config.xml that points the app at it, creates the
 * application, delivers every activity and service the app starts, and idles the main looper while
 * the app's threads work. Its test is README's start: the app's own path from the splash to the
 * home screen, each screen printed and its picture saved under target/screens/.
 *
 * Tests of the jobs use the same helpers, with {@link #HOST_CONFIG}'s annotations and
 * {@code @After} calling {@link #shutDown()}.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.HOST_CONFIG)
public class AppHost {

    /** The screen the host gives the app. */
    public static final String HOST_CONFIG = "w360dp-h640dp-xhdpi";

    private static ShopServer server;
    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private static final List<Intent> activityIntents = new ArrayList<>();
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static final List<Intent> outside = new ArrayList<>();
    private static int startId;
    private static int pictures;

    @Test
    public void start() {
        boot();
        launch(new Intent(RuntimeEnvironment.getApplication(), TyMarkeSplashAct.class));
        Activity shown = null;
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            settle(500);
            Activity now = current();
            if (now != shown) {
                shown = now;
                System.out.println("screen: " + now.getClass().getSimpleName() + " -> " + picture(now.getClass().getSimpleName()));
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                // A new user reads the tip and goes on, and leaves an offered update for later.
                System.out.println("dialog: " + shadowOf(dialog).getTitle() + " -> " + picture(dialog.getWindow().getDecorView(), "dialog"));
                Button go = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                (go.getVisibility() == View.VISIBLE ? go : dialog.getButton(DialogInterface.BUTTON_NEGATIVE)).performClick();
            } else if (now instanceof TYMatketFirstStartActivity) {
                // The guide: swipe to its last page and tap it.
                ViewPager pager = now.findViewById(R.id.page);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                settle(300);
                ((ViewGroup) pager).getChildAt(pager.getChildCount() - 1).performClick();
            } else if (now instanceof NewActivePage) {
                // The shop's current activity: close it and go on to the home screen.
                now.findViewById(R.id.btn_close).performClick();
            } else if (now instanceof MarketUI) {
                settle(3000);
                System.out.println("home: " + picture("home"));
                return;
            }
        }
        throw new AssertionError("the home screen was not reached; the app stays on " + shown);
    }

    @After
    public void after() {
        shutDown();
    }

    /** Starts the stand-in server, writes Config.xml and creates the application. */
    public static Application boot() {
        shutDown();
        // A new process: the app's singletons start empty, not holding the last test's application.
        ReflectionHelpers.setStaticField(OperationsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DataBaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ProtocolManager.class, "instance", null);
        // The push socket's port is the app's own constant; another run on this machine may hold
        // it for a while, so wait for it.
        for (int tries = 0; server == null; tries++) {
            try {
                server = ShopServer.start(0, TymarketConfig.SOCKET_PORT);
            } catch (IOException e) {
                if (tries == 300) {
                    throw new IllegalStateException(e);
                }
                pause(1000);
            }
        }
        if (Boolean.getBoolean("host.log")) {
            ShadowLog.stream = System.out;
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File config = new File(Environment.getExternalStorageDirectory().getPath() + TymarketConfig.CONFIG_FILE);
        config.getParentFile().mkdirs();
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<config>\n"
                + "    <localServer>127.0.0.1:" + server.httpPort() + "</localServer>\n</config>\n";
        try {
            Files.write(config.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return RuntimeEnvironment.getApplication();
    }

    /** The stand-in server that boot() started. */
    public static ShopServer server() {
        return server;
    }

    /** Stops the server; the next boot() starts a fresh one. */
    public static void shutDown() {
        if (server != null) {
            server.stop();
            server = null;
        }
        activities.clear();
        activityIntents.clear();
        outside.clear();
        services.clear();
    }

    /** Starts an activity the way the launcher or another screen would. */
    public static Activity launch(Intent intent) {
        if (!activities.isEmpty()) {
            top().pause().stop();
        }
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(activityClass(intent), intent).create();
        // As on Android, an activity that finishes in onCreate is not started; step() ends it.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        activities.add(controller);
        activityIntents.add(intent);
        createSurfaces(controller.get().getWindow().getDecorView());
        return controller.get();
    }

    /** Hands each SurfaceView of a shown screen its surface, as the window manager would. */
    private static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 720, 1280);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Intents for other apps' screens that the app started, oldest first. */
    public static List<Intent> outsideIntents() {
        return outside;
    }

    /** The activity on top of the app's stack. */
    public static Activity current() {
        return activities.isEmpty() ? null : top().get();
    }

    /** Lets the app work for the given time: the main looper, its threads, and what it starts. */
    public static void settle(long millis) {
        waitFor(() -> false, millis);
    }

    /** Lets the app work until done holds, for at most the given time; returns whether it held. */
    public static boolean waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
            if (done.getAsBoolean()) {
                return true;
            }
            pause(20);
        } while (System.currentTimeMillis() < end);
        return done.getAsBoolean();
    }

    /** Saves the top activity's screen as target/screens/NN-name.png and returns its path. */
    public static String picture(String name) {
        return picture(current().getWindow().getDecorView(), name);
    }

    private static String picture(View view, String name) {
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, 720, view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens", String.format("%02d-%s.png", ++pictures, name));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file.getPath();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static ActivityController<? extends Activity> top() {
        return activities.get(activities.size() - 1);
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            deliverService(intent);
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                if (info == null) {
                    // Another app's screen (a dialler, a browser, a pay app): recorded, not run.
                    outside.add(intent);
                    continue;
                }
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
            launch(intent);
        }
        while (!activities.isEmpty() && top().get().isFinishing()) {
            finishTop();
        }
    }

    private static void finishTop() {
        ActivityController<? extends Activity> done = activities.remove(activities.size() - 1);
        Intent doneIntent = activityIntents.remove(activityIntents.size() - 1);
        ShadowActivity finished = shadowOf(done.get());
        done.pause().stop().destroy();
        if (activities.isEmpty()) {
            return;
        }
        Activity caller = top().get();
        try {
            shadowOf(caller).receiveResult(doneIntent, finished.getResultCode(), finished.getResultIntent());
        } catch (RuntimeException notForResult) {
            // Started with startActivity: there is no result to hand back.
        }
        if (!caller.isFinishing()) {
            top().restart().start().resume();
        }
    }

    private static void deliverService(Intent intent) {
        ComponentName name = intent.getComponent();
        if (name == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
            if (info == null) {
                return;
            }
            name = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        ServiceController<? extends Service> controller = services.get(name.getClassName());
        if (controller == null) {
            controller = Robolectric.buildService(serviceClass(name.getClassName()), intent).create();
            services.put(name.getClassName(), controller);
        }
        controller.get().onStartCommand(intent, 0, ++startId);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
