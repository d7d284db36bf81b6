/*
 * Builds a vote from a title, two to five option texts, a single- or multi-choice type, an end
 * date and a set of target classes, then posts it through PostModultDataManager after a
 * confirmation dialog. Option rows three to five start hidden. The add image reveals the first
 * hidden row, and each row's delete button hides and empties it; labels are renumbered so the
 * visible rows count on without gaps. Classes come back from PickerVoteClassActivity and are kept
 * as a comma-joined id string. The send button stays disabled while the request runs and is
 * re-enabled only on failure.
 */
package com.dalvedor.fspackage.activity;

import com.dalvedor.fspackage.app.URLS;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.api.manager.PostModultDataManager;
import com.dalvedor.fspackage.customui.CalendarView;
import com.dalvedor.fspackage.customui.CustomDailog;
import com.dalvedor.fspackage.customui.DialogButtonClicked;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AnalysisUtils;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.DateUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 发起投票Activity
 */

public class SendVoteActivity extends BaseNewActivity implements View.OnClickListener, DataParserComplete {

	private static final String TAG = "SendVoteActivity";
	private EditText titleedittext, titleContent;
	private TextView classtext, endtime;
	private ImageButton addclassbto;
	private RadioButton dan;
	/**
	 * Map returned by the class picker: its keys are the names shown in classtext, and its values
	 * are the ids joined into listclassid.
	 */
	private HashMap reciverMap;
	/**
	 * Comma-joined class ids sent with the vote; it stays empty until the picker returns a result.
	 */
	private String listclassid = "";
	private String title = "";
	/**
	 * Comma-joined option texts, rebuilt from scratch on each send.
	 */
	private String listoption = "";

	private CalendarView calendarView;

	/**
	 * oneContent and twoContent are never hidden. threeContent, fourContent and fiveContent sit in
	 * rows fiveItem, sixItem and sevenItem, whose labels are fiveOption, sixOption and
	 * sevenOption.
	 */
	private EditText oneContent = null, twoContent = null, threeContent = null,
			fourContent = null, fiveContent = null;  							// 选项
	private TextView fiveOption, sixOption, sevenOption;        								// 选项序列
	/**
	 * eightItem is hidden whenever the add listener leaves all three extra rows visible, and is
	 * shown again whenever one of them is deleted.
	 */
	private View fiveItem, sixItem, sevenItem, eightItem;									// 选项布局
	private ImageView fiveDelBtn, sixDelBtn, sevenDelBtn;                      					// 删除按钮
	private ImageView addOptionsImage;        																				// 添加按钮
	private String endTime;

	/**
	 * sendVoteMethod declares its own local count, which shadows this field.
	 */
	private int count = 2;

