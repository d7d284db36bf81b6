/*
 * Shows five fixed report categories as a single-choice list and sends the chosen one as a report.
 * The categories are built before the adapter is created, because the adapter displays that same
 * list. Tapping a row checks it and unchecks the others. The submit button turns the checked row
 * into a numeric type and sends it to ShareManager.report with the sid and classify taken from the
 * intent. The success callback shows a thank-you message and closes the screen one second later.
 */
package com.dalvedor.fspackage.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.ReportAdapter;
import com.dalvedor.fspackage.api.manager.ShareManager;
import com.dalvedor.fspackage.entity.Report;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;

import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends BaseSunshineActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, DataParserComplete {
    private ListView report_list;
    private ReportAdapter reportAdapter;
    private List<Report> reports;
    private Button report_bto;
    /**
     * Read from the "classify" intent extra, defaulting to 0 when absent; it is passed through
     * unchanged to the report request.
     */
    private int classify;
    private String sid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.activity_report);
        // Must run before the adapter is constructed below, since the adapter is handed this list.
        initRepotData();
        sid = getIntent().getStringExtra("sid");
        classify = getIntent().getIntExtra("classify", 0);
        report_list = (ListView) findViewById(R.id.report_list);
        reportAdapter = new ReportAdapter(this, reports);
        report_list.setAdapter(reportAdapter);
        report_list.setOnItemClickListener(this);
        report_bto = (Button) findViewById(R.id.report_bto);
        report_bto.setOnClickListener(this);
    }

    /**
     * The order of the entries defines the type that gets sent: the first entry is type 0 and the
     * fifth is type 4.
     */
    private void initRepotData() {
        reports = new ArrayList<Report>();
        reports.add(new Report("色情", false));
        reports.add(new Report("广告", false));
        reports.add(new Report("反动", false));
        reports.add(new Report("暴力", false));
        reports.add(new Report("其他", false));
    }

    private void initActionBar() {
        navTitleText.setText("举报");
        navLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Keeps at most one row checked; for example, tapping position 2 sets index 2 to true and
        // indexes 0, 1, 3 and 4 to false.
        for (int i = 0; i < reports.size(); i++) {
            if (i == position) {
                reports.get(i).setCheck(true);
            } else {
                reports.get(i).setCheck(false);
            }
        }
        reportAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // -1 means nothing is checked; otherwise the loop takes the first checked index, which
        // onItemClick keeps unique.
        int type = -1;
        for (int i = 0; i < reports.size(); i++) {
            if (reports.get(i).isCheck()) {
                type = i;
                break;
            }
        }
        if (type == -1) {
            AppMsgUtils.showAlert(this, "请选择举报类型！");
        } else {
            ShareManager.report(app, classify, sid, type, this);
        }
    }

    @Override
    public void parserCompleteSuccess(Object object) {
        AppMsgUtils.showConfirm(this, "感谢你的举报,我们将为营造更好的网络环境而努力!");
        // The delay keeps the confirmation on screen for 1000 ms before the activity finishes.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
            }
        },1000);
    }

    @Override
    public void parserCompleteFail(int status) {

    }
}
