/*
 * Lets the user add a caption to a local photo. The photo is loaded scaled and drawn with a black
 * band above and below, and the caption goes in white near the bottom of the lower band. Preview
 * redraws the framed image with the typed caption. Done redraws it, writes it over the same path
 * and returns that path as the result. The bitmap field holds the last drawn image and is recycled
 * in onDestroy; Done does nothing while it is null.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import base.cn.figo.aiqilv.utils.ImageUtil;
import base.cn.figo.aiqilv.utils.ToastHelper;

import cn.figo.aiqilv.R;

import java.io.IOException;

/**
 * 大图编辑新页面
 */
public class BigPhotoEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key for both the incoming photo path and the returned path.
     */
    public static final String EXTRAS_PHOTO_URL = "extras_photo_url";
    private TextView btnCancel;
    private TextView btnDone;
    private ImageView photo;
    private EditText input;
    private TextView inputCount;
    /**
     * Shown as the limit in the counter, e.g. 7 typed characters show "7/20".
     */
    private int maxWordCount = 20;
    private Button btnPreView;
    public String path;
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        // Used as a file path, since it is passed to ImageUtil for loading and then overwritten on
        // Done.
        path = getIntent().getExtras().getString(EXTRAS_PHOTO_URL);

        setContentView(R.layout.activity_big_photo_edit);
        findViews();
        initView();
    }

    private void initView() {
        photo.setScaleType(ImageView.ScaleType.FIT_XY);
        inputCount.setText("0/" + maxWordCount);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts characters of the untrimmed text, so spaces count too.
                inputCount.setText(input.getText().toString().length() + "/" + maxWordCount);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap != null) {
                    String text = input.getText().toString().trim();
                    if (TextUtils.isEmpty(text)) {
                        ToastHelper.ShowToast("请输入字幕", mContext);
                    } else {
                        // Redrawn from the file instead of reusing the preview, so Done works even
                        // if Preview was never pressed.
                        bitmap = drawNewBitmap(ImageUtil.getSmallBitmap(path, 1200, 500), text);
                        try {
                            // Overwrites the source file itself, so the path returned is the same
                            // one that was received.
                            ImageUtil.saveFullBitmapToFile(path, bitmap);
                            Intent intent = new Intent();
                            intent.putExtra(EXTRAS_PHOTO_URL, path);
                            setResult(RESULT_OK, intent);
                            finish();
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastHelper.ShowToast("保存失败", mContext);
                        }
                    }
                }
            }
        });

        // The first frame has an empty caption and only shows the black bands; it also makes
        // bitmap non-null so that Done can act.
        bitmap = drawNewBitmap(ImageUtil.getSmallBitmap(path, 1200, 500), "");
        photo.setImageBitmap(bitmap);
    }

    private void findViews() {
        btnCancel = (TextView) findViewById(R.id.btn_cancel);
        btnDone = (TextView) findViewById(R.id.btn_done);
        photo = (ImageView) findViewById(R.id.photo);
        input = (EditText) findViewById(R.id.input);
        inputCount = (TextView) findViewById(R.id.inputCount);
        btnPreView = (Button) findViewById(R.id.btnPreView);
        btnPreView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnPreView) {
            String text = input.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                ToastHelper.ShowToast("请输入字幕", mContext);
            } else {
                bitmap = drawNewBitmap(ImageUtil.getSmallBitmap(path, 1200, 500), text);
                photo.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * The output has the photo's width and is taller by two bands, each 17.4% of the photo height.
     * For example, a 1000 by 500 photo gives blackH 87 and a 1000 by 674 canvas, with the photo at
     * y 87 to 587. The caption is 40 px bold, centred at x 500, with its baseline at y 647 (0.96
     * of 674).
     */
    private Bitmap drawNewBitmap(Bitmap photo, String text) {
        int photoW = photo.getWidth();
        int photoH = photo.getHeight();
        int blackH = (int) (photo.getHeight() * 0.174f);

        int bitW = photoW;
        int bitH = photoH + blackH + blackH;

        System.out.println("宽" + photoW + "高" + photoH);
        System.out.println("黑高" + blackH + "总高" + bitH);

        Bitmap bitSave = Bitmap.createBitmap(bitW, bitH, Bitmap.Config.ARGB_8888);

        Canvas cv = new Canvas(bitSave);
        Paint photoPaint = new Paint();
        photoPaint.setDither(true);// 获取更清晰的图像采样
        Rect rect = new Rect(0, blackH, photo.getWidth(), photo.getHeight());
        Rect rect2 = new Rect(0, 0, photoW, photoH);

        // The whole canvas is filled black first, so both bands around the photo stay black.
        cv.drawColor(Color.BLACK);

        // Drawn at y = blackH, which leaves one band above the photo and one below it.
        cv.drawBitmap(photo, 0, blackH, photoPaint);

        Paint paintFont = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);//防锯齿
        paintFont.setTextSize((float) (photoH * 0.08));// 字体大小
        paintFont.setTypeface(Typeface.DEFAULT_BOLD);//字体加粗
        paintFont.setColor(Color.WHITE);// 采用的颜色
        paintFont.setTextAlign(Paint.Align.CENTER);
        paintFont.setAntiAlias(true); //去除锯齿
        // A baseline at 96% of the full height falls inside the lower band, which starts at blackH
        // + photoH.
        cv.drawText(text, photoW / 2, (float) (bitH * 0.96), paintFont);// 说明文字

        cv.save(Canvas.ALL_SAVE_FLAG);// 保存
        cv.restore();// 存储

        return bitSave;
    }
}
