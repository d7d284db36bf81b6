/*
 * Lets the user pick students from one class and hands them back to the calling screen. On
 * creation it fills the class list, selects the first class, shows that class's locally stored
 * students sorted by PinyinComparator, then asks ModuleParseManager for the same class and merges
 * the reply in parserCompleteSuccess. A grid tap changes three pieces of state together: the
 * adapter's selection list, the Student's checked flag and selData. Picking another class from the
 * popup reloads the students and, after a confirmation when students are already chosen, clears
 * the selection. The right action-bar button returns selData and the current class id with result
 * code 20.
 */
package com.dalvedor.fspackage.activity;

import com.dalvedor.fspackage.app.Constant;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.GridViewAdapter;
import com.dalvedor.fspackage.adapter.PopupListAdapter;
import com.dalvedor.fspackage.api.manager.ModuleParseManager;
import com.dalvedor.fspackage.customui.DialogButtonClicked;
import com.dalvedor.fspackage.customui.PopupListViewOnItemOnClicked;
import com.dalvedor.fspackage.customui.PopupListWindow;
import com.dalvedor.fspackage.dbmanager.LoadingStudentDataPersistence;
import com.dalvedor.fspackage.entity.Party;
import com.dalvedor.fspackage.entity.Student;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.ClassDataUtils;
import com.dalvedor.fspackage.utils.HelpBind;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.PinyinComparator;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddPerformanceStudentsActivity extends BaseNewActivity implements View.OnClickListener,
        PopupListViewOnItemOnClicked, DataParserComplete {

    private static final String TAG = "AddStudentsActivity";

    /**
     * cid and cname are parallel lists filled together by ClassDataUtils.getClassData, so index i
     * in one belongs to index i in the other.
     */
    private List<String> cid;
    private List<String> cname;
    /**
     * Popup labels, copied from cname once in loadClassData, so a popup position also indexes cid
     * and cname.
     */
    private List<String> filterdata;
    /**
     * The grid adapter is built over this same list object, so clear/addAll followed by
     * notifyDataSetChanged is enough to refresh the grid.
     */
    private List<Student> studata;

    private PopupListAdapter filterAdapter;

    /**
     * These two keep their initial values when loadClassData finds no class.
     */
    private String currClassName = "";
    private String currClassId = "";
    private LinearLayout loadclassLin;
    private TextView classname;
    private GridView grid;
    private GridViewAdapter stuadapter;

    /**
     * Rebuilt on every grid tap, but added to selData only when the tap selects the student.
     */
    private Party party;
    /**
     * Students chosen so far, in tap order; an entry is removed by matching the student id.
     */
    private List<Party> selData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.activity_addstudents);
        // Must run before the listener and adapter calls below, because it creates loadclassLin,
        // grid and both adapters.
        initWidget();
        loadclassLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is passed as the listener, so the chosen row comes back through
                // popupListItemOnSelected.
                PopupListWindow.ShowWindow(AddPerformanceStudentsActivity.this, v, filterAdapter,
                        AddPerformanceStudentsActivity.this);
            }
        });
        grid.setAdapter(stuadapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            /**
             * 切换学生的选中状态并同步已选列表
             */
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                // The adapter keys its selection by grid position as a string; tapping the third
                // cell toggles "2".
                if (stuadapter.getSelectLists().contains(position + "")) {
                    stuadapter.getSelectLists().remove(position + "");
                } else {
                    stuadapter.getSelectLists().add(position + "");
                }
                stuadapter.notifyDataSetChanged();
                // Built before branching from the tapped student's id and name.
                party = new Party(studata.get(position).getId(), studata.get(position).getName());
                // The Student's own checked flag, not the adapter list, decides whether selData
                // gains or loses an entry.
                if (studata.get(position).isCheak() == true) {
                    studata.get(position).setCheak(false);
                    // Only the first Party with the same id is removed; the loop stops there.
                    for (int i = 0; i < selData.size(); i++) {
                        if (selData.get(i).getId().equals(studata.get(position).getId())) {
                            selData.remove(i);
                            break;
                        }
                    }
                } else {
                    selData.add(party);
                    studata.get(position).setCheak(true);
                    ZBLog.e(TAG, "" + selData.size());
                }
            }

        });
        // Starts the first load, which needs the widgets and listeners set up above.
        loadClassData();
    }

    private void initActionBar() {
        navNewTitleText.setText("选择学生");
        navNewLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without setting a result.
                AddPerformanceStudentsActivity.this.finish();
                AddPerformanceStudentsActivity.this.overridePendingTransition(R.anim.push_up_in,
                        R.anim.push_down_out);
            }
        });
        navNewRightBtn.setText("确定");
        navNewRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // With nothing chosen the activity finishes without setResult, so the caller gets
                // the default canceled result.
                if (0 == selData.size()) {
                    finish();
                } else {
                    // HelpBind wraps selData so the list travels as one Serializable under
                    // "listdata"; the class id goes as the "classid" extra and the result code is
                    // 20.
                    HelpBind st = new HelpBind(selData);
                    Bundle b = new Bundle();
                    b.putSerializable("listdata", st);
                    Intent mIntent = new Intent();
                    mIntent.putExtras(b);
                    mIntent.putExtra("classid", currClassId);
                    setResult(20, mIntent);
                    finish();
                }

            }
        });
    }
    public void initWidget(){
        loadclassLin = (LinearLayout) findViewById(R.id.loadclasslin);
        classname = (TextView) findViewById(R.id.classname);
        cid = new ArrayList<String>();
        cname = new ArrayList<String>();
        filterdata = new ArrayList<String>();

        studata = new ArrayList<Student>();
        selData = new ArrayList<Party>();

        grid = (GridView) findViewById(R.id.gride);
        stuadapter = new GridViewAdapter(app, this, studata, imageLoader, animateFirstListener, options);

        filterAdapter = new PopupListAdapter(this, filterdata);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * @Description：加载班级数据
     */
    public void loadClassData() {
        // Fills cid and cname.
        ClassDataUtils.getClassData(app, cid, cname);
        filterdata.addAll(cname);
        // With no class nothing is loaded and the class label stays as it is.
        if (cid.size() > 0) {
            currClassName = cname.get(0);
            currClassId = cid.get(0);
            classname.setText(currClassName);
            loadClassStudent(currClassId, currClassName);
            filterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * @Description：加载学生数据
     */
    private void loadClassStudent(String classid, String classname) {
        // Local students are shown first, for the current user and class; the network request then
        // adds to the same list.
        studata.clear();
        studata.addAll(LoadingStudentDataPersistence.selectAllStudent(this, app.getUser_2().getUserid(),
                classid));
        Collections.sort(studata, new PinyinComparator());
        stuadapter.notifyDataSetChanged();
        loadIntnetData(classid, classname);
    }

    /**
     * @Description：加载网络数据
     */
    private void loadIntnetData(String classid, String classname) {
        LoadDialog.showPressbar(AddPerformanceStudentsActivity.this);
        // This activity is the callback; both parserCompleteSuccess and parserCompleteFail hide
        // the progress bar shown above.
        ModuleParseManager.loadClassStudent(app, classid, classname, this);
    }

    @Override
    public void popupListItemOnSelected(final int position) {
        // Three cases: another class while students are selected asks first; the same class while
        // students are selected does nothing; anything else switches at once. With two students
        // chosen in class A, picking A does nothing and picking B opens the dialog.
        if ( !currClassName.equals(filterdata.get(position)) && selData.size()>0) {
            app.showDialog(AddPerformanceStudentsActivity.this, "温馨提示", "换班将需要重新选中学生", "确定", "取消", true,
                    new DialogButtonClicked() {
                @Override
                public void DialogButtonClicked(Dialog dialog, int buttonIndex) {
                    // OK switches the class, reloads its students and clears both selection lists;
                    // the other button keeps everything as it was.
                    if (buttonIndex == Constant.DIALOG_BUTTON_OK) {
                        currClassName = cname.get(position);
                        currClassId = cid.get(position);
                        classname.setText(currClassName);
                        loadClassStudent(currClassId, currClassName);
                        selData.clear();
                        stuadapter.getSelectLists().clear();
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                    }
                }
            });

        } else if ( currClassName.equals(filterdata.get(position))&& selData.size()>0 ) {

        } else {
            // No selection can be lost here, so the class is reloaded directly; picking the
            // current class with nothing selected also reloads it.
            currClassName = cname.get(position);
            currClassId = cid.get(position);
            loadClassStudent(currClassId, currClassName);
            classname.setText(currClassName);
        }
    }

    @Override
    public void parserCompleteSuccess(Object object) {
        LoadDialog.dissPressbar();
        @SuppressWarnings("unchecked")
        ArrayList<Student> arrayLists = (ArrayList<Student>) object;
        // Network students are appended only when studata does not already contain them by
        // Student.equals, so local entries stay, and the merged list is sorted again.
        for (Student student : arrayLists) {
            if (!studata.contains((student)))
                studata.add(student);
        }
        Collections.sort(studata, new PinyinComparator());
        stuadapter.notifyDataSetChanged();

    }

    @Override
    public void parserCompleteFail(int status) {
        // On failure only the progress bar goes away; the local students stay on screen.
        LoadDialog.dissPressbar();

    }
}
