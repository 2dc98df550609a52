package base.cn.figo.aiqilv.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.figo.aiqilv.R;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * One page of the full-screen photo viewer: ViewPageImageFragment's image page, showing the whole
 * photo (scaled to fit, not stretched or cropped) with no tap action.
 */
public class CommonPhotoViewFragment extends ViewPageImageFragment {

    public static Fragment create(String imageUrl) {
        CommonPhotoViewFragment fragment = new CommonPhotoViewFragment();
        Bundle args = new Bundle();
        args.putString("imgUri", imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((SimpleDraweeView) view.findViewById(R.id.photo)).getHierarchy()
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
    }
}
