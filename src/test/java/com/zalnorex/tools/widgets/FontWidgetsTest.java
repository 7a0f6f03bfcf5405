/*
 * Checks that every font widget reads a font asset name, an angle and a pivot from XML attributes
 * in its own namespace, loads that typeface and rotates its text when drawn. The widgets are four
 * in this package and a FontTextView in another. attributes builds the compiled binary XML of a
 * single element and returns a parser standing on it, which serves as the AttributeSet.
 * RecordingCanvas captures the translate and rotate calls that draw makes. A missing asset leaves
 * getFont null.
 */
package com.zalnorex.tools.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.res.android.DataType;
import org.robolectric.res.android.ResourceTypes;
import org.robolectric.res.android.ResourceTypes.ResStringPool_header;
import org.robolectric.res.android.ResourceTypes.ResXMLTree_attrExt;
import org.robolectric.res.android.ResourceTypes.ResXMLTree_endElementExt;
import org.robolectric.res.android.ResourceTypes.ResXMLTree_header;
import org.robolectric.res.android.ResourceTypes.ResXMLTree_node;
import org.robolectric.res.android.ResourceTypes.Res_value;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class FontWidgetsTest {

	/**
	 * The attributes of one compiled XML element in the widgets' namespace, as a layout would hand
	 * them: Robolectric's AttributeSetBuilder knows only the android and res-auto namespaces.
	 */
	private static AttributeSet attributes(String... nameValues) throws Exception {
		// 4096 bytes leave room for one small element, and only the bytes written up to position
		// are later copied out.
		ByteBuffer buf = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
		ResStringPool_header.Writer strings = new ResStringPool_header.Writer();
		ResXMLTree_attrExt.Writer start = new ResXMLTree_attrExt.Writer(buf, strings, null, "widget");
		for (int i = 0; i < nameValues.length; i += 2) {
			// Each value goes into the string pool, and its index serves both as the raw value and
			// as the data of a STRING Res_value.
			int value = strings.string(nameValues[i + 1]);
			// Every attribute is put in FontButton.NAMESPACE, the namespace all five widgets are
			// expected to read.
			start.attr(strings.string(FontButton.NAMESPACE), strings.uniqueString(nameValues[i]), value,
					new Res_value(DataType.STRING.code(), value), nameValues[i]);
		}
		ResXMLTree_endElementExt.Writer end = new ResXMLTree_endElementExt.Writer(buf, strings, null, "widget");
		// The header wraps the string pool and then the start and end element nodes, in document
		// order.
		ResXMLTree_header.write(buf, strings, () -> {
			ResXMLTree_node.write(buf, ResourceTypes.RES_XML_START_ELEMENT_TYPE, start::write);
			ResXMLTree_node.write(buf, ResourceTypes.RES_XML_END_ELEMENT_TYPE, end::write);
		});
		// XmlBlock is hidden framework API, so it is built by reflection from exactly the bytes
		// written.
		Object block = ReflectionHelpers.callConstructor(Class.forName("android.content.res.XmlBlock"),
				ClassParameter.from(byte[].class, Arrays.copyOf(buf.array(), buf.position())));
		XmlResourceParser parser = ReflectionHelpers.callInstanceMethod(block, "newParser");
		// Two calls to next move the parser onto the widget element, so its attributes are
		// readable through the AttributeSet interface.
		parser.next();
		parser.next();
		return parser;
	}

	/** Records the translations and rotations a view draws with. */
	private static class RecordingCanvas extends Canvas {
		final List<String> calls = new ArrayList<String>();

		@Override
		public void translate(float dx, float dy) {
			calls.add("translate " + dx + " " + dy);
			// Calls through to Canvas so the view still draws normally after each call is
			// recorded.
			super.translate(dx, dy);
		}

		@Override
		public void rotate(float degrees) {
			calls.add("rotate " + degrees);
			super.rotate(degrees);
		}
	}

	@Test
	public void eachWidgetTakesFontAngleAndPivotFromItsAttributes() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		for (Class<? extends TextView> type : List.of(FontButton.class, FontTextView.class, FontEditText.class,
				FontToggleButton.class, com.zalnorex.hippopotamus.views.FontTextView.class)) {
			TextView view = type.getConstructor(Context.class, AttributeSet.class)
					.newInstance(context, attributes("name", "DiCnBk.ttf", "angle", "90", "pivot", "top_right"));
			Typeface font = (Typeface) type.getMethod("getFont").invoke(view);
			assertNotNull(type.getName(), font);
			// The loaded font must be the very typeface set on the view.
			assertSame(type.getName(), font, view.getTypeface());
			view.layout(0, 0, 200, 50);
			RecordingCanvas canvas = new RecordingCanvas();
			view.draw(canvas);
			// indexOfSubList requires the two calls to be adjacent and in this order. The failure
			// message names the widget and lists every recorded call.
			assertTrue(type.getName() + canvas.calls,
					Collections.indexOfSubList(canvas.calls, List.of("translate 200.0 0.0", "rotate 90.0")) >= 0);
		}
	}

	@Test
	public void aMissingFontAssetLeavesTheDefaultTypeface() throws Exception {
		for (Class<? extends TextView> type : List.of(FontButton.class, FontTextView.class, FontEditText.class,
				FontToggleButton.class, com.zalnorex.hippopotamus.views.FontTextView.class)) {
			TextView view = type.getConstructor(Context.class, AttributeSet.class)
					.newInstance(RuntimeEnvironment.getApplication(), attributes("name", "missing.ttf"));
			// With the asset missing, getFont returns null. No angle or pivot is given here.
			assertNull(type.getName(), type.getMethod("getFont").invoke(view));
		}
	}
}
