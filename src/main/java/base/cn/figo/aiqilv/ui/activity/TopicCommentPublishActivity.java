/*
 * Composes a reply to a topic from text and up to three photos. It then hands the finished
 * TopicCommentPublishBean to TopicCommentPublishIntentServer and waits behind a progress dialog.
 * The bean's pic_list is the single record of chosen photos: the picker result appends to it,
 * tapping a filled slot removes from it, and refreshPhoto redraws the three slots from it. Success
 * or failure comes back as EventBus events on the main thread, so the activity stays registered
 * from onCreate to onDestroy.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import base.cn.figo.aiqilv.bean.TopicCommentPublishBean;
import base.cn.figo.aiqilv.event.PublishTopciCommentFailEvent;
import base.cn.figo.aiqilv.event.PublishTopicCommentSuccessEvent;
import base.cn.figo.aiqilv.helper.FrescoHelper;
import base.cn.figo.aiqilv.service.TopicCommentPublishIntentServer;
import base.cn.figo.aiqilv.utils.ToastHelper;
import base.cn.figo.aiqilv.view.SquareSimpleDraweeView;

import cn.figo.aiqilv.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.utils.PhotoPickerIntent;

public class TopicCommentPublishActivity extends BaseHeadActivity implements View.OnClickListener {

    public static final String EXTRAS_ID = "extras_id";
    /**
     * Request code for the photo picker, checked in onActivityResult.
     */
    public static final int REQUEST_CODE = 1;

    private EditText mInput;
    private LinearLayout mPhotoLineOne;
    private SquareSimpleDraweeView mPhoto1;
    private SquareSimpleDraweeView mPhoto2;
    private SquareSimpleDraweeView mPhoto3;

    /**
     * Matches the three photo slots; openPickPhoto subtracts the current photo count from it.
     */
    private int PHOTO_MAX_COUNT = 3;
    private String id;
    TopicCommentPublishBean bean = new TopicCommentPublishBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // The caller must put EXTRAS_ID in the extras. The id is copied into the bean only at send
        // time.
        id = getIntent().getExtras().getString(EXTRAS_ID);

        // Must be created before initView, because refreshPhoto reads the list size.
        bean.pic_list = new ArrayList<>();

        setContentView(R.layout.activity_topic_comment_publish);
        findViews();
        initView();
        EventBus.getDefault().register(this);
    }

    /**
     * Success closes the screen. The fail handler below keeps the screen open with the draft
     * intact, so the user can send again.
     */
    public void onEventMainThread(PublishTopicCommentSuccessEvent event) {
        dismissProgressDialog();
        ToastHelper.ShowToast("发布成功", mContext);
        finish();
    }

    public void onEventMainThread(PublishTopciCommentFailEvent event) {
        dismissProgressDialog();
        ToastHelper.ShowToast("发布失败", mContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    private void initView() {
        showTitle("发布话题图文");
        showBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        showRightButton("发送", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attempSend();
            }
        });

        mPhoto1.setOnClickListener(this);
        mPhoto2.setOnClickListener(this);
        mPhoto3.setOnClickListener(this);
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                refreshInputButton();
            }
        });
        refreshPhoto();
    }

    /**
     * The Send button turns blue when there is trimmed text or at least one photo, and white
     * otherwise.
     */
    private void refreshInputButton() {
        if (mInput.getText().toString().trim().length() > 0) {
            getRightButton().setTextColor(ContextCompat.getColor(mContext, R.color.blue1));
        } else if (bean != null && bean.pic_list != null && bean.pic_list.size() > 0) {
            getRightButton().setTextColor(ContextCompat.getColor(mContext, R.color.blue1));
        } else {
            getRightButton().setTextColor(ContextCompat.getColor(mContext, R.color.white));
        }
    }

    private void attempSend() {
        String input = mInput.getText().toString().trim();
        // Sending requires trimmed text; photos alone lead to the toast. The progress dialog stays
        // up until one of the two publish events arrives.
        if (!TextUtils.isEmpty(input)) {
            bean.content = input;
            bean.tpid = id;
            TopicCommentPublishIntentServer.start(mContext, bean);
            showProgressDialog("正在提交…");
        } else {
            ToastHelper.ShowToast("请输入内容", mContext);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The button colour is refreshed even when the picker was cancelled.
        if (requestCode == REQUEST_CODE) {
            if ((resultCode == RESULT_OK) && (data != null)) {
                // Picked paths are appended after existing ones, so earlier choices keep their
                // slots.
                List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                bean.pic_list.addAll(photos);
                refreshPhoto();
            }
            refreshInputButton();
        }
    }

    /**
     * Slots fill left to right. With n photos, the first n slots show them, slot n+1 shows the
     * add-photo icon, and later slots are INVISIBLE, which keeps their space in the row. For
     * example, two photos fill slots 1 and 2 and make slot 3 the add button; three photos leave no
     * add button.
     */
    private void refreshPhoto() {
        if (bean.pic_list.size() == 1) {
            mPhoto1.setImageURI(FrescoHelper.getUriFromFile(bean.pic_list.get(0)));
            mPhoto2.setImageURI(FrescoHelper.getUriFromResource(R.drawable.ic_topci_add_photo));
            mPhoto3.setVisibility(View.INVISIBLE);
            mPhoto2.setVisibility(View.VISIBLE);
        } else if (bean.pic_list.size() == 2) {
            mPhoto1.setImageURI(FrescoHelper.getUriFromFile(bean.pic_list.get(0)));
            mPhoto2.setImageURI(FrescoHelper.getUriFromFile(bean.pic_list.get(1)));
            mPhoto3.setImageURI(FrescoHelper.getUriFromResource(R.drawable.ic_topci_add_photo));
            mPhoto2.setVisibility(View.VISIBLE);
            mPhoto3.setVisibility(View.VISIBLE);
        } else if (bean.pic_list.size() == 3) {
            mPhoto1.setImageURI(FrescoHelper.getUriFromFile(bean.pic_list.get(0)));
            mPhoto2.setImageURI(FrescoHelper.getUriFromFile(bean.pic_list.get(1)));
            mPhoto3.setImageURI(FrescoHelper.getUriFromFile(bean.pic_list.get(2)));
            mPhoto2.setVisibility(View.VISIBLE);
            mPhoto3.setVisibility(View.VISIBLE);
        } else {
            mPhoto1.setImageURI(FrescoHelper.getUriFromResource(R.drawable.ic_topci_add_photo));
            mPhoto2.setVisibility(View.INVISIBLE);
            mPhoto3.setVisibility(View.INVISIBLE);
        }
    }

    private void findViews() {
        mInput = (EditText) findViewById(R.id.input);
        mPhotoLineOne = (LinearLayout) findViewById(R.id.photoLineOne);
        mPhoto1 = (SquareSimpleDraweeView) findViewById(R.id.photo1);
        mPhoto2 = (SquareSimpleDraweeView) findViewById(R.id.photo2);
        mPhoto3 = (SquareSimpleDraweeView) findViewById(R.id.photo3);
    }

    @Override
    public void onClick(View view) {
        // Tapping a slot that holds a photo removes it and shifts later photos left; tapping the
        // add slot opens the picker. With two photos, tapping slot 2 removes index 1 and turns
        // slot 2 into the add button.
        if (view == mPhoto1) {
            if (bean.pic_list.size() > 0) {
                bean.pic_list.remove(0);
                refreshPhoto();
            } else {
                openPickPhoto();
            }
            refreshInputButton();
        } else if (view == mPhoto2) {
            if (bean.pic_list.size() > 1) {
                bean.pic_list.remove(1);
                refreshPhoto();
            } else {
                openPickPhoto();
            }
            refreshInputButton();
        } else if (view == mPhoto3) {
            if (bean.pic_list.size() > 2) {
                bean.pic_list.remove(2);
                refreshPhoto();
            } else {
                openPickPhoto();
            }
            refreshInputButton();
        }
    }

    private void openPickPhoto() {
        PhotoPickerIntent intent = new PhotoPickerIntent(mContext);
        // Limits the picker to the free slots. For example, with one photo already chosen the
        // picker allows two more, keeping the total at three.
        intent.setPhotoCount(PHOTO_MAX_COUNT - bean.pic_list.size());
        startActivityForResult(intent, REQUEST_CODE);
    }
}
