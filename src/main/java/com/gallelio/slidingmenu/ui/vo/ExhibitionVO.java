/*
 * Describes one exhibition as a large set of plain fields: names, addresses, times, link strings
 * for schedule, forum, hotspot, traffic, hotel and travel pages, contact and ticket text, and a
 * source type and URL. Two constructors fill different subsets of these fields, and the rest are
 * filled through setters. Which fields are set therefore depends on how an instance was built.
 * topList holds further ExhibitionVO objects, so an exhibition can carry a nested list of others.
 * Java serialization writes that nested list and the imgs map along with the instance, and no
 * method computes or checks any value.
 */
package com.gallelio.slidingmenu.ui.vo;

import com.gallelio.slidingmenu.common.BonConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 
 * 展会VO
 * 
 */
public class ExhibitionVO implements Serializable {

	/**
	 * Java serialization checks this number when reading, so changing it stops earlier serialized
	 * instances from loading.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String address;
	private long time;
	private String iconUrl;
	private String imgUrl;
	private int top;
	private int template;
	/**
	 * Holds a list of further exhibitions by reference. Only the second constructor or setTopList
	 * sets it, so instances built any other way return null from getTopList.
	 */
	private ArrayList<ExhibitionVO> topList;
	private String logoPath;
	private String host;// 主办方
	private String unit;// 承办方
	private String intro;// 简介
	private String exhibit;// 展馆
	private String scheduleUrl;// 展会日程
	private String scienceUrl;// 科技论坛
	private String hotUrl;// 展会热点
	private String trafficUrl;// 交通
	private String hotelUrl;// 酒店
	private String travelUrl;// 旅游
	/**
	 * A plain int kept separately from sourceType, which uses BonConstants.ExhibitionType; setting
	 * one never changes the other.
	 */
	private int exhibitionType;// 展会类型
	private int order;
	/**
	 * time, startTime and endTime are three separate longs. Nothing here keeps them consistent or
	 * checks that endTime is not before startTime.
	 */
	private long startTime;
	private long endTime;
	private String contact;// 联系方式
	private String dues;// 门票费用
	private String pavilionName;
	private String longUrl;
	private String shortUrl;

	/**
	 * A LinkedHashMap keeps entries in insertion order, so readers iterating imgs see them in the
	 * order they were put. Neither constructor sets it, so it stays null until setImgs is called.
	 */
	private LinkedHashMap<String, String> imgs;
	/**
	 * sourceType and sourceUrl are set only through their setters; neither constructor touches
	 * them.
	 */
	private BonConstants.ExhibitionType sourceType;
	private String sourceUrl;

	/**
	 * Leaves every field at its default of 0, false or null, for callers that fill the object
	 * through setters.
	 */
	public ExhibitionVO() {
		super();
	}

