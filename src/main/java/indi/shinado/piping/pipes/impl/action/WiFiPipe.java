/*
 * Shows a console overlay with a Wi-Fi on/off switch and a list of nearby networks, and joins a
 * network the user picks. doExecute inflates the overlay and registers a receiver for connectivity
 * and scan broadcasts, which closing the overlay unregisters. After the location permission
 * request returns, the switch is synced and a scan starts. Scan broadcasts fill the shared
 * adapter, which keeps one row per SSID and colors the connected network. Tapping a row opens a
 * password dialog that adds and enables the network. setContext must run before doExecute, because
 * every Wi-Fi call goes through the manager it stores.
 */
package indi.shinado.piping.pipes.impl.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.ss.aris.open.console.impl.AdvanceConsole;
import com.ss.aris.open.console.impl.PermissionCallback;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.action.SimpleActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.SearchableName;
import com.ss.berris.DialogProvider;

import indi.shinado.piping.pipes.R;

import java.util.Iterator;
import java.util.List;

public class WiFiPipe extends SimpleActionPipe {
    /**
     * Both status views are taken from the most recently inflated overlay, so the receiver and
     * setWifiEnabled always act on the latest one.
     */
    private View loadingView;
    private View wifiNotAvailableView;
    /**
     * Built once per pipe and reused by every overlay, so rows from an earlier run stay until the
     * switch is turned off and clears them.
     */
    private WiFiPipe.WifiListAdapter adapter;
    private WifiManager wifiManager;

    public WiFiPipe(int id) {
        super(id);
        this.adapter = new WiFiPipe.WifiListAdapter(R.layout.item_wifi);
    }

    public void setContext(Context context, String extra) {
        super.setContext(context, extra);
        // Taken from the application context, so the manager is not tied to the caller's context;
        // it stays null until this runs.
        this.wifiManager = (WifiManager)context.getApplicationContext().getSystemService("wifi");
    }

