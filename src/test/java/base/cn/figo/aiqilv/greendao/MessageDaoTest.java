/*
 * Writes four message rows, one a repeat of id 3, through one greenDAO helper, closes it, then
 * reopens "message-db" with a second helper and runs the same type filters and newest-first
 * ordering that the lists use. The delete and count that follow show that the repeat replaced its
 * row instead of adding one. A memberInfo row stored under a uid is then read back by a uid query.
 */
package base.cn.figo.aiqilv.greendao;

import android.content.Context;

import base.cn.figo.aiqilv.greendao.bean.Message;
import base.cn.figo.aiqilv.greendao.bean.memberInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Rows written to "message-db" come back through the queries of the message list (type != 0),
 * the notification list (type 0) and the chat title cache.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDaoTest {

    private static Message message(long id, int type, String time) {
        // Only these values are checked: uid "7", the time, the type, an assoc_id of 40 plus the
        // id (id 3 gives 43) and content "c". The other arguments are the same for every row.
        return new Message(id, null, "7", time, type, 40 + (int) id, "t", "ann", 2, 20, null, null, null, "c");
    }

    @Test
    public void listsReadBackStoredRows() {
        new File("/data/data/cn.figo.aiqilv").mkdirs();
        Context context = RuntimeEnvironment.getApplication();
        DaoMaster.DevOpenHelper writer = new DaoMaster.DevOpenHelper(context, "message-db", null);
        MessageDao dao = new DaoMaster(writer.getWritableDatabase()).newSession().getMessageDao();
        dao.insertOrReplace(message(1, 0, "2016-03-01 09:00:00"));
        dao.insertOrReplace(message(2, 3, "2016-03-02 09:00:00"));
        dao.insertOrReplace(message(3, 5, "2016-03-10 09:00:00"));
        // insertOrReplace on an existing key overwrites the row, so three rows remain, not four.
        dao.insertOrReplace(message(3, 5, "2016-03-10 09:00:00"));
        writer.close();

        // Each list opens its own helper on the same database.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "message-db", null);
        DaoSession session = new DaoMaster(helper.getWritableDatabase()).newSession();
        // Types 5 and 3 pass notEq(0). The fixed-width time text puts 2016-03-10 (id 3) before
        // 2016-03-02 (id 2).
        List<Message> messages = session.getMessageDao().queryBuilder()
                .where(MessageDao.Properties.Message_type.notEq(0))
                .orderDesc(MessageDao.Properties.Create_time).list();
        assertEquals(2, messages.size());
        assertEquals(3L, (long) messages.get(0).getId());
        assertEquals(43, messages.get(0).getAssoc_id());
        assertEquals("7", messages.get(1).getUid());
        List<Message> notifications = session.getMessageDao().queryBuilder()
                .where(MessageDao.Properties.Message_type.eq(0))
                .orderDesc(MessageDao.Properties.Create_time).list();
        assertEquals(1, notifications.size());
        assertEquals("c", notifications.get(0).getContent());

        long id = messages.get(0).getId();
        session.getMessageDao().deleteByKey(id);
        // Removing id 3 leaves 2 of the 3 rows; a duplicate from the repeated insert would have
        // left 3.
        assertEquals(2, session.getMessageDao().count());

        memberInfo info = new memberInfo();
        info.setUid("7");
        info.setNike("ann");
        session.getMemberInfoDao().insert(info);
        assertEquals("ann", session.getMemberInfoDao().queryBuilder()
                .where(memberInfoDao.Properties.Uid.eq("7")).build().list().get(0).getNike());
        helper.close();
    }
}
