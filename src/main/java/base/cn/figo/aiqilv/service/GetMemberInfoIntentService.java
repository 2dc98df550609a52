/*
 * Fetches a member's uid, nickname and avatar from the server and caches them in the local
 * greenDAO database named message-db, then posts MemberInfoRefreshEvent. The database objects are
 * opened inside the success callback and kept in fields so that onDestroy can close them. They
 * stay null when no successful response with data arrives.
 */
package base.cn.figo.aiqilv.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import base.cn.figo.aiqilv.event.MemberInfoRefreshEvent;
import base.cn.figo.aiqilv.greendao.DaoMaster;
import base.cn.figo.aiqilv.greendao.DaoSession;
import base.cn.figo.aiqilv.greendao.bean.memberInfo;
import base.cn.figo.aiqilv.greendao.memberInfoDao;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.AccountRequest;

import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class GetMemberInfoIntentService extends IntentService {

    /**
     * Opened only after a successful response; onDestroy clears and closes whatever was opened.
     */
    private DaoSession daoSession;
    private DaoMaster daoMaster;
    private SQLiteDatabase db;
    private DaoMaster.DevOpenHelper helper;

    public static void start(Context context, String uid) {
        Intent intent = new Intent(context, GetMemberInfoIntentService.class);
        intent.putExtra("uid", uid);
        context.startService(intent);
    }

    public GetMemberInfoIntentService() {
        super("GetMemberInfoIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.i("GetMemberInfoIntentService start");
        if (AccountHelper.isLogin()) {
            // The uid extra is passed straight through; nothing is requested while logged out.
            AccountRequest.getMemberNikcAndrAvatarSync(intent.getExtras().getString("uid"), new ApiCallBack() {
                @Override
                public void onSuccess(JSONObject data, String message) throws Exception {

                    try {
                        // A null data object skips both the write and the event.
                        if (data != null) {
                            // getString throws JSONException when a key is absent. The catch below
                            // swallows it, so nothing is stored and no event is posted.
                            String uid = data.getString("uid");
                            String nick = data.getString("username");
                            String avatar = data.getString("avatar");

                            // A new helper, database and session are created for each successful
                            // response and overwrite the fields.
                            helper = new DaoMaster.DevOpenHelper(GetMemberInfoIntentService.this, "message-db", null);
                            db = helper.getWritableDatabase();
                            daoMaster = new DaoMaster(db);
                            daoSession = daoMaster.newSession();

                            memberInfo info = new memberInfo();
                            info.setAvatar(avatar);
                            info.setUid(uid);

                            info.setNike(nick);

                            // Looks up rows with this uid. Only the first match is deleted before
                            // the insert, so the new row replaces a single older one.
                            List<memberInfo> list = daoSession.getMemberInfoDao().queryBuilder().where(memberInfoDao.Properties.Uid.eq(uid)).build().list();
                            if (list != null && list.size() > 0) {
                                daoSession.getMemberInfoDao().deleteByKey(list.get(0).getId());
                                daoSession.getMemberInfoDao().insert(info);
                            } else {
                                daoSession.getMemberInfoDao().insert(info);
                            }

                            // Posted only after the row has been written.
                            EventBus.getDefault().post(new MemberInfoRefreshEvent());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(int status, String message, JSONObject data) throws Exception {

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each field is checked because the success path may never have opened it. The session is
        // cleared before the database and the helper are closed.
        if (daoSession != null) {
            daoSession.clear();
        }
        if (db != null) {
            db.close();
        }
        if (helper != null) {
            helper.close();
        }
        Logger.i("GetMemberInfoIntentService onDestroy");
    }
}
