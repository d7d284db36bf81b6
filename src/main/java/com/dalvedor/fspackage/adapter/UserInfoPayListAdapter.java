/*
 * Binds FunctionModel entries into userinfo_list_item rows, showing each model's name and a
 * trailing control that depends on its code. getView caches the title, icon, buy button, arrow and
 * background views in ViewHolder for each recycled view. A model with code "2001" gets the first
 * icon and a visible buy button. Every other model gets the second icon and an arrow. The
 * background follows the same single, top, middle and bottom grouping as the other list adapters.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.entity.FunctionModel;

import java.util.List;

/**
 * desc: 充值列表
 */
public class UserInfoPayListAdapter extends BaseAdapter {

  private List<FunctionModel> functionModels;
  private Context context;

  public UserInfoPayListAdapter(Context context, List<FunctionModel> payItem) {
    this.context = context;
    this.functionModels = payItem;
  }

  @Override public int getCount() {
    return functionModels.size();
  }

  @Override public Object getItem(int i) {
    return functionModels.get(i);
  }

  @Override public long getItemId(int i) {
    return i;
  }

  @Override public View getView(int i, View view, ViewGroup viewGroup) {
    ViewHolder holder;
    if (view == null) {
      holder = new ViewHolder();
      view = LayoutInflater.from(context).inflate(R.layout.userinfo_list_item, viewGroup, false);
      holder.title_text = (TextView) view.findViewById(R.id.title_text);
      // This adapter also reads buy_bto and arrow_img from the shared layout, so those ids must
      // exist in userinfo_list_item.
      holder.buy_bto = (Button) view.findViewById(R.id.buy_bto);
      holder.icon_img = (ImageView) view.findViewById(R.id.icon_img);
      holder.arrow_img = (ImageView) view.findViewById(R.id.arrow_img);
      holder.bgLayout = (RelativeLayout) view.findViewById(R.id.bgLayout);
      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }

    FunctionModel functionModel = functionModels.get(i);
    holder.title_text.setText(functionModel.getName());
    // Both branches set the icon and the visibility of both controls, so a recycled view never
    // keeps the button or arrow state of another row.
    if(functionModel.getCode().equals("2001")){
      holder.icon_img.setImageResource(iconItem[0]);
      holder.buy_bto.setVisibility(View.VISIBLE);
      holder.arrow_img.setVisibility(View.GONE);
    }else{
      holder.icon_img.setImageResource(iconItem[1]);
      holder.buy_bto.setVisibility(View.GONE);
      holder.arrow_img.setVisibility(View.VISIBLE);
    }
    // With one model the default background is used. For example, two models give a top row
    // followed by a bottom row.
    if (functionModels.size() == 1) {
      holder.bgLayout.setBackgroundResource(R.drawable.list_item_default_selector);
    } else if (i == 0) {
      holder.bgLayout.setBackgroundResource(R.drawable.list_item_top_selector);
    } else if (i == (functionModels.size() - 1)) {
      holder.bgLayout.setBackgroundResource(R.drawable.list_item_bottom_selector);
    } else {
      holder.bgLayout.setBackgroundResource(R.drawable.list_item_middle_selector);
    }
    return view;
  }

  /**
   * Index 0 belongs to code "2001" and index 1 to every other code.
   */
  private int[] iconItem = new int[] {
      R.drawable.userinfo_balance_icon, R.drawable.userinfo_pay_icon
  };

  static class ViewHolder {
    TextView title_text;
    ImageView icon_img;
    ImageView arrow_img;
    Button buy_bto;
    RelativeLayout bgLayout;
  }
}
