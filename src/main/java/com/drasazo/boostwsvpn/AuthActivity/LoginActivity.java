/*
 * Runs the email and Google sign-in screen: the user either requests a one-time code by email and
 * then submits it, or picks a Google account through Credential Manager. Both paths end in
 * login(), which posts the credentials with the device id and, on a response carrying both tokens,
 * saves the raw JSON under "access_account". updateCustomerProfile() then loads the profile, saves
 * it under "account" and opens HomeActivity; on failure it clears both keys. The email typed in
 * the first step is kept in a field because the code step reuses it.
 */
package com.drasazo.boostwsvpn.AuthActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.drasazo.boostwsvpn.HomeActivity;
import com.drasazo.boostwsvpn.Models.AuthCustomerModel;
import com.drasazo.boostwsvpn.R;
import com.drasazo.boostwsvpn.Service.CustomerProfileHandler;
import com.drasazo.boostwsvpn.Utils.Customer;
import com.drasazo.boostwsvpn.Utils.Device;
import com.drasazo.boostwsvpn.Utils.GlobalConfig;
import com.drasazo.boostwsvpn.Utils.Http;
import com.drasazo.boostwsvpn.Utils.Interfaces.HttpListener;
import com.developer.gbuttons.GoogleSignInButton;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * Each navigation method starts the next screen and calls finish(), so Back never returns to this
 * screen.
 */