	private LinearLayout introduceLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_vote);

		initActionBar();
		initWidget();

		introduceLayout = (LinearLayout) findViewById(R.id.introduceLayout);
		introduceLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(SendVoteActivity.this, CommonWebViewActivity.class);
				// Opens the vote help page, served by URLS.HOST on port 81, in the app's web view
				// activity.
				it.putExtra("url", "http://" + URLS.HOST + ":81/v1/help/vote/index.html");
				startActivity(it);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	/*
	 * 初始化ActionBar
	 */
	private void initActionBar() {
		navNewTitleText.setText("发起投票");
		navNewLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
			}
		});


		navNewRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendVoteMethod();
			}
		});
	}

	/**
	 *发布提交方法 
	 */
	private void sendVoteMethod() {
		// Rejects an empty title and one made only of whitespace; the single & evaluates both
		// sides, which has no side effects here.
		if (titleedittext.getText().length() == 0 || (titleedittext.getText().toString().length() > 0 &
				titleedittext.getText().toString().trim().length() == 0)) {
			AppMsgUtils.showAlert(this, "主题不能为空");
			return;
		}
		// 每次提交都重新拼接选项
		listoption = "";
		// An option is kept only if it has a non-whitespace character, and it is added with a
		// trailing comma. Blank rows add nothing, and hidden rows were emptied when they were
		// deleted.
		if (oneContent.getText().length() != 0 && !(oneContent.getText().toString().length() > 0 &
				oneContent.getText().toString().trim().length() == 0)) {
			listoption += oneContent.getText() + ",";
		}
		if (twoContent.getText().length() != 0 && !(twoContent.getText().toString().length() > 0 &
				twoContent.getText().toString().trim().length() == 0)) {
			listoption += twoContent.getText() + ",";
		}
		if (threeContent.getText().length() != 0 && !(threeContent.getText().toString().length() > 0 &
				threeContent.getText().toString().trim().length() == 0)) {
			listoption += threeContent.getText() + ",";
		}
		if (fourContent.getText().length() != 0 && !(fourContent.getText().toString().length() > 0 &
				fourContent.getText().toString().trim().length() == 0)) {
			listoption += fourContent.getText() + ",";
		}
		if (fiveContent.getText().length() != 0 && !(fiveContent.getText().toString().length() > 0 &
				fiveContent.getText().toString().trim().length() == 0)) {
			listoption += fiveContent.getText() + ",";
		}
		if (listoption.length() == 0) {
			AppMsgUtils.showAlert(SendVoteActivity.this, "请填写投票选项内容");
			return;
		} else {
			// Drops the trailing comma, so "A,B," becomes "A,B". If no comma is left, only one
			// option was filled (for example "A"), and the vote is refused.
			listoption = listoption.substring(0, listoption.length() - 1);
			int count = listoption.indexOf(",");
			if (count == -1) {
				AppMsgUtils.showAlert(SendVoteActivity.this, "至少提供2个选项");
				return;
			}
		}
		// Counts commas by removing them and comparing lengths. For example, "A,B,C" (5 chars)
		// minus "ABC" (3) gives 2, one less than the number of options. This local is only
		// printed.
		int count = listoption.length() - listoption.replaceAll(",", "").length();
		title = titleedittext.getText().toString();
		// 判断调查类型
		int type;
		// The dan radio button selects type 1; anything else sends type 0.
		if (dan.isChecked()) {
			type = 1;
		} else {
			type = 0;
		}

		System.out.println("listoption = " + listoption);
		System.out.println("optioncount = " + count);
		System.out.println("title = " + title);
		System.out.println("type = " + type);
		System.out.println("listclassid = " + listclassid);

		// 获取结束时间
		endTime = endtime.getText().toString();
		// If the field still shows the placeholder text, a far-future end date is sent instead, so
		// the request always carries a date.
		if (endTime.equalsIgnoreCase("点击添加结束时间")) {
			endTime = "2100-01-01";
		}
		// Copied to a final local so the dialog callback can read it. endTime, title and
		// listoption are fields, read when the confirm button is pressed.
		final int fType = type;
		app.showDialog(this, getString(R.string.system_hint), getString(
				R.string.are_you_sure_send), getString(R.string.send), getString(R.string.cancel), true, new DialogButtonClicked() {
			@Override
			public void DialogButtonClicked(Dialog dialog, int whichButton) {
				dialog.dismiss();
				if (whichButton == 1) {
					// Disabled before the request so repeated taps cannot send again.
					// parserCompleteFail turns it back on, while success finishes the activity.
					navNewRightBtn.setEnabled(false);
					LoadDialog.showPressbar(SendVoteActivity.this, "正在发起投票..");
					PostModultDataManager.postVote(app, endTime, listclassid, title, fType, listoption, SendVoteActivity.this);
				}
			}
		});

	}

	/**
	 *控件初始化 
	 */
	private void initWidget() {
		addclassbto = (ImageButton) findViewById(R.id.addclass);
		titleedittext = (EditText) findViewById(R.id.titleedittext);
		classtext = (TextView) findViewById(R.id.participant);
		endtime = (TextView) findViewById(R.id.endtime);
		// Starts as today's date, so the date picker has a date to parse as its initial selection.
		endtime.setText(DateUtils.dateToString(new Date()));

		dan = (RadioButton) findViewById(R.id.dan);

		addclassbto.setOnClickListener(this);
		endtime.setOnClickListener(this);

		fiveOption = (TextView) findViewById(R.id.threeItem);
		sixOption = (TextView) findViewById(R.id.fourItem);
		sevenOption = (TextView) findViewById(R.id.fiveItem);

		// titleContent is looked up with the same id as titleedittext, so both refer to the same
		// view.
		titleContent = (EditText) findViewById(R.id.titleedittext);
		oneContent = (EditText) findViewById(R.id.firstContent);
		twoContent = (EditText) findViewById(R.id.secondContent);
		threeContent = (EditText) findViewById(R.id.threeContent);

		fourContent = (EditText) findViewById(R.id.fourContent);
		fiveContent = (EditText) findViewById(R.id.fiveContent);

		addOptionsImage = (ImageView) findViewById(R.id.addOptionsImage);
		fiveDelBtn = (ImageView) findViewById(R.id.threeDelBtn);
		sixDelBtn = (ImageView) findViewById(R.id.fourDelBtn);
		sevenDelBtn = (ImageView) findViewById(R.id.fiveDelBtn);

		fiveDelBtn.setOnClickListener(this);
		sixDelBtn.setOnClickListener(this);
		sevenDelBtn.setOnClickListener(this);

		fiveItem = findViewById(R.id.voteFivethRow);
		sixItem = findViewById(R.id.voteSixthRow);
		sevenItem = findViewById(R.id.voteSevenhRow);
		eightItem = findViewById(R.id.voteEigthRow);

		fiveItem.setVisibility(View.GONE);
		sixItem.setVisibility(View.GONE);
		sevenItem.setVisibility(View.GONE);

		// Reveals the first hidden extra row, checking fiveItem, then sixItem, then sevenItem, and
		// relabels later visible rows so the numbering stays continuous. Example: with only
		// sevenItem shown, it reads 选项三; adding shows fiveItem as 选项三 and sevenItem becomes 选项四.
		// When all three rows are already visible, nothing happens.
		addOptionsImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (fiveItem.getVisibility() == View.GONE) {    //第三个选项后的控件是否显示，没显示
					fiveItem.setVisibility(View.VISIBLE);
					fiveOption.setText("选项三:");
					if (sixItem.getVisibility() == View.VISIBLE) {    				 //第4个选项控件是否显示，显示
						sixOption.setText("选项四:");
						if (sevenItem.getVisibility() == View.VISIBLE) {			//第5个选项控件是否显示，显示
							sevenOption.setText("选项五:");
							eightItem.setVisibility(View.GONE);				//则第6个选项控件隐藏
						}
					} else {
						if (sevenItem.getVisibility() == View.VISIBLE) {			//第5个选项控件是否显示，显示
							sevenOption.setText("选项四:");
						}
					}
				} else {
					if (sixItem.getVisibility() == View.GONE) {
						sixItem.setVisibility(View.VISIBLE);      						// 显示第四个选项控件
						sixOption.setText("选项四:");
						if (sevenItem.getVisibility() == View.VISIBLE) {
							sevenOption.setText("选项五:");
							eightItem.setVisibility(View.GONE);
						}
					} else {
						if (sevenItem.getVisibility() == View.GONE) {			//第五个选项控件是否显示，没显示
							sevenItem.setVisibility(View.VISIBLE);				//显示第5个选项内容
							sevenOption.setText("选项五:");
							eightItem.setVisibility(View.GONE);				//隐藏第6个选项控件
						}
					}
				}
			}
		});
	}

	/**
	 * OnClick
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addclass:
			addclass();
			break;
		case R.id.endtime:
			showDateLayoutOnClicked();
			break;
		// Hiding a row empties its option, so it is not sent, and relabels the rows after it so the
		// numbers have no gap. eightItem is shown again because at most two extra rows are left.
		case R.id.threeDelBtn:
			fiveItem.setVisibility(View.GONE);
			threeContent.setText("");
			if (sixItem.getVisibility() == View.VISIBLE) {
				sixOption.setText("选项三:");
				if (sevenItem.getVisibility() == View.VISIBLE) {
					sevenOption.setText("选项四:");
				}
			} else {
				if (sevenItem.getVisibility() == View.VISIBLE) {
					sevenOption.setText("选项三:");
				}
			}
			eightItem.setVisibility(View.VISIBLE);
			break;
		// fiveItem keeps its label; sevenItem becomes option four behind a visible fiveItem, or
		// option three without it.
		case R.id.fourDelBtn:
			sixItem.setVisibility(View.GONE);
			fourContent.setText("");
			if (fiveItem.getVisibility() == View.VISIBLE) {
				if (sevenItem.getVisibility() == View.VISIBLE) {
					sevenOption.setText("选项四:");
				}
			} else {
				if (sevenItem.getVisibility() == View.VISIBLE) {
					sevenOption.setText("选项三:");
				}
			}
			eightItem.setVisibility(View.VISIBLE);
			break;
		// The last extra row has no rows after it, so no labels change.
		case R.id.fiveDelBtn:
			sevenItem.setVisibility(View.GONE);
			fiveContent.setText("");
			eightItem.setVisibility(View.VISIBLE);

			break;
		}
	}

	/**
	 *日期选择器布局显示 
	 */
	private void showDateLayoutOnClicked() {
		View datepickView = LayoutInflater.from(this).inflate(R.layout.dailog_datepick, null);
		calendarView = (CalendarView) datepickView.findViewById(R.id.datepickView);

		// 设置最小时间
		Calendar calendar = Calendar.getInstance();
		// Sets the earliest selectable date to the same month and day one year earlier, keeping
		// the current time of day.
		calendar.set(calendar.get(Calendar.YEAR) - 1, calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
		calendarView.setMinDate(calendar.getTime().getTime());

		// 设置当前选中时间
		calendarView.setDate(DateUtils.stringToDate(endtime.getText().toString()).getTime());

		CustomDailog.Builder b = new CustomDailog.Builder(this)
				.setTitle("选择时间")
				.setContentView(datepickView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Calendar calendar = Calendar.getInstance();
						// Reads the picked date from the calendar view and writes it back as text,
						// which sendVoteMethod later sends as the end time.
						Date date = new Date(calendarView.getDate());
						calendar.setTime(date);

						String time = DateUtils.dateToString(date);
						int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
						ZBLog.e(TAG, time);

						endtime.setText(time);
						dialog.dismiss();
					}
				})
				.setNegiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		b.create().show();
	}

	/**
	 *发布班级选择跳转界面 
	 */
	private void addclass() {
		// Request code 0 is the one onActivityResult checks for.
		Intent it = new Intent(this, PickerVoteClassActivity.class);
		startActivityForResult(it, 0);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK) {
			// Cleared only when a new selection comes back; a cancelled pick keeps the classes shown.
			listclassid = "";

			String show = "";
			// The result extra is a raw HashMap. Keys become the shown names and values become the
			// ids, both taken in one iteration so their positions match; for example, {A=11, B=12}
			// gives "A,B" and "11,12". The map needs at least one entry, since trimming the last
			// comma of an empty string throws.
			reciverMap = (HashMap) data.getExtras().get("result");

			Iterator it = reciverMap.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next().toString();
				show += key + ",";
				ZBLog.e("Picker", key);
				listclassid += reciverMap.get(key) + ",";
			}
			listclassid = listclassid.substring(0, listclassid.length() - 1);
			ZBLog.e(TAG, "listclassid = " + listclassid);
			classtext.setText(show.substring(0, show.length() - 1));

		}
	}

	@Override
	public void parserCompleteSuccess(Object object) {
		LoadDialog.dissPressbar();
		AnalysisUtils.onEvent(this, "sendVote");
		AppMsgUtils.showConfirm(this, "发送成功");
		// The broadcast and finish run one second later, leaving the confirmation visible; the
		// send button stays disabled meanwhile.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent it = new Intent("com.dalvedor.jspackage.VOTEBROADCAST");
				sendBroadcast(it);

				finish();
				overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
			}
		}, 1000);
	}

	@Override
	public void parserCompleteFail(int whichFail) {
		LoadDialog.dissPressbar();
		// Re-enables the send button that was disabled on confirm, so the user can try again.
		navNewRightBtn.setEnabled(true);
		AppMsgUtils.showAlert(this, getString(R.string.error_alert_string));
	}
}
