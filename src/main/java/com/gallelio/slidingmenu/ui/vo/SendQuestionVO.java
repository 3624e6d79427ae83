/*
 * Serializable payload for sending a question: its text and id, a list of invited UserVO objects,
 * a list of image strings and a list of QuestionCategoryVO entries. Each setter keeps the caller's
 * list reference rather than a copy, so later changes to those lists show through the getters.
 */
package com.gallelio.slidingmenu.ui.vo;

import java.io.Serializable;
import java.util.List;

public class SendQuestionVO implements Serializable {
    private static final long serialVersionUID = 352723457L;

    private String questionContent;

    private String questionId;

    /**
     * Null until setInvitor is called, so a reader must handle null as well as an empty list.
     */
    private List<UserVO> invitor;

    /**
     * Holds plain strings with no format check; null until setImgs is called.
     */
    private List<String> imgs;

    private List<QuestionCategoryVO> categories;

    public List<QuestionCategoryVO> getCategories() {
        return this.categories;
    }

    public List<String> getImgs() {
        return this.imgs;
    }

    public List<UserVO> getInvitor() {
        return this.invitor;
    }

    public String getQuestionContent() {
        return this.questionContent;
    }

    public String getQuestionId() {
        return this.questionId;
    }

    public void setCategories(List<QuestionCategoryVO> categories) {
        this.categories = categories;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public void setInvitor(List<UserVO> invitor) {
        this.invitor = invitor;
    }

    public void setQuestionContent(String questionContent) {
        this.questionContent = questionContent;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }
}