public class LoginActivity extends AppCompatActivity {
    Button authBtn, activateCodeBtn, fastAuthBtn;
    CardView closeButton;
    LinearLayout emailLinear, activateCodeLinear;
    EditText emailEditText, activateCodeEditText;
    /**
     * Set only when authBtn is tapped; activateCodeBtn later sends this stored value, not the
     * current text of the email field.
     */
    String email;
    Context context;
    /**
     * Written inside the login callback so that the runOnUiThread lambdas queued there can read
     * the parsed error text.
     */
    AuthCustomerModel authCustomerModel;
    GlobalConfig globalConfig;
    GoogleSignInButton signInButtonGoogle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_login);
        // With edge-to-edge drawing enabled, this pads the root view by the system bar insets so
        // that content is not drawn under the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.loginActivity), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        context = getApplicationContext();
        globalConfig = new GlobalConfig(LoginActivity.this);
        
        closeButton = findViewById(R.id.closeButton);
        authBtn = findViewById(R.id.authBtn);
        fastAuthBtn = findViewById(R.id.fastAuthBtn);
        activateCodeBtn = findViewById(R.id.activateCodeBtn);
        
        emailEditText = findViewById(R.id.emailEditText);
        activateCodeEditText = findViewById(R.id.activateCodeEditText);
        
        emailLinear = findViewById(R.id.emailLinear);
        activateCodeLinear = findViewById(R.id.activateCodeLinear);
        
        signInButtonGoogle = findViewById(R.id.signInButtonGoogle);

        closeButton.setOnClickListener((view) -> {
            showHomeActivity();
        });
        
        // This is step one of the email flow: it requests a code, and on success
        // getOneTimePassword swaps the form to the code field.
        authBtn.setOnClickListener((view) -> {
            email = emailEditText.getText().toString();
            getOneTimePassword(email);
        });
        
        activateCodeBtn.setOnClickListener((view) -> {
            String activateCode = activateCodeEditText.getText().toString();
            // This is step two: the typed code is sent as the password with service "default",
            // paired with the email saved in step one.
            login(email,activateCode, "default");
        });

        fastAuthBtn.setOnClickListener((view) -> {
            showLoginCodeActivity();
        });

        CredentialManager credentialManager = CredentialManager.create(this);
        
        // The later setter call is the one that takes effect (false), so every Google account on
        // the device is offered, not only ones that have already authorized the app.
        GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(true)
                .setFilterByAuthorizedAccounts(false)
                .setServerClientId(getString(R.string.web_client_id))
                .build();
        
        // Built once in onCreate and reused on every tap of the Google button.
        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build();

        signInButtonGoogle.setOnClickListener(view -> {
            // Results arrive through the main thread's executor, so no thread is left per tap.
            // Handlers still post UI work with runOnUiThread.
            credentialManager.getCredentialAsync(
                    LoginActivity.this,
                    request,
                    new CancellationSignal(),
                    ContextCompat.getMainExecutor(LoginActivity.this),
                    new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                        @Override
                        public void onResult(GetCredentialResponse result) {
                            handleSignIn(result);
                        }

                        @Override
                        public void onError(GetCredentialException e) {
                            handleFailure(e);
                        }
                    }
            );
        });
    }

    /**
     * Only a CustomCredential of the Google ID token type leads to login(); it sends the account
     * email with the ID token in the password slot and service "google". Every other credential
     * type ends without a request.
     */
    private void handleSignIn(GetCredentialResponse result) {
        Credential credential = result.getCredential();
        if (credential instanceof PublicKeyCredential) {
            String responseJson = ((PublicKeyCredential) credential).getAuthenticationResponseJson();
        } else if (credential instanceof PasswordCredential) {
            String username = ((PasswordCredential) credential).getId();
            String password = ((PasswordCredential) credential).getPassword();
        } else if (credential instanceof CustomCredential) {
            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(((CustomCredential) credential).getData());
                // googleIdTokenCredential.getId() contains the email of the user.
                login(googleIdTokenCredential.getId(), googleIdTokenCredential.getIdToken(), "google");
            } else {
                Log.e("LOG", "Unexpected type of credential");
            }
        } else {
            Log.e("LOG", "Unexpected type of credential");
        }
    }

    /**
     * Sorts Credential Manager failures: no credential, or any other error, shows a toast (the
     * latter with the exception message), while a user cancel is only logged.
     */
    private void handleFailure(Exception e) {
        if (e instanceof NoCredentialException) {
            runOnUiThread(() -> {
                Toast.makeText(getApplicationContext(), "На устройстве отключена функция авторизации Google. Обратитесь в службу поддержки.", Toast.LENGTH_SHORT).show();
            });
        } else if (e instanceof NoSuchElementException) {
            Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
        } else if (e instanceof GetCredentialCancellationException) {
            Log.i("LOG", "onCancelled: cancel auth form");
        } else {
            runOnUiThread(() -> {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            });
        }
    }
    
    private void getOneTimePassword(String email) {
        // This is a minimal length check only: "ab" is rejected with a toast, while "a@b" passes
        // and is sent to the server.
        if (email.length() < 3) {
            Toast.makeText(LoginActivity.this, "Введите Email", Toast.LENGTH_LONG).show();
            return;
        }
        
        Map<String, Object> data = new HashMap<>();
        data.put("email", email);
        // Sends isMobile as 1 together with the email in the JSON body.
        data.put("isMobile", 1);
        
        Gson gson = new Gson();
        String appData = gson.toJson(data);
        Http http = new Http(LoginActivity.this);
        String apiUrl = "/api/v1/customer/oneTimePassword";

        http.post(apiUrl, appData, null, new HttpListener() {
            @Override
            public void onLoaded(String response) {
                // Swapping visibility moves the form to the code step: the email row, authBtn and
                // fastAuthBtn are hidden, and the code row with its button is shown.
                runOnUiThread(() -> {
                    activateCodeBtn.setVisibility(View.VISIBLE);
                    authBtn.setVisibility(View.GONE);
                    activateCodeLinear.setVisibility(View.VISIBLE);
                    emailLinear.setVisibility(View.GONE);
                    fastAuthBtn.setVisibility(View.GONE);
                });
            }

            @Override
            public void onLoadedFailed(String error) {
                // On failure only a log line is written, so the form stays on the email step and
                // the user can tap again.
                Log.e("LOG", "onLoadedFailed: " + error);
            }
        });
    }
    
    /**
     * Shared by both sign-in paths; service picks the behavior: "default" disables authBtn while
     * the request runs, and any other value calls setShowDialog(false) on the helper instead.
     */
    public void login(String email, String password, String service) {
        Http http = new Http(LoginActivity.this);
        if (Objects.equals(service, "default")) {
            authBtn.setEnabled(false);
        } else {
            http.setShowDialog(false);
        }
        
        Map<String, Object> data = new HashMap<>();
        data.put("email", email);
        data.put("password", password);
        data.put("service", service);
        // Sends the device id with every login, so the server receives the account and the device
        // together.
        data.put("deviceId", Device.getDeviceUniqueId(LoginActivity.this));
        Gson gson = new Gson();
        String appData = gson.toJson(data);
        String apiUrl = "/api/v1/customer/login";

        http.post(apiUrl, appData, null, new HttpListener() {
            @Override
            public void onLoaded(String response) {
                try {
                    authCustomerModel = gson.fromJson(response, AuthCustomerModel.class);
                    // The checks run in order: "Unauthorized" gets its own message, then any other
                    // error text is shown as is, and only a response with no error and both tokens
                    // counts as success.
                    if (Objects.equals(authCustomerModel.getError(), "Unauthorized")) {
                        runOnUiThread(() -> {
                            Toast.makeText(LoginActivity.this, "Неверный код авторизации", Toast.LENGTH_LONG).show();
                        });
                    } else if (authCustomerModel.getError() != null) {
                        runOnUiThread(() -> {
                            Toast.makeText(LoginActivity.this, authCustomerModel.getError(), Toast.LENGTH_LONG).show();
                        });
                    } else if (authCustomerModel.getAccess_token() != null && authCustomerModel.getRefresh_token() != null) {
                        // Saves the whole response string, not just the tokens, before the profile
                        // request; on failure updateCustomerProfile clears it again.
                        globalConfig.setSharedConfig("access_account", response);
                        updateCustomerProfile();
                    } else {
                        runOnUiThread(() -> {
                            Toast.makeText(LoginActivity.this, "Ошибка авторизации. Пожалуйста, обратитесь в службу поддержку.", Toast.LENGTH_LONG).show();
                        });
                    }

                    // Runs after every branch above, success included, so the button is usable
                    // again once the response has been handled.
                    runOnUiThread(() -> {
                        authBtn.setEnabled(true);
                    });
                } catch (JsonSyntaxException e) {
                    Log.e("LOG", "onLoaded fail: " + response);
                    runOnUiThread(() -> {
                        Toast.makeText(LoginActivity.this, "Ошибка авторизации. Пожалуйста, обратитесь в службу поддержку.", Toast.LENGTH_LONG).show();
                    });
                }
            }

            @Override
            public void onLoadedFailed(String error) {
                runOnUiThread(() -> {
                    Toast.makeText(LoginActivity.this, "Ошибка авторизации. Пожалуйста, обратитесь в службу поддержку.", Toast.LENGTH_LONG).show();
                    authBtn.setEnabled(true);
                });
            }
        });
    }

    /**
     * Opens the code-only sign-in screen and closes this one.
     */
    protected void showLoginCodeActivity() {
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, LoginCodeActivity.class);
        startActivity(intent);
        finish();
    }
    
    /**
     * On success the profile string is stored as "account" before home opens.
     */
    private void updateCustomerProfile() {
        Customer customer = new Customer();
        customer.updateCustomerProfile(LoginActivity.this, new CustomerProfileHandler(){
            @Override
            public void onLoaded(String configData) {
                globalConfig.setSharedConfig("account", configData);
                showHomeActivity();
            }

            @Override
            public void onLoadedFailed(String error) {
                // Both keys are cleared, so a failed profile load leaves neither the tokens nor an
                // account stored.
                globalConfig.setSharedConfig("account", null);
                globalConfig.setSharedConfig("access_account", null);
                runOnUiThread(() -> {
                    Toast.makeText(LoginActivity.this, "Ошибка авторизации. Пожалуйста, обратитесь в службу поддержку.", Toast.LENGTH_LONG).show();
                    authBtn.setEnabled(true);
                });
            }
        });
    }
    
    /**
     * The close button and a finished sign-in both come through here.
     */
    private void showHomeActivity() {
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }
}
