/*
 * Saves, reads and deletes text drafts through DraftDao, keyed by an id the caller supplies.
 */
package com.gallelio.slidingmenu.service;

import android.content.Context;

import com.gallelio.slidingmenu.common.DraftType;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.DraftDao;
import com.gallelio.slidingmenu.dao.entity.Draft;
import com.gallelio.slidingmenu.exception.AppException;

public class DraftService extends DataService {

	private DraftDao draftDao;

	
	public DraftService(Context context) {	
		super(context);

		draftDao = new DraftDao(context);
	}
	
	public void saveDraft(String id, String content, DraftType type) {
		Draft draft = new Draft();
		// The id is stored as the draft title. getDraftContent and deleteDraft hand the same id to
		// the dao.
		draft.setTitle(id);
		draft.setContent(content);
		draft.setType(type);
		draft.setSavedTime(System.currentTimeMillis());
		draftDao.saveDraft(draft);
	}
	
	
	public String getDraftContent(String id) {
		// A null or empty id throws AppException before the dao is touched. A draft that is not
		// found gives null.
		if (CommonUtils.isNullOrEmpty(id)) {
			throw new AppException("id can not be null");
		}
		
		Draft draft = draftDao.getDraft(id);
		
		return draft != null ? draft.getContent() : null;
	}
	
	
	public void deleteDraft(String id) {
		if (CommonUtils.isNullOrEmpty(id)) {
			throw new AppException("id can not be null");
		}
		
		draftDao.deleteDraft(id);
	}
}
