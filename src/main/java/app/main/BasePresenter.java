package app.main;

import android.view.View;

import screen.BaseActivity;
import ui.BaseFragment;

/**
 * A screen's logic. BaseFragment attaches it once its views exist, then initializes it.
 */
public abstract class BasePresenter {
    protected BaseActivity host;
    protected BaseFragment fragment;

    public void attachView(BaseActivity host, View root, BaseFragment fragment) {
        this.host = host;
        this.fragment = fragment;
    }

    public void initialize() {
    }
}
