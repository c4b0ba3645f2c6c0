/*
 * Shows one message's location as a single marker on a map, using the Message parcel from the
 * intent extra "selected_message_data". Zoom level and map mode are kept in the key-value table
 * under "mapZoomLevel" and "mapMode". drawOverlayOnMap reads them when placing the marker, the
 * zoom dialog's OK saves the current zoom, and the mode list saves and applies the chosen mode at
 * once. A receiver for "filter.killYourselfNow" finishes the screen when the app-wide shutdown
 * broadcast is sent. Both dialogs are kept in fields so that onDestroy can dismiss any that is
 * still showing.
 */
package selnevik.vms.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import selnevik.tdm.R;
import selnevik.vms.provider.ContentProviderManager;
import selnevik.vms.provider.Provider;
import selnevik.vms.structs.Message;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

import java.util.List;

public class MapViewActivity extends MapActivity implements View.OnClickListener{
	private ResultReceiver mReceiver;
    /**
     * This is the MapView's own overlay list, so adding an overlay to it puts that overlay on the
     * map.
     */
    List<Overlay> mapOverlays;
    Drawable drawable;
    MapViewItemizedOverlay itemizedOverlay;
    /**
     * mMessage is null when the intent has no message. In that case no marker is drawn and the
     * footer gets a null reference id.
     */
    Message mMessage;
    /**
     * mDialog is the zoom confirmation dialog. Its OK and Cancel buttons use this activity as
     * their click listener, so their ids arrive in onClick.
     */
    Dialog mDialog;
    Dialog mModeDialog;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.map_view);
        getDataFromIntent();
        registerDataReceiver();
        TabViewFooter tabs = (TabViewFooter) findViewById(R.id.tab_view);
        tabs.setReferenceId(mMessage != null ? mMessage.getId() : null);
        tabs.setTabNumber(1);
        ((ImageView) findViewById(R.id.header_logo_image)).setImageResource(R.drawable.icon);
        ((Button) findViewById(R.id.header_back)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.header_logo_image)).setOnClickListener(this);
        ((Button) findViewById(R.id.map_modes)).setOnClickListener(this);
        ((Button) findViewById(R.id.map_zoom_level)).setOnClickListener(this);
        ((MapView)findViewById(R.id.google_mapview)).setBuiltInZoomControls(true);
        mapOverlays = ((MapView)findViewById(R.id.google_mapview)).getOverlays();
        drawable = this.getResources().getDrawable(R.drawable.maplocation);
        itemizedOverlay = new MapViewItemizedOverlay(drawable);
        // The message stores coordinates as strings. Float.parseFloat throws NumberFormatException
        // on non-numeric text and NullPointerException on null.
        if (mMessage != null)
        	drawOverlayOnMap(Float.parseFloat(mMessage.getLatitude()), Float.parseFloat(mMessage.getLongitude()));
	}
	@Override
	protected void onStart() {
		super.onStart();
		// The page view name depends on whether the message id is an inbox or a sent reference.
		// For any other id, no page view is recorded.
		if (mMessage != null && mMessage.getId() != null) {
			if (Util.isInboxReferenceId(mMessage.getId())) {
				Provider.addPageViewToGA(MapViewActivity.this, "InboxMessageDetailMapView");
			} else if (Util.isSentReferenceId(mMessage.getId())) {
				Provider.addPageViewToGA(MapViewActivity.this, "SentMessageDetailMapView");
			} 
		}
	}
	private void drawOverlayOnMap(float latitude, float longitude) {
        // GeoPoint takes integer microdegrees. For example, a latitude of 12.5 becomes 12500000,
        // and the int cast drops any fraction of a microdegree.
        GeoPoint point = new GeoPoint((int)(latitude * 1E6), (int)(longitude * 1E6));
        MapController mMapController = ((MapView)findViewById(R.id.google_mapview)).getController();
        mMapController.animateTo(point);
        ContentProviderManager contentProviderManager = new ContentProviderManager();
        String defaultZoomLevel = contentProviderManager.getValueFromKeyValueTable(this, "mapZoomLevel");
        // A stored zoom such as "17" is parsed and applied. A missing or empty value falls back to
        // zoom 15.
        if (defaultZoomLevel != null && defaultZoomLevel.length() > 0)
        	mMapController.setZoom(Integer.parseInt(defaultZoomLevel));
        else
        	mMapController.setZoom(15);
        String defaultMapMode = contentProviderManager.getValueFromKeyValueTable(this, "mapMode");
        if (null != defaultMapMode && defaultMapMode.length() > 0)
        {
	        // Any stored mode other than the default-view label, compared ignoring case, turns
	        // satellite view on. A missing or empty value keeps the map view.
	        if (defaultMapMode.equalsIgnoreCase(getString(R.string.defaultView)))
	        	((MapView)findViewById(R.id.google_mapview)).setSatellite(false);
	        else
	        	((MapView)findViewById(R.id.google_mapview)).setSatellite(true);
        } else
        	((MapView)findViewById(R.id.google_mapview)).setSatellite(false);
        // The marker has an empty title and snippet.
        OverlayItem overlayitem = new OverlayItem(point, "", "");
        itemizedOverlay.addOverlay(overlayitem);
        mapOverlays.add(itemizedOverlay);
    }
    @Override
    protected boolean isRouteDisplayed() {
        // MapActivity requires this method. It returns false because no route is drawn.
        return false;
    }
    
    @Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_logo_image:
			Util.goToHomeScreen(this);
			break;
		case R.id.header_back:
			finish();
			overridePendingTransition(0, 0);
			break;
		// OK saves the current map zoom as text, for example "15", for drawOverlayOnMap to apply
		// next time, and logs the same number as an analytics event.
		case R.id.ok_delete:
			mDialog.dismiss();
			ContentProviderManager contentProviderManager = new ContentProviderManager();
			contentProviderManager.setValueIntoKeyValueTable(this, "mapZoomLevel", "" + ((MapView)findViewById(R.id.google_mapview)).getZoomLevel());
			Provider.addEventToGA(MapViewActivity.this, "UI_Interaction", "MapDefaultZoomLevel",  String.valueOf(((MapView)findViewById(R.id.google_mapview)).getZoomLevel()));
			break;
		case R.id.cancel_delete:
			mDialog.dismiss();
			break;
		case R.id.map_modes:
			showCustomDialog();
			break;
		case R.id.map_zoom_level: {
			// Any earlier zoom dialog is closed first. Its result is assigned back so that mDialog
			// refers only to the new dialog.
			mDialog = UIUtil.dismissDialog(mDialog);
			mDialog = UIUtil.showInformationDialogBox(this, false);
			((TextView) mDialog.findViewById(R.id.alert_title)).setText(getString(R.string.zoomLevelDialogTitle));
			((TextView) mDialog.findViewById(R.id.new_version)).setText(getString(R.string.zoomLevelMessage));
			((Button) mDialog.findViewById(R.id.cancel_delete)).setOnClickListener(this);
			((Button) mDialog.findViewById(R.id.ok_delete)).setText(getString(R.string.buttonOK));
			((Button) mDialog.findViewById(R.id.ok_delete)).setOnClickListener(this);
			mDialog.show();
			break;
		}
		}
	}
    /**
     * The dialog cannot be cancelled by back or by an outside touch, so only a list choice closes
     * it. Choosing the third entry, position 2, closes it without changing anything.
     */
    public void showCustomDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.list_custom_alert);
		TextView title = (TextView) dialog.findViewById(R.id.dialog).findViewById(R.id.alert_title);
		title.setText(R.string.selectMapMode);
		final String[] items = new String[] { getString(R.string.defaultView), getString(R.string.satelliteView), getString(R.string.buttonCancel) };
		ListView list = (ListView) dialog.findViewById(R.id.list);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.alert_list_item, R.id.text, items);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				switch (position) {
				case 0: {
					ContentProviderManager contentProviderManager = new ContentProviderManager();
					contentProviderManager.setValueIntoKeyValueTable(MapViewActivity.this, "mapMode", getString(R.string.defaultView));
					((MapView)findViewById(R.id.google_mapview)).setSatellite(false);
					Provider.addEventToGA(MapViewActivity.this, "UI_Interaction", "MapTypeChanged", "Default");
					break;
				}
				case 1: {
					ContentProviderManager contentProviderManager = new ContentProviderManager();
					contentProviderManager.setValueIntoKeyValueTable(MapViewActivity.this, "mapMode", getString(R.string.satelliteView));
					((MapView)findViewById(R.id.google_mapview)).setSatellite(true);
					Provider.addEventToGA(MapViewActivity.this, "UI_Interaction", "MapTypeChanged", "Satellite");
					break;
				}
				}
			}
		});
		dialog.show();
		// The dialog is kept so that onDestroy can dismiss it if it is still open.
		mModeDialog = dialog;
	}
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check guards the unregister, although onCreate always registers the receiver.
        if (mReceiver != null)
            unregisterReceiver(mReceiver);
        if (mDialog != null && mDialog.isShowing())
        	mDialog.dismiss();
        if (mModeDialog != null && mModeDialog.isShowing())
        	mModeDialog.dismiss();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back finishes without a transition animation, and the key event still goes on to
    	// super.onKeyDown.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		finish();
    		overridePendingTransition(0, 0);
    	}
    	return super.onKeyDown(keyCode, event);
    }
    private void getDataFromIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			mMessage = intent.getParcelableExtra("selected_message_data");
		}
	}
	/**
	 * The null check keeps a second call from registering another receiver. The filter accepts
	 * only the shutdown action.
	 */
	private void registerDataReceiver() {
        if (mReceiver == null) {
            mReceiver = new ResultReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("filter.killYourselfNow");
            registerReceiver(mReceiver, filter);
        }
    }
	/**
	 * Finishes this screen when the shutdown broadcast arrives, as sent by ManageSpaceActivity's
	 * restart sequence.
	 */
	class ResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("filter.killYourselfNow"))
            	finish();
        }
	}
}
