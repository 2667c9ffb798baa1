/*
 * Measures how long a server takes to resolve and to accept a TCP connection, and colours a
 * TextView by the result. ping(URL, Context) fills a PingIpAddress with the network type, the DNS
 * time and the connect time. ping(VpnCountryModel, Context) uses the connect time as the country's
 * ping and also updates a matching saved server in the "ServerDetails" preferences. printPing
 * turns that string into a coloured label.
 */
package com.drasazo.boostwsvpn.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.TextView;

import com.drasazo.boostwsvpn.Models.ServerModel;
import com.drasazo.boostwsvpn.Models.VpnCountryModel;
import com.google.gson.Gson;

import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Objects;

public class PingIpAddress {

    /**
     * The defaults stand for a failed probe. net stays NO_CONNECTION when there is no network, and
     * dns and cnt keep Integer.MAX_VALUE if resolving or connecting fails.
     */
    public String net = "NO_CONNECTION";
    public String host = "";
    public String ip = "";
    public int dns = Integer.MAX_VALUE;
    public int cnt = Integer.MAX_VALUE;

    public static PingIpAddress ping(URL url, Context context) {

        PingIpAddress result = new PingIpAddress();

        if(isNetworkConnected(context)) {

            result.net = getNetworkType(context);

            try {

                long start = System.currentTimeMillis();

                String ip = InetAddress.getByName(url.getHost()).getHostAddress();

                long dns = System.currentTimeMillis();

                // Timing covers opening and closing a plain TCP socket, not an ICMP ping. A URL
                // without an explicit port gives -1 here, which Socket rejects, so the code lands
                // in the catch.
                Socket socket = new Socket(ip, url.getPort());
                socket.close();

                long end = System.currentTimeMillis();

                // Example: a start of 1000, 1020 after the lookup and 1065 after the connect give
                // a dns of 20 and a cnt of 45 ms.
                result.dns = (int) (dns - start);
                result.cnt = (int) (end - dns);
                result.host = url.getHost();
                result.ip = ip;

            } catch (Exception e) {

                Log.e("LOG", "ping: " + e.getMessage());

            }

        }

        return result;

    }

    public static boolean isNetworkConnected(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // A network that is still connecting counts as connected.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {

            return true;

        } else return false;
    }

    public static String getNetworkType(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connectivityInfo = connectivityManager.getActiveNetworkInfo();

        if(connectivityInfo != null) {

            // Returns the type name, such as WIFI or MOBILE, or null when there is no active
            // network.
            return connectivityInfo.getTypeName();

        } else return null;
    }

    public static void printPing(TextView view, String ping) {

        if (ping == null) {

            view.setText("--");
            view.setTextColor(Color.parseColor("#ea4c3e"));

        } else {

            // The text must be an integer, or parseInt throws. Under 100 shows green, 100 to 149
            // orange, and 150 or more red, so "120" shows orange.
            view.setText(ping + " ms");

            //до 100 зеленый
            //от 100 до 150 оранжевый
            //от 150 красный

            if(Integer.parseInt(ping) < 100) {

                view.setTextColor(Color.parseColor("#27ae60"));

            } else if (Integer.parseInt(ping) >= 100 && Integer.parseInt(ping) < 150) {

                view.setTextColor(Color.parseColor("#d07e2a"));

            } else {

                view.setTextColor(Color.parseColor("#ea4c3e"));

            }

        }
    }

    public static void ping(VpnCountryModel vpnCountryModel, Context context) {

        try {

            PingIpAddress pingIpAddress = ping(new URL("http://"+vpnCountryModel.getIpAddress()+":"+vpnCountryModel.getPort()), context);
            SharedPreferences localStorage = context.getSharedPreferences("ServerDetails", Context.MODE_PRIVATE);

            String savedServer = localStorage.getString("savedServer", "");
            // A failed probe still yields a string here, "2147483647" from Integer.MAX_VALUE,
            // which printPing shows in red. null is set only when this method itself throws.
            vpnCountryModel.setPing(String.valueOf(pingIpAddress.cnt));

            if(!savedServer.isEmpty()) {

                ServerModel serverModel = new Gson().fromJson(savedServer, ServerModel.class);
                // The saved server gets the new ping only when both its name and its IP address
                // match this country.
                if(Objects.equals(serverModel.getName(), vpnCountryModel.getName()) && Objects.equals(serverModel.getIpAddress(), vpnCountryModel.getIpAddress())) {

                    serverModel.setPing(String.valueOf(pingIpAddress.cnt));
                    localStorage.edit().putString("savedServer", new Gson().toJson(serverModel)).apply();

                }


            }


        } catch (Exception e) {

            vpnCountryModel.setPing(null);
            Log.e("LOG", "ping: no pinged");

        }



    }
}
