package com.melvitra.customerportal;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.messaging.RemoteMessage;

/**
 * <p>Configuration entry point. Initializes the customer portal as singleton.</p>
 * <pre>
 * CustomerPortal portal = CustomerPortalBuilder.with(context,
 *                  config,
 *                  new CustomerPortal.OnRegistrationMetaProvider() {
 *                        {@literal @}Override
 *                        public MetaInfo metaInfo() {
 *                            return new MetaInfo() {
 *                               {@literal @}Override
 *                               public Map&lt;String, String&gt; meta(Map&lt;String, String&gt; base) {
 *                                    ...
 *                                    return base;
 *                                }
 *                            }
 *                        }
 *                   },
 *                   new CloudMessageParser&lt;RemoteMessage&gt;() {
 *                        {@literal @}Override
 *                        public void onCloudMessage(RemoteMessage message) {
 *                            ...
 *                        }
 *                   },
 *                   BuildConfig.DEBUG);
 * </pre>
 */
public abstract class CustomerPortalBuilder {

    private static final String TAG = "CustomerPortal";

    /**
     * Both fields always refer to the same supervisor. They are set together in with() and cleared
     * together in destroy().
     */
    private static volatile CustomerPortal instance;
    private static Internal internalInstance;

    /**
     * The class is abstract and this constructor is private, so it is never called from outside.
     * All use goes through the static methods.
     */
    private CustomerPortalBuilder() {
        if (instance != null) {
            throw new IllegalStateException("Already configured the instance!");
        }
    }

    /**
     * Sets config object and provide meta.
     *
     * @param context The context.
     * @param initialConfig The initial config.
     * @param metaProvider The meta provider.
     * @param cloudMessageParser The message parser.
     * @param isDebugMode Debug mode
     * @return The resulting {@link CustomerPortal} component.
     */
    @NonNull
    public static CustomerPortal with(@NonNull Context context,
                                      @NonNull CustomerPortal.Config initialConfig,
                                      @NonNull CustomerPortal.OnRegistrationMetaProvider metaProvider,
                                      @NonNull CloudMessageParser<RemoteMessage> cloudMessageParser,
                                      boolean isDebugMode) {
        // Uses the default webservice built from the config and registers no initial observer.
        return with(context, null, metaProvider, initialConfig, null, cloudMessageParser, isDebugMode);
    }

    /**
     * Creates an instance with custom webservice.
     *
     * @param context The context.
     * @param webService The webservice implementation.
     * @param metaProvider The meta provider.
     * @param config The configuration, only used by default implementations.
     * @param observer The registration observer.
     * @param cloudMessageParser The custom cloud message parser.
     * @param isDebugMode Debug mode.
     * @return The current {@link CustomerPortal} component.
     */
    @NonNull
    public static CustomerPortal with(@NonNull Context context,
                                      @Nullable CustomerPortalWebservice webService,
                                      @NonNull CustomerPortal.OnRegistrationMetaProvider metaProvider,
                                      @Nullable CustomerPortal.Config config,
                                      @Nullable CustomerPortal.RegistrationObserver observer,
                                      @Nullable CloudMessageParser<RemoteMessage> cloudMessageParser,
                                      boolean isDebugMode) {

        // Only the first call builds the supervisor. Later calls ignore all arguments and return
        // the existing instance until destroy() is called.
        if (instance == null) {
            synchronized (CustomerPortalBuilder.class) {
                if (instance != null) {
                    return instance;
                }
                // The supervisor constructor initializes Firebase and logs the current state
                // synchronously, on the calling thread.
                CustomerPortalSupervisor supervisor = new CustomerPortalSupervisor(context, webService,
                        metaProvider, config, observer, cloudMessageParser, isDebugMode);
                instance = supervisor;
                internalInstance = supervisor;
            }
        } else {
            Log.w(TAG, "[with] instance already configured, use get() or destroy() to reconfigure!");
        }
        return instance;
    }

    /**
     * Use <code>with</code> first to initialize manager.
     *
     * @return The manager instance.
     */
    @NonNull
    public static CustomerPortal get() {
        // Throws until with() has run, and again after destroy().
        if (instance == null) {
            throw new IllegalStateException("Configure instance before use!");
        }
        return instance;
    }

    /**
     * Gives package code access to the supervisor's Internal view, which the messaging service
     * uses to reach the callback. It fails the same way as get().
     */
    @NonNull
    static Internal internal() {
        if (internalInstance == null) {
            throw new IllegalStateException("Configure instance before use!");
        }
        return internalInstance;
    }

    /**
     * Remove the static instance. Use this to reconfigure with {@link #with}.
     */
    public static void destroy() {
        // Only drops the references. The next with() builds a fresh supervisor with new arguments.
        instance = null;
        internalInstance = null;
    }
}
