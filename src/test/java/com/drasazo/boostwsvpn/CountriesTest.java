/*
 * Checks the server list screen against the stub's countries. It covers what each row shows, that
 * a reused row is fully rebound, the toasts for unavailable and premium rows, and selection.
 * Choosing a country or the optimal row saves selectedServer and connectionConfigServer to shared
 * config and opens home; the tests read both back.
 */
package com.drasazo.boostwsvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drasazo.boostwsvpn.Models.ServerModel;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.Host;

/** Job 8: the server list. */
@RunWith(RobolectricTestRunner.class)
public class CountriesTest extends JobSupport {

    @Test
    public void listShowsCountriesAndSavesTheTappedOne() throws Exception {
        saveAppConfig();
        logIn("countries@example.com");
        CountriesActivity countries = Robolectric.buildActivity(CountriesActivity.class).setup().get();
        RecyclerView list = countries.findViewById(R.id.recyclerView);
        // Waiting for position 3 makes sure the adapter is set and the first four rows are laid
        // out.
        Host.waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(3) != null);

        View germany = row(list, 0);
        assertEquals("Germany", text(germany, R.id.countryName));
        // Pings are measured on the device, so only the unit suffix is fixed.
        assertTrue(text(germany, R.id.pingText).endsWith(" ms"));
        assertEquals(View.GONE, germany.findViewById(R.id.isPremiumCountry).getVisibility());
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.isPremiumCountry).getVisibility());
        View finland = row(list, 3);
        // Row 3 is unavailable and shows this text in red #ea4c3e.
        assertEquals("Страна временно недоступна", text(finland, R.id.descriptionText));
        assertEquals(Color.parseColor("#ea4c3e"), ((TextView) finland.findViewById(R.id.descriptionText)).getCurrentTextColor());

        // A row reused for another country, as a long list reuses it, shows that country's own
        // description, colour and badge.
        CountriesActivity.CountryRecyclerAdapter adapter = (CountriesActivity.CountryRecyclerAdapter) list.getAdapter();
        CountriesActivity.CountryRecyclerAdapter.ViewHolder reused = adapter.createViewHolder(list, 0);
        // Position 3 sets the red unavailable state; position 2, bound last, must replace its
        // text, colour and badge.
        for (int position : new int[] {1, 3, 2}) {
            adapter.bindViewHolder(reused, position);
        }
        TextView description = reused.itemView.findViewById(R.id.descriptionText);
        assertEquals(View.VISIBLE, description.getVisibility());
        assertEquals("New York", description.getText().toString());
        assertNotEquals(Color.parseColor("#ea4c3e"), description.getCurrentTextColor());
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.isPremiumCountry).getVisibility());

        // Unavailable and premium rows answer with a toast.
        finland.performClick();
        assertToast("Страна временно недоступна");
        row(list, 2).performClick();
        assertToast("Страна доступна по подписке");

        germany.performClick();
        assertOpens(HomeActivity.class);
        // The tapped row is stored as JSON and read back as ServerModel; id 1 is the Germany row.
        assertEquals("1", new Gson().fromJson(config.getSharedConfig("selectedServer"), ServerModel.class).getId());
        assertTrue(config.getSharedConfig("connectionConfigServer").contains("Germany"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A new home screen shows the saved country.
        assertEquals("Germany", ((TextView) home.findViewById(R.id.countryName)).getText().toString());
    }

    @Test
    public void optimalServerIsAnAvailableOneAndBackLeadsHome() throws Exception {
        saveAppConfig();
        // This test runs without a login.
        CountriesActivity countries = Robolectric.buildActivity(CountriesActivity.class).setup().get();
        RecyclerView list = countries.findViewById(R.id.recyclerView);
        Host.waitFor(() -> list.getAdapter() != null);
        countries.findViewById(R.id.selectOptimalServerLayout).performClick();
        assertOpens(HomeActivity.class);

        // Pings are measured anew for the choice: the unavailable country, never reached, is never
        // the lowest.
        ServerModel saved = new Gson().fromJson(config.getSharedConfig("selectedServer"), ServerModel.class);
        // The saved choice has an address and a measured ping that parses to a value below
        // Integer.MAX_VALUE.
        assertTrue(saved.getIpAddress() != null && Integer.parseInt(saved.getPing()) < Integer.MAX_VALUE);
        // The fetched config belongs to the chosen country.
        assertTrue(config.getSharedConfig("connectionConfigServer").contains(saved.getCountryLong()));

        // Back on the same screen also leads home.
        countries.findViewById(R.id.backButton).performClick();
        assertOpens(HomeActivity.class);
    }

    private static View row(RecyclerView list, int position) {
        // The holder exists only for a laid-out position; otherwise this throws
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
