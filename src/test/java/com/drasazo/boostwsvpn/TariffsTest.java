/*
 * Tests the tariff list, the premium banner and the payment screen against the stub API, with the
 * user logged out first and then logged in through JobSupport. The tariff rows come from the
 * stub's tariffs route, and a tap on a row or on the banner goes through the stub's tariff setup
 * route, whose answers and customer flags the tests read back.
 */
package com.drasazo.boostwsvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drasazo.boostwsvpn.AuthActivity.LoginActivity;
import com.drasazo.boostwsvpn.AuthActivity.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.Host;

/** Jobs 13 to 15: tariffs and the payment link, the trial from the premium banner, the payment screen. */
@RunWith(RobolectricTestRunner.class)
public class TariffsTest extends JobSupport {

    @Test
    public void tariffTapOpensLoginThenThePaymentLink() throws Exception {
        saveAppConfig();
        // Adapter positions start at 0, so position 1 is the second tariff that the stub's
        // tariffs/get route answers from data.json.
        View month = tariffRow(1);
        assertEquals("Месяц", ((TextView) month.findViewById(R.id.tariffName)).getText().toString());
        assertEquals("Все страны на 30 дней", ((TextView) month.findViewById(R.id.descriptionText)).getText().toString());
        assertEquals("199₽", ((TextView) month.findViewById(R.id.priceText)).getText().toString());
        // With nobody logged in, a tariff tap must open LoginActivity and make no payment request.
        month.performClick();
        assertOpens(LoginActivity.class);

        String email = "tariffs@example.com";
        logIn(email);
        tariffRow(1).performClick();
        // Once logged in, the tap calls the stub's tariff setup route, which answers baseUrl +
        // "/pay/" + tariffId + "?customer=" + customerId; the app opens that link with
        // ACTION_VIEW.
        Intent payment = Host.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, payment.getAction());
        // Only the prefix is compared because the customer id is assigned by the stub when the
        // customer is created.
        assertTrue(payment.getData().toString().startsWith(server.baseUrl() + "/pay/1?customer="));
        // The stub's setupTariff never changes isPremium, so the customer is still unpaid after
        // the payment link opens.
        assertEquals(0, server.customers.get(email).get("isPremium").getAsInt());

        assertButtonOpens(TariffsActivity.class, R.id.backButton, HomeActivity.class);
        assertButtonOpens(TariffsActivity.class, R.id.menuHomeButton, HomeActivity.class);
        assertButtonOpens(TariffsActivity.class, R.id.menuServerButton, CountriesActivity.class);
        assertButtonOpens(TariffsActivity.class, R.id.menuProfileButton, ProfileActivity.class);
    }

    @Test
    public void premiumBannerSetsUpTheTrialOnce() throws Exception {
        saveAppConfig();
        // A logged-out user's banner tap must lead to login.
        assertButtonOpens(HomeActivity.class, R.id.premiumBanner, LoginActivity.class);

        String email = "trial@example.com";
        String token = logIn(email);
        // The stub sets useTrial only for tariff id "15", so a true flag afterwards shows the
        // banner requested that tariff; the flag is set while isPremium stays 0.
        assertButtonOpens(HomeActivity.class, R.id.premiumBanner, MainActivity.class);
        assertTrue(server.customers.get(email).get("useTrial").getAsBoolean());
        assertEquals(0, server.customers.get(email).get("isPremium").getAsInt());

        // With the profile saved again after the trial request, the banner must open
        // TariffsActivity instead of setting the trial up a second time.
        saveProfile(token);
        assertButtonOpens(HomeActivity.class, R.id.premiumBanner, TariffsActivity.class);
    }

    @Test
    public void paymentScreenOpensWithItsViews() {
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        assertNotNull(payment.findViewById(R.id.paymentWebView));
        assertNotNull(payment.findViewById(R.id.backButton));
        assertNotNull(payment.findViewById(R.id.progressBarLoadData));
        assertFalse(payment.isFinishing());
    }

    /**
     * Builds a new TariffsActivity on each call and waits until the row at that position is bound,
     * because the list fills only after the stub answers.
     */
    private static View tariffRow(int position) throws InterruptedException {
        TariffsActivity tariffs = Robolectric.buildActivity(TariffsActivity.class).setup().get();
        RecyclerView list = tariffs.findViewById(R.id.recyclerTariffsView);
        Host.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
