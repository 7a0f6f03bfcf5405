/*
 * Adapts a database Cursor to a map ItemizedOverlay. When the overlay asks for an item by index,
 * the cursor is moved to that row and the subclass turns the current row into an OverlayItem; the
 * item count is the cursor's row count.
 */
package com.zalnorex.hippopotamus.utils;

import android.database.Cursor;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

public abstract class CursorItemizedOverlay extends ItemizedOverlay<OverlayItem> {
    protected final Cursor cursor;

    public CursorItemizedOverlay(Drawable defaultMarker, Cursor cursor) {
        super(defaultMarker);
        this.cursor = cursor;
    }

    @Override
    protected OverlayItem createItem(int i) {
        this.cursor.moveToPosition(i);
        return(buildItemFromCursor(cursor));
    }

    public int size() {
        return(this.cursor.getCount());
    }

    public abstract OverlayItem buildItemFromCursor(Cursor cursor);
}
