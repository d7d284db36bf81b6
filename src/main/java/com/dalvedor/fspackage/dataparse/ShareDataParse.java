/*
 * Turns server JSON replies for the sharing feature into entity objects and reports the outcome
 * through a DataParserComplete listener. Success goes to parserCompleteSuccess with either a list
 * or the status code. Failure goes to parserCompleteFail with the server's msg, or with -2 when
 * the JSON is malformed. The two list parsers also move a per-user last-date marker forward in
 * ConfigFileUtils and, for page 1 only, write each parsed share to the database through
 * SharePersistence. The int-returning methods always return -1, so callers get the result only
 * through the listener.
 */
package com.dalvedor.fspackage.dataparse;

import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dbmanager.SharePersistence;
import com.dalvedor.fspackage.entity.Annex;
import com.dalvedor.fspackage.entity.NWork;
import com.dalvedor.fspackage.entity.Reply;
import com.dalvedor.fspackage.entity.ShareEntity;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareDataParse {
	
	private static final String TAG="ShareDataParse";

	public static int parseShareListJsonData(ZBApplication app,int pageindex,JSONObject json, DataParserComplete mListener) {
		try {
			ZBLog.e("parseShareListJsonData", json.toString());
			int msg = json.getInt("msg");
			// "lastdate" is read before msg is tested, so a reply without it fails with -2 even
			// when msg is not 1.
			String lastDate = json.getString("lastdate");
			if (msg == 1) {
				//更新最近拉取信息时间
				JSONArray jsonarray = json.getJSONArray("data");
				String lastWorkDate=ConfigFileUtils.getConfigInfo(app.getApplicationContext(), app.getUser_2().getUserid(), "lastShareDate");
				// The dates are compared as plain strings, so the stored marker only moves when
				// the new value sorts later; this matches time order only while both values share
				// one fixed-width format.
				if (lastDate.compareTo(lastWorkDate)>0) {
					ConfigFileUtils.save(app.getApplicationContext(), app.getUser_2().getUserid(), "lastShareDate", lastDate);
				}
				List<ShareEntity> list=new ArrayList<ShareEntity>();
				for(int i=0;i<jsonarray.length();i++)
				{
					// Every field below is required. One missing key in any entry throws
					// JSONException, the whole page is reported as -2 and no partial list reaches
					// the listener, but entries already written to the database for page 1 stay
					// there.
					JSONObject jsonentity = jsonarray.getJSONObject(i);
					String shareid=jsonentity.getString("id");
					String shareuid=jsonentity.getString("uid");
					String sharename=jsonentity.getString("name");
					String shareusername=jsonentity.getString("sname");
					String sharecontent=jsonentity.getString("content");
					int sharetype=jsonentity.getInt("type");
					String sharedate=jsonentity.getString("date");
					int sharereply=jsonentity.getInt("reply");
					int sharesupport=jsonentity.getInt("support");
					// Each attachment object needs url, size and name; each pic object contributes
					// only its "img" string, and an empty array yields an empty list.
					JSONArray jsonarrayannex = jsonentity.getJSONArray("attach");
					List<Annex> tmpannexlist=new ArrayList<Annex>();
					for(int j=0;j<jsonarrayannex.length();j++)
					{
						JSONObject jsonentityannex = jsonarrayannex.getJSONObject(j);
						Annex annex=new Annex(jsonentityannex.getString("url"), jsonentityannex.getString("size"), jsonentityannex.getString("name"));
						tmpannexlist.add(annex);
					}
					JSONArray jsonarrayimg = jsonentity.getJSONArray("pic");
					List<String> imglist=new ArrayList<String>();
					for(int k=0;k<jsonarrayimg.length();k++)
					{
						JSONObject jsonentityImg = jsonarrayimg.getJSONObject(k);
						imglist.add(jsonentityImg.getString("img"));
					}

					// org.json's getString turns a JSON null into the text "null", so that text is
					// mapped to an empty string here; a missing key still throws.
					String shareaudio=jsonentity.getString("audio");
					if(shareaudio.equals("null"))
					{
						shareaudio="";
					}
					String sharevideo=jsonentity.getString("video");
					if(sharevideo.equals("null"))
					{
						sharevideo="";
					}
					ShareEntity tmpshareent=new ShareEntity(shareid, shareuid, sharename, shareusername, sharecontent, sharetype, sharedate, sharereply, sharesupport, tmpannexlist, imglist, shareaudio, sharevideo, NWork.ANNEX_STATUS.undownload +"");
					// Only the first page is persisted, so the local cache holds the newest page
					// while later pages exist only in the list passed to the listener.
					if (pageindex==1) {
						//如果是第一页，就马上更新数据库
						SharePersistence.insertShare(app.getApplicationContext(), app.getUser_2().getUserid(),tmpshareent);
					}
					list.add(tmpshareent);
				}
				mListener.parserCompleteSuccess(list);
			} else {
				mListener.parserCompleteFail(msg);
			}
		} catch (JSONException e) {
			// A malformed reply is logged, LoadDialog.dissPressbar() is called, and -2 is
			// reported.
			ZBLog.e(TAG, e.toString());
			LoadDialog.dissPressbar();
			mListener.parserCompleteFail(-2);
		}
		return -1;
	}

	//提交分享的哪个监听
	public static void submitShareDataParse(final JSONObject jsonObject,
			DataParserComplete mListener) {
		try {
			ZBLog.e("submitShareDataParse", jsonObject.toString());
			int msg = jsonObject.getInt("msg");
			// Success is judged against Constant.RESPONSE_STATUS_SUCESS, and the success callback
			// receives the status code itself rather than any data.
			if (msg == Constant.RESPONSE_STATUS_SUCESS) {
					mListener.parserCompleteSuccess(msg);
			} else {
				mListener.parserCompleteFail(msg);
			}
		} catch (JSONException e) {
			mListener.parserCompleteFail(-2);
		}
		
	}

	//分享回复列表分析
	public static void shareReplyListDataParse(final JSONObject jsonObject,
			DataParserComplete mListener) {
		try {
			ZBLog.e("shareReplyListDataParse", jsonObject.toString());
			int msg = jsonObject.getInt("msg");
			if (msg == Constant.RESPONSE_STATUS_SUCESS) {
				// Each reply needs id, uid, content, date and uname, with "content" passed as the
				// constructor's third argument. A parse failure reports -2 without calling
				// LoadDialog.
				List<Reply> replylist=new ArrayList<Reply>();
				JSONArray jsonarray = jsonObject.getJSONArray("data");
				for(int i=0;i<jsonarray.length();i++)
				{
					JSONObject jsonentity = jsonarray.getJSONObject(i);
					String replyid=jsonentity.getString("id");
					String replyuid=jsonentity.getString("uid");
					String replyname=jsonentity.getString("content");
					String replytime=jsonentity.getString("date");
					String replyuser=jsonentity.getString("uname");
					Reply replyent=new Reply(replyid, replyuid, replyname, replytime, replyuser);
					replylist.add(replyent);
				}
					mListener.parserCompleteSuccess(replylist);
			} else {
				mListener.parserCompleteFail(msg);
			}
		} catch (JSONException e) {
			mListener.parserCompleteFail(-2);
			ZBLog.e(TAG, e.toString());
		}
		
	}

	public static int reportJsonData(JSONObject json, DataParserComplete mListener) {
		try {
			ZBLog.e("reportJsonData", json.toString());
			int msg = json.getInt("msg");
			if (msg == 1) {
					// On success the listener receives the status code, since the reply carries
					// nothing else that is read.
					mListener.parserCompleteSuccess(msg);
			} else {
				mListener.parserCompleteFail(msg);
			}
		} catch (JSONException e) {
			LoadDialog.dissPressbar();
			mListener.parserCompleteFail(-2);
		}
		return -1;
	}

	//个人发表的心情列表
	public static int parseUserShareListJsonData(ZBApplication app,String userid,int pageindex,JSONObject json, DataParserComplete mListener) {
		try {
			ZBLog.e("parseUserShareListJsonData", json.toString());
			int msg = json.getInt("msg");
			// Both "lastdate" and "total" are read before msg is checked, so either key missing
			// fails the call with -2.
			String lastDate = json.getString("lastdate");
			String total=json.getString("total");
			if (msg == 1) {
				// Keys are prefixed with the viewed user's id and stored under the logged-in
				// user's config, so for userid "42" the values go to "42total" and
				// "42userShareLastDate", one pair per viewed user.
				ConfigFileUtils.save(app.getApplicationContext(), app.getUser_2().getUserid(), userid+"total", total);
				//更新最近拉取信息时间
				JSONArray jsonarray = json.getJSONArray("data");
				String lastWorkDate=ConfigFileUtils.getConfigInfo(app.getApplicationContext(), app.getUser_2().getUserid(), userid+"userShareLastDate");
				if (lastDate.compareTo(lastWorkDate)>0) {
					ConfigFileUtils.save(app.getApplicationContext(), app.getUser_2().getUserid(), userid+"userShareLastDate", lastDate);
				}
				List<ShareEntity> list=new ArrayList<ShareEntity>();
				for(int i=0;i<jsonarray.length();i++)
				{
					JSONObject jsonentity = jsonarray.getJSONObject(i);
					String shareid=jsonentity.getString("id");
					String shareuid=jsonentity.getString("uid");
					String sharename=jsonentity.getString("name");
					String shareusername=jsonentity.getString("sname");
					String sharecontent=jsonentity.getString("content");
					int sharetype=jsonentity.getInt("type");
					String sharedate=jsonentity.getString("date");
					int sharereply=jsonentity.getInt("reply");
					int sharesupport=jsonentity.getInt("support");
					// Entries are parsed exactly as in parseShareListJsonData, so a change to the
					// reply format must be made in both loops.
					JSONArray jsonarrayannex = jsonentity.getJSONArray("attach");
					List<Annex> tmpannexlist=new ArrayList<Annex>();
					for(int j=0;j<jsonarrayannex.length();j++)
					{
						JSONObject jsonentityannex = jsonarrayannex.getJSONObject(j);
						Annex annex=new Annex(jsonentityannex.getString("url"), jsonentityannex.getString("size"), jsonentityannex.getString("name"));
						tmpannexlist.add(annex);
					}
					JSONArray jsonarrayimg = jsonentity.getJSONArray("pic");
					List<String> imglist=new ArrayList<String>();
					for(int k=0;k<jsonarrayimg.length();k++)
					{
						JSONObject jsonentityImg = jsonarrayimg.getJSONObject(k);
						imglist.add(jsonentityImg.getString("img"));
					}

					String shareaudio=jsonentity.getString("audio");
					if(shareaudio.equals("null"))
					{
						shareaudio="";
					}
					String sharevideo=jsonentity.getString("video");
					if(sharevideo.equals("null"))
					{
						sharevideo="";
					}
					ShareEntity tmpshareent=new ShareEntity(shareid, shareuid, sharename, shareusername, sharecontent, sharetype, sharedate, sharereply, sharesupport, tmpannexlist, imglist, shareaudio, sharevideo, NWork.ANNEX_STATUS.undownload +"");
					// Page-one entries go through the same insertShare call as the shared list,
					// keyed by the logged-in user rather than the viewed userid.
					if (pageindex==1) {
						//如果是第一页，就马上更新数据库
						SharePersistence.insertShare(app.getApplicationContext(), app.getUser_2().getUserid(),tmpshareent);
					}
					list.add(tmpshareent);
				}
				mListener.parserCompleteSuccess(list);
			} else {
				mListener.parserCompleteFail(msg);
			}
		} catch (JSONException e) {
			ZBLog.e(TAG, e.toString());
			LoadDialog.dissPressbar();
			mListener.parserCompleteFail(-2);
		}
		return -1;
	}

}
