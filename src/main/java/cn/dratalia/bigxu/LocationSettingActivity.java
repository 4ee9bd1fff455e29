/*
 * Lets the user choose a circular area on an AMap map and saves it to the server. The centre comes
 * from wherever the camera settles, a POI search, or a network location fix, and the seek bar sets
 * the radius. Reverse geocoding fills in the name and address fields. All of these paths write the
 * shared latitude, longitude and radius fields, which are read when the user confirms. Confirming
 * hides the marker, waits, takes a map screenshot, then uploads the location with a cropped
 * 500x500 thumbnail, or without one if the image is empty. The server reply is stored in the local
 * database, and SetHandler reports the outcome on the main thread.
 */
package cn.dratalia.bigxu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.dratalia.base.LocationPage;
import cn.dratalia.data.DBLocation;
import cn.dratalia.data.DBMobileSyncInfo;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.data.Location;
import cn.dratalia.data.UserAvatar;
import cn.dratalia.lib.Functions;
import cn.dratalia.lib.HttpClient;
import cn.dratalia.lib.ImageFunction;
import cn.dratalia.setting.Setting;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Inputtips.InputtipsListener;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Is its own listener for map clicks and camera moves, location fixes, geocoding, screenshots and
 * POI search. As a Runnable, its run() is the 12-second location timeout.
 */
