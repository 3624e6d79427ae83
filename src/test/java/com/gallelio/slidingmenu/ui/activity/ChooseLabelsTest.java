package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.vo.UserLabelVO;
import com.velrilin.main.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseLabelsTest {

    private UserService service;

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.reset();
    }

    /** Registers mobile (label 养殖户) and opens the label screen from the profile editor. */
    private UserLabelActivity openLabels(String mobile, String name) throws Exception {
        service = AccountTestSupport.registerAndLogin(mobile, name);
        // The splash loads the server settings, the label cap among them, on every start.
        service.loadConfig();
        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
        edit.findViewById(R.id.label_layout).performClick();
        Intent open = shadowOf(edit).getNextStartedActivity();
        UserLabelActivity labels = Robolectric.buildActivity(UserLabelActivity.class, open).setup().get();
        assertTrue(TestBackend.idleUntil(() -> flow(labels).getChildCount() > 0));
        return labels;
    }

    private static ViewGroup flow(UserLabelActivity labels) {
        return (ViewGroup) labels.findViewById(R.id.layout_label_flow);
    }

    private static View addButton(UserLabelActivity labels) {
        return flow(labels).getChildAt(flow(labels).getChildCount() - 1);
    }

    /** Picks the first label, then adds an own label through the add button. */
    private static void pickALabelAndAddOwn(UserLabelActivity labels, String ownLabel) {
        flow(labels).getChildAt(1).performClick();
        addButton(labels).performClick();
        ((EditText) labels.findViewById(R.id.edit_input_label)).setText(ownLabel);
        labels.findViewById(R.id.tv_input_ok).performClick();
    }

    @Test
    public void userPicksIndustryLabelsAndAddsHisOwn() throws Exception {
        UserLabelActivity labels = openLabels("13700110006", "冯涛");
        pickALabelAndAddOwn(labels, "散养");
        labels.findViewById(R.id.btn_right).performClick();

        assertTrue(TestBackend.idleUntil(() -> labels.isFinishing()));
        assertEquals("标签设置成功！", ShadowToast.getTextOfLatestToast());
        List<String> names = new ArrayList<String>();
        for (UserLabelVO label : service.getLocalDiyLabels()) {
            names.add(label.getLabelName());
        }
        assertEquals("[养殖户, 饲料, 散养]", names.toString());
    }

    @Test
    public void noMoreLabelsThanTheServersMaximumCanBeChosen() throws Exception {
        UserLabelActivity labels = openLabels("13700110007", "蒋红");
        assertEquals("最多选择4个标签", ((TextView) labels.findViewById(R.id.tv_max_label_tip)).getText().toString());
        for (int i = 1; i <= 3; i++) {
            flow(labels).getChildAt(i).performClick();
        }
        ShadowToast.reset();
        flow(labels).getChildAt(4).performClick();
        assertEquals("最多可选择4个标签", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        addButton(labels).performClick();
        assertEquals("最多可选择4个标签", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, labels.findViewById(R.id.layout_input_all).getVisibility());
    }

    /** An own label added and dropped again leaves the other edits unsaved: back asks first. */
    @Test
    public void backAsksBeforeDroppingEditsAfterAnOwnLabelWasAddedAndRemoved() throws Exception {
        UserLabelActivity labels = openLabels("13700110008", "沈明");
        pickALabelAndAddOwn(labels, "散养");
        flow(labels).getChildAt(flow(labels).getChildCount() - 2).performClick();
        labels.findViewById(R.id.iv_back).performClick();

        assertTrue(!labels.isFinishing());
        assertEquals("你编辑的个人标签还没有保存，确定要放弃编辑吗？",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
