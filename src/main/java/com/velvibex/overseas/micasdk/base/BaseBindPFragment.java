package com.velvibex.overseas.micasdk.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page with one presenter. The presenter is made and attached before the views are set up.
 */
public abstract class BaseBindPFragment extends BaseFragment {
    private BasePresenter presenter;

    public abstract BasePresenter initPresenter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        presenter = initPresenter();
        presenter.attach(this);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        presenter.load();
        return view;
    }

    @Override
    public void onDetach() {
        if (presenter != null) {
            presenter.detach();
        }
        super.onDetach();
    }
}
