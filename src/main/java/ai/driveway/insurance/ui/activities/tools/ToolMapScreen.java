package ai.driveway.insurance.ui.activities.tools;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.earnix.android.drive_it.R;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import unnamed.DeepLinkHandler;
import unnamed.FenceStore;
import unnamed.GeoFenceUpdates;
import unnamed.Geofence;
import unnamed.LocationObserver;
import unnamed.MockLocationFactory;
import unnamed.MockLocationProvider;
import unnamed.MockLocationService;
import unnamed.BaseActivity;

public class ToolMapScreen extends BaseActivity implements View.OnClickListener, OnMapReadyCallback
{

	private static final String TAG = ToolMapScreen.class.getSimpleName();

	private GoogleMap map;

	private Spinner regionsSpinner;

	private List<Geofence> regions;
	private int selectedRegion;
	private ArrayList<String> regionNames;

	private Button applyRegionButton;
	private Handler handler;
	private MockLocationProvider locationProvider;

	private final ArrayList<Circle> regionOverlays = new ArrayList<>();

	private Marker mockMarker;
	private Marker myLocationMarker;
	private TextView mockCoordsView;


	/**
	 * Returns the default display size in pixels.
	 */
	public static Point getScreenSize(Context c)
	{
		Point ret;
		WindowManager wm = (WindowManager) c.getSystemService(Context.
				WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		ret = new Point(width, height);
		return ret;
	}


	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		map = googleMap;

		map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener()
		{
			@Override
			public void onMarkerDragEnd(Marker marker)
			{
				//Show the marker coordinates
				mockCoordsView.setText(mockMarker.getPosition().latitude + " ," + mockMarker.getPosition().longitude);
				mockCoordsView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onMarkerDragStart(Marker marker)
			{
			}

			@Override
			public void onMarkerDrag(Marker marker)
			{
			}
		});

		//Add a tap listener for creating marker
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener()
		{
			@Override
			public void onMapClick(LatLng latLng)
			{
				//Add a marker on the position if no mock has been marked yet
				if (mockMarker == null)
				{
					// A tap only creates the first mock marker. After that, moving it is done with
					// a long press.
					mockMarker = map.addMarker(new MarkerOptions().position(latLng).title("Mock Point").draggable(true));
					mockMarker.showInfoWindow();

					//Show the marker coordinates
					mockCoordsView.setVisibility(View.VISIBLE);
					mockCoordsView.setText(mockMarker.getPosition().latitude + " ," + mockMarker.getPosition().longitude);
				}
			}
		});

