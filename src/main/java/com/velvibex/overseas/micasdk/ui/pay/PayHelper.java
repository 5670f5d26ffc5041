/*
 * Keeps one process-wide instance that holds the game activity weakly, one BillingClient and the
 * order currently being charged. initPay must run first: until it builds the client, connect goes
 * straight to its failure branch. A pay runs from startPay through goOnPay and createOrder to
 * connect and launchBilling, and Play's answer comes to onPurchasesUpdated. Each paid purchase
 * then goes to deliver for verifyOrder and consume. payingOrderId is what lets a verify or a Play
 * answer tell whether the game is still waiting on that order.
 */
package com.velvibex.overseas.micasdk.ui.pay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.ArrayMap;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.JsonObject;
import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSPayParamKey;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.config.enums.PayParamsKey;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.http.ApiClientPay;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;
import com.velvibex.overseas.micasdk.sdk.utils.CallbackDataCreateU;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;
import com.velvibex.overseas.micasdk.ui.FragPageEnum;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Pays through Google Play Billing on the game activity. A pay needs a logged-in user; in
 * Japanese the user's birth year and month are asked first. The order is made at the pay server,
 * Play charges it (the order id rides along as the purchase's profile id), and the purchase token
 * is verified at the pay server before the game hears PAY_SUCCESS, once per order (new_delivery).
 * Anything else ends with PAY_FAIL. Purchases Play holds and the game has not had yet are
 * verified on login and resume.
 */
public class PayHelper {
    private static final String PF_NAME = "mts_pay";
    /**
     * Joined with the user's openId, so each account answers the birthday question once on this
     * device; with openId u1 the key is birthday_u1.
     */
    private static final String KEY_BIRTHDAY = "birthday_";

    /**
     * Starts as a reference to null so get() is usable before initPay; initPay and startPay
     * replace it with the activity last passed.
     */
    private WeakReference<Activity> wrActivity = new WeakReference<>(null);
    private BillingClient billingClient;
    /**
     * The platform order Play is charging, until it answers.
     */
    private String payingOrderId;

    /**
     * Holder class: the instance is built on the first getInstance call, and class initialization
     * makes that happen once.
     */
    private static class SingleHolder {
        private static final PayHelper INSTANCE = new PayHelper();
    }

    public static PayHelper getInstance() {
        return SingleHolder.INSTANCE;
    }

    private PayHelper() {
    }

    /**
     * Ends the old client's connection before building the new one, so the replaced client is not
     * left connected. Nothing connects here; that waits for onActivityCreate, onUserLogin,
     * onActivityResume or a pay.
     */
    public void initPay(Activity activity) {
        wrActivity = new WeakReference<>(activity);
        if (billingClient != null) {
            billingClient.endConnection();
        }
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this::onPurchasesUpdated)
                .enablePendingPurchases()
                .build();
    }

    public void onActivityCreate() {
        connect(null, null);
    }

    public void onUserLogin() {
        // After login the connected client lists the purchases Play still holds, so one paid but
        // never verified in an earlier session is verified now.
        connect(this::deliverOwnedPurchases, null);
    }

    public void onActivityResume() {
        connect(this::deliverOwnedPurchases, null);
    }

    public void onActivityDestroy() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * Each MTSPayParamKey is matched to the PayParamsKey of the same name; a key with no such
     * constant makes valueOf throw IllegalArgumentException before any order is made.
     */
    public void startPay(Activity activity, ArrayMap<MTSPayParamKey, String> payParams) {
        wrActivity = new WeakReference<>(activity);
        HashMap<PayParamsKey, String> params = new HashMap<>();
        for (MTSPayParamKey key : payParams.keySet()) {
            params.put(PayParamsKey.valueOf(key.name()), payParams.get(key));
        }
        goOnPay(params);
    }

    /**
     * Checks the user, then orders and charges. Also how a pay held for the birthday page goes on.
     */
    public void goOnPay(HashMap<PayParamsKey, String> payParams) {
        Activity activity = wrActivity.get();
        // Without a usable activity no message can be shown, so the game only gets PAY_FAIL with
        // empty data.
        if (!ActivityU.isActivityValid(activity)) {
            payFail(null);
            return;
        }
        User user = UserHelper.getInstance().getUser(activity);
        if (user == null) {
            showMsg(activity.getString(R.string.mts_pay_need_login));
            payFail(null);
            return;
        }
        // startsWith lets both "ja" and "ja-JP" qualify. Only whether a birthday is stored
        // matters, not its value. The birthday page gets the same params, and this pay stops here.
        if (ConfigsHelper.getInstance().getLanguageCode(activity).startsWith("ja")
                && !sp(activity).contains(KEY_BIRTHDAY + user.getOpenId())) {
            FoundationActivity.startShow(activity, FragPageEnum.PAY_JAPAN_BIRTHDAY, payParams);
            return;
        }
        String productId = payParams.get(PayParamsKey.PRODUCT_ID);
        ApiClientPay.getInstance().createOrder(activity, user.getToken(), productId,
                payParams.get(PayParamsKey.AMOUNT), payParams.get(PayParamsKey.GAME_ORDER_ID),
                payParams.get(PayParamsKey.SERVER_ID), payParams.get(PayParamsKey.ROLE_ID),
                payParams.get(PayParamsKey.EXTRA))
                .subscribe(new PayObserver() {
                    @Override
                    public void onNext(Response<JsonObject> response) {
                        if (!response.isSuccess()) {
                            showMsg(response.getMsg());
                            payFail(null);
                            return;
                        }
                        // Assumes a successful response carries order_id in its data; its string
                        // value is the platform order id used from here on.
                        String orderId = response.getData().get("order_id").getAsString();
                        // Set before Play is reached, so a cancel or error arriving in
                        // onPurchasesUpdated can be tied to this order.
                        payingOrderId = orderId;
                        // Play is reached only once the client is ready; a failed setup ends the
                        // pay through onBillingFail with this order id.
                        connect(() -> launchBilling(productId, orderId), () -> onBillingFail(orderId));
                    }

                    @Override
                    public void onError(Throwable e) {
                        showMsg(null);
                        payFail(null);
                    }
                });
    }

    /**
     * Saves the current user's birthday, asked before paying in Japanese.
     */
    public void saveBirthday(Context context, int year, int month) {
        User user = UserHelper.getInstance().getUser(context);
        if (user != null) {
            // Stored as year-month without padding, so 1990 and 7 give "1990-7"; with no logged-in
            // user nothing is saved.
            sp(context).edit().putString(KEY_BIRTHDAY + user.getOpenId(), year + "-" + month).apply();
        }
    }

    /**
     * Tells the game the pay failed: with the order id once an order exists, else empty.
     */
    public void payFail(String orderId) {
        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.PAY_FAIL,
                orderId == null ? CallbackDataCreateU.emptyData() : CallbackDataCreateU.payOrderIdData(orderId));
    }

    /**
     * There are three cases. With no client, onFail runs at once; with a ready client, onReady
     * runs at once; otherwise startConnection runs one of them according to the setup result code.
     * Either runnable may be null, meaning nothing to do for that outcome.
     */
    private void connect(Runnable onReady, Runnable onFail) {
        if (billingClient == null) {
            if (onFail != null) {
                onFail.run();
            }
            return;
        }
        if (billingClient.isReady()) {
            if (onReady != null) {
                onReady.run();
            }
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Runnable next = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ? onReady : onFail;
                if (next != null) {
                    next.run();
                }
            }

            // A drop is only logged; isReady is then false, so the next connect call starts a new
            // connection.
            @Override
            public void onBillingServiceDisconnected() {
                LogU.e("billing service disconnected");
            }
        });
    }

    private void launchBilling(String productId, String orderId) {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build()))
                .build();
        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            Activity activity = wrActivity.get();
            // A failed query, an unknown product id (empty list) or a gone activity each end the
            // pay with this order id.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                    || productDetailsList.isEmpty() || !ActivityU.isActivityValid(activity)) {
                onBillingFail(orderId);
                return;
            }
            // deliver reads the order id back through getAccountIdentifiers, which is how a
            // purchase is matched to its order.
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetailsList.get(0)).build()))
                    .setObfuscatedProfileId(orderId)
                    .build();
            // An OK here only means the sheet opened; the outcome arrives later in
            // onPurchasesUpdated.
            if (billingClient.launchBillingFlow(activity, flowParams).getResponseCode() != BillingClient.BillingResponseCode.OK) {
                onBillingFail(orderId);
            }
        });
    }

    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Any non-OK result, such as a user cancel, and an OK with a null list both fail the order
        // being paid, if there is one.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                deliver(purchase);
            }
        } else if (payingOrderId != null) {
            onBillingFail(payingOrderId);
        }
    }

    private void onBillingFail(String orderId) {
        // Clearing first means a later verify of this order finds it no longer paying and does not
        // send a second PAY_FAIL.
        payingOrderId = null;
        Activity activity = wrActivity.get();
        if (ActivityU.isActivityValid(activity)) {
            showMsg(activity.getString(R.string.mts_pay_fail));
        }
        payFail(orderId);
    }

    private void deliverOwnedPurchases() {
        // Consumed purchases are no longer returned by Play, so this lists only those still held,
        // and each goes to deliver.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (billingResult, purchases) -> {
                    for (Purchase purchase : purchases) {
                        deliver(purchase);
                    }
                });
    }

    /**
     * Verifies a paid purchase at the pay server, then consumes it so it can be bought again. The
     * game hears PAY_SUCCESS only for the first verify of an order.
     */
    private void deliver(Purchase purchase) {
        Activity activity = wrActivity.get();
        String orderId = purchase.getAccountIdentifiers() == null ? null
                : purchase.getAccountIdentifiers().getObfuscatedProfileId();
        // Pending purchases, purchases without a profile id and calls with a gone activity return
        // here. A pending one is picked up by a later resume or login once Play marks it
        // PURCHASED.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || orderId == null
                || !ActivityU.isActivityValid(activity)) {
            return;
        }
        ApiClientPay.getInstance().verifyOrder(activity, orderId, purchase.getPurchaseToken())
                .subscribe(new PayObserver() {
                    @Override
                    public void onNext(Response<JsonObject> response) {
                        // Runs before the result is looked at, so the paying order is cleared
                        // whether the verify passed or not.
                        boolean isPaying = endPaying(orderId);
                        if (!response.isSuccess()) {
                            LogU.e("verify order %s fail: %s", orderId, response.getMsg());
                            // A failed verify of an older held purchase is only logged; PAY_FAIL
                            // goes out only for the order the game is waiting on.
                            if (isPaying) {
                                payFail(orderId);
                            }
                            return;
                        }
                        // Consumes only after the server has accepted the token. The result is
                        // just logged, and an unconsumed purchase comes back on the next
                        // owned-purchase query for another verify.
                        billingClient.consumeAsync(ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken()).build(),
                                (result, token) -> LogU.d("consume %s: %s", orderId, result.getResponseCode()));
                        // The server decides repeats: the first verify of an order gives
                        // new_delivery 1 and the game hears PAY_SUCCESS. A later verify of the
                        // same order, say after a failed consume, gives another value, and the
                        // game hears nothing.
                        if (response.getData().get("new_delivery").getAsInt() == 1) {
                            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.PAY_SUCCESS,
                                    CallbackDataCreateU.payOrderIdData(orderId));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Play still holds the purchase: it is verified again on the next resume or login.
                        LogU.e("verify order %s error: %s", orderId, e.getMessage());
                        if (endPaying(orderId)) {
                            payFail(orderId);
                        }
                    }
                });
    }

    /**
     * True when orderId is the order being paid; from now on it is not.
     */
    private boolean endPaying(String orderId) {
        // A null payingOrderId gives false; orderId is not null here because deliver returns early
        // on a null one.
        boolean isPaying = orderId.equals(payingOrderId);
        if (isPaying) {
            payingOrderId = null;
        }
        return isPaying;
    }

    /**
     * Shows msg on the game activity; null shows the check-network message.
     */
    private void showMsg(String msg) {
        Activity activity = wrActivity.get();
        if (ActivityU.isActivityValid(activity)) {
            InterfaceImplHelper.getInstance().newMsgDialog(activity)
                    .show(msg == null ? activity.getString(R.string.mts_need_check_net_setting) : msg);
        }
    }

    private static SharedPreferences sp(Context context) {
        // The application context is used so the preferences are not tied to the activity passed
        // in.
        return context.getApplicationContext().getSharedPreferences(PF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Fills in the Observer methods the pay calls do not use, so each caller writes only onNext
     * and onError.
     */
    private abstract static class PayObserver implements Observer<Response<JsonObject>> {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onComplete() {
        }
    }
}
