package base.cn.figo.aiqilv.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.figo.aiqilv.R;

/**
 * The blacklist rows: PeopleListAdapter's rows, where the row button reports delete, that is
 * removing the user from the blacklist, and reads so.
 */
public class BlackPeopleListAdapter extends PeopleListAdapter {

    public BlackPeopleListAdapter(Context context, Listener listener) {
        super(context, listener);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        view = super.getView(position, view, viewGroup);
        ((Button) view.findViewById(R.id.add)).setText("移出黑名单");
        return view;
    }
}
