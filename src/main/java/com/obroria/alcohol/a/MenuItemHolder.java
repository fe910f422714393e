/*
 * Per-row cache of the icon and label views, stored by MenuAdapter as a view tag.
 */
package com.obroria.alcohol.a;

import android.widget.ImageView;
import android.widget.TextView;

class MenuItemHolder {
    ImageView icon;
    TextView label;
    final MenuAdapter adapter;

    MenuItemHolder(MenuAdapter adapter) {
        this.adapter = adapter;
    }
}
