/*
 * Adds a question's category list and a first-comment preview on top of the base post parse, which
 * runs first. getQuestionCategory returns the joined question types instead of the base
 * questionCategory field.
 */
package com.gallelio.slidingmenu.remote.model;

import com.gallelio.slidingmenu.common.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionPost extends Post {

	private String questionTypes;
	private String commentUserName;
	private String commentContent;

	public String getCommentUserName() {
		return commentUserName;
	}

	public String getCommentContent() {
		return commentContent;
	}
	
	@Override
	public String getQuestionCategory() {
		return questionTypes;
	}
	
	@Override
	public void parseJson(JSONObject jo) throws JSONException {
		super.parseJson(jo);

		if (jo.has("questionType")) {
			JSONArray questionTypeArr = jo.getJSONArray("questionType");
			String types = "";
			// join the types with ideographic commas, then drop the trailing one
			for (int i = 0; i < questionTypeArr.length(); i ++) {
				types += questionTypeArr.getString(i) + "、";
			}
			
			// Guards the trim: for example ["A","B"] builds "A、B、", which becomes "A、B", while an
			// empty array would make substring(0, -1) throw.
			if (!CommonUtils.isNullOrEmpty(types)) {
				questionTypes = types.substring(0, types.length()-1);
			}
		}

		// Reads only the first comment again, after the base parse; a missing userName or content
		// throws JSONException here, because this block has no catch.
		if (jo.has("commentList")) {
			JSONArray comments = jo.getJSONArray("commentList");
			if (comments != null && comments.length() > 0){
				JSONObject comment = comments.getJSONObject(0);
				commentUserName = comment.getString("userName");
				commentContent = comment.getString("content");
			}
		}
	}
}
