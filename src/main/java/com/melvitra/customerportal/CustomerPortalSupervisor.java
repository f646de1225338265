/*
 * Central implementation behind the portal facade, also serving as the registration, channels,
 * internal accessor and cloud messaging callback, which is why the accessors return this object
 * itself. The constructor fills in defaults for a missing webservice or parser, creates the
 * Firebase-backed messaging api and the preferences state store, and initializes Firebase.
 * register and update first publish a "registering" or "needs update" state, then ask the
 * messaging api for a token. The token comes back through onNewToken, which stores it and calls
 * the webservice's unregister, update or register. The completion of that call publishes the final
 * state, and every state is persisted before observers hear it. Channel calls translate between
 * ChannelBody and Channel.
 */
package com.melvitra.customerportal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.melvitra.customerportal.CustomerPortal.RegistrationObserver.RegistrationState;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles registration, incoming cloud messages and channel settings.
 */
final class CustomerPortalSupervisor implements CustomerPortal,
        Internal,
        CloudMessagingApi.Callback<RemoteMessage>,
        Registration, Channels {

    private final static String TAG = "PushSupervisor";

    /**
     * Insertion-ordered set: observers are notified in registration order, and adding the same
     * observer twice has no effect.
     */
    private final Set<RegistrationObserver> observerSet = new LinkedHashSet<>();

    private final CustomerPortalWebservice webService;
    private final RegistrationStateStore registrationStateStore;

    private final OnRegistrationMetaProvider onRegistrationMetaProvider;
    private final CloudMessagingApi<RemoteMessage> cloudMessagingApi;
    private final CloudMessageParser<RemoteMessage> cloudMessageParser;

    private boolean isDebugMode = false;

    CustomerPortalSupervisor(@NonNull Context context,
                             @Nullable CustomerPortalWebservice webService,
                             @NonNull OnRegistrationMetaProvider onRegistrationMetaProvider,
                             @Nullable Config config,
                             @Nullable RegistrationObserver registrationObserver,
                             @Nullable CloudMessageParser<RemoteMessage> cloudMessageParser,
                             boolean isDebugMode) {

        this.isDebugMode = isDebugMode;

        // Init parts
        // Services...
        if (webService == null) {
            // The default webservice needs the config and takes its device ids from
            // ClearTextDeviceIdProvider.
            this.webService = new CustomerPortalWebserviceImpl(
                    context, config, new ClearTextDeviceIdProvider(context), isDebugMode);
        } else {
            this.webService = webService;
        }

        // User info...
        this.onRegistrationMetaProvider = onRegistrationMetaProvider;

        if (registrationObserver != null) {
            observerSet.add(registrationObserver);
        }

        // Cloud message api: firebase
        cloudMessagingApi = new DefaultFirebaseMessagingService();

        // custom parser for cloud messages
        this.cloudMessageParser = cloudMessageParser == null
                ? new DefaultCloudMessageParser(context, false)
                : cloudMessageParser;

        // local persistence
        registrationStateStore = new SharedPreferencesRegistrationStateStore(context);

        // Firebase setup problems are only logged, so construction continues; a null result logs a
        // warning.
        try {
            FirebaseApp configApp = FirebaseApp.initializeApp(context);
            if (configApp == null) {
                Log.w(TAG, "FirebaseApp could not be initialized, check Play Services!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logging only: compares the state persisted by earlier runs with whether a user id is
        // present now, and changes nothing.
        checkCurrentState();
    }

    private void checkCurrentState() {
        Log.i(TAG, "last-handled-state " + registrationStateStore.getState());
        Log.i(TAG, "actual-application-state " + (onRegistrationMetaProvider.metaInfo().userIdentification() == null ? "device" : "user"));
    }

    private void notifyObservers(@NonNull String state) {
        // The state is persisted before observers run, so an observer reading the store sees the
        // new value. Iterating a copy lets observers register or unregister during their callback,
        // and catching each observer's exceptions keeps the rest notified.
        registrationStateStore.setState(state);
        for (RegistrationObserver observer : new ArrayList<>(observerSet)) {
            try {
                observer.onStateChanged(state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @NonNull
    @Override
    public CustomerPortalWebservice webService() {
        return webService;
    }

    @Override
    public void register() {
        // A null or empty user id counts as device registration. The final registered state
        // arrives only after onNewToken's webservice call completes.
        if (TextUtils.isEmpty(onRegistrationMetaProvider.metaInfo().userIdentification())) {
            notifyObservers(RegistrationState.REGISTERING_DEVICE);
        } else {
            notifyObservers(RegistrationState.REGISTERING_USER);
        }
        cloudMessagingApi.register(false);
    }

    @Override
    public void update() {
        // The update flag makes onNewToken call the webservice update instead of register.
        notifyObservers(RegistrationState.REGISTERED_NEEDS_UPDATE);
        cloudMessagingApi.register(true);
    }

    @Override
    public void unregister() {
        // The messaging api answers with onNewToken(null, false), which unregisters at the
        // backend.
        cloudMessagingApi.unregister();
    }

    @Override
    public boolean isDebugMode() {
        return isDebugMode;
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        Log.w(TAG, "[onMessageReceived] message " + message);
        // Every message is forwarded; the parser decides on tracking and publishing.
        cloudMessageParser.onCloudMessage(message);
    }

    @Override
    public void onNewToken(@Nullable final String token, boolean update) {
        Log.i(TAG, "[onNewToken] token " + token + ", update " + update);
        // The previous token is read before it is overwritten and is used only in the unregister
        // log.
        final String oldToken = registrationStateStore.getToken();
        // The token is saved before any backend call, so the store holds the new or null token
        // even if that call never completes.
        registrationStateStore.setToken(token);

        // An empty token means unregistering from the backend.
        if (TextUtils.isEmpty(token)) {
            webService().unregister(new CustomerPortalWebservice.OnCompletionListener() {
                @Override
                public void onComplete() {
                    Log.i(TAG, "[onNewToken.unregister.onComplete] oldToken " + oldToken);
                    // Both branches report UNREGISTERED, so the outcome does not depend on the
                    // user id.
                    if (!TextUtils.isEmpty(onRegistrationMetaProvider.metaInfo().userIdentification())) {
                        notifyObservers(RegistrationState.UNREGISTERED);
                    } else {
                        notifyObservers(RegistrationState.UNREGISTERED);
                    }
                }
            });
        } else if (update) {
            // Token refreshes from Firebase arrive with update set to true and take this path, as
            // does update().
            webService()
                    .update(token,
                            onRegistrationMetaProvider.metaInfo(),
                            new CustomerPortalWebservice.OnCompletionListener() {
                                @Override
                                public void onComplete() {
                                    Log.i(TAG, "[onNewToken.update.onComplete] token " + token);
                                    // The user id is read when the call completes, not when it
                                    // starts, so a change in between affects the reported state.
                                    if (!TextUtils.isEmpty(onRegistrationMetaProvider.metaInfo().userIdentification())) {
                                        notifyObservers(RegistrationState.REGISTERED_USER);
                                    } else {
                                        notifyObservers(RegistrationState.REGISTERED_DEVICE);
                                    }
                                }
                            });
        } else {
            // Reached from register(), which fetches the token with update set to false.
            webService()
                    .register(token,
                            onRegistrationMetaProvider.metaInfo(),
                            new CustomerPortalWebservice.OnCompletionListener() {
                                @Override
                                public void onComplete() {
                                    Log.i(TAG, "[onNewToken.register.onComplete] token " + token);
                                    if (!TextUtils.isEmpty(onRegistrationMetaProvider.metaInfo().userIdentification())) {
                                        notifyObservers(RegistrationState.REGISTERED_USER);
                                    } else {
                                        notifyObservers(RegistrationState.REGISTERED_DEVICE);
                                    }
                                }
                            });
        }
    }

    @Override
    public void registerObserver(@NonNull RegistrationObserver registrationObserver) {
        try {
            // Adding an observer that is already present leaves the set unchanged.
            observerSet.add(registrationObserver);
        } catch(Exception e) {
            Log.e(TAG, "[registerObserver]", e);
        }
    }

    @Override
    public void unregisterObserver(@NonNull RegistrationObserver registrationObserver) {
        try {
            observerSet.remove(registrationObserver);
        } catch(Exception e) {
            Log.e(TAG, "[unregisterObserver]", e);
        }
    }

    @Override
    public void getChannels(@NonNull final OnLoadedListener<Channel> listener) {
        // Each ChannelBody is wrapped in a view that reads it on every name() or enabled() call.
        // The caller's listener receives the whole list once, inside the webservice completion.
        webService().channels(new CustomerPortalWebservice.OnListLoadedListener<ChannelBody>() {
            @Override
            public void onComplete(@NonNull List<ChannelBody> loadedChannels) {
                List<Channel> channels = new ArrayList<>();
                for (final ChannelBody c : loadedChannels) {
                    channels.add(new Channel() {
                        @Override
                        public String name() {
                            return c.getChannel();
                        }

                        @Override
                        public Boolean enabled() {
                            return c.getEnabled();
                        }

                        @Override
                        public String toString() {
                            return "Channel: " + name() + ": " + enabled();
                        }
                    });
                }
                listener.onLoaded(channels);
            }
        });
    }

    @Override
    public void setChannelSettings(@NonNull List<Channel> changedChannels) {
        List<ChannelBody> bodyList = new ArrayList<>();
        for (Channel channel : changedChannels) {
            // Null entries are skipped with a warning; an empty or all-null list still sends an
            // empty body.
            if (channel != null) {
                bodyList.add(new ChannelBody(channel.name(), channel.enabled()));
            } else {
                Log.w(TAG,"Channel info null, channel " + channel);
            }
        }
        // The completion only logs; callers get no signal that the settings were saved.
        webService().setChannels(bodyList, new CustomerPortalWebservice.OnCompletionListener() {
            @Override
            public void onComplete() {
                Log.v(TAG, "Channel settings saves.");
            }
        });
    }

    @Override
    public CloudMessagingApi.Callback<RemoteMessage> callback() {
        // Returns this object, so the Firebase service's calls land on onMessageReceived and
        // onNewToken here.
        return this;
    }

    @Override
    public Channels channels() {
        return this;
    }

    @Override
    public Registration registration() {
        return this;
    }
}
