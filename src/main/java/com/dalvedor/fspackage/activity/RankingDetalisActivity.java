/*
 * Shows ranking details: a header with the current user's avatar, name, count and rank, above a
 * list of ranked entries. The Ranking arrives as a Parcelable extra, and the int "type" extra
 * picks the wording and icon for both the header and the list adapter. Tapping an entry opens that
 * user's shares.
 */
package com.dalvedor.fspackage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.RankingDetalisListAdapter;
import com.dalvedor.fspackage.customui.CircleImageView;
import com.dalvedor.fspackage.entity.Ranking;
import com.dalvedor.fspackage.entity.RankingEntity;
import com.dalvedor.fspackage.utils.ImageUrlUtils;

import java.util.List;

/**
 * 排行详细界面
 *
 */
public class RankingDetalisActivity extends BaseSunshineActivity implements
        AdapterView.OnItemClickListener {

    private Ranking ranking;

    private ListView rankingList;
    private int type;

    private View headerView;

    private TextView name_text, count_text, ranking_text;
    private ImageView type_icon;
    private RankingDetalisListAdapter adapter;
    private CircleImageView head_img;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.activity_ranking_detalis);
        ranking = getIntent().getExtras().getParcelable("ranking");
        // Type 1 shows good-review counts with the support icon. Any other value, including the
        // default 0, shows share counts.
        type = getIntent().getIntExtra("type", 0);
        headerView = LayoutInflater.from(this).inflate(
                R.layout.ranking_top_ten_header, null, false);
        name_text = (TextView) headerView.findViewById(R.id.name_text);
        count_text = (TextView) headerView.findViewById(R.id.count_text);
        ranking_text = (TextView) headerView.findViewById(R.id.ranking_text);
        type_icon = (ImageView) headerView.findViewById(R.id.type_icon);
        head_img = (CircleImageView) headerView.findViewById(R.id.head_img);
        imageLoader.displayImage(ImageUrlUtils.getNewUrl(this,
                app.getUser_2().getUserid()), head_img);
        name_text.setText(app.getUser_2().getUsername());
        if (type == 1) {
            type_icon.setImageResource(R.drawable.ranking_support_count);
            count_text.setText("好评数：" + ranking.getCount());
        } else {
            count_text.setText("分享数：" + ranking.getCount());
        }
        // A rank number of 0 stands for no rank yet and shows "暂无".
        if (ranking.getNo() == 0) {
            ranking_text.setText("当前排名：暂无");
        } else {
            ranking_text.setText("当前排名：" + ranking.getNo());
        }
        rankingList = (ListView) findViewById(R.id.ranking_list);
        // isSelectable false keeps the header from being clicked, but it still occupies list
        // position 0.
        rankingList.addHeaderView(headerView, null, false);
        List<RankingEntity> listData = ranking.getRankingEntities();
        adapter = new RankingDetalisListAdapter(this, listData, imageLoader,
                type);
        rankingList.setAdapter(adapter);
        rankingList.setOnItemClickListener(this);
    }

    private void initActionBar() {
        navTitleText.setText("排行榜");
        navLeftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_right_out);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
        // Subtracts one for the header row: tapping the first entry arrives as position 1 and
        // reads index 0.
        RankingEntity entity = ranking.getRankingEntities().get(position - 1);
        Intent intent = new Intent(this, UserShareActivity.class);
        // UserShareActivity receives the entry's uid under "user" and its name under "name".
        intent.putExtra("user", entity.getUid());
        intent.putExtra("name", entity.getUname());
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in,
                R.anim.push_right_out);
    }
}
