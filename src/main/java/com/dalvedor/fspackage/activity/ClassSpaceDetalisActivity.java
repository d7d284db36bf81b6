/*
 * Shows one class-space post (author avatar, name, date, text and image grid) as the header of a
 * reply list, and lets the viewer like it, send its author a gift, write a reply, and either
 * delete or report it. onCreate reads the post and two flags from the Intent, then sets up the
 * action bar, builds the header, wires the list and buttons, and starts loading replies.
 * initBaseData must run before initReplyData, because the latter attaches the header view built by
 * the former. The activity is itself the callback for reply loading: results are appended to the
 * shared replies list that ReplyAdapter displays. A successful new reply clears that list and
 * reloads it from the server.
 */
package com.dalvedor.fspackage.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.ReplyAdapter;
import com.dalvedor.fspackage.adapter.WorkImageGridvideAdapter;
import com.dalvedor.fspackage.api.manager.ClassSpaceManager;
import com.dalvedor.fspackage.customui.CircleImageView;
import com.dalvedor.fspackage.customui.MyGridView;
import com.dalvedor.fspackage.dbmanager.ClassSpacePersistence;
import com.dalvedor.fspackage.dbmanager.SupportPersistence;
import com.dalvedor.fspackage.entity.ClassSpace;
import com.dalvedor.fspackage.entity.ReceiveGift;
import com.dalvedor.fspackage.entity.Reply;
import com.dalvedor.fspackage.entity.Support;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.KeyboardUtils;
import com.dalvedor.fspackage.utils.LoadDialog;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * Implements DataParserComplete so that loadClassSpaceReplyDate can pass the activity itself as
 * the callback for reply-list results.
 */
