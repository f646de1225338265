/*
 * Calls the web service through Retrofit and turns each reply into a DataRepository result passed
 * to the caller's callback. The constructor builds one Retrofit proxy from the configured base
 * URL, a Gson parser with a custom ApiModel deserializer, and an OkHttp client with 30-second
 * timeouts and basic request logging. Each DataSource method enqueues one asynchronous call and
 * maps its outcome: a failure without any response becomes error -2 with the exception message, a
 * non-2xx status or empty body carries the HTTP code and error body text, and an envelope response
 * whose own code is not 200 carries that code and the server's error message.
 */
package at.ixronex.card360.data.source.remote;

import android.content.Context;

import at.ixronex.card360.data.ApiModelDeserializer;
import at.ixronex.card360.data.DataRepository;
import at.ixronex.card360.data.source.DataSource;
import at.ixronex.card360.domain.VVVCard;
import at.ixronex.card360.models.NewsData;
import at.ixronex.card360.models.Quest;
import at.ixronex.card360.models.Reward;
import at.ixronex.card360.util.ServerConnection;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvitra.support.webservices.ApiDetailResponse;
import com.melvitra.support.webservices.ApiResponse;
import com.melvitra.support.webservices.models.ApiModel;
import com.melvitra.support.webservices.responses.CustomApiListResponse;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class RemoteWebserviceDataSource implements DataSource {
    /**
     * Text errorText returns when a response carries no error body, which includes every 2xx
     * response.
     */
    private static final String ERROR_NO_BODY = "No error body";

    private final Configuration configuration;
    private final MelvitraRetrofitWebservice api;

    public RemoteWebserviceDataSource(Context context, Configuration configuration) {
        this.configuration = configuration;

        // Built once per instance; the returned proxy serves every call below.
        this.api = configureRetrofit(configuration);
    }

    private MelvitraRetrofitWebservice configureRetrofit(Configuration configuration) {
        // Retrofit resolves each endpoint path against baseUrl, and Retrofit requires that base
        // URL to end with a slash.
        return new Retrofit.Builder()
                .baseUrl(configuration.baseUrl())
                .addConverterFactory(GsonConverterFactory.create(configureGson()))
                .client(configureOkHttpClient())
                .build()
                .create(MelvitraRetrofitWebservice.class);
    }

    private OkHttpClient configureOkHttpClient() {
        // Connect and read both time out after 30 seconds, which ends the call through onFailure;
        // BASIC logging records request and response lines but no bodies.
        return new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new HttpLoggingInterceptor()
                        .setLevel(HttpLoggingInterceptor.Level.BASIC)).build();
    }

    private Gson configureGson() {
        GsonBuilder builder = new GsonBuilder();
        // Any field typed as ApiModel, such as a response's detail, is parsed by
        // ApiModelDeserializer, whose result vvvCard then checks with instanceof.
        builder.registerTypeAdapter(ApiModel.class, new ApiModelDeserializer());
        // This replaces Gson's default exclusion of transient and static fields with a set that
        // also skips final fields, so final fields are neither read from nor written to JSON.
        builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
        return builder.create();
    }

    private static String errorText(Response<?> response) {
        if (response.errorBody() == null) {
            return ERROR_NO_BODY;
        }
        try {
            // Reading consumes the error body stream, so this can succeed once per response; a
            // read failure returns the exception message, which may be null.
            return response.errorBody().string();
        } catch (IOException e) {
            return e.getMessage();
        }
    }

    @Override
    public void vvvCard(String cardNumber, String birthday, String deviceId, boolean force, DataRepository.OnSingleResult<VVVCard> onSingleResult) {
        // The card number goes out as the id query parameter and the device id as a header.
        api.vvvcard(deviceId, cardNumber, birthday, force).enqueue(new Callback<ApiDetailResponse<ApiModel>>() {

            @Override
            public void onResponse(Call<ApiDetailResponse<ApiModel>> call, Response<ApiDetailResponse<ApiModel>> response) {
                // A 2xx response with a body has three outcomes: a body code other than 200
                // becomes that error, a 200 whose detail is a VVVCard is the result, and anything
                // else is error -3. For example HTTP 200 with body code 401 reports 401 and the
                // server message.
                if (response.isSuccessful() && response.body() != null) {
                    ApiDetailResponse<ApiModel> body = response.body();
                    if (body.code() != 200) {
                        onSingleResult.onResult(new DataRepository.ResultBuilder<VVVCard>()
                                .withError(body.code(), body.errormessage).singleResult());
                    } else if (body.detail instanceof VVVCard) {
                        onSingleResult.onResult(new DataRepository.ResultBuilder<VVVCard>()
                                .with((VVVCard) body.detail).singleResult());
                    } else {
                        onSingleResult.onResult(new DataRepository.ResultBuilder<VVVCard>()
                                .withError(-3, "Wrong type").singleResult());
                    }
                } else {
                    // Covers a non-2xx status and an empty 2xx body; for HTTP 500 the result
                    // carries 500 and the error body text.
                    onSingleResult.onResult(new DataRepository.ResultBuilder<VVVCard>()
                            .withError(response.code(), errorText(response)).singleResult());
                }
            }

            @Override
            public void onFailure(Call<ApiDetailResponse<ApiModel>> call, Throwable throwable) {
                // No HTTP response exists here, as on a timeout or lost connection, so the fixed
                // code -2 marks transport failures.
                onSingleResult.onResult(new DataRepository.ResultBuilder<VVVCard>()
                        .withError(-2, throwable.getMessage()).singleResult());
            }
        });
    }

    @Override
    public void isVVVCardActive(String cardNumber, String deviceId, long lastUpdated, DataRepository.OnSingleResult<ApiModel> onSingleResult) {
        api.active(cardNumber, deviceId, lastUpdated).enqueue(new Callback<ApiResponse>() {

            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse body = response.body();
                    // The HTTP status is already 2xx here; this checks the envelope code the
                    // server puts in the body.
                    if (response.body().code() == 200) {
                        // Success carries no data; the caller learns the card is active only from
                        // the absence of an error.
                        onSingleResult.onResult(new DataRepository.ResultBuilder<ApiModel>().singleResult());
                    } else {
                        onSingleResult.onResult(new DataRepository.ResultBuilder<ApiModel>()
                                .withError(body.code(), body.errormessage).singleResult());
                    }
                } else {
                    onSingleResult.onResult(new DataRepository.ResultBuilder<ApiModel>()
                            .withError(response.code(), errorText(response)).singleResult());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable throwable) {
                onSingleResult.onResult(new DataRepository.ResultBuilder<ApiModel>()
                        .withError(-2, throwable.getMessage()).singleResult());
            }
        });
    }

    @Override
    public void uploadPicture(String cardNumber, String deviceId, MultipartBody.Part picture, DataRepository.OnSingleResult<ApiModel> onSingleResult) {
        api.uploadPicture(cardNumber, deviceId, picture).enqueue(new Callback<ApiResponse>() {

            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse body = response.body();
                    if (response.body().code() == 200) {
                        // Same mapping as isVVVCardActive: an envelope code of 200 gives an empty
                        // successful result.
                        onSingleResult.onResult(new DataRepository.ResultBuilder<ApiModel>().singleResult());
                    } else {
                        onSingleResult.onResult(new DataRepository.ResultBuilder<ApiModel>()
                                .withError(body.code(), body.errormessage).singleResult());
                    }
                } else {
                    onSingleResult.onResult(new DataRepository.ResultBuilder<ApiModel>()
                            .withError(response.code(), errorText(response)).singleResult());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable throwable) {
                onSingleResult.onResult(new DataRepository.ResultBuilder<ApiModel>()
                        .withError(-2, throwable.getMessage()).singleResult());
            }
        });
    }

    @Override
    public void orderCard(String cardNumber, String birthday, String email, String phone, DataRepository.OnSingleResult<ApiModel> onSingleResult) {
        // Order data, including email and phone, is sent as query parameters of a GET request.
        api.orderCard(cardNumber, birthday, email, phone).enqueue(new Callback<ApiResponse>() {

            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse body = response.body();
                    if (response.body().code() == 200) {
                        // An accepted order yields an empty result; an envelope code other than
                        // 200 is passed on with the server message.
                        onSingleResult.onResult(new DataRepository.ResultBuilder<ApiModel>().singleResult());
                    } else {
                        onSingleResult.onResult(new DataRepository.ResultBuilder<ApiModel>()
                                .withError(body.code(), body.errormessage).singleResult());
                    }
                } else {
                    onSingleResult.onResult(new DataRepository.ResultBuilder<ApiModel>()
                            .withError(response.code(), errorText(response)).singleResult());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable throwable) {
                onSingleResult.onResult(new DataRepository.ResultBuilder<ApiModel>()
                        .withError(-2, throwable.getMessage()).singleResult());
            }
        });
    }

    @Override
    public void getNews(Integer pagingIndex, Integer pagingResults, DataRepository.OnListResult<NewsData> onListResult) {
        // Paging values go out as pagingindex and pagingresults; Retrofit leaves a null Integer
        // out of the query.
        api.getNews(pagingIndex, pagingResults).enqueue(new Callback<CustomApiListResponse<NewsData>>() {

            @Override
            public void onResponse(Call<CustomApiListResponse<NewsData>> call, Response<CustomApiListResponse<NewsData>> response) {
                // A non-2xx status or empty body ends here with the HTTP code and error body text.
                if (!response.isSuccessful() || response.body() == null) {
                    onListResult.onResult(new DataRepository.ResultBuilder<NewsData>()
                            .withError(response.code(), errorText(response)).listResult());
                    return;
                }
                CustomApiListResponse<NewsData> body = response.body();
                if (body == null) {
                    onListResult.onResult(new DataRepository.ResultBuilder<NewsData>()
                            .withError(-101, "body is null").listResult());
                } else if (response.body() != null && response.body().code() == 200) {
                    // Only an envelope code of 200 yields the page items from listresponse; other
                    // codes pass on the server code and message.
                    onListResult.onResult(new DataRepository.ResultBuilder<NewsData>()
                            .with(body.listresponse).listResult());
                } else {
                    onListResult.onResult(new DataRepository.ResultBuilder<NewsData>()
                            .withError(body.code(), body.errormessage).listResult());
                }
            }

            @Override
            public void onFailure(Call<CustomApiListResponse<NewsData>> call, Throwable throwable) {
                onListResult.onResult(new DataRepository.ResultBuilder<NewsData>()
                        .withError(-2, throwable.getMessage()).listResult());
            }
        });
    }

    @Override
    public void logout(String cardNumber, String deviceId, DataRepository.OnSingleResult<Void> onSingleResult) {
        // Sent as a PUT with no response body, so Retrofit maps a successful reply to a null Void.
        api.logout(cardNumber, deviceId).enqueue(new Callback<Void>() {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Every response, 2xx included, goes through withError with its HTTP status; for a
                // 2xx response the text is ERROR_NO_BODY, so the status code is the only outcome
                // signal.
                onSingleResult.onResult(new DataRepository.ResultBuilder<Void>()
                        .withError(response.code(), errorText(response)).singleResult());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable throwable) {
                onSingleResult.onResult(new DataRepository.ResultBuilder<Void>()
                        .withError(-2, throwable.getMessage()).singleResult());
            }
        });
    }

    @Override
    public void getReward(String id, DataRepository.OnSingleResult<Reward> onSingleResult) {
        api.getReward(id).enqueue(new Callback<Reward>() {

            @Override
            public void onResponse(Call<Reward> call, Response<Reward> response) {
                // The body is the Reward itself with no envelope code to check; a 404 or an empty
                // body is reported with the HTTP code.
                if (response.isSuccessful() && response.body() != null) {
                    onSingleResult.onResult(new DataRepository.ResultBuilder<Reward>()
                            .with(response.body()).singleResult());
                } else {
                    onSingleResult.onResult(new DataRepository.ResultBuilder<Reward>()
                            .withError(response.code(), errorText(response))
                            .singleResult());
                }
            }

            @Override
            public void onFailure(Call<Reward> call, Throwable throwable) {
                onSingleResult.onResult(new DataRepository.ResultBuilder<Reward>()
                        .withError(-2, throwable.getMessage()).singleResult());
            }
        });
    }

    @Override
    public void getQuest(String id, DataRepository.OnSingleResult<Quest> onSingleResult) {
        api.getQuest(id).enqueue(new Callback<Quest>() {

            @Override
            public void onResponse(Call<Quest> call, Response<Quest> response) {
                // Same as getReward: the body is parsed directly as a Quest.
                if (response.isSuccessful() && response.body() != null) {
                    onSingleResult.onResult(new DataRepository.ResultBuilder<Quest>()
                            .with(response.body()).singleResult());
                } else {
                    onSingleResult.onResult(new DataRepository.ResultBuilder<Quest>()
                            .withError(response.code(), errorText(response))
                            .singleResult());
                }
            }

            @Override
            public void onFailure(Call<Quest> call, Throwable throwable) {
                onSingleResult.onResult(new DataRepository.ResultBuilder<Quest>()
                        .withError(-2, throwable.getMessage()).singleResult());
            }
        });
    }

    @Override
    public void addOrganization(String companyId, DataRepository.OnSingleResult<Void> onSingleResult) {
        // User id and token are read from ServerConnection at call time and go out as access
        // headers; companyId is sent as the organizationid query parameter.
        String userId = String.valueOf(ServerConnection.getUserId());
        String token = ServerConnection.getToken();
        api.addOrganization(userId, token, companyId).enqueue(new Callback<Void>() {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // As in logout, every response is reported through withError with its HTTP status.
                onSingleResult.onResult(new DataRepository.ResultBuilder<Void>()
                        .withError(response.code(), errorText(response)).singleResult());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable throwable) {
                onSingleResult.onResult(new DataRepository.ResultBuilder<Void>()
                        .withError(-2, throwable.getMessage()).singleResult());
            }
        });
    }

    /**
     * Source-retention annotation serving as a holder of compile-time string constants, which
     * Retrofit annotations need as their attribute values.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface AhaQueryKey {
        String CARD_NUMBER = "cardnumber";
        String BIRTHDAY = "birthday";
        String LAST_UPDATE = "lastupdate";
        String PAGINGINDEX = "pagingindex";
        String PAGINGRESULTS = "pagingresults";
        String FORCE = "force";

        String PHONE = "phone";
        String EMAIL = "email";

        String PICTURE = "picture";
    }

    /**
     * Endpoint definitions; paths are relative to the base URL, and the card calls that take a
     * device id send it in the melvitra-Unique-Device-Id header.
     */
    interface MelvitraRetrofitWebservice {

        @GET("vvv_card")
        Call<ApiDetailResponse<ApiModel>> vvvcard(
                @Header("melvitra-Unique-Device-Id") String deviceId,
                @Query("id") String cardnumber,
                @Query(AhaQueryKey.BIRTHDAY) String birthday,
                @Query(AhaQueryKey.FORCE) boolean force);

        @GET("vvv_card/active")
        Call<ApiResponse> active(
                @Query(AhaQueryKey.CARD_NUMBER) String cardnumber,
                @Header("melvitra-Unique-Device-Id") String deviceId,
                @Query(AhaQueryKey.LAST_UPDATE) long lastupdate);

        /**
         * Multipart request: the picture travels as a form part while the card number stays in the
         * query string.
         */
        @Multipart
        @POST("vvv_card/upload_picture")
        Call<ApiResponse> uploadPicture(@Query(AhaQueryKey.CARD_NUMBER) String cardNumber,
                                                     @Header("melvitra-Unique-Device-Id") String deviceId,
                                                     @Part MultipartBody.Part picture);

        @GET("vvv_card/order_card")
        Call<ApiResponse> orderCard(
                @Query(AhaQueryKey.CARD_NUMBER) String cardnumber,
                @Query(AhaQueryKey.BIRTHDAY) String birthday,
                @Query(AhaQueryKey.EMAIL) String email,
                @Query(AhaQueryKey.PHONE) String phone);

        @GET("news")
        Call<CustomApiListResponse<NewsData>> getNews(
                @Query(AhaQueryKey.PAGINGINDEX) Integer pagingIndex, @Query(AhaQueryKey.PAGINGRESULTS) Integer pagingResults);

        @PUT("vvv_card/logout")
        Call<Void> logout(
                @Query(AhaQueryKey.CARD_NUMBER) String cardnumber, @Header("melvitra-Unique-Device-Id") String deviceId);

        @GET("rewards/{id}")
        Call<Reward> getReward(@Path("id") String rewardID);

        @GET("quests/{id}")
        Call<Quest> getQuest(@Path("id") String questID);

        @POST("profile/organization")
        Call<Void> addOrganization(
                @Header("melvitra-Access-Id") String userId,
                @Header("melvitra-Access-Token") String token,
                @Query("organizationid") String companyId);
    }

    /**
     * Supplied by the caller; baseUrl becomes the Retrofit base for every endpoint.
     */
    public interface Configuration {
        String baseUrl();

        String clientId();
    }
}
