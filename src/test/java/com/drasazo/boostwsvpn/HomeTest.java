/*
 * Exercises the home screen against the stub API. It covers the status shown at start, connecting
 * through VPN consent and disconnecting, the monthly traffic limit, and the background work queued
 * on resume. State that earlier screens would leave is written straight to shared config. A
 * running session is simulated by local broadcasts of the connectionState intent. Connection
 * changes are awaited through OpenVPNService.getStatus(), and traffic reports are looked for in
 * the stub's spends list.
 */
package com.drasazo.boostwsvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.WorkManager;

import com.drasazo.boostwsvpn.AuthActivity.LoginActivity;
import com.drasazo.boostwsvpn.Utils.ApiProviderConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import de.blinkt.openvpn.core.OpenVPNService;
import stub.Host;

/** Jobs 5, 6, 7 and 16: home status, connect and disconnect, traffic limit, background refresh. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends JobSupport {

    @Test
    public void homeShowsVersionServerStateTrafficAndBanner() throws Exception {
        // 1024 * 1024 bytes shows as 1.00 MB, and the saved 1536 bytes as 1536 / 1024 = 1.50 KB.
        server.trafficTotal = 1024 * 1024;
        saveAppConfig();
        config.setSharedConfig("installAppVersion", "1.0.0");
        config.setSharedConfig("AppTrafficSpendTotal", "1536");
        selectServer("1", "42");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("v1.0.0", text(home, R.id.installAppVersion));
        assertEquals("Germany", text(home, R.id.countryName));
        // A ping of 42 is shown with its unit and in green #27ae60.
        assertEquals("42 ms", text(home, R.id.pingText));
        assertEquals(Color.parseColor("#27ae60"), ((TextView) home.findViewById(R.id.pingText)).getCurrentTextColor());
        assertState(home, "Отключен", R.color.red);
        assertEquals("1.50 KB", text(home, R.id.trafficSpendText));
        assertEquals("1.00 MB", text(home, R.id.trafficTotalText));
        // Nobody is logged in yet, so the premium banner shows.
        assertEquals(View.VISIBLE, home.findViewById(R.id.premiumBanner).getVisibility());

        String email = "premium@example.com";
        String token = logIn(email);
        server.setPremium(email, true);
        // setPremium changes only the stub, so the profile is fetched again before the new screen
        // reads it.
        saveProfile(token);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.GONE, home.findViewById(R.id.premiumBanner).getVisibility());
    }

    @Test
    public void vpnButtonConnectsAfterConsentAndDisconnectPostsTheSpend() throws Exception {
        saveAppConfig();
        ActivityController<HomeActivity> loggedOut = Robolectric.buildActivity(HomeActivity.class).setup();
        loggedOut.get().findViewById(R.id.vpnStateButton).performClick();
        assertOpens(LoginActivity.class);
        loggedOut.pause();

        logIn("vpn@example.com");
        selectServer("1", "42");
        // A non-null prepare result makes the tap ask for VPN consent, started for result, instead
        // of connecting at once.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.CONSENT"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.vpnStateButton).performClick();
        Intent consent = shadowOf(home).getNextStartedActivityForResult().intent;
        // Granting consent lets the connection start; it completes asynchronously.
        shadowOf(home).receiveResult(consent, Activity.RESULT_OK, null);
        Host.waitFor(() -> "CONNECTED".equals(OpenVPNService.getStatus()));
        assertState(home, "Подключен", R.color.green);

        // 2048 bytes come in during the session, and nothing goes out.
        session(home, "2048");
        home.findViewById(R.id.vpnStateButton).performClick();
        // The disconnect tap posts the session's 2048 bytes, flagged as a disconnect (1).
        Host.waitFor(() -> spendPosted("2048", 1));
        // The stub's device total has taken in at least these bytes.
        assertTrue(server.devices.get(deviceId).get("trafficSpend").getAsLong() >= 2048);
        assertState(home, "Отключен", R.color.red);
        // The session's bytes are now the saved running total.
        assertEquals("2048", config.getSharedConfig("AppTrafficSpendTotal"));
    }

    @Test
    public void vpnButtonWithoutServerConnectsToTheOptimalOne() throws Exception {
        saveAppConfig();
        // A premium account: the optimal server may be the premium country.
        String email = "optimal@example.com";
        String token = logIn(email);
        server.setPremium(email, true);
        saveProfile(token);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.vpnStateButton).performClick();
        Host.waitFor(() -> "CONNECTED".equals(OpenVPNService.getStatus()));
        // With no server chosen, the tap picks the optimal one; its config points at 127.0.0.1.
        assertTrue(config.getSharedConfig("connectionConfigServer").contains("remote 127.0.0.1"));
    }

    @Test
    public void sessionOverTheLimitDisconnectsAndBlocksTheButton() throws Exception {
        // A limit of 1000 bytes, which the 5000-byte session below exceeds.
        server.trafficTotal = 1000;
        saveAppConfig();
        logIn("limit@example.com");
        selectServer("1", "42");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        home.findViewById(R.id.vpnStateButton).performClick();
        Host.waitFor(() -> "CONNECTED".equals(OpenVPNService.getStatus()));

        session(home, "5000");
        // Going over the limit ends the session, sets AppTrafficExceeded to "1" and posts a
        // notification on CHANNEL_ID.
        Host.waitFor(() -> "5000".equals(config.getSharedConfig("AppTrafficSpendTotal")));
        assertEquals("DISCONNECTED", OpenVPNService.getStatus());
        assertEquals("1", config.getSharedConfig("AppTrafficExceeded"));
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Исчерпан месячный лимит трафика.", shadowOf(notification).getContentText().toString());
        assertEquals("CHANNEL_ID", notification.getChannelId());

        // After a pause and resume, as after leaving the app, the button stays blocked.
        controller.pause().resume();
        // Reset so that an earlier toast cannot satisfy the check below.
        ShadowToast.reset();
        home.findViewById(R.id.vpnStateButton).performClick();
        assertToast("Исчерпан месячный лимит трафика.");
        assertEquals("DISCONNECTED", OpenVPNService.getStatus());

        // -1 means no limit; with appConfig saved again, a new screen hides the traffic line.
        server.trafficTotal = -1;
        saveAppConfig();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.GONE, home.findViewById(R.id.trafficSpendLayout).getVisibility());
    }

    @Test
    public void resumeEnqueuesProfileRefreshAndSpendPost() throws Exception {
        saveAppConfig();
        String email = "worker@example.com";
        logIn(email);
        server.setPremium(email, true);
        // A pending spend of 700 bytes for the worker to post.
        config.setSharedConfig("AppTrafficSpend", "700");
        Robolectric.buildActivity(HomeActivity.class).setup();

        WorkManager workManager = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        // Resume queues both unique works under these names.
        assertFalse(workManager.getWorkInfosForUniqueWork("customerProfile").get().isEmpty());
        assertFalse(workManager.getWorkInfosForUniqueWork("deviceSpendTraffic").get().isEmpty());
        Host.waitFor(() -> config.getSharedConfig("account").contains("\"isPremium\":1"));
        // The periodic post carries the 700 bytes with disconnect 0.
        Host.waitFor(() -> spendPosted("700", 0));
    }

    /** The periodic worker may post the session too (disconnect 0): each post is looked at. */
    private boolean spendPosted(String bytes, int disconnect) {
        synchronized (server.spends) {
            // Reads under the list's lock, since posts can be added while the test polls.
            return server.spends.stream().anyMatch(spend -> deviceId.equals(spend.get("device_unique_id").getAsString())
                    && bytes.equals(spend.get("traffic_spend").getAsString()) && spend.get("disconnect").getAsInt() == disconnect);
        }
    }

    /** A country of the stub's list saved as CountriesActivity saves it, with a measured ping. */
    private void selectServer(String countryId, String ping) throws Exception {
        String list = post(server.baseUrl() + ApiProviderConstants.API_COUNTRY_LIST, "{}", null);
        // The regex keeps the object whose id equals countryId, without its closing brace, then
        // appends the ping and closes it: id 1 with ping 42 ends in ,"ping":"42"}. It relies on
        // the country object holding no nested braces.
        String country = list.replaceAll(".*(\\{\"id\":\"" + countryId + "\"[^}]*)}.*", "$1") + ",\"ping\":\"" + ping + "\"}";
        config.setSharedConfig("selectedServer", country);
        // The connection config for the same country, as CountriesActivity stores it.
        config.setSharedConfig("connectionConfigServer", post(server.baseUrl() + ApiProviderConstants.API_COUNTRY_GET,
                "{\"country_id\":\"" + countryId + "\"}", null));
    }

    /** What the VPN engine sends while a session runs: its byte count. */
    private void session(Context context, String bytes) throws InterruptedException {
        Intent update = new Intent("connectionState");
        update.putExtra("duration", "00:01");
        // Counts travel as strings, and byteInInt repeats the byteIn count.
        update.putExtra("byteIn", bytes);
        update.putExtra("byteOut", "0");
        update.putExtra("byteInInt", bytes);
        LocalBroadcastManager.getInstance(context).sendBroadcast(update);
        // The wait ends when the bytes are saved or, for a session over the limit, when the
        // connection has dropped.
        Host.waitFor(() -> bytes.equals(config.getSharedConfig("AppTrafficSpend"))
                || !"CONNECTED".equals(OpenVPNService.getStatus()));
    }

    private static void assertState(HomeActivity home, String state, int color) {
        assertEquals(state, text(home, R.id.stateConnectionText));
        // The colour is read from the tint of the state shape's background.
        assertEquals(home.getColor(color), home.findViewById(R.id.stateConnectionShape).getBackgroundTintList().getDefaultColor());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
