/*
 * Walks XMLAdapter over small restaurant trees under Robolectric, recording each row's view type
 * and texts with the rows helper, and compares the lists with the expected ones. The three
 * assertions cover a header per category change, no category at all, and rows with no category
 * element.
 */
package com.zalnorex.tools.xml;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.zalnorex.hippopotamus.Host;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XMLAdapterTest {
	/**
	 * Paths read from each row element, paired by index with TO: "name" fills text1 and the nested
	 * "addr/zip" fills text2, as in "[Opera, 75009]".
	 */
	private static final String[] FROM = { "name", "addr/zip" };
	private static final int[] TO = { android.R.id.text1, android.R.id.text2 };

	/** Each row as its view type and texts, every view handed back as the next one's convertView. */
	private static List<String> rows(XMLAdapter adapter) {
		List<String> rows = new ArrayList<String>();
		View previous = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			// The previous view is handed back even when its view type differs, so the expected
			// texts hold only if the adapter copes with a convertView of the other type.
			previous = adapter.getView(i, previous, new FrameLayout(RuntimeEnvironment.getApplication()));
			rows.add(adapter.getItemViewType(i) + " " + Host.texts(previous));
		}
		return rows;
	}

	@Test
	public void rowsFromTheElementWithAHeaderWhereTheCategoryChanges() throws Exception {
		Element restos = new SAXBuilder().build(new StringReader("<restos>"
				+ "<r><cat>Paris</cat><name>Opera</name><addr><zip>75009</zip></addr></r>"
				+ "<r><cat>Paris</cat><name>Bastille</name><addr><zip>75011</zip></addr></r>"
				+ "<r><cat>Lyon</cat><name>Bellecour</name><addr><zip>69002</zip></addr></r></restos>")).getRootElement();
		Context context = RuntimeEnvironment.getApplication();
		int row = android.R.layout.simple_list_item_2;
		// With "cat" set, a header row of type 0 comes before the first row and wherever cat
		// changes. Paris, Paris, Lyon gives headers before Opera and Bellecour, so there are five
		// rows.
		assertEquals(List.of("0 [Paris]", "1 [Opera, 75009]", "1 [Bastille, 75011]", "0 [Lyon]", "1 [Bellecour, 69002]"),
				rows(new XMLAdapter(context, restos, row, FROM, TO, "cat", android.R.layout.simple_list_item_1)));
		// Without a category, every row is an item of type 1.
		assertEquals(List.of("1 [Opera, 75009]", "1 [Bastille, 75011]", "1 [Bellecour, 69002]"),
				rows(new XMLAdapter(context, restos, row, FROM, TO)));
		Element mixed = new SAXBuilder().build(new StringReader("<restos><r><name>Gare</name></r>"
				+ "<r><cat>Paris</cat><name>Opera</name></r><r><name>Nation</name></r></restos>")).getRootElement();
		// Trace: Gare has no cat and gets no header. Opera's Paris differs, so a header comes
		// first. Nation's missing cat differs from Paris, which gives a header with no text.
		assertEquals(List.of("1 [Gare]", "0 [Paris]", "1 [Opera]", "0 []", "1 [Nation]"),
				rows(new XMLAdapter(context, mixed, row, FROM, TO, "cat", android.R.layout.simple_list_item_1)));
	}
}
