/*
 * Calls ThinkchatInfo directly for accounts, tickets, favourites, paging, friends and shares. Each
 * test logs in under its own phone numbers through loginAs. The static SubIndexActivity.mType
 * decides which list getBuyTicketList returns: 1 for the public list and 2 for the user's
 * collections, as favouriteFoundInMyCollections shows. It is set before list calls and reset after
 * each test.
 */
package com.briratro.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.briratro.ServerTestBase;
import com.briratro.SubIndexActivity;
import com.briratro.entity.AppState;
import com.briratro.entity.BuySellTicketList;
import com.briratro.entity.BuyTicket;
import com.briratro.entity.FriendsLoopItem;
import com.briratro.entity.LoginResult;
import com.briratro.entity.User;
import com.briratro.entity.UserList;
import com.briratro.global.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

public class ServerApiTest extends ServerTestBase {

	/**
	 * This is the client shared through Common, fetched again before each test.
	 */
	private ThinkchatInfo info;

	@Before
	public void setUp() {
		info = Common.getThinkchatInfo();
	}

	@After
	public void resetListType() {
		// mType is static and some tests set it to 2. Putting it back to 1 keeps later tests on
		// the public list.
		SubIndexActivity.mType = 1;
	}

	@Test
	public void registerThenLogIn() throws Exception {
		User user = loginAs("13900000001");

		// An empty uid asks for the logged-in user's own details.
		LoginResult own = info.getUserDetail("");
		assertEquals(0, own.mState.code);
		assertEquals(user.uid, own.mUser.uid);
		assertEquals("13900000001", own.mUser.phone);
	}

	@Test
	public void wrongPasswordOrCodeRefused() throws Exception {
		loginAs("13900000002");

		LoginResult login = info.getLogin("13900000002", "654321");
		assertNotEquals(0, login.mState.code);
		assertEquals("密码错误", login.mState.errorMsg);
		assertNull(login.mUser);

		String code = info.getVerifyCode("13900000003").mVerifyCode;
		// This always picks a code different from the real one: "1111", unless that is the real
		// code, in which case "2222".
		String wrong = code.equals("1111") ? "2222" : "1111";
		LoginResult register = info.register("13900000003", "0", PASSWORD, PASSWORD, wrong);
		assertNotEquals(0, register.mState.code);
		// A refused registration creates no account, so logging in with the same password fails as
		// well.
		assertNotEquals(0, info.getLogin("13900000003", PASSWORD).mState.code);
	}

	@Test
	public void publishedTicketsFoundByFilter() throws Exception {
		User user = loginAs("13900000004");
		// A three-byte file stands in as the ticket image, and the download below must return
		// exactly those three bytes.
		File photo = File.createTempFile("ticket", ".png");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		assertEquals(0, info.publishSellTicket(photo.getPath(), "0", "1", "0", "某银行", "301", "600",
				"1800000000", "13900000004", "", "", "").code);
		assertEquals(0, info.publishSellTicket(photo.getPath(), "0", "1", "0", "某银行", "401", "600",
				"1800000000", "13900000004", "", "", "").code);
		assertEquals(0, info.publishSellTicket(photo.getPath(), "0", "1", "0", "某银行", "301", "100",
				"1800000000", "13900000004", "", "", "").code);

		SubIndexActivity.mType = 1;
		// Of the three tickets, only the first passes both filters. The one with "401" fails the
		// "301" filter, and the one priced "100" fails "500-".
		BuySellTicketList list = info.getSellTicketList("301", "", "", "", "500-", "", 1);
		assertEquals(0, list.mState.code);
		assertEquals(1, list.mBuyTicketList.size());
		BuyTicket ticket = list.mBuyTicketList.get(0);
		assertEquals(user.uid, ticket.uid);
		assertEquals("电银", ticket.attr);
		assertEquals("600", ticket.price);
		// arriveTime comes back as the same epoch number that was sent as a string.
		assertEquals(1800000000L, ticket.arriveTime);
		InputStream in = new URL(ticket.img).openStream();
		assertEquals(3, in.readAllBytes().length);
		in.close();
	}

