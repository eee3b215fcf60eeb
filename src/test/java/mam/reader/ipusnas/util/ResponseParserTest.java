/*
 * Feeds hand-written API envelopes to ResponseParser and ResponseParser2 and checks what their
 * getters return. The checks cover the meta code and error message, the paging fields, and the
 * nested data list, whether the server sends it as an object keyed by running index or as an
 * array. The JSON uses unquoted keys and single quotes, which org.json's lenient parser accepts.
 */
package mam.reader.ipusnas.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

	ResponseParser parse(String json) throws Exception {
		// Each call wraps a fresh JSONObject, with the Robolectric application as the context.
		return new ResponseParser(RuntimeEnvironment.getApplication(), new JSONObject(json));
	}

	@Test
	public void readsMetaAndPagingWithItemsKeyedByRunningIndex() throws Exception {
		ResponseParser p = parse("{meta:{code:200}, data:{current_page:2, current_page_result:2, offset:20,"
				+ " limit:20, total_result:22, data:{'20':{id:7}, '21':{id:8}}}}");
		assertTrue(p.check());
		assertEquals(200, p.getStatusCode());
		assertEquals(2, p.getCurrentPage());
		assertEquals(22, p.getTotalResult());
		// 22 results at a limit of 20 per page give two pages, since 22/20 rounds up to 2.
		assertEquals(2, p.getNumPages());
		assertEquals(20, p.getOffset());
		JSONArray items = p.getDataDataArray();
		// The array is 22 long although only two items came: keys "20" and "21" land at those
		// indexes, so a page's items are read by absolute position starting at the offset.
		assertEquals(22, items.length());
		assertEquals(7, items.getJSONObject(p.getOffset()).getInt("id"));
		assertEquals(8, p.getDataData().getJSONObject("21").getInt("id"));
	}

	@Test
	public void readsFirstPageSentAsArrayAndPlainData() throws Exception {
		ResponseParser p = parse("{meta:{code:200}, data:{current_page:1, current_page_result:1, offset:0,"
				+ " limit:20, total_result:1, data:[{id:3}]}}");
		assertEquals(3, p.getDataDataArray().getJSONObject(0).getInt("id"));
		// An array page can also be read as an object keyed by index, here "0".
		assertEquals(3, p.getDataData().getJSONObject("0").getInt("id"));
		assertEquals(1, p.getNumPages());
		assertEquals("true", parse("{meta:{code:200}, data:'true'}").getDataString());
		assertEquals(2, parse("{meta:{code:200}, data:[1,2]}").getDataArray().length());
	}

	@Test
	public void readsErrorResponse() throws Exception {
		ResponseParser p = parse("{meta:{code:400, error_message:'Wrong password'}}");
		assertFalse(p.check());
		assertEquals(400, p.getStatusCode());
		assertEquals("Wrong password", p.getErrorMessageString());
		// With no data, the getters give null or 0 rather than throwing.
		assertNull(p.getDataObject());
		assertNull(p.getDataDataArray());
		assertEquals(0, p.getTotalResult());
		// An array of error messages is joined with newlines.
		assertEquals("a\nb", parse("{meta:{code:422, error_message:['a','b']}}").getErrorMessageArray());
		// An envelope without meta fails the check.
		assertFalse(parse("{}").check());
	}

	@Test
	public void readsSearchResponse() throws Exception {
		// ResponseParser2 reads its paging from meta (page and result) rather than from data.
		ResponseParser2 p = new ResponseParser2(new JSONObject("{meta:{code:200, page:1, result:3}, data:[{id:1}]}"));
		assertEquals(1, p.getPage());
		assertEquals(3, p.getResult());
		assertEquals(1, p.getDataArray().length());
	}
}