public class ClassSpaceDetalisActivity extends BaseSunshineActivity implements OnClickListener,
		DataParserComplete {

	private ImageView supportImageButton, giftImageButton;
	private TextView tname;
	private TextView content;
	private TextView details_time;

	private View headerView;
	private CircleImageView head_img;
	private ListView listview;// 留言listView

	private MyGridView image_gridview;// 图片

	private Button reply_bto;
	private Button send_bto;

	private LinearLayout edit_layout;
	private Button cancel_bto;

	private LinearLayout reply_layout;

	private EditText enterEditText; 

	private ClassSpace classSpace;
	private ReplyAdapter adapter;

	private boolean replyTag; // 是否直接进入留言输入状态
	                
	/**
	 * Backing list handed to ReplyAdapter; it is appended only in parserCompleteSuccess and
	 * cleared only after a reply is sent, and the adapter is notified after each change.
	 */
	private List<Reply> replies;

	/**
	 * Chooses whether the right navigation button deletes the post or opens the report screen; it
	 * comes from the "canDelete" extra and defaults to false.
	 */
	private boolean isCanDelete = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_space_details);
		
		// The launching Intent must carry extras with a "classSpace" parcel: getExtras() returns
		// null when there are none, and every later method dereferences classSpace.
		classSpace = getIntent().getExtras().getParcelable("classSpace");
		replyTag = getIntent().getBooleanExtra("reply", false);
		isCanDelete = getIntent().getBooleanExtra("canDelete", false);

		initActionBar();

		// Must run before initReplyData, which adds the headerView inflated here to the ListView.
		initBaseData();// 设置基本数据
		initReplyData();// 初始化留言数据
	}

	private void initActionBar() {
		navTitleText.setText("班级空间详情");
		navLeftBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ClassSpaceDetalisActivity.this.finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});
		navRightBtn.setVisibility(View.VISIBLE);
		// The same button shows a delete icon when deletion is allowed and a report icon
		// otherwise, matching the branch in its click handler below.
		navRightBtn.setImageResource(isCanDelete ? R.drawable.delete_icon_button_selector :
				R.drawable.report_bto_select);
		navRightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isCanDelete){
					new AlertDialog.Builder(ClassSpaceDetalisActivity.this)
					.setTitle("系统提醒")
					.setMessage("确认删除该动态？")
					.setNegativeButton("点错了", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setPositiveButton("删除", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							LoadDialog.showPressbar(ClassSpaceDetalisActivity.this, "删除中...");
							// The progress bar shown above is dismissed in both callbacks, so it
							// closes whether the delete succeeds or fails.
							ClassSpaceManager.delete(app, classSpace.getId(), new DataParserComplete() {
										@Override
										public void parserCompleteSuccess(Object object) {
											LoadDialog.dissPressbar();
											AppMsgUtils.showAlert(ClassSpaceDetalisActivity.this, "删除成功");
											// Other components that subscribe to the
											// "delete_classspace_success" tag receive the deleted
											// post's id and can drop it from their own data.
											EventBus.getDefault().post(classSpace.getId(),
													"delete_classspace_success"); // 广播删除信息成功
											// Waits 1000 ms before finishing so that the success
											// alert stays visible on this screen.
											new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													ClassSpaceDetalisActivity.this.finish();
												}
											}, 1000); 
										}
										@Override
										public void parserCompleteFail(int status) {
											LoadDialog.dissPressbar();
											// A fail status of 1 only closes the progress bar; any
											// other status also shows the failure alert.
											if (status != 1)
												AppMsgUtils.showAlert(ClassSpaceDetalisActivity.this, "删除失败");
										}
									});
						}
					}).show();
				}else{
					Intent intent = new Intent(ClassSpaceDetalisActivity.this,ReportActivity.class);
					intent.putExtra("sid", classSpace.getId());
					// The report screen receives the post id as "sid" and a fixed "classify" value
					// of 2.
					intent.putExtra("classify", 2);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				}
			}
		});
	}

	private void initBaseData() {
		// Inflated with no parent and not attached; it is attached to the reply ListView as a
		// header in initReplyData.
		headerView = LayoutInflater.from(this).inflate(R.layout.class_topic_detail_header, null,
				false);
		head_img = (CircleImageView) headerView.findViewById(R.id.head_img);
		tname = (TextView) headerView.findViewById(R.id.tname);
		details_time = (TextView) headerView.findViewById(R.id.details_time);
		content = (TextView) headerView.findViewById(R.id.content);
		image_gridview = (MyGridView) headerView.findViewById(R.id.image_gridview);

		imageLoader.displayImage(ImageUrlUtils.getNewUrl(this,classSpace.getUid()),
				head_img);

		tname.setText(classSpace.getUname());
		details_time.setText(classSpace.getDate());
		content.setText(classSpace.getContent());

		// getImgUrl() must not be null; the grid only gets an adapter and a click listener when
		// the post has at least one image.
		if (classSpace.getImgUrl().size() > 0) {
			WorkImageGridvideAdapter gridAdapter = new WorkImageGridvideAdapter(this,
					classSpace.getImgUrl(), imageLoader);
			image_gridview.setAdapter(gridAdapter);
			image_gridview.setClickable(false);
			image_gridview.setPressed(false);

			// 图片item监听
			image_gridview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(ClassSpaceDetalisActivity.this,
							ImagePagerActivity.class);
					// The cast requires getImgUrl() to hold an ArrayList. The pager opens at the
					// tapped position, for example index 2 for the third thumbnail.
					intent.putExtra("image_urls", (ArrayList<String>) classSpace.getImgUrl());
					intent.putExtra("image_index", position);
					startActivity(intent);
				}
			});
		}
	}

	private void initReplyData() {
		replies = new ArrayList<Reply>();
		adapter = new ReplyAdapter(app, this, replies, imageLoader);

		listview = (ListView) findViewById(R.id.replyListview);
		// Added before setAdapter, which older Android versions require. isSelectable false keeps
		// taps on the post header from acting as list-item clicks.
		listview.addHeaderView(headerView, null, false);
		listview.setAdapter(adapter);

		reply_bto = (Button) findViewById(R.id.reply_bto);
		send_bto = (Button) findViewById(R.id.send_bto);
		supportImageButton = (ImageView) findViewById(R.id.supportImageButton);
		giftImageButton = (ImageView) findViewById(R.id.giftImageButton);
		cancel_bto = (Button) findViewById(R.id.cancel_bto);

		edit_layout = (LinearLayout) findViewById(R.id.edit_layout);
		reply_layout = (LinearLayout) findViewById(R.id.reply_layout);

		enterEditText = (EditText) findViewById(R.id.enterEditText);

		reply_bto.setOnClickListener(this);
		send_bto.setOnClickListener(this);
		cancel_bto.setOnClickListener(this);

		// The gift button is disabled when the logged-in user's id equals the post author's id;
		// getUserid() must not be null here.
		if (app.getUser_2().getUserid().equals(classSpace.getUid())) { // 不能给自己送礼物
			giftImageButton.setEnabled(false);
		}

		supportImageButton.setOnClickListener(this);
		giftImageButton.setOnClickListener(this);

		// Opening with the "reply" flag does the same as pressing reply_bto: it swaps in the input
		// bar and shows the keyboard.
		if (replyTag) {
			reply_layout.setVisibility(View.GONE);
			edit_layout.setVisibility(View.VISIBLE);
			KeyboardUtils.showSoftInput(this, enterEditText);
		}
		loadClassSpaceReplyDate();
	}

	/**
	 * Handles clicks for every button registered in initReplyData. reply_bto and cancel_bto switch
	 * between the reply bar and the edit bar, and only one of the two is visible at a time.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.reply_bto:
			reply_layout.setVisibility(View.GONE);
			edit_layout.setVisibility(View.VISIBLE);
			KeyboardUtils.showSoftInput(this, enterEditText);
			break;

		case R.id.supportImageButton:
			// A like is recorded in local storage after a successful like; a null lookup means
			// this user has not liked this post yet, so the request is sent.
			if (SupportPersistence.judgeExist(this, app.getUser_2().getUserid(), classSpace.getId()) == null)
				support();
			else
				AppMsgUtils.showInfo(this, "你已经点赞了!");
			break;

		case R.id.giftImageButton:
			ReceiveGift receiveGift = new ReceiveGift();
			receiveGift.setPid(classSpace.getUid());
			receiveGift.setPname(classSpace.getUname());
			Intent giftIntent = new Intent(this, GiftActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("receiveGift", receiveGift);
			giftIntent.putExtras(bundle);
			startActivity(giftIntent);
			break;
			
		case R.id.cancel_bto:
			edit_layout.setVisibility(View.GONE);
			reply_layout.setVisibility(View.VISIBLE);
			KeyboardUtils.dissJianPan(this, enterEditText);
			break;
			
		case R.id.send_bto:
			String content = enterEditText.getText().toString();
			// Empty input is rejected before any network call, and the edit bar stays open.
			if(JudgeConstancUtils.isEmpty(content)){
				AppMsgUtils.showAlert(this, "请输入内容");
				return;
			}
			sendRootReply(content);
			break;
		default:
			break;
		}
	}

	/**
	 * On success, raises the local like count, stores a like record and the new count for this
	 * user and post, and broadcasts CLASSSPACE_LIST_DATA_CHANGE so list screens can refresh. A
	 * failure does nothing, and no record is stored, so the user can try again.
	 */
	private void support() {
		ClassSpaceManager.classSpaceSupport(app, classSpace.getId(),
				new DataParserComplete() {
					@Override
					public void parserCompleteSuccess(Object object) {
						AppMsgUtils.showAlert(ClassSpaceDetalisActivity.this, "点赞成功!");
						// Incremented before the inserts so both stored values carry the new
						// count; for example, 5 likes becomes 6, saved as "6" in the Support
						// record.
						classSpace.setSupport(classSpace.getSupport() + 1);
						SupportPersistence.insertSupport(ClassSpaceDetalisActivity.this,
								app.getUser_2().getUserid(), classSpace.getId(), new Support(
										classSpace.getSupport() + "", ""));
						ClassSpacePersistence.updateOnlyClassSpaceSupport(
								ClassSpaceDetalisActivity.this, app.getUser_2().getUserid(),
								classSpace.getId(), classSpace.getSupport());
						Intent intent = new Intent(
								"com.dalvedor.fspackage.CLASSSPACE_LIST_DATA_CHANGE");
						sendBroadcast(intent);
					}
					@Override
					public void parserCompleteFail(int status) {
					}
				});
	}

	/**
	 * Submits a top-level reply to this post under a blocking progress dialog; a failure keeps the
	 * typed text and the edit bar so the user can retry.
	 */
	private void sendRootReply(String comment) {
		LoadDialog.showPressbar(this, "正在提交...");
		ClassSpaceManager.submitClassSpaceReply(app, classSpace.getId(), comment,new DataParserComplete() {
					@Override
					public void parserCompleteSuccess(Object object) {
						KeyboardUtils.dissJianPan(ClassSpaceDetalisActivity.this, enterEditText);
						LoadDialog.dissPressbar();
						edit_layout.setVisibility(View.GONE);
						reply_layout.setVisibility(View.VISIBLE);
						enterEditText.setText("");
						// Clearing is needed because parserCompleteSuccess appends: without it,
						// the reload would list every earlier reply twice.
						replies.clear();
						adapter.notifyDataSetChanged();
						loadClassSpaceReplyDate(); // 刷新留言列表
					}
					@Override
					public void parserCompleteFail(int status) {
						LoadDialog.dissPressbar();
						AppMsgUtils.showAlert(ClassSpaceDetalisActivity.this,
								getString(R.string.error_alert_string));
					}

				});

	}

	/**
	 * Results arrive in this activity's parserCompleteSuccess or parserCompleteFail.
	 */
	private void loadClassSpaceReplyDate() {
		ClassSpaceManager.classSpaceReplyList(app, classSpace.getId(), this);
	}

	@Override
	public void parserCompleteSuccess(Object object) {
		// Also closes any progress bar left open from sendRootReply, since a reload follows a
		// successful reply.
		LoadDialog.dissPressbar();
		// Unchecked cast: the reply-list call must deliver a List of Reply, or this line throws
		// ClassCastException.
		List<Reply> tempReplies = (List<Reply>) object;
		replies.addAll(tempReplies);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void parserCompleteFail(int status) {
		LoadDialog.dissPressbar();
	}
}
