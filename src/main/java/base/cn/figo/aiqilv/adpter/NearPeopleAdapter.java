/*
 * Shows nearby users by reusing the search row. Its own entities hold NearPeopleBean rows, and the
 * base list is replaced by a view that maps each row to its user. The base getView therefore binds
 * the user, and this one adds the distance.
 */
package base.cn.figo.aiqilv.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.cn.figo.aiqilv.bean.NearPeopleBean;
import base.cn.figo.aiqilv.bean.UserBeanSimple;

import cn.figo.aiqilv.R;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Nearby people: SearchPeopleAdapter's row, bound from each entry's user, with the distance shown.
 */
public class NearPeopleAdapter extends SearchPeopleAdapter {
    /**
     * Hides SearchPeopleAdapter's user list, which is kept as a live view of this one's users.
     */
    public List<NearPeopleBean> entities;

    public NearPeopleAdapter(Context context, Listener listener) {
        super(context, listener);
        entities = new ArrayList<>();
        // Replaces the list the base constructor made; nothing is copied, so changes to entities
        // show through at once.
        super.entities = new AbstractList<UserBeanSimple>() {
            @Override
            public UserBeanSimple get(int index) {
                return NearPeopleAdapter.this.entities.get(index).user;
            }

            @Override
            public int size() {
                return getCount();
            }
        };
    }

    @Override
    public int getCount() {
        return entities == null ? 0 : entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView distance = (TextView) view.findViewById(R.id.distance);
        distance.setVisibility(View.VISIBLE);
        // Two decimals with a km suffix; for example, 3.456 becomes "3.46km".
        distance.setText(String.format("%.2fkm", entities.get(position).distance));
        return view;
    }
}
