package com.miritec.koko;

import android.app.Application;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzap;
import com.google.android.gms.maps.model.CameraPosition;
import com.miritec.android.core.models.gson.Features;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.pillar_home.PillarHomeView;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;
import com.miritec.koko.settings.home.HomeComponent;
import com.miritec.koko.settings.home.HomeRouter;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test support for the Koko screens: Ann signed in (SafetyTestSupport.signIn), the root activity resumed. */
public final class KokoSession {

    private KokoSession() {
    }

    /** Turns the backend's feature flags on for every circle and waits until the app has them. */
    public static void flags(BackendStandIn server, String... names) {
        Application app = RuntimeEnvironment.getApplication();
        for (String name : names) {
            server.state().setFeatureFlag(name, null, 1);
        }
        SafetyTestSupport.await(() -> {
            if (Features.isEnabledForAnyCircle(app, names[names.length - 1])) {
                return true;
            }
            Features.update(app, true); // skipped while an earlier fetch, which may predate the flags, still runs
            return false;
        });
    }

    /** The settings tab's home list, as SettingsTabPresenter shows it in the root; its router opens the settings screens. */
    public static HomeRouter settingsHome(RootActivity root) {
        HomeComponent home = new HomeComponent((AppComponent) RuntimeEnvironment.getApplication());
        root.getContainer().addView(home.createView(root));
        idle(300);
        return home.getRouter();
    }

    /** The root activity, created and resumed as the launcher opens it for a signed-in user. */
    public static RootActivity launch() {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        idle(1500);
        return root;
    }

    /** Ann signed in with Bob in her circle, both located in the city, and the root launched with the Koko screens on. */
    public static RootActivity launchWithBob(BackendStandIn server) {
        BackendState.Account ann = SafetyTestSupport.signIn(server);
        BackendState.Account bob = addMember(server, "Bob");
        server.state().recordLocation(ann, 37.7749, -122.4194, 10);
        server.state().recordLocation(bob, 37.7849, -122.4094, 10);
        flags(server, "koko");
        return launch();
    }

    /** Ann signed in, the location granted (no permission prompt is up), and the root launched with the Koko screens on. */
    public static RootActivity launchWithLocation(BackendStandIn server) {
        SafetyTestSupport.signIn(server);
        flags(server, "koko");
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        return launch();
    }

    /** Runs the main looper for the given real time. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        SafetyTestSupport.await(() -> System.currentTimeMillis() > end);
    }

    public static Controller top(RootActivity root) {
        Router router = root.getRouter();
        return router.getBackstack().get(router.getBackstackSize() - 1).controller();
    }

    /** Pushes a screen on the root router, as a presenter's renderState does. */
    public static void push(RootActivity root, ViewState screen) {
        root.getRouter().pushController(RouterTransaction.with(((ControllerScreen) screen).getController()));
    }

    public static List<String> texts(View view) {
        List<String> into = new ArrayList<>();
        collect(view, into);
        return into;
    }

    private static void collect(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /**
     * Taps the nearest clickable view that holds the given one (a list row or card around its label), as a finger
     * would: it must show, with words, art or a colour, and once laid out, have a size.
     */
    public static void tap(View view) {
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        reachable(view);
        if (!shows(view)) {
            throw new AssertionError("shows nothing to tap: " + view);
        }
        view.performClick();
    }

    /** Whether a finger sees something on the view: words, art or a colour. */
    private static boolean shows(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            for (android.graphics.drawable.Drawable art : text.getCompoundDrawables()) {
                if (art != null) {
                    return true;
                }
            }
            return text.getText().length() > 0 || text.getHint() != null && text.getHint().length() > 0;
        }
        if (view.getBackground() != null || view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() != null) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child.isShown() && (!child.isLaidOut() || child.getWidth() > 0 && child.getHeight() > 0) && shows(child)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether two views' rects on the screen intersect, so that a finger aiming at one may hit the other. */
    public static boolean overlap(View a, View b) {
        int[] at = new int[2];
        int[] bt = new int[2];
        a.getLocationOnScreen(at);
        b.getLocationOnScreen(bt);
        return Rect.intersects(new Rect(at[0], at[1], at[0] + a.getWidth(), at[1] + a.getHeight()),
                new Rect(bt[0], bt[1], bt[0] + b.getWidth(), bt[1] + b.getHeight()));
    }

    /**
     * A finger's press and release at the control's centre, sent through {@code screen} as the window sends it, so the
     * topmost view there takes it (in tests the root's prompt and the stand-in map's spinner lie over the window).
     */
    public static void touch(View screen, View control) {
        idle(100); // a layout pass
        int[] at = new int[2];
        int[] from = new int[2];
        control.getLocationInWindow(at);
        screen.getLocationInWindow(from);
        float x = at[0] - from[0] + control.getWidth() / 2f;
        float y = at[1] - from[1] + control.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    /** Types into a field, which, as for a tap, must show and have a size once laid out. */
    public static void type(TextView field, String text) {
        reachable(field);
        field.setText(text);
    }

    private static void reachable(View view) {
        if (!view.isShown() || view.isLaidOut() && (view.getWidth() == 0 || view.getHeight() == 0)) {
            throw new AssertionError("nothing to tap: " + view + " " + view.getWidth() + "x" + view.getHeight());
        }
    }

    /** Taps the member's row in the People pillar under the map, which opens their profile. */
    public static void openProfile(RootActivity root, String name) {
        SafetyTestSupport.await(() -> labelled(find(root.getWindow().getDecorView(), PillarHomeView.class), name) != null, 40000);
        View row = labelled(find(root.getWindow().getDecorView(), PillarHomeView.class), name);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** The first view of the given type, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        return type.cast(first(view, type::isInstance));
    }

    /** The first text view showing the given text, or null. */
    public static View labelled(View view, String text) {
        return first(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The first view of the tree (depth first) that passes the test, or null. */
    public static View first(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A second member of Ann's circle. */
    public static BackendState.Account addMember(BackendStandIn server, String firstName) {
        BackendState.Account account = server.state().createAccount(firstName, "Lee", firstName.toLowerCase() + "@mail.example",
                "4155550111", "1", "secret2");
        server.state().circles().get(0).addMember(account.id, false);
        return account;
    }

    /**
     * A stand-in for the map SDK's remote objects (the SDK needs Play services, which the host lacks): a map view
     * hands out its view and reports a map at once, and the map's camera rests at the given position.
     */
    public static Object mapDelegate(Class<?> type, CameraPosition camera) {
        InvocationHandler handler = (proxy, method, args) -> {
            Class<?> returns = method.getReturnType();
            if (method.getName().equals("getView") && returns != View.class) {
                return ObjectWrapper.wrap(new FrameLayout(RuntimeEnvironment.getApplication()));
            } else if (args != null && args.length == 1 && args[0] instanceof zzap) {
                ((zzap) args[0]).zza((IGoogleMapDelegate) mapDelegate(IGoogleMapDelegate.class, camera));
                return null;
            } else if (returns == CameraPosition.class) {
                return camera;
            } else if (returns == boolean.class) {
                return false;
            } else if (returns == float.class) {
                return 0f;
            } else if (returns == int.class) {
                return 0;
            } else if (returns.isInterface() && !returns.getName().startsWith("android.")) {
                return mapDelegate(returns, camera);
            }
            return null;
        };
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }
}
