/*
 * Shows the payment screen from the activity_payment layout, drawn edge to edge under the system
 * bars, and registers the activity with TracerMonitoring.
 */
package com.drasazo.boostwsvpn;

import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.drasazo.boostwsvpn.Utils.TracerMonitoring;

public class PaymentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_payment);
        // EdgeToEdge lets content sit under the status and navigation bars, so the root view is
        // padded by their insets, and the insets are returned unconsumed for child views.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        TracerMonitoring.setTracer(this);
    }
}
