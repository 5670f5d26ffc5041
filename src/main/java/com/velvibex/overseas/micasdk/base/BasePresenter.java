package com.velvibex.overseas.micasdk.base;

/**
 * Works for one page: the fragment it is attached to is its view (V) and supplies the activity.
 */
public abstract class BasePresenter<V> {
    private BaseFragment fragment;

    void attach(BaseFragment fragment) {
        this.fragment = fragment;
    }

    void detach() {
        fragment = null;
    }

    protected BaseActivity getActivity() {
        return fragment == null ? null : fragment.activity;
    }

    protected BaseFragment getFragment() {
        return fragment;
    }

    @SuppressWarnings("unchecked")
    protected V getView() {
        return (V) fragment;
    }

    /**
     * Called once the page's views are set up.
     */
    public abstract void load();
}
