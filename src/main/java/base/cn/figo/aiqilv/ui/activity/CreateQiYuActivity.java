/*
 * Builds a multi-photo post. After an account check, it opens a photo picker at once and collects
 * up to nine pictures into a QiYuCreateBean. The user browses them in a horizontal strip, writes a
 * description per picture, adds tags, deletes pictures, or crops and edits the selected one.
 * currentPosition ties the strip, the large preview, the counter and the description box together,
 * and setSelect is the only method that assigns it. Results from the picker, tag list, cropper and
 * editor all arrive in onActivityResult, keyed by request code. Sending hands the bean to
 * CreateQiYuBeanIntentServer, and the outcome returns as EventBus events that close the progress
 * dialog.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import base.cn.figo.aiqilv.adpter.QiLvCreatePhotoAdapter;
import base.cn.figo.aiqilv.bean.QiLvCreateBean;
import base.cn.figo.aiqilv.bean.QiYuCreateBean;
import base.cn.figo.aiqilv.event.QiYuCreateFailEvent;
import base.cn.figo.aiqilv.event.QiYuCreateSuccessEvent;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.helper.FrescoHelper;
import base.cn.figo.aiqilv.service.CreateQiYuBeanIntentServer;
import base.cn.figo.aiqilv.utils.CommonUtil;
import base.cn.figo.aiqilv.utils.FileUtil;
import base.cn.figo.aiqilv.utils.GsonConverUtil;
import base.cn.figo.aiqilv.utils.ToastHelper;

import cn.figo.aiqilv.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.orhanobut.logger.Logger;
import com.soundcloud.android.crop.Crop;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.utils.PhotoPickerIntent;

/**
 * 创建奇遇
 */
public class CreateQiYuActivity extends BaseHeadActivity implements View.OnClickListener {

    // 选择图片
    public static final int REQUEST_CODE = 1;

    // 标签
    public static final int REQUEST_CODE_TAG = 2;

    // 图片编辑请求
    public static final int REQUEST_BIT_PHOTO = 3;

    /**
     * Large preview of the picture at currentPosition; it is replaced by setSelect and again when
     * an edited picture comes back.
     */
    private SimpleDraweeView mCurrentPhoto;
    private TextView mNumTips;
    private ImageButton mTrash;
    private RecyclerView mRecyclerView;
    private EditText mRemark;
    private Button mTag;
    private Button mSend;
    private TextView movieMode;

    private QiYuCreateBean bean;// 分享内容
    private QiLvCreatePhotoAdapter mAdapter;
    /**
     * -1 means nothing is selected, and code that indexes the list first checks this value against
     * bean.getPic().size().
     */
    private int currentPosition = -1;// 当前选择 图片item的索引
    /**
     * Tag strings returned by TagListActivity, kept in arrival order without removing duplicates;
     * on send they are attached to the first picture only.
     */
    private List<String> tags = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // 权限验证
        if (!AccountHelper.isHasPublicQilv(mContext)) {
            // Closing here skips the picker and the layout, but the EventBus registration below
            // still runs, and onDestroy unregisters it.
            finish();
        } else {

            // 直接跳出选择图片
            bean = new QiYuCreateBean();
            // The list must exist before the picker returns, because onActivityResult appends to
            // it and reads its size.
            bean.setPic(new ArrayList<QiLvCreateBean.PicBean>());
            PhotoPickerIntent intent = new PhotoPickerIntent(mContext);
            // The first pick allows nine photos; the add button later offers only the remaining
            // slots.
            intent.setPhotoCount(9);
            intent.setShowToast(true);
            // The picker is started before setContentView, and its result is delivered only after
            // findViews and initView have run in this onCreate.
            startActivityForResult(intent, REQUEST_CODE);

            setContentView(R.layout.activity_create_qi_yu);

            findViews();
            initView();
        }

