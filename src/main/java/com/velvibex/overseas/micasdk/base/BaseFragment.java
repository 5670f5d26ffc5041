/*
 * Requires a BaseActivity host, kept in onAttach for the page and its presenters; the optional
 * onCreateView hook gets the inflated root before initViews runs.
 */
package com.velvibex.overseas.micasdk.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * One SDK page. The view is inflated from layoutRId(), then initViews, setViewsEvent and loadData
 * run in that order.
 */
public abstract class BaseFragment extends Fragment {
    protected View rootView;
    protected BaseActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a BaseActivity; BasePresenter.getActivity
        // reads this field.
        activity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(layoutRId(), container, false);
        // The hook sees rootView already set and runs before initViews, so subclasses can prepare
        // views there.
        onCreateView(inflater, container, savedInstanceState, rootView);
        initViews();
        setViewsEvent();
        loadData();
        return rootView;
    }

    protected abstract int layoutRId();

    protected void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View rootView) {
    }

    protected abstract void initViews();

    protected abstract void setViewsEvent();

    protected abstract void loadData();
}
