package com.drasazo.boostwsvpn;

import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import com.drasazo.boostwsvpn.Utils.ApiProviderConstants;
import com.drasazo.boostwsvpn.Utils.GlobalConfig;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.lang.reflect.Field;

import de.blinkt.openvpn.core.OpenVPNService;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stub.Host;
import stub.ShadowCredentialManager;
import stub.StubApiServer;

import static org.junit.Assert.assertEquals;

/**
 * What the job tests share: a new device against the stub API for each test, and the state that a
 * screen expects from the ones before it, made through the same API.
 */
public abstract class JobSupport {
    protected StubApiServer server;
    protected String deviceId;
    protected GlobalConfig config;

    @Before
    public void newDevice() throws Exception {
        // Robolectric keeps static singletons across the tests of one sandbox: each test is a new
        // process here.
        clearStatic(LocalBroadcastManager.class, "mInstance", null);
        clearStatic(AppInitializer.class, "sInstance", null);
        clearStatic(WorkManagerImpl.class, "sDefaultInstance", null);
        clearStatic(WorkManagerImpl.class, "sDelegatedInstance", null);
        clearStatic(OpenVPNService.class, "status", "NOPROCESS");
        ShadowVpnService.setPrepareResult(null);
        ShadowCredentialManager.setGoogleAccount(null);

        server = Host.server();
        server.versionStable = "1.0.0";
        server.versionMin = "1.0.0";
        server.trafficTotal = -1;
        server.down.clear();
        deviceId = Host.prepare();
        config = new GlobalConfig(RuntimeEnvironment.getApplication());
    }

    private static void clearStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** appConfig as MainActivity saves it: the stub's answer for this device. */
    protected void saveAppConfig() throws Exception {
        config.setSharedConfig("appConfig", post(ApiProviderConstants.APP_BASE_CONFIG_API + ApiProviderConstants.API_GET_DEVICE,
                "{\"device_unique_id\":\"" + deviceId + "\"}", null));
    }

    /** A login through the stub's one-time code, stored as LoginActivity stores it; the token. */
    protected String logIn(String email) throws Exception {
        post(server.baseUrl() + ApiProviderConstants.API_GET_CUSTOMER_ONE_TIME_PASSWORD, "{\"email\":\"" + email + "\"}", null);
        String tokens = post(server.baseUrl() + ApiProviderConstants.API_AUTH_CUSTOMER, "{\"email\":\"" + email
                + "\",\"password\":\"" + server.codeFor(email) + "\",\"service\":\"default\"}", null);
        config.setSharedConfig("access_account", tokens);
        String token = tokens.replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
        saveProfile(token);
        return token;
    }

    protected void saveProfile(String token) throws Exception {
        config.setSharedConfig("account", post(server.baseUrl() + ApiProviderConstants.API_GET_CUSTOMER_PROFILE, "{}", token));
    }

    protected static String post(String url, String json, String token) throws Exception {
        Request.Builder request = new Request.Builder().url(url).post(RequestBody.create(json, MediaType.get("application/json")));
        if (token != null) {
            request.addHeader("Authorization", "Bearer " + token);
        }
        try (okhttp3.Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    protected static void assertOpens(Class<?> screen) throws InterruptedException {
        Intent next = Host.nextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    /** A tap on a screen's button, as a user would, opens the next screen. */
    protected static void assertButtonOpens(Class<? extends Activity> screen, int button, Class<?> next) throws Exception {
        Robolectric.buildActivity(screen).setup().get().findViewById(button).performClick();
        assertOpens(next);
    }

    protected static void assertToast(String text) throws InterruptedException {
        Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
