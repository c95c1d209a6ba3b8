package com.calmedex.meet.utills;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.calmedex.meet.R;

/**
 * The device's location through LocationManager, from the GPS or the network provider, whichever
 * is on and has the newer fix.
 */
public class GPSTracker implements LocationListener {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final Context mContext;
	private final LocationManager locationManager;

	public GPSTracker(Context context) {
		mContext = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Asks each provider that is on for a fresh fix; it is read back as its last known location.
		for (String provider : PROVIDERS) {
			if (locationManager.isProviderEnabled(provider))
				locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
		}
	}

	public boolean canGetLocation() {
		for (String provider : PROVIDERS) {
			if (locationManager.isProviderEnabled(provider))
				return true;
		}
		return false;
	}

	/** 0 while no provider has a fix yet. */
	public double getLatitude() {
		Location location = getLocation();
		return location == null ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		Location location = getLocation();
		return location == null ? 0 : location.getLongitude();
	}

	private Location getLocation() {
		Location newest = null;
		for (String provider : PROVIDERS) {
			if (!locationManager.isProviderEnabled(provider))
				continue;
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime()))
				newest = location;
		}
		return newest;
	}

	/**
	 * Offers the location settings, for when no provider is on.
	 */
	public void showSettingsAlert() {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.txt_location_off)
				.setMessage(R.string.alert_location_settings)
				.setPositiveButton(R.string.txt_settings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	@Override
	public void onLocationChanged(Location location) {
		// Nothing to keep: the fix becomes the provider's last known location.
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
