/*
 * Feeds the vote screen: position 0 is a header with the end time and the title marked as multiple
 * or single choice, and each later position shows the VoteDetail at position - 1. isVoted, set in
 * the constructor or by setVoted, picks between two row shapes. One is a results row with a
 * percentage and a progress bar styled against maxValues and minValues. The other is a selectable
 * row whose check mark follows selectedIndex or selectArrays. Callers set the bounds and the
 * selection, and getView only reads them.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.entity.VoteDetail;
import com.dalvedor.fspackage.entity.Votes;
import com.dalvedor.fspackage.utils.Percentage;

import java.util.ArrayList;
import java.util.List;

/**
 * vote detail list view adapter
 * 
 */
public class VotingListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Raw list whose elements are cast to VoteDetail when drawn; element i appears at adapter
	 * position i + 1.
	 */
	private List lists;
	private Votes votes;
	/**record selected item */
	private int selectedIndex;//记录当前选中项
	/**size of max vote value*/
	private int maxValues;
	/**size of min vote value*/
	private int minValues;
	/**show results instead of selectable options*/
	private boolean isVoted;
	/**selected positions for multiple choice votes*/
	private List<String> selectArrays;
	
	public void setVoted(boolean isVoted) {
		this.isVoted = isVoted;
	}

	public int getMaxValues() {
		return maxValues;
	}

	/**
	 * Compared by equality with each option's getTotal(). Both bounds start at 0, so until they
	 * are set, options whose total is 0 get the top style.
	 */
	public void setMaxValues(int maxValues) {
		this.maxValues = maxValues;
	}

	public int getMinValues() {
		return minValues;
	}

	public void setMinValues(int minValues) {
		this.minValues = minValues;
	}

	/**
	 * Holds an adapter position, not a list index, so the initial -1 matches no option row. It
	 * redraws at once so the check mark moves.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, not a copy: callers add or remove positions as strings such as "3",
	 * and changes show on the next redraw.
	 */
	public List<String> getSelectArrays() {
		return selectArrays;
	}

	public VotingListAdapter(Context context, List lists, Votes votes) {
		this.context = context;
		this.lists = lists;
		this.votes = votes;
		selectedIndex = -1;
		selectArrays = new ArrayList<String>();
		// Results are shown from the start when getYesorno() equals "1" (compared ignoring case)
		// or the vote is user public; otherwise options are selectable.
		if(votes.getYesorno().equalsIgnoreCase("1")||votes.isUserPublic()){
			isVoted=true;
		}else{
			isVoted=false;
		}
	}

	@Override
	public int getCount() {

		// One extra row for the header at position 0, so an empty option list still yields the
		// header alone.
		return lists.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (position) {
		case 0:
			// Every row is inflated fresh and convertView is never reused, so no earlier row's
			// visibility or background can carry into this one.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.voting_first_item, parent, false);
			TextView endDateText = (TextView) convertView
					.findViewById(R.id.enddate);
			TextView titleTv=(TextView)convertView.findViewById(R.id.title_tv);
			endDateText.setText(votes.getEndTime());
			String typeStr="";
			if(votes.getType()==0){
				typeStr="（多选)";
			}else{
				typeStr="(单选)";
			}
			titleTv.setText(votes.getVoteTitle()+typeStr);
			break;
		default:
			VoteDetail details = (VoteDetail) lists.get(position - 1);
			if (isVoted) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.vote_option_item_selected, parent, false);
				LinearLayout rootLayout = (LinearLayout) convertView
						.findViewById(R.id.optionRootLayout);//获取最上层布局
				TextView optionsNum = (TextView) convertView
						.findViewById(R.id.sOptionNum);//选项数
				TextView optionName = (TextView) convertView
						.findViewById(R.id.sOptionName);//选项内容
				TextView optionsStatus = (TextView) convertView
						.findViewById(R.id.sOptionStatus);//选中状态标识
				TextView optionPrecent = (TextView) convertView
						.findViewById(R.id.votePrecent);//比例
				ProgressBar progressBar = (ProgressBar) convertView
						.findViewById(R.id.votePorgress);
				// Zero-pads positions below 10: position 3 shows "03" and 12 shows "12".
				optionsNum.setText((position < 10 ? "0" : "")+ position);//选项数
				optionName.setText(details.getOption());//选项内容
				int tatol = details.getCount();
				int itemTotal = details.getTotal();
				// Dividing as float before scaling keeps the fraction: itemTotal 3 over tatol 8
				// gives 0.375, times 100 is 37.5, cast down to 37 for the bar, while the text uses
				// Percentage.getPercentage on the same pair.
				int values=(int) (((float)itemTotal / tatol) * 100);
				
				optionPrecent.setText(Percentage.getPercentage(itemTotal,tatol) + "%");//比例
				//判断是否是自己选择的选项
				if (details.isSelctedItem()) {
					optionsStatus.setVisibility(View.VISIBLE);
					rootLayout.setBackgroundResource(R.drawable.vote_item_voted);
				} else {
					optionsStatus.setVisibility(View.GONE);
					rootLayout.setBackgroundColor(Color.TRANSPARENT);//为了防止adapter中必须覆写该语句，不然会出现混乱
				}
				// If maxValues equals minValues the top branch wins, and options tied at the
				// maximum all get the top style.
				if(itemTotal==maxValues){
					progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_style_top));
					Rect bounds=progressBar.getProgressDrawable().getBounds(); 
					progressBar.getProgressDrawable().setBounds(bounds);
				
                	
				}else if(itemTotal==minValues){
					progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_style_bottom));
					Rect bounds=progressBar.getProgressDrawable().getBounds(); 
					progressBar.getProgressDrawable().setBounds(bounds);
				}
				else{
					progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_style_middle));
					Rect bounds=progressBar.getProgressDrawable().getBounds(); 
					progressBar.getProgressDrawable().setBounds(bounds);
					
				}
				
				progressBar.setProgress(values);//更改进度
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.vote_option_item_normal, parent, false);
				LinearLayout rootLayout = (LinearLayout) convertView
						.findViewById(R.id.votingRootLayout);//获取根布局
				ImageView hookImageView = (ImageView) convertView
						.findViewById(R.id.vote_select_flag);//hook flag
				TextView optionsNum = (TextView) convertView
						.findViewById(R.id.optionNum);//option num
				TextView optionName = (TextView) convertView
						.findViewById(R.id.optionName);//option name
				optionsNum.setText((position < 10 ? "0" : "")+ position);
				optionName.setText(details.getOption());
				
				// Multiple choice (type 0) looks for this position's string in selectArrays;
				// single choice compares the position with selectedIndex.
				if(votes.getType()==0){//多选
					if(selectArrays.contains(""+position)){
						hookImageView.setVisibility(View.VISIBLE);
					}else{
						hookImageView.setVisibility(View.INVISIBLE);
					}
				}else{
					if (selectedIndex==position) {
						hookImageView.setVisibility(View.VISIBLE);
					} else {
						hookImageView.setVisibility(View.INVISIBLE);
					}
				}
				
				// Colours cycle by position: 1, 5, 9 are brown; 2, 6 are yellow; 3, 7 are green.
				// Multiples of 4 give remainder 0, fall to default and keep the layout's own
				// background.
				switch (position % 4) {
				case 1:
					rootLayout.setBackgroundResource(R.drawable.vote_item_brow);
					break;
				case 2:
					rootLayout.setBackgroundResource(R.drawable.vote_item_yellow);
					break;
				case 3:
					rootLayout.setBackgroundResource(R.drawable.vote_item_green);
					break;

				case 4:
					rootLayout.setBackgroundResource(R.drawable.vote_item_gray);
					break;
				default:
					break;

				}
			}
			break;
		}
		return convertView;
	}

}
