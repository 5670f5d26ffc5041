package com.velvibex.overseas.micasdk.repository.http.response;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;

import java.lang.ref.WeakReference;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Ends an SDK request on its page: the page's loading dialog goes away, a failed reply shows its
 * msg and an error the check-network message, before the matching callback. Nothing runs once the
 * page is gone.
 */
public abstract class ObserverImpl<T extends Response<?>> implements Observer<T> {
    private final WeakReference<BaseActivity> wrActivity;

    public ObserverImpl(BaseActivity activity) {
        wrActivity = new WeakReference<>(activity);
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        BaseActivity activity = wrActivity.get();
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }
        activity.getLoadingDialog().dismiss();
        if (t.isSuccess()) {
            onResSuccess(t);
        } else {
            activity.getMsgDialog().show(String.valueOf(t.getMsg()));
            onResFail(t);
        }
    }

    @Override
    public void onError(Throwable e) {
        BaseActivity activity = wrActivity.get();
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }
        activity.getLoadingDialog().dismiss();
        activity.getMsgDialog().show(activity.getString(R.string.mts_need_check_net_setting));
        onReqError(e);
    }

    @Override
    public void onComplete() {
        BaseActivity activity = wrActivity.get();
        if (ActivityU.isActivityValid(activity)) {
            activity.getLoadingDialog().dismiss();
        }
    }

    protected abstract void onResSuccess(T t);

    protected abstract void onResFail(T t);

    protected abstract void onReqError(Throwable e);
}
