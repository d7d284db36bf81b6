/*
 * Plays a full gift exchange between a parent account and a teacher account on the JobTest host.
 * openGifts opens the personal centre's entry with code 2004. That screen holds fragments for the
 * received and sent lists, which are told apart by their "type" argument and reached through
 * gifts. row waits for a list to load and returns a gift from between its pull-to-refresh header
 * and footer. pickGift picks a gift by name from one gift type's grid and follows to its detail
 * screen, where the receiver and blessing are set before sending. Each list is checked through
 * row, which waits, so results that arrive asynchronously are still seen.
 */
package com.dalvedor.fspackage.mine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.entity.Contacts_Teacher;
import com.dalvedor.fspackage.entity.FunctionModel;
import com.dalvedor.fspackage.entity.Gift;
import com.dalvedor.fspackage.entity.ReceiveGift;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A gift is given from the server's gift list to a picked receiver with a blessing; the receiver sees it, opens it and gives one back; the giver sees both. */
public class GiftJobTest extends JobTest {

	/** The personal centre's 收礼专区 (2004). */
	Activity openGifts(NMainActivity main) {
		// The entries only exist on the personal centre tab, so that tab is selected first.
		host.tab(main, R.id.userInfo);
		ListView more = (ListView) main.findViewById(R.id.more_listview);
		// The entries come from the server, so the list is searched only after it has items.
		AppHost.waitFor("the server's entries", () -> more.getAdapter().getCount() > 0);
		// Entries are FunctionModel items, chosen by code rather than by position.
		AppHost.clickItem(more, x -> "2004".equals(((FunctionModel) x).getCode()));
		return host.follow();
	}

	/** The received ("0") or sent ("1") list of the gift screen. */
	static ListView gifts(Activity screen, String type) {
		// Fragments without a view are skipped, and the first one whose type argument matches is
		// used.
		for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments())
			if (f.getView() != null && type.equals(f.getArguments().getString("type")))
				return ((PullToRefreshListView) f.getView().findViewById(R.id.gift_list)).getRefreshableView();
		// Reached when no shown fragment has the requested type.
		throw new AssertionError("no list " + type);
	}

	/** The n-th gift of a list (between the pull header and footer), once it is there. */
	static ReceiveGift row(ListView list, int n) {
		// Header and footer take two rows, so the count must exceed n + 2; for n = 0 it must reach
		// 3, and the gift then sits at adapter position 1.
		AppHost.waitFor("gift row " + n, () -> list.getAdapter().getCount() > n + 2);
		return (ReceiveGift) list.getAdapter().getItem(n + 1);
	}

	/** Picks a gift of a type on the gift list screen; returns the gift's detail screen. */
	Activity pickGift(Activity giftList, int type, String name) {
		ListView types = (ListView) giftList.findViewById(R.id.gift_list);
		// Exactly two gift types are expected, each as one row that holds a grid.
		AppHost.waitFor("the gift types", () -> types.getAdapter().getCount() == 2);
		// The type's row is built from the adapter, and its grid is searched by gift name.
		GridView grid = (GridView) types.getAdapter().getView(type, null, types).findViewById(R.id.giftGridView);
		AppHost.clickItem(grid, g -> ((Gift) g).getName().equals(name));
		return host.follow();
	}

	@Test
	public void giveReceiveGiveBack() {
		NMainActivity main = host.login("p2001", "123456");
		Activity mine = openGifts(main);
		// The right-hand text opens the gift list screen to start giving.
		mine.findViewById(R.id.navRightText).performClick();
		Activity detail = pickGift(host.follow(), 0, "向日葵");
		// The detail's second text is the gift's description.
		assertEquals("像向日葵一样阳光！", AppHost.texts(detail).get(1));
		detail.findViewById(R.id.add_people_bto).performClick();
		Activity pick = host.follow();
		ListView contacts = (ListView) pick.findViewById(R.id.contactList);
		AppHost.waitFor("the contacts", () -> contacts.getAdapter().getCount() > 0);
		AppHost.clickItem(contacts, c -> c instanceof Contacts_Teacher && ((Contacts_Teacher) c).getName().equals("王芳"));
		// The contact picker's result is handed to the detail screen by hand, as with other picker
		// screens.
		shadowOf(detail).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		detail.findViewById(R.id.bless_text).performClick();
		Dialog bless = ShadowDialog.getLatestDialog();
		((EditText) bless.findViewById(R.id.name_edit)).setText("谢谢王老师");
		// Confirming the dialog applies the blessing text; it appears as the content of the sent
		// gift below.
		bless.findViewById(R.id.ok_bto).performClick();
		detail.findViewById(R.id.navNewRightBtn).performClick();
		AppHost.waitFor("the gift given", () -> AppHost.texts(detail).contains("赠送成功！"));
		// The sent list on the first gift screen shows the receiver, the blessing and the gift.
		ReceiveGift sent = row(gifts(mine, "1"), 0);
		assertEquals(java.util.Arrays.asList("王芳", "谢谢王老师", "向日葵"), java.util.Arrays.asList(sent.getPname(), sent.getContent(), sent.getName()));

		// the receiver opens it and gives one back
		NMainActivity teacher = MineSteps.relogin(host, main, "t1001");
		Activity theirs = openGifts(teacher);
		ListView received = gifts(theirs, "0");
		// The receiver's received list names the giver.
		assertEquals("刘洋", row(received, 0).getPname());
		AppHost.clickItem(received, x -> x instanceof ReceiveGift);
		Activity ack = host.follow();
		assertTrue(AppHost.texts(ack).contains("谢谢王老师"));
		ack.findViewById(R.id.give_bto).performClick();
		// Giving back presets the receiver, so the detail already shows the original giver without
		// a contact pick; a gift of type 1 is chosen.
		Activity back = pickGift(host.follow(), 1, "铅笔");
		assertTrue(AppHost.texts(back).contains("刘洋"));
		back.findViewById(R.id.navNewRightBtn).performClick();
		AppHost.waitFor("the gift given back", () -> AppHost.texts(back).contains("赠送成功！"));
		assertEquals("刘洋", row(gifts(theirs, "1"), 0).getPname());

		// the giver's lists
		Activity again = openGifts(MineSteps.relogin(host, teacher, "p2001"));
		// After switching back, the original giver's received list has the returned gift, and the
		// sent list has the first one, each at row 0.
		assertEquals("铅笔", row(gifts(again, "0"), 0).getName());
		assertEquals("向日葵", row(gifts(again, "1"), 0).getName());
	}
}
