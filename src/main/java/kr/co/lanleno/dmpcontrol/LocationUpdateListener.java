/*
 * Receives the location updates that PhoneInfo registers and stores each new fix in the static
 * PhoneInfo.lastLocation, which later location reads return. Provider and status changes are
 * ignored.
 */
package kr.co.lanleno.dmpcontrol;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationUpdateListener implements LocationListener {

    LocationUpdateListener() {
    }

    @Override
    public final void onLocationChanged(Location location) {
        PhoneInfo.lastLocation = location;
    }

    public final void onProviderDisabled(String provider) {
    }

    public final void onProviderEnabled(String provider) {
    }

    public final void onStatusChanged(String provider, int status, Bundle data) {
    }
}