        // 注册eventbus
        EventBus.getDefault().register(this);
    }

    /**
     * Success outcome of sending: closes the progress dialog and leaves the screen.
     */
    public void onEventMainThread(QiYuCreateSuccessEvent event) {
        dismissProgressDialog();
        ToastHelper.ShowToast("创建成功", mContext);
        finish();
    }

    /**
     * Failure keeps the screen and the bean as they are, so send can be pressed again.
     */
    public void onEventMainThread(QiYuCreateFailEvent event) {
        dismissProgressDialog();
        ToastHelper.ShowToast("创建失败", mContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, which runs on both the permitted and the refused
        // path.
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        showBackButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showRightImageButton(R.drawable.ic_add, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 直接跳出选择图片
                PhotoPickerIntent intent = new PhotoPickerIntent(mContext);
                // Only free slots are offered: with 4 pictures already chosen, the picker allows 9
                // - 4 = 5.
                intent.setPhotoCount(9 - bean.getPic().size());
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        showTitle("");

        // Tapping a thumbnail goes through setSelect, which updates the preview, the counter and
        // the description together.
        mAdapter = new QiLvCreatePhotoAdapter(mContext, new QiLvCreatePhotoAdapter.Linstener() {

            @Override
            public void select(int position) {
                setSelect(position);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // 6 dp is converted to pixels once here; DividerItemDecoration decides how that space is
        // split between items.
        mRecyclerView.addItemDecoration(new DividerItemDecoration((int) CommonUtil.convertDpToPixel(6, mContext)));
        mRecyclerView.setAdapter(mAdapter);

        // 描述更新
        mRemark.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Each edit is written straight into the selected picture's desc, so switching
            // pictures keeps every description; the range check skips the write while nothing is
            // selected.
            @Override
            public void afterTextChanged(Editable s) {
                // 对对象赋值
                if (currentPosition >= 0 && currentPosition < bean.getPic().size()) {
                    bean.getPic().get(currentPosition).setDesc(mRemark.getText().toString());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                // Chosen file paths arrive under this extra key, and each one becomes a new
                // PicBean appended after any pictures already present.
                List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                Logger.i(GsonConverUtil.objectToJson(photos));
                if (photos != null && photos.size() > 0) {
                    for (int i = 0; i < photos.size(); i++) {
                        QiLvCreateBean.PicBean bean = new QiLvCreateBean.PicBean();
                        bean.setPic_url(photos.get(i));
                        this.bean.getPic().add(bean);
                    }
                    // The adapter is given the same list object the bean holds, so later removals
                    // and url changes on bean.getPic() appear in the strip after
                    // notifyDataSetChanged.
                    mAdapter.entities = this.bean.getPic();
                    // Selection resets to the first picture even when appending: with 3 existing
                    // and 2 new pictures, the counter reads 1/5.
                    setSelect(0);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                // 如果一张都没有选择，退出创建
                // 或者选择器中没有选择任何东西
                if (bean.getPic() == null || bean.getPic().size() == 0) {
                    // A cancelled picker ends creation only when no picture was ever added;
                    // cancelling a later add keeps the screen, and an OK result with an empty list
                    // does nothing.
                    finish();
                }
            }
        }

        // 标签选择
        if (requestCode == REQUEST_CODE_TAG && resultCode == RESULT_OK && data != null) {
            // Each returned tag is appended, so picking the same tag twice lists it twice.
            tags.add(data.getStringExtra("extras_bean"));
            setTag();
        }

        // Cropped output goes straight on to BigPhotoEditActivity, and the edited path comes back
        // under REQUEST_BIT_PHOTO.
        if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK && data != null) {
            // 裁剪后进入图片编辑
            Uri uri = Crop.getOutput(data);
            Intent i = new Intent(mContext, BigPhotoEditActivity.class);
            i.putExtra("extras_photo_url", uri.getPath());
            startActivityForResult(i, REQUEST_BIT_PHOTO);

        }

        // The edited path replaces the url of the picture at currentPosition, the one that was
        // selected when cropping started.
        if (requestCode == REQUEST_BIT_PHOTO && resultCode == RESULT_OK && data != null) {

            String path = data.getExtras().getString("extras_photo_url");
            Logger.i("path:" + path);
            Logger.i("currentPosition:" + currentPosition);

            // 设置adapter的数据
            mAdapter.entities.get(currentPosition).setPic_url(path);

            // 设置bean的数据
            bean.getPic().get(currentPosition).setPic_url(path);
            mAdapter.notifyDataSetChanged();

            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            Uri uri = FrescoHelper.getUriFromFile(path);
            // An edited file can map to a URI that is already decoded in memory; evicting it makes
            // the preview load the new file instead of the old bitmap.
            boolean inMemoryCache = imagePipeline.isInBitmapMemoryCache(uri);
            // 如果内存中有这张图片先删除
            if (inMemoryCache) {
                imagePipeline.evictFromCache(uri);
            }

            mCurrentPhoto.setImageURI(uri);

        }
    }

    private void findViews() {
        mCurrentPhoto = (SimpleDraweeView) findViewById(R.id.currentPhoto);
        mNumTips = (TextView) findViewById(R.id.numTips);
        mTrash = (ImageButton) findViewById(R.id.trash);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRemark = (EditText) findViewById(R.id.remark);
        mTag = (Button) findViewById(R.id.tag);
        mSend = (Button) findViewById(R.id.send);
        movieMode = (TextView) findViewById(R.id.movieMode);

        mTrash.setOnClickListener(this);
        mTag.setOnClickListener(this);
        mSend.setOnClickListener(this);
        movieMode.setOnClickListener(this);

        // Keeps tag text in its own case instead of letting the button style force capitals.
        mTag.setAllCaps(false);
    }

    // 设置选择
    private void setSelect(int position) {
        // A negative position means no pictures remain: the counter shows 0 over the list size and
        // the preview is cleared, while currentPosition keeps its previous value.
        if (position >= 0) {
            currentPosition = position;
            mCurrentPhoto.setImageURI(FrescoHelper.getUriFromFile(bean.getPic().get(position).getPic_url()));
            // 先设置currentPosition，显示的描述才写回当前选择的图片
            mRemark.setText(bean.getPic().get(position).getDesc());
            mRemark.setSelection(mRemark.length());
            mTrash.setVisibility(View.VISIBLE);
            // The counter is 1-based, so position 2 in a list of 5 shows 3/5.
            mNumTips.setText((position + 1) + "/" + bean.getPic().size());
        } else {
            mNumTips.setText("0/" + bean.getPic().size());
            mCurrentPhoto.setImageURI(Uri.parse(""));
        }
    }

    private void setTag() {
        // Each tag is prefixed with two spaces, so tags a and b display as "  a  b".
        String desc = "";
        for (int i = 0; i < tags.size(); i++) {
            desc = desc + "  " + tags.get(i);
        }
        mTag.setText(desc);
    }

    @Override
    public void onClick(View v) {
        if (v == mTrash) {// 删除图片
            attemptDeletePhoto();
        } else if (v == mTag) {// 标签
            Intent i = new Intent(mContext, TagListActivity.class);
            startActivityForResult(i, REQUEST_CODE_TAG);
        } else if (v == movieMode) {// 电影模式
            // 判断用户点击
            if (mAdapter.entities.size() == 0) {
                ToastHelper.ShowToast("请选选择图片", mContext);
            } else if (currentPosition >= 0 && currentPosition < bean.getPic().size()) {
                Uri source = Uri.fromFile(new File(bean.getPic().get(currentPosition).getPic_url()));
                // The crop output is named by index in the app cache dir, so cropping the same
                // position again overwrites the same file; the aspect ratio is fixed at 23:10.
                Uri destination = Uri.fromFile(new File(FileUtil.getAppCacheDir(mContext), "qulv" + currentPosition));

                Crop.of(source, destination).withAspect(23, 10).start(this);
            }
        } else if (v == mSend) {

            // Send requires at least one picture and non-blank text in the box, which holds the
            // currently selected picture's description.
            if (bean.getPic().size() == 0) {
                ToastHelper.ShowToast("没有图片，不能创建", mContext);
            } else if (TextUtils.isEmpty(mRemark.getText().toString().trim())) {
                ToastHelper.ShowToast("请输入文字描述", mContext);
            } else {
                showProgressDialog();
                // 放入标签数据
                bean.getPic().get(0).setTag(tags);
                bean.getPic().get(0).setDesc(mRemark.getText().toString().trim());
                CreateQiYuBeanIntentServer.start(mContext, bean);
            }

        }
    }

    // 尝试删除图片
    private void attemptDeletePhoto() {

        new MaterialDialog.Builder(mContext).title("提示").content("主人，是否确认删除此照片？").positiveText("确认").negativeText("取消").onPositive(new MaterialDialog.SingleButtonCallback() {

            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The next selection is chosen after removal: an empty list gives -1 and one
                // remaining picture gives 0. Removing the last picture selects the new last (3
                // pictures, remove index 2, select 1), removing the first keeps 0, and otherwise
                // the previous picture is selected (remove index 1 of 4, select 0).
                int newPosition = -1;// 删除后选择的position 如果为-1代表全部已经删除
                if (currentPosition >= 0 && currentPosition < bean.getPic().size()) {
                    // 删除位置
                    bean.getPic().remove(currentPosition);

                    if (bean.getPic().size() == 0) {
                        // 没有图片了，隐藏删除按钮
                        mTrash.setVisibility(View.GONE);
                        newPosition = -1;
                    } else if (bean.getPic().size() == 1) {
                        newPosition = 0;
                    } else if (currentPosition == bean.getPic().size()) {
                        // 删除的是最后一张
                        newPosition = bean.getPic().size() - 1;// 设置当前选择的最后一个位置
                    } else if (currentPosition == 0) {
                        newPosition = 0;
                    } else {
                        newPosition = currentPosition - 1;
                    }

                    // Because the adapter shares this list, notifying is enough to drop the
                    // thumbnail; setSelect then shows the trash button again for any non-negative
                    // position.
                    mAdapter.notifyDataSetChanged();
                    // 设置选择
                    setSelect(newPosition);
                }
            }
        }).show();
    }

    /**
     * Inner items get half the space on each side, so neighbours end up separated by the full
     * space, while the first item gets the full space on its left and the last on its right. With
     * 18 px, every gap and both edges are 18 px. A lone item counts as first, so only its left
     * side is widened.
     */
    public class DividerItemDecoration extends RecyclerView.ItemDecoration {

        private int space;
        private int topnum;

        public DividerItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            outRect.bottom = 0;
            outRect.top = 0;

            outRect.left = space / 2;
            outRect.right = space / 2;
            if (position == 0) {
                outRect.left = space;
            } else if (position == parent.getAdapter().getItemCount() - 1) {
                outRect.right = space;
            }
        }
    }

}
