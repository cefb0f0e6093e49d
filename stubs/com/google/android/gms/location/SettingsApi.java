// Stand-in for Google Play services' SettingsApi (play-services-location); the Play services host app
// is not here, so the check reads the platform LocationManager's provider settings.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {

    /**
     * Satisfied when every request has a provider: GPS for high accuracy, else GPS or network.
     * Without the host app no settings dialog can be offered, so a shortfall is unresolvable.
     */
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                       LocationSettingsRequest settingsRequest) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean satisfied = true;
        for (LocationRequest request : settingsRequest.getLocationRequests()) {
            satisfied &= request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY ? gps : gps || network;
        }
        int code = satisfied ? LocationSettingsStatusCodes.SUCCESS
                : LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE;
        return new PendingResult<>(new LocationSettingsResult(new Status(code)));
    }
}
