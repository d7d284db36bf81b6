/*
 * Shows FunctionModel entries as rows in userinfo_list_item, with the model's name, an icon chosen
 * by its code and a background that reflects the row's place in the list. getView inflates each
 * recycled view once and caches its title, icon and background views in ViewHolder. It then binds
 * the model at that position.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.entity.FunctionModel;

import java.util.List;

public class UserInfoZenoAdapter extends BaseAdapter {

  private Context context;
  private List<FunctionModel> functionModels;

  public UserInfoZenoAdapter(Context context, List<FunctionModel> codeList) {
    this.context = context;
    this.functionModels = codeList;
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
      holder.icon_img = (ImageView) view.findViewById(R.id.icon_img);
      holder.bgLayout = (RelativeLayout) view.findViewById(R.id.bgLayout);
      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }
    FunctionModel functionModel = functionModels.get(i);
    holder.title_text.setText(functionModel.getName());
    // The codes "3001", "3002" and "3003" map to iconItem indexes 0, 1 and 2. Any other code
    // leaves the image unchanged, so a recycled view keeps its earlier icon. getCode must not
    // return null.
    if (functionModel.getCode().equals("3001")) {
      holder.icon_img.setImageResource(iconItem[0]);
    } else if (functionModel.getCode().equals("3002")) {
      holder.icon_img.setImageResource(iconItem[1]);
    } else if (functionModel.getCode().equals("3003")) {
      holder.icon_img.setImageResource(iconItem[2]);
    }

    // One model gets the default background. For example, four models give top, middle, middle,
    // bottom.
    if (functionModels.size() == 1) {
      holder.bgLayout.setBackgroundResource(R.drawable.list_item_default_selector);
    } else if (i == 0) {
      holder.bgLayout.setBackgroundResource(R.drawable.list_item_top_selector);
    } else if (i == functionModels.size() - 1) {
      holder.bgLayout.setBackgroundResource(R.drawable.list_item_bottom_selector);
    } else {
      holder.bgLayout.setBackgroundResource(R.drawable.list_item_middle_selector);
    }

    return view;
  }

  /**
   * The array order must match the code checks in getView, because each code selects its icon by
   * fixed index.
   */
  private int[] iconItem = new int[] {
      R.drawable.userinfo_classspace_icon, R.drawable.userinfo_myshare_icon,
      R.drawable.icon_of_setting_file
  };

  static class ViewHolder {
    TextView title_text;
    ImageView icon_img;
    RelativeLayout bgLayout;
  }
}
