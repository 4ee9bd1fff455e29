/*
 * Runs on a worker thread to toggle the current user's like on one share. The server reply says
 * whether the share is now liked. That state is written into the fragment's shareLikeList, which
 * the menu reads to label its like option. The local like row is replaced to match the reply. The
 * outcome goes to likeHandler as the message's what, with the like state as arg1.
 */
package cn.dratalia.bigxu;

import cn.dratalia.base.SharePage;
import cn.dratalia.data.DBShareLike;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.ShareLike;
import cn.dratalia.data.UserAccount;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class ProfileShareLikeRunnable implements Runnable{
	
	final ProfileShareLikeClickListener likeAction;
	
	private final int position;

	ProfileShareLikeRunnable(ProfileShareLikeClickListener likeAction,int position){
		this.likeAction=likeAction;
		this.position=position;
	}

	@Override
	public void run(){
		SharePage sharePage=new SharePage();
	
		// Sends the share's primid, the share author's userprimid, the current location record
		// from Setting, and the place coordinates.
		String httpReturn=sharePage.likeShare(likeAction.menu.adapter.fragment.shareList.get(position).primid,
				likeAction.menu.adapter.fragment.shareList.get(position).userprimid,
				Setting.location.primid,
				Setting.location.latitude,
				Setting.location.longitude,
				Setting.location.provincename,
				Setting.location.cityname,
				Setting.location.districtname,
				Setting.placeLatitude,
				Setting.placeLongitude);
		// A reply that is not JSON is reported as -100, and so is a JSON parse error.
		if(Functions.isJson(httpReturn)){
			try{
				JSONTokener JsonParser=new JSONTokener(httpReturn);
				JSONObject JSONObj=(JSONObject)JsonParser.nextValue();
				int result=JSONObj.getInt("result");
				// Stays 0 unless the result is 1, so a failed request always reports arg1 = 0.
				int isLike=0;
				if(result==1){
					isLike=JSONObj.getInt("islike");
					// Stored as the string "1" or "0"; the menu compares this value with "1" to
					// choose between "-赞" and "+赞".
					likeAction.menu.adapter.fragment.shareLikeList.get(position).put("islike",String.valueOf(isLike));
					String rtJson=JSONObj.optString("data","");
					DBShareLike dbShareLike=new DBShareLike(Setting.getDB(likeAction.menu.adapter.fragment.getActivity()));
					// The current user's old like row is always removed first. A new one is
					// inserted only when the reply is liked (islike 1) and carries JSON data, so
					// an unlike leaves no row.
					dbShareLike.deleteShareLike(Setting.userAccount.hid, likeAction.menu.adapter.fragment.shareList.get(position).primid);
					if(Functions.isJson(rtJson)){
						Gson gson=new Gson();
						ShareLike responseShareLike=gson.fromJson(rtJson,ShareLike.class);
						if(isLike==1){
							dbShareLike.newShareLike(responseShareLike);
						}
					}
					
					//列表界面的点赞列表
					List<Map<String, String>> shareLikeListD = new ArrayList<Map<String, String>>();
					List<ShareLike> shareLikeList = new ArrayList<ShareLike>();
					//列表中点赞部分只显示10个赞
					if(likeAction.menu.adapter.fragment.id==Setting.userAccount.hid){
						shareLikeList=dbShareLike.getListBySharePrmid(likeAction.menu.adapter.fragment.shareList.get(position).primid,0,10,1);
					}else{
						shareLikeList=dbShareLike.getVisibleListBySharePrmid(likeAction.menu.adapter.fragment.shareList.get(position).primid,Setting.userAccount.hid,0,10,1);
					}
					if(!shareLikeList.isEmpty()){
						DBUserAccount dbUserAccount=new DBUserAccount(Setting.getDB(likeAction.menu.adapter.fragment.getActivity()));
						for(ShareLike shareLike:shareLikeList){
							Map<String, String> map=new HashMap<String, String>();
							map.put("primid",String.valueOf(shareLike.primid));
							map.put("userprimid",String.valueOf(shareLike.userprimid));
							UserAccount likeUserAccount=dbUserAccount.getInfoArrByPrimid(shareLike.userprimid);
							map.put("username", likeUserAccount.username);
		
							shareLikeListD.add(map);
						}
					}
				}
				// Example: a successful like sends what = 1, arg1 = 1; a successful unlike sends
				// what = 1, arg1 = 0.
				likeAction.menu.adapter.fragment.likeHandler.obtainMessage(result,isLike).sendToTarget();
			}catch(JSONException e){
				e.printStackTrace();
				likeAction.menu.adapter.fragment.likeHandler.obtainMessage(-100).sendToTarget();
			}
		}else{
			likeAction.menu.adapter.fragment.likeHandler.obtainMessage(-100).sendToTarget();
		}
	}
}
