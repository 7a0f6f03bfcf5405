/*
 * Presents the child elements of a JDOM element as rows of an Android list, with optional header
 * rows that group items by the text of a named child element. The category-aware constructor
 * computes the header positions once, and getCount, getItem, getItemViewType and getView all map
 * list positions through them. Each item row caches its target subviews in the row's tag. For each
 * subview that is a TextView, getView walks an element path to find the text to show.
 */
package com.zalnorex.tools.xml;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnorex.tools.utils.LogPlus;

import org.jdom.Element;

public class XMLAdapter extends BaseAdapter {

    // category
    private SparseArray<String> categories;

    /**
     * Each child of data is one item; from[k] is a slash-separated path of child names whose text
     * fills the view with id to[k].
     */
    private Element data;
    private int cellLayout;
    private String[] from;
    private int[] to;
    private LayoutInflater inflater;
    private int categoryLayout;
    /**
     * Child element whose text gives an item's category; only the seven-argument constructor sets
     * it.
     */
    private String categoryField;

    // type de vue pour la cellule de categorie
    protected static final int TYPE_CATEGORY = 0;
    // type de vue pour la cellule normale
    protected static final int TYPE_ITEM = 1;

    public XMLAdapter(Context context, Element data, int cellLayout,
	    String[] from, int[] to) {
	super();
	this.data = data;
	this.cellLayout = cellLayout;
	this.from = from;
	this.to = to;
	inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @SuppressWarnings("unchecked")
    public XMLAdapter(Context context, Element data, int cellLayout,
	    String[] from, int[] to, String categoryField, int categoryLayout) {
	// The shared constructor runs first, so data and inflater are ready before categories are
	// scanned.
	this(context, data, cellLayout, from, to);
	this.categoryField = categoryField;
	this.categoryLayout = categoryLayout;
	String currentCat = null;
	// Keys are the list positions of header rows and values are their titles; keys are inserted in
	// increasing order.
	categories = new SparseArray<String>(2);
	// i indexes children and j tracks list position, and j gains one extra step per inserted
	// header; items in categories X, X, Y give headers at 0 and 3 with items at 1, 2 and 4.
	for (int i = 0, j = 0; i < data.getChildren().size(); i++, j++) {
	    String cat = getCategoryOfItem(i);
	    LogPlus.d("catégorie : " + cat);
	    // A header is added only when the category differs from the previous item's, so unsorted
	    // data repeats a category header; an item without one gets an empty header after others.
	    if (cat == null ? currentCat != null : !cat.equals(currentCat)) {
		LogPlus.d("category " + j + " : " + cat);
		categories.put(j++, cat);
		currentCat = cat;
	    }
	}
    }

    /**
     * Returns null when the item has no categoryField child.
     */
    protected String getCategoryOfItem(int itemId) {
	return ((Element) data.getChildren().get(itemId))
		.getChildText(categoryField);
    }

    public int getCount() {
	int cpt = 0;
	if (data != null) {
	    // Rows are all headers plus all children.
	    cpt = categories != null ? categories.size() : 0;
	    cpt += data.getChildren().size();
	} else {
	    LogPlus.d("zero !!!");
	}
	return cpt;
    }

    public Object getItem(int position) {
	if (categories != null) {
	    // Shifts the list position back by the number of headers before it, e.g. position 4 minus
	    // 2 gives child 2.
	    position = position - (categoryForPosition(position) + 1);
	}
	Element el = null;
	try {
	    el = (Element) data.getChildren().get(position);
	} catch (IndexOutOfBoundsException e) {
	    LogPlus.e("Element not found", e);
	}
	return el;
    }

    /** renvoit l'id du categorie à laquelle appartient l'objet en position i dans la liste */
    private int categoryForPosition(int i) {
	int j = 0;
	// The loop counts header keys below i, and the result is that count minus one, or -1 when none
	// precede; for i = 4 with keys 0 and 3, it returns 1.
	for (j = 0; (j <= i) && (j < categories.size())
		&& (categories.keyAt(j) < i); j++) {
	}
	return j - 1;
    }

    public long getItemId(int position) {
	return position;
    }

    @Override
    public int getItemViewType(int position) {
	// A position is a header exactly when it is a key in categories.
	return (categories != null)
		&& (categories.indexOfKey(position) >= 0) ? TYPE_CATEGORY
		: TYPE_ITEM;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
	View v = null;
	switch (getItemViewType(position)) {
	case TYPE_CATEGORY:
	    TextView tv;
	    // A recycled header row is reused only if it is a TextView.
	    if ((convertView != null) && (convertView instanceof TextView)) {
		tv = (TextView) convertView;
	    } else {
		tv = (TextView) inflater.inflate(categoryLayout, null);
	    }
	    tv.setText(categories.get(position));
	    v = tv;
	    break;
	case TYPE_ITEM:
	    View[] subViews;
	    // The tag holds the subviews found by id, so a recycled row skips the findViewById calls.
	    if ((convertView == null) || (convertView.getTag() == null)) {
		final View view = inflater.inflate(cellLayout, null);
		subViews = new View[to.length];
		for (int i = 0; i < to.length; i++) {
		    subViews[i] = view.findViewById(to[i]);
		}
		view.setTag(subViews);
		v = view;
	    } else {
		v = convertView;
		subViews = (View[]) v.getTag();
	    }

	    int i = 0;
	    // Any exception stops filling the remaining subviews, but the row is still returned.
	    try {
		for (; i < subViews.length; i++) {
		    final View subView = subViews[i];
		    if (subView instanceof TextView) {
			// Each path step descends one child, and a missing step leaves e null, so that
			// subview's text is not set.
			final String[] dom = from[i].split("/");
			Element e = (Element) getItem(position);
			for (String element : dom) {
			    if (e != null) {
				e = e.getChild(element);
			    }
			}
			if (e != null) {
			    String text = e.getText();
			    ((TextView) subView).setText(text);
			}
		    }
		}
	    } catch (Exception e) {
		LogPlus.e("Error getting views", e);

	    }
	    break;
	}
	return v;

    }
}
