/*
 * Brings the SDK up as an app would, each step asserting success before the next: the config
 * server starts on the port from the manifest meta-data, the SDK is inited for CN, then logged in.
 * Wait turns the SDK's callbacks into a latch that a test thread blocks on, and endsWithin catches
 * calls that hang.
 */
package com.nordaren.example;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.view.decoderView.DecoderRenderer;
import com.nordaren.core.view.decoderView.XmGlView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cloud.ConfigServer;

/** The tests' shared set-up: the config server stand-in, then init and login as an app does them. */
public final class Sdk {
    public static final String ALICE = "alice";
    public static final String ALICE_PSW = "alice-pass1";

    private Sdk() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the config server stand-in on the port that the app's meta-data names. */
    public static void startConfigServer() throws Exception {
        Context c = context();
        // Only the port of the configured address is used, and the server is started on it.
        String address = c.getPackageManager().getApplicationInfo(c.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("XM_CONFIG_SERVER_KEY");
        ConfigServer.start(Uri.parse(address).getPort());
    }

    /** The SDK, inited for country CN. */
    public static IXmSystem init() throws Exception {
        // The server is started again on every init, and login calls init, so each login also
        // re-inits.
        startConfigServer();
        IXmSystem sys = XmSystem.getInstance();
        Wait<Void> w = new Wait<>();
        sys.xmInit(context(), "CN", w);
        assertTrue(w.await().ok);
        return sys;
    }

    /** The SDK, inited and logged in as the given user. */
    public static XmAccount login(String user, String psw) throws Exception {
        IXmSystem sys = init();
        Wait<XmAccount> w = new Wait<>();
        sys.xmLogin(user, psw, w);
        assertTrue(w.await().ok);
        // value is what onSuc received, the logged-in account.
        return w.value;
    }

    /** An XmGlView laid out at 640x360 whose surface exists, as the GL thread makes it. */
    public static XmGlView glView() {
        XmGlView view = new XmGlView(Robolectric.buildActivity(Activity.class).setup().get(), null);
        view.layout(0, 0, 640, 360);
        DecoderRenderer renderer = (DecoderRenderer) view.getController();
        // The surface callbacks are run by hand with null GL arguments, created before changed, at
        // the same 640x360 as the layout.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 640, 360);
        return view;
    }

    /** Runs the call on a thread of its own: false if it has not ended within the time (it is left blocked). */
    public static boolean endsWithin(long millis, Runnable call) throws InterruptedException {
        Thread t = new Thread(call);
        // Daemon, so a call left blocked doesn't keep the JVM from exiting. A millis of 0 makes
        // join wait until the call ends.
        t.setDaemon(true);
        t.start();
        t.join(millis);
        return !t.isAlive();
    }

    /** A listener that a test waits on: it keeps what came back. */
    public static class Wait<T> implements OnXmListener<T>, OnXmSimpleListener {
        /**
         * Count 1: the first answer, success or error, releases await; later answers still
         * overwrite the fields but release nothing.
         */
        private final CountDownLatch latch = new CountDownLatch(1);
        public volatile boolean ok;
        public volatile T value;
        public volatile XmErrInfo err;
        /**
         * Set before countDown, so it is never null once await has passed the latch.
         */
        private volatile Thread answering;

        @Override
        public void onSuc(T obj) {
            value = obj;
            ok = true;
            answering = Thread.currentThread();
            latch.countDown();
        }

        @Override
        public void onSuc() {
            onSuc(null);
        }

        @Override
        public void onErr(XmErrInfo err) {
            // ok stays false, so a test tells an error from a success by ok, not by value.
            this.err = err;
            answering = Thread.currentThread();
            latch.countDown();
        }

        /**
         * Waits for the answer, then a moment for the pool thread that gave it to end its task: the
         * SDK clears a task's field after the callback, and refuses a second call of the same kind
         * while the first still runs (500001).
         */
        public Wait<T> await() throws InterruptedException {
            assertTrue("no answer", latch.await(10, TimeUnit.SECONDS));
            // Polls up to 100 times 5 ms, 500 ms at most, while the answering thread is still
            // running. A callback given on the test's own thread needs no wait, and the loop ends
            // once that thread parks, sleeps or dies.
            for (int i = 0; i < 100 && answering != Thread.currentThread()
                    && answering.getState() == Thread.State.RUNNABLE; i++) {
                Thread.sleep(5);
            }
            return this;
        }
    }
}
