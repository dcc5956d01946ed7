/*
 * Declares the Retrofit interface for the radio backend that ServiceFactory turns into a working
 * client. Every call targets /live/{lang} with a fixed act value choosing the operation, plus
 * fixed cp, fmt and id_sysos parameters. The language travels in the path, and per-call values go
 * in the query or the form body. Callback methods run asynchronously and hand the parsed model, a
 * raw Response or a JsonObject to the callback. The one getSetup overload without a callback is
 * synchronous.
 */
package fr.synonia.nrj.rest;

import com.google.gson.JsonObject;

import fr.synonia.nrj.models.AppInfos;
import fr.synonia.nrj.models.Frequencies;
import fr.synonia.nrj.models.GeoWebRadios;
import fr.synonia.nrj.models.LiveVideos;
import fr.synonia.nrj.models.Mixtapes;
import fr.synonia.nrj.models.Mood;
import fr.synonia.nrj.models.Playlist;
import fr.synonia.nrj.models.Podcasts;
import fr.synonia.nrj.models.Questionnaire;
import fr.synonia.nrj.models.Setup;
import fr.synonia.nrj.models.UserAccountResponse;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface MTSAPI {

    /**
     * ver is a boxed Integer, and Retrofit drops a null query value, so passing null omits ver
     * from the URL; id_wr is a primitive and is always sent.
     */
    @GET("/live/{lang}?act=get_plist&cp=utf8&fmt=json&id_sysos=2")
    void getPlaylist(@Path("lang") String lang, @Query("ver") Integer version, @Query("id_wr") int wr_id, Callback<Playlist> callback);

    /**
     * Latitude and longitude are primitive doubles, so lt and lg are always sent, even when zero.
     */
    @GET("/live/{lang}?act=get_premium&cp=utf8&fmt=json&id_sysos=2")
    void getPremium(@Path("lang") String lang, @Query("ver") Integer version, @Query("id_radio") String webRadioId, @Query("lt")  final double latitude, @Query("lg") final double longitude, Callback<GeoWebRadios> callback);

    /**
     * Several radios are requested at once by passing their ids already joined into the single
     * id_wr string; the result reuses the Playlist model.
     */
    @GET("/live/{lang}?act=get_cur&cp=utf8&fmt=json&id_sysos=2")
    void getCurrentMetadataForRadios(@Path("lang") String lang, @Query("ver") Integer version, @Query("id_wr")String ids, Callback<Playlist> callback);

    /**
     * Differs from like only by vote=0 against vote=1; Callback<Response> skips Gson conversion
     * and hands over the raw HTTP response.
     */
    @GET("/live/{lang}?act=rec_votes&vote=0&cp=utf8&fmt=json&id_sysos=2")
    void dislike(@Path("lang") String lang, @Query("ver") Integer version, @Query("id_wr") int id_wr, @Query("id_song") String id_song, @Query("artist") String artist, @Query("title") String title, Callback<Response> callback);

    @GET("/live/{lang}?act=rec_votes&vote=1&cp=utf8&fmt=json&id_sysos=2")
    void like(@Path("lang") String lang, @Query("ver") Integer version, @Query("id_wr") int id_wr, @Query("id_song") String id_song, @Query("artist") String artist, @Query("title") String title, Callback<Response> callback);

    /**
     * Form-encoded POST: jform goes in the request body while device_id stays in the URL query;
     * the reply is parsed as a UserAccountResponse, as for the login, Facebook login and account
     * create and update calls.
     */
    @FormUrlEncoded
    @POST("/live/{lang}?act=get_account_token&cp=utf8&fmt=json&id_sysos=2")
    void postGetToken(@Path("lang") String lang, @Query("ver") Integer version, @Query("device_id") String deviceId, @Field("jform") String jform, Callback<UserAccountResponse> callback);

    @FormUrlEncoded
    @POST("/live/{lang}?act=login&cp=utf8&fmt=json&id_sysos=2")
    void postLogin(@Path("lang") String lang, @Query("ver") Integer version, @Query("device_id") String deviceId, @Field("jform") String jform, Callback<UserAccountResponse> callback);

    /**
     * Account creation and update send a second form field, jmarketing, alongside jform.
     */
    @FormUrlEncoded
    @POST("/live/{lang}?act=create_account&cp=utf8&fmt=json&id_sysos=2")
    void createAccount(@Path("lang") String lang, @Query("ver") Integer version, @Query("device_id")String deviceId, @Field("jform") String jform, @Field("jmarketing") String jmarketing, Callback<UserAccountResponse> callback);

    @FormUrlEncoded
    @POST("/live/{lang}?act=update_account&cp=utf8&fmt=json&id_sysos=2")
    void updateAccount(@Path("lang") String lang, @Query("ver") Integer version, @Query("device_id") String deviceId, @Field("jform") String jform, @Field("jmarketing") String jmarketing, Callback<UserAccountResponse> callback);

    @FormUrlEncoded
    @POST("/live/{lang}?act=facebook_login&cp=utf8&fmt=json&id_sysos=2")
    void postFacebookLogin(@Path("lang") String lang, @Query("ver") Integer version, @Query("device_id") String deviceId, @Field("jform") String jform, Callback<UserAccountResponse> callback);

    /**
     * Password change, password reset and account removal return the raw Response, leaving status
     * checks to the caller.
     */
    @FormUrlEncoded
    @POST("/live/{lang}?act=change_account_password&cp=utf8&fmt=json&id_sysos=2")
    void postChangePassword(@Path("lang") String lang, @Query("ver") Integer version, @Query("device_id") String deviceId, @Field("jform") String jform, Callback<Response> callback);

    @FormUrlEncoded
    @POST("/live/{lang}?act=ask_reset_account_password&cp=utf8&fmt=json&id_sysos=2")
    void postResetPassword(@Path("lang") String lang, @Query("ver") Integer version, @Query("device_id") String deviceId, @Field("jform") String jform, Callback<Response> callback);

    @FormUrlEncoded
    @POST("/live/{lang}?act=remove_account_by_token&cp=utf8&fmt=json&id_sysos=2")
    void postRemoveAccount(@Path("lang") String lang, @Query("ver") Integer version, @Query("device_id") String deviceId, @Field("jform") String jform, Callback<Response> callback);

    @GET("/live/{lang}?act=get_mobile_layout&cp=utf8&fmt=json&id_sysos=2")
    void getAppInfos(@Path("lang") String lang, @Query("ver") Integer version, @Query("id_radio")String webRadioId, Callback<AppInfos> callback);

    @GET("/live/{lang}?act=get_mixtape&cp=utf8&fmt=json&id_sysos=2")
    void getMixtapes(@Path("lang") String lang, @Query("ver") Integer version, @Query("id_radio")String webRadioId, Callback<Mixtapes> callback);

    @GET("/live/{lang}?act=get_video_replay&cp=utf8&fmt=json&id_sysos=2")
    void getLiveVideo(@Path("lang") String lang, @Query("ver") Integer version, @Query("id_radio")String webRadioId, Callback<LiveVideos> callback);

    @GET("/live/{lang}?act=get_mobile_setup&cp=utf8&fmt=json&id_sysos=2")
    void getSetup(@Path("lang") String lang, @Query("ver") Integer version, @Query("id_radio")String webRadioId, Callback<Setup> callback);

    /**
     * Synchronous twin of the getSetup above: it blocks the calling thread until the parsed Setup
     * arrives and reports failure by throwing RetrofitError, as Retrofit does for synchronous
     * calls, so it must not run on the Android main thread.
     */
    @GET("/live/{lang}?act=get_mobile_setup&cp=utf8&fmt=json&id_sysos=2")
    Setup getSetup(@Path("lang") String lang, @Query("ver") Integer version, @Query("id_radio")String webRadioId);

    @GET("/live/{lang}?act=get_mobile_market_form&cp=utf8&fmt=json&id_sysos=2")
    void getQuestionnaire(@Path("lang") String lang, @Query("ver") Integer version, @Query("id_radio")String webRadioId, Callback<Questionnaire> callback);

    @FormUrlEncoded
    @POST("/live/{lang}?act=put_mobile_market_form&cp=utf8&fmt=json&id_sysos=2")
    void postQuestionnaire(@Path("lang") String lang, @Query("ver") Integer version, @Query("device_id")String deviceId, @FieldMap Map<String, String> body, Callback<Response> callback);

    @GET("/live/{lang}?act=get_podcasts&cp=utf8&fmt=json&id_sysos=2")
    void getPodcasts(@Path("lang")String lang, @Query("ver") Integer version, @Query("id_radio")String webRadioId, Callback<Podcasts> callback);

    /**
     * Despite its get name this is a form POST carrying jmarketing; both marketing calls return
     * the reply as an untyped JsonObject.
     */
    @FormUrlEncoded
    @POST("/live/{lang}?act=get_account_marketing&cp=utf8&fmt=json&id_sysos=2")
    void getAccountMarketing(@Path("lang") String lang, @Query("ver") Integer version, @Query("device_id")String deviceId, @Field("jmarketing") String jmarketing, Callback<JsonObject> callback);

    @FormUrlEncoded
    @POST("/live/{lang}?act=update_account_marketing&cp=utf8&fmt=json&id_sysos=2")
    void updateAccountMakerting(@Path("lang") String lang, @Query("ver") Integer version, @Query("device_id")String deviceId, @Field("jmarketing") String jmarketing, Callback<JsonObject> callback);

    @GET("/live/{lang}?act=get_mood&cp=utf8&fmt=json&id_sysos=2")
    void getMoods(@Path("lang")String lang, @Query("ver") Integer version, @Query("id_radio")String webRadioId, Callback<Mood> callback);

    @GET("/live/{lang}?act=get_frequencies&cp=utf8&fmt=json&id_sysos=2")
    void getFrequencies(@Path("lang")String lang, @Query("ver") Integer version, @Query("id_radio")String webRadioId, Callback<Frequencies> callback);

}
