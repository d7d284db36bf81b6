/*
 * Binds a list of ChatEntity messages to chat rows and handles taps and long presses on each
 * message bubble. getView inflates an incoming or outgoing row, then fills it by content type:
 * text with emoji spans, images from a local file or from stored base64, voice clips sized by
 * their duration, file attachments with transfer status, and videos that are downloaded on demand
 * and autoplayed muted. Each bubble carries its entity and position as view tags. onClick and
 * onLongClick read these back to play audio, show images, start or cancel transfers, or delete a
 * message. Entities are changed in place and mirrored to DBManager, and each async result ends
 * with notifyDataSetChanged so rows are rebuilt from the updated state.
 */
package com.dalvedor.chat.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvedor.chat.activity.ImageShower;
import com.dalvedor.chat.entity.ChatEntity;
import com.dalvedor.chat.entity.MsgEntity;
import com.dalvedor.chat.network.utils.FileServerManager;
import com.dalvedor.chat.network.utils.XMPPAPIManager;
import com.dalvedor.chat.ui.utils.AudioMessageLenght;
import com.dalvedor.chat.ui.utils.DialogItemOnClicked;
import com.dalvedor.chat.ui.utils.DialogManager;
import com.dalvedor.chat.utils.Base64Utils;
import com.dalvedor.chat.utils.FaceConversionUtil;
import com.dalvedor.chat.utils.FileExploer;
import com.dalvedor.chat.utils.FileOpenUtils;
import com.dalvedor.chat.utils.FileUtils;
import com.dalvedor.chat.utils.ImageUtils;
import com.dalvedor.chat.utils.MediaManager;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.customui.CircleImageView;
import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.DateUtils;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.ZBLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.victor.loading.rotate.RotateLoading;
import com.lormelio.videolist.widget.TextureVideoView;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChatWindowAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

	private Context context;
	private List<ChatEntity> listMessages;

	private ImageLoader imageLoader;
	/**
	 * Position of the last bubble clicked or long-pressed. It starts at -1, so the first tap never
	 * counts as a repeat. onClick compares against it to stop a playing voice clip, and the delete
	 * popup reads it to find the row to remove.
	 */
	private int currentItem = -1;
	/**
	 * Keyed by the value from getFileSize, which the video branch uses as the download name.
	 * Nothing in this adapter removes entries, so a failed video is not retried while this adapter
	 * lives.
	 */
	private final Set<String> failedVideos = new HashSet<String>();// 本窗口中下载失败的视频
	/**
	 * Replaced on every long press; the delete handler dismisses whichever popup is current.
	 */
	private PopupWindow pop;
	private ZBApplication app;

	public ChatWindowAdapter(Context context, List<ChatEntity> listMessages, ImageLoader imageLoader) {
		this.context = context;
		this.listMessages = listMessages;
		// The context must be an Activity, since it is cast here and again for display metrics,
		// dialogs and transition animations.
		this.app = (ZBApplication) ((Activity) context).getApplication();
		this.imageLoader = imageLoader;
	}

	/**
	 * Receives taps on autoplaying videos. It must be set before such a tap, because the click
	 * handler in playVideo calls it directly.
	 */
	private ChatItemClickListener listener;

	public void setListener(ChatItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {

		return listMessages.size();
	}

	@Override
	public Object getItem(int position) {

		return listMessages.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Holds the views of one inflated row. sendStatusView exists only in the outgoing layout and
	 * memberNameText only in the incoming one; the other is left null.
	 */
	class ViewHoler {
		CircleImageView headerImageView;
		TextView textView;
		TextView msgTimeText;
		RelativeLayout fileLayout;
		LinearLayout fileAttLayout;
		ImageView previewImageView;
		TextView memberNameText;
		TextView fileNameText;
		FrameLayout bubbleLayout;
		FrameLayout msgLayout;
		RelativeLayout preLayout;
		TextView attTextView;
		ImageView msgImageView;
		TextView filesizeText;
		TextView filestatusText;
		ProgressBar progressBar;
		RelativeLayout videoLayout;
		TextureVideoView videoView;
		RotateLoading rotateLoading;
		// 消息发送状态的进度条
		ProgressBar sendStatusView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ChatEntity messages = listMessages.get(position);
		ViewHoler holer;
		// A fresh row is inflated on every call and convertView is not reused. Any type other than
		// "IN" (case ignored) gets the outgoing layout, so a type equal to "OUT" always has a
		// non-null sendStatusView for the status block further down.
		if (messages.getType().equalsIgnoreCase("IN")) {
			holer = new ViewHoler();
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_incoming_item, parent, false);
			holer.headerImageView = (CircleImageView) convertView.findViewById(R.id.chatHeadImage);
			holer.textView = (TextView) convertView.findViewById(R.id.msgText);
			holer.msgTimeText = (TextView) convertView.findViewById(R.id.msgTime);
			holer.fileLayout = (RelativeLayout) convertView.findViewById(R.id.fileLayout);
			holer.fileAttLayout = (LinearLayout) convertView.findViewById(R.id.fileAtt);
			holer.previewImageView = (ImageView) convertView.findViewById(R.id.fileRreview);
			holer.memberNameText = (TextView) convertView.findViewById(R.id.memberName);
			holer.fileNameText = (TextView) convertView.findViewById(R.id.filenameText);
			holer.bubbleLayout = (FrameLayout) convertView.findViewById(R.id.bubbleLayout);
			holer.msgLayout = (FrameLayout) convertView.findViewById(R.id.msgLayout);
			holer.preLayout = (RelativeLayout) convertView.findViewById(R.id.preLayout);
			holer.attTextView = (TextView) convertView.findViewById(R.id.attText);
			holer.msgImageView = (ImageView) convertView.findViewById(R.id.msgImageview);
			holer.filesizeText = (TextView) convertView.findViewById(R.id.filesizeText);
			holer.filestatusText = (TextView) convertView.findViewById(R.id.fileStatusText);
			holer.progressBar = (ProgressBar) convertView.findViewById(R.id.loadprogress);
			holer.videoLayout = (RelativeLayout) convertView.findViewById(R.id.videoLayout);
			holer.videoView = (TextureVideoView) convertView.findViewById(R.id.videoView);
			holer.rotateLoading = (RotateLoading) convertView.findViewById(R.id.rotateloading);
			holer.sendStatusView = null;
			convertView.setTag(holer);
			// Shows the sender's nickname in incoming rows; it is hidden again at the end for
			// one-to-one chats.
			holer.memberNameText.setText(messages.getNickname());
		} else {
			holer = new ViewHoler();
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_outgoing_item, parent, false);
			holer.headerImageView = (CircleImageView) convertView.findViewById(R.id.chatHeadImage);
			holer.textView = (TextView) convertView.findViewById(R.id.msgText);
			holer.msgTimeText = (TextView) convertView.findViewById(R.id.msgTime);
			holer.fileLayout = (RelativeLayout) convertView.findViewById(R.id.fileLayout);
			holer.fileAttLayout = (LinearLayout) convertView.findViewById(R.id.fileAtt);
			holer.previewImageView = (ImageView) convertView.findViewById(R.id.fileRreview);
			holer.fileNameText = (TextView) convertView.findViewById(R.id.filenameText);
			holer.bubbleLayout = (FrameLayout) convertView.findViewById(R.id.bubbleLayout);
			holer.msgLayout = (FrameLayout) convertView.findViewById(R.id.msgLayout);
			holer.preLayout = (RelativeLayout) convertView.findViewById(R.id.preLayout);
			holer.attTextView = (TextView) convertView.findViewById(R.id.attText);
			holer.msgImageView = (ImageView) convertView.findViewById(R.id.msgImageview);
			holer.filesizeText = (TextView) convertView.findViewById(R.id.filesizeText);
			holer.filestatusText = (TextView) convertView.findViewById(R.id.fileStatusText);
			holer.progressBar = (ProgressBar) convertView.findViewById(R.id.loadprogress);
			holer.sendStatusView = (ProgressBar) convertView.findViewById(R.id.sendProgressBar);
			holer.videoLayout = (RelativeLayout) convertView.findViewById(R.id.videoLayout);
			holer.videoView = (TextureVideoView) convertView.findViewById(R.id.videoView);
			holer.rotateLoading = (RotateLoading) convertView.findViewById(R.id.rotateloading);
			holer.memberNameText = null;
			convertView.setTag(holer);
		}

		// onClick and onLongClick read these two tags back: the entity itself, and the position as
		// a string that they parse with Integer.valueOf.
		holer.bubbleLayout.setTag(R.string.first_params, messages);
		holer.bubbleLayout.setTag(R.string.second_params, "" + position);

		// Content type 0 is plain text. Types 1 image, 2 voice, 3 video and 4 file are handled
		// below; any other non-zero value only shows the empty file layout.
		if (messages.getContentType() != 0) {
			holer.msgLayout.setVisibility(View.GONE);
			holer.fileLayout.setVisibility(View.VISIBLE);
			if (messages.getContentType() == 1) {
				// 图片
				DisplayMetrics dm = new DisplayMetrics();
				((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Screen height picks how the image loads. At 800 pixels or below, the file is
				// handed to setImageURI; above that, it is decoded to a Bitmap and rescaled to its
				// own decoded width and height.
				int sceenHeight = dm.heightPixels;
				int sceenWight = dm.widthPixels;
				ZBLog.e("whght height = ", "sceenHeight= " + sceenHeight + "sceenWight=" + sceenWight);

				holer.fileAttLayout.setVisibility(View.GONE);
				holer.videoLayout.setVisibility(View.GONE);
				// A decoded preview is named after the message date with every '-', ':' and space
				// removed, e.g. "a-b:c d" becomes "abcd".
				String imagename = messages.getDate().replace("-", "").replace(":", "").replace(" ", "");
				// A stored local path wins. Any exception while loading it is caught, and the
				// preview keeps the layout's default drawable.
				if (messages.getFilePath() != null && messages.getFilePath().length() > 0) {
					try {
						if (sceenHeight <= 800) {
							holer.previewImageView.setImageURI(Uri.parse("file://" + messages.getFilePath()));
						} else {
							BitmapFactory.Options options = new BitmapFactory.Options();
							Bitmap bitmap = BitmapFactory.decodeFile(messages.getFilePath(), options);
							int width = options.outWidth;
							int height = options.outHeight;
							width = width * 1;
							height = height * 1;
							bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
							holer.previewImageView.setImageBitmap(bitmap);
						}

					} catch (Exception e) {

					}
				} else {
					// Without a local path, the base64 preview is written to an image file. The
					// entity and the database then get the path and the base64 is cleared, so
					// later binds take the file branch above instead of decoding again.
					String filepath = ImageUtils.base64ToBitmap(messages.getPreview(), imagename);
					if (filepath != null) {
						messages.setFilePath(filepath);
						messages.setPreview("");
						DBManager.getInstance(context).updateFilePath(app.getUser_2().getUserid(), messages.getUser(), messages.getDate(), filepath);
						DBManager.getInstance(context).cleanMessageBase64(app.getUser_2().getUserid(), messages.getUser(), messages.getDate());
						try {
							if (sceenHeight <= 800) {
								holer.previewImageView.setImageURI(Uri.parse("file://" + filepath));
							} else {
								BitmapFactory.Options options = new BitmapFactory.Options();
								Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
								int width = options.outWidth;
								int height = options.outHeight;
								width = width * 1;
								height = height * 1;
								bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
								holer.previewImageView.setImageBitmap(bitmap);
							}
						} catch (Exception e) {
						}

					} else {
						// Placeholder icon when there is neither a file path nor a preview that
						// could be written to a file.
						holer.previewImageView.setImageResource(R.drawable.aio_icons_pic);
					}
				}
			} else if (messages.getContentType() == 2) {
				// 录音
				holer.msgLayout.setVisibility(View.VISIBLE);
				holer.fileLayout.setVisibility(View.GONE);
				holer.videoLayout.setVisibility(View.GONE);
				holer.textView.setVisibility(View.GONE);
				holer.preLayout.setVisibility(View.VISIBLE);
				// For voice messages, getFileSize holds the clip length in seconds. It is shown
				// with a '' suffix and parsed as an int to size the bubble, so it must be a
				// decimal integer string or Integer.valueOf throws.
				holer.attTextView.setText(messages.getFileSize() + "''");
				int audiotime = Integer.valueOf((messages.getFileSize()));
				// The value from AudioMessageLenght becomes the preLayout width, so longer clips
				// get wider bubbles.
				int lenght = AudioMessageLenght.showMessageLenght(context, audiotime);
				ViewGroup.LayoutParams params = holer.preLayout.getLayoutParams();
				params.width = lenght;
				holer.preLayout.setLayoutParams(params);
				// Incoming and outgoing clips use mirrored idle icons; onClick swaps them for an
				// animation while playing.
				if (messages.getType().equalsIgnoreCase("IN")) {
					holer.msgImageView.setImageResource(R.drawable.qvip_bubble_aio_ptt_record_friend_nor);
				} else {
					holer.msgImageView.setImageResource(R.drawable.qvip_bubble_aio_ptt_record_user_nor);
				}
			} else if (messages.getContentType() == 4) {
				// 文件
				holer.fileAttLayout.setVisibility(View.VISIBLE);
				holer.videoLayout.setVisibility(View.GONE);

				// Looks up the same view already held in fileNameText.
				holer.fileNameText = (TextView) convertView.findViewById(R.id.filenameText);
				if (messages.getType().equalsIgnoreCase("IN")) {
					// Incoming files show download states and outgoing files show send states. A
					// status outside each list leaves the status text and progress bar as
					// inflated.
					if (messages.getStatus() == ChatEntity.SEND_STATUS.undownload) {
						holer.filestatusText.setText("未下载");
						holer.progressBar.setVisibility(View.GONE);
					} else if (messages.getStatus() == ChatEntity.SEND_STATUS.download) {
						holer.filestatusText.setText("已下载");
						holer.progressBar.setVisibility(View.GONE);
					} else if (messages.getStatus() == ChatEntity.SEND_STATUS.downloading) {
						holer.filestatusText.setText("正在下载...");
						holer.progressBar.setIndeterminate(true);
						holer.progressBar.setVisibility(View.VISIBLE);
					} else if (messages.getStatus() == ChatEntity.SEND_STATUS.fail) {
						holer.filestatusText.setText("下载失败");
						holer.progressBar.setVisibility(View.GONE);
					} else if (messages.getStatus() == ChatEntity.SEND_STATUS.canceldownload) {
						holer.filestatusText.setText("已取消下载");
						holer.progressBar.setVisibility(View.GONE);
					}
				} else {
					if (messages.getStatus() == ChatEntity.SEND_STATUS.sending) {
						holer.filestatusText.setText("正在发送...");
						holer.progressBar.setIndeterminate(true);
						holer.progressBar.setVisibility(View.VISIBLE);
					} else if (messages.getStatus() == ChatEntity.SEND_STATUS.sended) {
						holer.filestatusText.setText("已发送");
						holer.progressBar.setVisibility(View.GONE);
					} else if (messages.getStatus() == ChatEntity.SEND_STATUS.fail) {
						holer.filestatusText.setText("发送失败");
						holer.progressBar.setVisibility(View.GONE);
					} else if (messages.getStatus() == ChatEntity.SEND_STATUS.cancelsend) {
						holer.filestatusText.setText("已取消发送");
						holer.progressBar.setVisibility(View.GONE);
					}
				}
				holer.fileNameText.setVisibility(View.VISIBLE);
				holer.filesizeText.setVisibility(View.VISIBLE);
				holer.fileNameText.setText(messages.getFileName());
				holer.filesizeText.setText(messages.getFileSize());

			} else if (messages.getContentType() == 3) {
				holer.msgLayout.setVisibility(View.GONE);
				holer.preLayout.setVisibility(View.GONE);
				holer.textView.setVisibility(View.GONE);
				holer.fileLayout.setVisibility(View.GONE);
				holer.videoLayout.setVisibility(View.VISIBLE);
				String filePath = messages.getFilePath();
				// When the local video file is missing, three checks run in order. If the name
				// does not resolve inside Video_Path, the message fails without a request. If a
				// download is running or has already failed in this window, nothing happens.
				// Otherwise a download starts. An existing file is played directly.
				if ((JudgeConstancUtils.isEmpty(filePath) || !FileExploer.isFileExist(filePath))
						&& !isInsideFolder(Constant.Video_Path, messages.getFileSize())) {
					messages.setStatus(ChatEntity.SEND_STATUS.fail);
				} else if ((JudgeConstancUtils.isEmpty(filePath) || !FileExploer.isFileExist(filePath))
						&& (messages.getStatus() == ChatEntity.SEND_STATUS.downloading || failedVideos.contains(messages.getFileSize()))) {
					// A download is already running or has failed in this window, so none is started on this bind.
				} else if (JudgeConstancUtils.isEmpty(filePath) || !FileExploer.isFileExist(filePath)) {
					// Marked downloading before the request, so the rebind after any
					// notifyDataSetChanged hits the second check instead of starting another
					// download.
					messages.setStatus(ChatEntity.SEND_STATUS.downloading);
					final ViewHoler finalHoler = holer;
					// Called on a bind while the local file is missing and no download is running or has failed in this window.
					FileServerManager.downloadFile(messages.getFileSize(), messages.getFileSize(), Constant.Video_Path,
							new XMPPAPIManager.ResponseListener() {

								@Override
								public void response(int resultCode, Object responseObject) {
									// On success, the local path becomes Video_Path plus the
									// getFileSize value. It is stored on the entity and in the
									// database, and then played in the view captured for this row.
									if (resultCode == 1) {// 下载成功
										messages.setStatus(ChatEntity.SEND_STATUS.download);
										messages.setFilePath(Constant.Video_Path + messages.getFileSize());
										DBManager.getInstance(context).updateFilePath(app.getUser_2().getUserid(), messages.getUser(), messages.getDate(), messages.getFilePath());
										playVideo(finalHoler.videoView, messages.getFilePath());
									} else if (resultCode == 0) {// 下载失败
										// The failedVideos entry is what stops a retry. The check
										// above skips only the downloading status, not fail, so
										// without this entry the notifyDataSetChanged below would
										// rebind the row and start the download again.
										messages.setStatus(ChatEntity.SEND_STATUS.fail);
										failedVideos.add(messages.getFileSize());
									}
									// Runs for every result code. A code other than 1 or 0 leaves
									// the status as downloading, which is still persisted and
									// keeps later binds from requesting again.
									DBManager.getInstance(context).upateMessageStatus(app.getUser_2().getUserid(), messages.getUser(), messages.getDate(), String.valueOf(messages.getStatus()));
									notifyDataSetChanged();
								}
							});
				} else {
					// The file is already on disk, so it autoplays with no download.
					playVideo(holer.videoView, filePath);
				}
			}
		} else {
			holer.videoLayout.setVisibility(View.GONE);
			holer.msgLayout.setVisibility(View.VISIBLE);
			holer.preLayout.setVisibility(View.GONE);
			holer.textView.setVisibility(View.VISIBLE);
			holer.fileLayout.setVisibility(View.GONE);
			// 解析聊天表情
			SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context, messages.getMessage());
			holer.textView.setText(spannableString);
		}
		holer.bubbleLayout.setOnClickListener(this);
		// getDate is turned into display text through DateUtils.longTimeToString and then
		// formatDate.
		holer.msgTimeText.setText(DateUtils.formatDate(DateUtils.longTimeToString(messages.getDate())));
		holer.bubbleLayout.setOnLongClickListener(this);
		if (messages.getType().equals("OUT")) {
			// Outgoing rows use the current user's avatar. An incoming avatar loads only when the
			// message has a member id, which getUserIdForUser converts first.
			imageLoader.displayImage(ImageUrlUtils.getNewUrl(context, app.getUser_2().getUserid()), holer.headerImageView);
		} else {
			if (!JudgeConstancUtils.isEmpty(messages.getMemberId()))
				imageLoader.displayImage(ImageUrlUtils.getNewUrl(context, JudgeConstancUtils.getUserIdForUser(messages.getMemberId())), holer.headerImageView);
		}
		ZBLog.e("ChatWindowAdapter", "messages.getUser() = " + messages.getUser());

		// Outgoing non-file messages show this spinner only while sending. File messages show
		// progress in their own status bar, so this one stays hidden for them.
		if (messages.getType().equals("OUT")) {
			// 显示消息发送的情况
			if (messages.getContentType() == 4) { // 消息为文件的情况
				holer.sendStatusView.setIndeterminate(false);
				holer.sendStatusView.setVisibility(View.GONE);

			} else {
				if (messages.getStatus() == ChatEntity.SEND_STATUS.sending) {
					holer.sendStatusView.setIndeterminate(true);
					holer.sendStatusView.setVisibility(View.VISIBLE);

				} else {

					holer.sendStatusView.setIndeterminate(false);
					holer.sendStatusView.setVisibility(View.GONE);
				}
			}
		}

		// 单聊的时候不显示消息的昵称
		if (holer.memberNameText != null && messages.getMsgType() == MsgEntity.MsgType.chat) {
			holer.memberNameText.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Resolves both paths canonically, which removes segments such as "..", then checks that the
	 * target sits under the folder. The name is appended to the folder string directly. For
	 * example, folder "/v/" and name "a.mp4" give "/v/a.mp4", which is under "/v/", so true; name
	 * "../a.mp4" gives "/a.mp4", so false. A null name or an IOException returns false.
	 */
	private static boolean isInsideFolder(String folder, String name) {
		if (name == null) {
			return false;
		}
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder + name).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Starts a muted autoplay of a local file inside the row and sends taps on it to
	 * listener.playVideo with the same path. Sound is silenced twice: mute() right after start,
	 * and volume 0 once the player is prepared.
	 */
	private void playVideo(TextureVideoView videoView, final String videoPath) {
		videoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.playVideo(videoPath);
			}
		});
		videoView.setVideoPath(videoPath);
		videoView.start();
		videoView.mute();
		videoView.setMediaPlayerCallback(new TextureVideoView.MediaPlayerCallback() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				mediaPlayer.setVolume(0f, 0f);
			}

			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				// onInfo and onError return false, so this callback does not report those events
				// as handled.
				return false;
			}

			@Override
			public void onCompletion(MediaPlayer player) {

			}

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {

			}

			@Override
			public void onVideoSizeChanged(MediaPlayer what, int width, int extra) {

			}

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return false;
			}

		});
	}

	/**
	 * No row is ever enabled, so the list takes no row clicks itself; all interaction goes through
	 * the bubble listeners set in getView.
	 */
	@Override
	public boolean areAllItemsEnabled() {

		return false;
	}

	@Override
	public boolean isEnabled(int position) {

		return false;
	}

	@Override
	public void onClick(View v) {

		final ChatEntity cEntity = (ChatEntity) v.getTag(R.string.first_params);
		final int pos = Integer.valueOf((String) v.getTag(R.string.second_params));
		// Computed before currentItem is overwritten, so a second tap on the same voice bubble can
		// stop playback.
		boolean isClickedSameItem = currentItem == pos;
		currentItem = pos;
		// File taps open a dialog whose first option (index 0) is the action and whose second
		// dismisses. Outgoing files offer a dialog only while sending, to cancel; incoming files
		// offer open, cancel or download depending on status.
		if (cEntity.getContentType() == 4) {
			if (cEntity.getType().equals("OUT")) {
				if (cEntity.getStatus() == ChatEntity.SEND_STATUS.sending) {
					DialogManager.showDialog((Activity) context, cEntity.getFileName(), new String[]{"取消发送", "取消"}, new DialogItemOnClicked() {

						@Override
						public void itemOnClicked(int pos) {
							if (pos == 0) {
								// The status changes and the row redraws as cancelled before
								// cancelRequest is called.
								cEntity.setStatus(ChatEntity.SEND_STATUS.cancelsend);
								notifyDataSetChanged();
								FileServerManager.cancelRequest(context);
							}
						}
					});
				}
			} else {
				if (cEntity.getStatus() == ChatEntity.SEND_STATUS.download) {
					DialogManager.showDialog((Activity) context, cEntity.getFileName(), new String[]{"打开", "取消"}, new DialogItemOnClicked() {

						@Override
						public void itemOnClicked(int pos) {
							if (pos == 0) {
								FileOpenUtils.openFileByIntent(context, cEntity.getFilePath());
							}
						}
					});
				} else if (cEntity.getStatus() == ChatEntity.SEND_STATUS.downloading) {
					DialogManager.showDialog((Activity) context, cEntity.getFileName(), new String[]{"取消下载", "取消"}, new DialogItemOnClicked() {

						@Override
						public void itemOnClicked(int pos) {
							if (pos == 0) {
								cEntity.setStatus(ChatEntity.SEND_STATUS.canceldownload);
								notifyDataSetChanged();
								FileServerManager.cancelRequest(context);
							}
						}
					});
				} else {
					// Reached for undownload, fail, canceldownload and any other status not
					// matched above.
					DialogManager.showDialog((Activity) context, cEntity.getFileName(), new String[]{"下载", "取消"}, new DialogItemOnClicked() {

						@Override
						public void itemOnClicked(int pos) {
							if (pos == 0) {
								// The status is set to downloading and the row redrawn before the
								// name is checked. A name that resolves outside File_Path fails at
								// once. A valid name downloads with getFilePath as the source. A
								// null name, or one containing "null", shows an alert and leaves
								// the status as downloading.
								cEntity.setStatus(ChatEntity.SEND_STATUS.downloading);
								notifyDataSetChanged();
								if (cEntity.getFileName() != null && !cEntity.getFileName().contains("null")
										&& !isInsideFolder(Constant.File_Path, cEntity.getFileName())) {
									cEntity.setStatus(ChatEntity.SEND_STATUS.fail);
									notifyDataSetChanged();
								} else if (cEntity.getFileName() != null && !cEntity.getFileName().contains("null")) {
									FileServerManager.downloadFile(cEntity.getFilePath(), cEntity.getFileName(), Constant.File_Path, new XMPPAPIManager.ResponseListener() {

										@Override
										public void response(int resultCode, Object responseObject) {
											if (resultCode == 1) {// 下载成功
												cEntity.setStatus(ChatEntity.SEND_STATUS.download);
												// The downloaded file's path is File_Path plus the
												// file name; the status is persisted for every
												// result code.
												cEntity.setFilePath(Constant.File_Path + cEntity.getFileName());
												DBManager.getInstance(context).updateFilePath(app.getUser_2().getUserid(), cEntity.getUser(), cEntity.getDate(), cEntity.getFilePath());
											} else if (resultCode == 0) {// 下载失败
												cEntity.setStatus(ChatEntity.SEND_STATUS.fail);
											}
											DBManager.getInstance(context).upateMessageStatus(app.getUser_2().getUserid(), cEntity.getUser(), cEntity.getDate(), String.valueOf(cEntity.getStatus()));
											notifyDataSetChanged();
										}
									});
								} else {
									AppMsgUtils.showAlert((Activity) context, "文件已被删除，无法下载");
								}

							}
						}
					});
				}
			}
		} else if (cEntity.getContentType() == 2) {
			// 再次点击正在播放的语音消息时停止播放
			if (isClickedSameItem && MediaManager.getInstance().isPlay()) {
				// A second tap on a bubble that is still playing only stops it.
				MediaManager.getInstance().stopPlay();
			} else {
				// v is the bubble itself, so the animated icon is looked up inside it.
				final ImageView imageView = (ImageView) v.findViewById(R.id.msgImageview);
				if (cEntity.getType().equals("IN")) {
					FileExploer.createPath(Constant.Audio_Path);
					File file = null;
					// An incoming clip without a path is decoded from base64 into Audio_Path,
					// named by its date with '-', ':' and spaces removed. The path is saved and
					// the base64 cleared, so this happens once. If there is neither a new file nor
					// an existing path, the tap does nothing.
					String filename = cEntity.getDate().replace("-", "").replace(":", "").replace(" ", "");
					String filepath = Constant.Audio_Path + filename;
					if (cEntity.getFilePath() == null || cEntity.getFilePath().length() == 0) {
						file = Base64Utils.base64ToFile(cEntity.getPreview(), filepath);
					}
					if (file != null) {
						cEntity.setFilePath(filepath);
						cEntity.setPreview("");
						DBManager.getInstance(context).updateFilePath(app.getUser_2().getUserid(), cEntity.getUser(), cEntity.getDate(), filepath);
						DBManager.getInstance(context).cleanMessageBase64(app.getUser_2().getUserid(), cEntity.getUser(), cEntity.getDate());
					} else {
						if (cEntity.getFilePath() == null || cEntity.getFilePath().length() == 0) {
							return;
						}
					}
					// The icon becomes an animation drawable and starts. The completion callback
					// restores the idle icon and broadcasts the status change.
					imageView.setImageResource(R.drawable.audio_play_left_anim);
					AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getDrawable();
					frameAnimation.start();
					MediaManager.getInstance().playMusic(cEntity.getFilePath(), new MediaManager.AudioPlayDone() {

						@Override
						public void audioPlayCompletion() {
							imageView.setImageResource(R.drawable.qvip_bubble_aio_ptt_record_friend_nor);
							// 发送广播更改音频播放状态
							Intent intent = new Intent("com.dalvedor.fspackage.AUDIO_PLAY_STATUS_CHANGE");
							context.sendBroadcast(intent);
						}
					});
				} else {
					// Outgoing clips play straight from getFilePath, with no base64 fallback.
					imageView.setImageResource(R.drawable.audio_play_right_anim);
					AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getDrawable();
					frameAnimation.start();
					MediaManager.getInstance().playMusic(cEntity.getFilePath(), new MediaManager.AudioPlayDone() {

						@Override
						public void audioPlayCompletion() {
							imageView.setImageResource(R.drawable.qvip_bubble_aio_ptt_record_user_nor);
							// 发送广播更改音频播放状态
							Intent intent = new Intent("com.dalvedor.fspackage.AUDIO_PLAY_STATUS_CHANGE");
							context.sendBroadcast(intent);
						}
					});
				}

				// 发送广播更改音频播放状态
				Intent intent = new Intent("com.dalvedor.fspackage.AUDIO_PLAY_STATUS_CHANGE");
				// Broadcast once when playback starts; the completion callbacks send the same
				// action again when it ends.
				context.sendBroadcast(intent);
			}
		} else if (cEntity.getContentType() == 1) {
			// ImageShower gets a local path in "imagerPath". For an incoming image that is not in
			// File_Path, it gets an empty path instead, plus getFilePath under "base64Str" and the
			// name under "filename".
			Intent showImge = new Intent(context, ImageShower.class);
			if (cEntity.getType().equalsIgnoreCase("IN")) {
				if (FileExploer.isFileExist(Constant.File_Path, cEntity.getFileName())) {
					showImge.putExtra("imagerPath", Constant.File_Path + cEntity.getFileName());
				} else {
					showImge.putExtra("imagerPath", "");
					showImge.putExtra("base64Str", cEntity.getFilePath());
					showImge.putExtra("filename", cEntity.getFileName());
				}
			} else {
				// Outgoing images are always addressed as Image_Path plus the file name.
				showImge.putExtra("imagerPath", Constant.Image_Path + cEntity.getFileName());
			}
			context.startActivity(showImge);
			((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onLongClick(View v) {

		// Only the position tag is read here; the delete handler looks the entity up again through
		// currentItem when tapped.
		int pos = Integer.valueOf((String) v.getTag(R.string.second_params));
		currentItem = pos;
		// Inflated without a parent because the PopupWindow below hosts it.
		View layoutview = LayoutInflater.from(context).inflate(R.layout.delete_chat_item_popwindow, null);
		TextView delete_textview = (TextView) layoutview.findViewById(R.id.delete_textview);
		delete_textview.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				pop.dismiss();
				// Uses currentItem as it is at tap time, which onClick also writes.
				String date = listMessages.get(currentItem).getDate();
				String reciver = listMessages.get(currentItem).getUser();
				int contentType = listMessages.get(currentItem).getContentType();
				String filepata = listMessages.get(currentItem).getFilePath();
				String filename = listMessages.get(currentItem).getFileName();
				// The database row is removed by owner, peer and date. For image and voice
				// messages the cached file is deleted too, before the list entry is dropped.
				DBManager.getInstance(context).deleteMsgByReciverAndData(app.getUser_2().getUserid(), reciver, date);
				if (contentType == 1 || contentType == 2) {
					FileUtils.deleteCacheFile(filepata, filename);
				}
				listMessages.remove(currentItem);

				Intent intent = new Intent("com.dalvedor.fspackage.LASTMESSAGE_INFO_CHANGE");

				// Keeps the latest-chat summary in step. An emptied conversation loses its record.
				// If the deleted message was the last one (currentItem now equals the size), the
				// new last message is written as the summary with badge count 0. Deleting an
				// earlier message changes neither and sends no broadcast.
				if (listMessages.size() <= 0) {
					DBManager.getInstance(context).deleteLastestMessage(app.getUser_2().getUserid(), reciver);
					context.sendBroadcast(intent);
				} else if (currentItem == listMessages.size()) {
					ChatEntity tempEntity = listMessages.get(listMessages.size() - 1);
					ContentValues values = new ContentValues();
					String user = app.getUser_2().getUserid();
					// The stored user id is cut at the first '@', e.g. "u1@host" becomes "u1".
					if (user.contains("@")) {
						user = user.substring(0, user.indexOf("@"));
					}
					values.put("userid", user);
					values.put("username", tempEntity.getUserName());
					values.put("nickname", tempEntity.getNickname());
					values.put("targetID", tempEntity.getUser());
					values.put("content", tempEntity.getMessage());
					values.put("chattype", String.valueOf(tempEntity.getMsgType()));
					values.put("date", tempEntity.getDate());
					values.put("badgecount", "0");
					DBManager.getInstance(context).insertLastestChat(values);
					context.sendBroadcast(intent);
				}
				notifyDataSetChanged();
			}
		});
		pop = new PopupWindow(layoutview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// Setting a background drawable lets the outside-touch setting dismiss the popup.
		pop.setBackgroundDrawable(new ColorDrawable());
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// pop.getHeight returns the WRAP_CONTENT value (-2) given to the constructor, not a
		// measured height. The popup therefore sits 58 pixels above the bubble's top edge, aligned
		// with its left edge.
		pop.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - pop.getHeight() - 60);
		// Returning true consumes the long press, so lifting the finger does not run onClick for
		// the same bubble.
		return true;
	}

	/**
	 * Implemented by the host to handle a tap on an autoplaying video; it receives the video's
	 * local path.
	 */
	public interface ChatItemClickListener {
		void playVideo(String path);
	}
}
