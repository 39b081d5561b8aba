package com.lanvazo.studentliaison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.lanvazo.studentliaison.activity.LandingActivity;
import com.lanvazo.studentliaison.activity.LoginActivity;
import com.lanvazo.studentliaison.listeners.HttpResponseListener;
import com.lanvazo.studentliaison.model.RestSingleResponseDto;
import com.lanvazo.studentliaison.services.LoginServices;

import college.CollegeServer;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the college server stand-in once, at the address Maven set in "college.base.url" for the
 * app, and holds the waits and steps the tests share.
 */
public final class TestSupport {

    private static CollegeServer server = startServer(URI.create(System.getProperty("college.base.url")).getPort());
    private static final AtomicInteger agentCount = new AtomicInteger();

    private static CollegeServer startServer(int port) {
        try {
            return CollegeServer.start(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the step while nothing answers at the server's address, then starts it again. */
    public static void withServerDown(Runnable step) {
        int port = server.port();
        server.stop();
        try {
            step.run();
        } finally {
            server = startServer(port);
        }
    }

    /** Lets the main looper run, Volley's replies included, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs the step on the screen, then lets the main looper run until every request that the step
     * led to has had its reply delivered and the screen is laid out, so that no late reply of one
     * step lands after the next.
     */
    public static void withEveryReply(Activity screen, Runnable step) {
        Set<Object> open = ConcurrentHashMap.newKeySet();
        RequestQueue queue = StudentLiasion.getInstance().getRequestQueue();
        RequestQueue.RequestEventListener counter = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                open.add(request);
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                open.remove(request);
            }
        };
        queue.addRequestEventListener(counter);
        try {
            step.run();
            waitUntil(() -> open.isEmpty() && !screen.getWindow().getDecorView().isLayoutRequested());
        } finally {
            queue.removeRequestEventListener(counter);
        }
    }

    /** The message of the newest dialog, once one shows. */
    public static String dialogMessage() {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The intent of the next screen of the app that is started, once it is; permission requests pass. */
    public static Intent nextStarted(Activity activity) {
        AtomicReference<Intent> next = new AtomicReference<>();
        waitUntil(() -> {
            next.set(shadowOf(activity).getNextStartedActivity());
            return next.get() != null && next.get().getComponent() != null;
        });
        return next.get();
    }

    public static CollegeServer server() {
        return server;
    }

    /** Clicks the visible view that shows the text, as a finger would. */
    public static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(text, 1, found.size());
        found.get(0).performClick();
    }

    public static <T extends Activity> T open(Class<T> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    public static String newEmail() {
        return "agent" + agentCount.incrementAndGet() + "." + System.nanoTime() + "@example.com";
    }

    /** Registers an agent with the stand-in through LoginServices and waits for its reply. */
    public static RestSingleResponseDto register(String name, String email, String password) {
        AtomicReference<RestSingleResponseDto> reply = new AtomicReference<>();
        HttpResponseListener listener = reply::set;
        new LoginServices().doRegistration(name, email, "9876543210", password, "1 Main Road", "", 1, 1, 1, 1,
                "600001", listener);
        waitUntil(() -> reply.get() != null);
        return reply.get();
    }

    /** A new agent, registered and logged in through the login screen; returns the landing screen. */
    public static LandingActivity loggedInAgent(String name) {
        String email = newEmail();
        register(name, email, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edt_email)).setText(email);
        ((TextView) login.findViewById(R.id.edt_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        return open(LandingActivity.class, nextStarted(login));
    }

    private TestSupport() {
    }
}
