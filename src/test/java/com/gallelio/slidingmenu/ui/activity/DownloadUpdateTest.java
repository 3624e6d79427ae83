package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.dao.ConfigInfoPrefs;
import com.gallelio.slidingmenu.service.DownLoadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * "立即更新" hands the package to the system DownloadManager; when it reports DOWNLOAD_COMPLETE
 * for that download, DownLoadReceiver opens the package installer.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadUpdateTest {

    private Application app;
    private ShadowDownloadManager downloads;

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.reset();
        TestBackend.login("13800000006");
        app = RuntimeEnvironment.getApplication();
        downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** The system finishes download id and tells the app, as DownloadManager does. */
    private void complete(long id) {
        shadowOf(downloads.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(app.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateNowDownloadsThePackageAndOpensTheInstaller() throws Exception {
        TestBackend.server().publishVersion(2, "八戒100 2.0", "新版本", "{base}files/app-2.apk", false);
        Robolectric.buildActivity(TabActivity.class).setup();
        UpdateCheckTest.tap(UpdateCheckTest.offer("八戒100 2.0"), AlertDialog.BUTTON_POSITIVE);

        long id = ConfigInfoPrefs.getInstance(app).getDownloadId();
        DownloadManager.Request request = downloads.getRequest(id);
        assertEquals("http://" + System.getProperty("gallelio.server.host") + "/files/app-2.apk",
                shadowOf(request).getUri().toString());
        assertEquals("正在下载新版本", shadowOf(request).getTitle().toString());
        assertEquals("application/vnd.android.package-archive", shadowOf(request).getMimeType().toString());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/apk/gallelio.apk"));
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE, shadowOf(request).getNotificationVisibility());

        shadowOf(app).clearNextStartedActivities();
        complete(id);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://downloads/all_downloads/" + id, install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void anotherDownloadFinishingOpensNoInstaller() throws Exception {
        DownloadManager.Request other = new DownloadManager.Request(android.net.Uri.parse("http://127.0.0.1/other.zip"));
        long id = ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(other);
        ConfigInfoPrefs.getInstance(app).setDownloadId(id + 1);
        shadowOf(app).clearNextStartedActivities();
        complete(id);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void downLoadServiceStartedWithTheUrlEnqueuesThePackage() {
        String url = "http://" + System.getProperty("gallelio.server.host") + "/files/app-2.apk";
        ServiceController<DownLoadService> service = Robolectric.buildService(DownLoadService.class,
                new Intent(app, DownLoadService.class).putExtra("url", url)).create().startCommand(0, 1);
        long id = ConfigInfoPrefs.getInstance(app).getDownloadId();
        assertEquals(url, shadowOf(downloads.getRequest(id)).getUri().toString());
        assertEquals("正在下载新版本", shadowOf(downloads.getRequest(id)).getTitle().toString());
        service.destroy();
    }

    /** The system notification shows the progress, so the service stops once the package is queued. */
    @Test
    public void downLoadServiceStopsOnceThePackageIsQueued() {
        String url = "http://" + System.getProperty("gallelio.server.host") + "/files/app-2.apk";
        ServiceController<DownLoadService> service = Robolectric.buildService(DownLoadService.class,
                new Intent(app, DownLoadService.class).putExtra("url", url)).create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }
}
