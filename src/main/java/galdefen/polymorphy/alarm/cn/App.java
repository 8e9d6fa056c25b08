/*
 * Serves as the application object and a process-wide helper hub: it runs SDK and native-library
 * start-up, then exposes itself through getInstance for network, preference and UI work. Server
 * data is fetched with a fresh Retrofit client per request, and each request tries three base URLs
 * in order, falling back to the next when it fails or returns an empty body. Most state lives in
 * named SharedPreferences files: the selected server, the last connected server, the connection
 * type, the personal IP, and timestamps for the rate and share prompts. Dialog, fragment and share
 * helpers need an activity registered through setActivity first.
 */
package galdefen.polymorphy.alarm.cn;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cisco.ciscotype.core.FragCache;
import cisco.ciscotype.core.ProfileManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.me.fastnet.vpn.R;

import app.adapter.ServerRegionAdapter;
import callbacks.AccountCallback;
import callbacks.ConnectCallback;
import callbacks.DialogInitializer;
import callbacks.ItemClickListener;
import callbacks.RetrofitCallback;
import callbacks.ServerSelectCallback;
import callbacks.ServersCallback;
import callbacks.VpnProfileCallback;
import app.di.AppComponent;
import ui.BaseFragment;
import io.fabric.sdk.android.Fabric;
import module.AppModule;
import app.main.SplashPresenter;
import prefs.AppPreferences;

import WebService.Account.AccountApi;
import WebService.Account.AccountInfo;
import WebService.ConfigApi;
import WebService.Smart.SmartConfig;
import WebService.ConnectedServer;
import WebService.PersonalIp.IpInfo;
import WebService.PersonalIp.IpInfoApi;
import WebService.Region.ServerItem;
import WebService.Region.ServerListApi;
import WebService.ServerConfigApi;
import WebService.ServerApi;
import WebService.Server.ServerInfo;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.converter.gson.GsonConverterFactory;

public class App extends Application {

    /**
     * Static gate read by fetchPersonalIp and loadCurrentServerData; they only start requests
     * while it is null or false.
     */
    public static Boolean isRequesting = false;
    public static String lastMessage;
    public static long lastCheckTime = 0 ;
    private static App instance;
    private final String logTag = App.class.getSimpleName();
    /**
     * Cached client for apiUrlNet, filled lazily by withRetrofit; the fetch methods ignore it and
     * build their own.
     */
    public Retrofit retrofit;
    public AppPreferences preferences;
    /**
     * The three base URLs form the fallback chain Net, then Org, then Com, used by loadServerList
     * and loadWithFallback.
     */
    public final String apiUrlNet = "https://api.primary.example";
    public final String apiUrlOrg = "https://api.secondary.example";
    public final String apiUrlCom = "https://api.tertiary.example";
    public App app;
    public AppDatabase database;
    public Context context;
    private String filesDir;
    /**
     * Foreground activity registered through setActivity; dialogs, fragment transactions, sharing
     * and Navigator all go through it and do nothing or fail while it is null.
     */
    private android.support.v7.app.AppCompatActivity activity;

