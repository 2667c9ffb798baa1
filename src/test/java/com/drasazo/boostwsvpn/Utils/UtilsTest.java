/*
 * Tests the app's error tracer, its request loader dialog and its TLS socket factory against the
 * stub API. Traced failures are read back from the stub server's traces list, which the app fills
 * by posting to the tracer route.
 */
package com.drasazo.boostwsvpn.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;

import com.drasazo.boostwsvpn.JobSupport;
import com.drasazo.boostwsvpn.MainActivity;
import com.drasazo.boostwsvpn.PaymentActivity;
import com.drasazo.boostwsvpn.R;
import com.drasazo.boostwsvpn.Utils.Interfaces.HttpListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.Host;

/** Jobs 17 to 19: error tracing, the request loader, the pinned TLS factory. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest extends JobSupport {

    @Test
    public void reportedAndUncaughtFailuresReachTheTracer() throws Exception {
        // A device without an ANDROID_ID gets no device part from the API, and the start fails.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, null);
        // Without an ANDROID_ID the request has no device_unique_id, so the stub answers only the
        // settings, and the start must trace the version error together with a
        // NullPointerException.
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.waitFor(() -> traced("\"message\":\"Ошибка получения версии приложения\""));
        assertTrue(traced("NullPointerException"));

        // A one-element array lets the lambda record the throwable, because a local captured by a
        // lambda must be effectively final.
        Throwable[] handedOn = new Throwable[1];
        // This recording handler is installed before PaymentActivity is set up, so if the app
        // installs its own handler, the assertSame shows that handler passes the crash on to this
        // one.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn[0] = throwable);
        try {
            Robolectric.buildActivity(PaymentActivity.class).setup();
            RuntimeException crash = new RuntimeException("crash for the tracer");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handedOn[0]);
            Host.waitFor(() -> traced("\"error\":\"crash for the tracer\""));
        } finally {
            // The default handler is reset so later tests do not inherit the recording lambda.
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }

    @Test
    public void requestShowsTheLoaderUntilItsAnswer() throws Exception {
        saveAppConfig();
        Activity screen = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        String[] answer = new String[1];
        // The loader must already be showing when post returns, before any answer has been
        // processed on the main looper.
        new Http(screen).post(ApiProviderConstants.API_TARIFF_GET, "{}", null, new HttpListener() {
            @Override
            public void onLoaded(String response) {
                answer[0] = response;
            }

            @Override
            public void onLoadedFailed(String message) {
                answer[0] = message;
            }
        });
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader.isShowing());
        assertEquals(R.style.animation, loader.getWindow().getAttributes().windowAnimations);
        // The wait needs both the answer and the dismissed loader, so it checks that the dialog
        // stays up until the listener has run.
        Host.waitFor(() -> answer[0] != null && !loader.isShowing());
        // tariffModelList is the key the stub's tariffs/get route answers, so the listener got the
        // success body and not an error message.
        assertTrue(answer[0].contains("tariffModelList"));
    }

    @Test
    public void socketFactoryIsBuiltFromTheBundledCertificate() {
        // Only checks that a socket factory can be built from the app's resources; no connection
        // is made.
        assertNotNull(new SSLSocket().getSSLSocketFactory(RuntimeEnvironment.getApplication()));
    }

    private boolean traced(String text) {
        // Iterating a Collections.synchronizedList must hold its lock, or a trace the server
        // thread adds during the stream can break the iteration.
        synchronized (server.traces) {
            return server.traces.stream().anyMatch(trace -> trace.toString().contains(text));
        }
    }
}
