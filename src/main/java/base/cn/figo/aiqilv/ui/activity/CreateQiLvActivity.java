package base.cn.figo.aiqilv.ui.activity;

import android.os.Bundle;

import base.cn.figo.aiqilv.ui.fragment.QiLvCreateFragment;

/**
 * Hosts QiLvCreateFragment, the first step of creating an album. The fragment draws its own
 * header and finishes this activity from its close button.
 */
public class CreateQiLvActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new QiLvCreateFragment()).commit();
        }
    }
}