		//Add a long press listener for moving the marker
		map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener()
		{
			@Override
			public void onMapLongClick(LatLng latLng)
			{

				// A long press does nothing until a marker exists. The marker is removed and a new
				// one is added at the pressed point.
				if (mockMarker != null)
				{

					//Remove from map
					mockMarker.remove();

					//Make a new mock marker on the pressed position
					mockMarker = map.addMarker(new MarkerOptions().position(latLng).title("Mock Point").draggable(true));
					mockMarker.showInfoWindow();

					//Update the coordinates text
					mockCoordsView.setVisibility(View.VISIBLE);
					mockCoordsView.setText(mockMarker.getPosition().latitude + " ," + mockMarker.getPosition().longitude);
				}

			}
		});


		redrawRegions();
		observeCurrentLocation();


		//Instantiate marker from intent info
		restoreMockFromIntent();
	}


	/**
	 * Use this method to add a circle to the google map
	 *
	 * @param map   - Google Map on which the circle will be drawn
	 * @param r     - Region to draw
	 * @param color - Outline and background color to apply
	 */
	private void drawRegion(GoogleMap map, Geofence r, int color)
	{
		Circle c = map.addCircle(new CircleOptions()
					  //The center of the region that will have colored background
					  .center(DeepLinkHandler.toLatLng(r.getLocation()))
					  .strokeWidth(3)
					  .strokeColor(color)
					  .fillColor(color & 0x11ffffff)//Make it highly transparent
					  .radius(r.getRadius()) //The radius
		);

		regionOverlays.add(c);
	}

	private void restoreMockFromIntent()
	{
		// The marker is restored only when the "mock" extra is true and no marker exists yet. A
		// missing "lat" or "lon" extra becomes 0.
		if (getIntent() != null && getIntent().getBooleanExtra("mock", false) && mockMarker == null)
		{
			//Extract values from intent
			LatLng mockPoint = new LatLng(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lon", 0));
			mockMarker = map.addMarker(new MarkerOptions().position(mockPoint).title("Mock Point").draggable(true));
			mockMarker.showInfoWindow();
			//Show the marker coordinates
			mockCoordsView.setVisibility(View.VISIBLE);
			mockCoordsView.setText(mockMarker.getPosition().latitude + " ," + mockMarker.getPosition().longitude);
			findViewById(R.id.stopMockBtn).setVisibility(View.VISIBLE);
		}
	}


	private void redrawRegions()
	{
		// With no regions the method returns early, so the old overlays and camera stay as they
		// were.
		if (regions.isEmpty())
		{
			return;
		}


		for (Circle c : regionOverlays)
		{
			c.remove();
		}

		regionOverlays.clear();


		//Clear map from old region overlays
		map.clear();

		//Create bounds to fit all regions inside
		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		//Draw new overlays
		for (Geofence r : regions)
		{
			//Draw circle in its coordinates
			drawRegion(map, r, colorForRegion(r.getId()));

			//Extend bounds to include this region
			builder.include(DeepLinkHandler.toLatLng(r.getLocation()));
		}

		getScreenSize(this);
		// The camera centres on the first stored region at zoom 14.
		CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(DeepLinkHandler.toLatLng(regions.get(0).getLocation()), 14);
		map.moveCamera(cu);


		//Clearing the map removed the marker, now restore it in front of the overlays
		if (mockMarker != null)
		{
			// The position is read from the old marker handle before it is replaced. The new
			// marker is added after the circles, so it is drawn over them.
			mockMarker = map.addMarker(new MarkerOptions().position(mockMarker.getPosition()).title("Mock Point").draggable(true));
			mockMarker.showInfoWindow();
			mockCoordsView.setText(mockMarker.getPosition().latitude + " ," + mockMarker.getPosition().longitude);
		}
	}


	private void addRegionNames(ArrayList<String> names)
	{
		names.add("venn");
		names.add("double venn");
		names.add("circular");
	}

	/**
	 * Color value to use to color the circle outline depending on the region type
	 *
	 * @param prefix - Region type
	 * @return Color value to use in interface
	 */
	private int colorForRegion(String prefix)
	{
		// Names are matched by substring in this order and the first match wins. A name containing
		// both "end" and "cur" gets red.
		if (prefix.contains("end"))
		{
			return 0xffff0000;
		}
		else if (prefix.contains("cur"))
		{
			return 0xff00ff00;
		}
		else if (prefix.contains("sos"))
		{
			return 0xff0000ff;
		}
		else if (prefix.contains("tail"))
		{
			return 0xffff00ff;
		}

		return 0xffaabbcc;
	}


	/**
	 * Load stored regions
	 *
	 * @return List of previously saved regions
	 */
	private synchronized List<Geofence> loadRegions()
	{
		// Ids whose geofence can no longer be read are skipped, so the list may be shorter than
		// the id list.
		List<String> ids = FenceStore.FenceStoreCompanion.getStoredIds();
		ArrayList<Geofence> reg = new ArrayList<>(ids.size());
		for (String id : ids)
		{
			Geofence r = FenceStore.FenceStoreCompanion.getGeofence(id);
			if (r != null)
			{
				reg.add(r);
			}
		}

		return reg;
	}


	private void moveCameraToRegion()
	{
		if (map == null || regions == null || regions.isEmpty())
		{
			return;
		}

		CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(DeepLinkHandler.toLatLng(regions.get(0).getLocation()), 13);

		map.moveCamera(cu);
	}

	/**
	 * Make sure geofence processor will process a location from the marked point
	 */
	@SuppressLint("MissingPermission")
	private void applyMockLocation()
	{
		if (mockMarker != null)
		{
			//Start mocking a location to the marked position
			MockLocationService.startMock(getApplicationContext(), mockMarker.getPosition().latitude, mockMarker.getPosition().longitude);

			//The own location marker exists only once a location was received
			if (myLocationMarker != null)
			{
				myLocationMarker.setPosition(mockMarker.getPosition());
			}

			Log.i(TAG, "(GF_TEST) Mock Geo Location to, Lat: " + mockMarker.getPosition().latitude + "  Lng: " + mockMarker.getPosition().longitude);
			Toast.makeText(this, "Set Mock point: " + mockMarker.getPosition().latitude + " ," + mockMarker.getPosition().longitude, Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(this, "Add mock marker on map by Tap..!", Toast.LENGTH_LONG).show();
		}

	}


	@SuppressLint("MissingPermission")
	private void stopMockLocation()
	{
		Log.i(TAG, "(GF_TEST) Stop mocking location");
		Toast.makeText(this, "Stop mocking", Toast.LENGTH_SHORT).show();
		MockLocationService.stopMock(getApplicationContext());
	}

	/**
	 * Apply changes made by user i.e. geofence radius, geofence fusion algo, etc
	 *
	 * @param view - View that fired this callback
	 */
	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.tool_apply_region_button)
		{
			//user has selected the requested geofence algo, apply it..
			saveRegionIndex(selectedRegion);

			//apply geofence location changes
			GeoFenceUpdates.Companion.enqueueReasonWork(GeoFenceUpdates.GeoUpdateReason.MANUAL);

			//Refresh regions in 1.5 seconds
			scheduleRefresh(1500);
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tool_map_screen);
		locationProvider = MockLocationFactory.create(this);
		setupViews();
	}


	@Override
	public void onStart()
	{
		super.onStart();
		initMapIfNeeded();
	}


	/**
	 * Initialize google maps if not already initialized
	 */
	private void initMapIfNeeded()
	{
		// map is set only in onMapReady, so once it is ready later onStart calls do nothing here.
		if (map == null)
		{
			SupportMapFragment frag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.tool_map_fragment);
			frag.getMapAsync(this);

			//Inform user that there are no geofences to work with
			if (regions == null || regions.size() == 0)
			{
				showNoRegionsDialog();
			}
		}
	}


	private void showNoRegionsDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("no regions stored")
			   .setNeutralButton("OK", new DialogInterface.OnClickListener()
			   {
				   @Override
				   public void onClick(DialogInterface dialog, int which)
				   {
					   finish();
				   }
			   });

		AlertDialog dialog = builder.create();
		dialog.show();
	}


	/**
	 * Initialize views and listeners
	 */
	private void setupViews()
	{
		selectedRegion = getSavedRegionIndex();
		handler = new MapHandler();

		applyRegionButton = findViewById(R.id.tool_apply_region_button);
		applyRegionButton.setOnClickListener(this);
		// The legend swatches use the same colour function as the circles, so they always match.
		findViewById(R.id.cur_color_view).setBackgroundColor(colorForRegion("cur"));
		findViewById(R.id.end_color_view).setBackgroundColor(colorForRegion("end"));
		findViewById(R.id.sos_color_view).setBackgroundColor(colorForRegion("sos"));

		//Marker coords
		mockCoordsView = findViewById(R.id.mockCoords);
		//Mock location button
		findViewById(R.id.mockLocBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The stop button is shown even when no marker exists; in that case
				// applyMockLocation only shows a toast.
				findViewById(R.id.stopMockBtn).setVisibility(View.VISIBLE);
				applyMockLocation();
			}
		});

		//Mock stop button
		findViewById(R.id.stopMockBtn).setVisibility(View.INVISIBLE);
		findViewById(R.id.stopMockBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Stopping removes the marker if one exists, but the mock service is always told
				// to stop.
				if (mockMarker != null)
				{
					//remove old one
					mockMarker.remove();
					mockMarker = null;
				}
				mockCoordsView.setVisibility(View.INVISIBLE);
				findViewById(R.id.stopMockBtn).setVisibility(View.INVISIBLE);
				stopMockLocation();
			}
		});


		regionsSpinner = findViewById(R.id.regions_list);
		regionNames = new ArrayList<>();
		addRegionNames(regionNames);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, regionNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		regionsSpinner.setAdapter(adapter);
		// The saved index is used directly as the spinner position, so it relies on the name order
		// set in addRegionNames.
		regionsSpinner.setSelection(selectedRegion);

		regionsSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id)
			{
				// "double venn" also contains "ven", so the "doub" test must come first. Otherwise
				// that entry would map to 0 instead of 1.
				if (regionNames.get(position).contains("doub"))
				{
					// These indexes follow the order in addRegionNames: 0 venn, 1 double venn, 2
					// circular.
					selectedRegion = 1;
				}
				else if (regionNames.get(position).contains("ven"))
				{
					selectedRegion = 0;
				}
				else
				{
					selectedRegion = 2;
				}
			}

			@Override
			public void onNothingSelected(android.widget.AdapterView<?> parent)
			{

			}
		});

		refreshRegions();
	}


	/**
	 * Get the saved region type index to use
	 *
	 * @return Saved region type index, or 1 when out of range
	 */
	private int getSavedRegionIndex()
	{
		int index = readSavedRegionIndex();

		// Only 0 to 2 are valid, one per spinner entry. Any other stored value falls back to 1.
		if (index < 0 || index > 2)
		{
			index = 1; //Default to double venn
		}

		return index;
	}


	/**
	 * Get the saved region type index
	 *
	 * @return Region type index as stored
	 */
	private int readSavedRegionIndex()
	{
		return FenceStore.FenceStoreCompanion.getTopIndex();
	}


	/**
	 * Reload regions data from storage
	 */
	private void refreshRegions()
	{
		// This replaces the list reference instead of changing the old list.
		regions = loadRegions();
	}


	/**
	 * Refresh regions and apply a changed algo to loaded regions, on a scheduled later point
	 *
	 * @param scheduleAfterMS - Number of ms after which to refresh regions
	 */
	private void scheduleRefresh(int scheduleAfterMS)
	{
		// The handler was created on the UI thread in onCreate, so the refresh and redraw run
		// there too. Posted runnables bypass MapHandler.handleMessage.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				refreshRegions();
				redrawRegions();
			}
		}, scheduleAfterMS);
	}


	/**
	 * Save the region type index to use
	 *
	 * @param newIndex The value to be used for setting geofence algo
	 */
	private void saveRegionIndex(int newIndex)
	{
		FenceStore.FenceStoreCompanion.setTopIndex(newIndex);
	}


	/**
	 * Get current device location and update its position on map
	 */
	@SuppressLint("MissingPermission")
	private void observeCurrentLocation()
	{
		locationProvider.getLocationData().observe(this, new LocationObserver<Location>()
		{
			@Override
			@SuppressLint("MissingPermission")
			public void onChanged(Location location)
			{
				if (location != null)
				{
					LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
					// Every location update replaces the "Me" marker, and this field keeps the
					// latest one. The camera jumps to the location and then animates to zoom 14.
					if (myLocationMarker != null)
					{
						myLocationMarker.remove();
					}
					myLocationMarker = map.addMarker(new MarkerOptions().position(loc).title("Me"));
					myLocationMarker.showInfoWindow();
					map.moveCamera(CameraUpdateFactory.newLatLng(loc));
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, 14));
				}
			}
		});
	}


	@Override
	public void onResume()
	{
		super.onResume();
	}

	private class MapHandler extends Handler
	{

		@Override
		public void handleMessage(Message msg)
		{
			// Only messages with arg1 equal to 1 move the camera; all others are ignored.
			if (msg.arg1 == 1)
			{
				moveCameraToRegion();
			}

		}
	}

}
