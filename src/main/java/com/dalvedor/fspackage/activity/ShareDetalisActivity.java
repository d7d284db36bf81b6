/*
 * Shows one shared post from the "shareEntity" intent extra as a header above its reply list, and
 * lets the user reply, like, send a gift, report the post, and open its images, first attachment,
 * video or audio. onCreate builds the action bar, then the header from the entity, then the reply
 * list and bottom bar, then requests the replies asynchronously. The activity is itself the
 * callback for the reply load, so results are appended to the shared replies list in
 * parserCompleteSuccess. The attachment, like and reply flows change shareEntity in memory, write
 * the change to local persistence, and broadcast it so other lists can refresh.
 */
package com.dalvedor.fspackage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvedor.chat.network.utils.FileServerManager;
import com.dalvedor.chat.network.utils.XMPPAPIManager;
import com.dalvedor.chat.ui.utils.DialogItemOnClicked;
import com.dalvedor.chat.ui.utils.DialogManager;
import com.dalvedor.chat.utils.FileOpenUtils;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.ReplyAdapter;
import com.dalvedor.fspackage.adapter.WorkImageGridvideAdapter;
import com.dalvedor.fspackage.api.manager.ShareManager;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.customui.CircleImageView;
import com.dalvedor.fspackage.customui.ImageLoadingDialog;
import com.dalvedor.fspackage.customui.MyGridView;
import com.dalvedor.fspackage.dbmanager.NWorkPersistence;
import com.dalvedor.fspackage.dbmanager.SharePersistence;
import com.dalvedor.fspackage.dbmanager.SupportPersistence;
import com.dalvedor.fspackage.entity.Annex;
import com.dalvedor.fspackage.entity.NWork;
import com.dalvedor.fspackage.entity.ReceiveGift;
import com.dalvedor.fspackage.entity.Reply;
import com.dalvedor.fspackage.entity.ShareEntity;
import com.dalvedor.fspackage.entity.Support;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.KeyboardUtils;
import com.dalvedor.fspackage.utils.LoadDialog;

import java.util.ArrayList;
import java.util.List;

