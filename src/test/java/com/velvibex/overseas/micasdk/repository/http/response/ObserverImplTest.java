/*
 * Checks that ObserverImpl, bound to a BaseActivity, closes the loading dialog and shows the
 * reason in the activity's message dialog, both for a reply with a failing code and for a request
 * error, before calling the subclass's callback.
 */
package com.velvibex.overseas.micasdk.repository.http.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.repository.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObserverImplTest {
    /**
     * A bare BaseActivity with empty setup hooks, so the observer has an activity that owns the
     * loading and message dialogs.
     */
    public static class Page extends BaseActivity {
        @Override
        public void initLayout() {
        }

        @Override
        public void initViews() {
        }
    }

    private static String shownMsg(Page page) {
        return ((TextView) page.getMsgDialog().findViewById(R.id.tv_mts_msg_01)).getText().toString();
    }

    @Test
    public void failedReplyAndErrorShowWhyThenReachTheirCallbacks() {
        Page page = Robolectric.buildActivity(Page.class).setup().get();
        List<String> calls = new ArrayList<>();
        ObserverImpl<Response<User>> observer = new ObserverImpl<Response<User>>(page) {
            @Override
            protected void onResSuccess(Response<User> response) {
                calls.add("success");
            }

            @Override
            protected void onResFail(Response<User> response) {
                calls.add("fail " + response.getCode());
            }

            @Override
            protected void onReqError(Throwable e) {
                calls.add("error");
            }
        };

        // The loading dialog is shown first so the test can see the observer close it.
        page.getLoadingDialog().show();
        // A reply with code 10003 goes to onResFail, and its msg is shown as the message text.
        observer.onNext(new Gson().fromJson("{\"code\":10003,\"msg\":\"Wrong password\",\"data\":null}",
                new TypeToken<Response<User>>() {
                }.getType()));
        assertEquals(List.of("fail 10003"), calls);
        assertEquals("Wrong password", shownMsg(page));
        assertFalse(page.getLoadingDialog().isShowing());

        // An exception goes to onReqError and shows the network-check string instead of the
        // exception's message.
        observer.onError(new IOException("no route"));
        assertEquals(List.of("fail 10003", "error"), calls);
        assertEquals(page.getString(R.string.mts_need_check_net_setting), shownMsg(page));
    }
}
