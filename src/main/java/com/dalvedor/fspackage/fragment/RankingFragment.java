/*
 * Shows two rankings, one per row, fetched from the server one after the other and opened in a
 * detail screen when tapped. loadShareRankingData starts the chain; ShareCountImp appends the
 * first ranking and only then asks for the second, whose GoodEvalCountImp appends it and calls
 * refreshLayout. Because the adapter is notified only there, nothing is drawn until both requests
 * have succeeded, and a failure of either leaves the list as it was. The rankings list ends up
 * with the first-loaded ranking at index 0 and the second at index 1.
 */
package com.dalvedor.fspackage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvedor.chat.fragment.ChatBaseFragment;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.RankingDetalisActivity;
import com.dalvedor.fspackage.adapter.RankingListAdatper;
import com.dalvedor.fspackage.api.manager.RankingManager;
import com.dalvedor.fspackage.entity.Ranking;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行
 */
public class RankingFragment extends ChatBaseFragment implements AdapterView.OnItemClickListener{
	/**
	 * 日志
	 */
	private final static String TAG = "SortFragment";
	
	private View rootView;
	
	private PullToRefreshListView boutiqueListView;
	private LinearLayout list_layout,empty_layout;
	private RankingListAdatper adatper;
	private List<Ranking> rankings;
	
	//防止快速点击的变量
	private long lastClick;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Sets up the image loader with its default configuration before onActivityCreated hands
		// it to the adapter.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_rangking, container, false);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		boutiqueListView = (PullToRefreshListView) rootView.findViewById(R.id.boutiqueListView);
		list_layout = (LinearLayout) rootView.findViewById(R.id.list_layout);
		empty_layout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
		boutiqueListView.setShowIndicator(false);

		rankings = new ArrayList<Ranking>();
		adatper = new RankingListAdatper(getActivity(), rankings, imageLoader);
		boutiqueListView.setAdapter(adatper);

		boutiqueListView.setOnItemClickListener(this);

		
		// Only the first request is made here; the second follows from its success.
		loadShareRankingData();
	}
	
	/**
	 * 加载分享排名
	 */
	private void loadShareRankingData(){
		//分享排名
		RankingManager.rankingList(app, "share/comment?", new ShareCountImp());
	}
	private void loadEvalRankingData(){
		//点评排名
		RankingManager.rankingList(app, "share/rank?", new GoodEvalCountImp());
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
		if((System.currentTimeMillis() - lastClick) > 1000){
			lastClick = System.currentTimeMillis();
			// Positions run one past the indices of rankings, so position-1 picks the tapped
			// ranking.
			Ranking ranking = rankings.get(position-1);
			
			Intent intent = new Intent(getActivity(), RankingDetalisActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("ranking", ranking);
            intent.putExtras(bundle);
            // The same index is sent as type, so 0 marks the first-loaded ranking and 1 the
            // second.
            intent.putExtra("type", position-1);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	/**
	 * 分享数排名
	 */
	public class ShareCountImp implements DataParserComplete{

		@Override
		public void parserCompleteSuccess(Object object) {
			Ranking tempRanking = (Ranking)object;
			rankings.add(tempRanking);
			
			// Chaining here fixes the list order: the second ranking is requested only after the
			// first is stored.
			loadEvalRankingData();
		}

		/**
		 * A failure ends the chain, so the second ranking is never requested and refreshLayout
		 * never runs.
		 */
		@Override
		public void parserCompleteFail(int status) {
			
		}
		
	}
	
	/**
	 * 好评数排名
	 */
	public class GoodEvalCountImp implements DataParserComplete{

		@Override
		public void parserCompleteSuccess(Object object) {
			Ranking tempRanking = (Ranking)object;
			rankings.add(tempRanking);
			
			refreshLayout();
		}

		@Override
		public void parserCompleteFail(int status) {
			
		}
		
	}

	/**
	 * Shows the list and hides the empty layout only when every ranking has at least three
	 * entries; with counts 5 and 2 the loop stops at the second and both layouts keep their
	 * current visibility. An empty rankings list counts as visible.
	 */
	private void refreshLayout(){
		boolean visible = true;
		for(int i=0; i<rankings.size(); i++){
			Ranking ranking = rankings.get(i);
			if(ranking.getRankingEntities().size() < 3){
				visible = false;
				break;
			}
		}
		
		if(visible){
			list_layout.setVisibility(View.VISIBLE);
			empty_layout.setVisibility(View.GONE);
		}
		// The adapter is notified whether or not the layouts changed.
		adatper.notifyDataSetChanged();
	}
}
