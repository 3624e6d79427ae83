/*
 * Loads exhibition lists and exhibition details from the remote service into ExhibitionVO objects,
 * and mirrors list pages into a local cache through ExhibitionDao. loadExhibitions writes each
 * fetched page to the cache before mapping it. Page 1 clears the old rows, while later pages are
 * added to them. getCachedExhibitions reads those rows back. A top-level record may carry child
 * records, which become its VO's top list. loadExhibition fetches a single full detail and does
 * not cache it.
 */
package com.gallelio.slidingmenu.service;

import android.content.Context;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.ExhibitionDao;
import com.gallelio.slidingmenu.dao.entity.Exhibition;
import com.gallelio.slidingmenu.remote.ExhibitionRO;
import com.gallelio.slidingmenu.remote.model.ExhibitionInfo;
import com.gallelio.slidingmenu.ui.vo.ExhibitionVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ExhibitionService extends DataService {

	ExhibitionRO exhibitionRO;
	
	ExhibitionDao exhibitionDao;
	
	public ExhibitionService(Context context) {
		super(context);
		
		exhibitionRO = new ExhibitionRO(context);
		
		exhibitionDao = new ExhibitionDao(context);
	}

	/**
	 * Fetches one page and returns it as VOs. A null or empty response gives an empty list, never
	 * null, and leaves the cache as it was.
	 */
	public List<ExhibitionVO> loadExhibitions(int requestCount, int requestPage, 
			boolean json) throws JSONException {
		
		List<ExhibitionInfo> exhibitionInfos = exhibitionRO.listExhibitions(requestCount, 
				requestPage, json,userDao.getToken());
		
		// Caching runs before mapping, so the page is saved even if the mapping below throws. For
		// example, loading page 1 and then page 2 leaves both cached, while a fresh page 1 drops
		// them and keeps only itself.
		cacheExhibitions(exhibitionInfos, requestPage == 1);
		
		List<ExhibitionVO> exhibitions = new ArrayList<ExhibitionVO>();
		if (!CommonUtils.isListEmpty(exhibitionInfos)) {
			for(int i = 0; i < exhibitionInfos.size(); i++) {
				ExhibitionVO ev = new ExhibitionVO();
				ExhibitionInfo exhibitionInfo = exhibitionInfos.get(i);
				
				List<ExhibitionInfo> exhibitions2 =  exhibitionInfo.getChildren();
				// Stays null when the record has no children, so the VO's top list is then null
				// rather than empty.
				ArrayList<ExhibitionVO> exhibitionVOList = null;
				if(exhibitions2 != null && exhibitions2.size() > 0) {
					exhibitionVOList = new ArrayList<ExhibitionVO>();
					for(int j = 0; j < exhibitions2.size(); j++) {
						ExhibitionInfo exhibitionInfoItem = exhibitions2.get(j);
						ExhibitionVO vo = new ExhibitionVO();
						vo.setId(exhibitionInfoItem.getId());
						vo.setName(exhibitionInfoItem.getName());
						vo.setAddress(exhibitionInfoItem.getAddress());
						vo.setImgUrl(exhibitionInfoItem.getImgUrl());
						vo.setIconUrl(exhibitionInfoItem.getIconUrl());
						vo.setLogoPath(exhibitionInfoItem.getLogoPath());
						vo.setDues(exhibitionInfoItem.getDues());
						vo.setPavilionName(exhibitionInfoItem.getPavilionName());
						vo.setTop(exhibitionInfoItem.getTop());
						vo.setTemplate(exhibitionInfoItem.getTemplate());
						vo.setExhibitionType(exhibitionInfoItem.getExhibitionType());
						vo.setOrder(exhibitionInfoItem.getOrderId());
						vo.setSourceType(exhibitionInfoItem.getSourceType());
						vo.setSourceUrl(exhibitionInfoItem.getSourceUrl());
						exhibitionVOList.add(vo);
					}
				}	
				// Children get a logo path, but the parent mapping below does not set one.
				ev.setTopList(exhibitionVOList);
				
				ev.setId(exhibitionInfo.getId());
				ev.setName(exhibitionInfo.getName());
				ev.setAddress(exhibitionInfo.getAddress());
				ev.setImgUrl(exhibitionInfo.getImgUrl());
				ev.setIconUrl(exhibitionInfo.getIconUrl());
				ev.setDues(exhibitionInfo.getDues());
				ev.setPavilionName(exhibitionInfo.getPavilionName());
				ev.setTop(exhibitionInfo.getTop());
				ev.setTemplate(exhibitionInfo.getTemplate());
				ev.setExhibitionType(exhibitionInfo.getExhibitionType());
				ev.setOrder(exhibitionInfo.getOrderId());
				ev.setSourceType(exhibitionInfo.getSourceType());
				ev.setSourceUrl(exhibitionInfo.getSourceUrl());
				exhibitions.add(ev);
			}
			
		}
		return exhibitions;
	}

	/**
	 * Saves one page as flat rows. A record with children adds only its children, each with 1 as
	 * the seventh constructor argument. A record without children is saved itself, with 0. So a
	 * page holding one record with three children and one with none saves four rows. Nothing is
	 * cleared or saved when the list is null or empty.
	 */
	public void cacheExhibitions(List<ExhibitionInfo> exhibitionInfos, boolean clear) {
		if (!CommonUtils.isListEmpty(exhibitionInfos)) {
			
			if (clear) {
				exhibitionDao.clearExhibitions();
			}
			
			List<Exhibition> exhibitionList = new ArrayList<Exhibition>();
			for(int i = 0; i < exhibitionInfos.size(); i++) {
				ExhibitionInfo tExInfo = exhibitionInfos.get(i);
				List<ExhibitionInfo> exhibitions =  tExInfo.getChildren();
				
			if (exhibitions != null && exhibitions.size() > 0) { 
				for(int j = 0; j < exhibitions.size(); j++) {
					ExhibitionInfo exhibitionInfo = exhibitions.get(j);
					Exhibition exhibition = new Exhibition(exhibitionInfo.getId(),
							exhibitionInfo.getName(),
							exhibitionInfo.getAddress(),
							exhibitionInfo.getLogoPath(),
							exhibitionInfo.getIconUrl(),
							exhibitionInfo.getImgUrl(),
							1,
							exhibitionInfo.getTemplate(),
							exhibitionInfo.getExhibitionType(),
							exhibitionInfo.getDues(),
							exhibitionInfo.getOrderId(),
							exhibitionInfo.getPavilionName());
					// After construction, the source type is stored through setExhibitionType and
					// the source URL through setCategory.
					exhibition.setExhibitionType(exhibitionInfo.getSourceType());
					exhibition.setCategory(exhibitionInfo.getSourceUrl());
					exhibitionList.add(exhibition);

				}
			} else {
					Exhibition exhibition = new Exhibition(tExInfo.getId(),
							tExInfo.getName(),
							tExInfo.getAddress(),
							tExInfo.getLogoPath(),
							tExInfo.getIconUrl(),
							tExInfo.getImgUrl(),
							0,
							tExInfo.getTemplate(),
							tExInfo.getExhibitionType(),
							tExInfo.getDues(),
							tExInfo.getOrderId(),
							tExInfo.getPavilionName());
					exhibition.setExhibitionType(tExInfo.getSourceType());
					exhibition.setCategory(tExInfo.getSourceUrl());
					exhibitionList.add(exhibition);
					
				}
			}
			// The whole page goes to the dao in one call, after every row is built.
			exhibitionDao.saveExhibitions(exhibitionList);
		}
	}

	/**
	 * 获取展会内容（图文详情)
	 * 
	 * @param exhibitionId
	 * @return ExhibitionVO
	 * @throws JSONException 
	 */
	public ExhibitionVO loadExhibition(String exhibitionId) throws JSONException {
		// Fetches one exhibition by id. Returns null when the remote returns null; otherwise it
		// builds a VO from every detail field and adds the source type, source URL and images.
		ExhibitionInfo exhibitionInfo = exhibitionRO.getExhibitionDetail(exhibitionId,userDao.getToken());
		ExhibitionVO vo = null;

		if (exhibitionInfo != null) {
			vo = new ExhibitionVO(exhibitionInfo.getId(),
					exhibitionInfo.getName(), exhibitionInfo.getAddress(),
					exhibitionInfo.getCreateTime(), exhibitionInfo.getIconUrl(),
					exhibitionInfo.getTop(), exhibitionInfo.getTemplate(),
					exhibitionInfo.getLogoPath(), exhibitionInfo.getHost(),
					exhibitionInfo.getUnit(),
					exhibitionInfo.getIntro(), exhibitionInfo.getExhibit(),
					exhibitionInfo.getSchedule(),
					exhibitionInfo.getScienceDay(),
					exhibitionInfo.getHotspot(), exhibitionInfo.getTraffic(),
					exhibitionInfo.getHotel(), exhibitionInfo.getTravel(),
					exhibitionInfo.getExhibitionType(), exhibitionInfo.getOrderId(), 
					exhibitionInfo.getContactInfo(), exhibitionInfo.getDues(),
					exhibitionInfo.getPavilionName(), exhibitionInfo.getLongUrl(),
					exhibitionInfo.getShortUrl(),
					exhibitionInfo.getStartTime(), exhibitionInfo.getEndTime());
			vo.setSourceType(exhibitionInfo.getSourceType());
			vo.setSourceUrl(exhibitionInfo.getSourceUrl());
			vo.setImgs(exhibitionInfo.getImgs());
		}

		return vo;
	}
	
	/**
	 * Rebuilds VOs from the cached rows, copying each entity getter into a VO field, for example
	 * getTitle into the id and getSubtitle into the name. Each entity's items become its top list.
	 * Unlike loadExhibitions, it returns null when the cache is empty.
	 */
	public List<ExhibitionVO> getCachedExhibitions() {
		List<Exhibition> exhibitionList = exhibitionDao.getExhibitions();
		List<ExhibitionVO> exhibitionVOList = null;
		if (!CommonUtils.isListEmpty(exhibitionList)) {
			exhibitionVOList = new ArrayList<ExhibitionVO>();
			
			for(int i = 0; i < exhibitionList.size(); i++) {
				Exhibition exhibition = exhibitionList.get(i);
				ExhibitionVO item = new ExhibitionVO();
				
				List<Exhibition> items =  exhibition.getItems();
				// Stays null when the entity has no items.
				ArrayList<ExhibitionVO> topList = null;
				if(items != null && items.size() > 0) {
					topList = new ArrayList<ExhibitionVO>();
					for(int j = 0; j < items.size(); j++) {
						Exhibition subExhibition = items.get(j);
						ExhibitionVO topItem = new ExhibitionVO();
						topItem.setId(subExhibition.getTitle());
						topItem.setName(subExhibition.getSubtitle());
						topItem.setAddress(subExhibition.getCity());
						topItem.setImgUrl(subExhibition.getEndDate());
						topItem.setIconUrl(subExhibition.getStartDate());
						topItem.setLogoPath(subExhibition.getVenue());
						topItem.setDues(subExhibition.getImageUrl());
						topItem.setPavilionName(subExhibition.getDescription());
						topItem.setTop(subExhibition.getCapacity());
						topItem.setTemplate(subExhibition.getTicketCount());
						topItem.setExhibitionType(subExhibition.getSortOrder());
						topItem.setOrder(subExhibition.getStatus());
						topList.add(topItem);
					}
				}
				item.setTopList(topList);
				
				item.setId(exhibition.getTitle());
				item.setName(exhibition.getSubtitle());
				item.setAddress(exhibition.getCity());
				item.setImgUrl(exhibition.getEndDate());
				item.setIconUrl(exhibition.getStartDate());
				item.setDues(exhibition.getImageUrl());
				item.setPavilionName(exhibition.getDescription());
				item.setTop(exhibition.getCapacity());
				item.setTemplate(exhibition.getTicketCount());
				item.setExhibitionType(exhibition.getSortOrder());
				item.setOrder(exhibition.getStatus());
				exhibitionVOList.add(item);
			}
		}
		return exhibitionVOList;
	}
}
