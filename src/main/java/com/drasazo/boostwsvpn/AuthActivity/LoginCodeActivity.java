/*
 * Runs the sign-in screen that takes a single auth code instead of an email. A tap posts the code
 * and device id to the code endpoint; a response with an access token is saved under
 * "access_account", then Customer.updateCustomerProfile is called and HomeActivity opens on
 * success. If the profile load fails, the saved tokens are removed and an error toast is shown.
 * From here the user can also switch to the email screen or close to home.
 */
package com.drasazo.boostwsvpn.AuthActivity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.drasazo.boostwsvpn.HomeActivity;
import com.drasazo.boostwsvpn.Models.AuthCustomerModel;
import com.drasazo.boostwsvpn.R;
import com.drasazo.boostwsvpn.Service.CustomerProfileHandler;
import com.drasazo.boostwsvpn.Utils.Customer;
import com.drasazo.boostwsvpn.Utils.Device;
import com.drasazo.boostwsvpn.Utils.GlobalConfig;
import com.drasazo.boostwsvpn.Utils.Http;
import com.drasazo.boostwsvpn.Utils.Interfaces.HttpListener;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class LoginCodeActivity extends AppCompatActivity {

    /**
     * authEmailBtn switches to LoginActivity, and authCodeBtn submits the code.
     */
    Button authCodeBtn, authEmailBtn;
    CardView closeButton;
    EditText authCodeEditText;
    GlobalConfig globalConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_login_code);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.loginCodeActivity), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        globalConfig = new GlobalConfig(LoginCodeActivity.this);
        closeButton = findViewById(R.id.closeButton);
        authCodeBtn = findViewById(R.id.authCodeBtn);
        authEmailBtn = findViewById(R.id.authEmailBtn);
        authCodeEditText = findViewById(R.id.authCodeEditText);

        closeButton.setOnClickListener((view) -> {
            showHomeActivity();
        });

        authEmailBtn.setOnClickListener((view) -> {
            showLoginActivity();
        });

        // The code is sent as typed, with no length or empty check, alongside the same device id
        // that LoginActivity sends.
        authCodeBtn.setOnClickListener((view) -> {
            String authCode = authCodeEditText.getText().toString();
            String deviceId = Device.getDeviceUniqueId(LoginCodeActivity.this);

            Map<String, Object> data = new HashMap<>();
            data.put("activateCode", authCode);
            data.put("deviceId", deviceId);

            Gson gson = new Gson();
            String appData = gson.toJson(data);
            String apiUrl = "/api/v1/auth/code";
            Http http = new Http(LoginCodeActivity.this);
            http.post(apiUrl, appData, "", new HttpListener() {
                @Override
                public void onLoaded(@androidx.annotation.NonNull String response) {
                    // Same outcome as LoginActivity.login: the tokens are stored, the profile is
                    // loaded (Customer stores it as the account), then home opens.
                    AuthCustomerModel authCustomerModel = gson.fromJson(response, AuthCustomerModel.class);
                    // Success here means only that access_token is not null. For example, error
                    // "Unauthorized" shows the wrong-code message, any other error text is shown
                    // as is, and no error at all shows the generic failure text.
                    if (authCustomerModel.getAccess_token() == null) {
                        String error = authCustomerModel.getError() != null ? authCustomerModel.getError() : "Ошибка авторизации. Пожалуйста, обратитесь в службу поддержку.";
                        String message = Objects.equals(error, "Unauthorized") ? "Неверный код авторизации" : error;
                        runOnUiThread(() -> Toast.makeText(LoginCodeActivity.this, message, Toast.LENGTH_LONG).show());
                        return;
                    }
                    // Stored before the profile request and removed again in onLoadedFailed below
                    // if that request fails.
                    globalConfig.setSharedConfig("access_account", response);
                    new Customer().updateCustomerProfile(LoginCodeActivity.this, new CustomerProfileHandler() {
                        @Override
                        public void onLoaded(String accountJson) {
                            showHomeActivity();
                        }

                        @Override
                        public void onLoadedFailed(String message) {
                            // Clearing the tokens means a failed profile load does not leave the
                            // user half signed in.
                            globalConfig.setSharedConfig("access_account", null);
                            runOnUiThread(() -> Toast.makeText(LoginCodeActivity.this, "Ошибка авторизации. Пожалуйста, обратитесь в службу поддержку.", Toast.LENGTH_LONG).show());
                        }
                    });
                }

                @Override
                public void onLoadedFailed(@androidx.annotation.NonNull String error) {
                    // Transport failures show the generic message; the button stays usable because
                    // it is never disabled.
                    runOnUiThread(() -> Toast.makeText(LoginCodeActivity.this, "Ошибка авторизации. Пожалуйста, обратитесь в службу поддержку.", Toast.LENGTH_LONG).show());
                }
            });
        });
    }

    /**
     * Each navigation method calls finish(), so this screen does not stay on the back stack.
     */
    private void showHomeActivity() {
        Intent intent = new Intent(LoginCodeActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    private void showLoginActivity() {
        Intent intent = new Intent(LoginCodeActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
