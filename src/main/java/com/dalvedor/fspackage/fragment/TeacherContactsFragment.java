/*
 * Shows the user's address-book list, filling it first from the local contact store and then
 * asking ContactManage for newer entries. onActivityCreated builds one list that the adapter and
 * the loader share, so any change to teachersList shows once the adapter is notified. The
 * StudentConstactImp callback closes the progress dialog, sorts the list with PinyinComparator and
 * refreshes the view. A tap opens ContactDetalisActivity with the chosen entry.
 */
package com.dalvedor.fspackage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvedor.chat.activity.ContactDetalisActivity;
import com.dalvedor.chat.adapter.StudentAddressBookAdapter;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.api.manager.ContactManage;
import com.dalvedor.fspackage.dbmanager.ContactPersistence;
import com.dalvedor.fspackage.entity.Contacts_Teacher;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 教师端通讯录
 */
public class TeacherContactsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private View rootView;

    /**
     * Single list behind the adapter: filled from ContactPersistence, handed to ContactManage and
     * merged into by tidyStudentContactData, so it must stay the same object for the adapter to
     * see changes.
     */
    private List<Contacts_Teacher> teachersList;

    private ListView addressBookListview;
    private StudentAddressBookAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.activity_student_address_book,null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        teachersList=new ArrayList<>();
        adapter=new StudentAddressBookAdapter(getActivity(),teachersList);
        addressBookListview= (ListView) rootView.findViewById(R.id.addressListview);
        addressBookListview.setAdapter(adapter);
        addressBookListview.setOnItemClickListener(this);
        // Runs only after the adapter is set, because the completion callback refreshes that
        // adapter.
        loadStudentContactData();
    }

    private void loadStudentContactData(){
        teachersList.addAll(ContactPersistence.selectAllStudentConstact(getActivity(),app.getUser_2().getUserid()));
        // The blocking progress dialog appears only when nothing is cached; cached contacts are
        // shown without it. Both callbacks dismiss it.
        if (teachersList.size()==0){
            LoadDialog.showPressbar(getActivity());
        }
        // Per-user sync bounds; an empty stored value falls back to the fixed early date
        // 1900-01-01 before the request is made.
        String newestDate= ConfigFileUtils.getConfigInfo(getActivity(),app.getUser_2().getUserid(),"sContactsNewestDate");
        String delDate=ConfigFileUtils.getConfigInfo(getActivity(),app.getUser_2().getUserid(),"sContactsDelDate");
        if (newestDate.length()==0){
            newestDate="1900-01-01";
        }
        if (delDate.length()==0){
            delDate="1900-01-01";
        }
        ContactManage.loadStudentContactList(app,teachersList,newestDate,delDate,new StudentConstactImp());
    }

    /**
     * Appends only entries that teachersList does not already contain, by Contacts_Teacher.equals,
     * so merging the same data twice adds no duplicates. notifyDataSetInvalidated then makes the
     * ListView rebuild from the list.
     */
    private void tidyStudentContactData(List<Contacts_Teacher> filterData){
        for (int i = 0; i <filterData.size() ; i++) {
            Contacts_Teacher tempData=filterData.get(i);
            if (!teachersList.contains(tempData)){
                teachersList.add(tempData);
            }
        }
        adapter.notifyDataSetInvalidated();
    }

    public class StudentConstactImp implements DataParserComplete{
        @Override
        public void parserCompleteSuccess(Object object) {
            // Sorting happens before tidyStudentContactData invalidates the adapter, so the
            // ListView redraws in PinyinComparator order.
            LoadDialog.dissPressbar();
            ArrayList<Contacts_Teacher> tmpArrays=new ArrayList<>();
            //按照字母的顺序排序
            Collections.sort(teachersList,new PinyinComparator());
            tidyStudentContactData(tmpArrays);
        }

        @Override
        public void parserCompleteFail(int status) {
            LoadDialog.dissPressbar();
            AppMsgUtils.showAlert(getActivity(),"暂无任课老师数据");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //点击list跳转到详情页面
        Contacts_Teacher contacts_Teacher=teachersList.get(position);
        Intent intent = new Intent(getActivity(), ContactDetalisActivity.class);
        Bundle bundle = new Bundle();
        // The whole entry travels as a Parcelable under the key contacts_Teacher.
        bundle.putParcelable("contacts_Teacher",contacts_Teacher);
        intent.putExtras(bundle);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }
}
