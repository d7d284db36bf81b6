/*
 * Renders a feed of ShareEntity posts. Each row shows the author's avatar and name, a date, text,
 * a type label, reply and support counts, and an optional image grid, audio button, video button
 * and first attachment. getView tags each clickable child with its entity under first_params and
 * its position as a string under second_params, then points the click at this adapter's onClick,
 * which dispatches on view id. Reply and support clicks go to the SocialShareListener, sharing
 * goes through ShareSDKUtils, and the avatar, video, image and audio clicks open activities. The
 * attachment button drives the entity's annex status through download, cancel and open, stores a
 * successful download through SharePersistence, and calls notifyDataSetChanged so rows redraw from
 * the new status.
 */
package com.dalvedor.fspackage.adapter;

import com.dalvedor.fspackage.app.URLS;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.dalvedor.fspackage.activity.UserShareActivity;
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
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.dalvedor.fspackage.utils.ShareSDKUtils;
import com.dalvedor.fspackage.utils.ZBLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareListAdatper extends BaseAdapter implements OnClickListener {

	public static final String TAG = "ShareListAdatper";

	private Context context;
	/**
	 * Supplies the current user's id for support lookups and for storing download status.
	 */
	private ZBApplication app;
	private List<ShareEntity> shareEntities;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Passed along with every avatar load; its behaviour is defined by the caller.
	 */
	private ImageLoadingListener animateFirstListener;
	/**
	 * May be null, in which case reply and support clicks do nothing.
	 */
	private SocialShareListener listener;

	public ShareListAdatper(ZBApplication app, Context context,
			List<ShareEntity> shareEntities, SocialShareListener listener,
			ImageLoader imageLoader, DisplayImageOptions options,
			ImageLoadingListener animateFirstListener) {
		this.app = app;
		this.context = context;
		this.shareEntities = shareEntities;
		this.listener = listener;
		this.imageLoader = imageLoader;
		this.options = options;
		this.animateFirstListener = animateFirstListener;
	}

	@Override
	public int getCount() {
		return shareEntities.size();
	}

	@Override
	public Object getItem(int i) {
		return shareEntities.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		// Children are looked up once per inflated view and cached in a ViewHolder tag; recycled
		// views reuse that holder.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.share_list_item, viewGroup, false);
			viewHolder.head_img = (CircleImageView) view
					.findViewById(R.id.head_img);
			viewHolder.name_text = (TextView) view.findViewById(R.id.name_text);
			viewHolder.date_text = (TextView) view.findViewById(R.id.date_text);
			viewHolder.content_text = (TextView) view
					.findViewById(R.id.content_text);
			viewHolder.pictureGridView = (MyGridView) view
					.findViewById(R.id.workPictureGridview);
			viewHolder.audioImageView = (ImageView) view
					.findViewById(R.id.workAudioImageView);
			viewHolder.videoImageView = (ImageView) view
					.findViewById(R.id.workVideoImageView);
			viewHolder.attachLayout = (RelativeLayout) view
					.findViewById(R.id.attachLayout);
			viewHolder.attachNameText = (TextView) view
					.findViewById(R.id.workAttachNameText);
			viewHolder.attachSizeText = (TextView) view
					.findViewById(R.id.workAttachSizeText);
			viewHolder.downloadImageView = (ImageView) view
					.findViewById(R.id.workAttachImageView);
			// Saves the layout's original attachment icon so a recycled row can be reset to it
			// when its annex is not downloaded.
			viewHolder.attachDefaultDrawable = viewHolder.downloadImageView
					.getDrawable();
			viewHolder.replyCountTextView = (TextView) view
					.findViewById(R.id.workReplyCountText);
			viewHolder.supportCountTextView = (TextView) view
					.findViewById(R.id.workSupportCountText);

			viewHolder.reply_layout = (LinearLayout) view
					.findViewById(R.id.reply_layout);
			viewHolder.support_layout = (LinearLayout) view
					.findViewById(R.id.support_layout);
			viewHolder.share_layout = (LinearLayout) view
					.findViewById(R.id.share_layout);

			viewHolder.support_icon = (ImageView) view
					.findViewById(R.id.support_icon);
			viewHolder.shareType = (TextView) view.findViewById(R.id.shareType);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final ShareEntity shareEntity = shareEntities.get(position);
		imageLoader.displayImage(
				ImageUrlUtils.getNewUrl(context, shareEntity.getUid()),
				viewHolder.head_img, options, animateFirstListener);
		// One listener, this adapter, serves every row, so the entity and position travel on the
		// view itself for onClick to read back.
		viewHolder.head_img.setOnClickListener(this);
		viewHolder.head_img.setTag(R.string.first_params, shareEntity);
		viewHolder.head_img.setTag(R.string.second_params, "" + position);
		// For example, name "A" and sname "B" display as "A(B)".
		viewHolder.name_text.setText(shareEntity.getName() + "("
				+ shareEntity.getSname() + ")");
		viewHolder.date_text.setText("分享于 " + shareEntity.getDate());
		viewHolder.content_text.setText(shareEntity.getContent());
		viewHolder.replyCountTextView.setText("" + shareEntity.getReplyCount());
		viewHolder
				.supportCountTextView.setText("" + shareEntity.getSupportCount());
		// Type 0 gets the first label and every other type gets the second.
		if (shareEntity.getType() == 0) {
			viewHolder.shareType
					.setText("作业");
		} else {
			viewHolder.shareType
					.setText("课件");
		}
		// The support icon and count colour depend on whether SupportPersistence.judgeExist
		// returns non-null for the current user id and this entity id.
		if (SupportPersistence.judgeExist(context, app.getUser_2().getUserid(),
				shareEntity.getId()) != null) {
			viewHolder.support_icon
					.setImageResource(R.drawable.icon_support_normal);
			viewHolder.supportCountTextView.setTextColor(context.getResources()
					.getColor(R.color.cyan_text_color));
		} else {
			viewHolder.support_icon
					.setImageResource(R.drawable.icon_support_selected);
			viewHolder.supportCountTextView.setTextColor(context.getResources()
					.getColor(R.color.light_dark_text_color));
		}
		// getVideoUrl must not be null; an empty string hides the button. Both branches set
		// visibility so a recycled row never keeps the previous entity's state.
		if (shareEntity.getVideoUrl().length() > 0) {
			viewHolder.videoImageView.setVisibility(View.VISIBLE);
			viewHolder.videoImageView
					.setTag(R.string.first_params, shareEntity);
			viewHolder.videoImageView.setTag(R.string.second_params, "" + position);
			viewHolder.videoImageView.setOnClickListener(this);
		} else {
			viewHolder.videoImageView.setVisibility(View.GONE);
		}
		ZBLog.e(TAG,"图片数量:"+shareEntity.getImgUrl().size());
		// A new grid adapter is built on every bind. Tapping the third image opens
		// ImagePagerActivity with image_index 2 and the entity's full URL list.
		if (shareEntity.getImgUrl().size() > 0) {
			viewHolder.pictureGridView.setVisibility(View.VISIBLE);
			WorkImageGridvideAdapter gridAdapter = new WorkImageGridvideAdapter(
					context, shareEntity.getImgUrl(), imageLoader);
			viewHolder.pictureGridView.setAdapter(gridAdapter);
			viewHolder.pictureGridView.setClickable(false);
			viewHolder.pictureGridView.setPressed(false);
			viewHolder.pictureGridView
					.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
						
							Intent intent = new Intent(context,
									ImagePagerActivity.class);
							// The cast requires getImgUrl to return an ArrayList, and the raw type
							// selects the Serializable overload of putExtra.
							intent.putExtra("image_urls", (ArrayList) shareEntity
									.getImgUrl());
							intent.putExtra("image_index", position);
							context.startActivity(intent);

						}
					});
		} else {
			viewHolder.pictureGridView.setVisibility(View.GONE);
		}
		final List<Annex> annexs = shareEntity.getAnnexs();
		// Only the first annex is shown and acted on; any further annexes are ignored.
		if (annexs.size() > 0) {
			final Annex annex = annexs.get(0);
			viewHolder.attachLayout.setVisibility(View.VISIBLE);
			viewHolder.attachSizeText.setText(annex.getSize());
			viewHolder.attachNameText.setText(annex.getName());
			viewHolder.downloadImageView.setTag(R.string.first_params,
					shareEntity);
			viewHolder.downloadImageView.setTag(R.string.second_params, "" + position);
			viewHolder.downloadImageView.setOnClickListener(this);
			// A downloaded annex shows the open icon, and every other status restores the default
			// icon saved when the row was created.
			if (shareEntity.getAnnexStatus() == NWork.ANNEX_STATUS.download) {
				viewHolder.downloadImageView
						.setImageResource(R.drawable.open_button_selector);
			} else {
				viewHolder.downloadImageView
						.setImageDrawable(viewHolder.attachDefaultDrawable);
			}
		} else {
			viewHolder.attachLayout.setVisibility(View.GONE);
		}
		// An empty audio URL hides the button. The path is captured by the click listener instead
		// of being stored as a tag.
		final String voicePath = shareEntity.getAudioUrl();
		if (voicePath.length() > 0) {
			viewHolder.audioImageView.setVisibility(View.VISIBLE);
			viewHolder.audioImageView
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent voiceIntent = new Intent(context,
									PlayRecordActivity.class);
							voiceIntent.putExtra("voicePath", voicePath);
							context.startActivity(voiceIntent);
						}
					});
		} else {
			viewHolder.audioImageView.setVisibility(View.GONE);
		}
		// 回复
		viewHolder.reply_layout.setTag(R.string.first_params, shareEntity);
		viewHolder.reply_layout.setTag(R.string.second_params, "" + position);
		viewHolder.reply_layout.setOnClickListener(this);

		// 点赞
		viewHolder.support_layout.setTag(R.string.first_params, shareEntity);
		viewHolder.support_layout.setTag(R.string.second_params, "" + position);
		viewHolder.support_layout.setOnClickListener(this);

		// 分享
		viewHolder.share_layout.setTag(R.string.first_params, shareEntity);
		viewHolder.share_layout.setTag(R.string.second_params, "" + position);
		viewHolder.share_layout.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Each case reads the clicked entity from the first_params tag set in getView.
		switch (v.getId()) {
		case R.id.head_img: {

			ShareEntity headEntity = (ShareEntity) v
					.getTag(R.string.first_params);
		
			// Deletes the avatar's disc-cache file before the user's share page opens, so the next
			// display of that avatar cannot come from this cached file. The transition call that
			// follows requires the context to be an Activity.
			File file = imageLoader.getDiscCache().get(ImageUrlUtils.getNewUrl(context,
					headEntity.getUid()));
			file.delete();
			Intent headIntent = new Intent(context, UserShareActivity.class);
			headIntent.putExtra("user", headEntity.getUid());
			headIntent.putExtra("name", headEntity.getName());
			context.startActivity(headIntent);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			break;
		}
		case R.id.reply_layout: {
			ShareEntity replyEntity = (ShareEntity) v
					.getTag(R.string.first_params);
			// A null listener drops the click silently.
			if (listener != null) {
				listener.replyShare(replyEntity);
			}
			break;
		}
		case R.id.support_layout: {
			ShareEntity supportEntity = (ShareEntity) v
					.getTag(R.string.first_params);
			if (listener != null) {
				listener.suportShare(supportEntity);
			}
			break;
		}
		case R.id.share_layout:
			ShareEntity shareEntity = (ShareEntity) v
					.getTag(R.string.first_params);
			String content = shareEntity.getContent();
			// The share link is URLS.SHARE_SHARE_URL with the entity id appended; for example, id
			// 42 appends "42".
			String url = URLS.SHARE_SHARE_URL
					+ shareEntity.getId();
			ShareSDKUtils.showShare(context, content, url);
			break;
		case R.id.workVideoImageView: {
			ShareEntity videoShareEntity = (ShareEntity) v
					.getTag(R.string.first_params);
			String videoUrl = videoShareEntity.getVideoUrl();
			Intent intent = new Intent(context, PlayVideoActivity.class);
			intent.putExtra("videoUrl", videoUrl);
			context.startActivity(intent);
			break;
		}
		case R.id.workAttachImageView:
			final ShareEntity attachShareEntity = (ShareEntity) v
					.getTag(R.string.first_params);
			int shareEntityIndex = Integer.valueOf((String) v
					.getTag(R.string.second_params));
			final String annexURL = attachShareEntity.getAnnexs().get(0).getUrl();
			// The file name is the text after the last slash, so ".../files/a.doc" gives "a.doc";
			// with no slash, lastIndexOf returns -1 and the whole URL is used. The same name
			// serves as the dialog title and as the local file name under Constant.File_Path.
			final String annexName = annexURL.substring(
					annexURL.lastIndexOf("/") + 1, annexURL.length());
			final Annex annex = attachShareEntity.getAnnexs().get(0);
			// There are three cases. A downloaded annex offers to open the local file, a
			// downloading annex offers to cancel, and any other status, including fail and
			// canceldownload, offers a new download. In each dialog only the first option acts.
			if (attachShareEntity.getAnnexStatus() == NWork.ANNEX_STATUS.download) {
				DialogManager.showDialog((Activity) context, annexName,
						new String[] { "打开", "取消" }, new DialogItemOnClicked() {
							@Override
							public void itemOnClicked(int position) {
								if (position == 0) {
									// Opens the same path that the download writes to,
									// Constant.File_Path plus annexName.
									FileOpenUtils.openFileByIntent(context,
											Constant.File_Path + annexName);
								}
							}
						});
			}

			else if (attachShareEntity.getAnnexStatus() == NWork.ANNEX_STATUS.downloading) {
				DialogManager.showDialog((Activity) context, annexName,
						new String[] { "取消下载", "取消" }, new DialogItemOnClicked() {
							@Override
							public void itemOnClicked(int position) {
								// Only position 0 marks the status canceldownload and cancels
								// the request.
								if (position == 0) {
									attachShareEntity
											.setAnnexStatus(NWork.ANNEX_STATUS.canceldownload);
									notifyDataSetChanged();
									FileServerManager.cancelRequest(context);
								}
							}
						});
			} else {
				DialogManager.showDialog((Activity) context, annexName,
						new String[] { "下载", "取消" }, new DialogItemOnClicked() {
							@Override
							public void itemOnClicked(int position) {
								if (position == 0) {
									// The progress dialog cannot be closed by touching outside it.
									// It stays up until the name check fails or the request
									// callback runs.
									final ImageLoadingDialog dialog = new ImageLoadingDialog(
											context);
									dialog.setCanceledOnTouchOutside(false);
									dialog.show();
									dialog.setTitle("正在下载..");
									// A name that contains the text "null", such as a URL ending
									// in "/null", is treated as a deleted file: the status becomes
									// fail and no request is sent.
									if (annexName == null
											|| annexName.contains("null")) {
										attachShareEntity
												.setAnnexStatus(NWork.ANNEX_STATUS.fail);
										AppMsgUtils.showAlert((Activity) context,
												"文件已被删除，无法下载");
										dialog.dismiss();
									} else {
										// The status is set to downloading before the request is
										// sent, so tapping again during the transfer shows the
										// cancel dialog.
										attachShareEntity
												.setAnnexStatus(NWork.ANNEX_STATUS.downloading);
										FileServerManager.downloadWorkFile(
												annexURL, annexName,
												Constant.File_Path,
												new XMPPAPIManager.ResponseListener() {
													@Override
													public void response(
															int resultCode,
															Object responseObject) {
														// Result code 1 marks the annex downloaded both in
														// memory and through SharePersistence for this user,
														// and 0 marks it failed. Any other code leaves the
														// status at downloading. Every code closes the
														// dialog and redraws the rows.
														if (resultCode == 1) {
															attachShareEntity
																	.setAnnexStatus(NWork.ANNEX_STATUS.download);
															SharePersistence
																	.updateOnlyShare(
																			context,
																			app.getUser_2()
																					.getUserid(),
																			attachShareEntity
																					.getId(),
																			String.valueOf(NWork.ANNEX_STATUS.download));
														} else if (resultCode == 0) {
															attachShareEntity
																	.setAnnexStatus(NWork.ANNEX_STATUS.fail);
														}
														dialog.dismiss();
														notifyDataSetChanged();
													}
												});
									}
								}
							}
						});
			}
			break;
		}
	}

	/**
	 * Caches a row's child views together with the attachment button's original drawable, and is
	 * stored as the row's tag.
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
		TextView attachNameText;
		TextView attachSizeText;
		ImageView downloadImageView;
		Drawable attachDefaultDrawable;

		TextView replyCountTextView;
		TextView supportCountTextView;

		LinearLayout reply_layout;
		LinearLayout support_layout;
		LinearLayout share_layout;

		ImageView support_icon;
		TextView shareType;
	}

}
