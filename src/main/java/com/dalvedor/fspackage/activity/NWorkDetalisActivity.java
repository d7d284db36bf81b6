/*
 * Shows one exercise taken from the launching intent. The page has a header view (author, time,
 * subject, text, image grid, first attachment, video thumbnail, audio button) placed above a list
 * of replies loaded from the server. Reply, like and attachment actions call manager methods whose
 * callbacks update the in-memory nwork, local persistence and the shared replies list, and send
 * broadcasts so other screens can refresh. The submit button behaves by role: teachers see a count
 * of submissions, and students see a status string from the server that later decides where the
 * button leads. A receiver registered in onCreate and removed in onDestroy reloads the student
 * status when a submission succeeds.
 */
package com.dalvedor.fspackage.activity;

import com.dalvedor.fspackage.app.URLS;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.dalvedor.fspackage.adapter.WorkImageGridvideAdapter;
import com.dalvedor.fspackage.adapter.WorkReplyAdapter;
import com.dalvedor.fspackage.api.manager.BasicModuleParseManager;
import com.dalvedor.fspackage.api.manager.NWorkManager;
import com.dalvedor.fspackage.api.manager.PostModultDataManager;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.customui.CircleImageView;
import com.dalvedor.fspackage.customui.ImageLoadingDialog;
import com.dalvedor.fspackage.customui.MyGridView;
import com.dalvedor.fspackage.dbmanager.NWorkPersistence;
import com.dalvedor.fspackage.dbmanager.SupportPersistence;
import com.dalvedor.fspackage.entity.Annex;
import com.dalvedor.fspackage.entity.NWork;
import com.dalvedor.fspackage.entity.Support;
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
import java.util.List;

/**
 * Name: NWorkDetalisActivity Description: 课堂作业详情
 */
