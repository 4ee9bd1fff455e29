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

import java.util.Map;

/**
 * Click on a share's location opens a dialog with the location name, description and thumbnail.
 */
class PlaceShareLocationClickListener implements View.OnClickListener {
    private final int position;
    final PlaceShareActivity.PlaceholderFragment.ShareAdapter adapter;
    private Dialog mLocationLayer = null;
    private ImageView shareLocationThumb = null;
    private TextView shareLocationName = null;
    private TextView shareLocationDescription = null;
    ProgressBar progressBarLocation = null;

    PlaceShareLocationClickListener(PlaceShareActivity.PlaceholderFragment.ShareAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View v) {
        this.mLocationLayer = new Dialog(this.adapter.fragment.getActivity());
        // FEATURE_NO_TITLE has to be requested before setContentView, because Android rejects
        // feature requests once content is added.
        this.mLocationLayer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View shareLocationView = LayoutInflater.from(this.adapter.fragment.getActivity()).inflate(R.layout.layer_share_location, null);
        this.mLocationLayer.setContentView(shareLocationView);
        this.mLocationLayer.show();
        this.shareLocationThumb = (ImageView) shareLocationView.findViewById(R.id.sharelocation_layer_thumb);
        this.shareLocationName = (TextView) shareLocationView.findViewById(R.id.sharelocation_layer_name);
        this.shareLocationDescription = (TextView) shareLocationView.findViewById(R.id.sharelocation_layer_description);
        // progressBarLocation is visible to the image callback, so it must be set before
        // displayImage starts.
        this.progressBarLocation = (ProgressBar) shareLocationView.findViewById(R.id.sharelocation_layer_progress);
        Location theLocation = new DBLocation(Setting.getDB(this.adapter.fragment.getActivity())).getInfoArrByPrimid(Integer.parseInt(((Map) this.adapter.fragment.shareList.get(this.position)).get("locationid").toString()));
        // Instant locations show their district name, others their own name. Fallbacks are the
        // share's districtname, then a fixed placeholder text.
        String sName = theLocation.instant == 1 ? theLocation.districtname : theLocation.name;
        if (sName.equals("")) {
            sName = ((Map) this.adapter.fragment.shareList.get(this.position)).get("districtname").toString();
        }
        if (sName.equals("")) {
            sName = "未知";
        }
        this.shareLocationName.setText(sName);
        // For instant locations the description is province + city + district. If it is empty, the
        // share's province, city, district and adddesc are joined with no separator.
        String sDescription = theLocation.instant == 1 ? new StringBuilder(String.valueOf(theLocation.provincename)).append(theLocation.cityname).append(theLocation.districtname).toString() : theLocation.description;
        if (sDescription.equals("")) {
            sDescription = new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(((Map) this.adapter.fragment.shareList.get(this.position)).get("provincename").toString())).append(((Map) this.adapter.fragment.shareList.get(this.position)).get("cityname").toString()).toString())).append(((Map) this.adapter.fragment.shareList.get(this.position)).get("districtname").toString()).append(((Map) this.adapter.fragment.shareList.get(this.position)).get("adddesc").toString()).toString();
        }
        if (sDescription.equals("")) {
            sDescription = "未知";
        }
        this.shareLocationDescription.setText(sDescription);
        String sThumb = "";
        // A thumbnail is looked up only for non-instant locations with thumb > 0. Otherwise a
        // built-in drawable resource URI is used.
        if (theLocation.thumb > 0 && theLocation.instant != 1) {
            sThumb = new DBUserAvatar(Setting.getDB(this.adapter.fragment.getActivity())).getLocationThumb(theLocation, this.adapter.fragment.getActivity());
        }
        if (sThumb.equals("")) {
            sThumb = "drawable://2130837828";
        }
        Setting.imageLoader.displayImage(sThumb, this.shareLocationThumb, Setting.displayImageOptions, new PlaceShareLocationThumbLoadingListener(this));
    }
}
