/*
 * Hosts a two-page screen for a user's saved locations: page 0 lists them from the local database,
 * and page 1 picks a type and opens LocationSettingActivity to add one. The header labels and the
 * ViewPager stay in step through updateTab, which runs on label clicks, on page swipes and in
 * onCreate with the intent's "tab" extra. Tapping a list row offers set-default or delete. A
 * worker thread calls LocationPage, updates DBLocation and Setting.location on success, then posts
 * the result code to a Handler on the main thread, which shows a toast and asks InitHandler to
 * reload the list.
 */
package cn.dratalia.bigxu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.dratalia.base.LocationPage;
import cn.dratalia.data.DBLocation;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.data.Location;
import cn.dratalia.data.UserAvatar;
import cn.dratalia.lib.Functions;
import cn.dratalia.lib.TabFragmentPagerAdapter;
import cn.dratalia.setting.Setting;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the two page fragments in fields so the same instances go into the pager adapter and stay
 * reachable from onResume.
 */
public class PrivacyActivity extends ActionBarActivity {

	private ViewPager viewPager = null;
	private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
	/**
	 * Created with the activity rather than in onCreate, so its InitHandler exists before any
	 * lifecycle callback posts to it.
	 */
	private LocationFragment locationFragment = new LocationFragment();
	private AddLocationFragment addLocationFragment = new AddLocationFragment();

	private TextView locationTextView = null;
	private TextView addTextView = null;
	private ImageView thumbImageView = null;
	private TextView nameTextView = null;
	private TextView descriptionTextView = null;

