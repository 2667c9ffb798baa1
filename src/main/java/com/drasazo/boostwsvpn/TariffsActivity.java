/*
 * Shows the subscription tariffs fetched from the server and turns a tapped tariff into an
 * external payment page. onCreate binds the views and the bottom menu, then loadTariffs posts a
 * request, parses the response with Gson and, on the main thread, attaches a TariffRecyclerAdapter
 * to the list. Tapping a card sends the user to the login screen when no "account" entry is
 * stored. Otherwise goToPaymentLink asks the server for a payment link for that tariff and device
 * and opens it with an ACTION_VIEW intent. Every navigation helper finishes this activity after
 * starting the next one.
 */
package com.drasazo.boostwsvpn;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drasazo.boostwsvpn.AuthActivity.LoginActivity;
import com.drasazo.boostwsvpn.AuthActivity.ProfileActivity;
import com.drasazo.boostwsvpn.Models.CustomerModel;
import com.drasazo.boostwsvpn.Models.PaymentLinkModel;
import com.drasazo.boostwsvpn.Models.TariffModel;
import com.drasazo.boostwsvpn.Models.TariffsModel;
import com.drasazo.boostwsvpn.Utils.Device;
import com.drasazo.boostwsvpn.Utils.GlobalConfig;
import com.drasazo.boostwsvpn.Utils.Http;
import com.drasazo.boostwsvpn.Utils.Interfaces.HttpListener;
import com.drasazo.boostwsvpn.Utils.TracerMonitoring;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TariffsActivity extends AppCompatActivity {
    private static final int REQUEST_CODE_TOKENIZE = 0;
    /**
     * Set only by a successful, non-empty tariffs response, and the adapter is given this same
     * list reference.
     */
    List<TariffModel> tariffArrayList = null;
    ProgressBar progressBarLoadData;
    RecyclerView recyclerTariffsView;
    CardView backButton;
    /**
     * Created in onCreate; the card click listener and goToPaymentLink read the stored "account"
     * entry through it.
     */
    GlobalConfig globalConfig;

    ImageButton menuHomeButton;
    ImageButton menuProfileButton;
    ImageButton menuServerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);

        setContentView(R.layout.activity_tariffs);
        // Padding the root by the system bar insets keeps the list and menu clear of the bars that
        // EdgeToEdge lets the layout draw under.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        TracerMonitoring.setTracer(this);

        globalConfig = new GlobalConfig(this);

        backButton = findViewById(R.id.backButton);
        progressBarLoadData = findViewById(R.id.progressBarLoadData);
        recyclerTariffsView = findViewById(R.id.recyclerTariffsView);

        menuHomeButton = findViewById(R.id.menuHomeButton);
        menuProfileButton = findViewById(R.id.menuProfileButton);
        menuServerButton = findViewById(R.id.menuServerButton);

        // The back button and the home menu button both lead to HomeActivity and finish this
        // screen.
        backButton.setOnClickListener(v -> {
            showHomeActivity();
        });

        menuHomeButton.setOnClickListener(v -> {
            showHomeActivity();
        });

        menuServerButton.setOnClickListener(v -> {
            showServerActivity();
        });

        menuProfileButton.setOnClickListener(v -> {
            showProfileActivity();
        });

        // Called last, so every view the response callback touches is already bound.
        loadTariffs();
    }

    public void generateTokenizePayment() {
    }

    /**
     * Builds a full-screen dialog from the activity_payment layout, loads a fixed URL into its
     * WebView and shows it. The close button is found under the backButton id in that layout and
     * only dismisses the dialog. The token is only written to the log and is not part of the
     * request.
     */
    private void showPaymentPage(String token) {
        Dialog builder = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View view = this.getLayoutInflater().inflate(R.layout.activity_payment, null, false);
        builder.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        WebView paymentWebView = view.findViewById(R.id.paymentWebView);
        CardView closeButton = view.findViewById(R.id.backButton);
        ProgressBar progressBarLoadData = view.findViewById(R.id.progressBarLoadData);

        closeButton.setOnClickListener(v1 -> {
            builder.dismiss();
        });

        String paymentUrl = "https://payments.example/pay";

        paymentWebView.loadUrl(paymentUrl);
        builder.show();

        Log.e("LOG", "showPaymentPage: " + token);

        // While a page loads, the spinner is shown and the WebView is hidden, and the two swap
        // back when it finishes, so each redirect inside the page flashes the spinner again.
        paymentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                progressBarLoadData.setVisibility(View.VISIBLE);
                paymentWebView.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                progressBarLoadData.setVisibility(View.GONE);
                paymentWebView.setVisibility(View.VISIBLE);
            }
        });

        paymentWebView.setWebChromeClient(new WebChromeClient() {
        });
    }

    /**
     * Precondition: the "account" config entry holds customer JSON. The card click listener checks
     * that it is non-null before calling here, because a missing entry leaves _customer null and
     * getId would throw.
     */
    private void goToPaymentLink(String tariffId) {
        CustomerModel _customer = new Gson().fromJson(globalConfig.getSharedConfig("account"), CustomerModel.class);
        String deviceId = Device.getDeviceUniqueId(this);
        // The tariff id is appended to the path, so id 7 posts to /api/v1/app/tariff/setup/7 with
        // a JSON body holding customerId and deviceId.
        String paymentActiveUrl = "/api/v1/app/tariff/setup/" + tariffId;
        Http http = new Http(this);

        Map<String, String> params = new HashMap<>();
        params.put("customerId", _customer.getId());
        params.put("deviceId", deviceId);
        String body = new Gson().toJson(params);

        http.post(paymentActiveUrl, body, null, new HttpListener() {
            @Override
            public void onLoaded(String data) {
                // The response must carry a payment link. Its URI goes to whatever app handles
                // ACTION_VIEW for it, and this activity stays open underneath.
                PaymentLinkModel _payment = new Gson().fromJson(data, PaymentLinkModel.class);
                Uri webpage = Uri.parse(_payment.getPayment_link());

                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(intent);
            }

            @Override
            public void onLoadedFailed(String errorText) {
                // A failure only shows a short toast asking the user to contact support, and no
                // retry is made.
                Toast.makeText(TariffsActivity.this, "Ошибка обработки платежа. Пожалуйста, обратитесь с службу пожжержки.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each navigation helper starts its target and then finishes this activity, so going back
     * never returns to the tariff list.
     */
    private void showHomeActivity() {
        Intent home = new Intent();
        home.setClass(this, HomeActivity.class);

        startActivity(home);
        finish();
    }

    private void showServerActivity() {
        Intent server = new Intent();
        server.setClass(this, CountriesActivity.class);

        startActivity(server);
        finish();
    }

    private void showLoginActivity() {
        Intent login = new Intent();
        login.setClass(this, LoginActivity.class);

        startActivity(login);
        finish();
    }

    private void showProfileActivity() {
        Intent profile = new Intent();
        profile.setClass(this, ProfileActivity.class);

        startActivity(profile);
        finish();
    }

    private void loadTariffs() {
        String tariffsUrl = "/api/v1/tariffs/get";
        Http http = new Http(this);

        // The request body is the JSON object {"app":"android"}.
        Map<String, String> params = new HashMap<>();
        params.put("app", "android");

        String body = new Gson().toJson(params);

        http.post(tariffsUrl, body, null, new HttpListener() {
            @Override
            public void onLoaded(String data) {
                TariffsModel tariffsData = new Gson().fromJson(data, TariffsModel.class);

                // An empty list leaves the progress bar spinning and the list without an adapter.
                // A failed request below does the same after logging the error.
                if (!tariffsData.getTariffModelList().isEmpty()) {
                    tariffArrayList = tariffsData.getTariffModelList();

                    // View changes are posted with runOnUiThread, so they run on the main thread
                    // whichever thread delivers the callback.
                    runOnUiThread(() -> {
                        progressBarLoadData.setVisibility(View.GONE);
                        recyclerTariffsView.setLayoutManager(new LinearLayoutManager(TariffsActivity.this));
                        // Keeps up to 1000 off-screen rows cached, so scrolling back rarely
                        // rebinds a tariff card.
                        recyclerTariffsView.setItemViewCacheSize(1000);
                        recyclerTariffsView.setAdapter(new TariffRecyclerAdapter(tariffArrayList));
                    });
                }
            }

            @Override
            public void onLoadedFailed(String errorText) {
                Log.e("LOG", "onLoadedFailed: " + errorText);
            }
        });
    }

    /**
     * Binds each TariffModel to a tariff_adapter card that shows its name, description and price,
     * and turns a tap into either the login screen or a payment link.
     */
    public class TariffRecyclerAdapter extends RecyclerView.Adapter<TariffRecyclerAdapter.ViewHolder> {
        List<TariffModel> _data;

        public TariffRecyclerAdapter(List<TariffModel> data) {
            _data = data;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getBaseContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflating with a null parent drops the root's XML layout params. The width
            // MATCH_PARENT and height WRAP_CONTENT are therefore set explicitly, so each card
            // fills the list width.
            View adapterLayout = inflater.inflate(R.layout.tariff_adapter, null);

            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );

            adapterLayout.setLayoutParams(layoutParams);
            return new ViewHolder(adapterLayout);
        }

        @Override
        public void onBindViewHolder(@NonNull TariffRecyclerAdapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            View itemView = holder.itemView;
            CardView tariffCard = itemView.findViewById(R.id.tariffLayout);
            TextView tariffName = itemView.findViewById(R.id.tariffName);
            TextView tariffCost = itemView.findViewById(R.id.priceText);
            TextView tariffDescription = itemView.findViewById(R.id.descriptionText);

            tariffName.setText(_data.get(position).getName());
            tariffDescription.setText(_data.get(position).getDescription());
            // Price followed by the ruble sign
            tariffCost.setText(_data.get(position).getPrice() + Html.fromHtml(" &#x20bd"));

            // The position is captured when the row is bound, while the account check runs on
            // every tap rather than at bind time.
            tariffCard.setOnClickListener(l -> {
                if (globalConfig.getSharedConfig("account") == null) {
                    showLoginActivity();
                    return;
                }

                goToPaymentLink(_data.get(position).getId());
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows instead of throwing.
            if (this._data != null) {
                return this._data.size();
            } else {
                return 0;
            }
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
            }

            public int getItemViewType(int position) {
                return position;
            }
        }
    }
}
