/*
 * Binds a list of shared posts to rows that show the author's avatar, name, date, text, reply and
 * support counts, plus an optional picture grid, audio, video and first attachment. getView fills
 * each row from one ShareEntity and stores the entity and its position as tags on the clickable
 * views. The single onClick reads those tags back and passes reply or support to the
 * SocialShareListener, opens the share sheet, plays the video, or runs the attachment dialog. The
 * attachment flow moves an entity's annex status between states and calls notifyDataSetChanged so
 * getView redraws the button. An empty list is shown as one placeholder row.
 */
package com.dalvedor.fspackage.adapter;

import com.dalvedor.fspackage.app.URLS;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvedor.chat.network.utils.FileServerManager;
import com.dalvedor.chat.network.utils.XMPPAPIManager;
import com.dalvedor.chat.ui.utils.DialogItemOnClicked;
import com.dalvedor.chat.ui.utils.DialogManager;
import com.dalvedor.chat.utils.FileOpenUtils;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.ImagePagerActivity;
import com.dalvedor.fspackage.activity.PlayRecordActivity;
import com.dalvedor.fspackage.activity.PlayVideoActivity;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.customui.CircleImageView;
import com.dalvedor.fspackage.customui.ImageLoadingDialog;
import com.dalvedor.fspackage.customui.MyGridView;
import com.dalvedor.fspackage.dbmanager.NWorkPersistence;
import com.dalvedor.fspackage.dbmanager.SharePersistence;
import com.dalvedor.fspackage.dbmanager.SupportPersistence;
import com.dalvedor.fspackage.entity.Annex;
import com.dalvedor.fspackage.entity.NWork;
import com.dalvedor.fspackage.entity.ShareEntity;
import com.dalvedor.fspackage.listener.SocialShareListener;
import com.dalvedor.fspackage.utils.AnimateFirstDisplayListener;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.dalvedor.fspackage.utils.ShareSDKUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the rows' reply, support, share, video and attachment views,
 * and tells them apart by view id.
 */
