/*
 * Read-only variant of the people list: Open passes the users and a title as extras, and onCreate
 * shows them with the per-row menu turned off and an empty delete callback, so tapping a row only
 * opens that user's profile.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import base.cn.figo.aiqilv.adpter.PeopleListAdapter;
import base.cn.figo.aiqilv.bean.UserBeanSimple;

import cn.figo.aiqilv.R;

import java.util.ArrayList;

public class PeopleListActivity extends BaseHeadActivity {
    private PeopleListAdapter mAdapter;

    /**
     * Uses the same "beans" and "title" extras keys that onCreate reads back, and expects them to
     * be present.
     */
    public static void Open(Context context, ArrayList<UserBeanSimple> beans, String title) {
        Intent intent = new Intent(context, PeopleListActivity.class);
        intent.putParcelableArrayListExtra("beans", beans);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_people_list);
        showTitle(getIntent().getExtras().getString("title"));
        showBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mAdapter = new PeopleListAdapter(mContext, new PeopleListAdapter.Listener() {
            // Left empty because nothing on this screen removes entries.
            @Override
            public void delete(int postiion) {

            }

            @Override
            public void click(int position) {
                UserCenterActivity.Open(mContext, mAdapter.entities.get(position).uid);
            }
        });
        // Set before the adapter is attached to the ListView, so the first rows drawn already see
        // it.
        mAdapter.isShowMenuButton=false;
        mAdapter.entities = getIntent().getParcelableArrayListExtra("beans");
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(mAdapter);
    }
}
