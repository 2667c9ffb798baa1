/*
 * Shows the logged-in customer's email and this device's unique id, and routes taps to tariffs,
 * home, the server list or logout. onCreate first pads the root for the system bars and installs
 * the crash tracer. It then needs both a customer from Customer.getCustomer and a non-null
 * Customer.getAuthCustomer before it looks up any view; if either is missing, it opens
 * LoginActivity and returns. Every move elsewhere goes through showActivity, which finishes this
 * screen.
 */
package com.drasazo.boostwsvpn.AuthActivity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.drasazo.boostwsvpn.CountriesActivity;
import com.drasazo.boostwsvpn.HomeActivity;
import com.drasazo.boostwsvpn.Models.CustomerModel;
import com.drasazo.boostwsvpn.R;
import com.drasazo.boostwsvpn.TariffsActivity;
import com.drasazo.boostwsvpn.Utils.Customer;
import com.drasazo.boostwsvpn.Utils.Device;
import com.drasazo.boostwsvpn.Utils.GlobalConfig;
import com.drasazo.boostwsvpn.Utils.TracerMonitoring;

/**
 * The logged-in account: its email and this device's id, logout and the way to the tariffs. With
 * nobody logged in the login screen opens instead.
 */
public class ProfileActivity extends AppCompatActivity {
    TextView userEmail, userUniqueId;
    Button logoutBtn, tariffsBtn;
    ImageButton menuHomeButton, menuServerButton;
    GlobalConfig globalConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_profile);
        // Padding the root by the system bar insets keeps the content clear of the status and
        // navigation bars once edge-to-edge drawing is on; the insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.profileLayout), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // Set up before the login check, so the redirect path is covered too; a later screen
        // calling it again only updates the context.
        TracerMonitoring.setTracer(this);
        globalConfig = new GlobalConfig(this);

        CustomerModel customer = Customer.getCustomer(this);
        if (customer == null || Customer.getAuthCustomer(this) == null) {
            showActivity(LoginActivity.class);
            // The return must come before the setText calls below, which dereference customer.
            return;
        }

        userEmail = findViewById(R.id.userEmail);
        userUniqueId = findViewById(R.id.userUniqueId);
        logoutBtn = findViewById(R.id.logoutBtn);
        tariffsBtn = findViewById(R.id.tariffsBtn);
        menuHomeButton = findViewById(R.id.menuHomeButton);
        menuServerButton = findViewById(R.id.menuServerButton);

        userEmail.setText(customer.getEmail());
        userUniqueId.setText(Device.getDeviceUniqueId(this));

        logoutBtn.setOnClickListener(v -> {
            // Nulling both entries is what sends the next visit to this screen back to login.
            globalConfig.setSharedConfig(GlobalConfig.ACCOUNT, null);
            globalConfig.setSharedConfig(GlobalConfig.ACCESS_ACCOUNT, null);
            showActivity(HomeActivity.class);
        });
        tariffsBtn.setOnClickListener(v -> showActivity(TariffsActivity.class));
        menuHomeButton.setOnClickListener(v -> showActivity(HomeActivity.class));
        menuServerButton.setOnClickListener(v -> showActivity(CountriesActivity.class));
    }

    /**
     * Each navigation finishes this screen, as on the other screens.
     */
    private void showActivity(Class<?> activity) {
        Intent intent = new Intent();
        intent.setClass(this, activity);
        startActivity(intent);
        finish();
    }
}
