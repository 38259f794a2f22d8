/*
 * Robolectric tests for GetCategoryListRequest around one fixed point with no bounding box. The
 * helper starts a request for a given broad category and category, idles the main looper, insists
 * on start, result and complete, and returns the information. With neither given the request
 * returns the broad categories and an empty category list; with a broad category it returns that
 * broad category's categories, and with a category its subcategories.
 */
package com.alvatec.map.search.coupons.category;

import static org.junit.Assert.assertEquals;

import com.alvatec.common.data.Coordinates;
import com.alvatec.common.data.SearchRegion;
import com.alvatec.map.search.TestListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GetCategoryListRequestTest {

	static class Listener extends TestListener implements GetCategoryListListener {
		GetCategoryListInformation info;

		public void onGetCategoryList(GetCategoryListInformation information, GetCategoryListRequest request) {
			info = information;
			events.add("result");
		}
	}

	private static GetCategoryListInformation categories(String broadCategory, String category) {
		Listener l = new Listener();
		// The same point with a null box is used for every level of the tree.
		new GetCategoryListRequest(TestListener.context(), new SearchRegion(new Coordinates(33.6846, -117.8265), null),
				broadCategory, category, l).startRequest();
		ShadowLooper.idleMainLooper();
		// Checked on every call, so each level must succeed without an error.
		assertEquals(Arrays.asList("start", "result", "complete"), l.events);
		return l.info;
	}

	private static List<String> list(String[] values) {
		// Wrapping the array makes assertEquals compare contents; two arrays compare only by
		// identity.
		return Arrays.asList(values);
	}

	@Test
	public void listsBroadCategoriesTheirCategoriesAndSubCategories() {
		GetCategoryListInformation info = categories(null, null);
		assertEquals(list(new String[] { "Food & Dining", "Shopping", "Automotive", "Health & Beauty" }),
				list(info.getBroadCategoryList()));
		assertEquals(0, info.getCategoryList().length);
		assertEquals(list(new String[] { "Books & Music", "Clothing" }), list(categories("Shopping", null).getCategoryList()));
		assertEquals(list(new String[] { "Pizza", "Italian", "Burgers" }),
				list(categories(null, "Restaurants").getSubCategoryList()));
	}
}
