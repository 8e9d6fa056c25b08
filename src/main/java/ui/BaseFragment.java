/*
 * onCreateView inflates the layout, lets the subclass find its views, and registers this fragment
 * as click listener on each clickable view in the tree. Only after that does it attach and
 * initialize the presenter, so the presenter sees views that are already found and wired.
 * onDestroyView runs the subclass hook before the framework tears the view down.
 */
package ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.main.BasePresenter;
import screen.BaseActivity;

/**
 * A screen: inflates its layout, looks up its views, takes the clicks of its clickable views and
 * hands itself to its presenter.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected View rootView;
    /**
     * Public so Screens can set it; when it is null the fragment still shows, but nothing is
     * attached.
     */
    public BasePresenter presenter;

    public abstract int getLayoutId();

    public abstract void setupViews();

    public abstract void onViewDestroyed();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        setupViews();
        listenToClicks(rootView);
        if (presenter != null) {
            presenter.attachView((BaseActivity) getActivity(), rootView, this);
            presenter.initialize();
        }
        return rootView;
    }

    private void listenToClicks(View view) {
        // A view that already has a listener keeps it, so setupViews can claim clicks first.
        if (view.isClickable() && !view.hasOnClickListeners())
            view.setOnClickListener(this);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                listenToClicks(((ViewGroup) view).getChildAt(i));
    }

    @Override
    public void onDestroyView() {
        onViewDestroyed();
        super.onDestroyView();
    }
}
