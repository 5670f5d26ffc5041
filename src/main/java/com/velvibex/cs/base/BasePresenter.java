package com.velvibex.cs.base;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.cs.R;
import com.velvibex.cs.repository.http.response.Response;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Works for one screen, which is its view (V). The screen's requests end when it is destroyed.
 */
public abstract class BasePresenter<V> {
    private BaseBindPActivity activity;
    private final CompositeDisposable disposables = new CompositeDisposable();

    void attach(BaseBindPActivity activity) {
        this.activity = activity;
    }

    void detach() {
        activity = null;
        disposables.clear();
    }

    protected BaseBindPActivity getActivity() {
        return activity;
    }

    @SuppressWarnings("unchecked")
    protected V getView() {
        return (V) activity;
    }

    /**
     * Runs a request for the screen: success hands on the data; a failed reply shows its msg and a
     * failed request the check-network notice, then onFail.
     */
    protected <T> Disposable request(Observable<Response<T>> call, OnResult<T> onResult) {
        Disposable disposable = call.subscribe(response -> {
            if (response.isSuccess()) {
                onResult.onSuccess(response.getData());
            } else {
                showMsg(response.getMsg());
                onResult.onFail();
            }
        }, e -> {
            showMsg(activity.getString(R.string.mts_cs_need_check_net_setting));
            onResult.onFail();
        });
        disposables.add(disposable);
        return disposable;
    }

    private void showMsg(String msg) {
        if (ActivityU.isActivityValid(activity)) {
            new MsgDialog(activity).show(String.valueOf(msg));
        }
    }

    /**
     * Called once the screen's views are set up.
     */
    public abstract void load();

    protected interface OnResult<T> {
        void onSuccess(T data);

        default void onFail() {
        }
    }
}