	/**
	 * Sets 27 fields, including startTime and endTime, but leaves imgUrl, topList, imgs,
	 * sourceType and sourceUrl null. The long parameters time, startTime and endTime, and the many
	 * adjacent String parameters, are matched by position only. A swapped argument therefore still
	 * compiles and stores the wrong value.
	 */
	public ExhibitionVO(String id, String name, String address, long time, String iconUrl, int top, int template, String logoPath, String host,
			String unit, String intro, String exhibit, String scheduleUrl, String scienceUrl, String hotUrl, String trafficUrl, String hotelUrl,
			String travelUrl, int exhibitionType, int order, String contact, String dues, String pavilionName, String longUrl, String shortUrl,
			long startTime, long endTime) {
		super();
		this.id = id;
		this.name = name;
		this.address = address;
		this.time = time;
		this.iconUrl = iconUrl;
		this.top = top;
		this.template = template;
		this.logoPath = logoPath;
		this.host = host;
		this.unit = unit;
		this.intro = intro;
		this.exhibit = exhibit;
		this.scheduleUrl = scheduleUrl;
		this.scienceUrl = scienceUrl;
		this.hotUrl = hotUrl;
		this.trafficUrl = trafficUrl;
		this.hotelUrl = hotelUrl;
		this.travelUrl = travelUrl;
		this.exhibitionType = exhibitionType;
		this.order = order;
		this.contact = contact;
		this.dues = dues;
		this.pavilionName = pavilionName;
		this.longUrl = longUrl;
		this.shortUrl = shortUrl;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	/**
	 * Also takes 27 arguments, but it sets imgUrl and topList in place of startTime and endTime.
	 * Instances built here read 0 from getStartTime and getEndTime until those setters are used.
	 * topList is stored as the caller's list, not a copy.
	 */
	public ExhibitionVO(String id, String name, String address, long time, String iconUrl, String imgUrl, int top, int template,
			ArrayList<ExhibitionVO> topList, String logoPath, String host, String unit, String intro, String exhibit, String scheduleUrl,
			String scienceUrl, String hotUrl, String trafficUrl, String hotelUrl, String travelUrl, int exhibitionType, int order, String contact,
			String dues, String pavilionName, String longUrl, String shortUrl) {
		super();
		this.id = id;
		this.name = name;
		this.address = address;
		this.time = time;
		this.iconUrl = iconUrl;
		this.imgUrl = imgUrl;
		this.top = top;
		this.template = template;
		this.topList = topList;
		this.logoPath = logoPath;
		this.host = host;
		this.unit = unit;
		this.intro = intro;
		this.exhibit = exhibit;
		this.scheduleUrl = scheduleUrl;
		this.scienceUrl = scienceUrl;
		this.hotUrl = hotUrl;
		this.trafficUrl = trafficUrl;
		this.hotelUrl = hotelUrl;
		this.travelUrl = travelUrl;
		this.exhibitionType = exhibitionType;
		this.order = order;
		this.contact = contact;
		this.dues = dues;
		this.pavilionName = pavilionName;
		this.longUrl = longUrl;
		this.shortUrl = shortUrl;
	}

	public String getAddress() {
		return address;
	}

	public String getContact() {
		return contact;
	}

	public String getDues() {
		return dues;
	}

	public long getEndTime() {
		return endTime;
	}

	public String getExhibit() {
		return exhibit;
	}

	public int getExhibitionType() {
		return exhibitionType;
	}

	public String getHost() {
		return host;
	}

	public String getHotUrl() {
		return hotUrl;
	}

	public String getHotelUrl() {
		return hotelUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getId() {
		return id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public LinkedHashMap<String, String> getImgs() {
		return imgs;
	}

	public String getIntro() {
		return intro;
	}

	public String getLogoPath() {
		return logoPath;
	}

	public String getLongUrl() {
		return longUrl;
	}

	public String getName() {
		return name;
	}

	public int getOrder() {
		return order;
	}

	public String getPavilionName() {
		return pavilionName;
	}

	public String getScheduleUrl() {
		return scheduleUrl;
	}

	public String getScienceUrl() {
		return scienceUrl;
	}

	public String getShortUrl() {
		return shortUrl;
	}

	public BonConstants.ExhibitionType getSourceType() {
		return sourceType;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public long getStartTime() {
		return startTime;
	}

	public int getTemplate() {
		return template;
	}

	public long getTime() {
		return time;
	}

	public int getTop() {
		return top;
	}

	public ArrayList<ExhibitionVO> getTopList() {
		return topList;
	}

	public String getTrafficUrl() {
		return trafficUrl;
	}

	public String getTravelUrl() {
		return travelUrl;
	}

	public String getUnit() {
		return unit;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setDues(String dues) {
		this.dues = dues;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setExhibit(String exhibit) {
		this.exhibit = exhibit;
	}

	public void setExhibitionType(int exhibitionType) {
		this.exhibitionType = exhibitionType;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setHotUrl(String hotUrl) {
		this.hotUrl = hotUrl;
	}

	public void setHotelUrl(String hotelUrl) {
		this.hotelUrl = hotelUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setImgs(LinkedHashMap<String, String> imgs) {
		this.imgs = imgs;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setLogoPath(String logoPath) {
		this.logoPath = logoPath;
	}

	public void setLongUrl(String longUrl) {
		this.longUrl = longUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setPavilionName(String pavilionName) {
		this.pavilionName = pavilionName;
	}

	public void setScheduleUrl(String scheduleUrl) {
		this.scheduleUrl = scheduleUrl;
	}

	public void setScienceUrl(String scienceUrl) {
		this.scienceUrl = scienceUrl;
	}

	public void setShortUrl(String shortUrl) {
		this.shortUrl = shortUrl;
	}

	public void setSourceType(BonConstants.ExhibitionType sourceType) {
		this.sourceType = sourceType;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setTemplate(int template) {
		this.template = template;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setTop(int top) {
		this.top = top;
	}

	/**
	 * Replaces the nested list with the caller's reference. Passing null clears it, and getTopList
	 * then returns null.
	 */
	public void setTopList(ArrayList<ExhibitionVO> topList) {
		this.topList = topList;
	}

	public void setTrafficUrl(String trafficUrl) {
		this.trafficUrl = trafficUrl;
	}

	public void setTravelUrl(String travelUrl) {
		this.travelUrl = travelUrl;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

}
