/*
 * Shows the list of VPN countries loaded through CountryServiceHandler and lets the user pick one,
 * or the optimal server, before going back to HomeActivity. onCreate parses the saved "appConfig"
 * JSON into deviceConfig, wires the back and optimal-server cards, and then calls loadCountries.
 * Its listener hands the list to the inner CountryRecyclerAdapter on the UI thread. A row tap
 * checks that the country is available and that the account may use it, then calls
 * setSelectedCountry, which returns to the home screen when the selection succeeds; failures show
 * a toast, and selection failures are also posted to TracerMonitoring.
 */
package com.drasazo.boostwsvpn;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drasazo.boostwsvpn.Models.CountriesModel;
import com.drasazo.boostwsvpn.Models.CustomerModel;
import com.drasazo.boostwsvpn.Models.ServerModel;
import com.drasazo.boostwsvpn.Models.VpnCountryModel;
import com.drasazo.boostwsvpn.Models.getDeviceOrCreateModel;
import com.drasazo.boostwsvpn.Service.CountryService.CountryServiceHandler;
import com.drasazo.boostwsvpn.Service.CountryService.GetCountriesListener;
import com.drasazo.boostwsvpn.Service.CountryService.GetCountryListener;
import com.drasazo.boostwsvpn.Service.CountryService.GetOptimalCountryListener;
import com.drasazo.boostwsvpn.Utils.GlobalConfig;
import com.drasazo.boostwsvpn.Utils.PingIpAddress;
import com.drasazo.boostwsvpn.Utils.TracerMonitoring;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.net.MalformedURLException;
import java.util.List;
import java.util.Objects;

