package com.velvibex.cs.base;

import android.os.Bundle;

/**
 * A customer-service screen with its presenter. onCreate builds it in this order: presenter,
 * layout (the picture helper registers its result launchers there, which must happen before the
 * screen starts), views, view events, data.
 */
public abstract class BaseBindPActivity extends BaseActivity {
    private BasePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = initPresenter();
        presenter.attach(this);
        initLayout();
        initViews();
        setViewsEvent();
        loadData();
    }

    public abstract BasePresenter initPresenter();

    public abstract void initLayout();

    public abstract void initViews();

    public abstract void setViewsEvent();

    public abstract void loadData();

    @Override
    protected void onDestroy() {
        presenter.detach();
        super.onDestroy();
    }
}
