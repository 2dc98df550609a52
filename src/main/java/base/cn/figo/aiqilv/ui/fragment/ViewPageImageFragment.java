/*
 * Shows one pager image with a placeholder and a chosen scale mode. Two factories store everything
 * the page needs in its arguments. create also stores a link url and title, which make the image
 * open that link when tapped. createGoodsDetail stores only the image uri and mode, so that page
 * has no click action.
 */
package base.cn.figo.aiqilv.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import base.cn.figo.aiqilv.bean.BannerBean;
import base.cn.figo.aiqilv.helper.WebHelper;

import cn.figo.aiqilv.R;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class ViewPageImageFragment extends Fragment {
    /**
     * Scale modes: MODE_CENTER maps to CENTER_CROP, and any other value maps to FIT_XY.
     */
    public static final int MODE_FIT_XY = 1;
    public static final int MODE_CENTER = 2;

    public int mode = MODE_FIT_XY;

    public static ViewPageImageFragment create(BannerBean entity, int mode) {//用于首页的顶部广告
        ViewPageImageFragment mFragment = new ViewPageImageFragment();
        Bundle args = new Bundle();
        args.putString("imgUri", entity.cover_url);
        args.putString("url", entity.url);
        args.putString("title", entity.title);
        args.putInt("mode", mode);
        mFragment.setArguments(args);
        return mFragment;
    }

    public static ViewPageImageFragment createGoodsDetail(String imgUri, int mode) {//用于商品详情的轮播图，只需要图片地址
        ViewPageImageFragment mFragment = new ViewPageImageFragment();
        Bundle args = new Bundle();
        args.putString("imgUri", imgUri);
        args.putInt("mode", mode);
        mFragment.setArguments(args);
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_view_page_image, container, false);
        final SimpleDraweeView mPhoto = (SimpleDraweeView) rootView.findViewById(R.id.photo);

        String imgUri = getArguments().getString("imgUri");

        // Uri.parse throws on null, so both factories must receive a non-null image uri.
        mPhoto.setImageURI(Uri.parse(imgUri));
        mPhoto.getHierarchy().setPlaceholderImage(R.drawable.ic_placehold_image);
        mPhoto.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);//用于设置实际的图片在PlaceHoderImage上的样式
        // Both factories put "mode", so this branch normally runs and replaces the FIT_XY default
        // set above.
        if (getArguments().containsKey("mode")) {//设置了显示模式时
            mode = getArguments().getInt("mode");
            if (mode == MODE_CENTER) {
                mPhoto.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            } else {
                mPhoto.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            }
        }
        if (getArguments().containsKey("title")) {//使用create(BannerBean entity, int mode)创建时，设置点击打开链接
            // Copied into finals for the click listener. A missing url comes back as null and is
            // passed on to WebHelper unchanged.
            final String url = getArguments().getString("url");
            final String title = getArguments().getString("title");
            mPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebHelper.openWeb(getActivity(), url, title);
                }
            });
        }
        return rootView;
    }
}
