// Stand-in for Play services' location entry point (com.google.android.gms.location.LocationServices): no Play services here.
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ClientSettings;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Set;

/**
 * Serves the location API, settings check and fused client without Play services behind them, so
 * nothing here reports a real location or the device's real settings.
 */
public class LocationServices {

    /** Lets the served GoogleApiClient build; its client never connects (nothing here to connect to). */
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API",
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
                @Override
                public Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                              GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
                    return (Api.Client) Proxy.newProxyInstance(Api.Client.class.getClassLoader(), new Class<?>[]{Api.Client.class}, (proxy, method, args) -> {
                        Class<?> type = method.getReturnType();
                        if (type == boolean.class) return method.getName().equals("equals") && proxy == args[0];
                        if (type == int.class) return method.getName().equals("hashCode") ? System.identityHashCode(proxy) : 0;
                        if (type == String.class) return "LocationServices.API";
                        if (type == Set.class) return Collections.emptySet();
                        return type.isArray() ? Array.newInstance(type.getComponentType(), 0) : null;
                    });
                }
            }, new Api.ClientKey<>());

    /** The location-settings check: every request is answered "satisfied" (status SUCCESS). */
    public static final SettingsApi SettingsApi = (client, request) ->
            PendingResults.immediatePendingResult(new LocationSettingsResult(Status.RESULT_SUCCESS));

    /**
     * Returns a new empty client with none of the location calls that Play services' fused client
     * offers.
     */
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient();
    }
}
