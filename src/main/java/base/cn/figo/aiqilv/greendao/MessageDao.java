/*
 * Maps Message objects to rows of the MESSAGE table and back for greenDAO's AbstractDao, which
 * calls these overrides when it inserts, loads and updates. One column order ties the file
 * together. The Properties ordinals, the CREATE TABLE column list, the bind indices in bindValues
 * (each one past the ordinal) and the cursor offsets in readEntity all follow the same 0 to 13
 * sequence, so adding or moving a column means changing all four. The key is the nullable id in
 * column 0, and after an insert the new row id is written back into the entity.
 */
package base.cn.figo.aiqilv.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import base.cn.figo.aiqilv.greendao.bean.Message;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

// Written by hand in the shape greenDAO 2.1 generates; DaoConfig reads TABLENAME and Properties
// by reflection.
/**
 * DAO for table "MESSAGE".
 */
public class MessageDao extends AbstractDao<Message, Long> {

    /**
     * The name is spelled out again inside createTable and dropTable, so renaming the table means
     * changing all three.
     */
    public static final String TABLENAME = "MESSAGE";

    /**
     * Properties of entity Message.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the column's position in createTable and its cursor offset in
         * readEntity. Id is the only primary-key property and maps to the column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Nid = new Property(1, String.class, "nid", false, "NID");
        public final static Property Uid = new Property(2, String.class, "uid", false, "UID");
        public final static Property Create_time = new Property(3, String.class, "create_time", false, "CREATE_TIME");
        /**
         * Message_type, Assoc_id, Gender and Age use int.class because the entity holds
         * primitives, and their columns are NOT NULL to match.
         */
        public final static Property Message_type = new Property(4, int.class, "message_type", false, "MESSAGE_TYPE");
        public final static Property Assoc_id = new Property(5, int.class, "assoc_id", false, "ASSOC_ID");
        public final static Property Title = new Property(6, String.class, "title", false, "TITLE");
        public final static Property Username = new Property(7, String.class, "username", false, "USERNAME");
        public final static Property Gender = new Property(8, int.class, "gender", false, "GENDER");
        public final static Property Age = new Property(9, int.class, "age", false, "AGE");
        public final static Property Avatar = new Property(10, String.class, "avatar", false, "AVATAR");
        public final static Property Birthday = new Property(11, String.class, "birthday", false, "BIRTHDAY");
        public final static Property Assoc_content = new Property(12, String.class, "assoc_content", false, "ASSOC_CONTENT");
        public final static Property Content = new Property(13, String.class, "content", false, "CONTENT");
    }

    public MessageDao(DaoConfig config) {
        super(config);
    }

    /**
     * The owning DaoSession is handed on to AbstractDao unchanged.
     */
    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, an existing MESSAGE table makes execSQL throw; with true, the
        // statement does nothing in that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id INTEGER PRIMARY KEY is SQLite's alias for the row id, so a row inserted with a NULL
        // id gets the next row id as its key.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NID\" TEXT," + // 1: nid
                "\"UID\" TEXT," + // 2: uid
                "\"CREATE_TIME\" TEXT," + // 3: create_time
                "\"MESSAGE_TYPE\" INTEGER NOT NULL ," + // 4: message_type
                "\"ASSOC_ID\" INTEGER NOT NULL ," + // 5: assoc_id
                "\"TITLE\" TEXT," + // 6: title
                "\"USERNAME\" TEXT," + // 7: username
                "\"GENDER\" INTEGER NOT NULL ," + // 8: gender
                "\"AGE\" INTEGER NOT NULL ," + // 9: age
                "\"AVATAR\" TEXT," + // 10: avatar
                "\"BIRTHDAY\" TEXT," + // 11: birthday
                "\"ASSOC_CONTENT\" TEXT," + // 12: assoc_content
                "\"CONTENT\" TEXT);"); // 13: content
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Message entity) {
        // The statement is reused across entities, so its bindings are cleared first. A null field
        // is then simply skipped, and its parameter stays NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Bind indices are 1-based, one past the column ordinal: id (ordinal 0) binds at 1 and
            // content (ordinal 13) at 14. A null id leaves _id NULL, so SQLite assigns the key.
            stmt.bindLong(1, id);
        }
        String nid = entity.getNid();
        if (nid != null) {
            stmt.bindString(2, nid);
        }
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(3, uid);
        }
        String create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindString(4, create_time);
        }
        // The int fields are always bound, because a primitive cannot be null and these columns
        // reject NULL.
        stmt.bindLong(5, entity.getMessage_type());
        stmt.bindLong(6, entity.getAssoc_id());
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(8, username);
        }
        stmt.bindLong(9, entity.getGender());
        stmt.bindLong(10, entity.getAge());
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(11, avatar);
        }
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(12, birthday);
        }
        String assoc_content = entity.getAssoc_content();
        if (assoc_content != null) {
            stmt.bindString(13, assoc_content);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(14, content);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // The key sits in this entity's first column, at offset itself. A NULL there yields a null
        // key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected Message readEntity(Cursor cursor, int offset) {
        // Creates an empty Message and fills it through the three-argument readEntity, so the
        // column-to-field mapping exists in one place only.
        Message entity = new Message();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Message entity, int offset) {
        // offset is the cursor column holding this entity's first column, and each field reads
        // offset plus its ordinal. The int columns skip the isNull check because createTable
        // declares them NOT NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreate_time(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMessage_type(cursor.getInt(offset + 4));
        entity.setAssoc_id(cursor.getInt(offset + 5));
        entity.setTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUsername(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGender(cursor.getInt(offset + 8));
        entity.setAge(cursor.getInt(offset + 9));
        entity.setAvatar(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setBirthday(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAssoc_content(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setContent(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
    }

    @Override
    protected Long updateKeyAfterInsert(Message entity, long rowId) {
        // rowId is the row id SQLite returned for the insert, which equals _id because _id aliases
        // it. Storing it in the entity means getKey now returns it.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Message entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Message has a setter for every field, including the setId that updateKeyAfterInsert
        // uses, so it is reported as updatable.
        return true;
    }

}
