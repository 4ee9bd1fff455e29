package cn.dratalia.data;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import cn.dratalia.bigxu.AppTestBase;
import cn.dratalia.setting.Setting;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LocalDatabaseTest extends AppTestBase {

    private Share share(int primid, double latitude, double longitude) {
        Share share = new Share();
        share.primid = primid;
        share.userprimid = 7;
        share.content = "share " + primid;
        share.type = 3;
        share.latitude = latitude;
        share.longitude = longitude;
        share.radius = 0;
        share.status = 1;
        share.updatetime = "2026-12-0" + primid + " 10:00:00";
        share.muserprimid = 7;
        return share;
    }

    @Test
    public void sharesAreStoredAndReadBack() {
        SQLiteDatabase db = Setting.getDB(RuntimeEnvironment.getApplication());
        new DBShare(db).newShare(share(1, 31.0, 121.0));
        Share read = new DBShare(db).getInfoArrByPrimid(1);
        assertEquals("share 1", read.content);
        assertEquals(121.0, read.longitude, 1e-9);
    }

    @Test
    public void placeQueryKeepsOnlySharesWithinTheRadius() {
        SQLiteDatabase db = Setting.getDB(RuntimeEnvironment.getApplication());
        DBShare dbShare = new DBShare(db);
        dbShare.newShare(share(1, 31.0, 121.0));      // at the place
        dbShare.newShare(share(2, 31.0, 121.004));    // 0.004 degrees away: 400 with the radius 0
        dbShare.newShare(share(3, 31.0, 121.02));     // outside the box
        List<Share> shares = new JSDBPlaceShare(Setting.getJSDB())
                .getListByPlaceInfo(31.01, 30.99, 121.01, 120.99, 31.0, 121.0, 300, 0, 10, 1);
        assertEquals(1, shares.size());
        assertEquals(1, shares.get(0).primid);
    }
}
