/*
 * Shows one vote's options, records the user's picks, and submits them, or lets the vote's
 * publisher delete it instead. The Votes object passed in the intent decides the mode: a publisher
 * gets a delete button, anyone else gets a vote button that sends the ids held in checkOptionId.
 * Options arrive through MinorModuleManager into LoadResponse, which refills and sorts
 * optionsList, the list the adapter displays. A successful vote locks further selection, reloads
 * the options after a delay and sends a broadcast. A successful delete posts an EventBus event and
 * closes the screen.
 */
package com.dalvedor.fspackage.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.VotingListAdapter;
import com.dalvedor.fspackage.api.manager.MinorModuleManager;
import com.dalvedor.fspackage.customui.DialogButtonClicked;
import com.dalvedor.fspackage.entity.VoteDetail;
import com.dalvedor.fspackage.entity.Votes;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.VoteOptionsComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simple.eventbus.EventBus;

public class VotingActivity extends BaseSunshineActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = "VotingFragment";

	private VotingListAdapter votingListAdapter;

	private List<VoteDetail> optionsList;

	private List<String> checkOptionId;

	private ListView optionList;

	private Votes currentVotes;

	private boolean navRightBtnShow;

	private boolean voted;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_voting);
		// This must run before initActionBar, which reads currentVotes.isUserPublic(). The intent
		// must carry a "votes" extra.
		currentVotes = (Votes) getIntent().getExtras().getSerializable("votes");
		initActionBar();
		optionsList = new ArrayList<VoteDetail>();
		checkOptionId = new ArrayList<String>();
		navRightBtnShow = false;

		navTitleText.setText("投票详情");

		optionList = (ListView) findViewById(R.id.votingListView);
		optionList.setEmptyView(findViewById(android.R.id.empty));

		// The adapter shares optionsList, so later changes to the list only need
		// notifyDataSetChanged().
		votingListAdapter = new VotingListAdapter(this, optionsList,
				currentVotes);
		optionList.setAdapter(votingListAdapter);
		optionList.setOnItemClickListener(this);
		loadDetalisData();
	}

	private void initActionBar() {
		navTitleText.setText("投票详情");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VotingActivity.this.finish();
				VotingActivity.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_right_out);
			}
		});
		// The publisher gets a delete action on the right button and cannot vote, which
		// onItemClick enforces as well.
		if (currentVotes.isUserPublic()) {
			navRightText.setText("删除");
			navRightText.setVisibility(View.VISIBLE);
			navRightText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteVote();
				}
			});
		} else {
			navRightText.setText("投票");
			navRightText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (currentVotes.getType() == 1) { // 单选
						// With no option picked, a tap on the button does nothing here.
						if (checkOptionId.size() > 0) {
							String optionID = checkOptionId.get(0);
							postVote(optionID);
						}
					} else { // 多选
						if (checkOptionId.size() == 0) {
							AppMsgUtils.showAlert(VotingActivity.this,
									"请选择你支持的选项");
						} else {
							String optionid = "";
							// Joins the ids with commas and trims the trailing one: ids "a" and
							// "b" give "a,b," and then "a,b". The size check above keeps substring
							// from seeing an empty string.
							for (int i = 0; i < checkOptionId.size(); i++) {
								optionid += checkOptionId.get(i) + ",";
							}
							optionid = optionid.substring(0, optionid.length() - 1);
							postVote(optionid);
						}
					}
				}
			});
		}
	}

	private void loadDetalisData() {
		MinorModuleManager.voteOptionDetalis(app, votingListAdapter,
				currentVotes.getVotedID(), new LoadResponse());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row 0 is the vote header, so option rows are offset by one. Position 3 maps to
		// optionsList.get(2).
		if (position == 0) { // 如果点击的是第一项（投票主题）则什么都不做
		} else {
			// Selection is allowed only when this screen has not voted, getYesorno() is not "1"
			// (case ignored), and the user is not the publisher.
			if (!voted && !currentVotes.getYesorno().equalsIgnoreCase("1")
					&& !currentVotes.isUserPublic()) {
				VoteDetail voteDetail = optionsList.get(position - 1);
				if (currentVotes.getType() == 1) {
					// Single choice replaces any earlier pick, so checkOptionId never holds more
					// than one id.
					checkOptionId.clear();
					checkOptionId.add(voteDetail.getOptionid());
					votingListAdapter.setSelectedIndex(position);
					navRightText.setVisibility(View.VISIBLE);
					navRightBtnShow = true;
				} else {
					// A second tap on an option removes it. The adapter's select array stores the
					// row position as a string, so the same string is removed.
					if (checkOptionId.contains(voteDetail.getOptionid())) {
						checkOptionId.remove(voteDetail.getOptionid());
						votingListAdapter.getSelectArrays().remove(
								"" + position);
					} else {
						checkOptionId.add(voteDetail.getOptionid());
						votingListAdapter.getSelectArrays().add("" + position);
					}
					votingListAdapter.notifyDataSetChanged();
					// The vote button stays visible only while at least one option is picked.
					if (checkOptionId.size() > 0) {
						navRightText.setVisibility(View.VISIBLE);
						navRightBtnShow = true;
					} else {
						navRightText.setVisibility(View.GONE);
						navRightBtnShow = false;
					}
				}
			}
		}
	}

	/**
	 * 加载投票选项
	 */
	public class LoadResponse implements DataParserComplete {

		@Override
		public void parserCompleteSuccess(Object object) {
			// Clearing first makes the reload after voting replace the rows instead of appending
			// duplicates.
			optionsList.clear();
			@SuppressWarnings("unchecked")
			List<VoteDetail> tempDetalis = (List<VoteDetail>) object;
			optionsList.addAll(tempDetalis);
			Collections.sort(optionsList, new VoteOptionsComparator());
			votingListAdapter.notifyDataSetChanged();
		}

		@Override
		public void parserCompleteFail(int status) {
			AppMsgUtils.showAlert(VotingActivity.this,
					getString(R.string.error_alert_string));
		}
	}

	public void postVote(String optionid) {
		LoadDialog.showPressbar(this, "正在提交投票！");
		MinorModuleManager.postVote(app, currentVotes.getVotedID(), optionid,
				new PostVoteImp());

	}

	public class PostVoteImp implements DataParserComplete {
		@Override
		public void parserCompleteSuccess(Object object) {
			LoadDialog.dissPressbar();
			// The reply must be an Integer. A 1 or a 0 shows a message, any other value shows
			// none, but the screen locks either way.
			int result = (Integer) object;
			if (result == 1) {
				AppMsgUtils.showConfirm(VotingActivity.this, "投票成功");
			} else if (result == 0) {
				AppMsgUtils.showInfo(VotingActivity.this, "你已经投过票了");
			}
			navRightText.setVisibility(View.GONE);
			navRightBtnShow = false;
			// Both the adapter and the local flag are marked voted, so rows render as voted and
			// onItemClick ignores further taps.
			votingListAdapter.setVoted(true);
			voted = true;
			// After 500 ms the options are fetched again and a broadcast with this action is sent.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loadDetalisData(); // 重新查询一遍
					Intent voteSuccessIntent = new Intent(
							"com.dalvedor.jspackage.VOTESUCCESSBROADCAST");
					VotingActivity.this.sendBroadcast(voteSuccessIntent);
				}
			}, 500);
		}

		@Override
		public void parserCompleteFail(int status) {
			LoadDialog.dissPressbar();
			AppMsgUtils.showAlert(VotingActivity.this,
					getString(R.string.error_alert_string));
		}
	}

	public void deleteVote() {
		app.showDialog(this, getString(R.string.system_hint), "确定删除此投票？",
				"删除", "取消", true, new DialogButtonClicked() {
					@Override
					public void DialogButtonClicked(Dialog dialog, int tag) {
						dialog.dismiss();
						// Only tag 1 starts the deletion. Other tags just close the dialog.
						switch (tag) {
						case 1:
							// Disabling the button blocks repeated delete requests while one is
							// running. The failure path enables it again.
							navRightText.setEnabled(false);
							LoadDialog.showPressbar(VotingActivity.this,
									"删除中...");
							MinorModuleManager.deleteVote(app, currentVotes.getVotedID(),
									new DataParserComplete() {
										@Override
										public void parserCompleteSuccess(Object object) {
											// Posts the deleted Votes with the tag
											// "delete_vote_success", then closes the screen after
											// 1000 ms.
											EventBus.getDefault().post(currentVotes, "delete_vote_success");
											new Handler().postDelayed(new Runnable() {
														@Override
														public void run() {
															VotingActivity.this
																	.finish();
															VotingActivity.this
																	.overridePendingTransition(
																			R.anim.push_up_in,
																			R.anim.push_down_out);
														}
													}, 1000);
										}

										@Override
										public void parserCompleteFail(int status) {
											AppMsgUtils.showAlert(VotingActivity.this,
													"删除失败，请稍后再试！");
											LoadDialog.dissPressbar();
											navRightText.setEnabled(true);
										}
									});
						}
					}
				});
	}

}
