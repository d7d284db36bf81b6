package com.dalvedor.fspackage.activity;

import android.os.Bundle;
import android.view.View;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.fragment.VoteFragment;

/**
 * 功能：调查投票（家长端，及投票推送的会话）
 * Hosts the online vote list (VoteFragment: vote/list, tap to vote in VotingActivity). Unlike
 * TeacherVoteActivity there is no management tab and no button to start a vote.
 */
public class VoteActivity extends BaseSunshineActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent_vote);
		initActionBar();
		// Added only on a fresh start; after a recreation the fragment manager restores it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.voteContainer, VoteFragment.newInstance())
					.commit();
		}
	}

	private void initActionBar() {
		navTitleText.setText("调查投票");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});
	}
}
