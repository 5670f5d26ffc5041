package com.velvibex.overseas.micasdk.repository.http;

import android.app.Activity;

import com.velvibex.baselib.utils.NetU;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * What the SDK's API clients share: the Retrofit service for a base URL, the fields every call
 * sends, and the threads (request on io, answer on main).
 */
public class RetrofitU {
    private static final OkHttpClient OK_HTTP_CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public static <T> T create(String baseUrl, Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(OK_HTTP_CLIENT)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }

    /**
     * The device uuid and the SDK language, sent with every call.
     */
    public static Map<String, String> commonFields(Activity activity) {
        Map<String, String> fields = new HashMap<>();
        fields.put("uuid", NetU.getAppUUID(activity));
        fields.put("lang", ConfigsHelper.getInstance().getLanguageCode(activity));
        return fields;
    }

    public static <T> Observable<T> ioToMain(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
