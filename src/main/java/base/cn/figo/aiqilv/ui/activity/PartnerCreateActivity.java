/*
 * Screen that gathers a travel-partner post (start and end dates, destination, location,
 * description and one to three photos) into one PartnerCreateBean, checks it, and hands it to
 * PartnerCreateIntentServer. onCreate either closes at once, when AccountHelper denies publishing,
 * or builds the views, prefills the location from the last known position and seeds both date
 * pickers with today. Clicks are routed through onClick: photo slots remove or add pictures, date
 * labels open bounded pickers, and publish runs attempSend. The outcome comes back as EventBus
 * events, which dismiss the progress dialog that attempSend shows.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.cn.figo.aiqilv.bean.PartnerCreateBean;
import base.cn.figo.aiqilv.event.PartnerCreateFailEvent;
import base.cn.figo.aiqilv.event.PartnerCreateSuccessEvent;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.helper.FrescoHelper;
import base.cn.figo.aiqilv.helper.LocationHelper;
import base.cn.figo.aiqilv.service.PartnerCreateIntentServer;
import base.cn.figo.aiqilv.utils.ToastHelper;
import base.cn.figo.aiqilv.view.SquareSimpleDraweeView;

import cn.figo.aiqilv.R;

import com.baidu.location.BDLocation;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.iwf.photopicker.utils.PhotoPickerIntent;

/**
 * Only the three photo slots, the two date labels and the publish button act in onClick; the
 * location branch there is empty.
 */
public class PartnerCreateActivity extends BaseHeadActivity implements View.OnClickListener {
    public static final int REQUEST_CODE = 1;
    private TextView mStartTime;
    private TextView mEndTime;
    private EditText mDestination;
    private EditText mDesc;
    private LinearLayout mPhotoLineOne;
    private SquareSimpleDraweeView mPhoto1;
    private SquareSimpleDraweeView mPhoto2;
    private SquareSimpleDraweeView mPhoto3;
    private EditText mLocation;
    private Button mPublish;
    /**
     * Upper limit on photos, matching the three photo slots; openPickPhoto asks the picker for
     * what remains below it.
     */
    private int PHOTO_MAX_COUNT = 3;

    /**
     * Single bean filled step by step: dates by the pickers, photos by onActivityResult and
     * onClick, texts only when attempSend passes.
     */
    private PartnerCreateBean bean = new PartnerCreateBean();

