package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.service.UploadService;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppendQuestionTest {

    @Before
    public void backend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void askerAddsToTheQuestionOnce() throws Exception {
        TestBackend.login("13800000006");
        String fid = ReadQuestionTest.ask("保育猪咬尾怎么处理？ " + System.nanoTime());
        QuestionDetailActivity detail = ReadQuestionTest.open("13800000006", fid);
        View append = ReadQuestionTest.header(detail).findViewById(R.id.tv_append_question);
        assertEquals(View.VISIBLE, append.getVisibility());
        append.performClick();
        Intent toPlus = shadowOf(detail).getNextStartedActivity();
        SendQuestionPlusActivity plus = Robolectric.buildActivity(SendQuestionPlusActivity.class, toPlus).setup().get();
        ((EditText) plus.findViewById(R.id.edit_share_question)).setText("是否和饲养密度有关");
        plus.findViewById(R.id.iv_camera).performClick();
        shadowOf(plus).receiveResult(shadowOf(plus).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", new ArrayList<String>(Arrays.asList(picture()))));
        plus.findViewById(R.id.btn_right).performClick();
        shadowOf(detail).receiveResult(toPlus, shadowOf(plus).getResultCode(), shadowOf(plus).getResultIntent());
        assertEquals(View.GONE, append.getVisibility());

        Intent upload = shadowOf(detail).getNextStartedService();
        while (upload.getComponent() == null || !upload.getComponent().getClassName().equals(UploadService.class.getName())) {
            upload = shadowOf(detail).getNextStartedService();
        }
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);

        final QuestionDetailActivity again = ReadQuestionTest.open("13800000006", fid);
        assertTrue(TestBackend.idleUntil(() -> ReadQuestionTest.text(ReadQuestionTest.header(again),
                R.id.tv_question_content_plus).contains("补充问题:是否和饲养密度有关")));
        assertEquals(View.GONE, ReadQuestionTest.header(again).findViewById(R.id.tv_append_question).getVisibility());
        GridView pictures = (GridView) ReadQuestionTest.header(again).findViewById(R.id.gv_question_img_plus);
        assertEquals(View.VISIBLE, pictures.getVisibility());
        assertEquals(1, pictures.getAdapter().getCount());
    }

    private String picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "append-a.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    @Test
    public void onlyTheAskerMayAddToAQuestion() throws Exception {
        QuestionDetailActivity detail = ReadQuestionTest.open("13800000003", "41002");
        View append = ReadQuestionTest.header(detail).findViewById(R.id.tv_append_question);
        assertEquals(View.GONE, append.getVisibility());
        append.performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
