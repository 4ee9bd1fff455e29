/*
 * Lets the user pick a hometown by tapping through three levels of places in a dialog grid. A tap
 * on the profile row opens the dialog, resets the pick state and loads the entries whose parent id
 * is 1 into the fragment's shared cityList, which the adapter reads on every call. The first two
 * taps on a cell replace that list with the tapped entry's children and refresh the grid. The
 * third tap stores the tapped entry's id as the hometown, shows the joined names and closes the
 * dialog. It then sends the profile to the server through InfoFragment.updateInfo.
 */
package cn.dratalia.bigxu;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.dratalia.bigxu.SettingActivity.InfoFragment;
import cn.dratalia.data.DBCity;
import cn.dratalia.setting.Setting;

/*
 * 家乡-省市选择
 */
class HometownLocationListener implements OnClickListener{

	final InfoFragment fragment;
	Dialog dialog = null;	//用于dismiss
	private GridView cityGridView = null;
	CityAdapter cityAdapter = new CityAdapter();
	/**
	 * Counts grid taps since the dialog opened. Taps 1 and 2 load the next level, and tap 3
	 * commits the pick.
	 */
	int deep = 0;
	String hometownString = "";	//户籍查询字符串
	private TextView titleTextView = null;
	
	HometownLocationListener(InfoFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		dialog = new Dialog(fragment.getActivity());// 显示Dialog
		// This has to come before setContentView, because window features are fixed once content
		// is added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View dialogView = LayoutInflater.from(fragment.getActivity()).inflate(
				R.layout.layer_infosetting_location, null);
		dialog.setContentView(dialogView);
		dialog.show();

		titleTextView = (TextView) dialogView
				.findViewById(R.id.infosettinglocation_layer_title);
		titleTextView.setText("家乡");

		cityGridView = (GridView) dialogView.findViewById(R.id.infosettinglocation_layer_citys);

		// Both are reset on each opening, so a pick abandoned halfway does not carry its depth or
		// names into the next one.
		deep = 0;
		hometownString = "";

		DBCity dbCity = new DBCity(Setting.getDB(fragment.getActivity()));
		fragment.cityList = dbCity.getInfoListByParentId(1);
		cityGridView.setAdapter(cityAdapter);
	}
	class CityAdapter extends BaseAdapter {
		private TextView cityTextView = null;
		
		@Override
		public int getCount() {
			return fragment.cityList.size();
		}

		@Override
		public Object getItem(int position) {
			return fragment.cityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = fragment.getActivity()
						.getLayoutInflater().inflate(
								R.layout.layer_infosetting_location_item,
								parent, false);
			}
			cityTextView = (TextView) convertView
					.findViewById(R.id.locationsettingcityitem_layer_city);

			cityTextView.setText(fragment.cityList.get(position).name);
			// The listener is attached again on every bind because a recycled cell may now stand
			// for a different position.
			cityTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//逐级选择，第三次点击时保存选中的地区
					deep++;
					// Names are joined with no separator, so picks A, B and C show as ABC.
					hometownString += fragment.cityList.get(position).name;	//构造字符串
					if (deep <= 2) {
						DBCity dbCity = new DBCity(Setting.getDB(fragment.getActivity()));
						fragment.cityList = dbCity.getInfoListByParentId(fragment.cityList.get(position).primid);
						cityAdapter.notifyDataSetChanged();
					} else {//选中
						fragment.hometownTextView.setText(hometownString);
						dialog.dismiss();
						// This reads the third-level list loaded by the second tap, where position
						// points at the tapped entry.
						Setting.userInfo.hometown = fragment.cityList.get(position).primid;
						fragment.updateInfo();
					}
				}
			});
			return convertView;
		}
	}
}
