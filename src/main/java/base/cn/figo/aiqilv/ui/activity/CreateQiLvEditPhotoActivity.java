/*
 * Lets the user build a photo list for a QiLvCreateBean, page through it in a horizontal strip
 * with a large preview, write a description per photo, pick a cover, delete photos and submit. The
 * bean arrives as a Parcelable extra, and picker results are appended to its pic list, which the
 * adapter shares as its entities. currentPosition and coverPosition are indexes into that same
 * list, so every add or remove must keep them in range. Sending hands the bean and cover index to
 * CreateQiLvBeanIntentServer, and its outcome comes back as EventBus events handled on the main
 * thread.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import base.cn.figo.aiqilv.adpter.QiLvCreatePhotoAdapter;
import base.cn.figo.aiqilv.bean.QiLvCreateBean;
import base.cn.figo.aiqilv.event.QiLvCreateFailEvent;
import base.cn.figo.aiqilv.event.QiLvCreateSuccessEvent;
import base.cn.figo.aiqilv.event.QiLvPhotoUploadingEvent;
import base.cn.figo.aiqilv.helper.FrescoHelper;
import base.cn.figo.aiqilv.service.CreateQiLvBeanIntentServer;
import base.cn.figo.aiqilv.utils.CommonUtil;
import base.cn.figo.aiqilv.utils.GsonConverUtil;
import base.cn.figo.aiqilv.utils.ToastHelper;

import cn.figo.aiqilv.R;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.utils.PhotoPickerIntent;

public class CreateQiLvEditPhotoActivity extends BaseHeadActivity implements View.OnClickListener {
    /**
     * Key of the Parcelable QiLvCreateBean in the starting intent; onCreate reads it without a
     * null check, so callers must always supply it.
     */
    public static final String EXTRAS_DATA = "extras_data";
    public static final int REQUEST_CODE = 1;
    private SimpleDraweeView mCurrentPhoto;
    private TextView mNumTips;
    private ImageButton mTrash;
    private RecyclerView mRecyclerView;
    private QiLvCreatePhotoAdapter mAdapter;
    private EditText mRemark;
    private Button mTag;
    private Button mSend;
    private TextView setCover;
    /**
     * -1 means no photo is selected; setSelect shows an empty preview for it and the remark
     * watcher ignores edits while it is out of range.
     */
    private int currentPosition = -1;
    /**
     * Defaults to the first photo and is passed to the upload service on send.
     */
    private int coverPosition = 0;
    private QiLvCreateBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        bean = getIntent().getExtras().getParcelable(EXTRAS_DATA);
        // A null pic list marks a fresh start: the list is created before any add() from
        // onActivityResult, and the picker opens at once with the 50-photo cap.
        if (bean.getPic() == null) {
            bean.setPic(new ArrayList<QiLvCreateBean.PicBean>());
            PhotoPickerIntent intent = new PhotoPickerIntent(mContext);
            intent.setPhotoCount(50);
            startActivityForResult(intent, REQUEST_CODE);
        }
        setContentView(R.layout.activity_create_qi_lv_edite_photo);
        findViews();
        initView();
        // Needed for the three onEventMainThread handlers to receive events; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Closes the progress dialog opened by the send button and leaves the screen.
     */
    public void onEventMainThread(QiLvCreateSuccessEvent event) {
        dismissProgressDialog();
        ToastHelper.ShowToast("创建成功", mContext);
        finish();
    }

    /**
     * The activity stays open so the user can press send again.
     */
    public void onEventMainThread(QiLvCreateFailEvent event) {
        dismissProgressDialog();
        ToastHelper.ShowToast("创建失败", mContext);
    }

    /**
     * Updates the message only while the dialog is visible; index 2 of allCount 5 shows "2/5" in
     * the text.
     */
    public void onEventMainThread(QiLvPhotoUploadingEvent event) {
        MaterialDialog dialog = getDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.setContent(String.format("正在上传图片 %d/%d", event.index, event.allCount));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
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
                PhotoPickerIntent intent = new PhotoPickerIntent(mContext);
                // Asks only for the remaining quota, e.g. 12 photos already added leaves 38 to
                // pick.
                intent.setPhotoCount(50 - bean.getPic().size());
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        showTitle("");
        // Taps in the strip report their position here and go through setSelect, like every other
        // selection change.
        mAdapter = new QiLvCreatePhotoAdapter(mContext, new QiLvCreatePhotoAdapter.Linstener() {
            @Override
            public void select(int position) {
                setSelect(position);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // 6dp gap, converted to pixels for the decoration below.
        mRecyclerView.addItemDecoration(new DividerItemDecoration((int) CommonUtil.convertDpToPixel(6, mContext)));
        mRecyclerView.setAdapter(mAdapter);
        mRemark.addTextChangedListener(new TextWatcher() {
            @Override

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also fires when setSelect calls setText, which just writes the same description
                // back; the range check skips the write when nothing is selected.
                if (currentPosition < 0 || currentPosition >= bean.getPic().size()) {
                } else {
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
                // Each returned path becomes a new PicBean added at the end, so earlier photos and
                // their descriptions are kept.
                List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                Logger.i(GsonConverUtil.objectToJson(photos));
                if (photos != null) {
                    for (int i = 0; i < photos.size(); i++) {
                        QiLvCreateBean.PicBean picBean = new QiLvCreateBean.PicBean();
                        picBean.setPic_url(photos.get(i));
                        bean.getPic().add(picBean);
                    }
                    // The adapter holds the bean's own list, so removals in onClick reach it after
                    // notifyDataSetChanged.
                    mAdapter.entities = bean.getPic();
                    // Selection jumps to the first photo after every pick, not to the photos just
                    // added.
                    setSelect(0);
                    mTrash.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                // Cancelling the picker closes the screen only if there is still nothing to edit;
                // otherwise the user simply returns to the existing list.
                if (bean.getPic() == null || bean.getPic().size() == 0) {
                    finish();
                }
            }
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
        setCover = (TextView) findViewById(R.id.setCover);
        mTrash.setOnClickListener(this);
        mTag.setOnClickListener(this);
        mSend.setOnClickListener(this);
        setCover.setOnClickListener(this);

    }

    /**
     * For a valid index this loads the preview, the description and a counter such as "3/7" for
     * position 2 of 7, then shows the cover label in its active or inactive style.
     */
    private void setSelect(int position) {
        if (position >= 0) {
            currentPosition = position;
            mCurrentPhoto.setImageURI(FrescoHelper.getUriFromFile(bean.getPic().get(position).getPic_url()));
            mRemark.setText(bean.getPic().get(position).getDesc());
            // Puts the caret after the loaded description so typing appends.
            mRemark.setSelection(mRemark.length());
            mNumTips.setText(position + 1 + "/" + bean.getPic().size());
            // The selected photo's cover label is non-clickable when it already is the cover, so
            // it cannot be set twice.
            if (coverPosition == position) {
                setCover.setText("封面");
                setCover.setBackgroundResource(R.drawable.bg_shape_blue_raduis);
                setCover.setClickable(false);
            } else {
                setCover.setText("设为封面");
                setCover.setBackgroundResource(R.drawable.bg_shape_gray_raduis);
                setCover.setClickable(true);
            }
        } else {
            // Empty state, e.g. "0/0" after the last photo is deleted.
            mNumTips.setText("0/" + bean.getPic().size());
            mRemark.setText("");
            mCurrentPhoto.setImageURI(Uri.parse(""));
        }

    }

    @Override
    public void onClick(View v) {
        if (v == mTrash) {
            bean.getPic().remove(currentPosition);
            // The cover index follows its picture; deleting the cover itself makes the first
            // picture the cover again.
            if (currentPosition < coverPosition) {
                coverPosition--;
            } else if (currentPosition == coverPosition) {
                coverPosition = 0;
            }
            // Picks the photo to show after deleting: with 5 photos, removing index 4 leaves size
            // 4 equal to currentPosition, so 3; removing index 2 gives 1; removing index 0 gives
            // the new first photo, 0.
            int newPosition;
            if (bean.getPic().size() == 0) {
                newPosition = -1;
                mTrash.setVisibility(View.GONE);
            } else if (bean.getPic().size() == 1) {
                newPosition = 0;
            } else if (currentPosition == bean.getPic().size()) {
                newPosition = bean.getPic().size() - 1;
            } else if (currentPosition == 0) {
                newPosition = 0;
            } else {
                newPosition = currentPosition - 1;
            }
            // The adapter is refreshed before setSelect so the strip and preview match the
            // shortened list.
            mAdapter.notifyDataSetChanged();
            setSelect(newPosition);
        } else if (v == mTag) {
        } else if (v == setCover) {
            // The cover moves to the photo on screen; the label is restyled here directly rather
            // than through setSelect.
            coverPosition = currentPosition;
            setCover.setText("封面");
            setCover.setBackgroundResource(R.drawable.bg_shape_blue_raduis);
            setCover.setClickable(false);
            ToastHelper.ShowToast(String.format("已将第 %d 张设为封面", currentPosition + 1), mContext);
        } else if (v == mSend) {
            // Creation needs at least three photos; the progress dialog opened here is closed only
            // by the success or failure event handlers.
            if (bean.getPic().size() == 0) {
                ToastHelper.ShowToast("没有图片，不能创建", mContext);
            } else if (bean.getPic().size() < 3) {
                ToastHelper.ShowToast("至少发布 3 张照片，才能创建相册哦", mContext);
            } else {
                showProgressDialog();
                // The service later reports per-photo progress through QiLvPhotoUploadingEvent.
                CreateQiLvBeanIntentServer.start(mContext, bean, coverPosition);
            }
        }
    }

    /**
     * Gives neighbouring items half the gap each, so they sit one full gap apart, and the two
     * outer ends a full gap.
     */
    public class DividerItemDecoration extends RecyclerView.ItemDecoration {
        private int space;
        private int topnum;

        public DividerItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // With space 12: the first item gets left 12 and right 6, middle items 6 and 6, the
            // last item 6 and 12; a single item only matches the first branch, so its right stays
            // 6.
            int num = parent.getChildAdapterPosition(view);
            outRect.bottom = 0;
            outRect.top = 0;
            outRect.left = space / 2;
            outRect.right = space / 2;
            if (num == 0) {
                outRect.left = space;
            } else if (num == parent.getAdapter().getItemCount() - 1) {
                outRect.right = space;
            }
        }
    }
}
