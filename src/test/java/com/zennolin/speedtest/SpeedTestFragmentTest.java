package com.zennolin.speedtest;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zennolin.speedtest.activities.CallPlayerComplete;
import com.zennolin.speedtest.activities.PageActivity;
import com.zennolin.speedtest.database.SpeedTestDBAdapter;
import com.zennolin.speedtest.managers.SharedPreferenceManager;
import com.zennolin.speedtest.models.SpeedDataItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
    }

    @Test
    public void beginRunsTheTestStoresItAndOpensTheResultPage() throws Exception {
        PageActivity page = AppTestSupport.startPage();
        page.findViewById(R.id.ivSpeedTestBegin).performClick();
        ShadowActivity shadowPage = shadowOf(page);
        AppTestSupport.idleUntil(() -> shadowPage.peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult started = shadowPage.getNextStartedActivityForResult();
        assertEquals(CallPlayerComplete.class.getName(), started.intent.getComponent().getClassName());
        List<SpeedDataItem> rows = new SpeedTestDBAdapter(page).getSpeedList();
        assertEquals(1, rows.size());
        assertTrue(AppUtilValue(rows.get(0).getDownloadSpeed()) > 0);
        assertTrue(AppUtilValue(rows.get(0).getUploadSpeed()) > 0);
        assertEquals(rows.get(0).getDownloadSpeed(), SharedPreferenceManager.getDownloadSpeed(page));
        assertFalse(SharedPreferenceManager.getPingSpeed(page).isEmpty());
        assertTrue(CallPlayerComplete.DOWNLOAD.endsWith(" MBPS"));

        Activity complete = Robolectric.buildActivity(CallPlayerComplete.class, started.intent).setup().get();
        assertEquals(CallPlayerComplete.DOWNLOAD, ((TextView) complete.findViewById(R.id.tvCompleteDownload)).getText().toString());
        complete.findViewById(R.id.btnCompleteOk).performClick();
        assertTrue(complete.isFinishing());
        shadowPage.receiveResult(started.intent, shadowOf(complete).getResultCode(), shadowOf(complete).getResultIntent());
        assertEquals(1, ((ViewPager) page.findViewById(R.id.pager)).getCurrentItem());
    }

    private static double AppUtilValue(String s) {
        return com.zennolin.speedtest.utils.AppUtil.convertToDouble(s);
    }
}