public class NWorkDetalisActivity extends BaseSunshineActivity implements
		View.OnClickListener, DataParserComplete {
	private static final String TAG = "NWorkDetalisActivity";
	private CircleImageView user_head_img;
	private TextView tname, subject, content, details_time;
	private TextView attachNameText, attachSizeText;
	private RelativeLayout attachLayout, videoLayout;
	private ImageView downloadImageView, voice_img, video_img,playVideoImageView;
	/**
	 * Exercise being shown, read from the "nwork" extra; its support count and annex status are
	 * changed in place by later callbacks.
	 */
	private NWork nwork;
	private EditText enterEditText;
	/**
	 * When true, the reply editor opens as soon as the reply list is set up.
	 */
	private boolean replyTag;
	private LinearLayout reply_layout;
	private Button reply_bto;
	/**
	 * Backing list of the reply adapter; loads append to it, so it is cleared before each reload
	 * after a post.
	 */
	private List<WorkReply> replies;
	private ListView listview;
	private WorkReplyAdapter adapter;
	private LinearLayout edit_layout;
	private Button send_bto, cancel_bto, submit_bto;
	private MyGridView image_gridview;
	private CheckBox isopen;
	private boolean isRootReply = true; // 用来判断是一级回复，还是二级回复
	private TextView support_text;
	private ImageView support_img;
	/**
	 * Set by OnReplyParent; a child index of -1 means the reply targets the parent reply itself
	 * rather than one of its children.
	 */
	private int currParentIndex, currChildIndex;
	/**
	 * Inflated in initBaseData and attached as the list header in initReplyData, so initBaseData
	 * must run first.
	 */
	private View headerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		// Registered before the layout is set; the matching unregisterReceiver is in onDestroy.
		RegisterBroadCastUtils.registerMyReceiver(this,
				"com.dalvedor.jspackage.submitNWorkSuccess", myReceiver);
		setContentView(R.layout.activity_nwork_detalis);
		// Expects the extras bundle to exist and to hold a Parcelable NWork under "nwork"; every
		// later step reads this object.
		nwork = getIntent().getExtras().getParcelable("nwork");
		replyTag = getIntent().getBooleanExtra("reply", false);
		// Order matters: initBaseData builds headerView, which initReplyData then adds to the
		// ListView.
		initBaseData();
		initReplyData();
		initSubmitBto();
	}

	/**
	 * Teachers load the number of submissions and students load their own submission status; both
	 * callbacks overwrite the button text set in initBaseData.
	 */
	private void initSubmitBto() {
		if (app.isTeacher()) {
			loadSubmitCount();
		} else {
			loadSubmitStatus();
		}
	}

	private void initActionBar() {
		navTitleText.setText("练习详情");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			}
		});

		navRightBtn.setVisibility(View.VISIBLE);
		navRightBtn.setImageResource(R.drawable.action_share_button_selector);
		navRightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shares the exercise text together with a link made by appending the exercise id
				// to the share base URL.
				String text = nwork.getContent();
				String url = URLS.SHARE_WORK_URL
						+ nwork.getId();
				ShareSDKUtils.showShare(NWorkDetalisActivity.this, text, url);
			}
		});
	}

	private void initBaseData() {
		// Inflated without a parent because the ListView takes it as a header view, not as a child
		// of the activity layout.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.work_detail_header_layout, null, false);

		tname = (TextView) headerView.findViewById(R.id.workPostText);
		submit_bto = (Button) headerView.findViewById(R.id.postWorkButton);
		if (app.isTeacher()) {
			// Placeholder text until loadSubmitCount returns the real count.
			submit_bto.setText("已有0位同学提交练习");
		} else { 
			submit_bto.setText("我要提交练习");
		}
		submit_bto.setOnClickListener(this);
		details_time = (TextView) headerView.findViewById(R.id.workTimeText);
		user_head_img = (CircleImageView) headerView
				.findViewById(R.id.workHeaderImageView);
		subject = (TextView) headerView.findViewById(R.id.workSubjectText);
		content = (TextView) headerView.findViewById(R.id.workContentText);
		image_gridview = (MyGridView) headerView
				.findViewById(R.id.workPictureGridview);

		// Shows the date string from index 10 onward, so the stored date must be at least 10
		// characters long.
		details_time.setText(nwork.getDate().substring(10,
				nwork.getDate().length()));
		subject.setText(nwork.getSubject());
		content.setText(nwork.getContent());

		// For a teacher the header shows the logged-in user's name and avatar; for a student it
		// shows the exercise's teacher name and avatar by teacher id.
		if (app.isTeacher()) {
			tname.setText(app.getUser_2().getUsername());
			imageLoader.displayImage(
					ImageUrlUtils.getNewUrl(this, app.getUser_2().getUserid()),
					user_head_img);
		} else {
			tname.setText(nwork.getTname());
			imageLoader.displayImage(
					ImageUrlUtils.getNewUrl(this, nwork.getTid()), user_head_img);
		}
		// The image list must be non-null; the grid stays hidden when it is empty.
		if (nwork.getImgUrl().size() > 0) {
			image_gridview.setVisibility(View.VISIBLE);
			WorkImageGridvideAdapter gridAdapter = new WorkImageGridvideAdapter(
					NWorkDetalisActivity.this, nwork.getImgUrl(), imageLoader);
			image_gridview.setAdapter(gridAdapter);
			image_gridview.setClickable(false);
			image_gridview.setPressed(false);
			image_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(NWorkDetalisActivity.this,
							ImagePagerActivity.class);
					// The cast requires the list returned by getImgUrl to be an ArrayList at
					// runtime.
					intent.putExtra("image_urls",
							(ArrayList<String>) nwork.getImgUrl());
					intent.putExtra("image_index", position);
					startActivity(intent);
				}
			});
		}

		// 附件
		attachLayout = (RelativeLayout) headerView
				.findViewById(R.id.attachLayout);
		attachNameText = (TextView) headerView
				.findViewById(R.id.workAttachNameText);
		attachSizeText = (TextView) headerView
				.findViewById(R.id.workAttachSizeText);
		downloadImageView = (ImageView) headerView
				.findViewById(R.id.workAttachImageView);
		List<Annex> annexs = nwork.getAnnexs();
		// Only the first attachment is displayed, and the click handler also reads index 0.
		if (annexs.size() > 0) {
			Annex annex = annexs.get(0);
			attachLayout.setVisibility(View.VISIBLE);
			attachSizeText.setText(annex.getSize());
			attachNameText.setText(annex.getName());
			downloadImageView.setOnClickListener(this);

			// An attachment already marked as downloaded shows the open icon instead of the
			// download icon.
			if (nwork.getAnnexStatus() == NWork.ANNEX_STATUS.download) {
				downloadImageView.setImageResource(R.drawable.open_button_selector);
			}
		}
		
		//视频
		video_img = (ImageView) headerView.findViewById(R.id.workVideoImageView);
		videoLayout = (RelativeLayout) headerView.findViewById(R.id.videoLayout);
		playVideoImageView = (ImageView) headerView.findViewById(R.id.playVideoImageView);
		// The video block appears only when a non-empty thumbnail URL exists; tapping the
		// thumbnail plays getVideoUrl in onClick.
		if (nwork.getVideothumb() != null && nwork.getVideothumb().length() > 0) {
			videoLayout.setVisibility(View.VISIBLE);
			imageLoader.displayImage(nwork.getVideothumb(),video_img);
			video_img.setOnClickListener(this);
		} else {
			videoLayout.setVisibility(View.GONE);
		}

		// 音频
		voice_img = (ImageView) headerView.findViewById(R.id.workAudioImageView);
		// Final so the click listener can capture it; the audio URL must be non-null, and an empty
		// string keeps the button hidden.
		final String voicePath = nwork.getAudioUrl();
		if (voicePath.length()>0) {
			voice_img.setVisibility(View.VISIBLE);
			voice_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent voiceIntent = new Intent(NWorkDetalisActivity.this, PlayRecordActivity.class);
					voiceIntent.putExtra("voicePath", voicePath);
					startActivity(voiceIntent);
				}
			});
		}
	}

	private void initReplyData() {
		listview = (ListView) findViewById(R.id.workDetailListview);
		// The header is added before setAdapter, which older ListView versions require.
		listview.addHeaderView(headerView);
		replies = new ArrayList<WorkReply>();
		adapter = new WorkReplyAdapter(this, replies, imageLoader);
		listview.setAdapter(adapter);
		reply_bto = (Button) findViewById(R.id.reply_bto);
		send_bto = (Button) findViewById(R.id.send_bto);
		cancel_bto = (Button) findViewById(R.id.cancel_bto);
		edit_layout = (LinearLayout) findViewById(R.id.edit_layout);
		reply_layout = (LinearLayout) findViewById(R.id.reply_layout);
		enterEditText = (EditText) findViewById(R.id.enterEditText);
		isopen = (CheckBox) findViewById(R.id.isopen);
		reply_bto.setOnClickListener(this);
		send_bto.setOnClickListener(this);
		cancel_bto.setOnClickListener(this);

		support_text = (TextView) findViewById(R.id.support_text);
		support_img = (ImageView) findViewById(R.id.support_img);
		support_img.setOnClickListener(this);
		// Sets the like count and color before the reply list arrives.
		refreshElectTextView();
		// The results come back through this activity's own parserCompleteSuccess and
		// parserCompleteFail.
		loadWorkReplyDate();
		// Same effect as tapping reply_bto, but with the delayed keyboard call because the layout
		// has only just been built.
		if (replyTag) {
			reply_layout.setVisibility(View.GONE);
			edit_layout.setVisibility(View.VISIBLE);
			isRootReply = true;
			isopen.setVisibility(View.VISIBLE);
			KeyboardUtils.showDelayedSoftInput(NWorkDetalisActivity.this,
					enterEditText);
		}
	}

	/**
	 * The color follows whether a local like record exists for this user and exercise, not the
	 * server state; a negative count is shown as 0, for example -1 becomes "0".
	 */
	private void refreshElectTextView() {
		if (SupportPersistence.judgeExist(this, app.getUser_2().getUserid(),
				nwork.getId()) != null) {
			support_text.setTextColor(getResources().getColor(
					R.color.cyan_text_color));
		} else {
			support_text.setTextColor(getResources().getColor(
					R.color.light_dark_text_color));
		}
		int i = 0;
		if (nwork.getSupportCount() >= 0) {
			i = nwork.getSupportCount();
		}
		support_text.setText("" + i);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Switches the bottom bar to the editor in root-reply mode and shows the visibility
		// checkbox.
		case R.id.reply_bto:
			reply_layout.setVisibility(View.GONE);
			edit_layout.setVisibility(View.VISIBLE);
			isRootReply = true;
			isopen.setVisibility(View.VISIBLE);
			KeyboardUtils.showSoftInput(NWorkDetalisActivity.this, enterEditText);
			break;
		case R.id.cancel_bto:
			edit_layout.setVisibility(View.GONE);
			reply_layout.setVisibility(View.VISIBLE);
			KeyboardUtils.dissJianPan(NWorkDetalisActivity.this, enterEditText);
			break;
		case R.id.send_bto:
			String content = enterEditText.getText().toString();
			if (JudgeConstancUtils.isEmpty(content)) {
				AppMsgUtils.showAlert(NWorkDetalisActivity.this, "请输入内容");
			} else {
				// The checkbox maps to "1" when checked and "0" when unchecked.
				String openTag = "1";
				if (!isopen.isChecked()) {
					openTag = "0";
				}
				if (isRootReply) {
					sendRootReply(content, openTag);
				} else {
					sendReplyParsent(content, openTag);
				}
			}
			break;
		// Likes or unlikes depending on the local record, the same check refreshElectTextView uses
		// for the color.
		case R.id.support_img:
			if (SupportPersistence.judgeExist(this,
					app.getUser_2().getUserid(), nwork.getId()) != null) {
				cancelSupport();
			} else {
				support();
			}
			break;
		case R.id.workVideoImageView:
			Intent intent = new Intent(this,PlayVideoActivity.class);
			intent.putExtra("videoUrl", nwork.getVideoUrl());
			startActivity(intent);
			break;
		// Takes the file name as the text after the last '/', for example ".../files/a.doc" gives
		// "a.doc"; the dialog offered depends on the annex status: open, cancel a running
		// download, or start one.
		case R.id.workAttachImageView:
			final String annexURL = nwork.getAnnexs().get(0).getUrl();
			final String annexName = annexURL.substring(
					annexURL.lastIndexOf("/") + 1, annexURL.length());
			final Annex annex = nwork.getAnnexs().get(0);
			
			if (nwork.getAnnexStatus() == NWork.ANNEX_STATUS.download) {
				// 打开
				DialogManager.showDialog(NWorkDetalisActivity.this,
						annexName, new String[] { "打开", "取消" },
						new DialogItemOnClicked() {

							@Override
							public void itemOnClicked(int pos) {
								if (pos == 0) {
									// Opens from the same folder that the download branch writes
									// to, Constant.File_Path plus the file name.
									FileOpenUtils.openFileByIntent(NWorkDetalisActivity.this, Constant.File_Path + annexName);
								}

							}
						});
			} else if (nwork.getAnnexStatus() == NWork.ANNEX_STATUS.downloading){
					//下载中，显示停止下载
				DialogManager.showDialog(NWorkDetalisActivity.this,
						annexName, new String[] { "取消下载", "取消" },
						new DialogItemOnClicked() {

							@Override
							public void itemOnClicked(int pos) {
								if (pos == 0) {
									// Marks the annex as cancelled before asking FileServerManager
									// to cancel requests tied to this activity.
									nwork.setAnnexStatus(NWork.ANNEX_STATUS.canceldownload);
									FileServerManager.cancelRequest(NWorkDetalisActivity.this);
								}

							}
						});
			} else {
				// 下载
				DialogManager.showDialog(NWorkDetalisActivity.this,
						annexName, new String[] { "下载", "取消" },
						new DialogItemOnClicked() {

							@Override
							public void itemOnClicked(int pos) {
								if (pos == 0) {
									final ImageLoadingDialog dialog = new ImageLoadingDialog(
											NWorkDetalisActivity.this);
									dialog.setCanceledOnTouchOutside(false);
									dialog.show();
									dialog.setTitle("正在下载..");
									// Rejects a name containing the text "null", for example a URL
									// ending in "/null", and reports the file as deleted.
									if (annexName!=null&&!annexName.contains("null")) {
										nwork.setAnnexStatus(NWork.ANNEX_STATUS.downloading);
										FileServerManager
										.downloadWorkFile(
												annexURL,
												annexName,
												Constant.File_Path,
												new XMPPAPIManager.ResponseListener() {
													@Override
													public void response(
															int resultCode,
															Object responseObject) {
														// Code 1 marks success and code 0 marks failure; any
														// other code leaves the status as downloading, but
														// the dialog is still dismissed.
														if (resultCode == 1) {
															nwork.setAnnexStatus(NWork.ANNEX_STATUS.download);
															downloadImageView
																	.setImageResource(R.drawable.open_button_selector);
															// Saves the downloaded status for this user and
															// exercise, then broadcasts so other screens can
															// update their icons.
															NWorkPersistence
																	.updateOnlyNWork(
																			NWorkDetalisActivity.this,
																			app.getUser_2()
																					.getUserid(),
																			nwork.getId(),
																			String.valueOf(NWork.ANNEX_STATUS.download));
															Intent broadCast = new Intent(
																	"com.dalvedor.jspackage.nworkAnnexStatus");
															sendBroadcast(broadCast);
															ZBLog.e(TAG,
																	"发送Constant.UPDATE_NWORKANNEX_STATUS广播");
														} else if (resultCode == 0) {
															nwork.setAnnexStatus(NWork.ANNEX_STATUS.fail);
														}
														dialog.dismiss();
													}
												});
									}else{
										AppMsgUtils.showAlert(NWorkDetalisActivity.this, "文件已被删除，无法下载");
										nwork.setAnnexStatus(NWork.ANNEX_STATUS.fail);
										dialog.dismiss();
									}
								}

							}
						});
			}

			break;
		case R.id.postWorkButton:
			if (app.isTeacher()) {
				Intent studentSubmitWorkIntent = new Intent(
						NWorkDetalisActivity.this,
						SubmitTWorkResultActivity.class);
				studentSubmitWorkIntent.putExtra("wid", nwork.getId());

				startActivity(studentSubmitWorkIntent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			} else {
				// A student's branch depends on the exact button text, which comes from the status
				// string that loadSubmitStatus received from the server.
				if (submit_bto.getText().equals("查看已提交练习")) {
					Intent studentSubmitWorkIntent = new Intent(
							NWorkDetalisActivity.this,
							SubmitNWorkResultActivity.class);
					studentSubmitWorkIntent.putExtra("wid", nwork.getId());
					startActivity(studentSubmitWorkIntent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_right_out);
				} else {
					Intent submitWorkIntent = new Intent(
							NWorkDetalisActivity.this,
							StudentSubmitWorkActivity.class);
					// CLEAR_TOP reuses an existing submit screen in the task instead of stacking a
					// new one.
					submitWorkIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle bundle = new Bundle();
					bundle.putParcelable("nwork", nwork);
					submitWorkIntent.putExtras(bundle);
					startActivity(submitWorkIntent);
					overridePendingTransition(R.anim.push_up_in,
							R.anim.push_left_in);
				}
			}
			break;
		default:
			break;
		}
	}



	/**
	 * Changes happen only after the server confirms: the count goes up, a local record is stored
	 * with the new count as text, a data-change broadcast is sent and the view is refreshed. On
	 * failure nothing changes.
	 */
	private void support() {
		NWorkManager.workSupport(app, nwork.getId(),
				new DataParserComplete() {
					@Override
					public void parserCompleteSuccess(Object object) {
						nwork.setSupportCount(nwork.getSupportCount() + 1);
						SupportPersistence.insertSupport(
								NWorkDetalisActivity.this,
								app.getUser_2().getUserid(), nwork.getId(),
								new Support(nwork.getSupportCount() + "", ""));
						Intent intent = new Intent(
								"com.dalvedor.fspackage.NEW_WORK_DATA_CHANGE");
						sendBroadcast(intent);
						refreshElectTextView();
					}

					@Override
					public void parserCompleteFail(int status) {

					}
				});
	}

	/**
	 * Mirror of support: after the server confirms, the count goes down, the local record is
	 * deleted, the broadcast is sent and the view is refreshed; failure is ignored.
	 */
	private void cancelSupport() {
		NWorkManager.workCancelSupport(app, nwork.getId(),
				new DataParserComplete() {
					@Override
					public void parserCompleteSuccess(Object object) {
						nwork.setSupportCount(nwork.getSupportCount() - 1);
						SupportPersistence.deletSupport(
								NWorkDetalisActivity.this, app.getUser_2()
										.getUserid(), nwork.getId());
						Intent intent = new Intent(
								"com.dalvedor.fspackage.NEW_WORK_DATA_CHANGE");
						sendBroadcast(intent);
						refreshElectTextView();
					}

					@Override
					public void parserCompleteFail(int status) {

					}
				});
	}

	/**
	 * The success object is cast to Integer and put into the button text, for example 3 gives
	 * "已有3位同学提交练习"; the button is enabled only on success.
	 */
	public void loadSubmitCount() {
		NWorkManager.submitWorkCount(app, nwork.getId(),
				new DataParserComplete() {
					@Override
					public void parserCompleteSuccess(Object object) {
						Integer count = (Integer) object;
						submit_bto.setText("已有" + count + "位同学提交练习");
						submit_bto.setEnabled(true);
					}

					@Override
					public void parserCompleteFail(int status) {
						AppMsgUtils.showAlert(NWorkDetalisActivity.this,
								"网络异常，不能查看提交内容");
					}
				});
	}

	/**
	 * The server's status string becomes the button text as received, and onClick later compares
	 * it to decide the button's target.
	 */
	private void loadSubmitStatus() {
		NWorkManager.loadSubmitWorkStatus(app, nwork.getId(),
				new DataParserComplete() {
					@Override
					public void parserCompleteSuccess(Object object) {
						String statusStr = (String) object;
						submit_bto.setText(statusStr);
						submit_bto.setEnabled(true);
					}

					@Override
					public void parserCompleteFail(int status) {
						AppMsgUtils.showAlert(NWorkDetalisActivity.this,
								"网络异常，不能查看提交内容");
					}
				});
	}

	/**
	 * Method Name: loadWorkReplyDate Description:加载评论列表
	 */
	private void loadWorkReplyDate() {
		// Requests the reply list for this exercise; the callback appends results to replies.
		BasicModuleParseManager.workReplyList(app, nwork.getId(), "1", this);
	}

	/**
	 * Method Name: sendReplyParsent Description: 发布二级回复
	 */
	private void sendReplyParsent(String content, String openTag) {
		// Sends a second-level reply: pid is the parent reply's id, and the addressee is the pid
		// of the parent reply, or of the chosen child when currChildIndex is not -1.
		LoadDialog.showPressbar(NWorkDetalisActivity.this, "正在提交...");
		String pid = replies.get(currParentIndex).getId();
		String guser = "";
		if (currChildIndex == -1) {
			guser = replies.get(currParentIndex).getPid();
		} else {
			guser = replies.get(currParentIndex).getChildReplies()
					.get(currChildIndex).getPid();
		}

		PostModultDataManager.postWorkReply(app, nwork.getId(), pid, app
				.getUser_2().getUserid(), guser, content, "1",
				new DataParserComplete() {

					@Override
					public void parserCompleteSuccess(Object object) {
						KeyboardUtils.dissJianPan(NWorkDetalisActivity.this,
								enterEditText);
						LoadDialog.dissPressbar();
						edit_layout.setVisibility(View.GONE);
						enterEditText.setText("");
						reply_layout.setVisibility(View.VISIBLE);
						// Clears before reloading because parserCompleteSuccess appends; without
						// this the replies would show twice.
						replies.clear();
						adapter.notifyDataSetChanged();

						Intent intent = new Intent(
								"com.dalvedor.fspackage.NEW_WORK_DATA_CHANGE");
						sendBroadcast(intent);

						loadWorkReplyDate();
					}

					@Override
					public void parserCompleteFail(int status) {
						LoadDialog.dissPressbar();
						AppMsgUtils.showAlert(NWorkDetalisActivity.this,
								getString(R.string.error_alert_string));
					}
				});
	}

	/**
	 * Method Name: sendRootReply Description: 发布根回复
	 */
	private void sendRootReply(String content, String openTag) {
		// A root reply passes a fixed pid value instead of a reply id and addresses the exercise's
		// teacher; on success it resets the editor and reloads the list the same way
		// sendReplyParsent does.
		LoadDialog.showPressbar(NWorkDetalisActivity.this, "正在提交...");
		PostModultDataManager.postWorkReply(app, nwork.getId(),
				"99999999999999999999999999999999", app.getUser_2().getUserid(),
				nwork.getTid(), content, openTag, new DataParserComplete() {

					@Override
					public void parserCompleteSuccess(Object object) {
						KeyboardUtils.dissJianPan(NWorkDetalisActivity.this,
								enterEditText);
						LoadDialog.dissPressbar();
						edit_layout.setVisibility(View.GONE);
						reply_layout.setVisibility(View.VISIBLE);
						enterEditText.setText("");
						replies.clear();
						adapter.notifyDataSetChanged();

						Intent intent = new Intent(
								"com.dalvedor.fspackage.NEW_WORK_DATA_CHANGE");
						sendBroadcast(intent);

						loadWorkReplyDate();
					}

					@Override
					public void parserCompleteFail(int status) {
						LoadDialog.dissPressbar();
						AppMsgUtils.showAlert(NWorkDetalisActivity.this,
								getString(R.string.error_alert_string));
					}
				});
	}

	/**
	 * Public entry that puts the editor into second-level mode for the given reply indexes; unlike
	 * reply_bto, it leaves the checkbox visibility unchanged.
	 */
	public void OnReplyParent(int parentIndxt, int childIndext) {
		isRootReply = false;
		currParentIndex = parentIndxt;
		currChildIndex = childIndext;
		if (edit_layout.getVisibility() == View.GONE) {
			edit_layout.setVisibility(View.VISIBLE);
			reply_layout.setVisibility(View.GONE);
		}
		KeyboardUtils.showSoftInput(NWorkDetalisActivity.this, enterEditText);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void parserCompleteSuccess(Object object) {
		// Dismisses the progress bar here too, since a post's reload finishes on this path.
		LoadDialog.dissPressbar();
		List<WorkReply> tempReplies = ((List<WorkReply>) object);
		// Appends rather than replaces; callers clear replies before a reload.
		replies.addAll(tempReplies);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void parserCompleteFail(int status) {
		LoadDialog.dissPressbar();
		AppMsgUtils.showAlert(this, getString(R.string.error_alert_string));
	}

	/**
	 * Reloads the submission status whenever the submit-success action arrives, whatever the
	 * user's role.
	 */
	BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ZBLog.e(TAG, "接收到iction广播为" + intent.getAction());
			loadSubmitStatus();
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(myReceiver);
	}
}
