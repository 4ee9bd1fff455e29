package cn.dratalia.bigxu;

import android.content.Intent;
import android.view.View;

class PlaceShareErrorThumbClickListener implements View.OnClickListener {

    final PlaceShareActivity.SendErrorFragment.ShareAdapter adapter;

    private final int position;

    PlaceShareErrorThumbClickListener(PlaceShareActivity.SendErrorFragment.ShareAdapter adapterTemp, int positionTemp) {
        adapter = adapterTemp;
        position = positionTemp;
    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent(adapter.fragment.getActivity(), ProfileActivity.class);
        // The author id goes in as an int extra under key "id". "userprimid" must be a decimal
        // string, or parseInt throws NumberFormatException.
        intent.putExtra("id", Integer.parseInt(adapter.fragment.shareList.get(position).get("userprimid").toString()));
        adapter.fragment.startActivity(intent);
    }
}
