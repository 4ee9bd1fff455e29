/*
 * On a tap on a share's location, opens a dialog with no title bar that shows the place's name,
 * description and thumbnail. It reads the local DBLocation row whose primid is the share's
 * locationid, and where a text is empty it falls back to the share row's own fields, then to a
 * fixed placeholder. Instant locations (instant == 1) build both texts from district, province and
 * city names and skip the stored thumbnail. Other locations use their own name and description,
 * and a DBUserAvatar thumbnail URL when thumb > 0. Setting.imageLoader loads the image while
 * LocationThumbLoadingListener toggles mProgressBar.
 */
package cn.dratalia.bigxu;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dratalia.data.DBLocation;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.data.Location;
import cn.dratalia.setting.Setting;

class ShowLocationClickListener implements View.OnClickListener {

    private final int position;
    private Dialog dialog = null;
    private ImageView thumbImageView = null;
    private TextView mNameTextView = null;
    private TextView mDescriptionTextView = null;
    /**
     * Package-visible so LocationThumbLoadingListener can show and hide it; each tap rebinds it to
     * the new dialog's bar.
     */
    ProgressBar mProgressBar = null;
	final PlaceShareActivity.SendErrorFragment.ShareAdapter shareAdapter;

    ShowLocationClickListener(PlaceShareActivity.SendErrorFragment.ShareAdapter shareAdapter, int pos) {
		this.shareAdapter = shareAdapter;
        this.position = pos;
    }

	@Override
    public void onClick(View view) {
        dialog = new Dialog(shareAdapter.fragment.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = LayoutInflater.from(shareAdapter.fragment.getActivity()).inflate(R.layout.layer_share_location, null);
        dialog.setContentView(layout);
        dialog.show();
        thumbImageView = (ImageView) layout.findViewById(R.id.sharelocation_layer_thumb);
        mNameTextView = (TextView) layout.findViewById(R.id.sharelocation_layer_name);
        mDescriptionTextView = (TextView) layout.findViewById(R.id.sharelocation_layer_description);
        mProgressBar = (ProgressBar) layout.findViewById(R.id.sharelocation_layer_progress);

        DBLocation locationSql = new DBLocation(Setting.getDB(shareAdapter.fragment.getActivity()));
        Location location = locationSql.getInfoArrByPrimid(Integer.parseInt(shareAdapter.fragment.shareList.get(position).get("locationid").toString()));
        String name;
        if (location.instant == 1) {
            name = location.districtname;
        } else {
            name = location.name;
        }
        // Name fallback order: the stored name, then the share's districtname, then the
        // placeholder. For example, an instant location with an empty districtname on a share
        // whose districtname is also empty shows the placeholder.
        if (name.equals("")) {
            name = shareAdapter.fragment.shareList.get(position).get("districtname").toString();
        }
        if (name.equals("")) {
            name = "未知";
        }
        mNameTextView.setText(name);
        String description;
        if (location.instant == 1) {
            // The parts are joined with no separator, so province A, city B and district C give
            // ABC.
            description = location.provincename + location.cityname + location.districtname;
        } else {
            description = location.description;
        }
        if (description.equals("")) {
            // The share row's fallback adds adddesc after the three place names, also with no
            // separator.
            description = shareAdapter.fragment.shareList.get(position).get("provincename").toString() + shareAdapter.fragment.shareList.get(position).get("cityname").toString() + shareAdapter.fragment.shareList.get(position).get("districtname").toString() + shareAdapter.fragment.shareList.get(position).get("adddesc").toString();
        }
        if (description.equals("")) {
            description = "未知";
        }
        mDescriptionTextView.setText(description);
        String url = "";
        // Instant locations never look up a stored thumbnail, even when thumb > 0.
        if (location.thumb > 0 && location.instant != 1) {
            DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(shareAdapter.fragment.getActivity()));
            url = dbUserAvatar.getLocationThumb(location, shareAdapter.fragment.getActivity());
        }
        if (url.equals("")) {
            url = "drawable://2130837828";
        }
        // Loading is asynchronous; passing this lets the loading listener reach mProgressBar,
        // which is assigned above.
        Setting.imageLoader.displayImage(url, thumbImageView, Setting.displayImageOptions, new LocationThumbLoadingListener(this));

    }
}
