/*
 * Feeds a list of teacher contacts into a list view, one row per Contacts_Teacher showing name,
 * role, phone, email and a head image loaded through the shared ImageLoader. The rows themselves
 * are disabled, so taps go to the email and phone sub-layouts instead. An email tap passes the
 * shown address to Common.sendEmail. A phone tap opens a two-choice dialog from showPhoneDialog
 * that either sends a text message or dials the number.
 */
package com.dalvedor.fspackage.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvedor.chat.ui.utils.DialogManager;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.customui.CircleImageView;
import com.dalvedor.fspackage.entity.Contacts_Teacher;
import com.dalvedor.fspackage.utils.Common;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class ContactsStudAdapter extends BaseAdapter {
    private Context context;
    /**
     * Raw list whose elements must each be a Contacts_Teacher, because getView casts them without
     * a check.
     */
    private List lists;
    /**
     * Holds the dialog most recently opened by showPhoneDialog, so that its button listeners can
     * dismiss it.
     */
    private Dialog phoneDialog;
    private ImageLoader imageLoader;
    private ImageLoadingListener animateFirstListener;
    private DisplayImageOptions options;
    private ZBApplication app;
    private View layout;

    /**
     * Stores the collaborators as given; the image loader, loading listener and display options
     * come from the caller and are reused for every row.
     */
    public ContactsStudAdapter(ZBApplication app, Context cxt, List items,
                               ImageLoader imageLoader, ImageLoadingListener animateFirstListener,
                               DisplayImageOptions options) {
        this.app = app;
        context = cxt;
        lists = items;
        this.imageLoader = imageLoader;
        this.animateFirstListener = animateFirstListener;
        this.options = options;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int i) {
        return lists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Returning false here and from areAllItemsEnabled makes every row unselectable as a whole, so
     * only the inner email and phone layouts react to taps.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Reuses the recycled row and its ViewHolder when one is given, and inflates the row and
        // looks up its child views only on first creation, so findViewById runs once per row.
        ViewHolder viewHoler = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.contacts_stud_list_item, viewGroup, false);
            viewHoler = new ViewHolder();
            viewHoler.phoneLayout = (LinearLayout) view
                    .findViewById(R.id.phoneLayout);
            viewHoler.emailLayout = (LinearLayout) view
                    .findViewById(R.id.emailLayout);
            viewHoler.teacherHeaderImage = (CircleImageView) view
                    .findViewById(R.id.teacherHeaderImage);
            viewHoler.teacherNameText = (TextView) view
                    .findViewById(R.id.teacherNameText);
            viewHoler.teacherRoleText = (TextView) view
                    .findViewById(R.id.teacherRole);
            viewHoler.teacherPhoneBtn = (TextView) view
                    .findViewById(R.id.teacherPhoneBtn);
            viewHoler.teacherEmailBtn = (TextView) view
                    .findViewById(R.id.teacherEmailBtn);
            view.setTag(viewHoler);
        } else {
            viewHoler = (ViewHolder) view.getTag();
        }
        // Every field is rewritten on each call because a recycled row still shows the previous
        // teacher's values.
        Contacts_Teacher teacher = (Contacts_Teacher) lists.get(i);
        viewHoler.teacherEmailBtn.setText(teacher.getEmail());
        viewHoler.teacherNameText.setText(teacher.getName());
        viewHoler.teacherRoleText.setText(teacher.getRole());
        viewHoler.teacherPhoneBtn.setText(teacher.getPhone());
        // The head image URL is built from the logged-in user's school code and the teacher id, so
        // app.getUser_2() must return a user at this point.
        imageLoader.displayImage(
                ImageUrlUtils.getUrl(context, app.getUser_2().getSchoolCode(), teacher.getId(), 0),
                viewHoler.teacherHeaderImage, options,
                animateFirstListener);

        //为邮箱按钮添加监听
        viewHoler.emailLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The listener reads the address from the row's text view rather than from a
                // captured teacher, so it stays correct after the row is rebound to another
                // position.
                TextView emailtv = (TextView) view.findViewById(R.id.teacherEmailBtn);
                Common.sendEmail(context, emailtv.getText().toString());
            }
        });
        //为电话设置监听
        viewHoler.phoneLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                TextView phonetv = (TextView) view.findViewById(R.id.teacherPhoneBtn);
                String phoneStr = phonetv.getText().toString();
                showPhoneDialog(phoneStr);
            }
        });
        return view;
    }

    static class ViewHolder {
        LinearLayout emailLayout;
        LinearLayout phoneLayout;
        CircleImageView teacherHeaderImage;
        TextView teacherNameText;
        TextView teacherRoleText;
        TextView teacherPhoneBtn;
        TextView teacherEmailBtn;
    }

    /**
     * Opens a dialog whose first button sends an SMS and whose second button dials the number.
     * Both buttons first dismiss the dialog through the phoneDialog field, which already holds
     * this dialog by the time a button can be tapped.
     */
    public void showPhoneDialog(final String phone) {
        phoneDialog = DialogManager.showCommonDialog(context, "选择操作方式", "发送信息", "拨打电话", new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                phoneDialog.dismiss();
                Common.sendSMS(context,phone);
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                phoneDialog.dismiss();
                Common.dail(context, phone);

            }
        });


    }
}
