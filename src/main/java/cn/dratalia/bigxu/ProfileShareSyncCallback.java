/*
 * Receives the result of syncing one user's shares. It clears the fragment's loading flag and
 * records the createtime of the last share received in syncEndCreateTime. Further syncing is
 * turned off when a successful batch is empty or smaller than shareOffset. In every case it sends
 * the result to loadShareListHandler.
 */
package cn.dratalia.bigxu;

import cn.dratalia.data.Share;
import cn.dratalia.sync.SyncShare;

import java.util.List;

class ProfileShareSyncCallback implements SyncShare.SyncShareByUserPrimidCallBack{
	
	final ProfileActivity.PlaceholderFragment.LoadInitShareListHandler handler;
	
	private int shareNums=0;


	ProfileShareSyncCallback(ProfileActivity.PlaceholderFragment.LoadInitShareListHandler handler){
		this.handler=handler;
	}
	
	@Override
	public void onSyncShareByUserPrimidCallBack(int result,List<Share> shareList){
		// Cleared before any check, so a failed sync also allows the next load attempt.
		handler.thePlaceholderFragment.isLoading=false;
		if(result==1){
			if(!shareList.isEmpty()){
				shareNums=shareList.size();
				if(shareNums>0){
					// The last element of the batch supplies the stored createtime.
					handler.thePlaceholderFragment.syncEndCreateTime=shareList.get(shareNums-1).createtime;
				}
			}
				
			if(shareList.isEmpty()){
				//已经没有同步数据
				handler.thePlaceholderFragment.ifSyncShare=false;
			}else{
				shareNums=shareList.size();
				// Example: with shareOffset 10, a batch of 7 turns syncing off, while a batch of
				// 10 leaves it on.
				if(shareNums<handler.thePlaceholderFragment.shareOffset){
					//已经没有同步数据
					handler.thePlaceholderFragment.ifSyncShare=false;
				}
			}
		}
		// what carries the sync result and arg1 is always 0.
		handler.thePlaceholderFragment.loadShareListHandler.obtainMessage(result,0).sendToTarget();
	}

}
