package singles420.entrision.com.singles420;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.karumi.dexter.MultiplePermissionsReport;

import java.util.List;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.PermissionToken;

/**
 * One-shot location request. It checks permissions and Play services, connects, then uses either
 * the last known location or a settings check followed by live updates. deliverResult ends the
 * request and clears the callback, so the callback gets at most one result from it.
 */
public class LocationHelper implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener
{
    public enum LocationError
    {
        GOOGLE_PLAY_SERVICES_UNAVAILABLE,
        SETTINGS_STATUS,
        NULL_LOCATION,
        PERMISSIONS
    }

    public interface LocationCallback
    {
        void onLocation(Location location);
        void onError(LocationError error, LocationSettingsResult locationSettingsResult);
    }

    /**
     * Shared by all instances. Updates come every 4 s and no faster than every 2 s. The same 10 s
     * bounds both the request's expiration and the timeout timer.
     */
    private static long updateIntervalMs = 4 * 1000;
    private static long fastestIntervalMs = 2 * 1000;
    private static long timeoutMs = 10 * 1000;

    // Objects involved in the request for location
    private Location location;
    private GoogleApiClient apiClient;
    private LocationCallback callback;
    private LocationRequest locationRequest; // Options for location reporting
    private LocationSettingsRequest settingsRequest; // Checking settings
    private CountDownTimer timeoutTimer; // Times out after 10 seconds

    // Set once location updates are requested, so they can be removed again
    private PendingResult<Status> pendingResult;
    /**
     * Must not be null, since log unboxes it.
     */
    private Boolean debugEnabled;

    public LocationHelper(Boolean debugEnabled) {

        this.pendingResult = null;
        this.debugEnabled = debugEnabled;

        // Build the LocationRequest and LocationSettingsRequest objects.
        this.createLocationRequest();
        this.buildSettingsRequest();
    }

