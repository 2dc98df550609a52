/*
 * Builds one greenDAO session over an SQLiteDatabase that owns two DAOs, for memberInfo and
 * Message entities. The constructor takes each DAO's config from the supplied map, clones it,
 * gives it an identity scope of the requested type, then creates the DAO with it and registers the
 * DAO under its entity class. Callers reach the DAOs through the two getters, and clear() empties
 * both identity scopes.
 */
package base.cn.figo.aiqilv.greendao;

import android.database.sqlite.SQLiteDatabase;

import base.cn.figo.aiqilv.greendao.bean.Message;
import base.cn.figo.aiqilv.greendao.bean.memberInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig memberInfoDaoConfig;
    private final DaoConfig messageDaoConfig;

    private final memberInfoDao memberInfoDao;
    private final MessageDao messageDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold entries for both memberInfoDao.class and MessageDao.class; a missing
        // key makes get return null and clone() throw NullPointerException.
        memberInfoDaoConfig = daoConfigMap.get(memberInfoDao.class).clone();
        memberInfoDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        memberInfoDao = new memberInfoDao(memberInfoDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);

        registerDao(memberInfo.class, memberInfoDao);
        registerDao(Message.class, messageDao);
    }

    /**
     * Empties only the identity scopes; the database rows are left untouched.
     */
    public void clear() {
        memberInfoDaoConfig.getIdentityScope().clear();
        messageDaoConfig.getIdentityScope().clear();
    }

    public memberInfoDao getMemberInfoDao() {
        return memberInfoDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

}
