/*
 * Feeds fixed JSON answers to the entity constructors and checks the fields they fill: the state
 * code and message, the user under "data", list items, and "pageInfo". It needs no Android
 * runtime.
 */
package com.briratro.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.briratro.org.json.JSONObject;

import org.junit.Test;

/**
 * The entities read the answer envelope {"state":{...},"data":...,"pageInfo":{...}}.
 */
public class EnvelopeTest {

	@Test
	public void loginSuccessGivesStateAndUser() {
		// The answer's keys differ from the field names: "token" fills mToken, "nickname" fills
		// nickName, and "_type" fills userType.
		LoginResult result = new LoginResult("{\"state\":{\"code\":0,\"errorMsg\":\"\"},"
				+ "\"data\":{\"uid\":\"7\",\"token\":\"abc\",\"nickname\":\"张三\",\"_type\":2,\"sex\":1,\"money\":\"30\"}}");
		assertEquals(0, result.mState.code);
		assertEquals("7", result.mUser.uid);
		assertEquals("abc", result.mUser.mToken);
		assertEquals("张三", result.mUser.nickName);
		assertEquals(2, result.mUser.userType);
		assertEquals(1, result.mUser.sex);
		assertEquals("30", result.mUser.money);
	}

	@Test
	public void errorAnswerGivesCodeAndMessage() throws Exception {
		String answer = "{\"state\":{\"code\":1,\"errorMsg\":\"密码错误\"}}";
		LoginResult result = new LoginResult(answer);
		assertEquals(1, result.mState.code);
		assertEquals("密码错误", result.mState.errorMsg);
		// An answer with no "data" leaves mUser null, while mState is still filled.
		assertNull(result.mUser);
		// Some requests hand AppState the whole answer instead of its "state" object.
		AppState whole = new AppState(new JSONObject(answer));
		assertEquals(1, whole.code);
		assertEquals("密码错误", whole.errorMsg);
		// An answer that is not JSON leaves everything unset instead of throwing.
		assertNull(new LoginResult("<html>502</html>").mState);
	}

	@Test
	public void pagedListGivesPageInfoAndItems() {
		// "_uid" fills uid. The second item has no price and is still counted among the two items.
		BuySellTicketList list = new BuySellTicketList("{\"state\":{\"code\":0,\"errorMsg\":\"\"},"
				+ "\"data\":[{\"id\":\"1\",\"_uid\":\"7\",\"price\":\"100\"},{\"id\":\"2\",\"_uid\":\"8\"}],"
				+ "\"pageInfo\":{\"currentPage\":2,\"totalPage\":3}}");
		assertEquals(0, list.mState.code);
		assertEquals(2, list.mPageInfo.currentPage);
		assertEquals(3, list.mPageInfo.totalPage);
		assertEquals(2, list.mBuyTicketList.size());
		assertEquals("7", list.mBuyTicketList.get(0).uid);
		assertEquals("100", list.mBuyTicketList.get(0).price);
		// Without "pageInfo" the callers treat the answer as the only page.
		TicketNumList single = new TicketNumList("{\"state\":{\"code\":0,\"errorMsg\":\"\"},\"data\":[]}");
		// A missing "pageInfo" gives a null mPageInfo, not an empty object, so callers must test
		// for null.
		assertNull(single.mPageInfo);
		assertEquals(0, single.mTicketNumList.size());
	}
}