public class UserShareListAdatper extends BaseAdapter implements
		View.OnClickListener {
	/**
	 * Shared ImageLoader singleton, also handed to each row's picture-grid adapter so all images
	 * go through one loader.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public static final String TAG = "ShareListAdatper";

	private ZBApplication app;
	private Context context;

	/**
	 * Receives reply and support clicks; when null, those clicks do nothing.
	 */
	private SocialShareListener listener;

	/**
	 * Held by reference, not copied; when this list is empty the adapter switches to its one-row
	 * placeholder mode.
	 */
	private List<ShareEntity> shareEntities;

	/**
	 * Field set for one inflated share_list_item row; getView builds a new holder on every call
	 * and attaches it with setTag.
	 */
	static class ViewHolder {
		CircleImageView head_img;
		TextView name_text;
		TextView date_text;
		TextView content_text;

		MyGridView pictureGridView;
		ImageView audioImageView;
		ImageView videoImageView;
		RelativeLayout attachLayout;
		ImageView downloadImageView;
		TextView attachNameText;
		TextView attachSizeText;

		TextView replyCountTextView;
		TextView supportCountTextView;

		LinearLayout reply_layout;
		LinearLayout support_layout;
		LinearLayout share_layout;

		ImageView support_icon;

	}

	public UserShareListAdatper(ZBApplication app, Context context,
			List<ShareEntity> ShareEntities, SocialShareListener listener) {
		this.app = app;
		this.context = context;
		this.shareEntities = ShareEntities;
		this.listener = listener;

		// The loader is configured on every construction, using the application context, before
		// any row loads an image.
		imageLoader.init(ImageLoaderConfiguration.createDefault(app
				.getApplicationContext()));
	}

	@Override
	public int getCount() {
		// With no entities the count is 1, not 0, so the list shows a placeholder row instead of
		// going blank: 0 entities give 1 row, 3 entities give 3 rows.
		return this.shareEntities.size() == 0 ? 1 : this.shareEntities.size();
	}

	@Override
	public Object getItem(int position) {
		// Matches getCount: in the empty case position 0 maps to the string "Empty", so callers
		// can't assume a ShareEntity is returned.
		return this.shareEntities.size() == 0 ? "Empty" : this.shareEntities
				.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		// Placeholder branch: inflates the empty-row layout and sets its alert text; no listeners
		// are attached.
		if (this.shareEntities.size() == 0) {
			v = LayoutInflater.from(this.context).inflate(
					R.layout.empty_listivew_item, parent, false);

			TextView emptyAlertText = (TextView) v
					.findViewById(R.id.emptyAlertText);
			emptyAlertText.setText("还没有分享用户哦...");
		} else {
			// convertView is not consulted; every call inflates a fresh share_list_item and builds
			// a new holder.
			final ViewHolder holder = new ViewHolder();
			v = LayoutInflater.from(this.context).inflate(
					R.layout.share_list_item, parent, false);
			holder.head_img = (CircleImageView) v.findViewById(R.id.head_img);
			holder.name_text = (TextView) v.findViewById(R.id.name_text);
			holder.date_text = (TextView) v.findViewById(R.id.date_text);
			holder.content_text = (TextView) v.findViewById(R.id.content_text);

			holder.pictureGridView = (MyGridView) v
					.findViewById(R.id.workPictureGridview);
			holder.audioImageView = (ImageView) v
					.findViewById(R.id.workAudioImageView);
			holder.videoImageView = (ImageView) v
					.findViewById(R.id.workVideoImageView);
			holder.attachLayout = (RelativeLayout) v
					.findViewById(R.id.attachLayout);
			holder.attachNameText = (TextView) v
					.findViewById(R.id.workAttachNameText);
			holder.attachSizeText = (TextView) v
					.findViewById(R.id.workAttachSizeText);
			holder.downloadImageView = (ImageView) v
					.findViewById(R.id.workAttachImageView);

			holder.replyCountTextView = (TextView) v
					.findViewById(R.id.workReplyCountText);
			holder.supportCountTextView = (TextView) v
					.findViewById(R.id.workSupportCountText);

			holder.reply_layout = (LinearLayout) v
					.findViewById(R.id.reply_layout);

			holder.support_layout = (LinearLayout) v
					.findViewById(R.id.support_layout);

			holder.share_layout = (LinearLayout) v
					.findViewById(R.id.share_layout);

			holder.support_icon = (ImageView) v.findViewById(R.id.support_icon);

			v.setTag(holder);

			final ShareEntity shareEntity = this.shareEntities.get(position);

			String uid = shareEntity.getUid();

			// The avatar URL is derived from the user id; if loading fails, animateFirstListener
			// puts the default avatar in its place.
			imageLoader.displayImage(ImageUrlUtils.getNewUrl(context, uid),
					holder.head_img, animateFirstListener);

			holder.name_text.setText(shareEntity.getName() + "("
					+ shareEntity.getSname() + ")");
			holder.date_text.setText("分享于 " + shareEntity.getDate());
			holder.content_text.setText(shareEntity.getContent());

			holder.replyCountTextView
					.setText(shareEntity.getReplyCount() + "");
			holder.supportCountTextView.setText(shareEntity.getSupportCount()
					+ "");

			// A stored support record for the current user and this share selects the normal icon
			// and a cyan count; no record selects the selected icon and a lighter count colour.
			if (SupportPersistence.judgeExist(this.context, app.getUser_2()
					.getUserid(), shareEntity.getId()) != null) {
				holder.support_icon
						.setImageResource(R.drawable.icon_support_normal);
				holder.supportCountTextView.setTextColor(context.getResources()
						.getColor(R.color.cyan_text_color));
			} else {
				holder.support_icon
						.setImageResource(R.drawable.icon_support_selected);
				holder.supportCountTextView.setTextColor(context.getResources()
						.getColor(R.color.light_dark_text_color));
			}

			// getVideoUrl must be non-null; an empty string hides the video button, and any text
			// shows it and tags it for onClick.
			if (shareEntity.getVideoUrl().length() > 0) {
				holder.videoImageView.setVisibility(View.VISIBLE);

				// Every clickable view gets the entity under first_params and the position as a
				// String under second_params; onClick relies on this pair.
				holder.videoImageView.setTag(R.string.first_params, shareEntity);
				holder.videoImageView.setTag(R.string.second_params, position
						+ "");

				holder.videoImageView.setOnClickListener(this);
			} else {
				holder.videoImageView.setVisibility(View.GONE);
			}

			// 附件是图片时
			if (shareEntity.getImgUrl().size() > 0) {
				holder.pictureGridView.setVisibility(View.VISIBLE);

				// Each call builds a new grid adapter over the entity's image URLs, sharing this
				// adapter's loader.
				WorkImageGridvideAdapter gridAdapter = new WorkImageGridvideAdapter(
						this.context, shareEntity.getImgUrl(), this.imageLoader);

				holder.pictureGridView.setAdapter(gridAdapter);
				holder.pictureGridView.setClickable(false);
				holder.pictureGridView.setPressed(false);

				holder.pictureGridView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Here position is the tapped image's index within the grid, not
								// the list row; it becomes the pager's start index.
								Intent intent = new Intent(UserShareListAdatper.this.context,
										ImagePagerActivity.class);
								// The cast requires getImgUrl to return an ArrayList at runtime;
								// any other List type throws ClassCastException.
								intent.putExtra("image_urls", (ArrayList)shareEntity.getImgUrl());
								intent.putExtra("image_index", position);
								UserShareListAdatper.this.context.startActivity(intent);
							}

						});
			} else {
				holder.pictureGridView.setVisibility(View.GONE);
			}

			List<Annex> annexs = shareEntity.getAnnexs();

			// Only the first annex is shown and acted on, even when an entity has several.
			if (annexs.size() > 0) {
				Annex annex = annexs.get(0);
				holder.attachLayout.setVisibility(View.VISIBLE);
				holder.attachSizeText.setText(annex.getSize());
				holder.attachNameText.setText(annex.getName());

				holder.downloadImageView
						.setTag(R.string.first_params, shareEntity);
				holder.downloadImageView.setTag(R.string.second_params,
						position + "");
				holder.downloadImageView.setOnClickListener(this);

				// A downloaded annex switches the button to the open image; other statuses keep
				// the layout's default image.
				if (shareEntity.getAnnexStatus() == NWork.ANNEX_STATUS.download) {
					holder.downloadImageView
							.setImageResource(R.drawable.open_button_selector);
				}

			} else {
				holder.attachLayout.setVisibility(View.GONE);
			}

			// 如果有音频,显示出音频播放按钮
			final String voicePath = shareEntity.getAudioUrl();
			// An empty audio URL hides the play button; otherwise a click starts
			// PlayRecordActivity with the captured path.
			if (voicePath.length() > 0) {
				holder.audioImageView.setVisibility(View.VISIBLE);
				holder.audioImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent voiceIntent = new Intent(context,
								PlayRecordActivity.class);
						voiceIntent.putExtra("voicePath", voicePath);
						context.startActivity(voiceIntent);
					}
				});
			} else {
				holder.audioImageView.setVisibility(View.GONE);
			}

			holder.reply_layout.setTag(R.string.first_params, shareEntity);
			holder.reply_layout.setTag(R.string.second_params, position + "");
			holder.reply_layout.setOnClickListener(this);

			holder.support_layout.setTag(R.string.first_params, shareEntity);
			holder.support_layout.setTag(R.string.second_params, position + "");
			holder.support_layout.setOnClickListener(this);

			holder.share_layout.setTag(R.string.first_params, shareEntity);
			holder.share_layout.setTag(R.string.second_params, position + "");
			holder.share_layout.setOnClickListener(this);
		}

		return v;
	}

	/**
	 * On a failed avatar load the default picture replaces it; the cast assumes the target is a
	 * CircleImageView, as it is in getView.
	 */
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener() {

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			((CircleImageView) view).setImageResource(R.drawable.user_default);
		}

	};

	/**
	 * Uses the default avatar for empty, failing and loading images, with memory and disc caching;
	 * RoundedBitmapDisplayer(0) uses a corner radius of 0.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.user_default)
			.showImageOnFail(R.drawable.user_default)
			.showImageOnLoading(R.drawable.user_default).cacheInMemory(true)
			.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(0))
			.build();

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; each case reads back the ShareEntity that getView
		// stored under first_params.
		switch (v.getId()) {
		case R.id.reply_layout:
			ShareEntity replyEntity = (ShareEntity) v
					.getTag(R.string.first_params);
			if (listener != null) {
				this.listener.replyShare(replyEntity);
			}
			break;
		case R.id.support_layout:
			ShareEntity supportEntity = (ShareEntity) v
					.getTag(R.string.first_params);

			if (listener != null) {
				this.listener.suportShare(supportEntity);
			}

			break;
		case R.id.share_layout:
			ShareEntity shareEntity = (ShareEntity) v
					.getTag(R.string.first_params);
			String content = shareEntity.getContent();

			// The share link is the base URL followed directly by the entity id, so id 42 gives
			// SHARE_SHARE_URL + "42".
			String url = URLS.SHARE_SHARE_URL
					+ shareEntity.getId();

			ShareSDKUtils.showShare(this.context, content, url);
			break;
		case R.id.workVideoImageView:
			ShareEntity videoShareEntity = (ShareEntity) v
					.getTag(R.string.first_params);
			Intent intent = new Intent(this.context, PlayVideoActivity.class);
			intent.putExtra("videoUrl", videoShareEntity.getVideoUrl()); // 传入播放视频地址
			this.context.startActivity(intent);
			break;
		case R.id.workAttachImageView:

			final ShareEntity attachShareEntity = (ShareEntity) v
					.getTag(R.string.first_params);
			String positionString = (String) v
					.getTag(R.string.second_params);

			int positionAttachImageView = Integer.valueOf(positionString);

			// The file name is the text after the last '/', so "files/2/report.pdf" gives
			// "report.pdf"; with no '/', lastIndexOf returns -1 and the whole URL is used.
			final String annexURL = attachShareEntity.getAnnexs().get(0)
					.getUrl();
			final String annexName = annexURL.substring(
					annexURL.lastIndexOf("/") + 1, annexURL.length());

			final Annex annex = (Annex) attachShareEntity.getAnnexs().get(0);

			// 如果文件已经下载好,直接打开该文件
			if (attachShareEntity.getAnnexStatus() == NWork.ANNEX_STATUS.download) {
				// The (Activity) casts here and below require the adapter to have been built with
				// an Activity context; for a downloaded file, the first item opens it from the
				// same folder downloads are saved to.
				DialogManager.showDialog((Activity) context, annexName,
						new String[] { "打开", "取消" }, new DialogItemOnClicked() {

							@Override
							public void itemOnClicked(int pos) {
								if (pos == 0) {
									FileOpenUtils
											.openFileByIntent(
													UserShareListAdatper.this.context,
													Constant.File_Path
															+ annexName);
								}
							}
						});
			} else if (attachShareEntity.getAnnexStatus() == NWork.ANNEX_STATUS.downloading) {
				// While downloading, the first item marks the entity as cancelled, redraws the
				// list and cancels the file server's pending request.
				DialogManager.showDialog((Activity) context, annexName,
						new String[] { "取消下载", "取消" }, new DialogItemOnClicked() {

							@Override
							public void itemOnClicked(int pos) {
								if (pos == 0) {
									attachShareEntity
											.setAnnexStatus(NWork.ANNEX_STATUS.canceldownload);

									notifyDataSetChanged();

									FileServerManager
											.cancelRequest(UserShareListAdatper.this.context);
								}
							}
						});
			} else {
				// 没有下载但是cancel过
				DialogManager.showDialog((Activity) context, annexName,
						new String[] { "下载", "取消" }, new DialogItemOnClicked() {

							// Any other status, including fail and canceldownload, offers a fresh
							// download.
							@Override
							public void itemOnClicked(int pos) {

								if (pos == 0) {

									// A progress dialog that ignores outside touches stays up
									// until the download callback or the missing-file branch
									// dismisses it.
									final ImageLoadingDialog dialog = new ImageLoadingDialog(
											UserShareListAdatper.this.context);
									dialog.setCanceledOnTouchOutside(false);
									dialog.show();
									dialog.setTitle("正在下载..");

									// A name containing "null", as from a URL ending in "/null",
									// is treated as a file missing on the server.
									if (annexName != null
											&& !annexName.contains("null")) {

										/**
										 * 本地没有对应的文件,从服务器上下载
										 */
										attachShareEntity
												.setAnnexStatus(NWork.ANNEX_STATUS.downloading);
										// The status was set to downloading just before, so a tap
										// during the transfer reaches the cancel dialog.
										FileServerManager.downloadWorkFile(
												annexURL, annexName,
												Constant.File_Path,
												new XMPPAPIManager.ResponseListener() {

													@Override
													public void response(
															int resultCode,
															Object responseObject) {

														// 下载成功
														if (resultCode == 1) {
															// Result 1 marks the annex downloaded in memory and
															// stores that status for this user and share; result
															// 0 marks it failed; any other code leaves it as
															// downloading.
															attachShareEntity
																	.setAnnexStatus(
																			NWork.ANNEX_STATUS.download);

															SharePersistence
																	.updateOnlyShare(
																			UserShareListAdatper.this.context,
																			UserShareListAdatper.this.app
																					.getUser_2()
																					.getUserid(),
																			attachShareEntity
																					.getId(),
																			NWork.ANNEX_STATUS.download
																					+ "");
														} else if (resultCode == 0) {
															attachShareEntity
																	.setAnnexStatus(NWork.ANNEX_STATUS.fail);
														}

														// Whatever the result, the progress dialog closes
														// and the list redraws to show the new status.
														dialog.dismiss();

														notifyDataSetChanged();
													}
												});
									} else {
										/**
										 * 服务器上也没有相应的文件,弹窗显示
										 */
										attachShareEntity
												.setAnnexStatus(NWork.ANNEX_STATUS.fail);

										// No download is attempted; the entity is already marked
										// failed, and the user sees an alert before the dialog
										// closes.
										AppMsgUtils
												.showAlert(
														(Activity) UserShareListAdatper.this.context,
														"文件已被删除，无法下载");
										dialog.dismiss();
									}
								}
							}
						});
			}
			break;
		default:
			break;
		}

	}

}
