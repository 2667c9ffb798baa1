/*
 * Runs the home screen of the VPN client. It shows the saved server, the connection state, live
 * speed and duration, and traffic used against a device cap. Saved JSON and counters are read and
 * written through GlobalConfig shared-config keys such as "account", "selectedServer",
 * "connectionConfigServer", "AppTrafficSpend" and "AppTrafficSpendTotal". A connect goes from the
 * state button through prepareVpn, the system VPN consent launcher when needed, and then
 * OpenVpnApi. While resumed, a local "connectionState" broadcast receiver reads the OpenVPN
 * status, repaints the screen, adds up traffic and rebinds the button. Every navigation helper
 * starts another activity and finishes this one.
 */
package com.drasazo.boostwsvpn;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.VpnService;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.LiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.WorkInfo;

import com.drasazo.boostwsvpn.AuthActivity.LoginActivity;
import com.drasazo.boostwsvpn.AuthActivity.ProfileActivity;
import com.drasazo.boostwsvpn.Models.AuthCustomerModel;
import com.drasazo.boostwsvpn.Models.CustomerModel;
import com.drasazo.boostwsvpn.Models.ServerConnectionModel;
import com.drasazo.boostwsvpn.Models.ServerModel;
import com.drasazo.boostwsvpn.Models.VpnCountryModel;
import com.drasazo.boostwsvpn.Models.getDeviceOrCreateModel;
import com.drasazo.boostwsvpn.Service.CountryService.CountryServiceHandler;
import com.drasazo.boostwsvpn.Service.CountryService.GetOptimalCountryListener;
import com.drasazo.boostwsvpn.Service.SpendingTrafficDeviceService;
import com.drasazo.boostwsvpn.Service.WorkersService;
import com.drasazo.boostwsvpn.Utils.Device;
import com.drasazo.boostwsvpn.Utils.GlobalConfig;
import com.drasazo.boostwsvpn.Utils.Http;
import com.drasazo.boostwsvpn.Utils.Interfaces.HttpListener;
import com.drasazo.boostwsvpn.Utils.Notification;
import com.drasazo.boostwsvpn.Utils.PingIpAddress;
import com.drasazo.boostwsvpn.Utils.TracerMonitoring;
import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVPNThread;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class HomeActivity extends AppCompatActivity {
    ImageButton menuProfileButton, menuServerButton;
    CardView serverButton;
    ImageView countryFlag, vpnStateButtonShape;
    TextView countryName, pingText, stateConnectionText;
    LinearLayout stateConnectionShape, trafficSpendLayout;
    TextView uSpeedText, dSpeedText, connectionDuration, trafficSpendText, trafficTotalText, installAppVersion;
    MaterialCardView vpnStateButton;
    /**
     * Filled only by loadSavedServer from the saved JSON; the selected connection stays null until
     * a server with a long enough saved config has been loaded.
     */
    ServerModel selectedServer = null;
    ServerConnectionModel selectedServerConnection = null;
    SharedPreferences sharedPreferences;
    /**
     * Set by onVpnConnected and onVpnDisconnected; checked so that auth and traffic checks call
     * disconnectVpn only when a tunnel is up.
     */
    boolean isConnected = false;
    GlobalConfig globalConfig;
    CustomerModel customerModel;
    AuthCustomerModel authCustomerModel;
    SpendingTrafficDeviceService spendingTrafficDeviceService;
    getDeviceOrCreateModel deviceConfig;
    RelativeLayout premiumBanner;
    /**
     * Registered as a field initializer so the launcher exists before the activity starts, as the
     * Activity Result API requires. On approval it connects with the field's current connection,
     * not the argument that prepareVpn received.
     */
    private final ActivityResultLauncher<Intent> vpnResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    connectVpn(selectedServerConnection);
                } else {
                    Toast.makeText(this, "Permission must be granted", Toast.LENGTH_SHORT).show();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_home);
        // With edge-to-edge on, the root view is padded by the system bar insets so content does
        // not sit under the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.home), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        TracerMonitoring.setTracer(this);
        // Views must be bound here before menuButtons, loadStateVpn and the banner listener below
        // touch them.
        initApp();
        if (isTv()) {
            optimizeForTV();

        }
        globalConfig = new GlobalConfig(getApplicationContext());
        spendingTrafficDeviceService = new SpendingTrafficDeviceService(getApplicationContext());
        // deviceConfig is dereferenced without a null check in onResume and
        // checkLimitTrafficSpend, so a stored "appConfig" is expected before this screen opens.
        deviceConfig = new Gson().fromJson(globalConfig.getSharedConfig("appConfig"), getDeviceOrCreateModel.class);
        installAppVersion.setText(String.format("v%s", globalConfig.getSharedConfig("installAppVersion")));
        menuButtons();
        loadStateVpn();
        // Both account fields are only filled by checkAuthCustomer in onResume; before that, or
        // for a signed-out user, the banner leads to login.
        premiumBanner.setOnClickListener(view -> {
            if (customerModel == null && authCustomerModel == null) {
                showLoginActivity();
                return;
            }
            setupTrialTariff();
        });

    }

    /**
     * Re-reads both accounts from shared config instead of using the fields. A customer who has
     * already used the trial is sent to the tariffs screen. Otherwise the customer id and this
     * device's id are posted to the trial setup endpoint. Success opens MainActivity, and failure
     * shows a toast and reports to the tracer.
     */
    private void setupTrialTariff() {
        AuthCustomerModel authCustomerModel = new Gson().fromJson(globalConfig.getSharedConfig("access_account"), AuthCustomerModel.class);
        CustomerModel customerModel = new Gson().fromJson(globalConfig.getSharedConfig("account"), CustomerModel.class);
        if (customerModel == null || authCustomerModel.getAccess_token() == null) {
            showLoginActivity();
            return;
        }
        if (customerModel.getUseTrial()) {
            showTariffsActivity();
            return;
        }
        String deviceId = Device.getDeviceUniqueId(this);
        Map<String, Object> body = new HashMap<>();
        body.put("customerId", customerModel.getId());
        body.put("deviceId", deviceId);
        String bodyJson = new Gson().toJson(body);
        new Http(this).post("/api/v1/app/tariff/setup/15", bodyJson, null, new HttpListener() {
            @Override
            public void onLoaded(String response) {
                showMainActivity();
            }

            @Override
            public void onLoadedFailed(String message) {
                Toast.makeText(HomeActivity.this, "Ошибка обработки платежа. Пожалуйста, обратитесь с службу пожжержки.", Toast.LENGTH_SHORT).show();
                TracerMonitoring.post(HomeActivity.this, "Ошибка обработки платежа. Пожалуйста, обратитесь с службу пожжержки.", new Throwable(message));
            }
        });
    }


    private void initApp() {
        menuProfileButton = findViewById(R.id.menuProfileButton);
        serverButton = findViewById(R.id.serverButton);
        countryFlag = findViewById(R.id.countryFlag);
        countryName = findViewById(R.id.countryName);
        pingText = findViewById(R.id.pingText);
        menuServerButton = findViewById(R.id.menuServerButton);
        vpnStateButton = findViewById(R.id.vpnStateButton);
        vpnStateButtonShape = findViewById(R.id.vpnStateButtonShape);
        stateConnectionText = findViewById(R.id.stateConnectionText);
        stateConnectionShape = findViewById(R.id.stateConnectionShape);
        uSpeedText = findViewById(R.id.uSpeedText);
        dSpeedText = findViewById(R.id.dSpeedText);
        trafficSpendText = findViewById(R.id.trafficSpendText);
        trafficTotalText = findViewById(R.id.trafficTotalText);
        trafficSpendLayout = findViewById(R.id.trafficSpendLayout);
        connectionDuration = findViewById(R.id.connectionDuration);
        installAppVersion = findViewById(R.id.installAppVersion);
        premiumBanner = findViewById(R.id.premiumBanner);
        sharedPreferences = getSharedPreferences("ServerDetails", Context.MODE_PRIVATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so status broadcasts reach this screen only
        // while it is in the foreground.
        IntentFilter filter = new IntentFilter("connectionState");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
        String totalSpendTraffic = globalConfig.getSharedConfig("AppTrafficSpendTotal");
        // The spent and total labels are filled only once a persisted total exists; before the
        // first finished session they keep their layout text.
        if (totalSpendTraffic != null) {
            trafficSpendText.setText(calcTraffic(Long.valueOf(totalSpendTraffic)));
            trafficTotalText.setText(calcTraffic(Long.valueOf(deviceConfig.getDevice().getTrafficTotal())));
        }
        // A cap of -1 means unlimited: the traffic row is hidden and the exceeded flag cleared.
        // Otherwise, for example a cap of 1000 and a stored total of 1200, the tunnel is dropped
        // and a limit toast shown.
        if (Long.parseLong(deviceConfig.getDevice().getTrafficTotal()) != -1) {
            trafficSpendLayout.setVisibility(View.VISIBLE);
            if (Long.parseLong(totalSpendTraffic != null ? totalSpendTraffic : "0") > Long.parseLong(deviceConfig.getDevice().getTrafficTotal())) {
                if (isConnected) {
                    disconnectVpn();
                }
                Toast.makeText(this, "Исчерпан месячный лимит трафика.", Toast.LENGTH_LONG).show();
                // Replaces the connect listener, so until another state change rebinds it, the
                // button only repeats the limit message.
                vpnStateButton.setOnClickListener(view -> Toast.makeText(HomeActivity.this, "Исчерпан месячный лимит трафика.", Toast.LENGTH_LONG).show());
            } else {
                // Clearing the flag lets the listeners set in menuButtons and disconnectAction
                // connect again.
                globalConfig.setSharedConfig("AppTrafficExceeded", null);
            }
        } else {
            globalConfig.setSharedConfig("AppTrafficExceeded", null);
            trafficSpendLayout.setVisibility(View.GONE);
        }
        // Each time the worker's WorkInfo changes, the observer re-runs the auth check and server
        // load so the screen follows whatever the worker stored.
        LiveData<WorkInfo> liveData = new WorkersService().run(this);
        if (liveData.hasObservers()) {
            liveData.observeForever(p -> {
                checkAuthCustomer();
                try {
                    loadSavedServer();
                } catch (MalformedURLException e) {
                    TracerMonitoring.post(HomeActivity.this, "loadSavedServer", e);
                    throw new RuntimeException(e);
                }

            });
        }
        // Also runs immediately so stored state shows without waiting for the worker.
        try {
            checkAuthCustomer();
            loadSavedServer();
        } catch (MalformedURLException e) {
            TracerMonitoring.post(HomeActivity.this, "loadSavedServer, checkAuthCustomer", e);
            throw new RuntimeException(e);
        }
    }


    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The branch follows the service's global status, not anything carried in the
                // intent.
                String status = OpenVPNService.getStatus();
                if (Objects.equals(status, "CONNECTED")) {
                    onVpnConnected();
                    // "byteInInt" is this session's byte count. It overwrites AppTrafficSpend
                    // rather than adding to it. The displayed figure is the persisted total plus
                    // the session, for example 1000 + 500 shown as calcTraffic(1500), and it is
                    // not saved here.
                    if (intent.getStringExtra("byteInInt") != null) {
                        globalConfig.setSharedConfig("AppTrafficSpend", intent.getStringExtra("byteInInt"));
                        String spendTraffic = globalConfig.getSharedConfig("AppTrafficSpendTotal");
                        if (spendTraffic == null) {
                            spendTraffic = "0";
                        }
                        Long sumTraffic = Long.parseLong(spendTraffic) + Long.parseLong(Objects.requireNonNull(intent.getStringExtra("byteInInt")));
                        // Must run after the session count above is stored, because it reads
                        // AppTrafficSpend back to test the cap.
                        checkLimitTrafficSpend();
                        updateVpnInfo(
                                intent.getStringExtra("byteOut"),
                                intent.getStringExtra("byteIn"),
                                intent.getStringExtra("duration"),
                                calcTraffic(sumTraffic)
                        );
                    }

                } else if (Objects.equals(status, "DISCONNECTED")) {
                    onVpnDisconnected();
                    String spendTraffic = globalConfig.getSharedConfig("AppTrafficSpendTotal");
                    if (spendTraffic == null) {
                        spendTraffic = "0";
                    }
                    // A finished session is folded into the persisted total, reported to the API
                    // and then cleared, so the next connection starts counting from zero.
                    Long sumTraffic = Long.parseLong(spendTraffic) + Long.parseLong(globalConfig.getSharedConfig("AppTrafficSpend"));
                    globalConfig.setSharedConfig("AppTrafficSpendTotal", String.valueOf(sumTraffic));
                    spendingTrafficDeviceService.postApiSpendingTraffic(1);
                    globalConfig.setSharedConfig("AppTrafficSpend", null);
                } else if (Objects.equals(status, "NOPROCESS")) {
                    // With no VPN process, the saved server and config are dropped and the user is
                    // sent to pick a server again.
                    globalConfig.setSharedConfig("connectionConfigServer", null);
                    globalConfig.setSharedConfig("selectedServer", null);
                    showServerLayout();
                } else {
                    // Any other status is treated as in progress: the state turns orange and the
                    // button goes back to the connect action.
                    stateConnectionText.setText("Подключение");
                    stateConnectionShape.setBackgroundTintList(getResources().getColorStateList(R.color.orange));
                    vpnStateButtonShape.setImageTintList(getResources().getColorStateList(R.color.orange));
                    disconnectAction();
                }
            } catch (Exception e) {
                Log.e("LOG", Objects.requireNonNull(e.getMessage()));
                TracerMonitoring.post(HomeActivity.this, "Ошибка получения статуса подключения", e);
            }

        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    /**
     * True only when the system UI mode is television; optimizeForTV is called only in that case.
     */
    private boolean isTv() {
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    private void optimizeForTV() {
    }

    /**
     * If either account key is missing, the banner is shown, a live tunnel is dropped, and the
     * account fields keep their previous values. If parsing throws, both keys are cleared so the
     * next call takes the missing-account path.
     */
    private void checkAuthCustomer() {
        if (Objects.equals(globalConfig.getSharedConfig("account"), null) || Objects.equals(globalConfig.getSharedConfig("access_account"), null)) {
            premiumBanner.setVisibility(View.VISIBLE);
            if (isConnected) {
                disconnectVpn();
            }
            return;
        }
        try {
            customerModel = new Gson().fromJson(globalConfig.getSharedConfig("account"), CustomerModel.class);
            authCustomerModel = new Gson().fromJson(globalConfig.getSharedConfig("access_account"), AuthCustomerModel.class);
            if (deviceConfig != null) {
                if (deviceConfig.getDevice().getTrafficTotal().equals("-1")) {
                    trafficSpendLayout.setVisibility(View.GONE);
                } else {
                    trafficSpendLayout.setVisibility(View.VISIBLE);
                }
            }
            // The flag is compared through its string form, so only a value printing as "1" hides
            // the banner.
            if (Objects.equals(String.valueOf(customerModel.getIsPremium()), "1")) {
                premiumBanner.setVisibility(View.GONE);
            } else {
                premiumBanner.setVisibility(View.VISIBLE);
            }
        } catch (RuntimeException e) {
            globalConfig.setSharedConfig("account", null);
            globalConfig.setSharedConfig("access_account", null);
        }
    }

    private void menuButtons() {
        menuProfileButton.setOnClickListener(v -> showProfileLayout());
        serverButton.setOnClickListener(v -> showServerLayout());
        menuServerButton.setOnClickListener(v -> showServerLayout());
        // This first binding is later replaced by onVpnConnected, disconnectAction or the limit
        // listener in onResume.
        vpnStateButton.setOnClickListener(v -> {
            if (authCustomerModel == null || authCustomerModel.getAccess_token() == null) {
                showLoginActivity();
                return;
            }
            // Connects to the saved server when one is loaded; otherwise it asks the country
            // service for an optimal one.
            if (!Objects.equals(globalConfig.getSharedConfig("AppTrafficExceeded"), "1")) {
                if (selectedServerConnection != null) {
                    prepareVpn(selectedServerConnection);
                } else {
                    getOptimalServer();
                }
            } else {
                Toast.makeText(this, "Исчерпан месячный лимит трафика.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The success callback does not use the returned country directly. It re-reads the saved
     * server from shared config on the UI thread and connects only if that produced a connection.
     */
    private void getOptimalServer() {
        CountryServiceHandler countryService = new CountryServiceHandler(this);
        countryService.getOptimalServer(new GetOptimalCountryListener() {
            @Override
            public void onLoaded(VpnCountryModel countryModel) {
                runOnUiThread(() -> {
                            try {
                                loadSavedServer();
                                if(selectedServerConnection != null) {
                                    prepareVpn(selectedServerConnection);
                                }
                            } catch (MalformedURLException e) {
                                TracerMonitoring.post(HomeActivity.this, "loadSavedServer", e);
                                throw new RuntimeException(e);
                            }
                        }
                );

            }

            @Override
            public void onLoadedFailed(String message) {
                runOnUiThread(() -> Toast.makeText(HomeActivity.this, "Ошибка получения данных сервера. Повторите позже. #1", Toast.LENGTH_SHORT).show());
                TracerMonitoring.post(HomeActivity.this, "Ошибка получения данных сервера #1", new Throwable(message));

            }
        });
    }


    /**
     * Sets the initial colors and listener from the service status before any broadcast arrives.
     */
    private void loadStateVpn() {
        if (Objects.equals(OpenVPNService.getStatus(), "CONNECTED")) {
            onVpnConnected();
        } else {
            onVpnDisconnected();
        }
    }

    public void loadSavedServer() throws MalformedURLException {
        String selectedServerData = globalConfig.getSharedConfig("selectedServer");
        String connectionConfigServer = globalConfig.getSharedConfig("connectionConfigServer");
        // A saved value shorter than 10 characters, such as "{}", counts as absent; the method
        // returns and leaves the previous selection untouched.
        if (selectedServerData == null || selectedServerData.length() < 10) {
            return;
        }
        if (connectionConfigServer == null || connectionConfigServer.length() < 10) {
            return;
        }
        try {

            Gson gson = new Gson();
            ServerModel server = gson.fromJson(selectedServerData, ServerModel.class);
            selectedServer = server;
            selectedServerConnection = gson.fromJson(connectionConfigServer, ServerConnectionModel.class);
            // A premium server is rejected only when both account models are loaded and the
            // customer's flag prints as "0".
            if (customerModel != null && authCustomerModel != null && Objects.equals(String.valueOf(server.getIsPremium()), "1") && Objects.equals(String.valueOf(customerModel.getIsPremium()), "0")) {
                globalConfig.setSharedConfig("selectedServer", null);
                globalConfig.setSharedConfig("connectionConfigServer", null);
                selectedServer = null;
                selectedServerConnection = null;
                // The dropped server is not shown.
                return;
            }
            try {
                // The flag image URL is the API base URL plus "/assets/flags/48/", the short
                // country code and ".png".
                Glide.with(this)
                        .load(deviceConfig.getSettings().getBaseApiUrl() + "/assets/flags/48/" + server.getCountryShort() + ".png")
                        .into(countryFlag);
            } catch (Exception e) {
                TracerMonitoring.post(HomeActivity.this, "Ошибка загрузки флага", e);
                Log.i("LOG", "Ошибка загрузки флага");
            }
            countryName.setText(server.getCountryLong());
            PingIpAddress.printPing(pingText, server.getPing());
        } catch (Exception e) {
            runOnUiThread(() -> Toast.makeText(HomeActivity.this, "Ошибка загрузки сервера", Toast.LENGTH_SHORT).show());
            TracerMonitoring.post(HomeActivity.this, "Ошибка загрузки сервера", e);
        }

    }

    public void prepareVpn(ServerConnectionModel serverConnection) {
        // prepare returns null when VPN consent is already held, so the connection starts at once;
        // otherwise the system consent screen is launched and vpnResult finishes the connect.
        Intent intent = VpnService.prepare(HomeActivity.this);
        if (intent != null) {
            vpnResult.launch(intent);
        } else {
            connectVpn(serverConnection);
        }

    }

    private void connectVpn(ServerConnectionModel serverConnection) {
        try {
            OpenVpnApi.startVpnInternal(this, serverConnection.getConnectionConfig(), serverConnection.getCountryLong(), "vpn", "");


        } catch (RemoteException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            TracerMonitoring.post(this, "Ошибка подключения", e);
        }
    }

    /**
     * Checks the persisted total plus the current session against the cap. For example, a cap of
     * 1000 with 900 stored and 150 in the session gives 1050 and trips the limit; exactly 1000
     * does not. Tripping it disconnects, sets AppTrafficExceeded to "1" and posts a notification.
     */
    private void checkLimitTrafficSpend() {
        if (Long.parseLong(deviceConfig.getDevice().getTrafficTotal()) != -1) {
            String spendTraffic = globalConfig.getSharedConfig("AppTrafficSpendTotal");
            if (spendTraffic == null) {
                spendTraffic = "0";
            }
            String spendTrafficToSession = globalConfig.getSharedConfig("AppTrafficSpend");
            trafficSpendLayout.setVisibility(View.VISIBLE);
            Long totalTraffic = Long.parseLong(spendTraffic) + Long.parseLong(spendTrafficToSession);
            if (totalTraffic > Long.parseLong(deviceConfig.getDevice().getTrafficTotal())) {
                disconnectVpn();
                globalConfig.setSharedConfig("AppTrafficExceeded", "1");
                Notification.setNotify(HomeActivity.this, "Исчерпан месячный лимит трафика.");
            }
        } else {
            trafficSpendLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void onVpnConnected() {
        stateConnectionText.setText("Подключен");
        stateConnectionShape.setBackgroundTintList(getResources().getColorStateList(R.color.green));
        vpnStateButtonShape.setImageTintList(getResources().getColorStateList(R.color.green));
        isConnected = true;
        // While connected, a tap on the state button only disconnects.
        vpnStateButton.setOnClickListener(view -> disconnectVpn());
    }

    /**
     * The button listener is left as it was; disconnectVpn or the status receiver rebinds it.
     */
    private void onVpnDisconnected() {
        stateConnectionText.setText("Отключен");
        stateConnectionShape.setBackgroundTintList(getResources().getColorStateList(R.color.red));
        vpnStateButtonShape.setImageTintList(getResources().getColorStateList(R.color.red));
        isConnected = false;
    }

    /**
     * The bound listener checks the limit flag at tap time, then reconnects to the saved server or
     * opens the server list.
     */
    private void disconnectAction() {
        vpnStateButton.setOnClickListener(view -> {
            if (Objects.equals(globalConfig.getSharedConfig("AppTrafficExceeded"), "1")) {
                Toast.makeText(this, "Исчерпан месячный лимит трафика.", Toast.LENGTH_LONG).show();
            } else if (selectedServerConnection != null) {
                prepareVpn(selectedServerConnection);
            } else {
                showServerLayout();
            }
        });
    }

    /**
     * Stops the tunnel and rebinds the button for reconnecting within the traffic limit. A null
     * traffic argument keeps the last spent figure on screen.
     */
    public void disconnectVpn() {
        OpenVPNThread.stop();
        disconnectAction();
        updateVpnInfo("---", "---", "00:00", null);
    }

    /**
     * A null traffic value skips the spent label only; the speed and duration labels are always
     * overwritten.
     */
    private void updateVpnInfo(String uSpeed, String dSpeed, String duration, String traffic) {
        uSpeedText.setText(uSpeed);
        dSpeedText.setText(dSpeed);
        connectionDuration.setText(duration);
        if (traffic != null) {
            trafficSpendText.setText(traffic);
        }
    }

    /**
     * Picks the largest unit up to gigabytes from the base-1024 logarithm. For example, 1500 gives
     * unit 1 and about 1.46 in the kilobyte string, and 2 TiB stays at unit 3 as 2048 GB.
     */
    private String calcTraffic(Long size) {
        if (size == null) {
            return "---";
        }
        // For 0 the logarithm is negative infinity, which the int cast turns into
        // Integer.MIN_VALUE; the outer max pulls it back to unit 0, bytes.
        int unit = Math.max(0, Math.min((int) (Math.log(size) / Math.log(1024)), 3));
        float value = (float) (size / Math.pow(1024, unit));
        return switch (unit) {
            case 3 -> getResources().getString(R.string.volume_gbyte, value);
            case 2 -> getResources().getString(R.string.volume_mbyte, value);
            case 1 -> getResources().getString(R.string.volume_kbyte, value);
            default -> getResources().getString(R.string.volume_byte, value);
        };
    }


    /**
     * Each navigation helper finishes this activity, so Back does not return here, and coming back
     * runs onCreate again.
     */
    private void showProfileLayout() {
        Intent profileIntent = new Intent();
        profileIntent.setClass(this, ProfileActivity.class);
        startActivity(profileIntent);
        finish();
    }

    private void showLoginActivity() {
        Intent loginIntent = new Intent();
        loginIntent.setClass(this, LoginActivity.class);
        startActivity(loginIntent);
        finish();
    }

    private void showMainActivity() {
        Intent mainIntent = new Intent();
        mainIntent.setClass(this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }

    private void showServerLayout() {
        Intent serverIntent = new Intent();
        serverIntent.setClass(this, CountriesActivity.class);
        startActivity(serverIntent);
        finish();
    }

    private void showTariffsActivity() {
        Intent tariffIntent = new Intent();
        tariffIntent.setClass(this, TariffsActivity.class);
        startActivity(tariffIntent);
        finish();
    }


}
