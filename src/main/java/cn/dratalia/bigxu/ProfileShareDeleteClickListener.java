/*
 * Handles the "delete" option of a share's menu with a two-tap confirmation. The first tap warns
 * with a toast and a vibration. A second tap within two seconds shows the progress bar, starts the
 * delete request on a worker thread, and closes the menu dialog.
 */
package cn.dratalia.bigxu;

import android.app.Service;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

class ProfileShareDeleteClickListener implements View.OnClickListener{
	
	final ProfileShareMenuClickListener menu;
	
	private final int position;
	
	/**
	 * Starts at 0, so the first tap always counts as a warning tap. Each menu opening builds a new
	 * listener, so the timer also starts fresh each time.
	 */
	private long lastClickTime=0;
	
	ProfileShareDeleteClickListener(ProfileShareMenuClickListener menu,int position){
		this.menu=menu;
		this.position=position;
	}

	@Override
	public void onClick(View paramView) {
		// Example: a warning tap at 10000 ms followed by a tap at 11500 ms gives 1500, which
		// deletes. A tap at 12500 ms gives 2500, which warns again and restarts the timer.
		if(System.currentTimeMillis()-lastClickTime>2000){
			Toast.makeText(menu.adapter.fragment.getActivity(), "再按一次删除该简报", Toast.LENGTH_LONG).show();
			Vibrator vibrator=(Vibrator)menu.adapter.fragment.getActivity().getSystemService(Service.VIBRATOR_SERVICE);
			vibrator.vibrate(100);
			lastClickTime=System.currentTimeMillis();
		}else{
			menu.adapter.fragment.progressBar.setVisibility(View.VISIBLE);
            new Thread(new ProfileShareDeleteRunnable(this,position)).start();
            
            menu.dialog.dismiss();
		}
		
	}

}
