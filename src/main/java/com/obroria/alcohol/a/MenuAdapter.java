/*
 * List adapter that pairs each menu label with the icon resource at the same index and draws each
 * pair as a row from the menu_items layout. Rows follow the view-holder pattern: a row is inflated
 * only when no recycled view is offered, and its image and text views are cached in a
 * MenuItemHolder tag so recycled rows skip the lookups.
 */
package com.obroria.alcohol.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.alcohol.R;

public class MenuAdapter extends BaseAdapter {
    public String[] items;
    /**
     * Parallel to items and at least as long, because getView indexes both arrays by the same
     * position.
     */
    public int[] icons;

    public LayoutInflater inflater = null;

    public MenuAdapter(Context context, String[] items, int[] icons) {
        this.items = items;
        this.icons = icons;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.items.length;
    }

    @Override
    public Object getItem(int position) {
        return this.items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // アイテムのレイアウトを作成する
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MenuItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.menu_items, null);
            holder = new MenuItemHolder(this);

            holder.icon = convertView.findViewById(R.id.items_iv);
            holder.label = convertView.findViewById(R.id.items_tv);

            convertView.setTag(holder);
        } else {
            holder = (MenuItemHolder) convertView.getTag();
        }

        holder.icon.setBackgroundResource(this.icons[position]);
        holder.label.setText(this.items[position]);

        return convertView;
    }
}
