package com.gallelio.slidingmenu.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.gallelio.slidingmenu.NetworkTestSupport;
import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.ui.activity.AccountTestSupport;
import com.gallelio.slidingmenu.ui.vo.CommentaryVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommentServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void backend() throws Exception {
        AccountTestSupport.reset();
        TestBackend.login("13800000003");
    }

    /**
     * The comments of a post (40001: 李娜 asks, 张伟 replies) are kept when they load, and
     * without a network the kept ones show, with their replies and authors.
     */
    @Test
    public void withoutNetworkTheKeptCommentsShow() throws Exception {
        CommentService service = new CommentService(context);
        List<String> online = texts(service.loadCommentsOrCache("40001", 0, "40001", 0, null));
        assertEquals(true, online.contains("李娜: 什么价格？ [张伟 → 李娜: 私信您]"));

        NetworkTestSupport.cut();
        assertEquals(online, texts(service.loadCommentsOrCache("40001", 0, "40001", 0, null)));
    }

    /** Each comment as "author: text [reply author → replied-to: text, ...]", sorted. */
    private static List<String> texts(List<CommentaryVO> comments) {
        List<String> texts = new ArrayList<String>();
        for (CommentaryVO comment : comments) {
            List<String> replies = new ArrayList<String>();
            if (comment.getChildCommentList() != null) {
                for (CommentaryVO reply : comment.getChildCommentList()) {
                    replies.add(reply.getName() + " → " + reply.getToUserName() + ": " + reply.getComment());
                }
            }
            texts.add(comment.getName() + ": " + comment.getComment() + " " + replies);
        }
        Collections.sort(texts);
        return texts;
    }
}
