/*
 * Shows one submitted work with its replies, lets the user reply to it, and lets a teacher score
 * it. onCreate reads the SubmitNwork from the intent and builds a header view from it in
 * initBaseData. initReplyData then attaches that header to the reply ListView and requests the
 * reply list, whose result arrives in this class's parserCompleteSuccess and is appended to the
 * shared replies list. A reply goes either to the work itself or to a chosen reply, depending on
 * isRootReply and the indices set in OnReplyParent, and each successful send clears the list and
 * reloads it. Scoring goes through a list dialog whose rows mirror the scores array.
 */
package com.dalvedor.fspackage.activity;

import com.dalvedor.fspackage.app.URLS;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.SubmitWorkReplyAdapter;
import com.dalvedor.fspackage.adapter.WorkImageGridvideAdapter;
import com.dalvedor.fspackage.api.manager.BasicModuleParseManager;
import com.dalvedor.fspackage.api.manager.NWorkManager;
import com.dalvedor.fspackage.api.manager.PostModultDataManager;
import com.dalvedor.fspackage.customui.CircleImageView;
import com.dalvedor.fspackage.customui.MyGridView;
import com.dalvedor.fspackage.entity.NworkFile;
import com.dalvedor.fspackage.entity.SubmitNwork;
import com.dalvedor.fspackage.entity.WorkReply;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.KeyboardUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.RegisterBroadCastUtils;
import com.dalvedor.fspackage.utils.ShareSDKUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

public class SubmitWorkDetailsActivity extends BaseSunshineActivity implements OnClickListener,DataParserComplete {

	private static final String TAG = "NWorkDetalisActivity";
	
	private Button submit_bto;
	private SubmitNwork nwork;
	private CircleImageView user_head_img;
	private TextView details_time;
	private TextView subject;
	private TextView content;
	private MyGridView image_gridview;
	private TextView tname;
	
	private ImageView voice_img;
	
	private ImageView video_img;
	
	private ListView listview;
	private SubmitWorkReplyAdapter adapter;
	
	private RelativeLayout videoLayout;
	private ImageView playVideoImageView;
	private ImageView support_img;
	private LinearLayout reply_layout;
	private LinearLayout edit_layout;
	private View headerView;
	private TextView support_text;
	private EditText enterEditText;
	private Button reply_bto,send_bto,cancel_bto;
	/**
	 * Read from the "reply" intent extra; when true, initReplyData opens the editor right away.
	 */
	private boolean replyTag;
	/**
	 * Chooses the send path: true posts a reply to the work itself, false replies to the entry at
	 * currParentIndex/currChildIndex. It is set true by reply_bto and the reply extra, and false
	 * by OnReplyParent.
	 */
	private boolean isRootReply=true;
	private List<WorkReply> replies;			//评论列表
	private int currParentIndex;	//当前被回复的一级评论
	/**
	 * A value of -1 makes sendReplyParsent address the parent entry's pid instead of a child's;
	 * both indices stay 0 until OnReplyParent sets them.
	 */
	private int currChildIndex;		//当前被回复的二级评论
	
	private RelativeLayout attachLayout;
	private TextView attachNameText;
	private TextView attachSizeText;
	private ImageView downloadImageView;
	/**
	 * One map per score with the label under key "id", in the same order as scores, so a dialog
	 * row position indexes scores directly.
	 */
	private List<Map<String,String>> filemenu;
	private String scores[] = {"优秀","优良","良好","及格","不及格"};
	/**
	 * Both URLs are filled from the work's file list in initBaseData and stay empty when no file
	 * of that type exists.
	 */
	private String videoUrl="";
	private String audioUrl="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		// Registered here and unregistered in onDestroy, so the two calls stay paired over the
		// activity's life.
		RegisterBroadCastUtils.registerMyReceiver(this, "com.dalvedor.jspackage.submitNWorkSuccess",myReceiver);
		setContentView(R.layout.activity_submit_nwork_detalis);
		// The work must be present under the "work" extra; every later step reads from it.
		nwork = (SubmitNwork)getIntent().getExtras().get("work");
		replyTag = getIntent().getBooleanExtra("reply", false);
		// initBaseData must run before initReplyData, which adds the header view built here to the
		// list.
		initBaseData();
		initReplyData();
		
