/*
 * Reaches the customer-service server through Retrofit. getInstance keeps one OkHttp/Retrofit
 * client per base URL read from CSConfig. Each call method adds the token and game_channel_id
 * fields from common(), gets an Observable from CSApiService, and moves delivery to the main
 * thread in onMain. Uploads alone go to CSConfig's upload URL instead of the base URL.
 */
package com.velvibex.cs.repository.http;

import com.google.gson.JsonObject;
import com.velvibex.cs.config.CSConfig;
import com.velvibex.cs.repository.http.response.Response;
import com.velvibex.cs.repository.modle.PMessage;
import com.velvibex.cs.repository.modle.PMessagePage;
import com.velvibex.cs.repository.modle.ProblemInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Customer-service calls on CSConfig's server, for the signed-in user. Requests run on the io
 * thread, answers arrive on the main thread.
 */
public class ApiClientCS {
    /**
     * The shared client, replaced whenever CSConfig's base URL changes.
     */
    private static ApiClientCS instance;
    /**
     * The URL the service was built on, compared in getInstance.
     */
    private final String baseUrl;
    private final CSApiService service;

    private ApiClientCS(String baseUrl) {
        this.baseUrl = baseUrl;
        // Waits 15 s to connect and 30 s to read each reply.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        // The relative paths in CSApiService resolve against baseUrl, which Retrofit requires to
        // end in "/". createWithScheduler makes every call subscribe on Schedulers.io.
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(CSApiService.class);
    }

    /**
     * The client of CSConfig's server, made again when the SDK set another one.
     */
    public static synchronized ApiClientCS getInstance() {
        // A check and swap under the class lock: a new base URL from CSConfig.init builds a new
        // client, while the same URL keeps the old one.
        if (instance == null || !instance.baseUrl.equals(CSConfig.getCsBaseUrl())) {
            instance = new ApiClientCS(CSConfig.getCsBaseUrl());
        }
        return instance;
    }

    private static Map<String, String> common() {
        // A fresh map for each call, so each request sends the token and channel id that CSConfig
        // holds at that moment.
        Map<String, String> fields = new HashMap<>();
        fields.put("token", CSConfig.getUserToken());
        fields.put("game_channel_id", CSConfig.getGameChannelId());
        return fields;
    }

    private static <T> Observable<T> onMain(Observable<T> observable) {
        // Only delivery moves to the main thread and the request stays on io, so callers may touch
        // views in their callbacks.
        return observable.observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Response<ProblemInfo>> submitProblem(String content, long happenTimeS, String steps, List<String> picUrls) {
        return onMain(service.submitProblem(common(), content, happenTimeS, steps, picUrls));
    }

    public Observable<Response<ProblemInfo>> getCurrentProblem() {
        return onMain(service.getCurrentProblem(common()));
    }

    public Observable<Response<PMessagePage>> getPreviousMsgList(long byMsgId) {
        return onMain(service.getPreviousMsgList(common(), byMsgId));
    }

    public Observable<Response<PMessagePage>> getNewMsgList(long afterMsgId) {
        return onMain(service.getNewMsgList(common(), afterMsgId));
    }

    public Observable<Response<PMessage>> sendMsg(int type, String content) {
        return onMain(service.sendMsg(common(), type, content));
    }

    public Observable<Response<ProblemInfo>> submitScore(int score) {
        return onMain(service.submitScore(common(), score));
    }

    public Observable<Response<ProblemInfo>> closeProblem(long problemId) {
        return onMain(service.closeProblem(common(), problemId));
    }

    /**
     * Uploads a JPEG picture to CSConfig's upload server; data {"url": its URL}.
     */
    public Observable<Response<JsonObject>> upload(File picFile) {
        // A form part named "file" under the file's own name; OkHttp reads the file's bytes when
        // the request body is written.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", picFile.getName(),
                RequestBody.create(MediaType.parse("image/jpeg"), picFile));
        // @Url replaces the base URL with this full one, so the upload goes to the upload server;
        // "upload" is appended directly, so that URL must end in "/".
        return onMain(service.upload(CSConfig.getCsOssUrl() + "upload", part));
    }
}
