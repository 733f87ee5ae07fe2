package com.mivitra.taxi.client.core.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.RVSSettingDB;

/**
 * Drawer rows: icon and title of each MenuItem, and on the inbox row the unread count from
 * RVSSettingDB (read again on every notifyDataSetChanged).
 */
public class MenuAdapter extends ArrayAdapter<MenuItem> {

    public MenuAdapter(Context context) {
        super(context, R.layout.menu_item);
    }

    /**
     * Position of the item with this menu id, or -1 when it is not in the menu.
     */
    public int getPositionById(int id) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_item, parent, false);
        }
        MenuItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.imvMenuIcon)).setImageResource(item.getIcon());
        ((TextView) convertView.findViewById(R.id.tvMenuTitle)).setText(item.getTitle());

        TextView tvCount = (TextView) convertView.findViewById(R.id.tvMenuCount);
        int count = item.getId() == MenuItem.INBOX ? RVSSettingDB.getInstance(getContext()).getInboxNumber() : 0;
        if (count > 0) {
            tvCount.setText(String.valueOf(count));
            tvCount.setVisibility(View.VISIBLE);
        } else {
            tvCount.setVisibility(View.GONE);
        }
        return convertView;
    }
}
