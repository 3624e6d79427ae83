/*
 * Stores news items and per-user news categories in SQLite through the db handle inherited from
 * BaseDao. News rows in onlinenews are keyed by id and catId, and saveNews and getNewsList pair
 * TreeNode fields with the same columns, so the two must change together. Category rows in
 * news_types are keyed by type_id and master_id. saveNewsTypes inserts or updates them,
 * updateMineNewsTypes rewrites which are selected and their order, and getNewsTypes reads them
 * back by position. The list readers return null rather than an empty list when nothing matches.
 */
package com.gallelio.slidingmenu.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.entity.Attribute;
import com.gallelio.slidingmenu.dao.entity.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class NewsDao extends BaseDao {

    public NewsDao(Context context) {
        super(context);
    }
    
    /**
     * True when at least one news_types row has this type_id and master_id; saveNewsTypes uses it
     * to choose between update and insert.
     */
    private boolean hasNewsType(String typeId, String masterId) {
    	boolean bExists = true;
        Cursor cursor = db.rawQuery("select * from news_types where type_id=? and master_id=?",
        		new String[]{typeId, masterId});
        
        if (cursor == null || cursor.getCount() <= 0) {
            bExists = false;
        }
        cursor.close();
        return bExists;
    }
    
    /**
     * Returns 0 when no row matches or the query throws, the same as a stored 0.
     */
    public int getReadState(String id, String catId) {
    	int state = 0;
    	try {
    		Cursor cursor=db.rawQuery("select isRead from onlinenews"
    				+ " where id= ?"
                    + "and catId = ?",
            new String[]{id,catId});
    		if (cursor != null && cursor.moveToFirst()) {
    			state = cursor.getInt(cursor.getColumnIndex("isRead"));
    		}
    		cursor.close();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return state;
    }
    
    /**
     * Returns one category newest first, with every row whose top column is 1 folded into a single
     * leading item. Example: A(top 1), B, C(top 1), D by createTime desc give [A, B, D], with A's
     * children [A, C]. Returns null when the category has no rows or the query fails.
     */
    public List<TreeNode> getNewsList(String catId) {
    	List<TreeNode> newss = null;
    	try {
    		Cursor cursor=db.rawQuery("select * from onlinenews"
                    + " where catId=?"
                    + " order by createTime desc",
            new String[]{catId});
    		if (cursor != null && cursor.getCount() > 0) {
    			List<TreeNode> topNewss = new ArrayList<TreeNode>();
    			newss = new ArrayList<TreeNode>();
    			TreeNode news;
    			while (cursor.moveToNext()) {
    				news = new TreeNode();
    				// Mirrors saveNews: id goes to title, title to subtitle, iconPath to url,
    				// summary to iconUrl, top to sortOrder, isRead to level, subject to status,
    				// commentCount to index.
    				news.setTitle(cursor.getString(cursor.getColumnIndex("id")));
    				news.setSubtitle(cursor.getString(cursor.getColumnIndex("title")));
    				news.setUrl(cursor.getString(cursor.getColumnIndex("iconPath")));
    				news.setIconUrl(cursor.getString(cursor.getColumnIndex("summary")));
    				news.setCount(cursor.getInt(cursor.getColumnIndex("newsOrder")));
    				news.setSortOrder(cursor.getInt(cursor.getColumnIndex("top")));
    				news.setLevel(cursor.getInt(cursor.getColumnIndex("isRead")));
    				news.setTimestamp(cursor.getLong(cursor.getColumnIndex("createTime")));
    				news.setStatus(cursor.getInt(cursor.getColumnIndex("subject")));
    				news.setIndex(cursor.getInt(cursor.getColumnIndex("commentCount")));
    				news.setExtra(cursor.getString(cursor.getColumnIndex("iconAdUrl")));
    				news.setWeight(cursor.getInt(cursor.getColumnIndex("openOut")));
    				
    				// Carries catId in description, the field saveNews writes back to catId.
    				news.setDescription(catId);
    				if (news.getSortOrder() == 1) {
    					topNewss.add(news);
    				} else {
    					newss.add(news);
    				}
    			}
    			// 置顶新闻合并为列表首项
    			if (topNewss.size() > 0) {
    				// The first pinned item, the newest, heads the group and also appears in its
    				// own children list.
    				news = topNewss.get(0);
    				news.setSortOrder(1);
        			news.setChildren(topNewss);
        			newss.add(0, news);
    			}
    		}
    		cursor.close();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return newss;
    }
    
    /**
     * When isMine is false only rows with is_mine = 1 are returned; when true, all of the user's
     * categories. name holds type_id, code the name column, count is_lock, level is_mine, and
     * label the masterId argument.
     */
    public List<Attribute> getNewsTypes(boolean isMine, String masterId) {
    	List<Attribute> types = null;
    	try {
    		String columnName;
    		String sql = "select * from news_types where master_id = ? ";
    		if (!isMine) {
    			sql += " and is_mine = 1 ";
    		}
    		sql += " order by position asc";
    		Cursor cursor = db.rawQuery(sql, new String[]{masterId});
    		if (cursor != null && cursor.getCount() > 0) {
    			Attribute type;
    			types = new ArrayList<Attribute>();
    			while (cursor.moveToNext()) {
    				type = new Attribute();
    				columnName = "type_id";
    				type.setName(cursor.getString(cursor
                            .getColumnIndex(columnName)));
    				
    				type.setLabel(masterId);
    				
    				columnName = "name";
    				type.setCode(cursor.getString(cursor
                            .getColumnIndex(columnName)));

    				columnName = "is_lock";
    				type.setCount(cursor.getInt(cursor
                            .getColumnIndex(columnName)));
    				
    				columnName = "is_mine";
    				type.setLevel(cursor.getInt(cursor
                            .getColumnIndex(columnName)));
    				
    				columnName = "is_lock";
    				type.setCount(cursor.getInt(cursor
                            .getColumnIndex(columnName)));
    				
    				columnName = "position";
    				type.setPosition(cursor.getInt(cursor
    						.getColumnIndex(columnName)));
    				
    				types.add(type);
    			}
    		}
    		cursor.close();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return types;
    }
    
    /**
     * Empty text fields and zero top, isRead, subject and commentCount are left out, so those
     * columns take their defaults; newsOrder, createTime, remark and openOut are always written.
     * Each call uses insert, never update.
     */
    public void saveNews(TreeNode news) {
        ContentValues values = new ContentValues();
        if (!CommonUtils.isNullOrEmpty(news.getTitle())) {
            values.put("id", news.getTitle());
            
        }
        if (!CommonUtils.isNullOrEmpty(news.getDescription())) {
            values.put("catId", news.getDescription());
        }
        if (!CommonUtils.isNullOrEmpty(news.getSubtitle())) {
            values.put("title", news.getSubtitle());
        }
        if (!CommonUtils.isNullOrEmpty(news.getUrl())) {
            values.put("iconPath", news.getUrl());
        }
        if (!CommonUtils.isNullOrEmpty(news.getIconUrl())) {
            values.put("summary", news.getIconUrl());
        }
        if (news.getSortOrder() != 0) {
            values.put("top", news.getSortOrder());
        }
        if (news.getLevel() != 0) {
            values.put("isRead", news.getLevel());
        }
        if (news.getStatus() != 0) {
            values.put("subject", news.getStatus());
        }
        values.put("newsOrder", news.getCount());
        values.put("createTime", news.getTimestamp());
        if (!CommonUtils.isNullOrEmpty(news.getExtra())) {
            values.put("iconAdUrl", news.getExtra());
        }
        values.put("remark", news.getStartTime());
        if (news.getIndex() != 0) {
            values.put("commentCount", news.getIndex());
        }
        values.put("openOut", news.getWeight());
        
        db.insert("onlinenews", null, values);
    }
    
    /**
     * Exceptions are caught and printed; an id/catId pair with no row changes nothing.
     */
    public void updateReadState(String id, String catId, int read) {
    	try {
    		db.execSQL("update onlinenews set isRead= ?"
                    + " where id= ?"
                    + " and catId = ?",
            		new String[]{String.valueOf(read),id,catId});
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Upserts each category by (type_id, master_id) in one transaction; an exception skips
     * setTransactionSuccessful, so endTransaction in finally does not mark the batch successful.
     */
    public void saveNewsTypes(List<Attribute> beans) {
    	try {
    		beginTransaction();
    		for (Attribute type : beans) {
    			ContentValues values = new ContentValues();
    			if (!CommonUtils.isNullOrEmpty(type.getName())) {
    				values.put("type_id", type.getName());
    			}
    			if (!CommonUtils.isNullOrEmpty(type.getCode())) {
    				values.put("name", type.getCode());
    			}
    			if (!CommonUtils.isNullOrEmpty(type.getLabel())) {
    				values.put("master_id", type.getLabel());
    			}
    			// Position and is_mine are written only when positive, so an update carrying 0
    			// keeps the stored values, while is_lock is always written.
    			if (type.getPosition() > 0) {
    				values.put("position", type.getPosition());
    			}
    			if (type.getLevel() > 0) {
    				values.put("is_mine", type.getLevel());
    			}
    			values.put("is_lock", type.getCount());
    			if (hasNewsType(type.getName(), type.getLabel())) {
    				db.update("news_types", values,
        					"type_id=? and master_id=?",
        					new String[]{type.getName(), type.getLabel()});
    			} else {
    				db.insert("news_types", null, values);
    			}
    			
    		}
    		db.setTransactionSuccessful();
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		db.endTransaction();
    	}
    }
    
    /**
     * Clears is_mine for all of the user's categories, then sets is_mine = 1 and the given
     * position for each listed type_id. Listed types without a row are not created, and unlisted
     * types keep their old position.
     */
    public void updateMineNewsTypes(List<Attribute> beans, String masterId) {
    	try {
    		beginTransaction();
    		db.execSQL("update news_types"
    				+ " set is_mine = 0"
    				+ " where master_id = ?",
    				new String[]{masterId});
    		
    		for (Attribute type : beans) {
    			db.execSQL("update news_types"
        				+ " set is_mine = 1"
        				+ " where master_id = ?"
        				+ " and type_id = ? ",
        				new String[]{masterId, type.getName()});
    			db.execSQL("update news_types set position = ? where master_id = ? and type_id = ?",
    					new Object[]{type.getPosition(), masterId, type.getName()});
    		}
    		commitTransaction();
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		finishTransaction();
    	}
    }
    
    /**
     * Removes every row of the category, pinned ones included.
     */
    public void deleteNewsByCat(String catId) {
        db.beginTransaction();
        db.execSQL("delete from onlinenews"
                + " where catId = ?",
                new String[]{catId});
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    
    /**
     * Matches on id alone, so the item is removed under every catId it was saved with; errors are
     * printed and swallowed.
     */
    public void deleteNews(String id) {
    	try {
        	db.beginTransaction();
            db.execSQL("delete from onlinenews"
                    + " where id = ?",
                    new String[]{id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	db.endTransaction();
        }
    }
}