	/**
	 * Page to show first, read from the "tab" extra; 1 is the add page and any other value gets
	 * the list styling.
	 */
	private int tab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);

		getSupportActionBar().hide();

		thumbImageView = (ImageView) findViewById(R.id.privacy_activity_thumb);
		nameTextView = (TextView) findViewById(R.id.privacy_activity_name);
		descriptionTextView = (TextView) findViewById(R.id.privacy_activity_description);

		viewPager = (ViewPager) findViewById(R.id.privacy_activity_viewpager);
		locationTextView = (TextView) findViewById(R.id.privacy_activity_location);
		addTextView = (TextView) findViewById(R.id.privacy_activity_add);

		tab = this.getIntent().getIntExtra("tab", 0);

		tabFragmentPagerAdapter = new TabFragmentPagerAdapter(
				getSupportFragmentManager());
		// Order sets the page indices: 0 is the list and 1 the add page, which updateTab and both
		// label listeners rely on.
		tabFragmentPagerAdapter.getFragments().add(this.locationFragment);// 热点管理
		tabFragmentPagerAdapter.getFragments().add(this.addLocationFragment);// 添加热点

		viewPager.setAdapter(tabFragmentPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrollStateChanged(int arg0) {

			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// A swipe has already moved the pager, so only the header is restyled here; passing
			// true would set the current item a second time.
			public void onPageSelected(int position) {
				updateTab(position, false);
			}
		});
		locationTextView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				updateTab(0, true);
			}
		});
		addTextView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				updateTab(1, true);
			}
		});

		// Styles the header and moves the pager to the requested page; with tab 1 the add page
		// opens first.
		updateTab(tab, true);
	}

	/**
	 * Restyles the header for the given page: the chosen label turns black and the other grey
	 * (153, 153, 153). Both branches load the same image and description, so only the title and
	 * colours differ. isSwitchPage also moves the pager; it is false when the pager itself
	 * reported the change.
	 */
	private void updateTab(int tab, boolean isSwitchPage) {

		if (tab == 1) {
			addTextView.setTextColor(Color.rgb(0, 0, 0));
			locationTextView.setTextColor(Color.rgb(153, 153, 153));
			Setting.imageLoader.displayImage("drawable://2130837812",
					thumbImageView, Setting.displayImageOptionsForTopAvatar);
			nameTextView.setText("增加");
			descriptionTextView
					.setText("你可设置多个热点，关注热点里的人和事");
		} else {
			addTextView.setTextColor(Color.rgb(153, 153, 153));
			locationTextView.setTextColor(Color.rgb(0, 0, 0));
			Setting.imageLoader.displayImage("drawable://2130837812",
					thumbImageView, Setting.displayImageOptionsForTopAvatar);
			nameTextView.setText("热点");
			descriptionTextView
					.setText("你可设置多个热点，关注热点里的人和事");
		}

		if (isSwitchPage) {
			viewPager.setCurrentItem(tab);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Queues a reload of the list from the local database each time the activity comes back,
		// since the add page starts LocationSettingActivity with startActivity and gets no result
		// back.
		locationFragment.initHandler.obtainMessage().sendToTarget();
	}

	/**
	 * Collects the type for a new location; type and typeTextView are package-visible so the
	 * TypeOptionListener classes can write the choice back when a dialog row is tapped.
	 */
	public static class AddLocationFragment extends Fragment {
		private LinearLayout typeLinearLayout = null;
		private LinearLayout timeLinearLayout = null;

		TextView typeTextView = null;
		TextView timeTextView = null;
		private Button okButton = null;

		/**
		 * Stays 0 until a dialog option is picked; the add button sends whatever value is here at
		 * that moment.
		 */
		int type = 0;
		int beginYear = 0;
		int beginMonth = 0;
		int endYear = 0;
		int endMonth = 0;
		boolean isToNow = false;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_privacy_addlocation, container, false);
			typeLinearLayout = (LinearLayout) rootView
					.findViewById(R.id.addlocationprivacy_fragment_type_outline);
			timeLinearLayout = (LinearLayout) rootView
					.findViewById(R.id.addlocationprivacy_fragment_time_outline);
			typeTextView = (TextView) rootView
					.findViewById(R.id.addlocationprivacy_fragment_type);
			timeTextView = (TextView) rootView
					.findViewById(R.id.addlocationprivacy_fragment_time);
			okButton = (Button) rootView
					.findViewById(R.id.addlocationprivacy_fragment_addbtn);
			typeLinearLayout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					final AddLocationFragment thisFragment = AddLocationFragment.this;
					// A new dialog is built on every tap, so each opening starts from the layout's
					// own state.
					final Dialog dialog = new Dialog(thisFragment.getActivity(),
							R.style.selectionDiloag);
					View theView = LayoutInflater.from(thisFragment.getActivity())
							.inflate(R.layout.dialog_select_geoposition, null);
					LinearLayout option1LinearLayout = (LinearLayout) theView
							.findViewById(R.id.selection_geoposition_option1);
					LinearLayout option2LinearLayout = (LinearLayout) theView
							.findViewById(R.id.selection_geoposition_option2);
					LinearLayout option3LinearLayout = (LinearLayout) theView
							.findViewById(R.id.selection_geoposition_option3);
					LinearLayout option4LinearLayout = (LinearLayout) theView
							.findViewById(R.id.selection_geoposition_option4);
					LinearLayout option5LinearLayout = (LinearLayout) theView
							.findViewById(R.id.selection_geoposition_option5);
					LinearLayout option6LinearLayout = (LinearLayout) theView
							.findViewById(R.id.selection_geoposition_option6);
					LinearLayout option7LinearLayout = (LinearLayout) theView
							.findViewById(R.id.selection_geoposition_option7);
					LinearLayout option8LinearLayout = (LinearLayout) theView
							.findViewById(R.id.selection_geoposition_option8);
					LinearLayout option9LinearLayout = (LinearLayout) theView
							.findViewById(R.id.selection_geoposition_option9);
					LinearLayout option10LinearLayout = (LinearLayout) theView
							.findViewById(R.id.selection_geoposition_option10);
					TextView option1TextView = (TextView) theView
							.findViewById(R.id.selection_geoposition_main1);
					TextView option2TextView = (TextView) theView
							.findViewById(R.id.selection_geoposition_main2);
					TextView option3TextView = (TextView) theView
							.findViewById(R.id.selection_geoposition_main3);
					TextView option4TextView = (TextView) theView
							.findViewById(R.id.selection_geoposition_main4);
					TextView option5TextView = (TextView) theView
							.findViewById(R.id.selection_geoposition_main5);
					TextView option6TextView = (TextView) theView
							.findViewById(R.id.selection_geoposition_main6);
					TextView option7TextView = (TextView) theView
							.findViewById(R.id.selection_geoposition_main7);
					TextView option8TextView = (TextView) theView
							.findViewById(R.id.selection_geoposition_main8);
					TextView option9TextView = (TextView) theView
							.findViewById(R.id.selection_geoposition_main9);
					TextView option10TextView = (TextView) theView
							.findViewById(R.id.selection_geoposition_main10);
					TextView option1DesTextView = (TextView) theView
							.findViewById(R.id.selection_geoposition_desc1);
					TextView option2DesTextView = (TextView) theView
							.findViewById(R.id.selection_geoposition_desc2);
					TextView option3DesTextView = (TextView) theView
							.findViewById(R.id.selection_geoposition_desc3);
					TextView option4DesTextView = (TextView) theView
							.findViewById(R.id.selection_geoposition_desc4);
					TextView option5DesTextView = (TextView) theView
							.findViewById(R.id.selection_geoposition_desc5);
					TextView option6DesTextView = (TextView) theView
							.findViewById(R.id.selection_geoposition_desc6);
					TextView option7DesTextView = (TextView) theView
							.findViewById(R.id.selection_geoposition_desc7);
					TextView option8DesTextView = (TextView) theView
							.findViewById(R.id.selection_geoposition_desc8);
					TextView option9DesTextView = (TextView) theView
							.findViewById(R.id.selection_geoposition_desc9);
					TextView option10DesTextView = (TextView) theView
							.findViewById(R.id.selection_geoposition_desc10);
					ImageView selected1ImageView = (ImageView) theView
							.findViewById(R.id.selection_geoposition_img1);
					ImageView selected2ImageView = (ImageView) theView
							.findViewById(R.id.selection_geoposition_img2);
					ImageView selected3ImageView = (ImageView) theView
							.findViewById(R.id.selection_geoposition_img3);
					ImageView selected4ImageView = (ImageView) theView
							.findViewById(R.id.selection_geoposition_img4);
					ImageView selected5ImageView = (ImageView) theView
							.findViewById(R.id.selection_geoposition_img5);
					ImageView selected6ImageView = (ImageView) theView
							.findViewById(R.id.selection_geoposition_img6);
					ImageView selected7ImageView = (ImageView) theView
							.findViewById(R.id.selection_geoposition_img7);
					ImageView selected8ImageView = (ImageView) theView
							.findViewById(R.id.selection_geoposition_img8);
					ImageView selected9ImageView = (ImageView) theView
							.findViewById(R.id.selection_geoposition_img9);
					ImageView selected10ImageView = (ImageView) theView
							.findViewById(R.id.selection_geoposition_img10);
					// Hides the check images of rows 2 to 10; the first row's stays as the layout
					// sets it.
					selected2ImageView.setVisibility(View.GONE);
					selected3ImageView.setVisibility(View.GONE);
					selected4ImageView.setVisibility(View.GONE);
					selected5ImageView.setVisibility(View.GONE);
					selected6ImageView.setVisibility(View.GONE);
					selected7ImageView.setVisibility(View.GONE);
					selected8ImageView.setVisibility(View.GONE);
					selected9ImageView.setVisibility(View.GONE);
					selected10ImageView.setVisibility(View.GONE);
					// Row N gets the listener numbered N+1, which stores type N+1: row 1 stores 2
					// and row 10 stores 11. The labels below use the same offset, so each row's
					// text matches the type its listener writes.
					option1LinearLayout.setOnClickListener(new TypeOptionListener2(thisFragment, dialog));
					option2LinearLayout.setOnClickListener(new TypeOptionListener3(thisFragment, dialog));
					option3LinearLayout.setOnClickListener(new TypeOptionListener4(thisFragment, dialog));
					option4LinearLayout.setOnClickListener(new TypeOptionListener5(thisFragment, dialog));
					option5LinearLayout.setOnClickListener(new TypeOptionListener6(thisFragment, dialog));
					option6LinearLayout.setOnClickListener(new TypeOptionListener7(thisFragment, dialog));
					option7LinearLayout.setOnClickListener(new TypeOptionListener8(thisFragment, dialog));
					option8LinearLayout.setOnClickListener(new TypeOptionListener9(thisFragment, dialog));
					option9LinearLayout.setOnClickListener(new TypeOptionListener10(thisFragment, dialog));
					option10LinearLayout.setOnClickListener(new TypeOptionListener11(thisFragment, dialog));
					option1TextView.setText(Functions.getLocationTypeName(2));
					option2TextView.setText(Functions.getLocationTypeName(3));
					option3TextView.setText(Functions.getLocationTypeName(4));
					option4TextView.setText(Functions.getLocationTypeName(5));
					option5TextView.setText(Functions.getLocationTypeName(6));
					option6TextView.setText(Functions.getLocationTypeName(7));
					option7TextView.setText(Functions.getLocationTypeName(8));
					option8TextView.setText(Functions.getLocationTypeName(9));
					option9TextView.setText(Functions.getLocationTypeName(10));
					option10TextView.setText(Functions.getLocationTypeName(11));
					// Every row shows only its type name; the second text line is hidden.
					option1DesTextView.setVisibility(View.GONE);
					option2DesTextView.setVisibility(View.GONE);
					option3DesTextView.setVisibility(View.GONE);
					option4DesTextView.setVisibility(View.GONE);
					option5DesTextView.setVisibility(View.GONE);
					option6DesTextView.setVisibility(View.GONE);
					option7DesTextView.setVisibility(View.GONE);
					option8DesTextView.setVisibility(View.GONE);
					option9DesTextView.setVisibility(View.GONE);
					option10DesTextView.setVisibility(View.GONE);
					// The inflated view becomes the dialog's content; each listener dismisses this
					// dialog after storing its type.
					dialog.setContentView(theView);
					dialog.show();
				}
			});
			timeLinearLayout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

				}
			});
			okButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Opens the map picker for a new location of the chosen type. The time row
					// sets no range, so both times go as "".
					Intent intent = new Intent(getActivity(), LocationSettingActivity.class);
					// type is 2 to 11 if a row was picked, otherwise 0.
					intent.putExtra("type", type);
					intent.putExtra("begintime", "");
					intent.putExtra("endtime", "");
					startActivity(intent);
				}
			});
			return rootView;
		}
	}

	/**
	 * Lists the user's saved locations. InitHandler fills locationList and thumbList from the
	 * local database on the main thread, LocationAdapter draws rows from them, and DefaultHandler
	 * and DeleteHandler receive the outcome of a row action from a worker thread and trigger a
	 * reload on success.
	 */
	public static class LocationFragment extends Fragment {

		private ListView listView = null;
		private ProgressBar progressBar = null;
		/**
		 * Each handler is created with the fragment, on the thread that builds it, and is bound to
		 * that thread's Looper; the worker thread in getView sends its results here so all view
		 * changes run on that thread.
		 */
		private InitHandler initHandler = new InitHandler(this);
		DefaultHandler defaultHandler = new DefaultHandler(this);
		DeleteHandler deleteHandler = new DeleteHandler(this);
		/**
		 * Parallel lists: thumbList holds one entry per location at the same index, which getView
		 * relies on when it reads thumbList.get(position).
		 */
		List<Location> locationList = new ArrayList<Location>();
		List<UserAvatar> thumbList = new ArrayList<UserAvatar>();
		private LocationAdapter locationAdapter = new LocationAdapter();
		private TextView notFoundTextView = null;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_location,
					container, false);
			this.listView = (ListView) rootView
					.findViewById(R.id.location_fragment_list);
			this.progressBar = (ProgressBar) rootView
					.findViewById(R.id.location_fragment_progress);
			this.notFoundTextView = (TextView) rootView
					.findViewById(R.id.location_fragment_notfound);
			this.listView.setAdapter(this.locationAdapter);
			// With no rows the list is hidden and notFoundTextView is shown instead.
			this.listView.setEmptyView(this.notFoundTextView);

			// Posted rather than run inline, so the database read happens on a later pass of the
			// main loop after this view is returned.
			this.initHandler.obtainMessage().sendToTarget();

			return rootView;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {

			// Reloads for any request and result code, before passing the call on.
			this.initHandler.obtainMessage().sendToTarget();

			super.onActivityResult(requestCode, resultCode, data);
		}

		/**
		 * Draws one row per entry of locationList; getCount, getItem and getItemId all index that
		 * list directly, and the id is just the position.
		 */
		class LocationAdapter extends BaseAdapter {
			ImageView thumbImageView = null;
			private LinearLayout outlineLinearLayout = null;
			TextView nameTextView = null;
			private TextView squareTextView = null;
			private TextView descriptionTextView = null;

			public int getCount() {
				return locationList.size();
			}

			public Object getItem(int position) {
				return locationList.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(final int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(
							R.layout.layout_location, parent, false);
				}

				// These adapter fields are overwritten on every call, so after binding they point
				// at the last row drawn; the click listener below therefore captures the row's
				// Location in a final local instead.
				thumbImageView = (ImageView) convertView
						.findViewById(R.id.location_layout_thumb);
				outlineLinearLayout = (LinearLayout) convertView
						.findViewById(R.id.location_layout_outline);
				nameTextView = (TextView) convertView
						.findViewById(R.id.location_layout_name);
				squareTextView = (TextView) convertView
						.findViewById(R.id.location_layout_square);
				descriptionTextView = (TextView) convertView
						.findViewById(R.id.location_layout_description);

				// instant equal to 1 shows a fixed drawable; any other value loads the big avatar
				// path stored for this position.
				if (locationList.get(position).instant == 1) {
					Setting.imageLoader.displayImage("drawable://2130837828",
							this.thumbImageView,
							Setting.displayImageOptions);
				} else {
					Setting.imageLoader.displayImage(
							thumbList.get(position).bigpath,
							this.thumbImageView,
							Setting.displayImageOptions);
				}

				String locationName = Functions.getLocationName(locationList
						.get(position));

				this.nameTextView.setText(locationName);
				// Type name followed by the radius tag in brackets: a type name T and tag R give
				// "T[R]".
				this.squareTextView.setText(Functions
						.getLocationTypeName(locationList.get(position).type) + "[" + Functions.getRadiusTag(locationList.get(position).radius, false) + "]");

				String description = locationList.get(position).description;

				// An empty description hides the line so the row collapses; convertView is reused,
				// so the visibility must be set on both paths.
				if (!description.equals("")) {
					this.descriptionTextView.setText(description);
					this.descriptionTextView.setVisibility(View.VISIBLE);
				} else {
					this.descriptionTextView.setVisibility(View.GONE);
				}

				final Location location = locationList.get(position);
				// A tap offers set default and delete: sent to the server and, on 1, applied to
				// the local rows and to Setting.location before their handler reloads the list.
				this.outlineLinearLayout
						.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								new AlertDialog.Builder(getActivity()).setItems(new String[] { "设为默认", "删除" },
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, final int which) {
												// Shown before the request starts; whichever handler
												// receives the result hides it again.
												progressBar.setVisibility(View.VISIBLE);
												new Thread(new Runnable() {
													public void run() {
														LocationPage locationPage = new LocationPage();
														// which is the index of the tapped item: 0 sets this
														// location as default and 1 deletes it. Both calls
														// run on this worker thread, off the main thread.
														String response = which == 0 ? locationPage.setDefault(location.primid) : locationPage.deleteLocation(location.primid);
														// -100 stays when the response is not JSON or has no
														// readable integer "result"; the handlers report it
														// as a network error.
														int result = -100;
														if (Functions.isJson(response)) {
															try {
																result = new JSONObject(response).getInt("result");
															} catch (JSONException e) {
																e.printStackTrace();
															}
														}
														// Only result 1 touches local state; any other code
														// leaves the database and Setting.location unchanged
														// and is just passed to the handler for a toast.
														if (result == 1) {
															DBLocation dbLocation = new DBLocation(Setting.getDB(getActivity()));
															if (which == 0) {
																// Setting default stamps toptime with the current
																// time before updateInfo writes the row back.
																location.toptime = Functions.getDateTimeString(System.currentTimeMillis(), 0);
																dbLocation.updateInfo(location);
															} else {
																dbLocation.deleteByPrimid(location.primid);
															}
															// Re-read after either change so the shared
															// Setting.location reflects the rows now in the
															// database.
															Setting.location = dbLocation.getDefaultLocationInfoArr(Setting.userAccount.hid);
														}
														(which == 0 ? defaultHandler : deleteHandler).obtainMessage(result).sendToTarget();
													}
												}).start();
											}
										}).show();
							}
						});

				return convertView;

			}
		}

		/**
		 * Reloads the list from the local database. Holds the fragment weakly so a queued message
		 * does not keep it alive, and does nothing if the fragment is gone or its activity is
		 * missing or finishing.
		 */
		private static class InitHandler extends Handler {
			private WeakReference<LocationFragment> locationFragment = null;
			private LocationFragment theLocationFragment = null;

			public InitHandler(LocationFragment locationFragment) {
				this.locationFragment = new WeakReference<LocationFragment>(
						locationFragment);
			}

			public void handleMessage(Message msg) {
				this.theLocationFragment = this.locationFragment.get();
				if (theLocationFragment != null
						&& theLocationFragment.getActivity() != null
						&& !theLocationFragment.getActivity().isFinishing()) {
					theLocationFragment.progressBar.setVisibility(View.GONE);
					DBLocation dbLocation = new DBLocation(Setting
							.getDB(theLocationFragment.getActivity()));
					// Replaces the list with a fresh read for the current account rather than
					// appending, so repeated reloads do not duplicate rows.
					theLocationFragment.locationList = dbLocation
							.getListByUserPrimid(Setting.userAccount.hid, 0, 50, 1);
					// A new thumbList is built so it matches the new locationList index for index.
					theLocationFragment.thumbList = new ArrayList<UserAvatar>();

					if (!theLocationFragment.locationList.isEmpty()) {
						DBUserAvatar dbUserAVatar = new DBUserAvatar(Setting
								.getDB(theLocationFragment.getActivity()));

						for (Location location : theLocationFragment.locationList) {
							// A thumb id above 0 is looked up in DBUserAvatar; otherwise an empty
							// UserAvatar fills the slot so the indices stay aligned.
							if (location.thumb > 0) {
								theLocationFragment.thumbList.add(dbUserAVatar
										.getInfoArrByPrimid(location.thumb));
							} else {
								theLocationFragment.thumbList
										.add(new UserAvatar());
							}
						}
					}

					// The adapter reads locationList and thumbList through the fragment, so
					// notifying is enough to redraw with the new lists.
					theLocationFragment.locationAdapter
							.notifyDataSetChanged();
				}
			}

		}

		/**
		 * Shows the outcome of a delete: 1 confirms and reloads, -100 reports a network error, and
		 * any other code reports a failed delete. It uses the same weak-reference guard as
		 * InitHandler.
		 */
		static class DeleteHandler extends Handler {
			private WeakReference<LocationFragment> locationFragment = null;
			private LocationFragment theLocationFragment = null;

			public DeleteHandler(LocationFragment locationFragment) {
				this.locationFragment = new WeakReference<LocationFragment>(
						locationFragment);
			}

			public void handleMessage(Message msg) {
				this.theLocationFragment = this.locationFragment.get();
				if (theLocationFragment != null
						&& theLocationFragment.getActivity() != null
						&& !theLocationFragment.getActivity()
								.isFinishing()) {
					// Hidden in every branch, since this message ends the request begun in
					// getView.
					theLocationFragment.progressBar.setVisibility(View.GONE);

					if (msg.what == 1) {
						Toast.makeText(theLocationFragment.getActivity(),
								"删除成功", Toast.LENGTH_LONG).show();
						// The row is already gone from DBLocation, so the reload drops it from the
						// list.
						theLocationFragment.initHandler.obtainMessage()
								.sendToTarget();
					} else if (msg.what == -100) {
						Toast.makeText(theLocationFragment.getActivity(),
								"网络错误，请重试", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(theLocationFragment.getActivity(),
								"删除失败，请重试", Toast.LENGTH_LONG).show();
					}
				}
			}

		}

		/**
		 * Same result handling as DeleteHandler, for the set-default action.
		 */
		static class DefaultHandler extends Handler {
			private WeakReference<LocationFragment> locationFragment = null;
			private LocationFragment theLocationFragment = null;

			public DefaultHandler(LocationFragment locationFragment) {
				this.locationFragment = new WeakReference<LocationFragment>(
						locationFragment);
			}

			public void handleMessage(Message msg) {
				theLocationFragment = this.locationFragment.get();
				if (theLocationFragment != null
						&& theLocationFragment.getActivity() != null
						&& !theLocationFragment.getActivity()
								.isFinishing()) {
					theLocationFragment.progressBar.setVisibility(View.GONE);

					if (msg.what == 1) {
						Toast.makeText(theLocationFragment.getActivity(),
								"设置成功", Toast.LENGTH_LONG).show();
						// Reloads the list from the database the worker thread just updated.
						theLocationFragment.initHandler.obtainMessage()
								.sendToTarget();
					} else if (msg.what == -100) {
						Toast.makeText(theLocationFragment.getActivity(),
								"网络错误，请重试", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(theLocationFragment.getActivity(),
								"设置失败，请重试", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
}
