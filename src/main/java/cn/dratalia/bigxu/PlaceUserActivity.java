/*
 * Shows people near a chosen place in two pager tabs. One tab lists user-and-place records and the
 * other lists places by distance; both are read from a local store and topped up by background
 * syncs. The chosen place and the filter setting live in static fields that both static nested
 * fragments read directly. So any dialog change to place, gender, avatar filter or radius must be
 * followed by posting each fragment's init handler to rebuild its list. Each fragment runs one
 * cycle: its init handler loads cached rows from offset 0 and starts a sync, the sync callback
 * posts the load handler, and the load handler reloads rows and hides the shared progress bar.
 * Scrolling near a list end appends the next cached page and starts a sync for more.
 */
package cn.dratalia.bigxu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.dratalia.base.PlaceUserPage;
import cn.dratalia.data.DBLocation;
import cn.dratalia.data.DBMobileLocationUserSetting;
import cn.dratalia.data.DBMobileNofitication;
import cn.dratalia.data.DBMobileSyncInfo;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.data.DBUserInfo;
import cn.dratalia.data.JSDBLocation;
import cn.dratalia.data.JSDBPlaceUser;
import cn.dratalia.data.Location;
import cn.dratalia.data.MobileLocationUserSetting;
import cn.dratalia.data.MobileNotification;
import cn.dratalia.data.MobileSyncInfo;
import cn.dratalia.data.PlaceUser;
import cn.dratalia.data.UserAccount;
import cn.dratalia.data.UserInfo;
import cn.dratalia.lib.Functions;
import cn.dratalia.lib.TabFragmentPagerAdapter;
import cn.dratalia.setting.Setting;
import cn.dratalia.sync.SyncPlaceUser;
import cn.dratalia.sync.SyncPlaceUser.SyncLocationUsersCallBack;
import cn.dratalia.sync.SyncPlaceUser.SyncPlaceUsersCallBack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PlaceUserActivity extends ActionBarActivity {

	/**
	 * Filter setting loaded in onCreate. Its gender (1, 2, or anything else for all) and isavatar
	 * (1 or 0) go straight into every list query and sync. Every dialog edit writes the whole
	 * object back through updateMobileLocationUserSetting.
	 */
	static MobileLocationUserSetting mobileLocationUserSetting = new MobileLocationUserSetting();

	/**
	 * Centre of both lists. onCreate points it at the same object as Setting.location, so a radius
	 * edit through this field changes that shared object until one of the two is reassigned, as
	 * picking a place in the dialog does.
	 */
	static Location location = new Location();

	private ViewPager viewPager = null;

	private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;

	/**
	 * Page 0 of the pager; the dialogs post to its init handler to rebuild it.
	 */
	private PlaceholderFragment placeholderFragment = new PlaceholderFragment();

	/**
	 * Page 1 of the pager; rebuilt the same way through its own init handler.
	 */
	private PlaceFragment placeFragment = new PlaceFragment();

	private ImageView thumbImageView = null;

	private TextView radiusTextView = null;

	private TextView latestTextView = null;

	private TextView locationTextView = null;

	private TextView settingTextView = null;

	private TextView nameTextView = null;

	/**
	 * Receives the result code of the clear request made on a worker thread and acts on it on the
	 * main thread.
	 */
	private ClearHandler clearHandler = new ClearHandler(this);

	/**
	 * Static so the fragments' static handler classes can show and hide it. onCreate assigns it,
	 * so it is null before that.
	 */
	static ProgressBar progressBar = null; // 等待对话框

	private LinearLayout alertLinearLayout = null;

	private Button alertButton = null;

	/**
	 * Both alert handlers hold this activity only through a weak reference, so a queued message
	 * does not keep a closed screen alive.
	 */
	private ShowAlertHandler showAlertHandler = new ShowAlertHandler(this);

	HideAlertHandler hideAlertHandler = new HideAlertHandler(this);

	/**
	 * Key for the alert's stored count for the signed-in user. A count below 3 makes onCreate show
	 * the alert, a manual close writes 3, and the three-second auto-hide writes 1.
	 */
	static String alertNotificationString = "PLACE_USER_LOCATION_ALERT";

	/**
	 * Back first hides a visible progress bar, then a visible alert, and each case consumes the
	 * key. Only when neither is showing does back reach the default handling. Menu opens the place
	 * dialog as if the thumbnail had been tapped.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(PlaceUserActivity.this, "取消同步数据",
						Toast.LENGTH_LONG).show();
				return true;
			}
			if (alertLinearLayout.getVisibility() == View.VISIBLE) {
				hideAlertHandler.obtainMessage().sendToTarget();
				// Writing 3 marks the alert as closed by hand, so the check in onCreate (count
				// below 3) stops showing it on later launches.
				updateMobileNotification(alertNotificationString, 3);
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			this.thumbImageView.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_user);
		// The action bar is hidden because this layout's own text views serve as the header and
		// the tab bar.
		this.getSupportActionBar().hide();

		this.radiusTextView = (TextView) this
				.findViewById(R.id.placeuser_activity_radius);

		this.nameTextView = (TextView) this
				.findViewById(R.id.placeuser_activity_name);

		this.thumbImageView = (ImageView) this
				.findViewById(R.id.placeuser_activity_locationbtn);

		this.latestTextView = (TextView) this
				.findViewById(R.id.placeuser_activity_latest);

		this.locationTextView = (TextView) this
				.findViewById(R.id.placeuser_activity_location);

		this.settingTextView = (TextView) this
				.findViewById(R.id.placeuser_activity_setting);

		this.viewPager = (ViewPager) this
				.findViewById(R.id.placeuser_activity_viewpager);

		this.alertLinearLayout = (LinearLayout) this
				.findViewById(R.id.placeuser_activity_alert_outline);

		// Writes the static field shared with the fragment handlers, even though it is reached
		// through this.
		this.progressBar = (ProgressBar) this
				.findViewById(R.id.placeuser_activity_progress);

		this.alertButton = (Button) this
				.findViewById(R.id.placeuser_activity_okbtn);

		// The OK button does the same as back while the alert is showing: it hides the alert and
		// stores 3.
		alertButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAlertHandler.obtainMessage().sendToTarget();
				updateMobileNotification(alertNotificationString, 3);
			}
		});

		// The thumbnail opens the filter and place dialog. Its fields live in this one listener
		// object, so they always refer to the most recent dialog. A new dialog is built only when
		// none is showing, so a second tap does not stack dialogs.
		this.thumbImageView.setOnClickListener(new OnClickListener() {
			private Dialog dialog = null;
			private ListView locationListView = null;
			private TextView femaleTextView = null;
			private TextView maleTextView = null;
			private TextView allTextView = null;
			private TextView addTextView = null;

			private ToggleButton toggleButton = null;

			@Override
			public void onClick(View v) {
				// True on the first tap and after any dismissal; a closed dialog is replaced by a
				// fresh one with newly bound views.
				if ((this.dialog == null) || !this.dialog.isShowing()) {
					this.dialog = new Dialog(PlaceUserActivity.this);
					this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					View dialogView = LayoutInflater.from(
							PlaceUserActivity.this).inflate(
							R.layout.layer_placeuser_location, null);
					this.dialog.setContentView(dialogView);
					this.dialog.show();

					// /初始化数据
					this.locationListView = (ListView) dialogView
							.findViewById(R.id.placeuserlocation_layer_locationlist);
					this.addTextView = (TextView) dialogView
							.findViewById(R.id.placeuserlocation_layer_add);
					this.femaleTextView = (TextView) dialogView
							.findViewById(R.id.placeuserlocation_layer_female);
					this.maleTextView = (TextView) dialogView
							.findViewById(R.id.placeuserlocation_layer_male);
					this.allTextView = (TextView) dialogView
							.findViewById(R.id.placeuserlocation_layer_all);

					this.toggleButton = (ToggleButton) dialogView
							.findViewById(R.id.placeuserlocation_layer_avatar);

					// /绑定数据
					setGender(mobileLocationUserSetting.gender);

					// The checked state is set before the change listener is attached, so this
					// initial bind writes nothing to the database.
					if (mobileLocationUserSetting.isavatar == 1) {
						this.toggleButton.setChecked(true);
					} else {
						this.toggleButton.setChecked(false);
					}

					this.toggleButton
							.setOnCheckedChangeListener(new OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									// Each toggle saves the whole setting row at once. The lists
									// are not rebuilt until the dialog is dismissed.
									if (isChecked) {
										mobileLocationUserSetting.isavatar = 1;
									} else {
										mobileLocationUserSetting.isavatar = 0;
									}
									updateMobileLocationUserSetting();
								}
							});

					this.femaleTextView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Gender codes across the class are 1 for female and 2 for male. The
							// all option stores 12, and setGender and updateTab treat any value
							// other than 1 or 2 as all.
							mobileLocationUserSetting.gender = 1;
							setGender(mobileLocationUserSetting.gender);
							updateMobileLocationUserSetting();
						}
					});

					this.maleTextView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mobileLocationUserSetting.gender = 2;
							setGender(mobileLocationUserSetting.gender);
							updateMobileLocationUserSetting();
						}
					});

					this.allTextView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mobileLocationUserSetting.gender = 12;
							setGender(mobileLocationUserSetting.gender);
							updateMobileLocationUserSetting();
						}
					});

					// A new adapter is built for each dialog, so the list shows the places stored
					// when the dialog opens.
					LocationAdapter locationAdapter = new LocationAdapter();
					this.locationListView.setAdapter(locationAdapter);

					// This refresh runs on every kind of dismissal: a place pick, the add link or
					// a cancel. The header is redrawn for the current page without moving the
					// pager, then both fragments restart their load-and-sync cycle with the
					// possibly changed filter and place.
					this.dialog
							.setOnDismissListener(new OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface arg0) {
									updateTab(PlaceUserActivity.this.viewPager
											.getCurrentItem(), false);
									placeFragment.initPlaceHandler
											.obtainMessage().sendToTarget();
									placeholderFragment.initPlaceUserHandler
											.obtainMessage().sendToTarget();
								}
							});

					this.addTextView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Dismissing first runs the refresh above; then the privacy screen
							// opens on its tab 1.
							dialog.dismiss();
							Intent intent = new Intent(PlaceUserActivity.this,
									PrivacyActivity.class);
							intent.putExtra("tab", 1);
							startActivity(intent);
						}
					});

				}
			}

			// Shows the chosen option in black and the other two in grey. Any value other than 1
			// or 2 highlights all, so 12 and an unset 0 look the same.
			private void setGender(int gender) {
				if (gender == 1) {
					this.femaleTextView.setTextColor(Color.rgb(0, 0, 0));
					this.maleTextView.setTextColor(Color.rgb(153, 153, 153));
					this.allTextView.setTextColor(Color.rgb(153, 153, 153));
				} else if (gender == 2) {
					this.femaleTextView.setTextColor(Color.rgb(153, 153, 153));
					this.maleTextView.setTextColor(Color.rgb(0, 0, 0));
					this.allTextView.setTextColor(Color.rgb(153, 153, 153));
				} else {
					this.femaleTextView.setTextColor(Color.rgb(153, 153, 153));
					this.maleTextView.setTextColor(Color.rgb(153, 153, 153));
					this.allTextView.setTextColor(Color.rgb(0, 0, 0));
				}
			}

			// Lists up to 50 of the signed-in user's stored places. Thumbnail URLs are resolved
			// once in the constructor into thumbList, which stays index-aligned with locationList
			// so getView can read both by position.
			class LocationAdapter extends BaseAdapter {
				private LinearLayout outlineLinearLayout = null;
				private ImageView thumbImageView = null;
				private TextView nameTextView = null;
				private TextView squareTextView = null;

				private List<Location> locationList = new ArrayList<Location>();

				private List<Map<String, String>> thumbList = new ArrayList<Map<String, String>>();

				public LocationAdapter() {
					DBLocation dbLocation = new DBLocation(
							Setting.getDB(PlaceUserActivity.this));
					this.locationList = dbLocation.getListByUserPrimid(
							Setting.userAccount.hid, 0,
							50, 1);

					DBUserAvatar dbUserAvatar = new DBUserAvatar(
							Setting.getDB(PlaceUserActivity.this));
					// The loop variable hides the static location; here it is each listed place,
					// passed to the thumbnail lookup.
					for (Location location : locationList) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("thumb",
								dbUserAvatar.getLocationThumb(location,
										PlaceUserActivity.this));
						thumbList.add(map);
					}
				}

				@Override
				public int getCount() {
					return this.locationList.size();
				}

				@Override
				public Object getItem(int position) {
					return this.locationList.get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(final int position, View convertView,
						ViewGroup parent) {
					// A recycled row is reused. The view fields below are overwritten on each call
					// and point only at the last row bound.
					if (convertView == null) {
						convertView = getLayoutInflater().inflate(
								R.layout.layout_placeuser_location, parent,
								false);
					}

					this.outlineLinearLayout = (LinearLayout) convertView
							.findViewById(R.id.placeuserlocation_layout_outline);
					this.thumbImageView = (ImageView) convertView
							.findViewById(R.id.placeuserlocation_layout_thumb);
					this.nameTextView = (TextView) convertView
							.findViewById(R.id.placeuserlocation_layout_name);
					this.squareTextView = (TextView) convertView
							.findViewById(R.id.placeuserlocation_layout_square);

					// A fresh listener on each bind captures this row's position, so a recycled
					// row never acts for the place it showed before.
					this.outlineLinearLayout
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Order matters: the chosen id is saved in the setting and the
									// static location switches to the picked object. Only then
									// does the dismissal run the refresh that reads them.
									mobileLocationUserSetting.locationid = locationList
											.get(position).primid;
									updateMobileLocationUserSetting();
									location = locationList.get(position);
									dialog.dismiss();
								}
							});

					Setting.imageLoader.displayImage(thumbList.get(position)
							.get("thumb"), this.thumbImageView,
							Setting.displayImageOptions);
					this.nameTextView.setText(Functions
							.getLocationName(locationList.get(position)));
					this.squareTextView.setText(Functions.getRadiusTag(
							locationList.get(position).radius, false));

					return convertView;
				}
			}
		});

		// ///初始化数据///////////
		DBMobileLocationUserSetting dbMobileLocationUserSetting = new DBMobileLocationUserSetting(
				Setting.getDB(PlaceUserActivity.this));
		// Loaded before the pager adapter is attached, so the fragments' first loads, started from
		// their onCreateView, use the stored filter.
		mobileLocationUserSetting = dbMobileLocationUserSetting
				.getInfoArrByUserPrimid(Setting.userAccount.hid);
		// Starts from the app-wide current place and shares the same object (see the field).
		location = Setting.location;

		this.tabFragmentPagerAdapter = new TabFragmentPagerAdapter(
				getSupportFragmentManager());

		// Page 0 is the user list and page 1 the place list; updateTab and the tab buttons depend
		// on this order.
		this.tabFragmentPagerAdapter.getFragments().add(placeholderFragment);
		this.tabFragmentPagerAdapter.getFragments().add(placeFragment);
		this.viewPager.setAdapter(this.tabFragmentPagerAdapter);
		// A swipe only recolours the tabs and refreshes the header. It passes false because the
		// pager already shows the page.
		this.viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				updateTab(arg0, false);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Tab taps pass true so the pager also moves to the page.
		this.latestTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateTab(0, true);
			}
		});

		this.locationTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateTab(1, true);
			}
		});

		// Radius dialog, built anew on each tap. The bar runs from 0 to 10000 with a floor of 100
		// kept by the listener. The picked value waits in tmpRadius until the button applies it.
		this.radiusTextView.setOnClickListener(new OnClickListener() {
			private Dialog dialog = null;
			private TextView tmpRadiusTextView = null;
			private SeekBar seekBar = null;
			private Button radiusButton = null;
			private int tmpRadius = 0;

			@Override
			public void onClick(View v) {
				this.dialog = new Dialog(PlaceUserActivity.this);
				this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				View dialogView = LayoutInflater.from(PlaceUserActivity.this)
						.inflate(R.layout.layer_placeuser_radius, null);
				this.dialog.setContentView(dialogView);
				this.dialog.show();

				// ///初始化数据
				this.tmpRadiusTextView = (TextView) dialogView
						.findViewById(R.id.placeuserradius_layer_radius);
				this.seekBar = (SeekBar) dialogView
						.findViewById(R.id.placeuserradius_layer_seekbar);
				this.radiusButton = (Button) dialogView
						.findViewById(R.id.placeuserradius_layer_btn);

				// //////绑定数据

				this.tmpRadiusTextView.setText(Functions.getRadiusTag(
						location.radius, false));
				// tmpRadius starts at the current radius, so pressing the button without moving
				// the bar changes nothing.
				this.tmpRadius = location.radius;
				this.seekBar.setMax(10000);
				this.seekBar.setProgress(this.tmpRadius);
				this.seekBar
						.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
							@Override
							public void onStopTrackingTouch(SeekBar bar) {
							}

							@Override
							public void onStartTrackingTouch(SeekBar bar) {
							}

							@Override
							public void onProgressChanged(SeekBar bar,
									int progress, boolean fromUser) {
								// /设置新的Progress
								tmpRadius = progress;
								// The floor is 100. Dragging to 40 sets the bar to 100, which
								// calls this listener again with 100; that value passes the check
								// and leaves tmpRadius at 100.
								if (progress < 100) {
									seekBar.setProgress(100);
									tmpRadius = 100;
								}

								tmpRadiusTextView.setText(Functions
										.getRadiusTag(tmpRadius, false));
							}
						});

				this.radiusButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only a real change refreshes. A radius of 500 moved to 800 writes 800
						// into the shared location, redraws the header label and restarts both
						// fragments' cycles. Leaving it at 500 just closes the dialog. The radius
						// is not saved to the setting store here.
						if (!(tmpRadius == location.radius)) {
							location.radius = tmpRadius;
							radiusTextView.setText(Functions.getRadiusTag(
									location.radius, false));

							// ///初始化地点法宝
							placeFragment.initPlaceHandler.obtainMessage()
									.sendToTarget();

							// /初始化用户地点法宝
							placeholderFragment.initPlaceUserHandler
									.obtainMessage().sendToTarget();
						}
						dialog.dismiss();
					}
				});
			}
		});

		// Clearing takes two taps within 2000 ms: the first vibrates and warns, the second sends
		// the request. With taps at 0, 1500 and 4000 ms, the second clears. The third warns again,
		// because lastClickTime is still 0 and more than 2000 ms have passed.
		this.settingTextView.setOnClickListener(new OnClickListener() {
			private long lastClickTime = 0;

			public void onClick(View v) {
				if ((System.currentTimeMillis() - this.lastClickTime) > 2000) {
					Vibrator vibrator = (Vibrator) getSystemService(Activity.VIBRATOR_SERVICE);
					vibrator.vibrate(100);
					Toast.makeText(PlaceUserActivity.this, "再按一次清除所有热点的活跃状态并退出",
							Toast.LENGTH_LONG).show();
					this.lastClickTime = System.currentTimeMillis();
				} else {
					// The request runs on a new thread, off the main thread. Its result goes back
					// through clearHandler, where 1 finishes the activity.
					new Thread(new Runnable() {
						@Override
						public void run() {
							PlaceUserPage placeUserPage = new PlaceUserPage();
							String response = placeUserPage.clear();

							// A reply that is not JSON is reported as -100. A JSON reply posts its
							// "result" value. A JSON parse error is reported as -100.
							if (Functions.isJson(response)) {
								try {
									JSONTokener JsonParser = new JSONTokener(
											response);
									JSONObject JSONObj = (JSONObject) JsonParser
											.nextValue();

									clearHandler.obtainMessage(
											JSONObj.getInt("result"))
											.sendToTarget();
								} catch (JSONException e) {
									e.printStackTrace();
									clearHandler.obtainMessage(-100).sendToTarget();
								}
							} else {
								clearHandler
										.obtainMessage(
												-100)
										.sendToTarget();
							}

						}
					}).start();
				}
			}
		});

		// //////显示提示窗口信息
		int alertResult = getMobileNotification(alertNotificationString, this);
		// Counts 0 to 2 show the alert, which hides itself after three seconds; 3 or more keeps it
		// hidden.
		if (alertResult < 3) {
			// /显示提示，三秒后自动隐藏
			showAlertHandler.obtainMessage().sendToTarget();
		}

		// The "tab" extra picks the starting page, 0 by default, and true moves the pager there.
		// Parsing the int's string form gives back the same int.
		this.updateTab(Integer.parseInt(getIntent().getIntExtra("tab", 0)
				+ ""), true);
	}

	/**
	 * Hides the alert. It is posted from the back key, the OK button and the delayed auto-hide,
	 * and does nothing once the activity is gone or finishing.
	 */
	static class HideAlertHandler extends Handler {
		private WeakReference<PlaceUserActivity> placeUserActivity = null;

		private PlaceUserActivity thePlaceUserActivity = null;

		public HideAlertHandler(PlaceUserActivity placeUserActivity) {
			this.placeUserActivity = new WeakReference<PlaceUserActivity>(
					placeUserActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			this.thePlaceUserActivity = this.placeUserActivity.get();
			if ((this.thePlaceUserActivity == null)
					|| this.thePlaceUserActivity.isFinishing()) {
				return;
			}

			this.thePlaceUserActivity.alertLinearLayout
					.setVisibility(View.GONE);
		}
	}

	/**
	 * This shows the alert and, if it is still showing after 3000 ms, hides it and records a count
	 * of 1. The delayed
	 * runnable also posts after the activity has finished, but the hide handler ignores a finished
	 * activity.
	 */
	static class ShowAlertHandler extends Handler {
		private WeakReference<PlaceUserActivity> placeUserActivity = null;

		PlaceUserActivity thePlaceUserActivity = null;

		public ShowAlertHandler(PlaceUserActivity placeUserActivity) {
			this.placeUserActivity = new WeakReference<PlaceUserActivity>(
					placeUserActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			this.thePlaceUserActivity = this.placeUserActivity.get();
			if ((this.thePlaceUserActivity == null)
					|| this.thePlaceUserActivity.isFinishing()) {
				return;
			}

			this.thePlaceUserActivity.alertLinearLayout
					.setVisibility(View.VISIBLE);

			// //////3秒后消散
			Handler mHandler = new Handler();
			// The plain Handler built just above uses the looper of the thread running
			// handleMessage, the same thread this handler was created on.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					// Returns early if the alert was closed by hand within the three seconds, so
					// the stored 3 is not overwritten with 1.
					if (thePlaceUserActivity.alertLinearLayout.getVisibility() != View.VISIBLE) {
						return;
					}
					// The auto-hide records 1, which is still below 3, so the alert shows again on
					// the next launch.
					thePlaceUserActivity.hideAlertHandler.obtainMessage()
							.sendToTarget();
					thePlaceUserActivity.updateMobileNotification(
							PlaceUserActivity.alertNotificationString, 1);
				}
			}, 3000);
		}
	}

	/**
	 * Position 1 highlights the place tab; any other position highlights the latest tab. The
	 * header is then redrawn from the static location and setting: the place thumbnail, the place
	 * name prefixed with the gender label for 1 or 2, and the radius label.
	 */
	private void updateTab(int position, boolean isSwitchPage) {
		if (position == 1) {
			this.latestTextView.setTextColor(Color.rgb(153, 153, 153));
			this.locationTextView.setTextColor(Color.rgb(0, 0, 0));
		} else {
			this.latestTextView.setTextColor(Color.rgb(0, 0, 0));
			this.locationTextView.setTextColor(Color.rgb(153, 153, 153));
		}

		// False for swipes, where the pager has already moved; true for taps and the first call
		// from onCreate.
		if (isSwitchPage) {
			this.viewPager.setCurrentItem(position);
		}

		DBUserAvatar dbUserAvatar = new DBUserAvatar(
				Setting.getDB(PlaceUserActivity.this));
		Setting.imageLoader.displayImage(
				dbUserAvatar.getLocationThumb(location, PlaceUserActivity.this),
				this.thumbImageView, Setting.displayImageOptionsForTopAvatar);
		if (mobileLocationUserSetting.gender == 1) {
			nameTextView.setText("女," + Functions.getLocationName(location));
		} else if (mobileLocationUserSetting.gender == 2) {
			nameTextView.setText("男," + Functions.getLocationName(location));
		} else {
			nameTextView.setText(Functions.getLocationName(location));
		}

		this.radiusTextView.setText(Functions.getRadiusTag(location.radius,
				false));
	}

	/**
	 * Static so onCreate can call it with a context. Returns the stored count for this name and
	 * the signed-in user.
	 */
	private static int getMobileNotification(String name, Context context) {
		DBMobileNofitication dbMobileNofitication = new DBMobileNofitication(
				Setting.getDB(context));
		int result = dbMobileNofitication.getNumsByName(
				Setting.userAccount.hid, name);
		return result;
	}

	/**
	 * Stores a count under the name for the signed-in user. Callers pass 3 for a manual close and
	 * 1 for the auto-hide.
	 */
	final void updateMobileNotification(String name, int nums) {
		DBMobileNofitication dbMobileNofitication = new DBMobileNofitication(
				Setting.getDB(PlaceUserActivity.this));
		MobileNotification mobileNotification = new MobileNotification();
		mobileNotification.userPrimid = Setting.userAccount.hid;
		mobileNotification.name = name;
		mobileNotification.nums = nums;
		dbMobileNofitication.updateInfo(mobileNotification);
	}

	/**
	 * Replaces the user's row by deleting and then inserting, so the store holds one setting row
	 * per user. The user id and the update time are stamped on the shared static object before it
	 * is saved.
	 */
	public void updateMobileLocationUserSetting() {
		DBMobileLocationUserSetting dbMobileLocationUserSetting = new DBMobileLocationUserSetting(
				Setting.getDB(this));
		dbMobileLocationUserSetting
				.deleteByUserPrimid(Setting.userAccount.hid);
		mobileLocationUserSetting.userprimid = Setting.userAccount.hid;
		mobileLocationUserSetting.updatetime = Functions.getDateTimeString(
				System.currentTimeMillis(), 0);
		dbMobileLocationUserSetting.newSetting(mobileLocationUserSetting);
	}

	/**
	 * Page 1 shows places around the chosen point, ordered by distance. minDistance is the paging
	 * cursor: each sync asks for places from it onward and moves it to the distance of the last
	 * place returned. isSyncLocation turns false once a sync returns fewer than downloadOffset
	 * places, which stops scroll loads until the next init.
	 */
	public static class PlaceFragment extends Fragment {
		private ListView userListView = null;

		private TextView notFoundTextView = null;

		/**
		 * locationList, userAccountList, userInfoList and thumbList are parallel.
		 * loadPlaceUserList adds one entry to each for every place, and the adapter reads all four
		 * at the same position.
		 */
		List<Location> locationList = new ArrayList<Location>();

		private List<UserAccount> userAccountList = new ArrayList<UserAccount>();

		private List<UserInfo> userInfoList = new ArrayList<UserInfo>();

		private List<Map<String, String>> thumbList = new ArrayList<Map<String, String>>();

		/**
		 * Reads the fragment's current lists on every call, so replacing a list object needs only
		 * a notifyDataSetChanged afterwards.
		 */
		private PlaceLocationAdapter placeLocationAdapter = new PlaceLocationAdapter();

		LoadListHandler loadListHandler = new LoadListHandler(this);

		private InitPlaceHandler initPlaceHandler = new InitPlaceHandler(this);

		// //下载参数
		boolean isLoading = false;

		/**
		 * Cleared once a sync returns less than a full page; only the init handler sets it again.
		 */
		boolean isSyncLocation = true;

		/**
		 * Page size for the cached reads and for each sync; a sync that returns fewer rows than
		 * this is treated as the end.
		 */
		int downloadOffset = 100;

		/**
		 * Distance to the last place returned by the latest successful sync; 0 means start from
		 * the nearest.
		 */
		int minDistance = 0;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_place_user_place, container, false);
			this.userListView = (ListView) rootView
					.findViewById(R.id.placeuserplace_fragment_userlist);
			this.notFoundTextView = (TextView) rootView
					.findViewById(R.id.placeuserplace_fragment_notfound);

			this.userListView.setAdapter(this.placeLocationAdapter);
			this.userListView.setEmptyView(this.notFoundTextView);

			this.userListView
					.setOnScrollListener(new AbsListView.OnScrollListener() {
						private int countNums = 0;

						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							// Nothing starts while a sync is running or after the end has been
							// reached.
							if (!isLoading && isSyncLocation) {
								if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
									// countNums is the index of the last row. A load fires when
									// the last visible row is within two of it, when no distance
									// cursor exists yet, or when the cursor is within the last
									// cached row's distance. With 100 rows, countNums is 99, and a
									// last visible row of 97 gives 99 >= 99, so it loads.
									countNums = view.getCount() - 1;
									if ((view.getLastVisiblePosition() + 2) >= countNums
											|| (minDistance <= 0)
											|| (minDistance <= (int) Functions
													.distanceOfTwoPoints(
															location.latitude,
															location.longitude,
															locationList
																	.get(countNums - 1).latitude,
															locationList
																	.get(countNums - 1).longitude))) {
										// This first appends the cached rows from offset
										// countNums + 1. The sync callback below only moves the
										// minDistance cursor and the stop flag, and posts no
										// reload of its own.
										loadListHandler.obtainMessage(
												1,
												countNums + 1).sendToTarget();

										// Set after the cache read is posted. It blocks further
										// scroll loads and the init handler until the callback
										// clears it.
										isLoading = true;
										SyncPlaceUser syncPlaceUser = new SyncPlaceUser();
										syncPlaceUser
												.setOnSyncLocationUsersCallBack(new SyncLocationUsersCallBack() {
													private int locationNums = 0;

													@Override
													public void onSyncLocationUsersCallBack(
															int result,
															List<Location> locations) {
														isLoading = false;

														// On success the cursor moves to the last returned
														// place's distance: rows ending at 2300 set
														// minDistance to 2300 for the next request. A page
														// of fewer than 100 ends paging. A failed sync
														// changes neither value, but isLoading is still
														// cleared above.
														if (result == 1) {
															if (!locations
																	.isEmpty()) {
																locationNums = locations
																		.size();
																if (locationNums > 0) {
																	minDistance = (int) Functions
																			.distanceOfTwoPoints(
																					location.latitude,
																					location.longitude,
																					locations
																							.get(locationNums - 1).latitude,
																					locations
																							.get(locationNums - 1).longitude);
																}
															}

															if (locations
																	.isEmpty()
																	|| (locations
																			.size() < downloadOffset)) {
																isSyncLocation = false;
															}
														}
													}
												});
										syncPlaceUser
												.syncLocationUserList(
														mobileLocationUserSetting.isavatar,
														location.latitude,
														location.longitude,
														mobileLocationUserSetting.gender,
														location.radius,
														minDistance, 0,
														downloadOffset,
														getActivity());
									}
								}
							}
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
						}
					});

			// //////初始化列表
			this.initPlaceHandler.obtainMessage().sendToTarget();

			return rootView;
		}

		/**
		 * Reads one page of cached places from begin, within the box getLatLngRangeByPlace returns
		 * for the radius plus 10000. The query also receives the exact centre and radius. A begin
		 * of 0 or less starts new lists; any larger begin appends. For each place it adds the
		 * owner's account, info and avatar URL, which keeps the four lists aligned.
		 */
		private void loadPlaceUserList(int begin, int offset) {
			synchronized (SyncPlaceUser.class) { // reads no rows a sync is storing
			if (begin <= 0) {
				this.locationList = new ArrayList<Location>();
				this.userAccountList = new ArrayList<UserAccount>();
				this.userInfoList = new ArrayList<UserInfo>();
				this.thumbList = new ArrayList<Map<String, String>>();
			}

			JSDBLocation jsDBLocation = new JSDBLocation(Setting.getJSDB());
			double[] LatLngRange = Functions.getLatLngRangeByPlace(
					location.latitude, location.longitude,
					location.radius + 10000);
			List<Location> locations = jsDBLocation.getListByPlaceInfo(
					mobileLocationUserSetting.isavatar, LatLngRange[0],
					LatLngRange[1], LatLngRange[2], LatLngRange[3],
					Setting.userAccount.hid, mobileLocationUserSetting.gender,
					location.latitude, location.longitude, location.radius,
					begin, offset, 1);

			if (!locations.isEmpty()) {
				this.locationList.addAll(locations);

				// ///////存储相应的用户数据
				DBUserAccount dbUserAccount = new DBUserAccount(
						Setting.getDB(getActivity()));
				DBUserInfo dbUserInfo = new DBUserInfo(
						Setting.getDB(getActivity()));

				DBUserAvatar dbUserAvatar = new DBUserAvatar(
						Setting.getDB(getActivity()));

				// The loop variable hides the static location; inside the loop it is the listed
				// place, not the centre.
				for (Location location : locations) {

					this.userAccountList.add(dbUserAccount
							.getInfoArrByPrimid(location.userprimid));

					this.userInfoList.add(dbUserInfo
							.getInfoByUserPrimid(location.userprimid));

					Map<String, String> map = new HashMap<String, String>();
					map.put("avatar", dbUserAvatar.getAvatar(
							location.userprimid,
							1, getActivity()));

					thumbList.add(map);
				}
			}
			}
		}

		// /初始化列表并同步地点用户
		static class InitPlaceHandler extends Handler {
			private WeakReference<PlaceFragment> placeFragment = null;

			PlaceFragment thePlaceFragment = null;

			public InitPlaceHandler(PlaceFragment placeFragment) {
				this.placeFragment = new WeakReference<PlaceFragment>(
						placeFragment);
			}

			/**
			 * Restarts page 1. It resets the cursor, shows the cached first page and the progress
			 * bar, then syncs from distance 0. The callback sets the cursor and the stop flag and
			 * posts loadListHandler with offset 0. That handler reloads the first page with the
			 * fresh rows and hides the bar.
			 */
			@Override
			public void handleMessage(Message msg) {
				this.thePlaceFragment = placeFragment.get();
				if ((this.thePlaceFragment == null)
						|| (this.thePlaceFragment.getActivity() == null)
						|| this.thePlaceFragment.getActivity().isFinishing()) {
					return;
				}

				// This is skipped while a sync is in flight, so repeated triggers from the dialog
				// or the radius change do not start overlapping syncs. minDistance is reset to 0 so
				// the sync starts from the nearest places.
				if (!this.thePlaceFragment.isLoading) {
					this.thePlaceFragment.minDistance = 0;
					this.thePlaceFragment.loadPlaceUserList(0,
							this.thePlaceFragment.downloadOffset);
					this.thePlaceFragment.placeLocationAdapter
							.notifyDataSetChanged();
					progressBar.setVisibility(View.VISIBLE);

					this.thePlaceFragment.isLoading = true;
					this.thePlaceFragment.isSyncLocation = true;

					SyncPlaceUser syncPlaceUser = new SyncPlaceUser();
					syncPlaceUser
							.setOnSyncLocationUsersCallBack(new SyncLocationUsersCallBack() {
								private int locationNums = 0;

								@Override
								public void onSyncLocationUsersCallBack(
										int result, List<Location> locations) {
									thePlaceFragment.isLoading = false;

									if (result == 1) {
										if (!locations.isEmpty()) {
											locationNums = locations.size();
											if (locationNums > 0) {
												thePlaceFragment.minDistance = (int) Functions
														.distanceOfTwoPoints(
																location.latitude,
																location.longitude,
																locations
																		.get(locationNums - 1).latitude,
																locations
																		.get(locationNums - 1).longitude);
											}
										}

										if (locations.isEmpty()
												|| (locations.size() < thePlaceFragment.downloadOffset)) {
											thePlaceFragment.isSyncLocation = false;
										}
									}

									// Posted on both success and failure: what 1 reloads from
									// offset 0, and any other result shows the network-error
									// toast. The progress bar is hidden either way.
									thePlaceFragment.loadListHandler
											.obtainMessage(result, 0)
											.sendToTarget();
								}
							});
					syncPlaceUser
							.syncLocationUserList(
									mobileLocationUserSetting.isavatar,
									location.latitude, location.longitude,
									mobileLocationUserSetting.gender,
									location.radius,
									this.thePlaceFragment.minDistance, 0,
									this.thePlaceFragment.downloadOffset,
									this.thePlaceFragment.getActivity());
				}
			}
		}

		// /加载列表
		static class LoadListHandler extends Handler {
			private WeakReference<PlaceFragment> placeFragment = null;

			private PlaceFragment thePlaceFragment = null;

			public LoadListHandler(PlaceFragment placeFragment) {
				this.placeFragment = new WeakReference<PlaceFragment>(
						placeFragment);
			}

			/**
			 * what 1 loads from the offset carried in msg.obj, turned into an int through its
			 * string form, and refreshes the list; other codes show the network-error toast. The
			 * shared progress bar is hidden in every case.
			 */
			@Override
			public void handleMessage(Message msg) {
				this.thePlaceFragment = placeFragment.get();
				if ((this.thePlaceFragment == null)
						|| (this.thePlaceFragment.getActivity() == null)
						|| this.thePlaceFragment.getActivity().isFinishing()) {
					return;
				}

				if (msg.what == 1) {
					this.thePlaceFragment
							.loadPlaceUserList(Integer.parseInt(msg.obj + ""),
									this.thePlaceFragment.downloadOffset);
					this.thePlaceFragment.placeLocationAdapter
							.notifyDataSetChanged();
				} else {
					Toast.makeText(this.thePlaceFragment.getActivity(),
							"网络错误，请重试", Toast.LENGTH_LONG).show();
				}
				progressBar.setVisibility(View.GONE);
			}
		}

		/**
		 * Rows read the four parallel lists at the same position. The view fields hold only the
		 * views of the last row bound.
		 */
		class PlaceLocationAdapter extends BaseAdapter {
			private LinearLayout outlineLinearLayout = null;
			private ImageView thumbImageView = null;
			private TextView nameTextView = null;
			private TextView distanceTextView = null;
			private TextView descriptionTextView = null;

			@Override
			public int getCount() {
				return PlaceFragment.this.locationList.size();
			}

			@Override
			public Object getItem(int position) {
				return PlaceFragment.this.locationList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(
							R.layout.layout_placelocationuser, parent, false);
				}

				this.outlineLinearLayout = (LinearLayout) convertView
						.findViewById(R.id.placelocationuser_layout_outline);
				this.nameTextView = (TextView) convertView
						.findViewById(R.id.placelocationuser_layout_name);
				this.distanceTextView = (TextView) convertView
						.findViewById(R.id.placelocationuser_layout_distance);
				this.descriptionTextView = (TextView) convertView
						.findViewById(R.id.placelocationuser_layout_description);
				this.thumbImageView = (ImageView) convertView
						.findViewById(R.id.placelocationuser_layout_thumb);

				this.nameTextView
						.setText(PlaceFragment.this.userAccountList.get(
								position).username);

				// An empty description hides the line; the comparison needs a non-null
				// description.
				if (!PlaceFragment.this.userInfoList.get(position).description
						.equals("")) {
					this.descriptionTextView
							.setText(PlaceFragment.this.userInfoList.get(
									position).description);
					this.descriptionTextView.setVisibility(View.VISIBLE);
				} else {
					this.descriptionTextView.setVisibility(View.GONE);
				}

				Setting.imageLoader.displayImage(thumbList.get(position)
						.get("avatar").toString(), this.thumbImageView,
						Setting.displayImageOptions);

				// A new listener on each bind captures this row's position, so the profile opened
				// is always the one for the place the row shows.
				this.outlineLinearLayout
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(),
										ProfileActivity.class);
								intent.putExtra("id",
										locationList.get(position).userprimid);
								startActivity(intent);
							}
						});

				// Distance is recomputed on each bind from the current centre, so new distances
				// appear once the list is refreshed after a place change.
				double newDistance = Functions.distanceOfTwoPoints(
						location.latitude, location.longitude,
						locationList.get(position).latitude,
						locationList.get(position).longitude);
				this.distanceTextView.setText(Functions.getRadiusTag(
						(int) newDistance, true));

				return convertView;
			}
		}
	}

	/**
	 * Page 0 shows user-and-place records, paged by update time rather than distance. Each
	 * successful sync stores a window: begintime is the last returned row's updatetime and endtime
	 * is the first's. It is saved under a name and value that identify the place. Init hands the
	 * sync the stored endtime, and scrolling hands it the stored begintime.
	 */
	public static class PlaceholderFragment extends Fragment {
		private ListView userListView = null;

		private TextView notFoundTextView = null;

		/**
		 * placeUserList, placeUserAccountList, placeUserInfoList and placeUserAvatarList are
		 * parallel and read at the same position by the adapter.
		 */
		List<PlaceUser> placeUserList = new ArrayList<PlaceUser>();

		private List<UserAccount> placeUserAccountList = new ArrayList<UserAccount>();

		private List<UserInfo> placeUserInfoList = new ArrayList<UserInfo>();

		private List<Map<String, String>> placeUserAvatarList = new ArrayList<Map<String, String>>();

		private PlaceUserAdapter placeUserAdapter = new PlaceUserAdapter();

		LoadListHandler loadListHandler = new LoadListHandler(this);

		private InitPlaceUserHandler initPlaceUserHandler = new InitPlaceUserHandler(
				this);

		// 下载参数
		int downloadOffset = 100;

		boolean isLoading = false;

		/**
		 * Set by a scroll sync that returns fewer than downloadOffset rows and reset by init.
		 * While it is set, scrolling to the very last row shows the no-more-users toast instead of
		 * loading.
		 */
		boolean isSyncAll = false;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_place_user,
					container, false);
			this.userListView = (ListView) rootView
					.findViewById(R.id.placeuser_fragment_userlist);
			this.notFoundTextView = (TextView) rootView
					.findViewById(R.id.placeuser_fragment_notfound);

			this.userListView.setAdapter(this.placeUserAdapter);
			this.userListView.setEmptyView(this.notFoundTextView);

			this.userListView
					.setOnScrollListener(new AbsListView.OnScrollListener() {
						private int countNums = 0;
						private Location theLocation = new Location();

						String mobileSyncInfoName = "";

						String mobileSyncInfoVal = "";

						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							if (!isLoading) {
								if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
									// Here countNums is the row count, used directly as the append
									// offset. A load starts when the last visible row is within
									// three of it: with 100 rows, a last visible row of 97 gives
									// 100 >= 100.
									this.countNums = view.getCount();
									if ((view.getLastVisiblePosition() + 3) >= this.countNums) {
										// Once the end is known, only a scroll that shows the very
										// last row gets the toast. A near-end scroll still appends
										// from the cache and syncs again.
										if (isSyncAll
												&& (view
														.getLastVisiblePosition() + 1) >= view
														.getCount()) {
											Toast.makeText(getActivity(),
													"没有更多用户了",
													Toast.LENGTH_LONG).show();
										} else {
											isLoading = true;
											progressBar
													.setVisibility(View.VISIBLE);
											// The cached page is appended first, and
											// loadListHandler hides the bar again right away. The
											// sync callback below only records the time window and
											// posts no reload.
											loadListHandler
													.obtainMessage(
															1,
															this.countNums)
													.sendToTarget();

											// Name and value are taken from the static location
											// now and kept in the listener's fields, so the
											// callback saves the window under the place that
											// started this sync.
											theLocation = location;
											mobileSyncInfoName = PlaceUserActivity.PlaceholderFragment
													.getMobileSyncInfoName(
															1,
															theLocation);
											mobileSyncInfoVal = PlaceUserActivity.PlaceholderFragment
													.getMobileSyncInfoVal(
															1,
															theLocation);
											DBMobileSyncInfo dbMobileSyncInfo = new DBMobileSyncInfo(
													Setting
															.getDB(getActivity()));
											MobileSyncInfo mobileSyncInfo = dbMobileSyncInfo
													.getInfoByNameWithVal(
															Setting.userAccount.hid,
															mobileSyncInfoName,
															mobileSyncInfoVal);

											SyncPlaceUser syncPlaceUser = new SyncPlaceUser();
											syncPlaceUser
													.setOnSyncPlaceUsersCallBack(new SyncPlaceUsersCallBack() {
														private int placeUserNums = 0;

														@Override
														public void onSyncPlaceUsersCallBack(
																int result,
																List<PlaceUser> placeUsers) {
															isLoading = false;

															// A successful page sets isSyncAll if it is short. A
															// non-empty page saves its window: the name
															// PLACEUSER_LOCATION goes through setInfoWidthVal
															// and the instant name through setInfo. A failed
															// sync only clears isLoading.
															if (result == 1) {
																placeUserNums = placeUsers
																		.size();
																if (placeUserNums < downloadOffset) {
																	isSyncAll = true;
																}

																if (placeUserNums > 0) {
																	DBMobileSyncInfo dbMobileSyncInfo = new DBMobileSyncInfo(
																			Setting.getDB(getActivity()));
																	MobileSyncInfo mobileSyncInfo = new MobileSyncInfo();
																	mobileSyncInfo.userprimid = Setting.userAccount.hid;
																	mobileSyncInfo.name = mobileSyncInfoName;
																	mobileSyncInfo.val = mobileSyncInfoVal;
																	mobileSyncInfo.updatetime = Functions
																			.getDateTimeString(
																					System.currentTimeMillis(),
																					0);
																	mobileSyncInfo.begintime = placeUsers
																			.get(placeUserNums - 1).updatetime;
																	mobileSyncInfo.endtime = placeUsers
																			.get(0).updatetime;
																	if (mobileSyncInfoName
																			.equals("PLACEUSER_LOCATION")) {
																		dbMobileSyncInfo
																				.setInfoWidthVal(mobileSyncInfo);
																	} else {
																		dbMobileSyncInfo
																				.setInfo(mobileSyncInfo);
																	}
																}
															}
														}
													});
											syncPlaceUser
													.syncPlaceUsers(
															mobileLocationUserSetting.isavatar,
															location.primid,
															location.latitude,
															location.longitude,
															location.radius,
															mobileLocationUserSetting.gender,
															"",
															mobileSyncInfo.begintime,
															0,
															downloadOffset,
															getActivity());
										}

									}
								}
							}

						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
						}
					});

			this.initPlaceUserHandler.obtainMessage().sendToTarget();
			return rootView;
		}

		/**
		 * Name of the sync record. An instant place (instant 1) and a stored place get different
		 * names; any mType other than 1 gives an empty name.
		 */
		public static String getMobileSyncInfoName(int mType, Location location) {
			String name = "";
			if (mType == 1) {
				if (location.instant == 1) {
					name = "PLACEUSER_LOCATION_INSTANT";
				} else {
					name = "PLACEUSER_LOCATION";
				}
			}
			return name;
		}

		/**
		 * Value that keys the sync record. For an instant place it is the coordinates joined by a
		 * comma, so 31.2 and 121.5 give "31.2,121.5". Otherwise it is the place primid as text.
		 * Any mType other than 1 gives "0".
		 */
		public static String getMobileSyncInfoVal(int mType, Location location) {
			String val = "0";
			if (mType == 1) {
				if (location.instant == 1) {
					val = new StringBuilder(String.valueOf(location.latitude))
							.append(",").append(location.longitude).toString();
				} else {
					val = String.valueOf(location.primid);
				}
			}
			return val;
		}

		/**
		 * Same paging as the place page's loader: a begin of 0 or less starts new lists and a
		 * larger begin appends. It reads place-user rows from the box for the radius plus 10000,
		 * with a last query argument of 2. Each row adds its account, info and avatar URL so the
		 * four lists stay aligned.
		 */
		private void loadPlaceUserList(int begin, int offset) {
			synchronized (SyncPlaceUser.class) { // reads no rows a sync is storing
			if (begin <= 0) {
				this.placeUserList = new ArrayList<PlaceUser>();
				this.placeUserAccountList = new ArrayList<UserAccount>();
				this.placeUserInfoList = new ArrayList<UserInfo>();
				this.placeUserAvatarList = new ArrayList<Map<String, String>>();
			}

			double[] LatLngRange = Functions.getLatLngRangeByPlace(
					location.latitude, location.longitude, location.radius
							+ 10000);

			JSDBPlaceUser jsDBPlaceUser = new JSDBPlaceUser(Setting.getJSDB());
			List<PlaceUser> placeUsers = jsDBPlaceUser.getListByPlaceInfo(
					mobileLocationUserSetting.isavatar, LatLngRange[0],
					LatLngRange[1], LatLngRange[2], LatLngRange[3],
					Setting.userAccount.hid, mobileLocationUserSetting.gender,
					location.latitude, location.longitude, location.radius,
					begin, offset, 2);

			if (!placeUsers.isEmpty()) {
				this.placeUserList.addAll(placeUsers);

				// ///////存储相应的用户数据
				DBUserAvatar dbUserAvatar = new DBUserAvatar(
						Setting.getDB(getActivity()));
				DBUserInfo dbUserInfo = new DBUserInfo(
						Setting.getDB(getActivity()));
				DBUserAccount dbUserAccount = new DBUserAccount(
						Setting.getDB(getActivity()));
				for (PlaceUser placeUser : placeUsers) {
					this.placeUserAccountList.add(dbUserAccount
							.getInfoArrByPrimid(placeUser.userprimid));

					this.placeUserInfoList.add(dbUserInfo
							.getInfoByUserPrimid(placeUser.userprimid));

					Map<String, String> map = new HashMap<String, String>();
					map.put("avatar", dbUserAvatar.getAvatar(
							placeUser.userprimid,
							1, getActivity()));
					placeUserAvatarList.add(map);
				}
			}
			}
		}

		// /SyncPlaceUsers同步函数
		static class InitPlaceUserHandler extends Handler {
			private WeakReference<PlaceholderFragment> placeholderFragment = null;

			PlaceholderFragment thePlaceholderFragment = null;

			/**
			 * Name and value live on the handler, so the callback saves the window under the place
			 * read when this sync started.
			 */
			String mobileSyncInfoName = "";

			String mobileSyncInfoVal = "";

			private Location theLocation = new Location();

			public InitPlaceUserHandler(PlaceholderFragment placeholderFragment) {
				this.placeholderFragment = new WeakReference<PlaceholderFragment>(
						placeholderFragment);
			}

			@Override
			public void handleMessage(Message msg) {
				this.thePlaceholderFragment = placeholderFragment.get();
				if ((this.thePlaceholderFragment == null)
						|| (this.thePlaceholderFragment.getActivity() == null)
						|| this.thePlaceholderFragment.getActivity()
								.isFinishing()) {
					return;
				}

				progressBar.setVisibility(View.VISIBLE);
				this.thePlaceholderFragment
						.loadPlaceUserList(0,
								this.thePlaceholderFragment.downloadOffset);
				this.thePlaceholderFragment.placeUserAdapter
						.notifyDataSetChanged();
				this.thePlaceholderFragment.isLoading = true;
				this.thePlaceholderFragment.isSyncAll = false;

				// Reads the static location at the moment of the post, after any place or radius
				// change that triggered it.
				theLocation = location;
				mobileSyncInfoName = PlaceUserActivity.PlaceholderFragment
						.getMobileSyncInfoName(1,
								theLocation);
				mobileSyncInfoVal = PlaceUserActivity.PlaceholderFragment
						.getMobileSyncInfoVal(1,
								theLocation);
				DBMobileSyncInfo dbMobileSyncInfo = new DBMobileSyncInfo(
						Setting.getDB(this.thePlaceholderFragment
								.getActivity()));
				MobileSyncInfo mobileSyncInfo = dbMobileSyncInfo
						.getInfoByNameWithVal(Setting.userAccount.hid,
								mobileSyncInfoName, mobileSyncInfoVal);

				SyncPlaceUser syncPlaceUser = new SyncPlaceUser();
				syncPlaceUser
						.setOnSyncPlaceUsersCallBack(new SyncPlaceUsersCallBack() {
							private int placeUserNums = 0;

							@Override
							public void onSyncPlaceUsersCallBack(int result,
									List<PlaceUser> placeUsers) {
								// A non-empty successful page replaces the stored window for this
								// place: begintime is the last row's updatetime and endtime the
								// first's.
								if (result == 1) {
									placeUserNums = placeUsers.size();
									if (placeUserNums > 0) {
										DBMobileSyncInfo dbMobileSyncInfo = new DBMobileSyncInfo(
												Setting.getDB(thePlaceholderFragment
														.getActivity()));
										MobileSyncInfo mobileSyncInfo = new MobileSyncInfo();
										mobileSyncInfo.userprimid = Setting.userAccount.hid;
										mobileSyncInfo.name = mobileSyncInfoName;
										mobileSyncInfo.val = mobileSyncInfoVal;
										mobileSyncInfo.updatetime = Functions
												.getDateTimeString(
														System.currentTimeMillis(),
														0);
										mobileSyncInfo.begintime = placeUsers
												.get(placeUserNums - 1).updatetime;
										mobileSyncInfo.endtime = placeUsers
												.get(0).updatetime;
										if (mobileSyncInfoName
												.equals("PLACEUSER_LOCATION")) {
											dbMobileSyncInfo
													.setInfoWidthVal(mobileSyncInfo);
										} else {
											dbMobileSyncInfo
													.setInfo(mobileSyncInfo);
										}
									}
								}

								// The reload from offset 0 is posted for success and failure
								// alike. Result 1 reloads; any other result shows the
								// network-error toast.
								thePlaceholderFragment.loadListHandler
										.obtainMessage(result, 0).sendToTarget();

								thePlaceholderFragment.isLoading = false;
							}
						});
				syncPlaceUser
						.syncPlaceUsers(
								mobileLocationUserSetting.isavatar,
								location.primid,
								location.latitude,
								location.longitude,
								location.radius,
								mobileLocationUserSetting.gender,
								mobileSyncInfo.endtime,
								"",
								0,
								this.thePlaceholderFragment.downloadOffset,
								this.thePlaceholderFragment.getActivity());
			}
		}

		// /加载列表
		static class LoadListHandler extends Handler {
			private WeakReference<PlaceholderFragment> placeholderFragment = null;

			private PlaceholderFragment thePlaceholderFragment = null;

			public LoadListHandler(PlaceholderFragment placeholderFragment) {
				this.placeholderFragment = new WeakReference<PlaceholderFragment>(
						placeholderFragment);
			}

			@Override
			public void handleMessage(Message msg) {
				this.thePlaceholderFragment = placeholderFragment.get();
				if ((this.thePlaceholderFragment == null)
						|| (this.thePlaceholderFragment.getActivity() == null)
						|| this.thePlaceholderFragment.getActivity()
								.isFinishing()) {
					return;
				}

				// what 1 appends or reloads from the offset in msg.obj, parsed from its string
				// form; other codes toast. The shared bar is hidden in every case.
				if (msg.what == 1) {
					this.thePlaceholderFragment.loadPlaceUserList(
							Integer.parseInt(msg.obj + ""),
							this.thePlaceholderFragment.downloadOffset);
					this.thePlaceholderFragment.placeUserAdapter
							.notifyDataSetChanged();
				} else {
					Toast.makeText(this.thePlaceholderFragment.getActivity(),
							"网络错误，请重试", Toast.LENGTH_LONG).show();
				}
				progressBar.setVisibility(View.GONE);
			}
		}

		/**
		 * Rows read the four parallel lists at the same position. The view fields hold only the
		 * last row bound.
		 */
		class PlaceUserAdapter extends BaseAdapter {
			private LinearLayout outlineLinearLayout = null;
			private ImageView thumbImageView = null;
			private TextView nameTextView = null;
			private TextView distanceTextView = null;
			private TextView descriptionTextView = null;

			@Override
			public int getCount() {
				return PlaceholderFragment.this.placeUserList.size();
			}

			@Override
			public Object getItem(int position) {
				return PlaceholderFragment.this.placeUserList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(
							R.layout.layout_placeuser, parent, false);
				}

				this.outlineLinearLayout = (LinearLayout) convertView
						.findViewById(R.id.placeuser_layout_outline);
				this.nameTextView = (TextView) convertView
						.findViewById(R.id.placeuser_layout_name);
				this.distanceTextView = (TextView) convertView
						.findViewById(R.id.placeuser_layout_distance);
				this.descriptionTextView = (TextView) convertView
						.findViewById(R.id.placeuser_layout_description);
				this.thumbImageView = (ImageView) convertView
						.findViewById(R.id.placeuser_layout_thumb);

				Setting.imageLoader.displayImage(placeUserAvatarList.get(
						position).get("avatar").toString(),
						this.thumbImageView, Setting.displayImageOptions);

				this.nameTextView
						.setText(PlaceholderFragment.this.placeUserAccountList
								.get(position).username);

				// An empty description hides the line; the comparison needs a non-null
				// description.
				if (!PlaceholderFragment.this.placeUserInfoList.get(position).description
						.equals("")) {
					this.descriptionTextView
							.setText(PlaceholderFragment.this.placeUserInfoList
									.get(position).description);
					this.descriptionTextView.setVisibility(View.VISIBLE);
				} else {
					this.descriptionTextView.setVisibility(View.GONE);
				}

				this.outlineLinearLayout
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(),
										ProfileActivity.class);
								intent.putExtra("id",
										placeUserList.get(position).userprimid);
								startActivity(intent);
							}
						});

				// Distance is recomputed on each bind from the current static centre.
				double newDistance = Functions.distanceOfTwoPoints(
						location.latitude, location.longitude,
						placeUserList.get(position).latitude,
						placeUserList.get(position).longitude);
				this.distanceTextView.setText(Functions.getRadiusTag(
						(int) newDistance, true));

				return convertView;
			}
		}
	}

	/**
	 * Turns the worker thread's result code into an action on the main thread, skipping it once
	 * the activity is gone or finishing.
	 */
	private static class ClearHandler extends Handler {
		private WeakReference<PlaceUserActivity> placeUserActivity = null;

		private PlaceUserActivity thePlaceUserActivity = null;

		public ClearHandler(PlaceUserActivity placeUserActivity) {
			this.placeUserActivity = new WeakReference<PlaceUserActivity>(
					placeUserActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			this.thePlaceUserActivity = this.placeUserActivity.get();
			if ((this.thePlaceUserActivity == null)
					|| this.thePlaceUserActivity.isFinishing()) {
				return;
			}

			// 1 finishes the activity. -100 comes from the worker when the reply is not JSON or
			// fails to parse, and shows the network-error toast. Any other result shows the
			// clear-failed toast.
			if (msg.what == 1) {
				this.thePlaceUserActivity.finish();
			} else if (msg.what == -100) {
				Toast.makeText(this.thePlaceUserActivity, "网络错误，请重试",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this.thePlaceUserActivity, "清除活跃状态失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
