/*
 * Opens My shares from the personal-centre function list, checks the single share listed, likes it
 * from its row, then long-presses the row and picks the dialog's first entry to delete it. The
 * list is then left with only its loading rows and the empty-state text.
 */
package com.dalvedor.fspackage.share;

import static org.junit.Assert.*;

import android.widget.ListView;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.MyShareActivity;
import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.entity.FunctionModel;
import com.dalvedor.fspackage.entity.ShareEntity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** My shares in the personal centre list the user's shares; like; a long press deletes one. */
public class MyShareJobTest extends JobTest {

	@Test
	public void mySharesLikeAndDelete() {
		NMainActivity main = host.login("p2001", "123456");
		host.tab(main, R.id.userInfo);
		// The entry is matched by its function code rather than by position or label.
		AppHost.clickItem((ListView) main.findViewById(R.id.zeno_listview), x -> "3002".equals(((FunctionModel) x).getCode()));
		MyShareActivity mine = (MyShareActivity) host.follow();
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.boutiqueListView)).getRefreshableView();
		AppHost.waitFor("my shares", () -> list.getAdapter().getCount() == 1 + 2);
		assertTrue(AppHost.texts(list.getAdapter().getView(1, null, list)).contains("我的绘画作品《春天》"));

		list.getAdapter().getView(1, null, list).findViewById(R.id.support_layout).performClick();
		AppHost.waitFor("the like", () -> ((ShareEntity) list.getAdapter().getItem(1)).getSupportCount() == 1);
		// The long-press listener is called directly at position 1, the first share after the
		// header row, and picking item 0 of the dialog that opens is expected to delete it.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 0, 0);
		AppHost.waitFor("the delete", () -> list.getAdapter().getCount() == 0 + 2);
		assertTrue(AppHost.texts(mine).contains("暂无数据"));
	}
}