    protected void doExecute(Pipe pipe, BasePipe.OutputCallback callback) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.layout_wifi, null);
        this.loadingView = view.findViewById(R.id.wifi_loading);
        this.wifiNotAvailableView = view.findViewById(R.id.wifi_not_available);
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        // Orientation 1 is vertical, and the list is not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context, 1, false));
        recyclerView.setAdapter(this.adapter);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Looks up the tapped row's SSID and opens the password dialog for it.
                WiFiPipe.this.tryJoin(((WiFiPipe.WifiScanItem)WiFiPipe.this.adapter.getItem(position)).getSsid());
            }
        });
        final Switch toggle = (Switch)view.findViewById(R.id.toggle);
        ((AdvanceConsole)this.console).displayOverlay(view, pipe, 220, 270, new AdvanceConsole.ViewEventCallback() {
            public void onFocusChange(boolean hasFocus) {
            }

            public boolean onViewClosed() {
                try {
                    // Unregistering a receiver that is not registered throws
                    // IllegalArgumentException; catching and logging it lets the overlay close
                    // anyway.
                    WiFiPipe.this.context.unregisterReceiver(WiFiPipe.this.mWifiScanReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }
        });
        // Listens for both connectivity changes, to re-highlight the joined network, and finished
        // scans, to fill the list.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.SCAN_RESULTS");
        this.context.registerReceiver(this.mWifiScanReceiver, filter);
        // The callback ignores the granted flag, so setup runs whether or not the permission was
        // given; it only controls what the scan is allowed to return.
        this.console.requestPermission(new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, new PermissionCallback() {
            public void onPermissionResult(boolean granted, boolean never_ask_again) {
                WifiInfo info;
                // With no manager, nothing below runs: the switch keeps no listener and the status
                // views stay as inflated.
                if (WiFiPipe.this.wifiManager != null) {
                    //highlight the network that is already connected
                    info = WiFiPipe.this.wifiManager.getConnectionInfo();
                    // The highlight is skipped when the SSID is empty, so only a usable
                    // SSID gets highlighted.
                    if(info != null && !TextUtils.isEmpty(info.getSSID())){
                        String ssid = info.getSSID();
                        adapter.highlightSsid(ssid);
                    }

                    //sync the toggle with the current wifi state
                    boolean enabled = WiFiPipe.this.wifiManager.isWifiEnabled();
                    // The switch is set before its listener is attached, so this initial sync does
                    // not call wifiManager.setWifiEnabled.
                    toggle.setChecked(enabled);
                    // Starts the first scan, or shows the unavailable view, to match the current
                    // state.
                    setWifiEnabled(enabled);

                    toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Turns the radio on or off, then updates the views to match right
                            // away instead of waiting for a broadcast.
                            WiFiPipe.this.wifiManager.setWifiEnabled(isChecked);
                            WiFiPipe.this.setWifiEnabled(isChecked);
                        }
                    });
                }
            }
        });
    }

    /**
     * When enabled, starts a scan and shows the loading view, which the SCAN_RESULTS branch hides
     * once results arrive. When disabled, empties the list and shows the unavailable view.
     */
    private void setWifiEnabled(boolean enabled) {
        if (enabled) {
            this.wifiManager.startScan();
            loadingView.setVisibility(View.VISIBLE);
            wifiNotAvailableView.setVisibility(View.GONE);
        } else {
            adapter.clear();
            loadingView.setVisibility(View.GONE);
            wifiNotAvailableView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the network built by createWifiConfig and switches the device to it.
     */
    private void join(String id, String pwd) {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = String.format("\"%s\"", id);
        wifiConfig.wepKeys[0] = "\"" + pwd + "\"";
        wifiConfig.wepTxKeyIndex = 0;
        wifiConfig.allowedKeyManagement.set(0);
        wifiConfig.allowedGroupCiphers.set(0);
        wifiConfig.preSharedKey = "\"" + pwd + "\"";
        wifiConfig.allowedKeyManagement.set(0);
        int netId = this.wifiManager.addNetwork(this.createWifiConfig(id, pwd));
        // Passing true to enableNetwork disables the other saved networks, so the later reconnect
        // goes to the new network.
        this.wifiManager.disconnect();
        this.wifiManager.enableNetwork(netId, true);
        this.wifiManager.reconnect();
    }

    /**
     * Every allowed-set is cleared first, so only the bits set below apply. The SSID and key are
     * wrapped in double quotes, the form WifiConfiguration uses for text values: id Home and pwd
     * secret become "Home" and "secret" with the quotes included.
     */
    private WifiConfiguration createWifiConfig(String id, String pwd) {
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.SSID = "\"" + id + "\"";
        config.preSharedKey = "\"" + pwd + "\"";
        // Marks the network as hidden, so the device also probes for it when the SSID is not being
        // broadcast.
        config.hiddenSSID = true;
        config.allowedAuthAlgorithms.set(0);
        config.allowedGroupCiphers.set(2);
        config.allowedKeyManagement.set(1);
        config.allowedPairwiseCiphers.set(1);
        config.allowedGroupCiphers.set(3);
        config.allowedPairwiseCiphers.set(2);
        config.status = 2;
        return config;
    }

    /**
     * Shared by all overlays of this pipe, which is why onViewClosed unregisters this exact
     * instance.
     */
    private final BroadcastReceiver mWifiScanReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            WifiManager manager = WiFiPipe.this.wifiManager;
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                 if(connManager != null){
                     NetworkInfo info = connManager.getActiveNetworkInfo();
                     // Highlights only when the active network is Wi-Fi, so a switch to mobile
                     // data changes nothing.
                     if(info != null && info.getType() == ConnectivityManager.TYPE_WIFI){
                         if (manager != null) {
                             // getSSID returns the name in quotes; highlightSsid removes them
                             // before comparing with scan rows.
                             String ssid = manager.getConnectionInfo().getSSID();
                             adapter.highlightSsid(ssid);
                         }
                     }
                 }

            }

            if ("android.net.wifi.SCAN_RESULTS".equals(action) && manager != null) {
                List<ScanResult> results = manager.getScanResults();
                Iterator iterator = results.iterator();

                // Walks the results and skips each entry with an empty SSID; when the iterator
                // runs out, it hides the loading view and returns, even if no result was added.
                while(true) {
                    ScanResult result;
                    do {
                        if (!iterator.hasNext()) {
                            loadingView.setVisibility(View.GONE);
                            return;
                        }

                        result = (ScanResult)iterator.next();
                    } while(result.SSID.isEmpty());

                    // addItem drops any result whose SSID is already listed, so several access
                    // points sharing one name give one row.
                    adapter.addItem(new WifiScanItem(result));
                }
            }

        }
    };

    /**
     * Requires the context to implement DialogProvider; the cast fails with ClassCastException if
     * it does not.
     */
    private void tryJoin(final String ssid) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        final View dialogView = inflater.inflate(R.layout.dialog_join_wifi, null);
        TextView wifiId = (TextView)dialogView.findViewById(R.id.wifi_id);
        wifiId.setText(context.getString(R.string.connect_to, ssid));
        ((DialogProvider)this.context).createViewDialogWithButton(dialogView, "CONNECT", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                TextView tv = (TextView)dialogView.findViewById(R.id.wifi_pwd);
                // The password is read when CONNECT is clicked; an empty field gives an empty
                // quoted key.
                String pwd = tv.getText().toString();
                WiFiPipe.this.join(ssid, pwd);
            }
        });
    }

    public int resolveDefaultIcon(Pipe item) {
        return R.drawable.ic_p_wifi;
    }

    public SearchableName getSearchable() {
        // Splits the name into the search tokens wi and fi.
        return new SearchableName(new String[]{"wi", "fi"});
    }

    public String getDisplayName() {
        return "WiFi";
    }

    /**
     * Rows are WifiScanItem objects that are compared by SSID, so contains and indexOf on mData
     * match by name alone.
     */
    private class WifiListAdapter extends BaseQuickAdapter {
        /**
         * Stored without quotes; it stays null until the first highlight, and equals(null) is
         * false, so no row is colored before then.
         */
        private String lastSsid = null;

        public WifiListAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            this.bindItem(helper, (WiFiPipe.WifiScanItem)item);
        }

        protected void bindItem(BaseViewHolder holder, WiFiPipe.WifiScanItem item) {
            holder.setText(R.id.wifi_id, item.getSsid());
            // -1 is opaque white. Multiplying by white leaves the icon as drawn, while the
            // connected row gets blue text and a blue-tinted icon.
            int color = -1;
            if (item.getSsid().equals(this.lastSsid)) {
                color = WiFiPipe.this.context.getResources().getColor(R.color.blue);
            }

            holder.setTextColor(R.id.wifi_id, color);
            ImageView imageView = (ImageView)holder.getView(R.id.wifi_icon);
            imageView.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }

        public void addItem(WiFiPipe.WifiScanItem item) {
            // contains relies on WifiScanItem.equals, so a second item with the same SSID is
            // ignored.
            if (!this.mData.contains(item)) {
                // Calls super.addData, not this.addData, because the override below routes back to
                // addItem and would otherwise recurse.
                super.addData(item);
            }

        }

        void highlightSsid(String ssid) {
            // For example, a value of "Home" with the quotes becomes Home, which matches the
            // unquoted ScanResult.SSID.
            ssid = ssid.replace("\"", "");
            this.lastSsid = ssid;
            // A key built from the name alone is enough to find the row, since equals compares
            // only SSIDs.
            WiFiPipe.WifiScanItem searchKey = new WiFiPipe.WifiScanItem(this.lastSsid);
            int index = this.mData.indexOf(searchKey);
            if (index >= 0) {
                // Only the matching row is rebound, and bindItem colors it against lastSsid.
                this.notifyItemChanged(index);
            }

        }

        @Override
        public void addData(Object data) {
            this.addItem((WiFiPipe.WifiScanItem)data);
        }
    }

    /**
     * Either wraps a scan result or, for lookup keys, holds only a name.
     */
    class WifiScanItem {
        ScanResult scanResult;
        /**
         * Starts empty, so an item built from a ScanResult never reads it.
         */
        private String fallbackSsid = "";

        WifiScanItem(ScanResult result) {
            this.scanResult = result;
        }

        WifiScanItem(String ssid) {
            this.fallbackSsid = ssid;
        }

        String getSsid() {
            return this.scanResult == null ? this.fallbackSsid : this.scanResult.SSID;
        }

        /**
         * Equality uses only the SSID; the signal and other scan fields are ignored.
         */
        public boolean equals(Object obj) {
            boolean equals = false;
            if (obj instanceof WiFiPipe.WifiScanItem) {
                equals = ((WiFiPipe.WifiScanItem)obj).getSsid().equals(this.getSsid());
            }

            return equals;
        }
    }
}