    /**
     * Last known position read once in onCreate, before initView uses it to prefill the location
     * field.
     */
    private BDLocation bdLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // Without publishing rights the activity finishes before any view is created, so no click
        // handler is ever wired.
        if(!AccountHelper.isHasPublicQilv(mContext)){
            //无权限发布
            finish();
        }else {
            setContentView(R.layout.activity_partner_create);
            bdLocation = LocationHelper.getLastLocation();
            findViews();
            initView();
            Calendar calendar = Calendar.getInstance();
            // Seeds both pickers with today's date using 1-based months. initView runs first but
            // reads only the bean's time strings, not these fields.
            startYear = endYear = calendar.get(Calendar.YEAR);
            startMonth = endMonth = calendar.get(Calendar.MONTH) + 1;
            startDay = endDay = calendar.get(Calendar.DAY_OF_MONTH);

        }
        // Registration happens on both branches, so the unregister in onDestroy always has a
        // matching registration.
        EventBus.getDefault().register(this);
    }

    /**
     * 创建成功
     *
     * @param event
     */
    public void onEventMainThread(PartnerCreateSuccessEvent event) {
        // Closes the dialog shown by attempSend, then closes the screen.
        dismissProgressDialog();
        ToastHelper.ShowToast("创建成功", mContext);
        finish();
    }

    /**
     * 创建失败
     *
     * @param event
     */
    public void onEventMainThread(PartnerCreateFailEvent event) {
        // The screen stays open with the bean intact, so the user can press publish again.
        dismissProgressDialog();
        ToastHelper.ShowToast("创建失败", mContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        if (view == mLocation) {
        } else if (view == mPublish) {
            attempSend();
        } else if (view == mPhoto1) {
            // Slot n shows a photo when the list holds more than n entries, and tapping it removes
            // that photo; later photos shift left. Otherwise the slot is the add button and opens
            // the picker.
            if (bean.pic_list.size() > 0) {
                bean.pic_list.remove(0);
                refreshPhoto();
            } else {
                openPickPhoto();
            }
        } else if (view == mPhoto2) {
            if (bean.pic_list.size() > 1) {
                bean.pic_list.remove(1);
                refreshPhoto();
            } else {
                openPickPhoto();
            }
        } else if (view == mPhoto3) {
            if (bean.pic_list.size() > 2) {
                bean.pic_list.remove(2);
                refreshPhoto();
            } else {
                openPickPhoto();
            }
        } else if (view == mStartTime) {

            DatePickerDialog pickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                    startYear = year;
                    // DatePicker months are zero-based, so 1 is added here and subtracted again
                    // when the dialog is built.
                    startMonth = monthOfYear + 1;
                    startDay = dayOfMonth;
                    // Format example: month 3, day 5 gives "-03-05 00:00:00" after the four-digit
                    // year; refreshTimeDispaly shows only the part before the space.
                    bean.begin_time = String.format("%04d-%02d-%02d 00:00:00", startYear, startMonth, startDay);
                    //结束时间不晚于开始时间时，结束时间改为开始时间
                    if (endYear * 10000 + endMonth * 100 + endDay <= startYear * 10000 + startMonth * 100 + startDay) {
                        endYear = startYear;
                        endMonth = startMonth;
                        endDay = startDay;
                        // End fields begin at today and the start picker allows nothing earlier,
                        // so the first start choice always fills end_time as well.
                        bean.end_time = String.format("%04d-%02d-%02d 00:00:00", endYear, endMonth, endDay);
                    }
                    refreshTimeDispaly();
                }
            }, startYear, startMonth - 1, startDay);
            Calendar calendar = Calendar.getInstance();
            // Minimum is midnight of the current day, so days before today cannot be picked as the
            // start.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            long minTime = calendar.getTimeInMillis();
            pickerDialog.getDatePicker().setMinDate(minTime);
            pickerDialog.show();
        } else if (view == mEndTime) {
            DatePickerDialog pickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                    endYear = year;
                    endMonth = monthOfYear + 1;
                    endDay = dayOfMonth;
                    bean.end_time = String.format("%04d-%02d-%02d 00:00:00", endYear, endMonth, endDay);
                    refreshTimeDispaly();
                }
            }, endYear, endMonth - 1, endDay);
            Calendar calendar = Calendar.getInstance();
            // The end picker cannot go earlier than the chosen start date, or today when no start
            // has been picked yet.
            calendar.set(startYear, startMonth - 1, startDay, 0, 0, 0);
            long minTime = calendar.getTimeInMillis();
            pickerDialog.getDatePicker().setMinDate(minTime);
            pickerDialog.show();
        }
    }

    private void attempSend() {

        // Checks run in screen order and stop at the first failure with a toast; nothing is
        // written to the bean until all of them pass.
        if (TextUtils.isEmpty(bean.begin_time)) {
            ToastHelper.ShowToast("请设置旅行开始时间", mContext);
            return;
        }

        if (TextUtils.isEmpty(bean.end_time)) {
            ToastHelper.ShowToast("请设置旅行结束时间", mContext);
            return;
        }

        String destination = mDestination.getText().toString().trim();
        if (TextUtils.isEmpty(destination)) {
            ToastHelper.ShowToast("请输入目的地", mContext);
            return;
        }

        String location = mLocation.getText().toString().trim();
        if (TextUtils.isEmpty(location)) {
            ToastHelper.ShowToast("请输入所在地址", mContext);
            return;
        }

        String desc = mDesc.getText().toString().trim();
        if (TextUtils.isEmpty(desc)) {
            ToastHelper.ShowToast("请输入内容", mContext);
            return;
        }

        if (bean.pic_list == null || bean.pic_list.size() == 0) {
            ToastHelper.ShowToast("至少要一张图片", mContext);
            return;
        }
        // Trimmed texts are copied into the bean only now, so a failed check leaves earlier values
        // unchanged.
        bean.desc = desc;
        bean.destination = destination;
        bean.location = location;

        // The service takes over the upload; the dialog stays until one of the two events arrives.
        PartnerCreateIntentServer.start(mContext, bean);
        showProgressDialog("正在提交…");
    }


    private void openPickPhoto() {
        PhotoPickerIntent intent = new PhotoPickerIntent(mContext);
        // Limits how many photos the picker returns; with one already chosen, the picker allows
        // two more.
        intent.setPhotoCount(PHOTO_MAX_COUNT - bean.pic_list.size());
        intent.setShowCamera(false);
        startActivityForResult(intent, REQUEST_CODE);
    }


    private void initView() {
        showTitle("发布结伴");
        showBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // Both fine and coarse permissions must be granted; otherwise the location field is
        // cleared and the user has to type it.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            //有地理位置定位权限
            if (bdLocation != null && !TextUtils.isEmpty(bdLocation.getCity())) {
                // City and district are joined with no separator; the cursor is moved to the end
                // for editing.
                mLocation.setText(bdLocation.getCity() + bdLocation.getDistrict());
                mLocation.setSelection(mLocation.length());
            } else {
                ToastHelper.ShowToast("无法获取位置信息，请确保网络通畅没有禁止应用读取地理位置权限", mContext);
                mLocation.setText("");
            }
        } else {
            //无地理位置授权
            ToastHelper.ShowToast("您禁止了应用访问地理位置权限，无法获取到您的位置", mContext);
            mLocation.setText("");
        }
        refreshTimeDispaly();
        // The list is created here, and onClick, openPickPhoto and refreshPhoto all rely on it
        // being non-null.
        bean.pic_list = new ArrayList<>();
        refreshPhoto();

    }

    private void refreshTimeDispaly() {
        String timeShow = "选择日期";
        if (bean != null && !TextUtils.isEmpty(bean.begin_time)) {
            // Keeps only the date part of the "date 00:00:00" string, for example "2000-03-05".
            timeShow = bean.begin_time.split(" ")[0];
        }
        SpannableString spanStr = new SpannableString("旅行开始时间" + "\n" + timeShow);
        // Colour and 0.8 size apply only to the text after the label and newline, so the label
        // keeps the view's default style.
        spanStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.font_black2)), "旅行开始时间\n".length(), spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new RelativeSizeSpan(0.8f), "旅行开始时间\n".length(), spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mStartTime.setText(spanStr);

        timeShow = "选择日期";
        if (bean != null && !TextUtils.isEmpty(bean.end_time)) {
            timeShow = bean.end_time.split(" ")[0];
        }
        spanStr = new SpannableString("旅行结束时间" + "\n" + timeShow);
        spanStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.font_black2)), "旅行结束时间\n".length(), spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new RelativeSizeSpan(0.8f), "旅行结束时间\n".length(), spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEndTime.setText(spanStr);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                // Picked paths are appended after the existing ones, so earlier photos keep their
                // slots.
                bean.pic_list.addAll(photos);
                refreshPhoto();
                return;
            }
        }
    }

    private void refreshPhoto() {

        // The slot after the last photo shows the add icon and any slot beyond it is hidden; with
        // three photos none shows the icon.
        if (bean.pic_list.size() == 1) {
            mPhoto1.setImageURI(FrescoHelper.getUriFromFile(bean.pic_list.get(0)));
            mPhoto2.setImageURI(FrescoHelper.getUriFromResource(R.drawable.ic_topci_add_photo));
            // INVISIBLE rather than GONE keeps the slot's space, so the visible slots do not move.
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
            // The empty list falls here: slot 1 becomes the add button and the other two are
            // hidden.
            mPhoto1.setImageURI(FrescoHelper.getUriFromResource(R.drawable.ic_topci_add_photo));
            mPhoto2.setVisibility(View.INVISIBLE);
            mPhoto3.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Picker state with 1-based months, kept apart from the bean's strings; the pickers and the
     * date comparison read these fields.
     */
    int startYear;
    int startMonth;
    int startDay;
    int endYear;
    int endMonth;
    int endDay;

    private void findViews() {
        mStartTime = (TextView) findViewById(R.id.startTime);
        mEndTime = (TextView) findViewById(R.id.endTime);
        mDestination = (EditText) findViewById(R.id.destination);
        mDesc = (EditText) findViewById(R.id.desc);
        mPhotoLineOne = (LinearLayout) findViewById(R.id.photoLineOne);
        mPhoto1 = (SquareSimpleDraweeView) findViewById(R.id.photo1);
        mPhoto2 = (SquareSimpleDraweeView) findViewById(R.id.photo2);
        mPhoto3 = (SquareSimpleDraweeView) findViewById(R.id.photo3);
        mLocation = (EditText) findViewById(R.id.location);
        mPublish = (Button) findViewById(R.id.publish);

        // The activity is the single listener for every clickable view, and onClick tells them
        // apart by identity.
        mLocation.setOnClickListener(this);
        mPublish.setOnClickListener(this);
        mPhoto1.setOnClickListener(this);
        mPhoto2.setOnClickListener(this);
        mPhoto3.setOnClickListener(this);
        mStartTime.setOnClickListener(this);
        mEndTime.setOnClickListener(this);
    }
}