	@Test
	public void favouriteFoundInMyCollections() throws Exception {
		loginAs("13900000005");
		assertEquals(0, info.publishSellTicket("", "1", "0", "2", "", "101", "50", "", "13900000005",
				"4.2", "", "90").code);
		loginAs("13900000006");
		SubIndexActivity.mType = 1;
		String id = info.getBuyTicketList("", "", "", "", "", "", "", 1).mBuyTicketList.get(0).id;

		// The last argument switches the favourite: "1" adds it, and "0" removes it, as the empty
		// collection list at the end shows.
		AppState state = info.addFavorite(id, "buy", "1");
		assertEquals(0, state.code);
		SubIndexActivity.mType = 2;
		BuySellTicketList mine = info.getBuyTicketList("", "", "", "", "", "", "", 1);
		assertEquals(0, mine.mState.code);
		assertEquals(1, mine.mBuyTicketList.size());
		assertEquals(id, mine.mBuyTicketList.get(0).id);
		assertEquals(1, mine.mBuyTicketList.get(0).collect);

		info.addFavorite(id, "buy", "0");
		assertEquals(0, info.getBuyTicketList("", "", "", "", "", "", "", 1).mBuyTicketList.size());
	}

	@Test
	public void secondPage() throws Exception {
		loginAs("13900000007");
		// One ticket more than a page is published, priced 1 to LOAD_SIZE+1. Page 2 must then hold
		// a single ticket. Since that ticket is priced "1", the first one published, the list puts
		// newer tickets first.
		for (int i = 1; i <= ThinkchatInfo.LOAD_SIZE + 1; i++)
			info.publishSellTicket("", "0", "0", "0", "", "101", String.valueOf(i), "", "13900000007",
					"3.5", "", "30");

		SubIndexActivity.mType = 1;
		BuySellTicketList first = info.getBuyTicketList("", "", "", "", "", "", "", 1);
		assertEquals(ThinkchatInfo.LOAD_SIZE, first.mBuyTicketList.size());
		assertEquals(2, first.mPageInfo.totalPage);
		BuySellTicketList second = info.getBuyTicketList("", "", "", "", "", "", "",
				first.mPageInfo.currentPage + 1);
		assertEquals(2, second.mPageInfo.currentPage);
		assertEquals(1, second.mBuyTicketList.size());
		assertEquals("1", second.mBuyTicketList.get(0).price);
		assertTrue(first.mBuyTicketList.get(0).createTime > 0);
	}

	@Test
	public void friendListHoldsEveryGroupsFriends() throws Exception {
		User colleague = loginAs("13900000011");
		User classmate = loginAs("13900000012");
		User me = loginAs("13900000010");
		// Friend requests go both ways, and then one friend is put in a group. The list must still
		// hold both friends, each once.
		info.applyFriend(colleague.uid);
		info.applyFriend(classmate.uid);
		loginAs("13900000011");
		info.applyFriend(me.uid);
		loginAs("13900000012");
		info.applyFriend(me.uid);
		loginAs("13900000010");
		info.addGroup(colleague.uid, "同事");

		UserList friends = info.getFriendList();
		assertEquals(0, friends.mState.code);
		assertEquals(2, friends.mUserList.size());
		assertNotEquals(friends.mUserList.get(0).uid, friends.mUserList.get(1).uid);
	}

	@Test
	public void listedMomentDeletedByItsId() throws Exception {
		loginAs("13900000013");
		// This is a text-only share, with every other argument null.
		info.addShare(null, "今天收了一张银票", null, null, null, null);
		FriendsLoopItem listed = info.shareList(1, "").mFriendsLoopList.get(0);

		// deleteShare takes the id exactly as shareList reports it.
		assertEquals(0, info.deleteShare(listed.id).code);
		assertEquals(0, info.shareList(1, "").mFriendsLoopList.size());
	}
}
