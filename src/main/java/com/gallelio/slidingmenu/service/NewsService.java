/*
 * Manages news categories and article lists, combining remote calls through NewsRO, a local store
 * through NewsDao, and flags and timestamps in the inherited settingsDao. Remote Topic and
 * ColumnInfo models are copied into TreeNode and Attribute entities for the store and into view
 * objects on the way out. The entity fields do not hold what their names suggest, so each save
 * mapping and its read mapping must change together. Lists are cached per category id: loading a
 * first page replaces the category's rows and records the load time that isCacheExpired and
 * getLastUpdateTime read. Categories come from the store when present; otherwise they come from
 * the server, which also fills the store.
 */
package com.gallelio.slidingmenu.service;

import android.content.Context;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.NewsDao;
import com.gallelio.slidingmenu.dao.entity.Attribute;
import com.gallelio.slidingmenu.dao.entity.TreeNode;
import com.gallelio.slidingmenu.exception.AppException;
import com.gallelio.slidingmenu.remote.NewsRO;
import com.gallelio.slidingmenu.remote.model.ColumnInfo;
import com.gallelio.slidingmenu.remote.model.NewsDetailRO;
import com.gallelio.slidingmenu.remote.model.Topic;
import com.gallelio.slidingmenu.ui.vo.CategoryVO;
import com.gallelio.slidingmenu.ui.vo.NewsDetailVO;
import com.gallelio.slidingmenu.ui.vo.NewsVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class NewsService extends DataService {
    private NewsRO newsRemote;
    private NewsDao newsDao;

    public NewsService(Context context) {
        super(context);
        newsRemote = new NewsRO(context);
        newsDao = new NewsDao(context);
    }

    /**
     * Stores a topic in TreeNode slots whose names differ from their contents. Title holds the
     * topic id, subtitle the title, url the icon, iconUrl the summary, level the order (which
     * loadNewsList fills with the read state) and count the status. toNewsVO reads the same slots
     * back, so changing one side means changing the other. updateTime goes to startTime, which
     * toNewsVO does not read.
     */
    private TreeNode toNewsEntity(Topic topic) {
        TreeNode entity = new TreeNode();
        entity.setTitle(topic.getId());
        entity.setDescription(topic.getSubtitle());
        entity.setSubtitle(topic.getTitle());
        entity.setUrl(topic.getIconUrl());
        entity.setIconUrl(topic.getSummary());
        entity.setSortOrder(topic.getTop());
        entity.setLevel(topic.getOrder());
        entity.setStatus(topic.getSubject());
        entity.setTimestamp(topic.getCreateTime());
        entity.setStartTime(topic.getUpdateTime());
        entity.setCount(topic.getStatus());
        entity.setIndex(topic.getCountComment());
        entity.setExtra(topic.getIconAdUrl());
        entity.setWeight(topic.getOpenBlank());
        return entity;
    }

    /**
     * canComment is true only when the remote value is 0, the opposite of the ==1 flags elsewhere
     * in this class.
     */
    private NewsDetailVO toNewsDetailVO(NewsDetailRO newsDetail) {
        NewsDetailVO co = new NewsDetailVO();
        co.setId(newsDetail.getId());
        co.setTitle(newsDetail.getTitle());
        co.setSummary(newsDetail.getSummary());
        co.setcFrom(newsDetail.getFrom());
        // The publication time is formatted by CommonUtils with false as the second argument, and
        // the VO keeps the formatted string, not the raw timestamp.
        String pubTime = CommonUtils.formatTimestamp(newsDetail.getTime(), false);
        co.setcTime(pubTime);
        co.setContent(newsDetail.getContent());
        co.setCanComment(newsDetail.getCanComment() == 0);
        co.setShortUrl(newsDetail.getShortUrl());
        co.setWapUrl(newsDetail.getWapUrl());
        co.setForwardId(newsDetail.getForwardId());
        co.setRootId(newsDetail.getRootId());
        co.setCommentNum(newsDetail.getCommentNum());
        co.setImgs(newsDetail.getImgs());
        co.setAdId(newsDetail.getAdId());
        co.setAdTitle(newsDetail.getAdTitle());
        co.setAdIconUrl(newsDetail.getAdIconUrl());
        co.setAdUrl(newsDetail.getAdUrl());
        co.setIconUrl(newsDetail.getIconUrl());
        return co;
    }



    /**
     * Inverse of toNewsEntity: it yields the same NewsVO that toNewsVOFromRemote gives for the
     * saved topic. For example, the read flag comes from level, which holds the topic's order
     * value, and is true only when that value equals 1.
     */
    private NewsVO toNewsVO(TreeNode entity) {
        NewsVO vo = new NewsVO();
        vo.setId(entity.getTitle());
        vo.setTitle(entity.getSubtitle());
        vo.setIconPath(entity.getUrl());
        vo.setSummary(entity.getIconUrl());
        vo.setSubject(entity.getStatus() == 1);
        vo.setOrder(entity.getCount());
        vo.setCatId(entity.getDescription());
        vo.setRead(entity.getLevel() == 1);
        vo.setTop(entity.getSortOrder() == 1);
        vo.setCreateTime(entity.getTimestamp());
        vo.setCommentCount(entity.getIndex());
        vo.setIconAdUrl(entity.getExtra());
        vo.setOpenOut(entity.getWeight() == 1);
        return vo;
    }

    /**
     * Maps a remote topic directly. Here getOrder carries the read state that loadNewsList copied
     * from the store, and getSubtitle is used as the category id.
     */
    private NewsVO toNewsVOFromRemote(Topic topic) {
        NewsVO vo = new NewsVO();
        vo.setId(topic.getId());
        vo.setTitle(topic.getTitle());
        vo.setIconPath(topic.getIconUrl());
        vo.setSummary(topic.getSummary());
        vo.setSubject(topic.getSubject() == 1);
        vo.setOrder(topic.getStatus());
        vo.setCatId(topic.getSubtitle());
        vo.setRead(topic.getOrder() == 1);
        vo.setTop(topic.getTop() == 1);
        vo.setCreateTime(topic.getCreateTime());
        vo.setCommentCount(topic.getCountComment());
        vo.setIconAdUrl(topic.getIconAdUrl());
        vo.setOpenOut(topic.getOpenBlank() == 1);
        return vo;
    }

    /**
     * In a stored Attribute, name holds the type id and code holds the display name, as the two
     * entity mappings below write them. Stored categories are not re-sorted here, and null input
     * gives an empty list.
     */
    private List<CategoryVO> toCategoryVOs(List<Attribute> entities) {
        List<CategoryVO> vos = new ArrayList<CategoryVO>();
        if (!CommonUtils.isListEmpty(entities)) {
            for (Attribute cat : entities) {
                CategoryVO vo = new CategoryVO(cat.getName(), cat.getCode(), cat.getCount(), cat.getPosition());
                vos.add(vo);
            }
        }
        return vos;
    }

    /**
     * Unlike the other mappers, this one throws AppException when the remote list is null or
     * empty, so getCategories fails instead of returning nothing. The result is sorted by
     * position.
     */
    private List<CategoryVO> parseCategories(List<ColumnInfo> categories) {
        List<CategoryVO> result = new ArrayList<CategoryVO>();
        if (CommonUtils.isListEmpty(categories)) {
            throw new AppException("\u83b7\u53d6\u65b0\u95fb\u680f\u76ee\u5931\u8d25\uff01");
        }
        for (ColumnInfo ncm : categories) {
            CategoryVO vo = new CategoryVO(ncm.getTypeId(), ncm.getName(), ncm.getLock(), ncm.getPosition());
            result.add(vo);
        }
        sortCategories(result);
        return result;
    }

    /**
     * Every stored category gets level 1 and is labelled with the current master id, which is read
     * once before the loop; getNewsTypes and updateMineNewsTypes select by that id.
     */
    private List<Attribute> toCategoryEntitiesFromRemote(List<ColumnInfo> categories) {
        List<Attribute> entities = new ArrayList<Attribute>();
        if (!CommonUtils.isListEmpty(categories)) {
            String uid = userDao.getMasterId();
            for (ColumnInfo cm : categories) {
                Attribute cat = new Attribute();
                cat.setName(cm.getTypeId());
                cat.setCode(cm.getName());
                cat.setCount(cm.getLock());
                cat.setLevel(1);
                cat.setPosition(cm.getPosition());
                cat.setLabel(uid);
                entities.add(cat);
            }
        }
        return entities;
    }

    /**
     * Same mapping as toCategoryEntitiesFromRemote, but from view objects, and it reads the master
     * id for each item.
     */
    private List<Attribute> toCategoryEntities(List<CategoryVO> vos) {
        List<Attribute> list = new ArrayList<Attribute>();
        if (!CommonUtils.isListEmpty(vos)) {
            for (CategoryVO vo : vos) {
                Attribute cat = new Attribute();
                cat.setName(vo.getTypeId());
                cat.setCode(vo.getName());
                cat.setCount(vo.getLock());
                cat.setLevel(1);
                cat.setPosition(vo.getPosition());
                cat.setLabel(userDao.getMasterId());
                list.add(cat);
            }
        }
        return list;
    }

    /**
     * A stored node with children becomes one top-news group: an otherwise empty NewsVO flagged
     * top whose topNews list holds the converted children. Other nodes convert one to one.
     */
    private List<NewsVO> toNewsVOs(List<TreeNode> entities) {
        List<NewsVO> vos = new ArrayList<NewsVO>();
        if (!CommonUtils.isListEmpty(entities)) {
            NewsVO vo = null;
            for (TreeNode entity : entities) {
                if (!CommonUtils.isListEmpty(entity.getChildren())) {
                    List<NewsVO> topNews = new ArrayList<NewsVO>();
                    for (TreeNode child : entity.getChildren()) {
                        NewsVO childVo = toNewsVO(child);
                        topNews.add(childVo);
                    }
                    vo = new NewsVO();
                    vo.setTop(true);
                    vo.setTopNews(topNews);
                    vos.add(vo);
                } else {
                    vo = toNewsVO(entity);
                    vos.add(vo);
                }
            }
        }
        return vos;
    }

    /**
     * Same grouping as toNewsVOs, for remote topics: a topic with children is replaced by a top
     * group built from its children.
     */
    private List<NewsVO> toRemoteNewsVOs(List<Topic> topics) {
        List<NewsVO> vos = new ArrayList<NewsVO>();
        if (!CommonUtils.isListEmpty(topics)) {
            NewsVO vo = null;
            for (Topic topic : topics) {
                if (!CommonUtils.isListEmpty(topic.getChildren())) {
                    List<NewsVO> topNews = new ArrayList<NewsVO>();
                    for (Topic child : topic.getChildren()) {
                        NewsVO childVo = toNewsVOFromRemote(child);
                        topNews.add(childVo);
                    }
                    vo = new NewsVO();
                    vo.setTop(true);
                    vo.setTopNews(topNews);
                    vos.add(vo);
                } else {
                    vo = toNewsVOFromRemote(topic);
                    vos.add(vo);
                }
            }
        }
        return vos;
    }

    /**
     * Collections.sort is stable, so categories with equal positions keep their incoming order.
     */
    private void sortCategories(List<CategoryVO> categories) {
        Collections.sort(categories, new CategoryComparator());
    }

    @SuppressWarnings("rawtypes")
    public class CategoryComparator implements Comparator {
        public int compareByOrder(CategoryVO n1, CategoryVO n2) {
            return n1.getPosition() - n2.getPosition();
        }

        @Override
        public int compare(Object vo1, Object vo2) {
            return compareByOrder((CategoryVO) vo1, (CategoryVO) vo2);
        }
    }

    /**
     * Marks the article read in the store (state 1) before the remote fetch, so it counts as read
     * even if the fetch fails. Returns null when the server gives no detail.
     */
    public NewsDetailVO getNewsDetail(String newsId, String catId) throws JSONException {
        newsDao.updateReadState(newsId, catId, 1);
        NewsDetailRO news = newsRemote.getNewsDetail(catId, newsId, userDao.getToken());
        NewsDetailVO vo = null;
        if (news != null) {
            vo = toNewsDetailVO(news);
        }
        return vo;
    }



    public List<NewsVO> loadNewsList(String catId, long startTime) throws  JSONException {
        // Fetches one page of 20 topics from startTime. Each topic's stored read state is then
        // copied into its order field, so both the saved rows and the returned items keep it.
        List<Topic> topics = newsRemote.getNewsList(catId, 20, startTime, userDao.getToken());
        for (Topic topic : topics) {
            topic.setOrder(newsDao.getReadState(topic.getId(), catId));
        }
        // A startTime of 0 means the first page: the category's cached rows are dropped and the
        // current time is saved under the category id as its last update.
        if (startTime == 0) {
            newsDao.deleteNewsByCat(catId);
            // Save the last update time when fetching the first page from the remote server
            settingsDao.commitLong(catId, System.currentTimeMillis());
        }
        try {
            newsDao.beginTransaction();
            int index = 0;
            // When the first topic has children, those children are saved as separate rows and the
            // group topic itself is skipped by starting the main loop at index 1. Later topics
            // that have children are saved as single rows.
            if (!CommonUtils.isListEmpty(topics) && !CommonUtils.isListEmpty(topics.get(0).getChildren())) {
                for (Topic child : topics.get(0).getChildren()) {
                    TreeNode entity = toNewsEntity(child);
                    newsDao.saveNews(entity);
                }
                index = 1;
            }
            if (!CommonUtils.isListEmpty(topics)) {
                for (int i = index; i < topics.size(); i++) {
                    Topic topic = topics.get(i);
                    TreeNode entity = toNewsEntity(topic);
                    newsDao.saveNews(entity);
                }
            }
            // Reached only if every save succeeds. Any exception is swallowed and the commit is
            // skipped, finishTransaction in finally still ends the transaction, and the fetched
            // list is returned anyway.
            newsDao.commitTransaction();
        } catch (Exception ex) {
        } finally {
            newsDao.finishTransaction();
        }
        // Returned items are built from the fetched topics rather than read back from the store.
        return toRemoteNewsVOs(topics);
    }

    /**
     * Replaces the user's chosen categories with the edited list, each tagged with the current
     * master id.
     */
    public void saveCategories(List<CategoryVO> changedCategories) {
        List<Attribute> updatedTypes = toCategoryEntities(changedCategories);
        newsDao.updateMineNewsTypes(updatedTypes, userDao.getMasterId());
    }

    /**
     * Writes the same flag that refreshCategoriesInBackground sets and hasCategoryCache reads.
     */
    public void setAutoRefresh(boolean value) {
        settingsDao.setNewsChannelUpdate(value);
    }

    public List<NewsVO> getCachedNews(String catId) {
        List<TreeNode> newsList = newsDao.getNewsList(catId);
        return toNewsVOs(newsList);
    }

    /**
     * A category never loaded reports the current time here, while isCacheExpired treats the same
     * missing value as 0.
     */
    public long getLastUpdateTime(String catId) {
        return settingsDao.getLongWithDefault(catId, System.currentTimeMillis());
    }

    /**
     * Local categories (getNewsTypes with true) are used when present. Otherwise the stored type
     * state is reset to 0, categories are fetched with backup on so the server time is stored, and
     * the result is parsed, which throws AppException if nothing came back.
     */
    public List<CategoryVO> getCategories() throws JSONException {
        List<CategoryVO> categoryList = null;
        List<Attribute> newsTypes = newsDao.getNewsTypes(true, userDao.getMasterId());
        if (!CommonUtils.isListEmpty(newsTypes)) {
            categoryList = toCategoryVOs(newsTypes);
        } else {
            settingsDao.setNewsTypeState(0);
            List<ColumnInfo> categories = fetchCategories(true);
            categoryList = parseCategories(categories);
        }
        return categoryList;
    }

    /**
     * Fetches categories from the URL kept in settings. The map must hold a "list" of ColumnInfo
     * and, when backup is true, a "time" that is stored as the type state. A non-empty list is
     * saved to the store and returned; otherwise the method returns null.
     */
    private List<ColumnInfo> fetchCategories(boolean backup) throws JSONException {
        String categoryUrl = settingsDao.getCategoryUrl();
        Map<String, Object> map = newsRemote.getCategories(categoryUrl, userDao.getToken());
        if (map != null && map.size() != 0) {
            List<ColumnInfo> categories = (List<ColumnInfo>) map.get("list");
            if (!CommonUtils.isListEmpty(categories)) {
                if (backup) {
                    long timestamp = (Long) map.get("time");
                    settingsDao.setNewsTypeState(timestamp);
                }
                List<Attribute> entities = toCategoryEntitiesFromRemote(categories);
                newsDao.saveNewsTypes(entities);
                return categories;
            }
        }
        return null;
    }

    public void refreshCategoriesInBackground() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // With backup false the stored type state is left alone; only the store and
                    // the channel flag change.
                    List<ColumnInfo> categories = fetchCategories(false);
                    if (!CommonUtils.isListEmpty(categories)) {
                        // A non-empty fetch marks the channels as updated. Errors are printed and
                        // otherwise ignored.
                        settingsDao.setNewsChannelUpdate(true);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Determine whether the news cache is expired:
     * if the diff between current time and the last updating time is larger than 10 minutes,
     * the cache is expired
     *
     * @param catId the id of the category
     * @return flag of whether the cache is expired or not
     */
    public boolean isCacheExpired(String catId) {
        // The limit is 10 * 60 * 1000 = 600000 ms, so a category loaded 700000 ms ago is expired.
        // A category with no saved time counts from 0 and is therefore expired.
        long lastUpdateTime = settingsDao.getLongWithDefault(catId, 0);
        return (System.currentTimeMillis() - lastUpdateTime) > 10 * 60 * 1000;
    }

    /**
     * Reads local categories with false as the first flag, where getCategories passes true, and
     * never goes to the server. Returns null, not an empty list, when none are stored.
     */
    public List<CategoryVO> getCachedCategories() {
        List<Attribute> newsTypes = newsDao.getNewsTypes(false, userDao.getMasterId());
        List<CategoryVO> categoryList = null;
        if (!CommonUtils.isListEmpty(newsTypes)) {
            categoryList = toCategoryVOs(newsTypes);
        }
        return categoryList;
    }

    /**
     * Clears cached news through deleteNews, a different DAO call from the deleteNewsByCat used by
     * loadNewsList.
     */
    public void clearNewsCache(String catId) {
        newsDao.deleteNews(catId);
    }

    /**
     * Reports the channel-update flag, not whether any categories are actually stored.
     */
    public boolean hasCategoryCache() {
        return settingsDao.isNewsChannelUpdate();
    }

    /**
     * Passed straight to NewsRO without the user token that the other remote calls here send.
     */
    public Map<String, Object> getHomeData() throws JSONException {
        return newsRemote.getHomeData();
    }

    public void refreshHomeData() throws JSONException {
        newsRemote.refreshHomeData();
    }
}
