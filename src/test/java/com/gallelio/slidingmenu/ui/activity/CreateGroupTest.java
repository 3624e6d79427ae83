package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.service.GroupService;
import com.gallelio.slidingmenu.ui.vo.GroupVO;
import com.velrilin.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateGroupTest {

    @Before
    public void backend() throws Exception {
        TestBackend.start();
        TestBackend.login("13800000002");
    }

    @Test
    public void aNewGroupWithAFriendCategoryAndAvatarOpensItsChat() throws Exception {
        UserGroupActivity home = Robolectric.buildActivity(UserGroupActivity.class).setup().get();
        home.findViewById(R.id.btn_right).performClick();
        GroupContactOperationActivity pick = Robolectric.buildActivity(GroupContactOperationActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView friends = (ListView) pick.findViewById(R.id.list);
        TestBackend.idleUntil(() -> friend(friends, "王强") != null);
        friend(friends, "王强").findViewById(R.id.iv_invite_tip).performClick();
        pick.findViewById(R.id.btn_right).performClick();

        AddGroupActivity form = Robolectric.buildActivity(AddGroupActivity.class,
                shadowOf(pick).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.edit_update_group_name)).setText("李娜的饲料新群");
        ((EditText) form.findViewById(R.id.edit_group_desc)).setText("饲料配方交流");
        form.findViewById(R.id.layout_group_label).performClick();
        GridView categories = (GridView) form.findViewById(R.id.gv_question_type);
        TestBackend.idleUntil(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 0);
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            if ("饲料行业".equals(((TextView) categories.getAdapter().getView(i, null, categories)
                    .findViewById(R.id.tv_ques_name)).getText().toString())) {
                categories.performItemClick(null, i, 0);
            }
        }
        pickAvatar(form);
        form.findViewById(R.id.btn_right).performClick();
        TestBackend.idleUntil(form::isFinishing);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());

        Intent chat = shadowOf(form).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("李娜的饲料新群", chat.getStringExtra("groupName"));
        assertTrue(chat.getLongExtra("gid", 0) > 0);
        GroupVO group = new GroupService(RuntimeEnvironment.getApplication()).getGroupDetail(chat.getStringExtra("groupId"));
        assertEquals("饲料行业", group.getCategory().get(0));
        assertTrue(group.getAvatarUrl().contains("/files/"));
        assertEquals(2, group.getUserList().size());
    }

    @Test
    public void aGroupWithoutACategoryIsRefused() throws Exception {
        AddGroupActivity form = Robolectric.buildActivity(AddGroupActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.edit_update_group_name)).setText("无分类的群");
        ((EditText) form.findViewById(R.id.edit_group_desc)).setText("没有选分类");
        form.findViewById(R.id.btn_right).performClick();
        assertEquals("请选择群分类!", ShadowToast.getTextOfLatestToast());
    }

    private static View friend(ListView friends, String name) {
        for (int i = 0; friends.getAdapter() != null && i < friends.getAdapter().getCount(); i++) {
            View row = friends.getAdapter().getView(i, null, friends);
            if (name.equals(((TextView) row.findViewById(R.id.tv_user_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** The gallery hands back a picture, then the crop app writes its square copy. */
    private static void pickAvatar(AddGroupActivity form) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        form.findViewById(R.id.iv_user_avatar).performClick();
        Intent gallery = shadowOf(form).getNextStartedActivity();
        assertEquals(ChooseImageActivity.class.getName(), gallery.getComponent().getClassName());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "group.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
        }
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(picture.getPath());
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("data", paths));
        Intent crop = shadowOf(form).getNextStartedActivity();
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.getPath().startsWith(BonConstants.TEMP_DIR));
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 4, 5, 6 });
        }
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }
}
