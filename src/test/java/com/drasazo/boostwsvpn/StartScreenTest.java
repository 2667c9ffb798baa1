/*
 * Drives the app's start and update screens under Robolectric against the stub API that JobSupport
 * provides, and checks what each start saves in the shared config and which screen it opens next.
 * Each test builds an activity with Robolectric and uses Host.waitFor to idle the main looper
 * until the app's network work shows on screen. Tests that need a failing API either point the
 * saved config at a port with no listener or add a route to the server's down set.
 */
package com.drasazo.boostwsvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drasazo.boostwsvpn.Utils.ApiProviderConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.nio.file.Path;

import stub.Host;
import stub.StubApiServer;

/** Jobs 1 to 4: first start, update offer, API unreachable, update download. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest extends JobSupport {

    @Test
    public void firstStartSavesTheDeviceAndOpensHome() throws Exception {
        // Setting up MainActivity runs the whole start against the stub, and the assertions below
        // then read what that start left in the shared config.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertOpens(HomeActivity.class);
        // The stub's device() route answers its own baseUrl() as baseApiUrl, so a saved appConfig
        // that contains that URL shows the settings came from this server.
        assertTrue(config.getSharedConfig("appConfig").contains(server.baseUrl()));
        // The stub creates each new device with trafficSpend 0, which matches the "0" expected
        // here.
        assertEquals("0", config.getSharedConfig("AppTrafficSpendTotal"));
        assertEquals("1.0.0", config.getSharedConfig("installAppVersion"));

        // The second start goes to the saved base URL with the relative route.
        server.devices.remove(deviceId);
        // The device is removed first, so the containsKey check after this start proves a fresh
        // device request reached the server, where computeIfAbsent recreates the entry.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertOpens(HomeActivity.class);
        assertTrue(server.devices.containsKey(deviceId));

        // A session the server has ended: the account and the chosen server are dropped.
        config.setSharedConfig("access_account", "{\"access_token\":\"ended\",\"refresh_token\":\"ended\"}");
        config.setSharedConfig("account", "{\"email\":\"ended@example.com\"}");
        config.setSharedConfig("selectedServer", "{\"id\":\"1\",\"countryLong\":\"Germany\"}");
        // Neither "ended" token is in the stub's tokens map, so the profile route answers
        // error("refresh"), and the app must then clear the stored account and chosen server.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertOpens(HomeActivity.class);
        assertNull(config.getSharedConfig("account"));
        assertNull(config.getSharedConfig("selectedServer"));
    }

    @Test
    public void newerVersionOffersUpdateAndBelowMinimumForcesIt() throws Exception {
        // Only versionStable is raised (1.0.1 against 1.0.0), while versionMin stays at 1.0.0, so
        // the update is offered but can be declined with the negative button.
        server.versionStable = "1.0.1";
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog offer = latestDialog(null);
        assertEquals("Обновите приложение", shadowOf(offer).getMessage().toString());
        assertEquals("Обновить", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertOpens(HomeActivity.class);
        // Nothing else was queued after the HomeActivity start that assertOpens checked, so
        // declining does not also start UpdateActivity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // With versionMin at 1.0.1 the installed 1.0.0 is now below the minimum, so the dialog
        // must hide its negative button and leave only the update.
        server.versionMin = "1.0.1";
        Robolectric.buildActivity(MainActivity.class).setup();
        // Passing the earlier dialog makes the wait skip it, because getLatestAlertDialog would
        // otherwise still return the first offer at once.
        AlertDialog forced = latestDialog(offer);
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertOpens(UpdateActivity.class);
    }

    @Test
    public void unreachableApiOffersRetry() throws Exception {
        int port;
        // Binding port 0 gets a free port from the system, and closing the socket at once leaves
        // nothing listening there, so requests to it are refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        config.setSharedConfig("appConfig", "{\"settings\":{\"baseApiUrl\":\"http://127.0.0.1:" + port + "\"}}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView info = main.findViewById(R.id.infoText);
        Button retry = main.findViewById(R.id.updatePostBtn);
        // Host.waitFor idles the main looper until the retry button shows, and fails with an
        // AssertionError after 20 seconds.
        Host.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals("Сервис временно недоступен.", info.getText().toString());
        assertEquals(Color.parseColor("#ea4c3e"), info.getCurrentTextColor());
        assertEquals(View.GONE, main.findViewById(R.id.progressBarLoadData).getVisibility());

        // A server bound to the same port brings the API back, so the retry now gets an answer;
        // the finally block stops it so the port is freed even when the assertion fails.
        StubApiServer back = new StubApiServer(port, null);
        back.start();
        try {
            retry.performClick();
            assertOpens(HomeActivity.class);
        } finally {
            back.stop();
        }
    }

    @Test
    public void unansweredProfileOffersRetry() throws Exception {
        saveAppConfig();
        logIn("retry@example.com");
        // A path in the down set makes the stub close the exchange without any answer, so only the
        // profile request fails while the others are answered.
        server.down.add(ApiProviderConstants.API_GET_CUSTOMER_PROFILE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button retry = main.findViewById(R.id.updatePostBtn);
        Host.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals("Ошибка получения профиля пользователя", ((TextView) main.findViewById(R.id.infoText)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.progressBarLoadData).getVisibility());
        // No screen is started while the profile is missing; the app stays on the retry state.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Once the route is cleared, the same retry button must finish the start and open
        // HomeActivity.
        server.down.clear();
        retry.performClick();
        assertOpens(HomeActivity.class);
    }

    @Test
    public void updateInstallsOwnArchiveOnlyAndFailureLeadsHome() throws Exception {
        // The storage permission is granted up front, so the outcomes below depend on what the
        // server gives and not on a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An archive of another package, then no answer at all.
        StubApiServer other = new StubApiServer(0, Path.of("stubs/server/data.json"));
        // This second server serves stubs/server/data.json as its download file, so the update
        // fetches bytes that are not this app's package.
        other.start();
        // The body "{}" has no device_unique_id, so the stub's device() answers only the settings,
        // whose baseApiUrl points at the second server.
        config.setSharedConfig("appConfig", post(other.baseUrl() + ApiProviderConstants.API_GET_DEVICE, "{}", null));
        assertUpdateFails();
        // After the stop the saved URL has no listener, which gives the second failure case: no
        // answer at all.
        other.stop();
        assertUpdateFails();

        // The config is pointed back at the shared test server, and this time the update must end
        // in an install intent instead of the failure path.
        saveAppConfig();
        Robolectric.buildActivity(UpdateActivity.class).setup();
        Intent install = Host.nextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("com.drasazo.boostwsvpn.UpdateActivity.provider", install.getData().getAuthority());
    }

    /**
     * Each failed update must show the error toast and a continue button, and that button must
     * lead to HomeActivity.
     */
    private void assertUpdateFails() throws Exception {
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        Button continueBtn = update.findViewById(R.id.continueBtn);
        Host.waitFor(() -> continueBtn.getVisibility() == View.VISIBLE);
        assertToast("Ошибка обновления.");
        continueBtn.performClick();
        assertOpens(HomeActivity.class);
    }

    /**
     * Waits for an alert dialog that is not the given one, so a caller can tell a new dialog from
     * one an earlier start already showed; null accepts any dialog.
     */
    private static AlertDialog latestDialog(AlertDialog previous) throws InterruptedException {
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != previous);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
