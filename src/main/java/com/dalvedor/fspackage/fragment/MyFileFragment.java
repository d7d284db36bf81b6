/*
 * Lists the files under one fixed app directory for a given tab, and either opens a tapped file or
 * lets the user pick one to send back to the calling activity. The tab and a mode string are
 * supplied through newInstance arguments and read in onCreate. With mode "1" a tap selects the
 * file and enables the send button; with any other mode a tap opens the file. A long press offers
 * deletion, which removes the entry only if the file was actually deleted and clears the selection
 * when it was the selected file.
 */
package com.dalvedor.fspackage.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvedor.chat.ui.utils.DialogItemOnClicked;
import com.dalvedor.chat.ui.utils.DialogManager;
import com.dalvedor.chat.utils.FileExploer;
import com.dalvedor.chat.utils.FileOpenUtils;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.NNewWorkActivity;
import com.dalvedor.fspackage.adapter.MyFileListAdapter;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.utils.ListviewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyFileFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private View rootView;
    private List<File> files;
    private MyFileListAdapter adapter;
    private ListView file_list;
    private String tabItem;
    /**
     * Compared as a string: "0" also hides the bottom selection bar, "1" makes taps select instead
     * of open.
     */
    private String type; // 0 仅仅浏览 1可以选择发送
    private RelativeLayout bottomLayout;
    private TextView selectedFileAttText;
    private Button sendButton;
    private File selectedFile;

    /**
     * Arguments go into a Bundle so onCreate can read them even when the fragment is re-created by
     * the system.
     */
    public static MyFileFragment newInstance(String tabItem, String type) {
        MyFileFragment fragment = new MyFileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tabItem", tabItem);
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabItem = this.getArguments().getString("tabItem");
        type = this.getArguments().getString("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_myfile, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.bottomLayout);
        if (type.equals("0")) {
            bottomLayout.setVisibility(View.GONE);
        }
        selectedFileAttText = (TextView) rootView.findViewById(R.id.selectedFileAtt);
        sendButton = (Button) rootView.findViewById(R.id.sendBtn);
        file_list = (ListView) rootView.findViewById(R.id.file_list);

        files = new ArrayList<File>();
        // The adapter is given the files list itself, so filling or removing from files is what
        // changes the rows.
        adapter = new MyFileListAdapter(getActivity(), files);
        file_list.setAdapter(adapter);
        file_list.setOnItemClickListener(this);
        file_list.setOnItemLongClickListener(this);
        ListviewUtils.setEmptyListView(getActivity(), file_list, "暂时没有对应的文件!");
        loadFileData();

        // Disabled until a readable file is selected, so selectedFile is set whenever onClick
        // runs.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NNewWorkActivity.class);
                intent.putExtra("Path", selectedFile.getPath());
                intent.putExtra("Name", selectedFile.getName());
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });

    }

    private void loadFileData() {
        // The adapter's own list is passed in, so the entries collected for this tab appear after
        // the notify that follows.
        FileExploer.getFileList(new File(Constant.File_Path), files, tabItem);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final File file = files.get(position);
        if (type.equals("1")) {
            // Unreadable files are ignored in select mode; the previous selection stays.
            if (file.canRead()) {
                selectedFileAttText.setText("已选：" + file.getName() + " 大小：" + FileExploer.getAutoFileOrFilesSize(file.getPath()));
                sendButton.setEnabled(true);
                selectedFile = file;
            }
        } else {
            FileOpenUtils.openFileByIntent(getActivity(), file.getPath());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final File file = files.get(position);
        // Option 0 deletes; option 1, or dismissing, changes nothing.
        DialogManager.showDialog(getActivity(), file.getName(), new String[] { "删除", "取消" }, new DialogItemOnClicked() {

            @Override
            public void itemOnClicked(int pos) {
                if (pos == 0) {
                    // The row is removed only after File.delete() reports success, so a failed
                    // delete leaves the list as it was.
                    if (file.delete()) {
                        files.remove(file);
                        // A deleted file can no longer be sent, so the selection is dropped and
                        // the send button disabled again.
                        if (file.equals(selectedFile)) {
                            selectedFile = null;
                            sendButton.setEnabled(false);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // Returning true consumes the long press, so the item click handler does not also run.
        return true;
    }

}
