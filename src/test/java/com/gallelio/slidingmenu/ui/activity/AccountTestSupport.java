package com.gallelio.slidingmenu.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import cn.jpush.im.android.api.JMessageClient;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.dao.ConfigInfoPrefs;
import com.gallelio.slidingmenu.dao.ContentDatabaseHelper;
import com.gallelio.slidingmenu.dao.MasterPreferences;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.vo.UserLabelVO;
import com.gallelio.slidingmenu.ui.vo.UserSummaryVO;
import com.velrilin.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the account tests share: a fresh app state for each test (the preference and database
 * singletons keep the first test's Context, the IM stand-in keeps its user), and a fresh account
 * registered through the app's own UserService, as the register screen does.
 */
public final class AccountTestSupport {

    private AccountTestSupport() {
    }

    /**
     * Starts the backend stand-in and drops what an earlier test left behind; the phone has its
     * SD card mounted.
     */
    public static void reset() throws Exception {
        TestBackend.start();
    }

    /**
     * Registers mobile (password 123456, label 养殖户, company realName的猪场) and leaves it logged
     * in.
     */
    public static UserService registerAndLogin(String mobile, String realName) throws Exception {
        UserService service = new UserService(RuntimeEnvironment.getApplication());
        service.updateUserType(mobile, 0);
        UserSummaryVO vo = new UserSummaryVO();
        vo.setNickname(mobile);
        vo.setPhone("123456");
        vo.setRealName(TestBackend.server().sentCode(mobile));
        vo.setEmail(realName);
        vo.setAddress(realName + "的猪场");
        UserLabelVO label = new UserLabelVO();
        label.setId("1");
        List<UserLabelVO> labels = new ArrayList<UserLabelVO>();
        labels.add(label);
        vo.setLabels(labels);
        service.updateProfile(vo);
        return service;
    }

    /** Writes a small one-colour PNG to file. */
    public static File writePicture(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Puts one picture in the phone's gallery (the media provider ChooseImageActivity reads). */
    public static String putPictureInGallery() throws Exception {
        final File picture = writePicture(new File(RuntimeEnvironment.getApplication().getCacheDir(),
                "gallery/" + System.nanoTime() + ".png"), Color.GREEN);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
                cursor.addRow(new Object[] { picture.getAbsolutePath() });
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return "image/png";
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        return picture.getAbsolutePath();
    }

    /**
     * The user taps the first gallery picture in the ChooseImageActivity that from just started;
     * its result goes back to from.
     */
    public static void pickFromGallery(Activity from) throws Exception {
        Intent choose = shadowOf(from).getNextStartedActivity();
        ChooseImageActivity chooser = Robolectric.buildActivity(ChooseImageActivity.class, choose).setup().get();
        final GridView grid = (GridView) chooser.findViewById(R.id.gv_image);
        TestBackend.idleUntil(() -> grid.getAdapter() != null);
        grid.performItemClick(null, 1, 1);
        shadowOf(from).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /** The system cropper from just started writes its output and returns. */
    public static void crop(Activity from) throws Exception {
        Intent crop = shadowOf(from).getNextStartedActivity();
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(output.getPath()), Color.BLUE);
        shadowOf(from).receiveResult(crop, Activity.RESULT_OK, null);
    }

    /** The user types text in the InputToolActivity that from just started and saves. */
    public static void input(Activity from, String text) {
        Intent tool = shadowOf(from).getNextStartedActivity();
        InputToolActivity input = Robolectric.buildActivity(InputToolActivity.class, tool).setup().get();
        ((EditText) input.findViewById(R.id.edt_content)).setText(text);
        input.findViewById(R.id.btn_right).performClick();
        shadowOf(from).receiveResult(tool, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
    }

    /** Opens the app's tab screen as the logged-in user and switches to the Mine tab. */
    public static TabActivity openMineTab() {
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        tab.findViewById(R.id.layout_tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }
}
