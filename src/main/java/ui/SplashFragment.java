/*
 * Splash screen fragment that finds an ad view and a type-writer view in rootView during
 * setupViews and returns them through getters; it builds no toolbar and ignores clicks.
 */
package ui;

import Custom.TypeWriterView;

import android.view.View;

import com.google.android.gms.ads.AdView;
import com.me.fastnet.vpn.R;

public class SplashFragment extends BaseFragment {
    private AdView adView;
    private TypeWriterView typeWriter;

    @Override
    public int getLayoutId() {
        return R.layout.frg_splash;
    }

    /**
     * Both fields stay null, and so do their getters, until this runs.
     */
    @Override
    public void setupViews() {
        adView = (AdView)rootView.findViewById(R.id.adViewSplash);
        typeWriter = (TypeWriterView)rootView.findViewById(R.id.typeWriterViewSplash);


    }

    @Override
    public void onViewDestroyed() {

    }

    public AdView getAdView() {
        return adView;
    }

    public TypeWriterView getTypeWriter() {
        return typeWriter;
    }

    @Override
    public void onClick(View view) {

    }
}
