/*
 * Maps memberInfo objects to rows of MEMBER_INFO for greenDAO. bindValues writes an entity into a
 * statement, readKey and the readEntity methods read a cursor row back, and updateKeyAfterInsert
 * stores the new row id in the entity. All four columns are nullable, so each field is bound only
 * when set and comes back null when the column is NULL. The property ordinals, the bind indices
 * minus one and the cursor offsets share one column order: _id, UID, NIKE, AVATAR.
 */
package base.cn.figo.aiqilv.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import base.cn.figo.aiqilv.greendao.bean.memberInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

// Written by hand in the shape greenDAO 2.1 generates; DaoConfig reads TABLENAME and Properties
// by reflection.
/**
 * DAO for table "MEMBER_INFO".
 */
public class memberInfoDao extends AbstractDao<memberInfo, Long> {

    public static final String TABLENAME = "MEMBER_INFO";

    /**
     * Properties of entity memberInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals match the column positions in createTable and the offsets that readEntity adds
         * to its starting column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Nike = new Property(2, String.class, "nike", false, "NIKE");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
    }

    public memberInfoDao(DaoConfig config) {
        super(config);
    }

    public memberInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An existing MEMBER_INFO table makes execSQL throw unless ifNotExists is true.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MEMBER_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"NIKE\" TEXT," + // 2: nike
                "\"AVATAR\" TEXT);"); // 3: avatar
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEMBER_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, memberInfo entity) {
        // Clearing first stops a reused statement from keeping a previous entity's values in the
        // slots skipped for nulls. A null id leaves _id NULL for SQLite to fill.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
        String nike = entity.getNike();
        if (nike != null) {
            stmt.bindString(3, nike);
        }
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Column 0, at offset itself, holds _id; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected memberInfo readEntity(Cursor cursor, int offset) {
        // Builds the entity in one constructor call rather than through the setters, so it must
        // read the same offsets as the three-argument readEntity below.
        return new memberInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nike
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // avatar
        );
    }

    @Override
    protected void readEntity(Cursor cursor, memberInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNike(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(memberInfo entity, long rowId) {
        // rowId equals _id because the INTEGER PRIMARY KEY column aliases the row id. The entity
        // keeps it, so getKey returns it afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(memberInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
