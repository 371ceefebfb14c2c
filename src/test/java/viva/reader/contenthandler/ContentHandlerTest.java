/*
 * Parses small XML replies with CommonUtils.parseXml into each handler class and checks what the
 * handler keeps. That covers the card element's result and text, list totals from the root's
 * attributes, items in document order, and entity-decoded text.
 */
package viva.reader.contenthandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import viva.reader.common.CommonUtils;

// The replies' rules that the jobs rest on, parsed as the app parses them (CommonUtils.parseXml).
@RunWith(RobolectricTestRunner.class)
public class ContentHandlerTest {

	@Test
	public void theResultCardDecidesSuccessAndCarriesTheMessage() throws Exception {
		// The card is nested two levels deep and its text is padded, yet the message comes back
		// trimmed.
		BaseContentHandler ok = CommonUtils.parseXml("<r><x><card result=\"0\"> success </card></x></r>", BaseContentHandler.class);
		assertTrue(ok.isSuccess());
		assertEquals("success", ok.getResultMessage());
		BaseContentHandler refused = CommonUtils.parseXml("<r><card result=\"1\">已订阅</card></r>", BaseContentHandler.class);
		assertFalse(refused.isSuccess());
		assertEquals("已订阅", refused.getResultMessage());
		// A reply with no card at all counts as a failure.
		assertFalse(CommonUtils.parseXml("<r/>", BaseContentHandler.class).isSuccess());
	}

	@Test
	public void aMagazinePageKeepsItsTotalAndItsItemsInOrder() throws Exception {
		ZineListContentHandler h = CommonUtils.parseXml("<maglist magcount=\"7\"><card result=\"0\"/>"
				+ "<item vmagid=\"1001\" brandid=\"501\" brandname=\"城市生活\"/><item vmagid=\"1003\" brandid=\"501\"/></maglist>",
				ZineListContentHandler.class);
		assertEquals(7, h.getMagCount());
		assertEquals(2, h.getZineList().size());
		assertEquals("1001", h.getZineList().get(0).vmagid);
		assertEquals("501", h.getZineList().get(1).brandid);
		assertTrue(h.isSuccess());
	}

	@Test
	public void commentsKeepTheirTextAndTheTotal() throws Exception {
		CommentsContentHandler h = CommonUtils.parseXml("<comments total=\"26\"><item id=\"9\" username=\"u\" date=\"d\">好&amp;看</item>"
				+ "<item id=\"8\">二</item></comments>", CommentsContentHandler.class);
		assertEquals(26, h.getCommentTotal());
		// &amp; arrives as a plain ampersand, so the handler stores decoded text.
		assertEquals("好&看", h.getCommentList().get(0).content);
		assertEquals("8", h.getCommentList().get(1).id);
	}

	@Test
	public void tencentResultCodesAndTokens() throws Exception {
		TencentContentHandler h = CommonUtils.parseXml("<r><card result=\"38\">重新授权</card><tencent access_token=\"t\" openid=\"o\" openkey=\"k\"/></r>",
				TencentContentHandler.class);
		// The result code 38 is kept as a number, apart from the card's message.
		assertEquals(38, h.getResultCode());
		assertEquals("t", h.getAccessToken());
		assertEquals("k", h.getOpenkey());
		// A non-numeric result gives -1 rather than an exception.
		assertEquals(-1, CommonUtils.parseXml("<r><card result=\"x\"/></r>", TencentContentHandler.class).getResultCode());
	}
}
