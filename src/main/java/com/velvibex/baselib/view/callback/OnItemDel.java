/*
 * A delete callback for a list item, given the position, view and item.
 */
package com.velvibex.baselib.view.callback;

import android.view.View;

public interface OnItemDel<T> {
    void onDel(int position, View view, T t);
}
