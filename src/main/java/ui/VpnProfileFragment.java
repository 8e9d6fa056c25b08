/*
 * VPN profile screen fragment: setupViews finds twelve views in rootView and then builds the
 * toolbar with a back action. They are texts for country, upload, download, time, IP addresses and
 * connection type, their images, a details container and a no-connection container. Each getter
 * returns one of those views so other code can fill or show them; the fragment handles no clicks.
 */
package ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.me.fastnet.vpn.R;

import Custom.ToolbarBuilder;
import toolbar.ToolbarCallback;
import galdefen.polymorphy.alarm.cn.App;

public class VpnProfileFragment extends BaseFragment {
    private TextView countryText;
    private ImageView countryLogo;
    private TextView uploadText;
    private TextView downloadText;
    private TextView timeText;
    private ImageView ipImage;
    private TextView selfIpText;
    private ImageView selfIpImage;
    private TextView connectionTypeText;
    private TextView ipAddressText;
    /**
     * Nothing in this class sets the visibility of this container or of noConnectContainer.
     */
    private LinearLayout detailsContainer;
    private LinearLayout noConnectContainer;

    @Override
    public int getLayoutId() {
        return R.layout.frg_vpn_profile;
    }

    /**
     * Views are looked up before the toolbar is built; an id missing from frg_vpn_profile makes
     * findViewById return null, and the matching getter then returns null.
     */
    @Override
    public void setupViews() {
        connectionTypeText = (TextView)rootView.findViewById(R.id.txt_vpn_type_connection);
        ipAddressText = (TextView)rootView.findViewById(R.id.txt_vpn_ip_address);
        selfIpText = (TextView)rootView.findViewById(R.id.txt_vpn_ip_self_user_address);
        ipImage = (ImageView)rootView.findViewById(R.id.img_vpn_ip_address);
        selfIpImage = (ImageView)rootView.findViewById(R.id.img_vpn_ip_self_user_address);
        timeText = (TextView)rootView.findViewById(R.id.txt_vpn_time_connection);
        countryText = (TextView)rootView.findViewById(R.id.txt_country_name_connected_vpn);
        uploadText = (TextView)rootView.findViewById(R.id.txt_volume_upload_vpn);
        downloadText = (TextView)rootView.findViewById(R.id.txt_volume_download_vpn);
        countryLogo = (ImageView)rootView.findViewById(R.id.img_country_logo_connected_vpn);
        detailsContainer = (LinearLayout)rootView.findViewById(R.id.container_vpn_profile_details);
        noConnectContainer = (LinearLayout)rootView.findViewById(R.id.container_no_vpn_connect);


        // Same chain as the settings screen: title from the vpn_profile string, colorAccent
        // resolved through App's context, and the vpn_profile icon.
        ToolbarBuilder.getInstance().
                init(rootView,true,-1, -1).
                setTitle(App.getInstance().getContext().getString(R.string.vpn_profile)).
                setColor(android.support.v4.content.ContextCompat.getColor(App.getInstance().getContext(),R.color.colorAccent)).
                setIcon(R.drawable.vpn_profile).
                setCallback(new ToolbarCallback() {
                    // Empty, so no toolbar view gets a listener from this screen.
                    @Override
                    public void onViewsReady(TextView txtTitle, ImageView btnLeft, ImageView btnRight,ImageView rightIcon) {

                    }

                    // Back goes through the navigator App returns for the frame_activity_main
                    // container.
                    @Override
                    public void onBackClick() {
                        App.getInstance().getNavigator(R.id.frame_activity_main).back();

                    }
                });

    }

    @Override
    public void onViewDestroyed() {

    }

    /**
     * This and every getter below returns null if called before setupViews.
     */
    public TextView getCountryText() {
        return countryText;
    }

    public ImageView getCountryLogo() {
        return countryLogo;
    }

    public TextView getDownloadText() {
        return downloadText;
    }

    public TextView getUploadText() {
        return uploadText;
    }

    public TextView getTimeText() {
        return timeText;
    }

    public ImageView getIpImage() {
        return ipImage;
    }

    public TextView getSelfIpText() {
        return selfIpText;
    }

    public ImageView getSelfIpImage() {
        return selfIpImage;
    }

    public TextView getConnectionTypeText() {
        return connectionTypeText;
    }

    public TextView getIpAddressText() {
        return ipAddressText;
    }

    public LinearLayout getDetailsContainer() {
        return detailsContainer;
    }

    public LinearLayout getNoConnectContainer() {
        return noConnectContainer;
    }

    /**
     * Empty, so clicks routed here have no effect.
     */
    @Override
    public void onClick(View view) {

    }
}
