/*
 * Opens PhotoSelectorActivity to add share photos unless nine are already chosen. It passes the
 * current count as "nums" and uses request code 1.
 */
package cn.dratalia.bigxu;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

class PhotoPickClickListener implements View.OnClickListener {
    final PlaceShareActivity.NewFragment newFragment;
    private int sharePhotoNums;

    PhotoPickClickListener(PlaceShareActivity.NewFragment fragment) {
        this.newFragment = fragment;
        sharePhotoNums = 0;
    }

    @Override
    public void onClick(View v) {
        sharePhotoNums = newFragment.sharePhotoList.size();
        if (sharePhotoNums >= 9) {
            Toast.makeText(newFragment.getActivity(), "超出数量限制", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(newFragment.getActivity(), PhotoSelectorActivity.class);
            intent.putExtra("nums", sharePhotoNums);
            // Starting the activity from the fragment makes Android deliver the result to the
            // fragment's onActivityResult.
            newFragment.startActivityForResult(intent, 1);
        }
    }
}
