/*
 * Shows a list of subject/score maps two to a row: row i takes entries 2i and 2i+1 and reads their
 * "subject" and "score" keys. getCount turns the entry count into a row count. getView fills both
 * columns and then picks a background: bottom_bg for the last row, centre_bg for every other row.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.List;
import java.util.Map;

/**
 * 学生成绩的适配器
 */
public class StudentScoreAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String,String>> scoreLists;

    public StudentScoreAdapter(Context cxt, List<Map<String,String>> list){
        context = cxt;
        scoreLists = list;
    }

    @Override
    public int getCount() {
        // 每行显示两门成绩，行数向上取整
        return scoreLists.size()/2 + scoreLists.size()%2;
    }

    @Override
    public Object getItem(int i) {
        return scoreLists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A fresh view is inflated on every call and convertView is never used. On an odd count,
        // the second column of the half row therefore keeps what the layout defines and shows no
        // values from another row.
        View view = LayoutInflater.from(context).inflate(R.layout.student_score_list_item, viewGroup, false);
        ViewHoler holer = new ViewHoler();
        holer.subjectOne = (TextView) view.findViewById(R.id.subjectOne);
        holer.markOne = (TextView) view.findViewById(R.id.markOne);
        holer.subjectTwo = (TextView) view.findViewById(R.id.subjectTwo);
        holer.markTwo = (TextView) view.findViewById(R.id.markTwo);
        view.setTag(holer);
        // The loop walks the whole list but acts only on the two indices that belong to this row.
        // With 5 entries, row 2 matches j = 4 for the first column and finds no j = 5, so its
        // second column stays as inflated.
        for(int j = 0; j < scoreLists.size(); j++){
           // 每行对应列表中的第 2i 和 2i+1 条
            if(j == i*2){
                Map<String,String> tempmMap = scoreLists.get(j);
                // Each map placed in the left column is logged under the tag "MarkAdatper".
                ZBLog.e("MarkAdatper",tempmMap.toString());
                holer.subjectOne.setText(tempmMap.get("subject"));
                holer.markOne.setText(tempmMap.get("score"));
            }else if(j == i*2 + 1){
                Map<String,String> tempmMap = scoreLists.get(j);
                holer.subjectTwo.setText(tempmMap.get("subject"));
                holer.markTwo.setText(tempmMap.get("score"));
            }
        }
        // This is the same row count as getCount, minus one. With 5 entries there are 3 rows, so
        // only row 2 gets bottom_bg.
        if(i == scoreLists.size()/2 + scoreLists.size()%2 - 1){
            view.setBackgroundResource(R.drawable.bottom_bg);
        }else{
            view.setBackgroundResource(R.drawable.centre_bg);
        }
        return view;
    }

    static class ViewHoler {
        TextView subjectOne;
        TextView subjectTwo;
        TextView markOne;
        TextView markTwo;
        LinearLayout rootline;
    }
}
