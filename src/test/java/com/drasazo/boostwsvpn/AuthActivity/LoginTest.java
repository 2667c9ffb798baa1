/*
 * Drives the login screens and the profile under Robolectric, against the stub API that JobSupport
 * prepares for each test. Fields are filled and buttons clicked as a user would. The outcome is
 * awaited as a toast, a view becoming visible or the next started activity. A login counts only
 * when assertLoggedIn sees home open and finds a token and the email in the saved access_account
 * and account entries.
 */
package com.drasazo.boostwsvpn.AuthActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drasazo.boostwsvpn.CountriesActivity;
import com.drasazo.boostwsvpn.HomeActivity;
import com.drasazo.boostwsvpn.JobSupport;
import com.drasazo.boostwsvpn.R;
import com.drasazo.boostwsvpn.TariffsActivity;
import com.drasazo.boostwsvpn.Utils.ApiProviderConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.Host;
import stub.ShadowCredentialManager;

/** Jobs 9 to 12: email login, Google sign-in, code login, profile. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends JobSupport {

    @Test
    public void emailLoginAsksForCodeAndRefusesAWrongOne() throws Exception {
        // Saved before any screen is built, as MainActivity would leave it.
        saveAppConfig();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String email = "login@example.com";
        ((EditText) login.findViewById(R.id.emailEditText)).setText("ab");
        login.findViewById(R.id.authBtn).performClick();
        assertToast("Введите Email");
        assertNull(server.codeFor("ab"));

        ((EditText) login.findViewById(R.id.emailEditText)).setText(email);
        login.findViewById(R.id.authBtn).performClick();
        // The code request is answered asynchronously, so visibility is polled; once the code
        // block shows, the email block is gone.
        Host.waitFor(() -> login.findViewById(R.id.activateCodeLinear).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.findViewById(R.id.emailLinear).getVisibility());

        EditText code = login.findViewById(R.id.activateCodeEditText);
        // An x in front gives a code that cannot equal the issued one.
        code.setText("x" + server.codeFor(email));
        login.findViewById(R.id.activateCodeBtn).performClick();
        assertToast("Неверный код авторизации");

        code.setText(server.codeFor(email));
        login.findViewById(R.id.activateCodeBtn).performClick();
        assertLoggedIn(email);
    }

    @Test
    public void googleButtonReportsMissingAccountAndLogsInWithOne() throws Exception {
        saveAppConfig();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no Google account on the shadow credential manager, the tap only toasts.
        login.findViewById(R.id.signInButtonGoogle).performClick();
        assertToast("На устройстве отключена функция авторизации Google. Обратитесь в службу поддержки.");

        ShadowCredentialManager.setGoogleAccount("google@example.com");
        login.findViewById(R.id.signInButtonGoogle).performClick();
        assertLoggedIn("google@example.com");
    }

    @Test
    public void activationCodeLogsInAndButtonsLeadToEmailLoginAndHome() throws Exception {
        saveAppConfig();
        String email = "code@example.com";
        // This screen takes a code without requesting one, so the stub is asked for it directly.
        post(server.baseUrl() + ApiProviderConstants.API_GET_CUSTOMER_ONE_TIME_PASSWORD, "{\"email\":\"" + email + "\"}", null);
        LoginCodeActivity screen = Robolectric.buildActivity(LoginCodeActivity.class).setup().get();
        EditText code = screen.findViewById(R.id.authCodeEditText);
        code.setText("wrong");
        // While the stub answers this route as down, the screen shows its failure toast; once it
        // is cleared, the same wrong code gives the wrong-code toast.
        server.down.add("/api/v1/auth/code");
        screen.findViewById(R.id.authCodeBtn).performClick();
        assertToast("Ошибка авторизации. Пожалуйста, обратитесь в службу поддержку.");
        server.down.clear();
        screen.findViewById(R.id.authCodeBtn).performClick();
        assertToast("Неверный код авторизации");
        code.setText(server.codeFor(email));
        screen.findViewById(R.id.authCodeBtn).performClick();
        assertLoggedIn(email);

        // Each check builds a fresh screen and expects the started activity.
        assertButtonOpens(LoginCodeActivity.class, R.id.authEmailBtn, LoginActivity.class);
        assertButtonOpens(LoginCodeActivity.class, R.id.closeButton, HomeActivity.class);
    }

    @Test
    public void profileShowsAccountAndLogsOut() throws Exception {
        saveAppConfig();
        Robolectric.buildActivity(ProfileActivity.class).setup();
        // Without a login, the profile opens LoginActivity at once.
        assertOpens(LoginActivity.class);

        String email = "profile@example.com";
        logIn(email);
        // Once logged in, home's profile button leads here.
        assertButtonOpens(HomeActivity.class, R.id.menuProfileButton, ProfileActivity.class);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(email, ((TextView) profile.findViewById(R.id.userEmail)).getText().toString());
        // deviceId is the id prepared for this device, and the screen must show it unchanged.
        assertEquals(deviceId, ((TextView) profile.findViewById(R.id.userUniqueId)).getText().toString());
        assertButtonOpens(ProfileActivity.class, R.id.tariffsBtn, TariffsActivity.class);
        assertButtonOpens(ProfileActivity.class, R.id.menuHomeButton, HomeActivity.class);
        assertButtonOpens(ProfileActivity.class, R.id.menuServerButton, CountriesActivity.class);

        profile.findViewById(R.id.logoutBtn).performClick();
        assertOpens(HomeActivity.class);
        // Logout leaves both entries null.
        assertNull(config.getSharedConfig("account"));
        assertNull(config.getSharedConfig("access_account"));
    }

    private void assertLoggedIn(String email) throws Exception {
        assertOpens(HomeActivity.class);
        // The tokens JSON must carry an access_token, and the profile must carry the email.
        assertTrue(config.getSharedConfig("access_account").contains("access_token"));
        assertTrue(config.getSharedConfig("account").contains(email));
    }
}
