/*
 * Opens another user's page. Open puts the uid into the intent under EXTRAS_UID, and onCreate
 * hands it to a new MainUserCenterFragment as that fragment's "uid" argument.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import base.cn.figo.aiqilv.ui.fragment.MainUserCenterFragment;

/**
 * Another user's page: MainUserCenterFragment with the "uid" argument taken from EXTRAS_UID.
 */
public class UserCenterActivity extends BaseActivity {
    public static final String EXTRAS_UID = "extras_uid";

    public static void Open(Context context, String uid) {
        Intent intent = new Intent(context, UserCenterActivity.class);
        intent.putExtra(EXTRAS_UID, uid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Only on first creation: after a recreation the fragment manager restores the fragment
        // with its arguments, and adding another would put a second copy on top.
        if (savedInstanceState == null) {
            MainUserCenterFragment fragment = new MainUserCenterFragment();
            Bundle args = new Bundle();
            args.putString("uid", getIntent().getStringExtra(EXTRAS_UID));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
