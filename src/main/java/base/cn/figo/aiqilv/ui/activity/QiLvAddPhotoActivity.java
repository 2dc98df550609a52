/*
 * Lets the user pick extra photos for an existing item given by the "id" extra, write a
 * description for each, remove some, and send them. The photo picker is launched at once in
 * onCreate and again from the header add button, each time capped so the item's existing picCount
 * plus the new photos stays within 50. Picker results append PicBean entries to bean.getPic(),
 * which the horizontal strip adapter shares as its entities list; setSelect keeps currentPosition,
 * the large preview, the remark box and the counter in step. Send hands the bean to
 * QiLvAddPhotoIntentServer, and EventBus events then update upload progress, report failure or
 * close the screen on success.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.content.Context;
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
import base.cn.figo.aiqilv.event.QiLvAddSuccessEvent;
import base.cn.figo.aiqilv.event.QiLvCreateFailEvent;
import base.cn.figo.aiqilv.event.QiLvPhotoUploadingEvent;
import base.cn.figo.aiqilv.helper.FrescoHelper;
import base.cn.figo.aiqilv.service.QiLvAddPhotoIntentServer;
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

public class QiLvAddPhotoActivity extends BaseHeadActivity implements View.OnClickListener {
    /**
     * Used for both picker launches, so onActivityResult handles them the same way.
     */
    public static final int REQUEST_CODE = 1;
    public static final String EXTRAS_DATA = "extras_data";

    private SimpleDraweeView mCurrentPhoto;
    private TextView mNumTips;
    private ImageButton mTrash;
    private RecyclerView mRecyclerView;
    private EditText mRemark;
    private Button mTag;
    private Button mSend;
    private TextView setCover;
    private QiLvCreateBean bean;
    private QiLvCreatePhotoAdapter mAdapter;
    /**
     * Number of photos the item already has, read from the "picCount" extra and subtracted from
     * the 50 photo cap.
     */
    int picCount;

    /**
     * -1 means no photo is selected; the remark watcher and setSelect both depend on this.
     */
    private int currentPosition = -1;
    private int coverPosition = 0;

    public static void open(Context context, int id,int picCount) {
        Intent intent = new Intent(context, QiLvAddPhotoActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("picCount",picCount);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        int id = getIntent().getExtras().getInt("id");
        picCount=getIntent().getExtras().getInt("picCount");
        bean = new QiLvCreateBean();
        bean.tid = id;
        // A fresh bean gets an empty picture list and the picker starts before the layout is set;
        // its result arrives later in onActivityResult, after findViews and initView have run.
        if (bean.getPic() == null) {
            bean.setPic(new ArrayList<QiLvCreateBean.PicBean>());
            PhotoPickerIntent intent = new PhotoPickerIntent(mContext);
            // For example, an item that already has 12 photos lets the picker choose at most 38.
            intent.setPhotoCount(50 - picCount);
            startActivityForResult(intent, REQUEST_CODE);
        }
        setContentView(R.layout.activity_create_qi_lv_edite_photo);
        findViews();
        initView();
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
    }
    public void onEventMainThread(QiLvAddSuccessEvent event) {
        dismissProgressDialog();
        ToastHelper.ShowToast("追加成功", mContext);
        finish();
    }

    public void onEventMainThread(QiLvCreateFailEvent event) {
        dismissProgressDialog();
        ToastHelper.ShowToast("追加失败", mContext);
    }

    /**
     * Only updates the text while the progress dialog is showing, filling in event.index and
     * event.allCount.
     */
    public void onEventMainThread(QiLvPhotoUploadingEvent event) {
        MaterialDialog materialDialog = getDialog();
        if (materialDialog != null && materialDialog.isShowing()) {
            materialDialog.setContent(String.format("正在上传图片 %d/%d", event.index, event.allCount));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        setCover.setVisibility(View.GONE);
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
                // Counts both the photos picked in this session and the existing ones: with
                // picCount 12 and 5 already picked, the picker allows 33 more.
                intent.setPhotoCount(50 - bean.getPic().size()-picCount);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        showTitle("");
        mAdapter = new QiLvCreatePhotoAdapter(mContext, new QiLvCreatePhotoAdapter.Linstener() {
            @Override
            public void select(int position) {
                setSelect(position);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // 6dp converted to pixels, shared out between the items by DividerItemDecoration below.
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
                // setSelect changes currentPosition before it calls setText, so the text written
                // back here lands on the newly selected photo; the bounds check covers -1 and an
                // emptied list.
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
                List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                Logger.i(GsonConverUtil.objectToJson(photos));
                // New photos are appended after any already chosen, so a second pick adds to the
                // list instead of replacing it.
                if (photos != null) {
                    for (int i = 0; i < photos.size(); i++) {
                        QiLvCreateBean.PicBean picBean = new QiLvCreateBean.PicBean();
                        picBean.setPic_url(photos.get(i));
                        bean.getPic().add(picBean);
                    }
                    // The adapter gets the same list object as the bean, so later removals only
                    // need notifyDataSetChanged.
                    mAdapter.entities = bean.getPic();
                    // After every pick the selection returns to the first photo, not to the ones
                    // just added.
                    setSelect(0);
                    mTrash.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                }

            } else {
                // Cancelling while no photos are chosen, as when the first picker is dismissed,
                // closes the screen; with photos already chosen they are kept.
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
     * A negative position clears the preview and remark and shows "0/n" without changing
     * currentPosition.
     */
    private void setSelect(int position) {
        if (position >= 0) {
            currentPosition = position;
            mCurrentPhoto.setImageURI(FrescoHelper.getUriFromFile(bean.getPic().get(position).getPic_url()));
            mRemark.setText(bean.getPic().get(position).getDesc());
            mRemark.setSelection(mRemark.length());
            // Shown 1-based: the second of five photos reads "2/5".
            mNumTips.setText((position + 1) + "/" + bean.getPic().size());
        } else {
            mNumTips.setText("0/" + bean.getPic().size());
            mRemark.setText("");
            mCurrentPhoto.setImageURI(Uri.parse(""));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mTrash) {
            // Next selection after removal: with 5 photos, removing index 4 leaves size 4 equal to
            // currentPosition, so 3 is chosen; removing index 2 selects 1; removing index 0
            // selects 0; one photo left selects 0; none left selects -1 and hides the trash
            // button.
            bean.getPic().remove(currentPosition);
            int nextPosition = -1;
            if (bean.getPic().size() == 0) {
                mTrash.setVisibility(View.GONE);
            } else if (bean.getPic().size() == 1) {
                nextPosition = 0;
            } else if (currentPosition == bean.getPic().size()) {
                nextPosition = bean.getPic().size() - 1;
            } else if (currentPosition == 0) {
                nextPosition = 0;
            } else {
                nextPosition = currentPosition - 1;
            }
            mAdapter.notifyDataSetChanged();
            setSelect(nextPosition);
        } else if (v == mTag) {

        } else if (v == setCover) {
            coverPosition = currentPosition;
            ToastHelper.ShowToast(String.format("已将第 %d 张设为封面", currentPosition + 1), mContext);
        } else if (v == mSend) {
            // At least one photo is needed before sending; the progress dialog is closed by the
            // success or failure events.
            if (bean.getPic().size() == 0) {
                ToastHelper.ShowToast("没有图片，不能创建", mContext);
            } else {
                showProgressDialog();
                QiLvAddPhotoIntentServer.start(mContext, bean);
            }
        }
    }

    /**
     * Gives each item half the spacing on both sides and the full spacing at the ends of the
     * strip, so every gap is one space wide: with a space of 12px the first item gets 12 left and
     * 6 right, middle items 6 and 6, and the last item 6 left and 12 right.
     */
    public class DividerItemDecoration extends RecyclerView.ItemDecoration {
        private int space;
        private int topnum;

        public DividerItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The adapter position is compared with the item count, so the first and last items
            // are spotted by their place in the data.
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
