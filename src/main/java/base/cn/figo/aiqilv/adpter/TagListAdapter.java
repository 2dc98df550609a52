/*
 * Lists an array of tag strings in the platform's one-line row; the screen sets entities and
 * handles taps.
 */
package base.cn.figo.aiqilv.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The QiYu tags to pick from, one per row. The screen handles the row taps.
 */
public class TagListAdapter extends BaseAdapter {
    public Context mContext;
    public LayoutInflater mInflater;
    /**
     * Null until the screen assigns it, which getCount reports as zero rows.
     */
    public String[] entities;

    public TagListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return entities == null ? 0 : entities.length;
    }

    @Override
    public Object getItem(int position) {
        return entities[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent without attaching, so the row gets the list's layout
            // params. The layout's root is itself a TextView, which the cast below relies on.
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(entities[position]);
        return convertView;
    }
}
