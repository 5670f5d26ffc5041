/*
 * Declares the customer-service endpoints for Retrofit. Each form call posts the common fields
 * plus its own fields, form-urlencoded, to a path under the base URL, and yields a Response
 * envelope. Two message calls page through the chat from either end by message id. upload alone is
 * multipart and takes its full URL at call time.
 */
package com.velvibex.cs.repository.http;

import com.google.gson.JsonObject;
import com.velvibex.cs.repository.http.response.Response;
import com.velvibex.cs.repository.modle.PMessage;
import com.velvibex.cs.repository.modle.PMessagePage;
import com.velvibex.cs.repository.modle.ProblemInfo;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * The customer-service server. common = the fields every call sends (token, game_channel_id).
 */
public interface CSApiService {
    @FormUrlEncoded
    @POST("problem/submit")
    Observable<Response<ProblemInfo>> submitProblem(@FieldMap Map<String, String> common,
                                                    @Field("content") String content,
                                                    @Field("happen_time") long happenTimeS,
                                                    @Field("steps") String steps,
                                                    @Field("pics") List<String> picUrls);

    /**
     * Sends only the common fields.
     */
    @FormUrlEncoded
    @POST("problem/current")
    Observable<Response<ProblemInfo>> getCurrentProblem(@FieldMap Map<String, String> common);

    /**
     * Newest first, messages older than byMsgId (0: the newest page).
     */
    @FormUrlEncoded
    @POST("msg/history")
    Observable<Response<PMessagePage>> getPreviousMsgList(@FieldMap Map<String, String> common,
                                                          @Field("by_msg_id") long byMsgId);

    /**
     * Oldest first, messages newer than afterMsgId.
     */
    @FormUrlEncoded
    @POST("msg/new")
    Observable<Response<PMessagePage>> getNewMsgList(@FieldMap Map<String, String> common,
                                                     @Field("after_msg_id") long afterMsgId);

    /**
     * type is PMessage's type (2 picture, 1 text); for a picture, content is its uploaded URL.
     */
    @FormUrlEncoded
    @POST("msg/send")
    Observable<Response<PMessage>> sendMsg(@FieldMap Map<String, String> common,
                                           @Field("type") int type, @Field("content") String content);

    /**
     * score is sent as given; this interface checks no range.
     */
    @FormUrlEncoded
    @POST("problem/score")
    Observable<Response<ProblemInfo>> submitScore(@FieldMap Map<String, String> common, @Field("score") int score);

    /**
     * problem_id is the id of the problem to close, as in ProblemInfo.
     */
    @FormUrlEncoded
    @POST("problem/close")
    Observable<Response<ProblemInfo>> closeProblem(@FieldMap Map<String, String> common,
                                                   @Field("problem_id") long problemId);

    /**
     * To the upload server (url); data {"url": the picture's URL}.
     */
    @Multipart
    @POST
    Observable<Response<JsonObject>> upload(@Url String url, @Part MultipartBody.Part file);
}
