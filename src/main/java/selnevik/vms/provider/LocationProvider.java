/*
 * Starts and stops Android location updates from the GPS and network providers, and rebroadcasts
 * each fix as an intent carrying a LocationData parcel. Registration can be called directly or
 * triggered through onReceive, and removal is triggered the same way by broadcast actions.
 * Listener instances and the LocationManager are held through static accessors on Provider. The
 * last Context seen is kept in a static field that the listeners use to send broadcasts, so
 * registration or onReceive must run before any fix arrives.
 */
package selnevik.vms.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import selnevik.vms.constants.VMSConstants;
import selnevik.vms.structs.LocationData;

public class LocationProvider extends BroadcastReceiver {

	private final static String TAG = LocationProvider.class.getName();
	/**
	 * Shared by both listener classes and overwritten on each registration or received broadcast.
	 */
	private static Context context;
	/**
	 * Last known provider states. They keep their old value when a provider check throws.
	 */
	private volatile static boolean isGPSEnabled = false;
	private volatile static boolean isNetworkEnabled = false;

	public static void registerLocationListner(Context context) {

		LocationProvider.context = context;
		// When GPS is off, the network state is refreshed here first. Both states are read again
		// below anyway.
		if (!isGPSEnabled(context)) {
			isNetworkEnabled(context);
		}

		if (isGPSEnabled(context)) {
			// A listener is created and requested only when none is held, so repeated registration
			// adds no duplicate subscriptions. Updates are requested with zero minimum time and
			// distance.
			if (Provider.getLocationListenerGps() == null) {
				Provider.setLocationListenerGps(new LocationListenerGPS());
				if (Provider.getLocationListenerGps() != null) {
					Provider.getLocationManager(context).requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 0, 0,
							Provider.getLocationListenerGps());
				}

			}
		}

		if (isNetworkEnabled(context)) {
			if (Provider.getLocationListenerNetwork() == null) {
				Provider.setLocationListenerNetwork(new LocationListenerNetwork());
				if (Provider.getLocationListenerNetwork() != null) {
					Provider.getLocationManager(context)
							.requestLocationUpdates(
									LocationManager.NETWORK_PROVIDER, 0, 0,
									Provider.getLocationListenerNetwork());
				}
			}

		}

	}

	public void unRegisterLocationListener(Context context) {
		if (Provider.getLocationManager(context) != null) {
			if (Provider.getLocationListenerGps() != null) {
				Provider.getLocationManager(context).removeUpdates(
						Provider.getLocationListenerGps());
				// Clearing the holder lets a later registration create and request a new listener.
				Provider.setLocationListenerGps(null);
			}
			if (Provider.getLocationListenerNetwork() != null) {
				Provider.getLocationManager(context).removeUpdates(
						Provider.getLocationListenerNetwork());
				Provider.setLocationListenerNetwork(null);
			}

		}
	}

	private void unRegisterGpsLocationListener(Context context) {
		if (Provider.getLocationManager(context) != null) {
			if (Provider.getLocationListenerGps() != null) {
				Provider.getLocationManager(context).removeUpdates(
						Provider.getLocationListenerGps());
				Provider.setLocationListenerGps(null);
			}

		}
	}

	private void unRegisterNetworkLocationListener(Context context) {
		if (Provider.getLocationManager(context) != null) {
			if (Provider.getLocationListenerNetwork() != null) {
				Provider.getLocationManager(context).removeUpdates(
						Provider.getLocationListenerNetwork());
				Provider.setLocationListenerNetwork(null);
			}
		}
	}

	public static boolean isGPSEnabled(Context context) {
		try {
			// Any Throwable is swallowed, and the previous value (initially false) is returned.
			isGPSEnabled = Provider.getLocationManager(context)
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Throwable t) {

		}
		return isGPSEnabled;
	}

	public static boolean isNetworkEnabled(Context context) {
		try {
			isNetworkEnabled = Provider.getLocationManager(context)
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Throwable t) {

		}
		return isNetworkEnabled;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LocationProvider.context = context;
		// Actions are compared case-insensitively in independent if statements, not else-if.
		if (intent.getAction().equalsIgnoreCase(
				"registerLocationListener")) {
			registerLocationListner(context);
		}
		if (intent.getAction().equalsIgnoreCase(
				"unRegisterLocationListener")) {
			unRegisterLocationListener(context);
		}
		if (intent.getAction().equalsIgnoreCase(
				"unRegisterGpsLocationListener")) {
			unRegisterGpsLocationListener(context);
		}
		if (intent.getAction().equalsIgnoreCase(
				"unRegisterNetworkLocationListener")) {
			unRegisterNetworkLocationListener(context);
		}
	}

	public static class LocationListenerGPS implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				// GPS fixes without altitude are dropped and never broadcast.
				if (location.hasAltitude()) {
					Bundle bundle = new Bundle();
					// The first argument is 300 here and 200 in the network listener.
					LocationData locationData = new LocationData(
							300,
							location.getLatitude(), location.getLongitude(),
							location.getAltitude(), location.getAccuracy());
					bundle.putParcelable("requestMetaData",
							locationData);
					Intent intent = new Intent(
							"gpsLocationReceiver");
					intent.putExtras(bundle);
					// Only receivers holding the app's required permission get this broadcast.
					context.sendBroadcast(intent,
							VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
				}

			}

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}

	public static class LocationListenerNetwork implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {

				// Unlike GPS fixes, network fixes are broadcast whether or not they carry
				// altitude.
				Bundle bundle = new Bundle();
				LocationData locationData = new LocationData(
						200,
						location.getLatitude(), location.getLongitude(),
						location.getAltitude(), location.getAccuracy());
				bundle.putParcelable("requestMetaData",
						locationData);
				Intent intent = new Intent(
						"networkLocationReceiver");
				intent.putExtras(bundle);
				context.sendBroadcast(intent,
						VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
				// storing the latest location in the key-value table
				ContentProviderManager contentProviderManager = new ContentProviderManager();
				// Stored as latitude,longitude,accuracy,altitude. For example, 59.9, 10.7, 20.0f
				// and 0.0 give "59.9,10.7,20.0,0.0".
				contentProviderManager.setValueIntoKeyValueTable(context, "currentLocation",location.getLatitude() + "," + location.getLongitude()+","+location.getAccuracy()+","+location.getAltitude());

			}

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

}
