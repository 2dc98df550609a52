package base.cn.figo.aiqilv.helper;

import android.content.Context;

import base.cn.figo.aiqilv.bean.RegionBean;
import base.cn.figo.aiqilv.bean.UserBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Region names come from the shipped res/raw database, copied to the app's data folder on first use.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionHelperTest {

    private final List<File> created = new ArrayList<>();
    private final File db = new File(RegionHelper.DB_PATH, RegionHelper.DB_NAME);
    private final File aside = new File(RegionHelper.DB_PATH, RegionHelper.DB_NAME + ".aside");

    @Before
    public void appDataFolder() {
        // A device has the app's data folder; here the missing parts are made and removed afterwards.
        for (File d = new File(RegionHelper.DB_PATH); !d.exists(); d = d.getParentFile()) {
            created.add(0, d);
        }
        for (File d : created) {
            assertTrue(d.mkdir());
        }
        // A copy left by an earlier run is set aside, so that the shipped file is the one read.
        if (db.exists()) {
            assertTrue(db.renameTo(aside));
        }
    }

    @After
    public void cleanUp() {
        db.delete();
        if (aside.exists()) {
            aside.renameTo(db);
        }
        for (int i = created.size() - 1; i >= 0; i--) {
            created.get(i).delete();
        }
    }

    @Test
    public void currentAreaIsProvinceThenCity() {
        Context context = RuntimeEnvironment.getApplication();
        UserBean user = new UserBean();
        user.setProvince("440000");
        user.setCity("440100");
        assertEquals("广东省广州市", AccountHelper.getCurrentArea(context, user));
        assertTrue(db.exists());
    }

    @Test
    public void everyProvinceHasCitiesForThePicker() {
        RegionHelper helper = new RegionHelper(RuntimeEnvironment.getApplication());
        List<RegionBean> provinces = helper.getProvinceRegionBeans();
        assertFalse(provinces.isEmpty());
        for (RegionBean province : provinces) {
            List<RegionBean> cities = helper.getRegionBeans(province.getI());
            assertFalse(province.getN(), cities.isEmpty());
        }
        helper.closeDatabase();
    }
}