    /**
     * Fills the region dialog with the server list from url. A failure or a null body moves to the
     * next base URL (Net to Org to Com). After Com fails, the loading view is hidden and the error
     * view is shown instead.
     */
    private void loadServerList(ServerSelectCallback callback, String url, Dialog dialog, LinearLayout getting_ll, RecyclerView rcv, LinearLayout error_ll) {
        getInstance().buildService(url, new RetrofitCallback() {
            @Override
            public void onRetrofitReady(Retrofit retrofit) {
                retrofit.create(ServerListApi.class)
                        .fetchServerList().enqueue(new Callback<ArrayList<ServerItem>>() {
                    @Override
                    public void onFailure(Call<ArrayList<ServerItem>> call, Throwable t) {
                        Log.e(logTag, "onF : " + t + " ..... " + url + "/Default.aspx?metod=server_list");
                        if (url.equals(apiUrlNet)) {
                            loadServerList(callback, apiUrlOrg, dialog, getting_ll, rcv, error_ll);
                        } else if(url.equals(apiUrlOrg)){
                            loadServerList(callback, apiUrlCom, dialog, getting_ll, rcv, error_ll);
                        }  else {
                            getting_ll.setVisibility(View.GONE);
                            error_ll.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onResponse(Call<ArrayList<ServerItem>> call, Response<ArrayList<ServerItem>> response) {
                        ArrayList<ServerItem> list = response.body();
                        if (list != null) {
                            for (ServerItem item : list) {
                                // Inverts priority so that an ascending sort puts the highest
                                // original value first. For example, originals 90 and 40 become 10
                                // and 60, so the 90 item is listed on top. The items are changed
                                // in place, so their priority fields keep the inverted value.
                                item.priority = 100 - item.priority;
                            }
                            Collections.sort(list, new Comparator<ServerItem>() {
                                @Override
                                public int compare(ServerItem item1, ServerItem item2) {
                                    // Subtraction comparator; the inverted priorities are expected
                                    // to stay small enough that the difference cannot overflow.
                                    return item1.priority - item2.priority;
                                }
                            });
                            getting_ll.setVisibility(View.GONE);
                            rcv.setVisibility(View.VISIBLE);
                            rcv.setLayoutManager(new LinearLayoutManager(getContext()));
                            rcv.setAdapter(new ServerRegionAdapter(list, new ItemClickListener() {
                                @Override
                                public void onItemClick(Object serverItem) {
                                    // A click closes the dialog, then hands the item to the caller
                                    // and persists its id, flag and name. getSelectedServerId will
                                    // then return this id instead of -1.
                                    dialog.cancel();
                                    ServerItem item = ((ServerItem) serverItem);
                                    callback.onServerSelected(item);
                                    saveSelectedServer(item.id, item.flagName, item.name);
                                }
                            }));
                        } else {
                            if (url.equals(apiUrlNet)) {
                                loadServerList(callback, apiUrlOrg, dialog, getting_ll, rcv, error_ll);
                            } else if(url.equals(apiUrlOrg)){
                                loadServerList(callback, apiUrlCom, dialog, getting_ll, rcv, error_ll);
                            }  else {
                                getting_ll.setVisibility(View.GONE);
                                error_ll.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Walks every network interface and returns the first non-loopback address of the requested
     * family. A value counts as IPv4 when its text has no ':' character. IPv6 results are
     * upper-cased. It returns an empty string when nothing matches or when any exception is thrown
     * during enumeration.
     */
    private String findIpAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                // the zone index is looked up but not stripped
                                sAddr.indexOf('%');
                                return sAddr.toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Retries a failed fetch against the next base URL, choosing the same request kind that
     * loadCurrentServerData would choose from the current preferences. From the Com URL there is
     * no next URL, so nothing is sent and the callback is never called. The casts depend on the
     * preferences still selecting the same branch as the first attempt. Otherwise the callback
     * object would not match the fetch method it is passed to.
     */
    private void loadWithFallback(String currentUrl, Object callback) {
        String nextUrl = null;
        if (currentUrl.equals(getInstance().getApiUrlNet())) {
            nextUrl = getInstance().getApiUrlOrg();
        } else if (currentUrl.equals(getInstance().getApiUrlOrg())) {
            nextUrl = getInstance().getApiUrlCom();
        }
        if (nextUrl != null) {
            int conType = getConnectionType(100);
            int lastSelectedServerId = getSelectedServerId();
            ConnectedServer connectedServer = getConnectedServer();
            // An ip of "0" is the default from getConnectedServer, meaning no connected server has
            // been saved.
            if(connectedServer.ip.equals("0")){
                // 100 is the default passed to getConnectionType, so it also covers the case where
                // no type was ever stored.
                if (conType == 100) {
                    if (lastSelectedServerId == -1) {
                        fetchServersForCountry(nextUrl, (ServersCallback) callback);
                    } else {
                        fetchAccount(nextUrl, (AccountCallback) callback);
                    }
                } else {
                    if (lastSelectedServerId == -1) {
                        fetchVpnProfile(nextUrl, (VpnProfileCallback) callback);
                    } else {
                        fetchAccount(nextUrl, (AccountCallback) callback);
                    }
                }
            } else {
                if(lastSelectedServerId == -1){
                    fetchServers(nextUrl, (ServersCallback) callback);
                } else {
                    fetchAccount(nextUrl, (AccountCallback) callback);
                }
            }

        }
    }

          /**
           * Stores the public IP and a flag-image URL built from the country code.
           * getPersonalIpInfo later reads both back from the same file.
           */
          private void savePersonalIp(String ipAddress, String code) {
        SharedPreferences.Editor editor = context.getSharedPreferences("lastPersonalIP", Context.MODE_PRIVATE).edit();
        editor.putString("personalIP", ipAddress);
        editor.putString("countryCodeIP", "https://www.countryflags.io/" + code + "/flat/64.png");
        editor.apply();
    }

    /**
     * Upper-cases the first letter after each run of whitespace and leaves every other character
     * as it is. For example, "samsung galaxy" becomes "Samsung Galaxy". Leading non-letters do not
     * use up the capital, so in " 2x" the capital goes to the 'x'. Null or empty input is returned
     * unchanged.
     */
    private String capitalizeWords(String text) {
        if (TextUtils.isEmpty(text))
            return text;

        char[] arr = text.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }

    /**
     * Writes the current time when no rate timestamp exists yet, or when b is true. Passing false
     * therefore only seeds the first timestamp.
     */
    private void saveRateShowTime(Boolean b) {
        if (getLastRateTime() == 0 || b) {
            SharedPreferences.Editor editor = context.getSharedPreferences("lastTimeShowRate", Context.MODE_PRIVATE).edit();
            editor.putLong("timeShowRate", System.currentTimeMillis());
            editor.apply();
        }
    }

    /**
     * Same seeding and reset rule as saveRateShowTime, applied to the share-prompt timestamp.
     */
    private void saveShareShowTime(Boolean b) {
        if (getLastShareTime() == 0 || b) {
            SharedPreferences.Editor editor = context.getSharedPreferences("lastTimeShowShare", Context.MODE_PRIVATE).edit();
            editor.putLong("timeShowShare", System.currentTimeMillis());
            editor.apply();
        }
    }

    /**
     * Returns null until onCreate has assigned instance.
     */
    public static App getInstance() {
        return instance;
    }

    private Boolean isShowRateEnabled() {
        SharedPreferences pref = context.getSharedPreferences("isShowIntervalRate", Context.MODE_PRIVATE);
        return pref.getBoolean("isShowRate", true);
    }

    private Boolean isShowShareEnabled() {
        SharedPreferences pref = context.getSharedPreferences("isShowIntervalShare", Context.MODE_PRIVATE);
        return pref.getBoolean("isShowShare", true);
    }

    private long getLastRateTime() {
        SharedPreferences pref = context.getSharedPreferences("lastTimeShowRate", Context.MODE_PRIVATE);
        return pref.getLong("timeShowRate", 0);
    }

    private long getLastShareTime() {
        SharedPreferences pref = context.getSharedPreferences("lastTimeShowShare", Context.MODE_PRIVATE);
        return pref.getLong("timeShowShare", 0);
    }

    /**
     * The argument is used as a view ID for findFragmentById, not as a list index. The cast throws
     * if the fragment there is not a BaseFragment.
     */
    public BaseFragment getFragmentAt(int position){
        if (activity != null) {
            return (BaseFragment) activity.getSupportFragmentManager().findFragmentById(position);
        }
        return null;
    }

    /**
     * Formats the seconds elapsed since startTime, and returns a fixed zero string when startTime
     * is 0. Up to 60 seconds, 45 gives " 00  :  00  : 45". Below an hour, 125 gives " 00  : 2 :
     * 5". Below a day, 3725 gives "1  : 2 : 5". Beyond that a day count is put first, so 90061
     * gives "1 : 1 : 1 : 1". Fields are not zero-padded.
     */
    public String formatElapsed(long startTime) {
        if (startTime == 0) {
            return "00 : 00 : 00 ";
        }
        long diff = ((System.currentTimeMillis() - startTime) / 1000);
        if (diff <= 60)
            return " 00  :  00  : " + (diff) % 60;
        if (diff < 3600)
            return " 00  : " + (diff / 60 % 60) + " : " + (diff % 60);
        if (diff < 86400)
            return (diff / 3600 % 24) + "  : " + (diff / 60 % 60) + " : " + (diff % 60);
        return diff / 86400 + " : " + (diff / 3600 % 24) + " : " + (diff / 60 % 60) + " : " + (diff % 60);
    }

    /**
     * Asks the public IP lookup service for this device's address and country, and stores them
     * through savePersonalIp. Failures are ignored silently, and a null body saves nothing.
     */
    public void fetchPersonalIp() {
        if (isRequesting == null || !isRequesting) {
            buildService("http://ip-api.com", new RetrofitCallback() {
                @Override
                public void onRetrofitReady(Retrofit retrofit) {
                    retrofit.create(IpInfoApi.class)
                            .fetchIpInfo().enqueue(new Callback<IpInfo>() {
                        @Override
                        public void onFailure(Call<IpInfo> call, Throwable t) {
                        }

                        @Override
                        public void onResponse(Call<IpInfo> call, Response<IpInfo> response) {
                            if (response.body() != null) {
                                IpInfo ipInfo = response.body();
                                savePersonalIp(ipInfo.ip, ipInfo.countryCode);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds a title-less dialog with a transparent background on the current activity. The
     * initializer runs before show or hide, so it can bind views and listeners first. When
     * isPending is true the dialog is created but kept hidden. It requires setActivity to have
     * been called, because the Dialog is built from getCurrentActivity().
     */
    public void showCustomDialog(int layoutRes, int width, int height, Boolean isCancelable, Boolean isPending, DialogInitializer initializer) {
        Dialog cdd = new Dialog(getCurrentActivity());
        cdd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cdd.setContentView(layoutRes);
        cdd.getWindow().setLayout(width, height);
        cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cdd.setCancelable(isCancelable);
        initializer.initialize(cdd);
        if (isPending)
            cdd.hide();
        else
            cdd.show();
    }

    /**
     * With isFirst, the fragment replaces the container content. Otherwise the current fragment in
     * res is removed and the new one is added. Both paths push a back-stack entry, which
     * Navigator.back later pops. commitAllowingStateLoss lets the commit go through after state is
     * saved, and any IllegalStateException is swallowed, so a failed transaction leaves the screen
     * unchanged.
     */
    public void showFragment(int res, Boolean isFirst, android.support.v4.app.Fragment fragment) {
        if (activity != null) {
            try {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                if (isFirst) {
                    fragmentTransaction.replace(res, fragment);
                } else {
                    android.support.v4.app.Fragment f = fragmentManager.findFragmentById(res);
                    if (f != null)
                        fragmentTransaction.remove(f);
                    fragmentTransaction.add(res, fragment);
                }
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
            }

        }
    }

    /**
     * The id saved here drives the branch choice in loadCurrentServerData and loadWithFallback,
     * and is also sent by fetchAccount.
     */
    public void saveSelectedServer(int id, String img, String name) {
        SharedPreferences.Editor editor = context.getSharedPreferences("lastSlelectedServerShared", Context.MODE_PRIVATE).edit();
        editor.putInt("serverId", id);
        editor.putString("serverImg", img);
        editor.putString("serverName", name);
        editor.apply();
    }

    public void setActivity(android.support.v7.app.AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Chooses one request from the stored state, always starting at the Net URL. With no connected
     * server, connection type 100 and no selection fetch country configs; type 100 with a
     * selection fetches the account. Any other type fetches a VPN profile when nothing is selected
     * and the account otherwise. With a connected server, it fetches configs for that server's IP,
     * or the account when something is selected. A null callback sends the result into the
     * matching static field of SplashPresenter instead.
     */
    public void loadCurrentServerData(ConnectCallback callback) {
        if (isRequesting == null || !isRequesting) {
            int conType = getInstance().getConnectionType(100);
            int lastSelectedServerId = getInstance().getSelectedServerId();
            ConnectedServer connectedServer = getConnectedServer();
            if(connectedServer.ip.equals("0")){
                if (conType == 100) {
                    if (lastSelectedServerId == -1) {
                        getInstance().fetchServersForCountry(getInstance().getApiUrlNet(), new ServersCallback() {
                            @Override
                            public void onServersLoaded(ArrayList<SmartConfig> list) {
                                if (callback == null) {
                                    SplashPresenter.smartConfigs = list;
                                } else {
                                    callback.onConfigsReady(list);
                                }
                            }
                        });
                    } else {
                        getInstance().fetchAccount(getInstance().getApiUrlNet(), new AccountCallback() {
                            @Override
                            public void onAccountLoaded(AccountInfo accountInfo) {
                                if (callback == null) {
                                    SplashPresenter.accountInfo = accountInfo;
                                } else {
                                    callback.onAccountReady(accountInfo);
                                }
                            }
                        });
                    }
                } else {
                    if (lastSelectedServerId == -1) {
                        getInstance().fetchVpnProfile(getInstance().getApiUrlNet(), new VpnProfileCallback() {
                            @Override
                            public void onProfileLoaded(ServerInfo serverInfo) {
                                if (callback == null) {
                                    SplashPresenter.serverInfo = serverInfo;
                                } else {
                                    callback.onServerReady(serverInfo);
                                }
                            }
                        });

                    } else {
                        fetchAccount(getInstance().getApiUrlNet(), new AccountCallback() {
                            @Override
                            public void onAccountLoaded(AccountInfo accountInfo) {
                                if (callback == null) {
                                    SplashPresenter.accountInfo = accountInfo;
                                } else {
                                    callback.onAccountReady(accountInfo);
                                }
                            }
                        });
                    }

                }
            } else {
                if(lastSelectedServerId == -1){
                    fetchServers(getInstance().getApiUrlNet(), new ServersCallback() {
                        @Override
                        public void onServersLoaded(ArrayList<SmartConfig> list) {
                            if (callback == null) {
                                SplashPresenter.smartConfigs = list;
                            } else {
                                callback.onConfigsReady(list);
                            }
                        }
                    });
                } else {
                    fetchAccount(getInstance().getApiUrlNet(), new AccountCallback() {
                        @Override
                        public void onAccountLoaded(AccountInfo accountInfo) {
                            if (callback == null) {
                                SplashPresenter.accountInfo = accountInfo;
                            } else {
                                callback.onAccountReady(accountInfo);
                            }
                        }
                    });
                }
            }

        }
    }

    /**
     * buildService calls back synchronously, so on first use retrofit is assigned before the
     * caller's callback runs. Later calls reuse the cached client.
     */
    public void withRetrofit(RetrofitCallback callback) {
        if (retrofit == null)
            buildService(apiUrlNet, new RetrofitCallback() {
                @Override
                public void onRetrofitReady(Retrofit r) {
                    retrofit = r;
                }
            });
        callback.onRetrofitReady(retrofit);
    }

    /**
     * Opens the region dialog and starts loading the list at once. The refresh button shows the
     * loading view again, hides the error view, and restarts the chain from the Net URL.
     */
    public void showRegionDialog(ServerSelectCallback callback) {
        getInstance().showCustomDialog(R.layout.dialog_list_region, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, false, new DialogInitializer() {
            @Override
            public void initialize(Dialog dialog) {

                LinearLayout getting_ll = (LinearLayout) dialog.findViewById(R.id.container_getting_server_regions);
                LinearLayout error_ll = (LinearLayout) dialog.findViewById(R.id.container_failed_get_server_regions);
                RecyclerView rcv = (RecyclerView) dialog.findViewById(R.id.recycler_dialog_region);
                Button btn_refresh = (Button) dialog.findViewById(R.id.btn_refresh_get_server_regions);
                loadServerList(callback, apiUrlNet, dialog, getting_ll, rcv, error_ll);
                btn_refresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getting_ll.setVisibility(View.VISIBLE);
                        error_ll.setVisibility(View.GONE);
                        loadServerList(callback, apiUrlNet, dialog, getting_ll, rcv, error_ll);
                    }
                });
            }
        });
    }

    /**
     * Default for this flag is true in isShowRateEnabled, so the rate prompt is allowed until it
     * is switched off here.
     */
    public void setShowRateEnabled(Boolean isEnabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences("isShowIntervalRate", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isShowRate", isEnabled);
        editor.apply();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context and not from an Activity.
     */
    public void openUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(i);
    }

    /**
     * color is a color resource ID, resolved through ContextCompat. The toast's own view and its
     * android message TextView are restyled, which requires makeText to return a view.
     */
    public void showToast(String text, int duration, int color) {
        Toast toast = Toast.makeText(context, text, duration);
        View view = toast.getView();
        view.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, color));
        TextView txtMessage = (TextView) view.findViewById(android.R.id.message);
        txtMessage.setPadding(5, 5, 5, 5);
        txtMessage.setTextColor(Color.WHITE);
        toast.show();
    }

    /**
     * Shows the vpn drawable until Glide finishes loading url into imageView.
     */
    public void loadImage(String url, ImageView imageView) {
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
        options.placeholder(R.drawable.vpn);
        com.bumptech.glide.Glide.with(context).applyDefaultRequestOptions(options).load(url).into(imageView);
    }

    /**
     * Creates a new Gson-backed Retrofit for url with a trailing slash added, and hands it to the
     * callback before returning. Every fetch method builds its own client through this method.
     */
    public void buildService(String url, RetrofitCallback callback) {
        Retrofit.Builder rt = new Retrofit.Builder()
                .baseUrl(url + "/")
                .addConverterFactory(GsonConverterFactory.create());
        callback.onRetrofitReady(rt.build());

    }

    /**
     * Asks for a server profile of type "cisco" when the stored connection type is 300, and
     * "OpenVpn" for any other type. A failure or null body moves on through loadWithFallback.
     */
    public void fetchVpnProfile(String url, VpnProfileCallback vpnCallack) {
        getInstance().buildService(url, new RetrofitCallback() {
            @Override
            public void onRetrofitReady(Retrofit retrofit) {
                retrofit.create(ServerApi.class).
                        getServer((getConnectionType(100) == 300) ? "cisco" : "OpenVpn")
                        .enqueue(new Callback<ServerInfo>() {
                    @Override
                    public void onFailure(Call<ServerInfo> call, Throwable t) {
                        loadWithFallback(url, vpnCallack);
                    }

                    @Override
                    public void onResponse(Call<ServerInfo> call, Response<ServerInfo> response) {
                        if (response != null) {
                            ServerInfo info = response.body();
                            if (info != null) {
                                vpnCallack.onProfileLoaded(info);
                            } else {
                                loadWithFallback(url, vpnCallack);
                            }
                        } else {
                            loadWithFallback(url, vpnCallack);
                        }

                    }
                });
            }
        });
    }

    /**
     * Requests account data for the stored selected server id (-1 when none). A failure or empty
     * body falls back to the next base URL.
     */
    public void fetchAccount(String url, AccountCallback accountCallback) {
        getInstance().buildService(url, new RetrofitCallback() {
            @Override
            public void onRetrofitReady(Retrofit retrofit) {
                retrofit.create(AccountApi.class)
                        .fetchAccount(getSelectedServerId()).enqueue(new Callback<AccountInfo>() {
                    @Override
                    public void onFailure(Call<AccountInfo> call, Throwable t) {
                        loadWithFallback(url, accountCallback);
                    }

                    @Override
                    public void onResponse(Call<AccountInfo> call, Response<AccountInfo> response) {
                        if (response != null) {
                            AccountInfo info = response.body();
                            if (info != null) {
                                accountCallback.onAccountLoaded(info);
                            } else {
                                loadWithFallback(url, accountCallback);
                            }
                        } else {
                            loadWithFallback(url,accountCallback);
                        }

                    }
                });
            }
        });
    }

    /**
     * Reads the connected server's IP once, before building the client, and asks for configs
     * matching that IP. The fallback works as in fetchAccount.
     */
    public void fetchServers(String url, ServersCallback serversCallback) {
        String serverIp = getConnectedServer().ip;
        getInstance().buildService(url, new RetrofitCallback() {
            @Override
            public void onRetrofitReady(Retrofit retrofit) {
                retrofit.create(ServerConfigApi.class)
                        .fetchServerConfigs(serverIp).enqueue(new Callback<ArrayList<SmartConfig>>() {
                    @Override
                    public void onFailure(Call<ArrayList<SmartConfig>> call, Throwable t) {
                        loadWithFallback(url, serversCallback);
                    }

                    @Override
                    public void onResponse(Call<ArrayList<SmartConfig>> call, Response<ArrayList<SmartConfig>> response) {
                        if (response != null) {
                            ArrayList<SmartConfig> info = response.body();
                            if (info != null) {
                                serversCallback.onServersLoaded(info);
                            } else {
                                loadWithFallback(url, serversCallback);
                            }
                        } else {
                            loadWithFallback(url, serversCallback);

                        }
                    }
                });
            }
        });
    }

    public void saveConnectedServer(String ip, String img, String name) {
        SharedPreferences.Editor editor = context.getSharedPreferences("lastConnectedServerShared", Context.MODE_PRIVATE).edit();
        editor.putString("serverIP", ip.contains(":") ? ip.replace(ip.substring(ip.indexOf(":"),ip.length()), "") : ip);
        editor.putString("serverImg", img);
        editor.putString("serverName", name);
        editor.apply();
    }

    /**
     * Returns 0 when the package manager cannot find this package.
     */
    public int getVersionCode() {
        PackageInfo pInfo;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    public void cancelNotification(int notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
        if (null != mNotificationManager) {
            mNotificationManager.cancel(notifyId);
        }

    }

    /**
     * Requests smart configs for the network country code from getCountryCode. This may be "-1"
     * when no TelephonyManager is available.
     */
    public void fetchServersForCountry(String url, ServersCallback serversCallback) {
        getInstance().buildService(url, new RetrofitCallback() {
            @Override
            public void onRetrofitReady(Retrofit retrofit) {
                retrofit.create(ConfigApi.class)
                        .fetchSmartConfigs(getInstance().getCountryCode()).enqueue(new Callback<ArrayList<SmartConfig>>() {
                    @Override
                    public void onFailure(Call<ArrayList<SmartConfig>> call, Throwable t) {
                        Log.e(logTag, "onFailure: " + t);
                        loadWithFallback(url, serversCallback);
                    }

                    @Override
                    public void onResponse(Call<ArrayList<SmartConfig>> call, Response<ArrayList<SmartConfig>> response) {
                        if (response != null) {
                            ArrayList<SmartConfig> info = response.body();
                            if (info != null) {
                                serversCallback.onServersLoaded(info);
                            } else {
                                loadWithFallback(url, serversCallback);
                            }
                        } else {
                            loadWithFallback(url, serversCallback);

                        }
                    }
                });
            }
        });
    }

    /**
     * Callers here pass 100 as the default, which the branch logic treats the same as an
     * explicitly stored 100.
     */
    public int getConnectionType(int defaultType) {
        SharedPreferences regionSharedPref = context.getSharedPreferences("currentConnection", Context.MODE_PRIVATE);
        return regionSharedPref.getInt("connectionType", defaultType);
    }

    public void showCustomPopup() {
        new Custom.Popup()
                .show();
    }

    /**
     * When no IP has been saved, falls back to this device's first local IPv4 address and an empty
     * flag URL. findIpAddress runs on every call, because it is evaluated as the default argument
     * even when a stored value exists.
     */
    public IpInfo getPersonalIpInfo() {
        SharedPreferences pref = context.getSharedPreferences("lastPersonalIP", Context.MODE_PRIVATE);
        return new IpInfo(pref.getString("personalIP", findIpAddress(true)),
                pref.getString("countryCodeIP", ""));
    }

    public void setConnectionType(int conType) {
        SharedPreferences.Editor editor = context.getSharedPreferences("currentConnection", Context.MODE_PRIVATE).edit();
        editor.putInt("connectionType", conType);
        editor.apply();
    }

    public AppDatabase getDatabase() {
        return database;
    }

    /**
     * The first call only seeds the timestamp, so the first prompt comes at least 864000000 ms (10
     * days) after the first check. Returning true resets the timestamp, and Math.abs also lets a
     * clock set backwards by that span trigger the prompt. The result is false whenever the rate
     * flag is off.
     */
    public Boolean shouldShowRate() {
        saveRateShowTime(false);
        if (Math.abs(System.currentTimeMillis() - getLastRateTime()) >= 864000000 && isShowRateEnabled()) {
            saveRateShowTime(true);
            return true;
        }
        return false;
    }

    /**
     * Same scheme as shouldShowRate with a 1036800000 ms (12 day) interval and the share flag.
     */
    public Boolean shouldShowShare() {
        saveShareShowTime(false);
        if (Math.abs(System.currentTimeMillis() - getLastShareTime()) >= 1036800000 && isShowShareEnabled()) {
            saveShareShowTime(true);
            return true;
        }
        return false;
    }

    public android.support.v7.app.AppCompatActivity getCurrentActivity() {
        return activity;
    }

    public Context getContext() {
        return context;
    }

    public String getApiUrlNet() {
        return apiUrlNet;
    }

    public String getApiUrlOrg() {
        return apiUrlOrg;
    }

    public String getApiUrlCom() {
        return apiUrlCom;
    }

    /**
     * Runs one external ping to a fixed address and blocks the calling thread until the process
     * exits. Only exit code 0 counts as reachable; interruption or a failed exec returns false.
     */
    public boolean isPingAvailable() {
        String ip = "8.8.8.8";
        Runtime runtime = Runtime.getRuntime();
        Process ipProcess;
        try {
            ipProcess = runtime.exec("/system/bin/ping -c 1 " + ip);
            int exitValue = ipProcess.waitFor();
            ipProcess.destroy();
            if (exitValue == 0) {
                Log.e(logTag , "isPingAvailable: ");
                return true;
            } else {
                Log.e(logTag , "isNot ! ");
                return false;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only when an active network exists and reports being both available and connected. Any
     * exception returns false.
     */
    public Boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
        }
        return false;
    }

    /**
     * Order matters: context and filesDir are set before injection, because the module receives
     * this.context. instance is copied from the app field only after inject(this) has run, so
     * getInstance-based calls are safe from that point on. The openconnect and stoken native
     * libraries are loaded before ProfileManager.init. fetchPersonalIp runs last, because saving
     * its result needs context.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        context = this.getApplicationContext();
        filesDir = context.getFilesDir().getAbsolutePath();
        AppComponent.newBuilder()
                .setModule(new AppModule(this, this.context))
                .build()
                .inject(this);
        instance = app;
        MobileAds.initialize(context, context.getString(R.string.adUnitApp));
        // native core initiate
        System.loadLibrary("openconnect");
        System.loadLibrary("stoken");
        // cisco initiate
        ProfileManager.init(context);
        FragCache.init();
        fetchPersonalIp();
    }

    /**
     * Returns the ISO country of the current network, or "-1" when the telephony service is
     * missing.
     */
    public String getCountryCode() {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            return tm.getNetworkCountryIso();
        } else {
            return "-1";
        }
    }

    /**
     * Avoids repeating the brand when the model already starts with it. For example, manufacturer
     * "Google" and model "Pixel 3" give "Google Pixel 3". Only the manufacturer is capitalized in
     * the second case, and the model is kept as is.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    public void onInitComplete() {
    }

    /**
     * Defaults are ip "0", the localized fastest-region name, and an empty image; the "0" is what
     * the branch logic checks for.
     */
    public ConnectedServer getConnectedServer() {
        SharedPreferences pref = context.getSharedPreferences("lastConnectedServerShared", Context.MODE_PRIVATE);
        return new ConnectedServer(pref.getString("serverIP", "0"),
                pref.getString("serverName", getContext().getString(R.string.fastest_region)), pref.getString("serverImg", ""));
    }

    /**
     * Returns null when no server has been selected.
     */
    public String getSelectedServerImage() {
        SharedPreferences pref = context.getSharedPreferences("lastSlelectedServerShared", Context.MODE_PRIVATE);
        return pref.getString("serverImg", null);
    }

    /**
     * -1 means no server selected, and it switches requests from server lists to account data.
     */
    public int getSelectedServerId() {
        SharedPreferences pref = context.getSharedPreferences("lastSlelectedServerShared", Context.MODE_PRIVATE);
        return pref.getInt("serverId", -1);
    }

    public void shareApp() {
        String apkPath = context.getApplicationInfo().sourceDir;
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setType("application/vnd.android.package-archive");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(apkPath)));
        activity.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_self_apk_file)));
    }

    public AppPreferences getSettings() {
        return preferences;
    }

    /**
     * Creates a random UUID on first use and persists it, so every later call returns the same ID
     * for this install.
     */
    public String getClientId() {
        SharedPreferences pref = context.getSharedPreferences("clientInfo", Context.MODE_PRIVATE);
        if (!pref.contains("clientId"))
            pref.edit().putString("clientId", java.util.UUID.randomUUID().toString()).apply();
        return pref.getString("clientId", "");
    }

    /**
     * Each call returns a new Navigator bound to containerId, and it shares this App's activity.
     */
    public Navigator getNavigator(int containerId) {
        return new Navigator(containerId);
    }

    /**
     * Goes back in the fragment container that showFragment fills.
     */
    public class Navigator {
        private final int containerId;

        Navigator(int containerId) {
            this.containerId = containerId;
        }

        /**
         * Pops the back stack only while the container holds a fragment, so an empty container is
         * left alone.
         */
        public void back() {
            if (activity != null && activity.getSupportFragmentManager().findFragmentById(containerId) != null)
                activity.getSupportFragmentManager().popBackStack();
        }
    }

}
