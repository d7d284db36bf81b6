/*
 * Lists the class-space posts of one class, chosen from the "classes" extra, in a pull-to-refresh
 * list. Pages come from ClassSpaceManager.loadClassSpaceList and arrive through
 * parserCompleteSuccess/parserCompleteFail, which merge the results into classSpaces or roll back
 * the page counter. Pulling from the end loads the next page; pulling from the start, switching
 * class, or a CLASSSPACE_LIST_DATA_CHANGE broadcast reloads page 1. Likes go through a local
 * "already liked" check before the server call. Deletions published on EventBus remove the
 * matching post. The receiver and the EventBus subscription are registered in onCreate and
 * released in onDestroy.
 */
package com.dalvedor.fspackage.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.ClassDialogListAdapter;
import com.dalvedor.fspackage.adapter.ClassHomePageListAdapter;
import com.dalvedor.fspackage.api.manager.ClassSpaceManager;
import com.dalvedor.fspackage.dbmanager.ClassSpacePersistence;
import com.dalvedor.fspackage.dbmanager.SupportPersistence;
import com.dalvedor.fspackage.entity.ClassSpace;
import com.dalvedor.fspackage.entity.Support;
import com.dalvedor.fspackage.entity.TeachClassEntity;
import com.dalvedor.fspackage.listener.ClassHomeListener;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ClassSpaceTimeComparator;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.RegisterBroadCastUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ClassHomePageActivity extends BaseSunshineActivity
        implements AdapterView.OnItemClickListener,PullToRefreshBase.OnPullEventListener<ListView>,ClassHomeListener,DataParserComplete{

    private ClassHomePageListAdapter adapter;
    private PullToRefreshListView classspace_list;
    private ArrayList<TeachClassEntity> classEntities;
    private List<ClassSpace> classSpaces;
    private TeachClassEntity currentClass = null;
    private ClassDialogListAdapter listAdapter;
    /**
     * Highest page requested through pulls from the end; it only moves back when that page fails
     * to load.
     */
    private int pageIndex;
    /**
     * Page of the most recent request, kept so parserCompleteFail knows which page failed.
     */
    private int loadingPage;
    /**
     * Last state seen by onPullEvent, used to tell a real release from other RESET transitions.
     */
    private PullToRefreshBase.State lastPullState;

    BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ZBLog.e("ClassHomePageActivity", "接收到"+intent.getAction()+"广播");
            // Reloads page 1 and merges it into the current list, so pages already loaded stay.
            loadClassSpaceData(1);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_homepage);

        EventBus.getDefault().register(this);
        RegisterBroadCastUtils.registerMyReceiver(this,
                "com.dalvedor.fspackage.CLASSSPACE_LIST_DATA_CHANGE", myReceiver);

        classEntities = (ArrayList<TeachClassEntity>)getIntent().getSerializableExtra("classes");

        // The "classes" extra must hold at least one class, otherwise get(0) throws. The first
        // class is shown initially.
        currentClass = classEntities.get(0);
        listAdapter = new ClassDialogListAdapter(this, classEntities);
        initActionBar();

        View headerView = LayoutInflater.from(this).inflate(R.layout.class_home_header,null,false);
        classspace_list = (PullToRefreshListView) findViewById(R.id.classspace_list);
        // The header is added as non-selectable and shifts every data row's list position, which
        // onItemClick compensates for.
        classspace_list.getRefreshableView().addHeaderView(headerView,null,false);
        classSpaces = new ArrayList<ClassSpace>();
        adapter = new ClassHomePageListAdapter(this,app.getUser_2().getUserid(),classSpaces,imageLoader,this);
        classspace_list.setAdapter(adapter);
        classspace_list.setEmptyView(findViewById(android.R.id.empty));
        classspace_list.setOnItemClickListener(this);
        classspace_list.setOnPullEventListener(this);

        pageIndex = 1;
        loadClassSpaceData(pageIndex);
    }

    private void loadClassSpaceData(int page){
        // The date sent is fixed, so paging relies on the page number alone.
        String lastDate = "1900-01-01";
        loadingPage = page;
        LoadDialog.showPressbar(this, "加载中...");
        ClassSpaceManager.loadClassSpaceList(app,currentClass.getClassid(),lastDate, page,this);
    }

    private void initActionBar() {
        // The class picker is only offered when there is more than one class. With a single class
        // a plain title is shown.
        if (classEntities.size() > 1) {
            downArrowTitle.setVisibility(View.VISIBLE);
            navTitleText.setVisibility(View.GONE);
            downArrowTitle.setText(currentClass.getClassName());
            downArrowTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(ClassHomePageActivity.this)
                            .setTitle("选择班级")
                            .setAdapter(listAdapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // listAdapter was built from classEntities, so the dialog
                                    // index maps directly to a class.
                                    TeachClassEntity classEntity = classEntities.get(i);
                                    currentClass = classEntity;
                                    downArrowTitle.setText(classEntity.getClassName());

                                    // Clearing before the reload stops the merge in
                                    // parserCompleteSuccess from mixing posts of the old class
                                    // with the new one. pageIndex restarts at 1 for the new class.
                                    classSpaces.clear();
                                    adapter.notifyDataSetChanged();
                                    pageIndex = 1;
                                    loadClassSpaceData(1);
                                }
                            }).show();
                }
            });
        } else {
            downArrowTitle.setVisibility(View.GONE);
            navTitleText.setVisibility(View.VISIBLE);
            navTitleText.setText(currentClass.getClassName());
        }

        navLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                ClassHomePageActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        });

        navRightBtn.setVisibility(View.VISIBLE);
        navRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ClassHomePageActivity.this,NewClassSpaceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The new post is tied to the class currently shown.
                intent.putExtra("cid",currentClass.getClassid());
                startActivity(intent);
                overridePendingTransition(R.anim.push_up_in,R.anim.push_down_out);
            }
        });
    }

    @Override
    public void parserCompleteSuccess(Object object) {
        LoadDialog.dissPressbar();
        // Merges rather than replaces: posts already present (by ClassSpace.equals) are
        // overwritten in place, new ones are appended, and nothing is removed. A page-1 reload
        // therefore updates the list without dropping later pages. Re-sorting afterwards keeps
        // order independent of arrival order.
        List<ClassSpace> tempData = (List<ClassSpace>)object;

        for (int i=0;i<tempData.size();i++){
            ClassSpace classSpace = tempData.get(i);
            if(!classSpaces.contains(classSpace)){
                classSpaces.add(classSpace);
            }else{
                int index = classSpaces.indexOf(classSpace);
                classSpaces.set(index,classSpace);
            }
        }
        Collections.sort(classSpaces,new ClassSpaceTimeComparator());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void parserCompleteFail(int status) {
        LoadDialog.dissPressbar();
        // Only a failed next-page request rolls the counter back. For example, pageIndex 3 and
        // loadingPage 3 gives pageIndex 2, so the next pull from the end asks for page 3 again.
        // Failed page-1 reloads leave it unchanged.
        if(loadingPage > 1 && loadingPage == pageIndex){
            pageIndex--;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position counts two rows ahead of the data, so position 2 is classSpaces index 0 and
        // position 5 is index 3. A tap on an earlier row would give a negative index.
        ClassSpace classSpace = classSpaces.get(position - 2);

        // A teacher may delete any post only when leader of the current class. Any other user may
        // delete only posts whose uid matches their own user id, ignoring case.
        boolean isCanDelete = false;
        if(app.isTeacher()){//老师
            if(currentClass.isLeader()){
                isCanDelete = true;
            }else{
                isCanDelete = false;
            }
        }else{
            if(classSpace.getUid().equalsIgnoreCase(app.getUser_2().getUserid())){
                isCanDelete = true;
            }else{
                isCanDelete = false;
            }
        }

        Intent intent = new Intent(this,ClassSpaceDetalisActivity.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable("classSpace",classSpace);

        intent.putExtras(bundle);
        intent.putExtra("reply",false);
        intent.putExtra("canDelete",isCanDelete);

        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
    }

    @Override
    public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode mode) {
        // Acts only when a pull is released past the threshold. Pulling from the end loads the next
        // page. Pulling from the start reloads page 1 without changing pageIndex.
        PullToRefreshBase.State previousState = lastPullState;
        lastPullState = state;
        if(state.equals(PullToRefreshBase.State.RESET)
                && PullToRefreshBase.State.RELEASE_TO_REFRESH.equals(previousState)){
            if(mode.equals(PullToRefreshBase.Mode.PULL_FROM_END)){//上拉
                pageIndex++;
                loadClassSpaceData(pageIndex);

            }else{//下拉
                loadClassSpaceData(1);
            }
        }
    }

    @Override
    public void suportClassSpace(final ClassSpace classSpace) {
        support(classSpace);
    }

    @Override
    public void replyClassSpace(ClassSpace classSpace) {
        // Opens the same detail screen in reply mode without a "canDelete" extra.
        Intent intent = new Intent(this,ClassSpaceDetalisActivity.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable("classSpace", classSpace);

        intent.putExtras(bundle);
        intent.putExtra("reply", true);

        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
    }

    public void support(final ClassSpace classSpace) {
        // A stored Support record means the user already liked this post, so the server is not
        // called again.
        if (SupportPersistence.judgeExist(this, app.getUser_2().getUserid(),
                classSpace.getId()) == null) {
            ClassSpaceManager.classSpaceSupport(app,classSpace.getId(),new DataParserComplete() {
                @Override
                public void parserCompleteSuccess(Object object) {
                    // The count is raised locally rather than re-fetched, then written to both the
                    // support table and the stored class-space row so a later read of stored data
                    // matches. A failed like changes nothing.
                    classSpace.setSupport(classSpace.getSupport()+1);
                    //更新本地支持数据库
                    SupportPersistence.insertSupport(ClassHomePageActivity.this,
                            app.getUser_2().getUserid(), classSpace.getId(), new Support("" + classSpace.getSupport(), ""));
                    //更新本地班级空间数据库
                    ClassSpacePersistence.updateOnlyClassSpaceSupport(ClassHomePageActivity.this,
                            app.getUser_2().getUserid(),classSpace.getId(),classSpace.getSupport());
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void parserCompleteFail(int status) {

                }
            });
        } else {
            AppMsgUtils.showInfo(this, "你已经点赞了!");
        }
    }

    /**
     * Runs when another screen posts on the "delete_classspace_success" tag with the deleted
     * post's id.
     */
    @Subscriber(tag="delete_classspace_success")
    public void deleteClassSpaceSuccess(String classSpaceId){
        for(ClassSpace classSpace : classSpaces){
            if(classSpace.getId().equalsIgnoreCase(classSpaceId)){
                classSpaces.remove(classSpace);
                adapter.notifyDataSetChanged();
                // Breaking right after remove is required: continuing the for-each over a modified
                // ArrayList would throw ConcurrentModificationException. It also means only the
                // first post with a matching id, ignoring case, is removed.
                break;
            }
        }
    }

}