public class ShareDetalisActivity extends BaseSunshineActivity implements
		View.OnClickListener, DataParserComplete {

	private Button reply_bto, send_bto, cancel_bto;
	private LinearLayout edit_layout, reply_layout;
	private EditText enterEditText;
	/**
	 * The post being shown; the attachment dialogs change its annex status and support() changes
	 * its support count.
	 */
	private ShareEntity shareEntity;

	// headview
	private View headerView;
	private CircleImageView head_img;
	private TextView tname, content, details_time;
	private MyGridView image_gridview;

	private RelativeLayout attachLayout;
	private TextView attachNameText, attachSizeText;
	private ImageView downloadImageView;

	private ImageView video_img;
	private ImageView voice_img;

	private ListView listview;

	private ReplyAdapter adapter;
	/**
	 * Backing list shared with the adapter; loads only append to it, so it must be cleared before
	 * a reload.
	 */
	private List<Reply> replies;
	private ImageView supportImage;
	private ImageView giftImage;
	/**
	 * Read from the "reply" extra; when true the editor opens with the keyboard as soon as the
	 * screen is built.
	 */
	private boolean replyTag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.activity_share_details);
		// The launching intent must carry extras with a parcelable under "shareEntity", because
		// every later step reads shareEntity.
		shareEntity = getIntent().getExtras().getParcelable("shareEntity");
		replyTag = getIntent().getBooleanExtra("reply", false);
		// initBaseData must run first: it creates headerView, which initReplyData adds to the
		// list.
		initBaseData();
		initReplyData();
	}

	/**
	 * 导航
	 */
	private void initActionBar() {
		navTitleText.setText("分享详情");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			}
		});
		navRightBtn.setVisibility(View.VISIBLE);
		navRightBtn.setImageResource(R.drawable.report_bto_select);
		navRightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShareDetalisActivity.this,
						ReportActivity.class);
				// The report screen gets the post id plus a classify value of 1.
				intent.putExtra("sid", shareEntity.getId());
				intent.putExtra("classify", 1);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			}
		});

	}

	/**
	 * 初始化系统分享列表头部
	 */
	private void initBaseData() {
		// Inflated without a parent because the view is attached later as the list header.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.share_detalis_headview_layout, null, false);
		head_img = (CircleImageView) headerView.findViewById(R.id.head_img);
		imageLoader.displayImage(
				ImageUrlUtils.getNewUrl(this, shareEntity.getUid()), head_img);

		tname = (TextView) headerView.findViewById(R.id.name_text);
		details_time = (TextView) headerView.findViewById(R.id.date_text);
		content = (TextView) headerView.findViewById(R.id.content_text);
		image_gridview = (MyGridView) headerView
				.findViewById(R.id.workPictureGridview);

		tname.setText(shareEntity.getName() + "(" + shareEntity.getSname() + ")");
		details_time.setText("分享于 " + shareEntity.getDate());
		content.setText(shareEntity.getContent());

		// The grid shows only when there is at least one image URL, so getImgUrl() must not return
		// null.
		if (shareEntity.getImgUrl().size() > 0) {
			image_gridview.setVisibility(View.VISIBLE);
			WorkImageGridvideAdapter gridAdapter = new WorkImageGridvideAdapter(
					this, shareEntity.getImgUrl(), imageLoader);
			image_gridview.setAdapter(gridAdapter);
			image_gridview.setClickable(false);
			image_gridview.setPressed(false);
			image_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long id) {
					Intent intent = new Intent(ShareDetalisActivity.this,
							ImagePagerActivity.class);
					// The cast requires the entity's list to be an ArrayList; the pager gets the
					// whole list and the tapped index.
					intent.putExtra("image_urls", (ArrayList<String>) shareEntity
							.getImgUrl());
					intent.putExtra("image_index", position);
					startActivity(intent);
				}
			});

		}

		/**
		 * 附件
		 */
		attachLayout = (RelativeLayout) headerView
				.findViewById(R.id.attachLayout);
		attachNameText = (TextView) headerView
				.findViewById(R.id.workAttachNameText);
		attachSizeText = (TextView) headerView
				.findViewById(R.id.workAttachSizeText);
		downloadImageView = (ImageView) headerView
				.findViewById(R.id.workAttachImageView);
		List<Annex> annexs = shareEntity.getAnnexs();
		// Only the first annex is shown, and the click handler also reads index 0.
		if (annexs.size() > 0) {
			Annex annex = annexs.get(0);
			attachLayout.setVisibility(View.VISIBLE);
			attachSizeText.setText(annex.getSize());
			attachNameText.setText(annex.getName());
			downloadImageView.setOnClickListener(this);
			// An annex that is already downloaded gets the same arrow icon that a successful
			// download sets.
			if (shareEntity.getAnnexStatus() == NWork.ANNEX_STATUS.download) {
				downloadImageView
						.setImageResource(R.drawable.ptr_pulltorefresh_arrow);
			}
		}

		video_img = (ImageView) headerView.findViewById(R.id.workVideoImageView);
		// Video and audio controls appear only for a non-empty URL; both strings must not be null.
		if (shareEntity.getVideoUrl().length() > 0) {
			video_img.setVisibility(View.VISIBLE);
			video_img.setOnClickListener(this);
		}

		/**
		 * 语音
		 */
		voice_img = (ImageView) headerView.findViewById(R.id.workAudioImageView);
		// Final so the anonymous listener below can capture it.
		final String voicePath = shareEntity.getAudioUrl();
		if (voicePath.length() > 0) {
			voice_img.setVisibility(View.VISIBLE);
			voice_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent voiceIntent = new Intent(ShareDetalisActivity.this,
							PlayRecordActivity.class);
					voiceIntent.putExtra("voicePath", voicePath);
					startActivity(voiceIntent);
				}
			});
		}
	}

	/**
	 * 初始化保存分享回复列表的数据
	 */
	private void initReplyData() {
		replies = new ArrayList<Reply>();
		adapter = new ReplyAdapter(app, this, replies, imageLoader);
		listview = (ListView) findViewById(R.id.replyListview);
		// The header is added before setAdapter, which older Android versions require.
		listview.addHeaderView(headerView);
		listview.setAdapter(adapter);
		// 底部 layout
		reply_bto = (Button) findViewById(R.id.reply_bto);
		send_bto = (Button) findViewById(R.id.send_bto);
		cancel_bto = (Button) findViewById(R.id.cancel_bto);
		edit_layout = (LinearLayout) findViewById(R.id.edit_layout);
		reply_layout = (LinearLayout) findViewById(R.id.reply_layout);
		enterEditText = (EditText) findViewById(R.id.enterEditText);
		reply_bto.setOnClickListener(this);
		send_bto.setOnClickListener(this);
		cancel_bto.setOnClickListener(this);
		supportImage = (ImageView) findViewById(R.id.supportbutton);
		giftImage = (ImageView) findViewById(R.id.giftButton);

		// The gift button is disabled when the current user is the post's author.
		if (app.getUser_2().getUserid().equals(shareEntity.getUid())) {
			giftImage.setEnabled(false);
		}

		giftImage.setOnClickListener(this);
		supportImage.setOnClickListener(this);

		if (replyTag) {
			reply_layout.setVisibility(View.GONE);
			edit_layout.setVisibility(View.VISIBLE);
			KeyboardUtils.showDelayedSoftInput(this, enterEditText);
		}

		// Replies load asynchronously and arrive in parserCompleteSuccess.
		refreshElectTextView();
		loadShareReplyDate();
	}

	/**
	 * 点赞
	 */
	private void refreshElectTextView() {
		if (SupportPersistence.judgeExist(this, app.getUser_2().getUserid(),
				shareEntity.getId()) != null) {
		}
	}

	@Override
	public void onClick(View v) {
		// Reply and cancel switch between the two bottom layouts so that only one is visible at a
		// time.
		switch (v.getId()) {
		case R.id.reply_bto:
			reply_layout.setVisibility(View.GONE);
			edit_layout.setVisibility(View.VISIBLE);
			KeyboardUtils.showSoftInput(this, enterEditText);
			break;
		case R.id.cancel_bto:
			edit_layout.setVisibility(View.GONE);
			reply_layout.setVisibility(View.VISIBLE);
			KeyboardUtils.dissJianPan(this, enterEditText);
			break;
		case R.id.send_bto:
			String content = enterEditText.getText().toString();
			// Empty input shows an alert and returns without sending anything.
			if (JudgeConstancUtils.isEmpty(content)) {
				AppMsgUtils.showAlert(this, "请输入内容");
				return;
			}
			sendRootReply(content);
			break;
		case R.id.supportbutton:
			// A local support record for this user and post blocks a second like; support() writes
			// that record on success.
			if (SupportPersistence.judgeExist(this, app.getUser_2().getUserid(),
					shareEntity.getId()) == null) {
				support();
			} else {
				AppMsgUtils.showInfo(this, "你已经点赞了!");
			}
			break;
		case R.id.giftButton:
			ReceiveGift receiveGift = new ReceiveGift();
			// The gift screen gets the post author's id and name as the recipient.
			receiveGift.setPid(shareEntity.getUid());
			receiveGift.setPname(shareEntity.getName());
			Intent giftIntent = new Intent(this, GiftActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("receiveGift", receiveGift);
			giftIntent.putExtras(bundle);
			startActivity(giftIntent);
			break;
		case R.id.workAttachImageView:
			final String annexURL = shareEntity.getAnnexs().get(0).getUrl();
			// The file name is the text after the last '/', e.g. ".../files/report.pdf" gives
			// "report.pdf"; with no slash lastIndexOf returns -1 and the whole URL is used. The
			// same name is the local file under Constant.File_Path.
			final String annexName = annexURL.substring(annexURL.lastIndexOf("/") + 1,
					annexURL.length());
			final Annex annex = shareEntity.getAnnexs().get(0);
			// Downloaded offers open, downloading offers cancel, and every other status (including
			// fail and canceldownload) offers download.
			if (shareEntity.getAnnexStatus() == NWork.ANNEX_STATUS.download) {
				DialogManager.showDialog(this, annexName, new String[] { "打开",
						"取消" }, new DialogItemOnClicked() {

					@Override
					public void itemOnClicked(int pos) {
						if (pos == 0) {
							// Opens the same path that the download writes to.
							FileOpenUtils.openFileByIntent(ShareDetalisActivity.this,
									Constant.File_Path + annexName);
						}
					}
				});
			} else if (shareEntity.getAnnexStatus() == NWork.ANNEX_STATUS.downloading) {
				DialogManager.showDialog(this, annexName, new String[] { "取消下载",
						"取消" }, new DialogItemOnClicked() {

					@Override
					public void itemOnClicked(int pos) {
						if (pos == 0) {
							// The status changes to canceldownload before the request is
							// cancelled, so the next tap offers download again.
							shareEntity.setAnnexStatus(NWork.ANNEX_STATUS.canceldownload);
							FileServerManager.cancelRequest(ShareDetalisActivity.this);
						}
					}
				});
			} else {
				DialogManager.showDialog(this, annexName,
						new String[] { "下载", "取消" }, new DialogItemOnClicked() {
							@Override
							public void itemOnClicked(int pos) {
								if (pos == 0) {
									final ImageLoadingDialog dialog = new ImageLoadingDialog(
											ShareDetalisActivity.this);
									dialog.setCanceledOnTouchOutside(false);
									dialog.show();
									dialog.setTitle("正在下载..");
									// A name containing "null" is treated as a deleted file: it
									// shows an alert, marks the status fail and closes the dialog.
									if (null != annexName && !annexName.contains("null")) {
										// Marked as downloading before the request starts, so a
										// tap during the download offers cancel.
										shareEntity.setAnnexStatus(NWork.ANNEX_STATUS.downloading);
										FileServerManager.downloadWorkFile(annexURL,
												annexName, Constant.File_Path,
												new XMPPAPIManager.ResponseListener() {

													@Override
													public void response(int resultCode,
															Object responseObject) {
														// Code 1 marks the annex downloaded, updates the
														// icon, stores the status and broadcasts; code 0
														// marks it fail. Any other code leaves the status as
														// downloading, although the dialog still closes.
														if (resultCode == 1) {
															shareEntity
																	.setAnnexStatus(NWork.ANNEX_STATUS.download);
															downloadImageView
																	.setImageResource(R.drawable.ptr_pulltorefresh_arrow);
															// Stores the status as the string form of the enum
															// value in the local share record for this user.
															SharePersistence
																	.updateOnlyShare(
																			ShareDetalisActivity.this,
																			app.getUser_2()
																					.getUserid(),
																			shareEntity.getId(),
																			String.valueOf(NWork.ANNEX_STATUS.download));
															// 通知修改各个列表
															Intent broadCast = new Intent(
																	"com.dalvedor.jspackage.nworkAnnexStatus");
															// Lets other screens showing this annex refresh its
															// status.
															sendBroadcast(broadCast);
														} else if (resultCode == 0) {
															shareEntity
																	.setAnnexStatus(NWork.ANNEX_STATUS.fail);
														}
														// The loading dialog closes on every response,
														// whatever the result code.
														dialog.dismiss();
													}
												});
									} else {
										AppMsgUtils.showAlert(ShareDetalisActivity.this,
												"文件已被删除，无法下载");
										shareEntity.setAnnexStatus(NWork.ANNEX_STATUS.fail);
										dialog.dismiss();
									}
								}
							}
						});
			}
			break;
		case R.id.workVideoImageView:
			Intent intent = new Intent(this, PlayVideoActivity.class);
			intent.putExtra("videoUrl", shareEntity.getVideoUrl());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * On server success the count rises locally, a Support row holding the new count is stored,
	 * the share row's count is updated and a list-change broadcast is sent. A failure is ignored.
	 */
	private void support() {
		ShareManager.shareSupport(app, shareEntity.getId(), new DataParserComplete() {
			@Override
			public void parserCompleteFail(int status) {

			}

			@Override
			public void parserCompleteSuccess(Object object) {
				// For example a count of 4 becomes 5; that 5 is then written to both the Support
				// row and the share row.
				shareEntity.setSupportCount(shareEntity.getSupportCount() + 1);
				SupportPersistence.insertSupport(ShareDetalisActivity.this, app
						.getUser_2().getUserid(), shareEntity.getId(), new Support(
						"" + shareEntity.getSupportCount(), ""));
				// +1
				SharePersistence.updateOnlyShareSupport(ShareDetalisActivity.this, app
						.getUser_2().getUserid(), shareEntity.getId(), shareEntity
						.getSupportCount());
				refreshElectTextView();
				Intent intent = new Intent("com.dalvedor.fspackage.SHARE_LIST_DATA_CHANGE");
				sendBroadcast(intent);
			}

		});
	}

	/**
	 * 初始化load分享回复列表
	 */
	private void loadShareReplyDate() {
		// This activity is the callback, so the result lands in parserCompleteSuccess below.
		ShareManager
				.shareReplyList(app, shareEntity.getId(), ShareDetalisActivity.this);
	}

	/**
	 * 发送分享回复
	 */
	private void sendRootReply(final String content) {
		// Both callbacks close this progress bar.
		LoadDialog.showPressbar(this, "正在提交...");
		ShareManager.submitShareReply(app, shareEntity.getId(), shareEntity.getUid(),
				content, new DataParserComplete() {

					@Override
					public void parserCompleteFail(int status) {
						LoadDialog.dissPressbar();
						AppMsgUtils.showAlert(ShareDetalisActivity.this,
								getString(R.string.error_alert_string));
					}

					@Override
					public void parserCompleteSuccess(Object object) {
						KeyboardUtils.dissJianPan(ShareDetalisActivity.this,
								enterEditText);
						LoadDialog.dissPressbar();
						edit_layout.setVisibility(View.GONE);
						reply_layout.setVisibility(View.VISIBLE);
						enterEditText.setText("");
						// Cleared before reloading because parserCompleteSuccess appends; without
						// this every reply would appear twice.
						replies.clear();
						adapter.notifyDataSetChanged();
						Intent intent = new Intent("com.dalvedor.fspackage.SHARE_LIST_DATA_CHANGE");
						sendBroadcast(intent);
						loadShareReplyDate();
					}
				});
	}

	@Override
	public void parserCompleteSuccess(Object object) {
		LoadDialog.dissPressbar();
		// The reply-list request must deliver a List<Reply>, which is added after any replies
		// already shown.
		List<Reply> tempReplies = (List<Reply>) object;
		replies.addAll(tempReplies);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void parserCompleteFail(int status) {

	}

}
