/*
 * A list-item click callback, giving the position, the view and the item.
 */
package com.velvibex.baselib.view.callback;

import android.view.View;

public interface OnItemClick<T> {
    void onClick(int position, View view, T t);
}
