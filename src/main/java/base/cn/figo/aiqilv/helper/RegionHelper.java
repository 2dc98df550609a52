/*
 * Serves region lookups from a bundled SQLite file. On the first construction the raw resource is
 * copied to a fixed path under the app's data directory and then opened; later runs open the
 * existing copy. Every query reads the district table's id, upid and name columns into
 * RegionBeans, and parent and child regions link through upid. The constructor opens the database,
 * so callers should call closeDatabase when they are finished and not query after that.
 */
package base.cn.figo.aiqilv.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import base.cn.figo.aiqilv.bean.RegionBean;

import cn.figo.aiqilv.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RegionHelper {
    public static final String PACKAGE_NAME = "cn.figo.aiqilv";
    /**
     * Joins "/data", the device data directory path and the package name to form the folder that
     * the database copy is written to.
     */
    public static final String DB_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + PACKAGE_NAME;
    public static final String DB_NAME = "city.sqlite";
    public static final String REGION_KEY_NAME = "name";
    public static final String REGION_KEY_ID = "id";
    public static final String REGION_KEY_PID = "upid";

    public static final String REGION_TABLE_NAME = "district";
    public static final String REGION_CITYS_TABLE_NAME = "district";
    public static final String ACTION_REGION_INSET_FINISH = "cn.shuiying.region_inserter_finish";
    /**
     * 数据库对象
     */
    private SQLiteDatabase database;
    /**
     * Number of bytes read per chunk when copying the raw resource.
     */
    private final int BUFFER_SIZE = 400000;
    Context context;

    public RegionHelper(Context context) {
        this.context = context;
        openDatabase();
    }

    /**
     * 打开数据库连接
     */
    public void openDatabase() {
        // Replaces the field with the result, which is null when the copy failed.
        this.database = this.openDatabase(DB_PATH + "/" + DB_NAME);
    }

    private SQLiteDatabase openDatabase(String dbfile) {

        try {
            // The copy happens only when the file is absent, so an existing file is opened as it
            // is and the bundled data is not copied again.
            if (!(new File(dbfile).exists())) {
                //判断数据库文件是否存在，若不存在则执行导入，否则直接打开数据库
                InputStream is = this.context.getResources().openRawResource(
                        R.raw.city); //欲导入的数据库
                FileOutputStream fos = new FileOutputStream(dbfile);
                byte[] buffer = new byte[BUFFER_SIZE];
                int count = 0;
                // read returns -1 at the end of the stream, which ends the loop; each chunk writes
                // only the count bytes actually read.
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                is.close();
            }
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
            return db;

        } catch (FileNotFoundException e) {
            Log.e("Database", "File not found");
            e.printStackTrace();

        } catch (IOException e) {
            Log.e("Database", "IO exception");
            e.printStackTrace();
        }
        // Reached only after a logged copy failure; the caller then holds a null database.
        return null;
    }

    /**
     * 关闭数据库
     */
    public void closeDatabase() {
        this.database.close();
    }

    /**
     * 获取所有城市
     */
    public List<RegionBean> getCityRegionBeans() {
        List<RegionBean> regionBeans = new ArrayList<RegionBean>();
        String colunms[] = new String[]{REGION_KEY_ID, REGION_KEY_PID, REGION_KEY_NAME};
        // LIKE '%市' keeps only names whose last character is 市, so a name ending in 省 is left out;
        // the rows come back in table order.
        Cursor cursor = database.query(REGION_TABLE_NAME, colunms, REGION_KEY_NAME + " Like '%市'", null, null, null, null);
        while (cursor.moveToNext()) {
            //根据游标判断是否能够移动到下一行
            RegionBean regionBean = new RegionBean();
            regionBean.setI(cursor.getInt(0));
            //Columns[0]是I即id
            regionBean.setP(cursor.getInt(1));
            //Colunms[1]是P
            regionBean.setN(cursor.getString(2));
            //Colunms[2]是N,即名字
            regionBeans.add(regionBean);

        }
        cursor.close();
        return regionBeans;
    }


    public List<RegionBean> getRegionBeans(int requestId) {
        List<RegionBean> regionBeans = new ArrayList<RegionBean>();
        String colunms[] = new String[]{REGION_KEY_ID, REGION_KEY_PID, REGION_KEY_NAME};
        // Returns the children of the region whose id is requestId; an id with no children gives
        // an empty list.
        Cursor cursor = database.query(REGION_TABLE_NAME, colunms, REGION_KEY_PID + "=" + requestId, null, null, null, null);
        while (cursor.moveToNext()) {
            //根据游标判断是否能够移动到下一行
            RegionBean regionBean = new RegionBean();
            regionBean.setI(cursor.getInt(0));
            //Columns[0]是I即id
            regionBean.setP(cursor.getInt(1));
            //Colunms[1]是P
            regionBean.setN(cursor.getString(2));
            //Colunms[2]是N,即名字
            regionBeans.add(regionBean);

        }
        cursor.close();
        return regionBeans;
    }

    public RegionBean getRegionIdFromName(String name) {
        List<RegionBean> regionBeans = new ArrayList<RegionBean>();
        String colunms[] = new String[]{REGION_KEY_ID, REGION_KEY_PID, REGION_KEY_NAME};
        // The name is bound as a parameter. If several rows share the name, the last one read
        // wins; with no match, an empty RegionBean is returned, not null.
        Cursor cursor = database.query(REGION_TABLE_NAME, colunms, REGION_KEY_NAME + "=?", new String[]{String.valueOf(name)}, null, null, null);
        RegionBean regionBean = new RegionBean();
        while (cursor.moveToNext()) {
            //根据游标判断是否能够移动到下一行
            regionBean.setI(cursor.getInt(0));
            //Columns[0]是I即id
            regionBean.setP(cursor.getInt(1));
            //Colunms[1]是P
            regionBean.setN(cursor.getString(2));
            //Colunms[2]是N,即名字

        }
        cursor.close();
        return regionBean;
    }

    public RegionBean getRegionFromId(String id) {
        List<RegionBean> regionBeans = new ArrayList<RegionBean>();
        String colunms[] = new String[]{REGION_KEY_ID, REGION_KEY_PID, REGION_KEY_NAME};
        // Same lookup keyed on the id; an unknown id yields an empty RegionBean.
        Cursor cursor = database.query(REGION_TABLE_NAME, colunms, REGION_KEY_ID + "=?", new String[]{String.valueOf(id)}, null, null, null);
        RegionBean regionBean = new RegionBean();
        while (cursor.moveToNext()) {
            //根据游标判断是否能够移动到下一行
            regionBean.setI(cursor.getInt(0));
            //Columns[0]是I即id
            regionBean.setP(cursor.getInt(1));
            //Colunms[1]是P
            regionBean.setN(cursor.getString(2));
            //Colunms[2]是N,即名字

        }
        cursor.close();
        return regionBean;
    }

    public int getRegionSize() {
        int count = 0;
        // 需要读取 Cursor 中的数据，因此需要使用 rawQuery() 方法
        String sql = "Select count(*) from " + REGION_TABLE_NAME + ";";
        // count(*) returns exactly one row, so moveToFirst followed by getInt(0) reads the total.
        Cursor mCursor = database.rawQuery(sql, null);
        if (mCursor != null && mCursor.getColumnCount() > 0) {
            mCursor.moveToFirst();
            count = mCursor.getInt(0);
            mCursor.close();
        } else {
            mCursor.close();
        }
        return count;

    }


    /**
     * 获取所有省份
     */
    public List<RegionBean> getProvinceRegionBeans() {

        // Rows whose upid is 0 are returned as the provinces.
        return getRegionBeans(0);

    }


}