    // Delivers the result to the callback and cleans up. Called when:
    // a) The GoogleApiClient connection is suspended
    // b) The GoogleApiClient connection fails
    // c) We've received a location
    // d) The timeout timer finishes
    private void deliverResult()
    {
        this.log("flushPendingResponse()");

        // Let the caller know what success or error they should be looking forward to...
        if (this.callback != null) {

            if (this.location != null) {
                this.log("Success!");
                this.callback.onLocation(this.location);
            }
            else{
                this.log("Null location");
                this.callback.onError(LocationError.NULL_LOCATION, null);
            }


            // Cleared after reporting, so a later call from the timer or a late listener event
            // reports nothing again.
            this.callback = null;
        }
        else {
            this.log("Attempted to flush pending response, but pendingResponse is null!");
        }


        // Stop the Google API request for location
        if (this.pendingResult != null) {

            // Runs before the disconnect below, because removing updates needs the client still
            // connected.
            LocationServices.FusedLocationApi
                    .removeLocationUpdates(apiClient, this);
        }

        // If we have a GoogleApiClient, disconnect it
        if (this.apiClient != null) {
            this.apiClient.disconnect();
            this.apiClient = null;
        }

        // Stop the timeout
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer = null;
        }
    }

    private boolean isPlayServicesAvailable(Context context){
        return GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    private void requestLocation(Activity activity, LocationCallback callback){
        this.log("Getting location...");
        this.callback = callback;

        // The callback is already stored, but on failure no client or timer is created, so nothing
        // reports again later.
        if(!isPlayServicesAvailable(activity))
        {
            this.callback.onError(LocationError.GOOGLE_PLAY_SERVICES_UNAVAILABLE, null);
            return;
        }

        this.log("Building Google API Client...");
        buildApiClient(activity);

        this.log("Connecting to Google API Client...");
        this.apiClient.connect();

        // Started after connect, so the 10 s include the time spent connecting. When it finishes,
        // whatever location is held is delivered; if there is none, the callback gets
        // NULL_LOCATION.
        this.timeoutTimer = new CountDownTimer(timeoutMs, 1000) {

            @Override
            public void onFinish() {
                deliverResult();
            }

            @Override
            public void onTick(long l) {
                log("tick" + l);
            }
        }.start();
    }

    private void log(String message) {
        if (this.debugEnabled) {
        }
    }

    /**
     * Passes the result on so the caller can act on it, for example resolving RESOLUTION_REQUIRED
     * with a dialog. That ends the request, so the timer reports nothing more.
     */
    private void notifySettingsStatus(LocationSettingsResult result){
        this.callback.onError(LocationError.SETTINGS_STATUS, result);
        this.callback = null;
        this.deliverResult();
    }

    // Create an instance of the GoogleAPIClient.
    // Use this to specify that we want to use LocationServices, which will later
    // use this GoogleApiClient instance to retrieve a fused location.
    protected synchronized void buildApiClient(Context context){
        this.apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    // This is just a bundle of possible settings for receiving location.
    // interval - How long to wait between location reports
    // fastestInterval - If we detect something arriving faster than this,
    //     don't do anything with it. We're just capping how often we process.
    // expirationDuration - Stop requesting updates after the timeout.
    // priority - We want the most exact location reporting.
    protected void createLocationRequest(){
        this.locationRequest = new LocationRequest();
        this.locationRequest.setInterval(updateIntervalMs);
        this.locationRequest.setFastestInterval(fastestIntervalMs);
        this.locationRequest.setExpirationDuration(timeoutMs);
        this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    // Build this settings request for the options we just specified
    // This is used in the event that we need to prompt the user to change her
    // settings.
    protected void buildSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(this.locationRequest);
        this.settingsRequest = builder.build();
    }

    public void getLocation(final Activity activity, final LocationCallback callback) {
        // Asks for coarse and fine location together. The request goes on only when report.areAllPermissionsGranted() is
        // true. Otherwise the callback gets PERMISSIONS and nothing else runs.
        Dexter.withContext(activity)
                .withPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if(report.areAllPermissionsGranted()) {
                            requestLocation(activity, callback);
                        }
                        else{
                            callback.onError(LocationError.PERMISSIONS, null);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).onSameThread().check();
    }

    // Called once the GoogleApiClient is connected
    @Override
    public void onConnected(Bundle bundle)
    {
        this.log("onConnected()");

        // Let's keep a running reference to the current location as we poll for it
        this.location = LocationServices.FusedLocationApi.getLastLocation(apiClient);

        // A cached location ends the request at once, however old it is, and no live updates are
        // requested.
        if (this.location != null) {
            this.log("Already have last location, flushing...");
            this.deliverResult();
        }
        else {
            this.log("No last location, starting location updates...");

            // Check the location settings before requesting updates
            this.checkLocationSettings();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Need to flush pending results if we have an error
        this.deliverResult();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Need to flush pending results if we have an error
        this.deliverResult();
    }

    @Override
    public void onLocationChanged(Location location)
    {
        this.log("onLocationChanged() "+location);
        // The first update ends the request; later updates are not waited for.
        this.location = location;
        this.deliverResult();
    }

    protected void checkLocationSettings() {

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(apiClient, settingsRequest);

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {

                final Status status = result.getStatus();

                // Only SUCCESS requests updates and sets pendingResult, which deliverResult needs
                // in order to remove them. Any other status code is ignored, leaving the timeout
                // to end the request.
                switch (status.getStatusCode()){
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        log("All location settings are satisfied");

                        // Queue to receive location updates
                        pendingResult = LocationServices.FusedLocationApi
                                .requestLocationUpdates(apiClient, locationRequest, LocationHelper.this);
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        log("Location settings are not satisfied. Attempting to upgrade location settings");
                        notifySettingsStatus(result);
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        notifySettingsStatus(result);
                        break;
                }
            }
        });
    }
}
