/*
 * Test screen that maps an integer "item" extra to a server endpoint path and requests it once
 * through NetworkDataEngine with a fixed "code" parameter. It then prints the returned JSON as raw
 * text. The activity is its own ResponseCompleted callback, and it reports resume and pause to
 * Umeng's MobclickAgent.
 */
package com.dalvedor.fspackage.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.network.utils.NetworkDataEngine;
import com.dalvedor.fspackage.network.utils.ResponseCompleted;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class TestDetailActivity extends Activity implements ResponseCompleted {

	private TextView showResultText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_detail);
		// The launching intent must carry extras; a missing "item" key reads as 0 and so requests
		// article/column?.
		int item = getIntent().getExtras().getInt("item");
		showResultText = (TextView)findViewById(R.id.showResultText);
		
		// 根据所选项目确定要请求的接口
		String url = "";
		// Several items share a path: 1 and 2 both map to article/content?, and 25 and 26 to
		// contact/sdetail?. Any value outside 0 to 29 keeps url at its initial value.
		switch (item) {
			case 0:  //获取首页信息数据
				url = "article/column?";
				break;
			case 1:
				url = "article/content?";
				break;
			case 2:
				url = "article/content?";
				break;
			case 3:  //投票列表
				url = "vote/list?";
				break;
			case 4:  //投票详情
				url = "vote/detail?";
				break;
			case 5:  //读邮件列表
				url = "mail/list?";
				break;
			case 6:  //读邮件详情
				url = "/mail/detail?";
				break;
			case 7:
				url = "teacher/?";
				break;
			case 8:  //短信信息列表
				url = "message/list?";
				break;
			case 9:  //短信详情
				url = "message/content?";
				break;
			case 10:
				url = "plan/?";
				break;
			case 11:
				url = "schedule/?";
				break;
			case 12:  //工资获取月份
				url = "/wage/month?";
				break;
			case 13:  //工资详情
				url = "wage/detail?";
				break;
			case 14:  //考勤查询
				url = "att/teach?";
				break;
			case 15:  //考勤查询
				url = "att/stu?";
				break;
			case 16:
				url = "att/clist?";
				break;
			case 17:
				url = "att/stulist?";
				break;
			case 18:
				url = "work/tlist?";
				break;
			case 19:  //学生作业列表
				url = "work/slist?";
				break;
			case 20:  //考试名称
				url = "exam/elist?";
				break;
			case 21:  //获取班级列表
				url = "exam/clist?";
				break;
			case 22:  //获取学生列表
				url = "exam/slist?";
				break;
			case 23:  //获取班级列表
				url = "per/clist?";
				break;
			case 24:  //获取学生列表
				url = "per/stulist?";
				break;
			case 25:  //获取学生个人信息
				url = "contact/sdetail?";
				break;
			case 26:
				url = "contact/sdetail?";
				break;
			case 27:  //获取教师信息
				url = "contact/tdetail?";
				break;
			case 28:
				url = "contact/slist?";
				break;
			case 29:  //获取教师列表信息
				url = "contact/tlist?";
				break;
			default:
				break;
			}
		// Sent from onCreate, so each new instance fetches once; the result arrives in
		// onResponseResult on this activity.
		NetworkDataEngine.getDataFromServer(this, url, new RequestParams("code","1000"),this);
	}

	@Override
	public void onResponseResult(JSONObject response) {
		// A null response is ignored, leaving the text view as laid out.
		if (response !=null) {
			showResultText.setText(response.toString());
		}
	}
	
	@Override
	public void onResume() {
	  super.onResume();
	  // Paired with onPause so the analytics session covers exactly the time this screen is in the
	  // foreground.
	  MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
	  super.onPause();
	  MobclickAgent.onPause(this);
	}
}
