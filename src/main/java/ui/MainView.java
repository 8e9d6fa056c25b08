/*
 * Lets MainPresenter read and set the main button's text, state and colour, and reach the
 * animation, flag and ad views.
 */
package ui;

import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdView;

/**
 * What MainPresenter shows on the main screen.
 */
public interface MainView {
    String getButtonText();

    void setButtonText(String text);

    void setButtonEnabled(Boolean enable);

    void setButtonColor(int color);

    LottieAnimationView getLottieView();

    ImageView getFlagView();

    AdView getAdView();
}
