/*
 * For a logged-in user, fetches the unread messages and writes each one into the MESSAGE table
 * through MessageDao. It then asks the server to clear messages up to the highest id stored.
 * MessgeLoadSuccessEvent is posted after any successful reply, even an empty one, while a failed
 * request posts nothing.
 */
package base.cn.figo.aiqilv.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import base.cn.figo.aiqilv.bean.MessageBean;
import base.cn.figo.aiqilv.event.MessgeLoadSuccessEvent;
import base.cn.figo.aiqilv.greendao.DaoMaster;
import base.cn.figo.aiqilv.greendao.MessageDao;
import base.cn.figo.aiqilv.greendao.bean.Message;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.AccountRequest;
import base.cn.figo.aiqilv.utils.GsonConverUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

/**
 * 加载消息的服务: stores the new server messages in "message-db", clears them on the server up to
 * the newest id, and tells the message lists to reload.
 */
public class MessageLoadIntentService extends IntentService {

    public static void start(Context context) {
        context.startService(new Intent(context, MessageLoadIntentService.class));
    }

    public MessageLoadIntentService() {
        super("MessageLoadIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // When logged out, nothing is fetched and no event is posted.
        if (AccountHelper.isLogin()) {
            AccountRequest.getUnReaderMessage(new ApiCallBack() {
                @Override
                public void onSuccess(JSONObject data, String message) throws Exception {
                    List<MessageBean> list = GsonConverUtil.jsonToBeanList(data.getString("list"), MessageBean.class);
                    // An empty list opens no database and sends no clear request.
                    if (list.size() > 0) {
                        // Each batch opens its own helper on the database named message-db and
                        // closes it once the rows are written.
                        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(MessageLoadIntentService.this, "message-db", null);
                        MessageDao dao = new DaoMaster(helper.getWritableDatabase()).newSession().getMessageDao();
                        // Ids are compared as numbers, not as strings. For ids "7", "12" and "9",
                        // lastId ends at 12, whereas string order would pick "9".
                        long lastId = 0;
                        for (MessageBean bean : list) {
                            MessageBean.ContentBean c = bean.content;
                            // The row key is the server id, so a message sent twice stays one row.
                            dao.insertOrReplace(new Message(Long.valueOf(bean.id), bean.nid, c.uid, bean.create_time,
                                    c.message_type, c.assoc_id, c.title, c.username, c.gender, c.age, c.avatar,
                                    c.birthday, c.assoc_content, c.content));
                            lastId = Math.max(lastId, Long.parseLong(bean.id));
                        }
                        helper.close();
                        // The rows are stored before this request is sent, so the server only
                        // clears messages that were already saved here.
                        AccountRequest.clearMessage(String.valueOf(lastId), new ApiCallBack() {
                            @Override
                            public void onSuccess(JSONObject data, String message) throws Exception {
                            }

                            @Override
                            public void onFail(int status, String message, JSONObject data) throws Exception {
                            }
                        });
                    }
                    // Posted outside the size check, so the lists reload after every successful
                    // reply.
                    EventBus.getDefault().post(new MessgeLoadSuccessEvent());
                }

                @Override
                public void onFail(int status, String message, JSONObject data) throws Exception {
                }
            });
        }
        stopSelf();
    }
}
