/*
 * Shows the school contact list as an expandable list of sections with child entries. Tapping an
 * entry offers to call or text its phone number. SchoolDataManager supplies the section list that
 * the adapter is built on and that the child-click handler indexes by group and child position.
 * loadSchoolData requests department and class data separately and refreshes the adapter when
 * either request succeeds.
 */
package com.dalvedor.fspackage.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.ContactExpandAdapter;
import com.dalvedor.fspackage.data.service.SchoolDataManager;
import com.dalvedor.fspackage.entity.ChildItemEntity;
import com.dalvedor.fspackage.entity.SectionEntity;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.Common;
import com.dalvedor.fspackage.utils.LoadDialog;

public class ContactsActivity extends BaseSunshineActivity implements OnClickListener {

	private ContactExpandAdapter mExpandAdapter;
	private ExpandableListView mExpandListView;
	
	private SchoolDataManager dataMaanger; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.activity_contacts);

		dataMaanger = new SchoolDataManager(app);
		mExpandAdapter = new ContactExpandAdapter(dataMaanger.getSectionArrays(),this);
		mExpandListView = (ExpandableListView) findViewById(R.id.contact_expand_listview);
		mExpandListView.setAdapter(mExpandAdapter);
		mExpandListView.setVisibility(View.VISIBLE);
		mExpandListView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
				// Reads the entry from the manager's current section list by the clicked group and
				// child positions, so that list must match what the adapter displays.
				SectionEntity sectionEntity = dataMaanger.getSectionArrays().get(groupPosition);
				ChildItemEntity childEntity = sectionEntity.getChildItemList().get(childPosition);
				String phone = childEntity.getPhone();
				// A missing or empty phone number only shows an alert; no call or SMS dialog
				// opens.
				if (phone == null || phone.length() == 0) {
					AppMsgUtils.showAlert(ContactsActivity.this, "未提供联系号码");
				} else {
					contactsUser(phone);
				}
				// Returning true marks the child click as handled.
				return true;
			}
		});
		loadSchoolData();
	}

	private void contactsUser(final String phone) {
		new AlertDialog.Builder(this)
				.setItems(new String[] { "拨打电话", "发送短信" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int pos) {
								// Item 0 ("拨打电话") dials the number; the only other item ("发送短信")
								// sends an SMS.
								if (pos == 0) {
									Common.dail(ContactsActivity.this, phone);
								} else {
									Common.sendSMS(ContactsActivity.this, phone);
								}
							}
						}).show();
	}
	
	private void loadSchoolData() {
		// One progress bar covers two independent requests, and each callback dismisses it. It
		// therefore closes when the first request finishes, even if the other is still running.
		LoadDialog.showPressbar(this);
		dataMaanger.getSchoolDeptData(new DataParserComplete() {
			@Override
			public void parserCompleteSuccess(Object object) {
				LoadDialog.dissPressbar();
				mExpandAdapter.notifyDataSetChanged();
			}
			@Override
			public void parserCompleteFail(int status) {
				LoadDialog.dissPressbar();
			}
		});
		
		
		// Runs alongside the department request above; either success refreshes the list, so
		// sections can appear in two steps.
		dataMaanger.getSchoolClassData(new DataParserComplete() {
			@Override
			public void parserCompleteSuccess(Object object) {
				LoadDialog.dissPressbar();
				mExpandAdapter.notifyDataSetChanged();
			}
			@Override
			public void parserCompleteFail(int status) {
				LoadDialog.dissPressbar();
			}
		});
		
	}

	private void initActionBar() {
		navTitleText.setText("通讯录");
		navLeftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactsActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		navRightBtn.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
	}
}