public class LocationSettingActivity extends ActionBarActivity implements AMap.OnMapClickListener, AMap.OnMapLongClickListener, AMap.OnCameraChangeListener, AMapLocationListener,
		Runnable, GeocodeSearch.OnGeocodeSearchListener, AMap.OnMapScreenShotListener, PoiSearch.OnPoiSearchListener {
	private AMap aMap = null;
	private MapView mapView = null;
	private Marker defaultPositionMarker = null;
	private LocationManagerProxy aMapLocManager = null;
	private Handler handler = new Handler();
	private AMapLocation aMapLocation = null;
	private UiSettings uiSettings = null;
	private SeekBar seekBar = null;
	private TextView radiusTextView = null;
	private EditText nameEditText = null;
	private EditText addressEditText = null;
	private Button searchButton = null;
	private Button placeButton = null;
	private Button okButton = null;
	private Circle circle = null;
	private int id = 0;
	private int type = 0;
	/**
	 * -1000 marks "no position yet"; a real latitude or longitude can never have this value.
	 * onCreate replaces it with the stored Setting place before drawing anything.
	 */
	private double latitude = -1000;
	private double longitude = -1000;
	/**
	 * Starts at 5000 and is then kept between 100 and 10000 by the seek bar listener.
	 * getZoomByRadius turns it into a zoom level.
	 */
	private int radius = 5000;
	private ProgressBar progressBar = null;
	private GeocodeSearch geocoderSearch = null;
	/**
	 * When 1, the name field is locked to a fixed text, geocoding never overwrites the name, and
	 * onMapScreenShot may clear the manual flag.
	 */
	private int instant = 0;
	private String snapshotPath = "";
	/**
	 * Created during construction on the main thread, so its messages are handled there even when
	 * they are sent from the upload thread.
	 */
	private SetHandler setHandler = new SetHandler(this);
	private Gson gson = new Gson();
	private String name = "";
	private String cityName = "";
	private String provinceName = "";
	private String districtName = "";
	private String description = "";
	private TextView locationNameTextView = null;
	/**
	 * Sent with the upload. onMapScreenShot sets it to 1, or to 0 for an instant location whose
	 * distanceOfTwoPoints to the Setting place is below 50.
	 */
	private int manual = 0;
	private int screenWidth = 0;
	private String beginTime = "";
	private String endTime = "";
	/**
	 * Holds the most recent POI query. onPoiSearched drops any response whose query is not equal
	 * to this one, so a slow earlier search cannot overwrite newer results.
	 */
	private PoiSearch.Query query = null;
	private PoiSearch poiSearch = null;
	/**
	 * Each entry has the keys name, type (1 for a POI, 2 for a suggested city), latitude and
	 * longitude. onPoiSearched replaces the whole list and ResultAdapter reads it.
	 */
	private List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
	private ResultAdapter resultAdapter = new ResultAdapter();
	private AutoCompleteTextView keywordEditText = null;
	/**
	 * The search dialog, kept in a field so that ResultAdapter can dismiss it when a POI is
	 * picked.
	 */
	private Dialog dialog = null;
	private InputMethodManager inputMethodManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_location_setting);

		getSupportActionBar().hide();

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Width in pixels. getZoomByRadius compares it with 350 to choose the narrow-screen zoom
		// table.
		screenWidth = metric.widthPixels;

		seekBar = (SeekBar) findViewById(R.id.locationsetting_activity_seekbar);
		radiusTextView = (TextView) findViewById(R.id.locationsetting_activity_radius);
		nameEditText = (EditText) findViewById(R.id.locationsetting_activity_name);
		addressEditText = (EditText) findViewById(R.id.locationsetting_activity_address);
		searchButton = (Button) findViewById(R.id.locationsetting_activity_searchbtn);
		placeButton = (Button) findViewById(R.id.locationsetting_activity_placebtn);
		okButton = (Button) findViewById(R.id.locationsetting_activity_settingbtn);
		progressBar = (ProgressBar) findViewById(R.id.locationsetting_fragment_progress);
		locationNameTextView = (TextView) findViewById(R.id.locationsetting_activity_locationname);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		Intent intent = getIntent();
		// An id above 0 means an existing row is edited. Otherwise type, begintime and endtime
		// from the intent describe the new location.
		id = intent.getIntExtra("id", 0);
		type = intent.getIntExtra("type", 0);
		beginTime = intent.getStringExtra("begintime");
		endTime = intent.getStringExtra("endtime");

		if (id > 0) {
			DBLocation dbLocation = new DBLocation(Setting.getDB(this));
			Location thisLocation = dbLocation.getInfoArrByPrimid(id);

			// The stored values are applied only when the row belongs to the current account. For
			// any other owner the defaults stay and the form opens empty.
			if (thisLocation.userprimid == Setting.userAccount.hid) {
				latitude = thisLocation.latitude;
				longitude = thisLocation.longitude;
				radius = thisLocation.radius;
				instant = thisLocation.instant;
				beginTime = thisLocation.begintime;
				endTime = thisLocation.endtime;

				if (thisLocation.instant != 1) {
					locationNameTextView.setVisibility(View.VISIBLE);
					// Builds the time label. Begin "B" with no end gives "[B至今]"; begin "B" and
					// end "E" give "[B到E]"; an empty begin gives no bracket at all.
					String timeString = beginTime;

					if (!beginTime.equals("")) {
						if (endTime.equals("")) {
							timeString = timeString + "至今";
						} else {
							timeString = timeString + "到" + endTime;
						}
					}

					if (!timeString.equals("")) {
						timeString = "[" + timeString + "]";
					}

					locationNameTextView.setText(thisLocation.name + "[" + Functions.getLocationTypeName(thisLocation.type) + "]" + timeString);
				}

				nameEditText.setText(thisLocation.name);
				addressEditText.setText(thisLocation.description);
			}
		} else {
			locationNameTextView.setVisibility(View.VISIBLE);
			String timeString = beginTime;

			if (!beginTime.equals("")) {
				if (endTime.equals("")) {
					timeString = timeString + "至今";
				} else {
					timeString = timeString + "到" + endTime;
				}
			}

			if (!timeString.equals("")) {
				timeString = "[" + timeString + "]";
			}

			locationNameTextView.setText(Functions.getLocationTypeName(type) + timeString);
		}

		// When editing, a tap reopens this screen with only the id and finishes the current one,
		// so the form reloads from the database and unsaved edits are dropped.
		locationNameTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (id > 0) {
					Intent intent = new Intent(LocationSettingActivity.this, LocationSettingActivity.class);
					intent.putExtra("id", id);
					startActivity(intent);
					finish();
				}
			}
		});

		mapView = (MapView) findViewById(R.id.locationsetting_activity_map);
		// The MapView must receive onCreate, with the saved state, before getMap is called on it.
		mapView.onCreate(savedInstanceState);

		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setOnMapClickListener(this);
			aMap.setOnMapLongClickListener(this);
			aMap.setOnCameraChangeListener(this);
			aMap.setMyLocationEnabled(true);

			uiSettings = aMap.getUiSettings();
			uiSettings.setZoomControlsEnabled(false);

			// The marker starts at the Setting place. onCameraChange then keeps it at the camera
			// centre, so it always shows the point that will be saved.
			defaultPositionMarker = aMap.addMarker(new MarkerOptions().position(new LatLng(Setting.placeLatitude, Setting.placeLongitude))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.place)).draggable(true).perspective(true));
			defaultPositionMarker.showInfoWindow();
		}

		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		aMapLocManager = LocationManagerProxy.getInstance(this);

		// An unset position falls back to the Setting place. The location request below is
		// therefore reached only when that place is itself -1000.
		if (latitude == -1000 || longitude == -1000) {
			latitude = Setting.placeLatitude;
			longitude = Setting.placeLongitude;
		}

		if (latitude != -1000 && longitude != -1000) {
			CameraUpdate defaultPosition = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), getZoomByRadius(radius));
			aMap.moveCamera(defaultPosition);
		} else if (aMapLocManager != null) {
			progressBar.setVisibility(View.VISIBLE);
			placeButton.setEnabled(false);
			okButton.setEnabled(false);
			// Requests network fixes with an interval of 2000 and a distance of 10. run() is
			// posted for 12000 ms later, so the buttons come back if no fix arrives.
			aMapLocManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork, 2000, 10, LocationSettingActivity.this);
			handler.postDelayed(LocationSettingActivity.this, 12000);
		}

		// The circle is added in both cases, so the camera and location callbacks that move it
		// find it even before the first fix.
		circle = aMap.addCircle(new CircleOptions().center(new LatLng(latitude, longitude)).radius(radius).strokeColor(Color.argb(60, 6, 167, 225))
				.fillColor(Color.argb(60, 6, 167, 225)).strokeWidth(1));

		seekBar.setMax(10000);
		seekBar.setProgress(radius);
		// Only onProgressChanged does work. The zoom, the radius label and the circle all follow
		// the bar as it moves.
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				radius = progress;
				// Values under 100 are raised to 100. setProgress calls this listener again with
				// 100, which then passes straight through. For example, dragging to 40 gives
				// radius 100, which is zoom 18 on a wide screen.
				if (progress < 100) {
					seekBar.setProgress(100);
					radius = 100;
				}

				updateCamera(radius);
				radiusTextView.setText(Functions.getRadiusTag(radius, false));

				if (circle != null) {
					circle.setRadius(radius);
				}
			}
		});

		// Instant locations get a fixed name that the user cannot edit.
		if (instant == 1) {
			nameEditText.setText("附近");
			nameEditText.setEnabled(false);
		}

		radiusTextView.setText(Functions.getRadiusTag(radius, false));
		// Opens a search dialog centred on screen, 30 px narrower and 80 px shorter than the
		// display. It wires autocomplete tips and a POI search whose results appear through
		// resultAdapter.
		searchButton.setOnClickListener(new OnClickListener() {
			private ListView keywordsListView = null;
			private TextView notFoundTextView = null;
			// Names from the latest input-tip response, in dropdown order, so the position of a
			// clicked dropdown item indexes this list.
			private List<String> tips = new ArrayList<String>();
			private Button searchButton = null;

			@Override
			public void onClick(View v) {
				WindowManager windowManager = getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				dialog = new Dialog(LocationSettingActivity.this);

				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				View dialogView = LayoutInflater.from(LocationSettingActivity.this).inflate(R.layout.layer_location_setting_search, null);
				dialog.setContentView(dialogView);
				dialog.show();

				Window dialogWindow = dialog.getWindow();
				WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();

				dialogWindow.setGravity(Gravity.CENTER);
				layoutParams.width = display.getWidth() - 30;
				layoutParams.height = display.getHeight() - 80;

				dialogWindow.setAttributes(layoutParams);

				keywordEditText = (AutoCompleteTextView) dialog.findViewById(R.id.locationsettingsearch_layer_keyworkd);
				keywordsListView = (ListView) dialog.findViewById(R.id.locationsettingsearch_layer_keyworkds);
				notFoundTextView = (TextView) dialog.findViewById(R.id.locationsettingsearch_layer_notfound);

				searchButton = (Button) dialog.findViewById(R.id.locationsettingsearch_layer_searchbtn);
				searchButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Searches the trimmed keyword with an empty city.
						doSearchQuery(keywordEditText.getText().toString().trim(), "");
					}
				});

				keywordEditText.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						doSearchQuery(tips.get(position).trim().toString(), "");
					}
				});

				keywordEditText.addTextChangedListener(new TextWatcher() {
					private String newText = "";

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Each text change sends a new input-tip request. Its callback replaces
						// tips and installs a fresh adapter on the field.
						newText = keywordEditText.getText().toString().trim();
						Inputtips inputTips = new Inputtips(LocationSettingActivity.this, new InputtipsListener() {
							@Override
							public void onGetInputtips(List<Tip> tipList, int rCode) {
								tips = new ArrayList<String>();

								for (int i = 0; i < tipList.size(); i++) {
									tips.add(tipList.get(i).getName());
								}

								ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(LocationSettingActivity.this, R.layout.layer_locationsettingsearch_autocomplete,
										tips);

								keywordEditText.setAdapter(aAdapter);
								aAdapter.notifyDataSetChanged();
							}

						});

						try {
							inputTips.requestInputtips(newText, "");
						} catch (AMapException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

				keywordsListView.setAdapter(resultAdapter);
				// notFoundTextView is shown in place of the list while results is empty, for
				// example after a search with neither POIs nor suggested cities.
				keywordsListView.setEmptyView(notFoundTextView);
			}
		});

		// Does nothing without a network. The manager is created again here because stopLocation
		// sets it to null after each fix, timeout or pause.
		placeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (HttpClient.isNetworkAvailable()) {
					if (aMapLocManager == null) {
						aMapLocManager = LocationManagerProxy.getInstance(LocationSettingActivity.this);
					}

					if (aMapLocManager != null) {
						okButton.setEnabled(false);
						placeButton.setEnabled(false);
						progressBar.setVisibility(View.VISIBLE);
						aMapLocManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork, 2000, 10, LocationSettingActivity.this);
						handler.postDelayed(LocationSettingActivity.this, 12000);
					}
				}
			}
		});

		// Both buttons stay disabled until SetHandler handles the upload result. An empty name is
		// the only case that re-enables them here.
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				okButton.setEnabled(false);
				placeButton.setEnabled(false);
				name = nameEditText.getText().toString().trim();

				if (name.equals("")) {
					Toast.makeText(LocationSettingActivity.this, "请填写位置名称", Toast.LENGTH_LONG).show();
					okButton.setEnabled(true);
					placeButton.setEnabled(true);
				} else {
					if (inputMethodManager.isActive()) {
						inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}

					description = addressEditText.getText().toString().trim();
					// The marker is hidden so that it does not appear in the snapshot. SetHandler
					// makes it visible again whatever the result.
					defaultPositionMarker.setVisible(false);
					progressBar.setVisibility(View.VISIBLE);

					// Give the map time to redraw without the marker before taking the snapshot
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							aMap.getMapScreenShot(LocationSettingActivity.this);
						}
					}, 1000);
				}
			}
		});
	}

	/**
	 * Changes only the zoom and keeps the current centre. It is called on every seek bar change.
	 */
	public void updateCamera(int radius) {
		if (aMap != null) {
			aMap.moveCamera(CameraUpdateFactory.zoomTo(getZoomByRadius(radius)));
		}
	}

	// Narrow screens use one zoom level less for the same radius
	public int getZoomByRadius(int radius) {
		// 15 is the result for ranges no branch covers: 351 to 749 on narrow screens, and 750 to
		// 1499 on wide ones. On a wide screen the default radius of 5000 falls under 5500 and
		// gives 13; on a narrow one it gives 12.
		int zoom = 15;

		if (screenWidth < 350) {
			if (radius <= 150) {
				zoom = 17;
			} else if (radius <= 350) {
				zoom = 16;
			} else if (radius >= 750) {
				if (radius < 1500) {
					zoom = 14;
				} else if (radius < 3000) {
					zoom = 13;
				} else if (radius < 5500) {
					zoom = 12;
				} else {
					zoom = 11;
				}
			}
		} else {
			if (radius <= 150) {
				zoom = 18;
			} else if (radius <= 350) {
				zoom = 17;
			} else if (radius < 750) {
				zoom = 16;
			} else if (radius >= 1500) {
				if (radius < 3000) {
					zoom = 14;
				} else if (radius < 5500) {
					zoom = 13;
				} else {
					zoom = 12;
				}
			}
		}

		return zoom;
	}

	/**
	 * The listener interface requires the plain Android location callbacks, but all the work is
	 * done in the AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(android.location.Location location) {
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

	/**
	 * Requests up to 100 results from page 0, with an empty category. The query is stored so that
	 * onPoiSearched can recognise its own response.
	 */
	protected void doSearchQuery(String key, String city) {
		query = new PoiSearch.Query(key, "", city);
		query.setPageSize(100);
		query.setPageNum(0);

		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	// Location timeout: stop waiting if no fix arrived
	@Override
	public void run() {
		// aMapLocation is set by a fix and never cleared. After any fix has arrived, this timeout
		// only leaves the state as it is.
		if (aMapLocation == null) {
			stopLocation();
			progressBar.setVisibility(View.GONE);
			okButton.setEnabled(true);
			placeButton.setEnabled(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Location updates are stopped before the map pauses. Finishing here means that leaving
		// the foreground in any way closes this screen.
		stopLocation();

		mapView.onPause();
		finish();
	}

	private void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		// Set to null even when it already was null, so the method can be called repeatedly.
		// onDestroy after onPause then does nothing here.
		aMapLocManager = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		stopLocation();

		mapView.onDestroy();
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// The progress bar and buttons are restored even for a null fix.
		progressBar.setVisibility(View.GONE);
		okButton.setEnabled(true);
		placeButton.setEnabled(true);

		if (location != null) {
			aMapLocation = location;
			latitude = location.getLatitude();
			longitude = location.getLongitude();

			defaultPositionMarker.setPosition(new LatLng(latitude, longitude));

			CameraUpdate defaultPosition = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), getZoomByRadius(radius));

			aMap.moveCamera(defaultPosition);
			circle.setCenter(new LatLng(latitude, longitude));

			// The "desc" extra is split on spaces. The last token is used as a name and the text
			// with all spaces removed becomes the address. For example, "A B C" gives the name "C"
			// and the address "ABC".
			String desc = location.getExtras().getString("desc");
			String[] descArr = desc.split(" ");
			int descArrLength = descArr.length;
			String name = desc;

			if (descArrLength > 0) {
				name = descArr[descArrLength - 1];
			}

			desc = desc.replaceAll(" ", "");

			if (!desc.equals("")) {
				addressEditText.setText(desc);
				addressEditText.setSelection(desc.length());
			}

			// The name field is overwritten only when editing an existing, non-instant location.
			if (id > 0) {
				if (instant != 1) {
					if (!name.equals("")) {
						nameEditText.setText(name);
					}
				}
			}

			provinceName = location.getProvince();
			cityName = location.getCity();

			// One fix is enough: updates stop at once, so later movement does not move the
			// selection.
			stopLocation();
		}
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		// Runs while the camera moves, keeping the marker on the current centre.
		defaultPositionMarker.setPosition(new LatLng(position.target.latitude, position.target.longitude));
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		// Once the camera settles, the new centre becomes the selected point and is
		// reverse-geocoded to refill the address, and possibly the name.
		getAddress(new LatLonPoint(position.target.latitude, position.target.longitude));

		latitude = position.target.latitude;
		longitude = position.target.longitude;

		circle.setCenter(new LatLng(latitude, longitude));
	}

	@Override
	public void onMapLongClick(LatLng point) {
	}

	@Override
	public void onMapClick(LatLng point) {
	}

	public void getAddress(final LatLonPoint latLonPoint) {
		// Looks up addresses within 200 of the point, using AMap coordinates. The answer arrives
		// in onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		progressBar.setVisibility(View.GONE);

		// rCode 0 is success. The first geocoded address recentres the marker, the camera and the
		// circle.
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {
				GeocodeAddress address = result.getGeocodeAddressList().get(0);

				latitude = address.getLatLonPoint().getLatitude();
				longitude = address.getLatLonPoint().getLongitude();

				defaultPositionMarker.setPosition(new LatLng(latitude, longitude));

				CameraUpdate defaultPosition = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), getZoomByRadius(radius));

				aMap.moveCamera(defaultPosition);
				circle.setCenter(new LatLng(latitude, longitude));
			} else {
				Toast.makeText(this, "没有找到指定位置", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
				String theAddress = result.getRegeocodeAddress().getFormatAddress();

				if (!theAddress.equals("")) {
					addressEditText.setText(theAddress);
					addressEditText.setSelection(theAddress.length());
				} else {
					addressEditText.setText("");
				}

				// Builds a short name by removing, one at a time, the first match of province,
				// city, district and township from the formatted address. replaceFirst treats each
				// part as a regular expression. For example, "PCDTX" with parts P, C, D and T
				// leaves "X". If nothing remains, the township is used, then the district, then an
				// empty name.
				if (instant != 1) {
					String district = result.getRegeocodeAddress().getDistrict();
					String townShip = result.getRegeocodeAddress().getTownship();
					name = theAddress.replaceFirst(result.getRegeocodeAddress().getProvince(), "");
					name = name.replaceFirst(result.getRegeocodeAddress().getCity(), "");
					name = name.replaceFirst(district, "");
					name = name.replaceFirst(townShip, "");

					if (!name.equals("")) {
						nameEditText.setText(name);
					} else {
						if (!townShip.equals("")) {
							nameEditText.setText(townShip);
						} else if (!district.equals("")) {
							nameEditText.setText(district);
						} else {
							nameEditText.setText("");
						}
					}
				}

				provinceName = result.getRegeocodeAddress().getProvince();
				cityName = result.getRegeocodeAddress().getCity();

				// An empty city name is replaced by the province name, so cityName holds a value
				// whenever the province has one.
				if (cityName.equals("")) {
					cityName = provinceName;
				}

				districtName = result.getRegeocodeAddress().getDistrict();
			}
		}
	}

	@Override
	public void onMapScreenShot(Bitmap bitmap) {
		// The file name is the current time in milliseconds, and the JPEG is written at quality
		// 100.
		snapshotPath = Functions.getCacheDir() + System.currentTimeMillis() + ".jpg";

		try {
			FileOutputStream fileOutputStream = new FileOutputStream(snapshotPath);

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
			try {
				fileOutputStream.flush();
				fileOutputStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		manual = 1;
		if (instant == 1 && Functions.distanceOfTwoPoints(latitude, longitude, Setting.placeLatitude, Setting.placeLongitude) < 50) {
			manual = 0;
		}

		// Stays true if the snapshot file is missing or empty. In that case the location is
		// uploaded without a thumbnail on a new thread.
		boolean ifFileEmpty = true;

		if (!snapshotPath.equals("")) {
			final File snapshotFile = new File(snapshotPath);

			if (snapshotFile.exists() && snapshotFile.length() > 0) {
				String cutPath = Functions.getCacheDir() + System.currentTimeMillis() + "_1.jpg";
				// The _1 and _2 suffixes keep these files apart from the snapshot even when all
				// three names get the same millisecond.
				String tmpPath = Functions.getCacheDir() + System.currentTimeMillis() + "_2.jpg";

				ImageFunction.getAMapSquareImg(snapshotPath, cutPath);
				// The screenshot is cropped to a square and then scaled to 500x500. Only the
				// scaled file is uploaded.
				ImageFunction.zoomImg(cutPath, tmpPath, 500, 500, true);

				final File tmpFile = new File(tmpPath);
				final File cutFile = new File(cutPath);

				ifFileEmpty = false;
				final LocationPage locationPage = new LocationPage();
				locationPage.newLocationWithThumb(id, tmpFile, name, description, latitude, longitude, radius, instant, provinceName, cityName, districtName,
						manual, type, beginTime, endTime);

				locationPage.SetOnNewLocationWithThumbCallBack(new LocationPage.NewLocationWithThumbCallBack() {
					@Override
					public void onOnNewLocationWithThumb(int resultCode, String json) {
						// All three temporary images are deleted first, before the reply is
						// checked, so they are removed on failure too.
						if (snapshotFile.exists()) {
							snapshotFile.delete();
						}

						if (tmpFile.exists()) {
							tmpFile.delete();
						}

						if (cutFile.exists()) {
							cutFile.delete();
						}

						// A resultCode other than 1, a reply that is not JSON, or a parse error
						// each become message -100. Otherwise the server's "result" value is
						// passed on unchanged.
						if (resultCode == 1) {
							if (Functions.isJson(json)) {
								try {
									JSONTokener JsonParser = new JSONTokener(json);
									JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
									int result = JSONObj.getInt("result");

									if (result == 1) {
										String dataSring = JSONObj.getString("data");

										if (Functions.isJson(dataSring)) {
											Location location = gson.fromJson(dataSring, Location.class);

											if (location.primid > 0) {
												DBLocation dbLocation = new DBLocation(Setting.getDB(LocationSettingActivity.this));

												// Deleting by primid before inserting makes this an
												// upsert: the edited or new row replaces any local
												// copy.
												dbLocation.deleteByPrimid(location.primid);

												List<Location> locations = new ArrayList<Location>();
												locations.add(location);
												dbLocation.newLocations(locations);
											}
										}

										// getString throws when "thumb" is missing. That is
										// reported as -100 even though the location row was
										// already saved.
										String thumbString = JSONObj.getString("thumb");

										if (Functions.isJson(thumbString)) {
											UserAvatar userAvatar = gson.fromJson(thumbString, UserAvatar.class);

											if (userAvatar.primid > 0) {
												DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(LocationSettingActivity.this));

												// The avatar row is inserted only if no row with
												// this primid exists yet.
												if (!dbUserAvatar.isExistByPrimid(userAvatar.primid)) {
													List<UserAvatar> userAvatars = new ArrayList<UserAvatar>();
													userAvatars.add(userAvatar);
													dbUserAvatar.newUserAvatars(userAvatars);
												}
											}
										}

										// For an edited location, the pending SHARE_LOCATION and
										// SECRET_LOCATION sync entries for its id are cleared from
										// the local database.
										if (id > 0) {
											DBMobileSyncInfo dbMobileSyncInfo = new DBMobileSyncInfo(Setting.getDB(LocationSettingActivity.this));
											dbMobileSyncInfo.deleteByInfoValue(Setting.userAccount.hid, "SHARE_LOCATION", String.valueOf(id));
											dbMobileSyncInfo.deleteByInfoValue(Setting.userAccount.hid, "SECRET_LOCATION", String.valueOf(id));
										}
									}

									setHandler.obtainMessage(result).sendToTarget();
								} catch (JSONException e) {
									e.printStackTrace();
									setHandler.obtainMessage(-100).sendToTarget();
								}
							} else {
								setHandler.obtainMessage(-100).sendToTarget();
							}
						} else {
							setHandler.obtainMessage(-100).sendToTarget();
						}
					}
				}

				);
			}
		}

		if (ifFileEmpty) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					LocationPage locationPage = new LocationPage();
					// The same processing as the thumbnail path, but without clearing sync
					// entries. This path runs on a background thread and reports through
					// setHandler.
					String response = locationPage.newLocation(id, name, description, latitude, longitude, radius, instant, provinceName, cityName, districtName,
							manual, type, beginTime, endTime);

					if (Functions.isJson(response)) {
						try {
							JSONTokener JsonParser = new JSONTokener(response);
							JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
							int result = JSONObj.getInt("result");

							if (result == 1) {
								String dataString = JSONObj.getString("data");

								if (Functions.isJson(dataString)) {
									Location location = gson.fromJson(dataString, Location.class);

									if (location.primid > 0) {
										DBLocation dbLocation = new DBLocation(Setting.getDB(LocationSettingActivity.this));

										dbLocation.deleteByPrimid(location.primid);

										List<Location> locations = new ArrayList<Location>();
										locations.add(location);
										dbLocation.newLocations(locations);
									}
								}

								String thumbString = JSONObj.getString("thumb");

								if (Functions.isJson(thumbString)) {
									UserAvatar userAvatar = gson.fromJson(thumbString, UserAvatar.class);

									if (userAvatar.primid > 0) {
										DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(LocationSettingActivity.this));

										if (!dbUserAvatar.isExistByPrimid(userAvatar.primid)) {
											List<UserAvatar> userAvatars = new ArrayList<UserAvatar>();
											userAvatars.add(userAvatar);
											dbUserAvatar.newUserAvatars(userAvatars);
										}
									}
								}
							}

							setHandler.obtainMessage(result).sendToTarget();
						} catch (JSONException e) {
							e.printStackTrace();
							setHandler.obtainMessage(-100).sendToTarget();
						}
					} else {
						setHandler.obtainMessage(-100).sendToTarget();
					}
				}
			}).start();
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// A response for an older query is ignored completely, so the displayed list stays as it
		// is.
		if (result != null && result.getQuery() != null && !result.getQuery().equals(query)) {
			return;
		}

		// The list is emptied before rCode is checked, so a failed search shows the empty view.
		results = new ArrayList<Map<String, Object>>();

		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {
				if (result.getQuery().equals(query)) {
					List<PoiItem> poiItems = result.getPois();
					List<SuggestionCity> suggestionCities = result.getSearchSuggestionCitys();

					if (poiItems != null && poiItems.size() > 0) {
						for (PoiItem poiItem : poiItems) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("name", poiItem.getTitle());
							map.put("type", 1);
							map.put("latitude", poiItem.getLatLonPoint().getLatitude());
							map.put("longitude", poiItem.getLatLonPoint().getLongitude());
							results.add(map);
						}

						Toast.makeText(this, "请选择位置", Toast.LENGTH_LONG).show();
						resultAdapter.notifyDataSetChanged();

						return;
					} else if (suggestionCities != null && suggestionCities.size() > 0) {
						for (SuggestionCity suggestionCity : suggestionCities) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("name", suggestionCity.getCityName());
							map.put("type", 2);
							map.put("latitude", -1000);
							map.put("longitude", -1000);
							results.add(map);
						}

						Toast.makeText(this, "请选择位置所在的城市", Toast.LENGTH_LONG).show();
						resultAdapter.notifyDataSetChanged();

						return;
					}
				}
			}
		}

		resultAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows the name of each entry in results. Picking a POI moves the selection there; picking a
	 * city repeats the search restricted to it.
	 */
	class ResultAdapter extends BaseAdapter {
		private TextView resultTextView = null;

		@Override
		public int getCount() {
			return results.size();
		}

		@Override
		public Object getItem(int position) {
			return results.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row view is reused, but the text and click handler are set again for
				// the current position.
				convertView = getLayoutInflater().inflate(R.layout.layer_locationsettingsearch_result, parent, false);
			}

			resultTextView = (TextView) convertView.findViewById(R.id.locationsettingsearch_layer_result);
			resultTextView.setText(results.get(position).get("name").toString());
			resultTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// Type 2 is a suggested city: search the keyword again within it
					if (results.get(position).get("type").toString().equals("2")) {
						doSearchQuery(keywordEditText.getText().toString().trim(), results.get(position).get("name").toString());
					} else {
						// A POI entry closes the dialog and becomes the selected point, recentring
						// the marker, the camera and the circle.
						dialog.dismiss();

						latitude = Double.parseDouble(results.get(position).get("latitude").toString());
						longitude = Double.parseDouble(results.get(position).get("longitude").toString());

						defaultPositionMarker.setPosition(new LatLng(latitude, longitude));

						CameraUpdate defaultPosition = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), getZoomByRadius(radius));

						aMap.moveCamera(defaultPosition);
						circle.setCenter(new LatLng(latitude, longitude));
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Holds the activity only through a weak reference, so a late upload reply does not keep it
	 * alive. Messages arriving after it has been collected or while it is finishing are ignored.
	 */
	private static class SetHandler extends Handler {
		private LocationSettingActivity theLocationSettingActivity = null;
		private WeakReference<LocationSettingActivity> locationSettingActivity = null;

		public SetHandler(LocationSettingActivity locationSettingActivity) {
			this.locationSettingActivity = new WeakReference<LocationSettingActivity>(locationSettingActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			theLocationSettingActivity = locationSettingActivity.get();

			if (theLocationSettingActivity != null && !theLocationSettingActivity.isFinishing()) {
				theLocationSettingActivity.defaultPositionMarker.setVisible(true);
				theLocationSettingActivity.progressBar.setVisibility(View.GONE);
				theLocationSettingActivity.okButton.setEnabled(true);
				theLocationSettingActivity.placeButton.setEnabled(true);

				// 1 is success and closes the screen. For instant locations, a distanceOfTwoPoints
				// over 100 from the Setting place selects one success text and manual 0 another.
				// -100 means a network or parse failure, -2 a quota error, and any other code a
				// generic failure.
				if (msg.what == 1) {
					if (theLocationSettingActivity.instant == 1
							&& Functions.distanceOfTwoPoints(theLocationSettingActivity.latitude, theLocationSettingActivity.longitude, Setting.placeLatitude,
									Setting.placeLongitude) > 100) {
						Toast.makeText(theLocationSettingActivity, "成功设置位置，1小时后恢复手机定位", Toast.LENGTH_LONG).show();
					} else if (theLocationSettingActivity.instant == 1 && theLocationSettingActivity.manual == 0) {
						Toast.makeText(theLocationSettingActivity, "成功设置位置，手机定位模式", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(theLocationSettingActivity, "成功设置位置", Toast.LENGTH_LONG).show();
					}

					theLocationSettingActivity.finish();
				} else if (msg.what == -100) {
					Toast.makeText(theLocationSettingActivity, "网络错误，请重试", Toast.LENGTH_LONG).show();
				} else if (msg.what == -2) {
					Toast.makeText(theLocationSettingActivity, "设置失败，超出设置数量限制", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(theLocationSettingActivity, "设置失败，请重试", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
