/*
 * Binds a mixed list of day-header strings and NWork entries to list rows. Each string becomes a
 * date banner and each NWork becomes a full work card. getView reuses one inflated layout per row
 * through a holder, and sets the header, content and bottom sections and each media block from the
 * entry's data. Clickable views carry the NWork in the first_params tag and the row position in
 * second_params. The adapter handles their clicks in onClick and forwards reply, support and
 * avatar taps to the hosting NWorkActivity. Attachment download state lives on the NWork and is
 * redrawn by notifyDataSetChanged after each change.
 */
package com.dalvedor.fspackage.adapter;

import com.dalvedor.fspackage.app.URLS;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.Drawable;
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
import com.dalvedor.fspackage.activity.NWorkActivity;
import com.dalvedor.fspackage.activity.PlayRecordActivity;
import com.dalvedor.fspackage.activity.PlayVideoActivity;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.customui.CircleImageView;
import com.dalvedor.fspackage.customui.ImageLoadingDialog;
import com.dalvedor.fspackage.customui.MyGridView;
import com.dalvedor.fspackage.dbmanager.NWorkPersistence;
import com.dalvedor.fspackage.dbmanager.SupportPersistence;
import com.dalvedor.fspackage.entity.Annex;
import com.dalvedor.fspackage.entity.NWork;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.DateUtils;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.dalvedor.fspackage.utils.ShareSDKUtils;
import com.dalvedor.fspackage.utils.ZBLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewWorkListAdapter extends BaseAdapter implements View.OnClickListener{

	private static final String TAG = NewWorkListAdapter.class.getName();
	/**
	 * Holds String entries (day headers) and NWork entries in display order; the list is kept by
	 * reference, so changes its owner makes appear after notifyDataSetChanged.
	 */
	private ArrayList<Object> workDataList;
	private Context context;
	/**
	 * When true, every work card shows the fixed default avatar instead of loading one by the
	 * work's tid.
	 */
	private boolean isTeacher;
	protected DisplayImageOptions options;
	private ImageLoader imageLoader;
	protected ImageLoadingListener animateFirstListener;
	/**
	 * Id of the current user, used for the local support lookup and when saving the
	 * downloaded-attachment state.
	 */
	private String userid;
	public NewWorkListAdapter(Context cxt, String userID, ArrayList<Object> objs, ImageLoader imageLoader,boolean isTeacher, DisplayImageOptions options, ImageLoadingListener animateFirstListener) {
		this.context = cxt;
		this.userid = userID;
		this.workDataList = objs;
		this.imageLoader = imageLoader;
		this.isTeacher = isTeacher;
		this.options = options;
		this.animateFirstListener = animateFirstListener;
	}
	
	@Override
	public int getCount() {
		return workDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return workDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids do not follow entries when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		WorkConentViewHolder holder = null;
		// Views are inflated and looked up only for a new row; a recycled row brings its holder
		// back through the view tag.
		if (convertView == null) {
			holder = new WorkConentViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.work_content_list_item, parent, false);
			holder.dayLayout = (RelativeLayout)convertView.findViewById(R.id.dayLayout);
			holder.dayTextView = (TextView)convertView.findViewById(R.id.workDateText);
			holder.contentLayout = (LinearLayout)convertView.findViewById(R.id.contentLayout);
			holder.headerImageView = (CircleImageView)convertView.findViewById(R.id.workHeaderImageView);
			holder.nameTextView = (TextView)convertView.findViewById(R.id.workPostText);
			holder.timeTextView = (TextView)convertView.findViewById(R.id.workTimeText);
			holder.subjectTextView = (TextView)convertView.findViewById(R.id.workSubjectText);
			holder.contentTextView = (TextView)convertView.findViewById(R.id.workContentText);
			holder.pictureGridView = (MyGridView)convertView.findViewById(R.id.workPictureGridview);
			holder.audioImageView = (ImageView) convertView.findViewById(R.id.workAudioImageView);
			holder.videoImageView = (ImageView)convertView.findViewById(R.id.workVideoImageView);
			holder.videoLayout = (RelativeLayout)convertView.findViewById(R.id.videoLayout);
			holder.playVideoImageView = (ImageView)convertView.findViewById(R.id.playVideoImageView);
			holder.attachLayout = (RelativeLayout)convertView.findViewById(R.id.attachLayout);
			holder.attachNameText = (TextView)convertView.findViewById(R.id.workAttachNameText);
			holder.attachSizeText = (TextView)convertView.findViewById(R.id.workAttachSizeText);
			holder.downloadImageView = (ImageView)convertView.findViewById(R.id.workAttachImageView);
			// Captures the layout's own icon before any bind changes it, so a recycled row whose
			// attachment is no longer downloaded can be reset to it.
			holder.defaultDownloadDrawable = holder.downloadImageView.getDrawable();
			holder.replyCountTextView = (TextView)convertView.findViewById(R.id.workReplyCountText);
			holder.supportCountTextView = (TextView)convertView.findViewById(R.id.workSupportCountText);
			holder.reply_layout =(LinearLayout)convertView.findViewById(R.id.reply_layout);
			holder.support_layout =(LinearLayout)convertView.findViewById(R.id.support_layout);
			holder.share_layout =(LinearLayout)convertView.findViewById(R.id.share_layout);
			holder.bottomLayout= (LinearLayout) convertView.findViewById(R.id.bottomLayout);
		    holder.support_icon = (ImageView)convertView.findViewById(R.id.support_icon);
		    holder.date_bg_img = (ImageView)convertView.findViewById(R.id.date_bg_img);
		    convertView.setTag(holder);
		} else {
			holder = (WorkConentViewHolder) convertView.getTag();
		}
		// Each entry is either a String day header or an NWork; anything else would fail the NWork
		// cast below.
		Object object = workDataList.get(position);
		if (object instanceof String) {	//日期
			String date = (String) object;
			// The header counts as today only if DateUtils.dateToString produces the same format
			// as the stored header string.
			String today = DateUtils.dateToString(new Date());
			if (date.equals(today)) {
				// Today's header gets a fixed prefix and the normal background; any other day is
				// prefixed with its weekday and uses the selected background.
				date = "今天" + " " + date;
				holder.date_bg_img.setBackgroundResource(R.drawable.work_date_background_normal);
			}else{
				date = DateUtils.getWeekByDate(context, date) + " " + date;
				holder.date_bg_img.setBackgroundResource(R.drawable.work_date_background_selected);
			}
			// A recycled row may have been a work card, so all three sections are set on every
			// bind.
			holder.dayLayout.setVisibility(View.VISIBLE);
			holder.contentLayout.setVisibility(View.GONE);
			holder.bottomLayout.setVisibility(View.GONE);
			holder.dayTextView.setText(date);
		} else {
			holder.dayLayout.setVisibility(View.GONE);
			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.bottomLayout.setVisibility(View.VISIBLE);
			final NWork work = (NWork) object;
			// Teachers see the fixed default avatar; other users load the avatar URL built from
			// the work's tid.
			if (isTeacher) {
				holder.headerImageView.setImageResource(R.drawable.class_default_header);
			} else {
				ZBLog.e(TAG, "ImageUrlUtils.getNewUrl(context, work.getTid())=" + ImageUrlUtils.getNewUrl(context, work.getTid()));
				imageLoader.displayImage(ImageUrlUtils.getNewUrl(context, work.getTid()), holder.headerImageView, options, animateFirstListener);
			}
			// The avatar and the other clickable views share this adapter as their listener;
			// onClick tells them apart by view id and reads the NWork from the first_params tag.
			holder.headerImageView.setOnClickListener(this);
			holder.headerImageView.setTag(R.string.first_params, work);
			holder.headerImageView.setTag(R.string.second_params, position+"");
			holder.contentTextView.setText(work.getContent());
			// Drops the first ten and the last three characters of the date string; for a
			// 19-character value this keeps the six characters at indexes 10 to 15. A string
			// shorter than 13 characters makes substring throw.
			holder.timeTextView.setText(work.getDate().substring(10,work.getDate().length()-3));
			holder.nameTextView.setText(work.getTname());
			holder.subjectTextView.setText(work.getSubject());
			holder.replyCountTextView.setText(work.getReplyCount()+"");
			// Negative support counts are shown as 0; for example, -1 becomes "0".
			int supportStr=0;
			if(work.getSupportCount()>=0){
				supportStr=work.getSupportCount();
			}
			holder.supportCountTextView.setText(supportStr+"");
			// A non-null result from the local support store means this user has already supported
			// the work; it picks both the icon and the count color, and the same check drives the
			// support toggle in onClick.
			if(SupportPersistence.judgeExist(context, userid, work.getId()) != null){
				holder.support_icon.setImageResource(R.drawable.icon_support_normal);
				holder.supportCountTextView.setTextColor(context.getResources().getColor(R.color.cyan_text_color));
			}else{
				holder.support_icon.setImageResource(R.drawable.icon_support_selected);
				holder.supportCountTextView.setTextColor(context.getResources().getColor(R.color.light_dark_text_color));
			}
			//显示视频
			if(work.getVideothumb() != null && work.getVideothumb().length()>0){
				// The video block shows only when the thumbnail URL is non-empty, and the click
				// listener is set only in that case; a tap starts PlayVideoActivity with the
				// work's video URL.
				holder.videoLayout.setVisibility(View.VISIBLE);
				imageLoader.displayImage(work.getVideothumb(), holder.videoImageView);
				holder.videoImageView.setTag(R.string.first_params, work);
				holder.videoImageView.setTag(R.string.second_params, position+"");
				holder.videoImageView.setOnClickListener(this);
				
			}else{
				holder.videoLayout.setVisibility(View.GONE);
			}
			
			//显示图片
			if (work.getImgUrl().size()>0) {
				holder.pictureGridView.setVisibility(View.VISIBLE);
				
				// A new grid adapter is built on every bind, so a recycled row never keeps the
				// previous work's images.
				WorkImageGridvideAdapter gridAdapter = new WorkImageGridvideAdapter(context, work.getImgUrl(), imageLoader);
				holder.pictureGridView.setAdapter(gridAdapter);
				holder.pictureGridView.setClickable(false);
				holder.pictureGridView.setPressed(false);
				holder.pictureGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Here position is the tapped image's index in the grid, not the row's,
						// and it is passed to the pager as the start index.
						Intent intent = new Intent(context, ImagePagerActivity.class);
						intent.putExtra("image_urls", (ArrayList)work.getImgUrl());
						intent.putExtra("image_index", position);
						context.startActivity(intent);
					}
				});
			} else {
				holder.pictureGridView.setVisibility(View.GONE);
			}
			
			//显示附件
			List<Annex> annexs = work.getAnnexs();
			// Only the first attachment is shown and acted on, here and in onClick.
			if (annexs.size()>0) {
				final Annex annex = annexs.get(0);
				holder.attachLayout.setVisibility(View.VISIBLE);
				holder.attachSizeText.setText(annex.getSize());
				holder.attachNameText.setText(annex.getName());
				
				holder.downloadImageView.setTag(R.string.first_params, work);
				holder.downloadImageView.setTag(R.string.second_params, position+"");
				holder.downloadImageView.setOnClickListener(this);
				// The open icon is set only for downloaded attachments. Any other status restores
				// the row's original icon.
				if (work.getAnnexStatus() == NWork.ANNEX_STATUS.download) {
					holder.downloadImageView.setImageResource(R.drawable.open_button_selector);
				} else {
					holder.downloadImageView.setImageDrawable(holder.defaultDownloadDrawable);
				}
			} else {
				holder.attachLayout.setVisibility(View.GONE);
			}

			//语音
			 final String voicePath= work.getAudioUrl();
			  // An empty audio URL hides the play icon; length() is called on it, so the URL must
			  // not be null. The new listener captures this row's path and replaces the one from
			  // any earlier bind.
			  if (voicePath.length() > 0) {
					holder.audioImageView.setVisibility(View.VISIBLE);
					holder.audioImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent playrecord = new Intent(context, PlayRecordActivity.class);
							playrecord.putExtra("voicePath", voicePath);
							context.startActivity(playrecord);
						}
					});
				} else {
					holder.audioImageView.setVisibility(View.GONE);
				}
			// The reply, support and share areas all carry the same work and position tags for
			// onClick.
			holder.reply_layout.setTag(R.string.first_params, work);
			holder.reply_layout.setTag(R.string.second_params, position+"");
			holder.reply_layout.setOnClickListener(this);
			holder.support_layout.setTag(R.string.first_params, work);
			holder.support_layout.setTag(R.string.second_params, position+"");
			holder.support_layout.setOnClickListener(this);
			holder.share_layout.setTag(R.string.first_params, work);
			holder.share_layout.setTag(R.string.second_params, position+"");
			holder.share_layout.setOnClickListener(this);
		}
		return convertView;
	}
	
	/**
	 * Caches the row's view lookups; one instance is stored in each inflated row's tag and reused
	 * when the row is recycled.
	 */
	class WorkConentViewHolder {
		RelativeLayout dayLayout;
		TextView dayTextView;
		LinearLayout contentLayout;
		CircleImageView headerImageView;
		TextView nameTextView;
		TextView timeTextView;
		TextView subjectTextView;
		TextView contentTextView;
		MyGridView pictureGridView;
		ImageView audioImageView;
		ImageView videoImageView;
		RelativeLayout videoLayout;
		ImageView playVideoImageView;
		RelativeLayout attachLayout;
		TextView attachNameText;
		TextView attachSizeText;
		ImageView downloadImageView;
		Drawable defaultDownloadDrawable;
		TextView replyCountTextView;
		TextView supportCountTextView;
		LinearLayout reply_layout;
		LinearLayout support_layout;
		LinearLayout share_layout;
		LinearLayout bottomLayout;
		ImageView support_icon;
		ImageView date_bg_img;
	}

	@Override
	public void onClick(View v) {
		// Every branch expects the NWork in the first_params tag set during getView. The reply,
		// support and avatar branches also require the context to be an NWorkActivity, and the
		// attachment branch requires an Activity.
		switch (v.getId()) {
		case R.id.reply_layout: {
			final NWork reply_work = (NWork) v.getTag(R.string.first_params);
			((NWorkActivity) context).replyLayoutClick(reply_work);
			break;
		}
		
		case R.id.support_layout:{
			 final NWork support_work = (NWork) v.getTag(R.string.first_params);
			 // Support toggles: if the local store already has a record for this user and work,
			 // the tap cancels it, otherwise it adds one; the activity does both.
			 if(SupportPersistence.judgeExist(context, userid, support_work.getId()) != null){
				 ((NWorkActivity) context).cancelSupport(support_work);
			 }else{
				 ((NWorkActivity) context).support(support_work);
			 }
		break;
		}
		
		case R.id.share_layout:{
			 final NWork share_work = (NWork) v.getTag(R.string.first_params);
			 final String workconent = share_work.getContent();
			 // The share link is the base share URL with the work id appended.
			 final String workShareUrl = URLS.SHARE_WORK_URL+share_work.getId();
			 ZBLog.d(TAG, "workShareUrl = " + workShareUrl);
			 ShareSDKUtils.showShare(context, workconent, workShareUrl);
		break;
		}
		case R.id.workVideoImageView:{
			  NWork work = (NWork) v.getTag(R.string.first_params);
			  Intent intent = new Intent(context, PlayVideoActivity.class);
              /*获取视频文件地址*/
             intent.putExtra("videoUrl", work.getVideoUrl());
             context.startActivity(intent);
			break;
		}
		case R.id.workAttachImageView: {
			final NWork annex_work = (NWork) v.getTag(R.string.first_params);
			// The file name is everything after the last slash, so a URL ending in /docs/plan.pdf
			// gives plan.pdf. A URL with no slash is used whole, since lastIndexOf returns -1 and
			// the substring starts at 0.
			final String annexURL = annex_work.getAnnexs().get(0).getUrl();
			final String annexName = annexURL.substring(annexURL.lastIndexOf("/")+1, annexURL.length());
			// The dialog depends on the attachment state: downloaded offers open, downloading
			// offers to cancel, and any other state offers download. In each dialog only item 0
			// acts.
			if (annex_work.getAnnexStatus() == NWork.ANNEX_STATUS.download) {
				DialogManager.showDialog((Activity)context, annexName, new String[]{"打开","取消"}, new DialogItemOnClicked() {
					@Override
					public void itemOnClicked(int pos) {
						if (pos==0) {
							// A downloaded file is looked up under Constant.File_Path with the
							// name taken from its URL, the same name the download saves it under.
							String filePath = Constant.File_Path + annexName;
							FileOpenUtils.openFileByIntent(context, filePath);
							
						}						
						
					}
				});
			} else if (annex_work.getAnnexStatus() == NWork.ANNEX_STATUS.downloading) {
				DialogManager.showDialog((Activity)context, annexName, new String[]{"取消下载","取消"}, new DialogItemOnClicked() {
					@Override
					public void itemOnClicked(int pos) {
						if (pos==0) {
							// The status is set to canceldownload and the list redrawn before the
							// pending request is cancelled through FileServerManager.
							annex_work.setAnnexStatus(NWork.ANNEX_STATUS.canceldownload);
							notifyDataSetChanged();
							FileServerManager.cancelRequest(context);
						}
					}
				});
			} else {
				DialogManager.showDialog((Activity)context, annexName, new String[]{"下载","取消"}, new DialogItemOnClicked() {
					@Override
					public void itemOnClicked(int pos) {
						if (pos==0) {
							// The progress dialog ignores taps outside it and stays up until the
							// download callback or the invalid-name branch dismisses it.
							final ImageLoadingDialog dialog = new ImageLoadingDialog(context);
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
							dialog.setTitle("正在下载..");
							// A null name, or one containing the text null, is treated as a
							// deleted file: the status becomes fail and an alert is shown instead
							// of starting a download.
							if (annexName!=null && !annexName.contains("null")) {
								// Marking the work as downloading before the request means a tap
								// during the transfer shows the cancel dialog.
								annex_work.setAnnexStatus(NWork.ANNEX_STATUS.downloading);
								FileServerManager.downloadWorkFile(annexURL, annexName, Constant.File_Path, new XMPPAPIManager.ResponseListener() {
									@Override
									public void response(int resultCode, Object responseObject) {
										// Result 1 marks the file downloaded and saves that state
										// for this user and work. Result 0 marks it failed, and
										// any other code leaves it downloading. In every case the
										// dialog closes and the list is redrawn so the icon
										// matches.
										if (resultCode==1) {
											annex_work.setAnnexStatus(NWork.ANNEX_STATUS.download);
											NWorkPersistence.updateOnlyNWork(context, userid, annex_work.getId(), String.valueOf(NWork.ANNEX_STATUS.download));
										} else if (resultCode==0) {
											annex_work.setAnnexStatus(NWork.ANNEX_STATUS.fail);
										} 
										dialog.dismiss();
										notifyDataSetChanged();
									}
								});
							}else{
								annex_work.setAnnexStatus(NWork.ANNEX_STATUS.fail);
								AppMsgUtils.showAlert((Activity)context, "文件已被删除，无法下载");
								dialog.dismiss();
							}
							
						}						
						
					}
				});
				
			}
			break;
		}
		case R.id.workHeaderImageView:{
			// An avatar tap hands the work to the activity.
			final NWork imageWork = (NWork) v.getTag(R.string.first_params);
			((NWorkActivity) context).headImagerClick(imageWork);
			break;
		}
		}
	}

}
