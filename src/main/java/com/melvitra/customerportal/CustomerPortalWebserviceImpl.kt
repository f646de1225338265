/*
 * Sends recipient registration, unregistration, campaign tracking and channel requests to a REST
 * backend through Retrofit, and reports each outcome to the caller through a listener.
 * Construction builds one OkHttp client. Its interceptors add an API-key header and
 * platform/device headers when those values are present, plus a logging interceptor. Each public
 * method builds request bodies, passing the device id and username through sha512(). It then
 * launches a coroutine, wraps the suspend call in safeApiCall and maps the resulting ResultWrapper
 * onto the listener. Most listeners fire the same way for success and both error kinds; track
 * reports a boolean and channels falls back to an empty list.
 */
package com.melvitra.customerportal

import android.content.Context
import android.os.Build
import android.util.Log

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement

import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST

/**
 * The constructor parameters are only copied into fields or used while building the client;
 * debugMode only picks the HTTP logging level.
 */
class CustomerPortalWebserviceImpl(
    context: Context,
    configuration: CustomerPortal.Config,
    idProvider: DeviceIdProvider,
    debugMode: Boolean
) : CustomerPortalWebservice {

    /**
     * Every public method launches on this scope, so listener and callback methods run on an
     * IO-pool thread, not the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    private val isDebugMode = debugMode
    private val deviceIdProvider = idProvider
    private val apiKey: String? = configuration.apiKey()
    private val dispatcher = Dispatchers.IO
    private val appVersion: String = configuration.appVersion()
    /**
     * This initializer calls configureOkHttpClient, which reads apiKey, deviceIdProvider and
     * isDebugMode. Those fields must stay declared above this one, or they would still be null or
     * false while the client is built.
     */
    private val api = Retrofit.Builder()
        .baseUrl(configuration.baseUrl())
        .addConverterFactory(GsonConverterFactory.create(configureGson()))
        .client(configureOkHttpClient())
        .build()
        .create(RetrofitApi::class.java)

    /**
     * Paths are resolved against the configured base URL. Each write endpoint takes a list,
     * although register, unregister and update always send exactly one element.
     */
    interface RetrofitApi {

        @POST("recipient")
        suspend fun register(@Body registrationBody: List<RegistrationBody>): ApiResponse

        // Retrofit's @DELETE does not allow a request body, so the generic @HTTP annotation with
        // hasBody = true is used to send the recipient in a DELETE.
        @HTTP(method = "DELETE", path = "recipient", hasBody = true)
        suspend fun unregister(@Body registrationBody: List<RegistrationBody>): ApiResponse

        @POST("campaign/track")
        suspend fun track(@Body trackingBody: List<TrackingBody>): ApiResponse

        @GET("recipient/channel")
        suspend fun channels(): ApiListResponse<ChannelBody>

        @POST("recipient/channel")
        suspend fun channel(@Body channelSettings: List<ChannelBody>): ApiResponse

    }

    /**
     * Interceptors run in the order they are added: authorization, then device headers, then
     * logging. Because logging comes last, it sees the headers the earlier ones added. With an
     * empty apiKey, only the device and logging interceptors are installed.
     */
    private fun configureOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()

        when (apiKey.isNullOrEmpty()) {
            true -> println("Api-key is null or empty")
            // The !! cannot throw here, since this branch runs only when apiKey is neither null
            // nor empty.
            false -> builder.addInterceptor(AuthorizationInterceptor(apiKey!!))
        }

        // The device id is checked once, at construction. If it is null or empty then, no device
        // headers are sent for the life of this client, even if the provider later returns a
        // value.
        when (deviceIdProvider.deviceId().isNullOrEmpty()) {
            true -> println("Device-Id null or empty")
            false -> builder.addInterceptor(
                DeviceIdPlatformInterceptor(
                    deviceIdProvider
                )
            )
        }

        when (isDebugMode) {
            // BODY logs full request and response bodies, including the Authorization header;
            // BASIC logs only request lines and response status and size.
            true -> builder.addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
            false -> builder.addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
        }

        return builder.build();
    }

    /**
     * The pattern ends in Z, so dates are written and parsed with a numeric zone offset such as
     * +0100.
     */
    private fun configureGson(): Gson {
        val gson = GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")

        return gson.create()
    }

    /**
     * Register recipient with additional meta information.
     * @param token token to register
     * @param metaInfo to add more meta information
     * @param listener onComplete() will be called on finish
     */
    override fun register(
        token: String,
        metaInfo: CustomerPortal.MetaInfo,
        listener: CustomerPortalWebservice.OnCompletionListener
    ) {
        scope.launch {
            // The body is built inside the lambda, so the device id and meta are read on the
            // coroutine thread when the request is made.
            val response = safeApiCall(dispatcher) {
                api.register(
                    listOf(
                        RegistrationBody(
                            platformVersion = appVersion,
                            deviceId = deviceIdProvider.deviceId()?.sha512(),
                            username = metaInfo.userIdentification()?.sha512(),
                            language = metaInfo.language(),
                            attributes = metaInfo.meta(defaultMeta()),
                            platformToken = token
                        )
                    )
                )
            }

            // The listener is called on success and on both error kinds alike, so the caller
            // cannot tell them apart; failures are only printed.
            when (response) {
                is ResultWrapper.Success -> listener.onComplete()
                is ResultWrapper.GenericError -> {
                    println("${response.code} ${response.error}")
                    listener.onComplete()
                }
                is ResultWrapper.NetworkError -> {
                    println(response.toString())
                    listener.onComplete()
                }
            }
        }
    }

    /**
     * Unregister recipient.
     * @param listener onComplete() will be called on finish
     */
    override fun unregister(listener: CustomerPortalWebservice.OnCompletionListener) {
        scope.launch {
            val response = safeApiCall(dispatcher) {
                // Only deviceId is set; every other RegistrationBody field takes its default.
                api.unregister(
                    listOf(
                        RegistrationBody(
                            deviceId = deviceIdProvider.deviceId()?.sha512()
                        )
                    )
                )
            }
            println("[unregister] $response")

            when (response) {
                is ResultWrapper.Success -> listener.onComplete()
                is ResultWrapper.GenericError -> listener.onComplete()
                is ResultWrapper.NetworkError -> listener.onComplete()
            }
        }
    }

    /**
     * Sends the same body to the same POST endpoint as register; it differs only in what it
     * prints.
     */
    override fun update(
        token: String,
        metaInfo: CustomerPortal.MetaInfo,
        listener: CustomerPortalWebservice.OnCompletionListener
    ) {
        // registration is basically an update for us
        scope.launch {
            val response = safeApiCall(dispatcher) {
                api.register(
                    listOf(
                        RegistrationBody(
                            platformVersion = appVersion,
                            deviceId = deviceIdProvider.deviceId()?.sha512(),
                            username = metaInfo.userIdentification()?.sha512(),
                            language = metaInfo.language(),
                            attributes = metaInfo.meta(defaultMeta()),
                            platformToken = token
                        )
                    )
                )
            }
            println("[update] $response")

            when (response) {
                is ResultWrapper.Success -> listener.onComplete()
                is ResultWrapper.GenericError -> listener.onComplete()
                is ResultWrapper.NetworkError -> listener.onComplete()
            }
        }
    }

    /**
     * Tracking of campaign events.
     * @param events tracked events
     * @param callback Listener for callback
     */
    override fun track(
        events: List<TrackingEvent>,
        callback: CustomerPortalWebservice.OnCompleteListener
    ) {
        // The events are mapped on the caller's thread before the launch. An empty events list
        // still posts an empty array. For example, three events become one request with three
        // bodies that share the same hashed device id.
        val eventList = mutableListOf<TrackingBody>()
        events.forEach {
            eventList.add(
                TrackingBody(
                    deliveryLabel = it.id,
                    deviceId = deviceIdProvider.deviceId()?.sha512(),
                    event = it.action,
                    platformId = "ANDROID",
                    status = it.status,
                    timestamp = it.timestamp
                )
            )
        }

        scope.launch {
            val response = safeApiCall(dispatcher) {
                api.track(eventList)
            }
            println("[track] $response")

            when (response) {
                is ResultWrapper.Success -> {
                    // The callback gets true only for Success; both GenericError and NetworkError
                    // give false.
                    callback?.onComplete(true)
                    println("${response.toString()}.value")
                }
                is ResultWrapper.GenericError -> {
                    callback?.onComplete(false)
                    println("${response.toString()}.code ${response.error}")
                }
                is ResultWrapper.NetworkError -> {
                    callback?.onComplete(false)
                    println(response.toString())
                }
            }
        }
    }

    /**
     * The "debug" entry comes from CustomerPortalBuilder.internal(), not from this instance's
     * isDebugMode, so the two can differ.
     */
    internal fun defaultMeta(): MutableMap<String, String> {
        return mutableMapOf(
            "sdk" to Build.VERSION.SDK_INT.toString(),
            "manufacturer" to Build.MANUFACTURER,
            "device" to Build.DEVICE,
            "debug" to CustomerPortalBuilder.internal().isDebugMode().toString()
        )
    }


    //////////////////////
    // interceptors
    //////////////////////
    class AuthorizationInterceptor(val apiKey: String) : Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val request: Request = chain.request()
            val builder: Headers.Builder = request.headers().newBuilder()
            // add, unlike header(), keeps any Authorization header already on the request and
            // appends a second one.
            builder.add("Authorization", "API-KEY $apiKey")
            val newRequest =
                request.newBuilder().headers(builder.build()).build()
            return chain.proceed(newRequest)
        }
    }

    /**
     * This interceptor reads the device id again on every request, so the header follows the
     * provider's current value.
     */
    class DeviceIdPlatformInterceptor(val deviceIdProvider: DeviceIdProvider) :
        Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val request: Request = chain.request()
            val headers = addDefaultHeaders(request.headers())
            val newRequest =
                request.newBuilder().headers(headers).build()
            return chain.proceed(newRequest)
        }

        private fun addDefaultHeaders(headers: Headers): Headers {
            val builder = headers.newBuilder()
            builder.add("melvitra-Platform-Id", "ANDROID")

            val deviceIdHashed = deviceIdProvider.deviceId()?.sha512()
            // When the id is null at request time, only the platform header is added.
            if (deviceIdHashed != null) {
                builder.add("melvitra-Unique-Device-Id", deviceIdHashed)
            }
            return builder.build()
        }
    }

    /**
     * Deserializer that reads every item as a plain ApiModel.
     */
    private class ApiModelDeserializer : GenericApiModelDeserializer<ApiModel>() {
        /**
         * Ignores typeOfItem and logs a warning for every item, then parses each item as a plain
         * ApiModel.
         */
        override fun getApiItem(
            jsonElement: JsonElement?,
            gson: Gson,
            typeOfItem: Int
        ): ApiModel? {
            Log.w("[getApiItem]", "no type defined for $typeOfItem")
            return gson.fromJson(jsonElement, ApiModel::class.java)
        }
    }

    override fun channels(listener: CustomerPortalWebservice.OnListLoadedListener<ChannelBody>) {
        scope.launch {
            val response = safeApiCall(dispatcher) { api.channels() }
            println("[channels] $response")

            // Any result other than Success yields an empty list, so the listener sees a failure
            // the same way as a server that returns no channels.
            when (response) {
                is ResultWrapper.Success -> listener.onComplete(response.value.list)
                else -> {
                    println("Error $response")
                    listener.onComplete(emptyList())
                }
            }
        }
    }

    override fun setChannels(
        channels: List<ChannelBody>,
        listener: CustomerPortalWebservice.OnCompletionListener
    ) {
        // The channels are copied into a new list before the launch, so later changes to the
        // caller's list do not alter what is sent.
        val channelSettings = mutableListOf<ChannelBody>()
        channelSettings.addAll(channels)

        scope.launch {
            val response = safeApiCall(dispatcher) {
                api.channel(channelSettings)
            }
            println("[setChannels] $response")

            when (response) {
                is ResultWrapper.Success -> {
                    println("Success $response.value")
                    listener.onComplete()
                }
                is ResultWrapper.GenericError -> {
                    println("Error $response.code ${response.error}")
                    listener.onComplete()
                }
                is ResultWrapper.NetworkError -> {
                    println("Network Error $response")
                    listener.onComplete()
                }
            }
        }
    }

}
