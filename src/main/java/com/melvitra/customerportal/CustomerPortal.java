package com.melvitra.customerportal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

/**
 * Facade for communication facilities.
 * This is the only component build for normal usage.
 */
public interface CustomerPortal {

    /**
     * Observes this application's registration state at the cloud provider.
     *
     * <pre>
     *     switch state {
     *          case RegistrationState.REGISTERED_DEVICE:
     *              // Will send device notifications only.
     *          case RegistrationState.REGISTERED_USER:
     *              // Will send device and user notifications.
     *          default:
     *              // No messaging for this device.
     *     }
     * </pre>
     */
    interface RegistrationObserver {

        /**
         * state is one of the RegistrationState strings.
         */
        void onStateChanged(@NonNull @RegistrationState String state);

        /**
         * Source retention means only lint checks the values. At runtime these are plain strings,
         * and any string compiles where the annotation is not enforced.
         */
        @Retention(RetentionPolicy.SOURCE)
        @StringDef(value = {
                RegistrationState.UNREGISTERED,
                RegistrationState.REGISTERING_USER,
                RegistrationState.REGISTERED_USER,
                RegistrationState.REGISTERING_DEVICE,
                RegistrationState.REGISTERED_DEVICE,
                RegistrationState.REGISTERED_NEEDS_UPDATE
        })
        @interface RegistrationState {
            /**
             * Customer portal is not configured for this device. Not handling any notifications.
             */
            String UNREGISTERED = "unregistered";

            /**
             * Same as {@link #REGISTERED_USER} but currently still registering.
             */
            String REGISTERING_USER = "registering_user";

            /**
             * Registered for user notifications.
             */
            String REGISTERED_USER = "user_registered";

            /**
             * Same as {@link #REGISTERED_DEVICE} but currently still registering.
             * This is displayed in case of missing user identification.
             */
            String REGISTERING_DEVICE = "registering_device";

            /**
             * Registered but no user assigned. Only device notifications will be handled.
             */
            String REGISTERED_DEVICE = "device_registered";

            // Set while an existing registration is being updated. Once the backend completes, it
            // is followed by REGISTERED_USER or REGISTERED_DEVICE. The stored value is this
            // string, not the constant name, so changing it changes what is persisted.
            String REGISTERED_NEEDS_UPDATE = "registered_updating";
        }
    }

    /**
     * Configuration.
     * <p>This <b>must</b> be done after first installation to interact with the customer portal.
     * </p>
     */
    interface Config {

        /**
         * Key to authenticate at your service.
         *
         * @return Apikey.
         */
        @NonNull String apiKey();

        /**
         * The service root url. E.g. https://portal.example/
         *
         * @return Endpoint url.
         */
        @NonNull String baseUrl();

        /**
         * The current runtime version of your application.
         * <p>Will be shown in the customer portal admin interface.</p>
         *
         * @return Version of your application.
         */
        @NonNull String appVersion();
    }

    /**
     * Information about users of this application.
     * <p>Providing these attributes will help to focus messages for specific users.</p>
     */
    interface MetaInfo {

        /**
         * Predefined keys for meta(). The string values, not the constant names, end up as map
         * keys.
         */
        String KEY_VERSION_CODE = "versionCode";
        String KEY_VERSION_NAME = "versionName";
        String KEY_DEBUG = "debug";
        String KEY_APPLICATION_ID = "applicationId";
        String KEY_DEVICE_MANUFACTURER = "manufacturer";
        String KEY_DEVICE_NAME = "device";
        String KEY_DEVICE_TYPE = "deviceType";
        String KEY_DEVICE_SDK = "sdk";
        /**
         * User-related keys. They are filled only when the app knows the value, and the example
         * above leaves out KEY_USER_REGION.
         */
        String KEY_USER_AGE_GROUP  = "ageGroup";
        String KEY_USER_LOCATION  = "location";
        String KEY_USER_GENDER    = "gender";
        String KEY_USER_REGION    = "region";


        /**
         * General attributes about this users environment.
         * These will be available in the customer portal.
         *
         * <p>
         * Use the predefined KEY_* public consts for that.
         * </p>
         *
         * <pre>
         *
         * override public Map&lt;String, String&gt; meta(Map&lt;String, String&gt; meta) {
         *      meta.put(KEY_VERSION_NAME, BuildConfig.VERSION_NAME)
         *      meta.put(KEY_VERSION_CODE, String.valueOf(BuildConfig.VERSION_CODE))
         *      meta.put(KEY_DEBUG, String.valueOf(BuildConfig.DEBUG))
         *      meta.put(KEY_APPLICATION_ID, BuildConfig.APPLICATION_ID)
         *
         *      meta.put(KEY_DEVICE_MANUFACTURER, Build.MANUFACTURER)
         *      meta.put(KEY_DEVICE_NAME, Build.DEVICE)
         *      meta.put(KEY_DEVICE_TYPE, (getContext().getResources().getBoolean(R.bool.isTablet) ? "tablet" : "mobile"))
         *      meta.put(KEY_DEVICE_SDK, android.os.Build.VERSION.SDK_INT.toString());
         *
         *      // User fields
         *      meta.put(KEY_USER_AGE_GROUP, sharedPreferences.getUserAgeGroup())
         *      meta.put(KEY_USER_LOCATION, sharedPreferences.getUserLocation())
         *      meta.put(KEY_USER_GENDER, sharedPreferences.getUserGender())
         *
         *      return meta
         *  }
         * </pre>
         *
         * @param meta Non-null map.
         * @return Populated map.
         */
        @NonNull Map<String, String> meta(@NonNull Map<String, String> meta);

        /**
         * Identification for this user.
         * <p>Return null if unknown</p>
         *
         * @return User identification.
         */
        @Nullable String userIdentification();

        /**
         * The language code for this user. E.g. 'de-DE'.
         * <p>Return null if unknown.</p>
         *
         * @return Language-Tag.
         */
        @Nullable String language();
    }

    /**
     * Should contain up to date information about your user and your environment.
     * Could be null if not available at this time.
     */
    interface OnRegistrationMetaProvider {

       /**
        * Provides meta information.
        *
        * @return Meta data. Will be null if not available.
        */
        @Nullable MetaInfo metaInfo();
    }

    // Getters

    /**
     * Manage channels for this user.
     *
     * @return Channel component.
     */
    @NonNull Channels channels();

    /**
     * Controls register, update and unregister. The supplied implementation returns the same
     * object as channels().
     */
    @NonNull Registration registration();

    // Delegate

    /**
     * Use to register if not already registered.
     *
     * @param observer Observer to observe changes.
     */
    void registerObserver(@NonNull RegistrationObserver observer);

    /**
     * Unregister to forward changes to the given observer anymore.
     *
     * @param observer Observer to unregister.
     */
    void unregisterObserver(@NonNull RegistrationObserver observer);
}