		filemenu = new ArrayList<Map<String,String>>();
		for(int i=0;i<scores.length;i++){
			Map<String,String> m = new HashMap<String,String>();
			m.put("id", scores[i]);
			filemenu.add(m);
		}
	}
	
	private void initActionBar() {
		
		navTitleText.setText("练习详情");
		
		navLeftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SubmitWorkDetailsActivity.this.finish();
				SubmitWorkDetailsActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});
		
		// The share button is hidden, so the listener below only acts if the button is made
		// visible.
		navRightBtn.setVisibility(View.GONE);		//隐藏右边的菜单
		
		navRightBtn.setImageResource(R.drawable.action_share_button_selector);
		navRightBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = nwork.getContent();
				// The share link is the fixed share URL with the work id appended.
				String url = URLS.SHARE_WORK_URL+nwork.getId();
				ShareSDKUtils.showShare(SubmitWorkDetailsActivity.this,content,url);
			}
		});
	}
	
	/**
	 * 初始化Nwork的基本数据
	 */
	private void initBaseData(){
		// Inflated without a parent because initReplyData adds it to the ListView as a header.
		headerView = (LayoutInflater.from(this)).inflate(R.layout.submit_work_detail_header_layout, null, false);
		tname = (TextView)headerView.findViewById(R.id.workPostText);
		submit_bto = (Button)headerView.findViewById(R.id.postWorkButton);
		// Only teachers see the scoring button; the click listener is set either way, but a gone
		// button cannot be tapped.
		if(app.isTeacher()){
			submit_bto.setVisibility(View.VISIBLE);
			submit_bto.setText("评分");
		}else{
			submit_bto.setVisibility(View.GONE);
		}
		submit_bto.setOnClickListener(this);
		details_time = (TextView)headerView.findViewById(R.id.workTimeText);
		user_head_img = (CircleImageView)headerView.findViewById(R.id.workHeaderImageView);
		subject = (TextView)headerView.findViewById(R.id.workSubjectText);
		content = (TextView)headerView.findViewById(R.id.workContentText);
		image_gridview = (MyGridView)headerView.findViewById(R.id.workPictureGridview);
		
		details_time.setText(nwork.getDate());
		// The subject view shows the work's score in red and is updated in place after scoring.
		subject.setText(nwork.getScore());
		subject.setTextColor(getResources().getColor(R.color.red));
		content.setText(nwork.getContent());
		tname.setText(nwork.getUname());
		
		imageLoader.displayImage(ImageUrlUtils.getNewUrl(this, nwork.getUid()), user_head_img);
		List<NworkFile> files = nwork.getFiles();
		final List<String> imgUrl = new ArrayList<String>();
		// Sorts attachments by type: 3 goes to the image grid, 2 becomes the audio played by
		// PlayRecordActivity, and 1 becomes the video played by PlayVideoActivity. For types 2 and
		// 1, a later file overwrites an earlier one.
		for(int i=0;i<files.size();i++){
			NworkFile file = files.get(i);
			if(file.getType()==3){
				imgUrl.add(file.getUrl());
			}else if(file.getType()==2){
				audioUrl=file.getUrl();
			}else if(file.getType()==1){
				videoUrl=file.getUrl();
			}
		}
		
		// With no images, the grid keeps its layout's default visibility.
		if(imgUrl.size() > 0){
			image_gridview.setVisibility(View.VISIBLE);
			WorkImageGridvideAdapter gridAdapter = new WorkImageGridvideAdapter(this, imgUrl, imageLoader);
			image_gridview.setAdapter(gridAdapter);
			image_gridview.setClickable(false);
			image_gridview.setPressed(false);
			image_gridview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(
							SubmitWorkDetailsActivity.this, ImagePagerActivity.class);
					// All image URLs plus the tapped position are passed so the pager can open at
					// that image.
					intent.putExtra("image_urls", (ArrayList<String>)imgUrl);
					intent.putExtra("image_index",position);
					startActivity(intent);
				}
			});
		}
		
		attachLayout = (RelativeLayout)headerView.findViewById(R.id.attachLayout);
		attachNameText = (TextView)headerView.findViewById(R.id.workAttachNameText);
		attachSizeText = (TextView)headerView.findViewById(R.id.workAttachSizeText);
		downloadImageView = (ImageView)headerView.findViewById(R.id.workAttachImageView);
		
		
		video_img = (ImageView)headerView.findViewById(R.id.workVideoImageView);
		videoLayout = (RelativeLayout)headerView.findViewById(R.id.videoLayout);
		playVideoImageView = (ImageView)headerView.findViewById(R.id.playVideoImageView);
				
		// Visibility depends only on the thumbnail; tapping it opens PlayVideoActivity with
		// videoUrl as collected from the file list.
		if(nwork.getVideothumb()!=null && nwork.getVideothumb().length()>0){		//如果有视频
			videoLayout.setVisibility(View.VISIBLE);
			imageLoader.displayImage(nwork.getVideothumb(), video_img); 
			video_img.setOnClickListener(this);
		}else{
			videoLayout.setVisibility(View.GONE);
		}
		
		
		
		///处理语音部分
		voice_img = (ImageView)headerView.findViewById(R.id.workAudioImageView);
		// audioUrl starts empty, so the icon is only shown and wired up when a type-2 file was
		// found.
		if(audioUrl.length() > 0){	//如果有语音提示
			voice_img.setVisibility(View.VISIBLE);
			voice_img.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent voiceIntent = new Intent(SubmitWorkDetailsActivity.this,PlayRecordActivity.class);
					voiceIntent.putExtra("voicePath", audioUrl);
					startActivity(voiceIntent);
				}
			});
		}
	}

	
	/**
	 * 初始化评论列表
	 */
	private void initReplyData(){
		listview = (ListView)findViewById(R.id.workDetailListview);
		// Added before setAdapter, as ListView requires for header views on platforms before API
		// 19.
		listview.addHeaderView(headerView);
		replies = new ArrayList<WorkReply>();
		
		// The adapter holds the same replies list, so appending to or clearing replies and then
		// calling notifyDataSetChanged updates the list.
		adapter = new SubmitWorkReplyAdapter(this, replies, imageLoader);
		listview.setAdapter(adapter);
		
		reply_bto = (Button)findViewById(R.id.reply_bto);
		send_bto = (Button) findViewById(R.id.send_bto);
		cancel_bto = (Button)findViewById(R.id.cancel_bto);
		
		edit_layout = (LinearLayout) findViewById(R.id.edit_layout);
		reply_layout = (LinearLayout) findViewById(R.id.reply_layout);
		enterEditText = (EditText)findViewById(R.id.enterEditText);
		
		reply_bto.setOnClickListener(this);
		send_bto.setOnClickListener(this);
		cancel_bto.setOnClickListener(this);
		
		support_text = (TextView)findViewById(R.id.support_text);
		support_img = (ImageView)findViewById(R.id.support_img);
		support_img.setOnClickListener(this);
		// The result comes back through this activity's parserCompleteSuccess.
		loadWorkReplyDate();
		// When opened with the reply extra, the editor is shown at once as a reply to the work
		// itself.
		if(replyTag){
			reply_layout.setVisibility(View.GONE);
			edit_layout.setVisibility(View.VISIBLE);
			isRootReply=true;
			KeyboardUtils.showDelayedSoftInput(this, enterEditText);
		}
	}
	
	
	/**
	 * Only logs the action of each broadcast it receives.
	 */
	BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ZBLog.e(TAG, "接收到iction广播为"+intent.getAction());
		}
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.reply_bto:
			reply_layout.setVisibility(View.GONE);
			edit_layout.setVisibility(View.VISIBLE);
			
			isRootReply = true;			//回复整个PO
			KeyboardUtils.showSoftInput(this, enterEditText);
			break;
		case R.id.cancel_bto:
			edit_layout.setVisibility(View.GONE);
			reply_layout.setVisibility(View.VISIBLE);
			
			// Cancel hides the editor but leaves the typed text and isRootReply unchanged.
			KeyboardUtils.dissJianPan(this, enterEditText);
			break;
			
		case R.id.send_bto:		//发送评论
			String content = enterEditText.getText().toString();
			// Empty input stops here with an alert and sends no request.
			if(JudgeConstancUtils.isEmpty(content)){
				AppMsgUtils.showAlert(this, "请输入内容");
				return;
			}
			String openTag = "1";
			if(isRootReply){
				sendRootReply(content,openTag);
			}else{
				sendReplyParsent(content,openTag);
			}
			break;
			
		case R.id.workVideoImageView:
			Intent intent = new Intent(this,PlayVideoActivity.class);
			intent.putExtra("videoUrl", videoUrl);
			startActivity(intent);
			break;
			
		case R.id.postWorkButton:
			// Each row binds the map's "id" value to txtItem, so it shows one score label.
			SimpleAdapter simpadapter = new SimpleAdapter(this, filemenu, R.layout.custom_list_dailog, new String[]{"id"}, new int[]{R.id.txtItem});
			Dialog dialog = creadBasicDialog("请给该作业评分",simpadapter);
			dialog.show();
			break;
		}
	}
	
	
	/**
	 * 加载评论数据
	 */
	private void loadWorkReplyDate(){
		// Results are appended to replies, so callers that reload must clear the list first.
		BasicModuleParseManager.workReplyList(app, nwork.getId(), "1", this);
	}
	
	/**
	 * 发送子评论
	 */
	private void sendReplyParsent(String content,String openTag){
		LoadDialog.showPressbar(this, "正在提交...");
		// The reply is filed under the top-level entry's id. guser is the pid of the entry
		// actually answered: the parent itself when currChildIndex is -1, otherwise its child at
		// that index.
		String pid = replies.get(currParentIndex).getId();
		String guser;
		if(currChildIndex == -1){
			guser = replies.get(currParentIndex).getPid();
		}else{
			guser = replies.get(currParentIndex).getChildReplies().get(currChildIndex).getPid();
		}
		// The current user's id is sent as the author of the reply.
		PostModultDataManager.postWorkReply(app, nwork.getId(), pid, app.getUser_2().getUserid(), guser, content,"1", new DataParserComplete() {

			@Override
			public void parserCompleteSuccess(Object object) {
				KeyboardUtils.dissJianPan(SubmitWorkDetailsActivity.this, enterEditText);
				LoadDialog.dissPressbar();
				edit_layout.setVisibility(View.GONE);
				enterEditText.setText("");
				reply_layout.setVisibility(View.VISIBLE);
				// Clearing before loadWorkReplyDate keeps the reloaded entries from being appended
				// after the old ones.
				replies.clear();
				adapter.notifyDataSetChanged();
				// Broadcast so receivers of this action learn that the work data changed.
				Intent intent = new Intent("com.dalvedor.fspackage.NEW_WORK_DATA_CHANGE");
				sendBroadcast(intent);
				loadWorkReplyDate();
			}

			@Override
			public void parserCompleteFail(int status) {
				LoadDialog.dissPressbar();
				AppMsgUtils.showAlert(SubmitWorkDetailsActivity.this, getString(R.string.error_alert_string));
			}
		});
	}
	
	//发送回复的根评论
	private void sendRootReply(String content,String openTag) {
		LoadDialog.showPressbar(this, "正在提交...");
		// The work's own id is passed where a child reply passes the answered entry's pid,
		// together with a fixed parent id string.
		PostModultDataManager.postWorkReply(app, nwork.getId(), "99999999999999999999999999999999", app.getUser_2().getUserid(),
				nwork.getId(), content, openTag, new DataParserComplete() {

			@Override
			public void parserCompleteSuccess(Object object) {		//回复成功
				KeyboardUtils.dissJianPan(SubmitWorkDetailsActivity.this, enterEditText);
				LoadDialog.dissPressbar();
				edit_layout.setVisibility(View.GONE);
				reply_layout.setVisibility(View.VISIBLE);
				enterEditText.setText("");
				replies.clear();
				adapter.notifyDataSetChanged();
				Intent intent = new Intent("com.dalvedor.fspackage.NEW_WORK_DATA_CHANGE");
				sendBroadcast(intent);
				loadWorkReplyDate();
			}

			@Override
			public void parserCompleteFail(int status) {	//回复失败
				LoadDialog.dissPressbar();
				AppMsgUtils.showAlert(SubmitWorkDetailsActivity.this, getString(R.string.error_alert_string));
			}
		});
	}
	
	/**
	 * 回复父评论
	 */
	public void OnReplyParent(int parentIndxt,int childIndext){
		// Records which entry the next send answers; sending reads these indices from the replies
		// list, so they must still match its current contents.
		isRootReply = false;		//回复
		currParentIndex = parentIndxt;
		currChildIndex = childIndext;
		
		// Switches to the editor only if it is hidden, so a second call just retargets the reply.
		if(edit_layout.getVisibility() == View.GONE){
			edit_layout.setVisibility(View.VISIBLE);
			reply_layout.setVisibility(View.GONE);
		}
		KeyboardUtils.showSoftInput(this, enterEditText);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void parserCompleteSuccess(Object object) {
		// The cast expects a List<WorkReply>; entries are appended, not replaced.
		LoadDialog.dissPressbar();
		List<WorkReply> tempReplies = (List<WorkReply>)object;
		replies.addAll(tempReplies);
		adapter.notifyDataSetChanged();		//通知数据改变
	}

	@Override
	public void parserCompleteFail(int status) {
		LoadDialog.dissPressbar();
		AppMsgUtils.showAlert(this, getString(R.string.error_alert_string));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(myReceiver);
	}

	/**
	 * 创建列表的Dialog
	 */
	public Dialog creadBasicDialog(String title,SimpleAdapter adapter){
		
		@SuppressWarnings("deprecation")
		int screenwidth = this.getWindowManager().getDefaultDisplay().getWidth();
		
		final Dialog dialog = new Dialog(this,R.style.Dialog);
		dialog.setCanceledOnTouchOutside(true);
		View layout = getLayoutInflater().inflate(R.layout.dailog_custom_basic, null);
		
		dialog.addContentView(layout, new LayoutParams(screenwidth-screenwidth/6, LayoutParams.WRAP_CONTENT));
		
		TextView titletv = (TextView)layout.findViewById(R.id.title);
		titletv.setText(title);
		ListView contentLv = (ListView)layout.findViewById(R.id.listview);
		
		contentLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The row position indexes scores because filemenu was built from it in the same
				// order, so row 0 sends scores[0].
				dialog.dismiss();
				LoadDialog.showPressbar(SubmitWorkDetailsActivity.this, "评分中...");
				NWorkManager.scoreWork(app, nwork.getId(), scores[position], new DataParserComplete() {
					
					@Override
					public void parserCompleteSuccess(Object object) {
						LoadDialog.dissPressbar();
						AppMsgUtils.showAlert(SubmitWorkDetailsActivity.this, "评分成功");
						// On success the work object and the header text both take the new score,
						// and nwork is posted on the EventBus under the "score_work_success" tag
						// for subscribers of that tag.
						nwork.setScore(scores[position]);
						subject.setText(scores[position]);
						EventBus.getDefault().post(nwork,"score_work_success");
					}
					
					@Override
					public void parserCompleteFail(int status) {
						LoadDialog.dissPressbar();
						AppMsgUtils.showAlert(SubmitWorkDetailsActivity.this, "评分失败,请稍后再试");
					}
				});
			}
		});
		contentLv.setAdapter(adapter);
		return dialog;
	}
	
}
