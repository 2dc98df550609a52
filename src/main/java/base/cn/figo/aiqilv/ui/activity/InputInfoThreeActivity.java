/*
 * The last registration step, also usable as an edit screen, for a user's wanted travel places and
 * seven interest categories held in the cached UserBean; EXTRAS_MODE chooses the mode. Loading
 * works as in InputInfoOneActivity: it uses AccountHelper's bean, or starts UserInfoIntentService
 * and waits for a UserInfoRefreshEvent. Wanted places are edited in
 * UserInfoPlaceForRegisterActivity, which receives the bean in the intent and sends back a whole
 * replacement through onActivityResult. All seven interest buttons share showDialog, which stores
 * choices as pipe-separated 1-based numbers. Leaving in MODE_NORMAL opens MainActivity and posts
 * UserInfoRegisterFinishEvent so that InputInfoOneActivity closes as well.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.event.UserInfoRefreshEvent;
import base.cn.figo.aiqilv.event.UserInfoRegisterFinishEvent;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.service.SaveUserInfoIntentService;
import base.cn.figo.aiqilv.service.UserInfoIntentService;

import cn.figo.aiqilv.R;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class InputInfoThreeActivity extends BaseHeadActivity implements View.OnClickListener {
    public static final String EXTRAS_MODE = "extras_mode";
    public static final int MODE_NORMAL = 1;
    public static final int MODE_EDIT = 2;
    /**
     * onActivityResult matches this request code to recognise the reply from the wanted-place
     * editor.
     */
    public static final int REQUSET_CODE_ADD_WANT_TO_PLACE = 12;
    private Button mWantTrip;
    private Button mSubmit;
    private TextView mWantTripLabel;
    private Button mInterest;
    private TextView mInterestLabel;
    private Button mInterestSport;
    private TextView mInterestSportLabel;
    private Button mInterestFood;
    private TextView mInterestFoodLabel;
    private Button mInterestMovie;
    private TextView mInterestMovieLabel;
    private Button mInterestShow;
    private TextView mInterestShowLabel;
    private Button mInterestBook;
    private TextView mInterestBookLabel;
    private Button mInterestTrip;
    private TextView mInterestTripLabel;
    /**
     * Stays MODE_NORMAL when the intent has no EXTRAS_MODE. Any other unknown value matches no
     * branch, so myBack and displayInfo do nothing.
     */
    private int mode = MODE_NORMAL;
    /**
     * Draft that the dialogs edit in place and that onActivityResult replaces as a whole. It is
     * null until loaded.
     */
    private UserBean userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        if (getIntent() != null && getIntent().hasExtra(EXTRAS_MODE)) {
            mode = getIntent().getExtras().getInt(EXTRAS_MODE);
        }
        setContentView(R.layout.activity_input_info_three);
        findViews();
        initView();

        // Registers before the load is started, so the refresh event from UserInfoIntentService is
        // delivered here.
        EventBus.getDefault().register(this);
        userBean = AccountHelper.getUser();
        if (userBean == null) {
            UserInfoIntentService.start(mContext);
            showLoading();
        } else {
            displayInfo();
        }
    }

    public void onEventMainThread(UserInfoRefreshEvent event) {
        userBean = AccountHelper.getUser();
        hideLoading();
        displayInfo();
    }

    /**
     * Labels are prefilled only in MODE_EDIT. Wanted places are formatted from the bean alone,
     * while each interest field also needs the context.
     */
    private void displayInfo() {
        if (mode == MODE_EDIT) {
            mWantTripLabel.setText(AccountHelper.getWantPlace(userBean));
            mInterestTripLabel.setText(AccountHelper.getInterestTrip(mContext, userBean));
            mInterestLabel.setText(AccountHelper.getInterest(mContext, userBean));
            mInterestSportLabel.setText(AccountHelper.getInterestSport(mContext, userBean));
            mInterestFoodLabel.setText(AccountHelper.getInterestFood(mContext, userBean));
            mInterestMovieLabel.setText(AccountHelper.getInterestMovie(mContext, userBean));
            mInterestShowLabel.setText(AccountHelper.getInterestShow(mContext, userBean));
            mInterestBookLabel.setText(AccountHelper.getInterestBook(mContext, userBean));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * myBack still runs after the inherited handling. So in MODE_NORMAL, Back also opens
     * MainActivity and posts the finish event instead of returning to an earlier step.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        myBack();
    }

    /**
     * Skip goes through myBack without calling attemptDone, so in MODE_NORMAL it ends registration
     * without saving the draft.
     */
    private void initView() {
        showRightButton("跳过", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myBack();
            }
        });
        if (mode == MODE_NORMAL) {
            showRightButton("跳过", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myBack();
                }
            });
            showTitle("我的兴趣爱好");
            mSubmit.setText("下一步");
        } else if (mode == MODE_EDIT) {
            showTitle("修改兴趣爱好");
            mSubmit.setText("保存");
            showRightButton("保存", new OnClickListener() {
                @Override
                public void onClick(View view) {
                    attemptDone(view);
                }
            });
            showBackButton(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    myBack();
                }
            });
        }
    }

    /**
     * MainActivity is started before the finish event is posted and this activity finishes. The
     * event also closes InputInfoOneActivity, which registration mode had left open.
     */
    private void myBack() {
        if (mode == MODE_NORMAL) {
            Intent intent = new Intent(mContext, MainActivity.class);
            startActivity(intent);
            EventBus.getDefault().post(new UserInfoRegisterFinishEvent());
            finish();
        } else if (mode == MODE_EDIT) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored. A cancelled reply or missing data keeps the current
        // bean.
        if (requestCode == REQUSET_CODE_ADD_WANT_TO_PLACE) {
            if (resultCode == RESULT_OK && data != null) {
                // Replaces the whole draft with the bean returned under "user_bean". Edits made
                // here before the editor opened survive only as far as the returned bean carries
                // them.
                userBean = data.getExtras().getParcelable("user_bean");
                mWantTripLabel.setText(AccountHelper.getWantPlace(userBean));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mWantTrip) {
            // The editor receives the current draft under the same "user_bean" key that
            // onActivityResult reads back.
            Intent intent = new Intent(mContext, UserInfoPlaceForRegisterActivity.class);
            intent.putExtra("user_bean", userBean);
            startActivityForResult(intent, REQUSET_CODE_ADD_WANT_TO_PLACE);
        } else if (v == mInterest) {
            // Stored interests are numbers joined by "|". split takes a regex, hence the escaped
            // pipe. The stored string must not be null. The last argument to showDialog picks the
            // field that receives the result.
            String interests[] = userBean.getInterest().split("\\|");
            showDialog(R.array.interest, interests, 0);
        } else if (v == mInterestSport) {
            String sportJsons[] = userBean.getInterest_sport().split("\\|");
            showDialog(R.array.interest_sport, sportJsons, 1);
        } else if (v == mInterestFood) {
            String foodJsons[] = userBean.getInterest_food().split("\\|");
            showDialog(R.array.interest_food, foodJsons, 2);
        } else if (v == mInterestMovie) {
            String movieJsons[] = userBean.getInterest_movie().split("\\|");
            showDialog(R.array.interest_movie, movieJsons, 3);
        } else if (v == mInterestShow) {
            String showJsons[] = userBean.getInterest_show().split("\\|");
            showDialog(R.array.interest_show, showJsons, 4);
        } else if (v == mInterestBook) {
            String bookJsons[] = userBean.getInterest_book().split("\\|");
            showDialog(R.array.interest_book, bookJsons, 5);
        } else if (v == mInterestTrip) {
            String tripJsons[] = userBean.getInterest_trip().split("\\|");
            showDialog(R.array.interest_trip, tripJsons, 6);
        }
    }

    /**
     * arrayId is the item array resource, selecteds holds the stored 1-based numbers, and type names
     * the field that receives the result.
     */
    private void showDialog(int arrayId, String selecteds[], final int type) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
        builder.items(arrayId);
        // Worked example: "2|5" splits into ["2","5"] and preselects indices 1 and 4. An empty
        // stored string splits into [""], which the isEmpty check skips, so nothing is
        // preselected. A non-numeric part makes parseInt throw.
        List<Integer> selects = new ArrayList<>();
        for (int i = 0; i < selecteds.length; i++) {
            if (!TextUtils.isEmpty(selecteds[i])) {
                // stored values are 1-based, dialog indices are 0-based
                selects.add(Integer.parseInt(selecteds[i]) - 1);
            }
        }
        // Copied into an Integer array because itemsCallbackMultiChoice takes the preselected
        // indices as a boxed array.
        Integer selectedIndices[] = new Integer[selects.size()];
        for (int i = 0; i < selects.size(); i++) {
            selectedIndices[i] = selects.get(i);
        }
        builder.itemsCallbackMultiChoice(selectedIndices, new MaterialDialog.ListCallbackMultiChoice() {
            @Override
            public boolean onSelection(MaterialDialog materialDialog, Integer[] integers, CharSequence[] charSequences) {
                // Builds the stored value and the label in one pass with matching separators.
                // Choosing indices 0 and 3 with texts A and D gives result "1|4" and display
                // "A，D". Choosing nothing gives two empty strings, which clears both the field and
                // the label.
                String result = "";
                String display = "";
                for (int i = 0; i < integers.length; i++) {
                    result += (integers[i] + 1);
                    display += charSequences[i];
                    if (i < integers.length - 1) {
                        result += "|";
                        display += "，";
                    }
                }
                // type must match the number onClick passes for that button. A value outside 0 to
                // 6 matches no case, so the selection is dropped.
                switch (type) {
                    case 0:
                        userBean.setInterest(result);
                        mInterestLabel.setText(display);
                        break;
                    case 1:
                        userBean.setInterest_sport(result);
                        mInterestSportLabel.setText(display);
                        break;
                    case 2:
                        userBean.setInterest_food(result);
                        mInterestFoodLabel.setText(display);
                        break;
                    case 3:
                        userBean.setInterest_movie(result);
                        mInterestMovieLabel.setText(display);
                        break;
                    case 4:
                        userBean.setInterest_show(result);
                        mInterestShowLabel.setText(display);
                        break;
                    case 5:
                        userBean.setInterest_book(result);
                        mInterestBookLabel.setText(display);
                        break;
                    case 6:
                        userBean.setInterest_trip(result);
                        mInterestTripLabel.setText(display);
                        break;
                }
                return true;
            }
        });
        builder.positiveText("确定");
        builder.show();
    }

    /**
     * Uses the same save sequence as InputInfoOneActivity.attemptNext. Here, though, myBack in
     * MODE_NORMAL ends the whole registration rather than opening another step.
     */
    public void attemptDone(View view) {
        AccountHelper.saveUser(userBean);
        if (mode == MODE_NORMAL) {
            SaveUserInfoIntentService.start(mContext);
        } else if (mode == MODE_EDIT) {
            SaveUserInfoIntentService.start(mContext);
            // Set before myBack finishes the activity, so the caller sees RESULT_OK.
            setResult(RESULT_OK);
        }
        myBack();
    }

    /**
     * Must run after setContentView and before initView, which sets mSubmit's text. mSubmit gets
     * no listener here. Taking a View lets attemptDone act as its click handler, besides the
     * edit-mode save button.
     */
    private void findViews() {
        mWantTrip = (Button) findViewById(R.id.wantTrip);
        mSubmit = (Button) findViewById(R.id.submit);
        mWantTripLabel = (TextView) findViewById(R.id.wantTripLabel);
        mInterest = (Button) findViewById(R.id.interest);
        mInterestLabel = (TextView) findViewById(R.id.interestLabel);

        mInterestSport = (Button) findViewById(R.id.interest_sport);
        mInterestSportLabel = (TextView) findViewById(R.id.interest_sportLabel);

        mInterestFood = (Button) findViewById(R.id.interest_food);
        mInterestFoodLabel = (TextView) findViewById(R.id.interest_foodLabel);

        mInterestMovie = (Button) findViewById(R.id.interest_movie);
        mInterestMovieLabel = (TextView) findViewById(R.id.interest_movieLabel);

        mInterestShow = (Button) findViewById(R.id.interest_show);
        mInterestShowLabel = (TextView) findViewById(R.id.interest_showLabel);

        mInterestBook = (Button) findViewById(R.id.interest_book);
        mInterestBookLabel = (TextView) findViewById(R.id.interest_bookLabel);

        mInterestTrip = (Button) findViewById(R.id.interest_trip);
        mInterestTripLabel = (TextView) findViewById(R.id.interest_tripLabel);

        mWantTrip.setOnClickListener(this);
        mInterest.setOnClickListener(this);
        mInterestSport.setOnClickListener(this);
        mInterestFood.setOnClickListener(this);
        mInterestMovie.setOnClickListener(this);
        mInterestShow.setOnClickListener(this);
        mInterestBook.setOnClickListener(this);
        mInterestTrip.setOnClickListener(this);
    }
}