public class CountriesActivity extends AppCompatActivity {
    GlobalConfig globalConfig;
    /**
     * Parsed once in onCreate and read by the adapter for the flag image base URL, so it must be
     * set before any row binds; loadCountries runs after it for that reason.
     */
    getDeviceOrCreateModel deviceConfig;
    RecyclerView recyclerView;
    ProgressBar progressBarLoadData;
    /**
     * Stays null until the countries request succeeds; the adapter's getItemCount turns a null
     * list into zero rows.
     */
    List<VpnCountryModel> countriesArrayList = null;
    CardView backButton, selectOptimalServerLayout;
    ServerModel selectedServer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_countries);

        //DEFINED SYSTEM BARS
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            // EdgeToEdge draws under the system bars, so the root view is padded by their insets
            // to keep content clear of them.
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        TracerMonitoring.setTracer(this);

        globalConfig = new GlobalConfig(CountriesActivity.this);
        Gson gson = new Gson();
        // If no "appConfig" entry is stored, Gson returns null here, and the flag load in
        // onBindViewHolder then fails inside its try block and is only logged.
        deviceConfig = gson.fromJson(globalConfig.getSharedConfig("appConfig"), getDeviceOrCreateModel.class);

        // Инициализация компонентов
        backButton = findViewById(R.id.backButton);
        selectOptimalServerLayout = findViewById(R.id.selectOptimalServerLayout);
        progressBarLoadData = findViewById(R.id.progressBarLoadData);
        recyclerView = findViewById(R.id.recyclerView);

        backButton.setOnClickListener(v -> {
            showHomeActivity();
        });

        selectOptimalServerLayout.setOnClickListener(v -> {
            selectOptimalServer();
        });

        // Called last so that every view field is already found before a callback can touch it.
        loadCountries();
    }

    /**
     * Получение списка стран
     */
    private void loadCountries() {
        // Both callbacks switch to the UI thread with runOnUiThread before touching views, while
        // the list field itself is assigned on whatever thread delivers onLoaded.
        new CountryServiceHandler(this).getCountries(new GetCountriesListener() {
            @Override
            public void onLoaded(CountriesModel countriesModel) {
                countriesArrayList = countriesModel.getServerModelList();
                CountriesActivity.this.runOnUiThread(() -> {
                    progressBarLoadData.setVisibility(View.GONE);
                    if (recyclerView != null) {
                        recyclerView.setLayoutManager(new LinearLayoutManager(CountriesActivity.this));
                        // Keeps up to 50 off-screen rows bound, so scrolling back over a short
                        // list reuses them without binding again.
                        recyclerView.setItemViewCacheSize(50);
                        recyclerView.setAdapter(new CountryRecyclerAdapter(countriesArrayList));
                        Objects.requireNonNull(recyclerView.getAdapter()).notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onLoadedFailed(String response) {
                CountriesActivity.this.runOnUiThread(() -> {
                    progressBarLoadData.setVisibility(View.GONE);
                    // The server's failure text is appended, so the user sees why the list is
                    // empty; the progress bar is hidden in both outcomes.
                    Toast.makeText(CountriesActivity.this, "Servers not loaded: " + response, Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /**
     * Переход на страницу главного окна
     */
    private void showHomeActivity() {
        Intent intent = new Intent();
        intent.setClass(CountriesActivity.this, HomeActivity.class);
        startActivity(intent);
        // finish removes this screen from the back stack, so Back from HomeActivity does not
        // return here.
        finish();
    }

    /**
     * Выбор сервера для подключения
     * @param vpnCountry
     * @throws MalformedURLException
     */
    public void setSelectedCountry(VpnCountryModel vpnCountry) throws MalformedURLException {
        CountryServiceHandler countryService = new CountryServiceHandler(this);
        // onLoaded with false neither navigates nor shows a message; only onLoadedFailed reports
        // an error.
        countryService.selectCountry(vpnCountry, true, new GetCountryListener() {
            @Override
            public void onLoaded(Boolean success) {
                if (success) {
                    showHomeActivity();
                }
            }

            @Override
            public void onLoadedFailed(String message) {
                CountriesActivity.this.runOnUiThread(() -> {
                    Toast.makeText(CountriesActivity.this, "Ошибка получения данных сервера. Повторите позже.", Toast.LENGTH_SHORT).show();
                });
                // The toast stays generic while the real message goes to tracing wrapped in a
                // Throwable.
                TracerMonitoring.post(CountriesActivity.this, "Ошибка получения данных сервера", new Throwable(message));
            }
        });
    }

    /**
     * Выбор оптимального сервера
     */
    private void selectOptimalServer() {
        CountryServiceHandler countryService = new CountryServiceHandler(this);
        // Any successful result goes home; the "#2" suffix on the toast and trace tells these
        // failures apart from those of setSelectedCountry.
        countryService.getOptimalServer(new GetOptimalCountryListener() {
            @Override
            public void onLoaded(VpnCountryModel optimalCountry) {
                showHomeActivity();
            }

            @Override
            public void onLoadedFailed(String message) {
                CountriesActivity.this.runOnUiThread(() -> {
                    Toast.makeText(CountriesActivity.this, "Ошибка получения данных сервера. Повторите позже. #2", Toast.LENGTH_SHORT).show();
                });
                TracerMonitoring.post(CountriesActivity.this, "Ошибка получения данных сервера #2", new Throwable(message));
            }
        });
    }

    /**
     * Отрисовка списка стран
     */
    public class CountryRecyclerAdapter extends RecyclerView.Adapter<CountryRecyclerAdapter.ViewHolder> {

        /**
         * The same list object the activity loaded; a null list is allowed and counts as empty.
         */
        List<VpnCountryModel> _data;

        public CountryRecyclerAdapter(List<VpnCountryModel> items) {
            _data = items;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            LayoutInflater inflater = (LayoutInflater) getBaseContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent drops the layout's root parameters, which is why
            // full-width, wrap-height RecyclerView parameters are set on the view below.
            View itemLayoutView = inflater.inflate(R.layout.server_adapter, null);

            // create ViewHolder

            ViewHolder viewHolder = new ViewHolder(itemLayoutView);
            itemLayoutView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return viewHolder;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            // The ViewHolder keeps no view references, so each bind looks the row's children up
            // again.
            ImageView countryFlag = viewHolder.itemView.findViewById(R.id.countryFlag);
            ImageView isPremiumCountry = viewHolder.itemView.findViewById(R.id.isPremiumCountry);
            TextView countryName = viewHolder.itemView.findViewById(R.id.countryName);
            TextView descriptionText = viewHolder.itemView.findViewById(R.id.descriptionText);
            TextView messageText = viewHolder.itemView.findViewById(R.id.messageText);
            TextView pingText = viewHolder.itemView.findViewById(R.id.pingText);
            CardView serverLayout = viewHolder.itemView.findViewById(R.id.serverLayout);

            countryName.setText(_data.get(position).getCountryLong());

            // Null, empty or whitespace-only descriptions hide the field; any other text is shown.
            if(_data.get(position).getDescription()==null||_data.get(position).getDescription().isEmpty()||_data.get(position).getDescription().isBlank()){
                descriptionText.setVisibility(View.GONE);
            }else{
                descriptionText.setText(_data.get(position).getDescription());
                descriptionText.setVisibility(View.VISIBLE);
            }
            messageText.setText(_data.get(position).getMessage());
            // Only a premium value equal to 0 hides the badge; any other value shows it.
            if(_data.get(position).getIsPremium().equals(0)){
                isPremiumCountry.setVisibility(View.GONE);
            }else{
                isPremiumCountry.setVisibility(View.VISIBLE);
            }

            // Formatting of the ping value into the label is left to PingIpAddress.
            PingIpAddress.printPing(pingText,_data.get(position).getPing());

            // A null IP address marks the country as unavailable: the description gets a warning
            // in red. Otherwise the colour is reset, since a recycled row may still carry the red.
            if(_data.get(position).getIpAddress()==null){
                descriptionText.setText("Страна временно недоступна");
                descriptionText.setTextColor(Color.parseColor("#ea4c3e"));
            }else{
                // A reused row drops the warning colour: the description takes the name's colour.
                descriptionText.setTextColor(countryName.getTextColors());
            }

            try {
                // The URL is the base API URL, then /assets/flags/48/, then the short country code
                // and .png; any exception while building the request is only logged, leaving the
                // flag empty.
                Glide.with(CountriesActivity.this)
                        .load(deviceConfig.getSettings().getBaseApiUrl() + "/assets/flags/48/" + _data.get(position).getCountryShort() + ".png")
                        .into(countryFlag);
            } catch (Exception e) {
                Log.i("LOG", "Ошибка загрузки флага");
            }
            // VpnCountry Click
            serverLayout.setOnClickListener(v -> {

                // The listener uses the position captured at bind time, and an unavailable country
                // stops here with a toast.
                if(_data.get(position).getIpAddress()==null){
                    CountriesActivity.this.runOnUiThread(() -> {
                        Toast.makeText(CountriesActivity.this, "Страна временно недоступна", Toast.LENGTH_SHORT).show();
                    });
                    return;
                }

                // The premium gate runs only when an account is stored; without one, any available
                // country goes on to selection.
                String customerShared = globalConfig.getSharedConfig("account");
                if(customerShared!=null){
                    CustomerModel customerModel = new Gson().fromJson(customerShared, CustomerModel.class);
                    // Both flags are compared as strings, so a premium row ("1") is blocked only
                    // when the customer's value reads exactly "0"; a null customer flag becomes
                    // "null" and passes.
                    if(
                            Objects.equals(String.valueOf(_data.get(position).getIsPremium()), "1")
                                    &&
                                    Objects.equals(String.valueOf(customerModel.getIsPremium()), "0")
                    ){
                        CountriesActivity.this.runOnUiThread(() -> {
                            Toast.makeText(CountriesActivity.this, "Страна доступна по подписке", Toast.LENGTH_SHORT).show();
                        });
                        return;
                    }
                }

                try {
                    // Once a server is held, tapping the row with the same id does nothing, and a
                    // different id selects the new country.
                    if(selectedServer!=null){
                        if(!Objects.equals(selectedServer.getId(), _data.get(position).getId())){
                            //остановка vpn соединения
                            if(new HomeActivity().isConnected){
                                new HomeActivity().disconnectVpn();
                            }
                            setSelectedCountry(_data.get(position));
                            //запуск vpn соединения
                            if(new HomeActivity().isConnected){
                                new HomeActivity().prepareVpn(new HomeActivity().selectedServerConnection);
                            }
                        }
                        return;
                    }
                    // With no server held, the tapped country is selected directly.
                    setSelectedCountry(_data.get(position));
                } catch (MalformedURLException e) {
                    // setSelectedCountry declares MalformedURLException, which cannot leave a
                    // click listener, so it is rethrown unchecked.
                    throw new RuntimeException(e);
                }

            });
        }

        // Return the size of your data set (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Guards against the activity passing the list before any load succeeded.
            if (_data != null) {
                return _data.size();
            } else {
                return 0;
            }
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(View v) {
                super(v);
            }

            public int getItemViewType(int position) {
                return position;
            }

        }
    }
}
