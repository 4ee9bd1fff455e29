/*
 * Runs on a worker thread to delete one share on the server. If the reply is JSON with result 1,
 * it removes the share's likes, comments, photos and the share row from the local database, then
 * removes the item from the fragment's three parallel lists on the handler's thread. In every case
 * it reports an outcome code to deleteShareHandler.
 */
package cn.dratalia.bigxu;

import cn.dratalia.base.SharePage;
import cn.dratalia.data.DBShare;
import cn.dratalia.data.DBShareComment;
import cn.dratalia.data.DBShareLike;
import cn.dratalia.data.DBSharePhoto;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class ProfileShareDeleteRunnable implements Runnable{
	
	final ProfileShareDeleteClickListener deleteAction;
	
	private final int position;
	
	ProfileShareDeleteRunnable(ProfileShareDeleteClickListener deleteAction,int position){
		this.deleteAction=deleteAction;
		this.position=position;
	}
	
	@Override
	public void run(){
		SharePage sharePage=new SharePage();
		
		// A blocking network call, which is why this runs off the UI thread. The primid is read
		// from shareList at the captured position.
		String httpReturn=sharePage.deleteShare(deleteAction.menu.adapter.fragment.shareList.get(position).primid);
		if(Functions.isJson(httpReturn)){
			try{
				JSONTokener JsonParser=new JSONTokener(httpReturn);
				JSONObject JSONObj=(JSONObject)JsonParser.nextValue();
				// getInt throws JSONException if "result" is missing or not numeric, and that
				// lands in the -100 branch below.
				int result=JSONObj.getInt("result");
				if(result==1){
					// All four helpers open the same database through Setting.getDB.
					DBShareLike dbShareLike=new DBShareLike(Setting.getDB(deleteAction.menu.adapter.fragment.getActivity()));
					DBShareComment dbShareComment=new DBShareComment(Setting.getDB(deleteAction.menu.adapter.fragment.getActivity()));
					DBSharePhoto dbSharePhoto=new DBSharePhoto(Setting.getDB(deleteAction.menu.adapter.fragment.getActivity()));
					DBShare dbShare=new DBShare(Setting.getDB(deleteAction.menu.adapter.fragment.getActivity()));
					// Related rows (likes, comments, photos) are removed before the share row
					// itself.
					dbShareLike.deleteBySharePrimid(deleteAction.menu.adapter.fragment.shareList.get(position).primid);
					dbShareComment.deleteSharePrimd(deleteAction.menu.adapter.fragment.shareList.get(position).primid);
					dbSharePhoto.deleteBySharePrimid(deleteAction.menu.adapter.fragment.shareList.get(position).primid);
					dbShare.deleteByPrimid(deleteAction.menu.adapter.fragment.shareList.get(position).primid);
					
					// Done after the database deletes, so the item leaves the lists only once its
					// local data is gone. Every later position shifts down by one; the three lists
					// stay parallel.
					deleteAction.menu.adapter.fragment.deleteShareHandler.post(new Runnable(){
						@Override
						public void run(){
							deleteAction.menu.adapter.fragment.shareList.remove(position);
							deleteAction.menu.adapter.fragment.shareLikeList.remove(position);
							deleteAction.menu.adapter.fragment.sharePhotoList.remove(position);
						}
					});
				}
				// The list removal above was posted to the same handler first, so it runs before
				// the result message is handled. Any result other than 1 is passed through
				// unchanged as the message's what.
				deleteAction.menu.adapter.fragment.deleteShareHandler.obtainMessage(result).sendToTarget();
			}catch(JSONException e){
				e.printStackTrace();
				// -100 is the code for any reply that could not be parsed, here and in the
				// non-JSON branch.
				deleteAction.menu.adapter.fragment.deleteShareHandler.obtainMessage(-100).sendToTarget();
			}
		}else{
			deleteAction.menu.adapter.fragment.deleteShareHandler.obtainMessage(-100).sendToTarget();
		}
	}

}
