package base.cn.figo.aiqilv.adpter;

import android.content.Context;

/**
 * The blacklist rows: PeopleListAdapter's rows, where the row button reports delete, that is
 * removing the user from the blacklist.
 */
public class BlackPeopleListAdapter extends PeopleListAdapter {

    public BlackPeopleListAdapter(Context context, Listener listener) {
        super(context, listener);
    }
}
