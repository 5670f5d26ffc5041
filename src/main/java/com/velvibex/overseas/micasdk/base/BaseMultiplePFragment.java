/*
 * Attaches every presenter before super.onCreateView, so code run from initViews, setViewsEvent
 * and loadData can already reach them. load is then called on each, in list order, only after the
 * views exist. onDetach detaches them all.
 */
package com.velvibex.overseas.micasdk.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A page with several presenters, each made and attached before the views are set up.
 */
public abstract class BaseMultiplePFragment extends BaseFragment {
    private List<BasePresenter> presenters;

    public abstract List<BasePresenter> initPresenter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initPresenter must not return null; an empty list simply means no presenters.
        presenters = initPresenter();
        for (BasePresenter presenter : presenters) {
            presenter.attach(this);
        }
        View view = super.onCreateView(inflater, container, savedInstanceState);
        for (BasePresenter presenter : presenters) {
            presenter.load();
        }
        return view;
    }

    @Override
    public void onDetach() {
        // Still null if onCreateView never ran, as when the fragment detaches before its view is
        // made.
        if (presenters != null) {
            for (BasePresenter presenter : presenters) {
                presenter.detach();
            }
        }
        super.onDetach();
    }
}
