/*
 * Looks up regions in mp_code_dic by six-character cn code, id or name, and keeps a few small user
 * tables. The user tables hold the chosen query city, price trend points and a log of user
 * operations. Region rows become SearchRecord objects with the name in keyword, cn in label and id
 * in id. getRegions walks the code hierarchy with LIKE patterns on cn: two leading characters for
 * the top level, two for the second, two for the third.
 */
package com.gallelio.slidingmenu.dao;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.entity.ProductSpec;
import com.gallelio.slidingmenu.dao.entity.SearchRecord;
import com.gallelio.slidingmenu.dao.entity.Transaction;
import com.gallelio.slidingmenu.ui.vo.SearchVO;

import java.util.ArrayList;
import java.util.List;

public class RegionDao extends BaseDao {

    public RegionDao(Context context) {
        super(context);
    }
    
    /**
     * With isCode the argument must equal id; otherwise it is a LIKE pattern used as given, so the
     * caller supplies any % wildcards. Only the first row is used, giving keyword and id but no
     * label; null when nothing matches.
     */
    public SearchRecord getRegionByCode(String name, boolean isCode) {
    	SearchRecord model = null;
    	String sql = "",columnName;
    	if (isCode) {
    		sql = "select * from mp_code_dic where id = ? ";
    	} else {
    		sql = "select * from mp_code_dic where Code_CHI_Name like ?";
    	}
    	Cursor cursor = db.rawQuery(sql, new String[]{name});
        if (cursor == null || cursor.getCount() <= 0) {
            
        } else {
            if (cursor.moveToFirst()) {
                model = new SearchRecord();
                columnName = "Code_CHI_Name";
                model.setKeyword(cursor.getString(cursor
                        .getColumnIndex(columnName)));
                
                columnName = "id";
                model.setId(cursor.getInt(cursor
                        .getColumnIndex(columnName)));
            }
        }
        cursor.close();
    	return model;
    }
    
    public List<SearchRecord> getRegions(SearchVO.SearchModelType type,
    		String condition1, String condition2) {
    	List<SearchRecord> models = null;
        SearchRecord model;
        String sql = "";
        String[] args = null;
        String columnName;
        
        switch (type) {
		// Every code ending in 0000, in ascending cn order; each '_' matches exactly one
		// character.
		case PROVINCE:
			sql = "select * from mp_code_dic where cn like '__0000'"
				+ " order by cn asc";
			break;
		case CITY:
			sql = "select * from mp_code_dic where cn like ?"
				+ " and cn!=?";
			// Example: condition1 "34" gives 34__00 minus 340000, every second-level code under 34
			// without the top-level row.
			args = new String[]{condition1 + "__00", condition1 + "0000"};
			// For these four prefixes all codes under the prefix are taken instead; e.g. "11"
			// matches 11____ except 110000, 110100 and 110200.
			if ("11".equals(condition1)
            		|| "12".equals(condition1)
            		|| "31".equals(condition1)
            		|| "50".equals(condition1)) {
				sql = "select * from mp_code_dic where cn like ?"
					+ " and cn!=?"
					+ " and cn!=?"
					+ " and cn!=?";
				args = new String[]{condition1 + "____", condition1 + "0000",
						condition1 + "0100", condition1 + "0200"};
			}
			break;
		case DISTRICT:
			sql = "select * from mp_code_dic where cn like ?"
				+ " and cn!=?";
			// condition2 is the middle pair: "34" and "01" give 3401__ minus 340100.
			args = new String[]{condition1 + condition2 + "__",
					condition1 + condition2 + "00"};
			break;
		default:
			break;
		}
        Cursor cursor = db.rawQuery(sql, args);
        if (cursor == null || cursor.getCount() <= 0) {
            
        } else {
            models = new ArrayList<SearchRecord>();
            while (cursor.moveToNext()) {
                model = new SearchRecord();
                
                columnName = "Code_CHI_Name";
                model.setKeyword(cursor.getString(cursor
                        .getColumnIndex(columnName)));

                columnName = "cn";
                model.setLabel(cursor.getString(cursor
                        .getColumnIndex(columnName)));

                columnName = "id";
                model.setId(cursor.getInt(cursor
                        .getColumnIndex(columnName)));
                // Tags each record with the level that was queried.
                model.setSearchType(type);
                models.add(model);
            }
        }
        cursor.close();
    	return models;
    }
    
    /**
     * Substring search on the name, then in-memory filtering that keeps mainly second-level codes.
     * Every cn is assumed to be at least six characters, since the filters take substrings up to
     * index 6.
     */
    public List<SearchRecord> searchRegionsByName(String name) {
        List<SearchRecord> models = null;
        String sql = "select * from mp_code_dic where Code_CHI_Name like ?";
        Cursor cursor = db.rawQuery(sql, new String[]{"%" + name + "%"});
        if (cursor != null && cursor.getCount() > 0) {
        	SearchRecord model;
            models = new ArrayList<SearchRecord>();
            while (cursor.moveToNext()) {
            	String columnName;
                model = new SearchRecord();
                
                columnName = "Code_CHI_Name";
                model.setKeyword(cursor.getString(cursor
                        .getColumnIndex(columnName)));

                columnName = "cn";
                model.setLabel(cursor.getString(cursor
                        .getColumnIndex(columnName)));

                columnName = "id";
                model.setId(cursor.getInt(cursor
                        .getColumnIndex(columnName)));
                boolean isSpecial = false;
                if ("110000".equals(model.getLabel())
                		|| "120000".equals(model.getLabel())
                		|| "310000".equals(model.getLabel())
                		|| "500000".equals(model.getLabel())) {
                	isSpecial = true;
                }
                // For a six-character code, districtCode is the last four characters and cityCode
                // the last two.
                String districtCode = model.getLabel().substring(2, 6);
                String cityCode = model.getLabel().substring(4, 6);
                // These four codes are kept before any filter runs, although they end in 0000.
                if (isSpecial) {
                	models.add(model);
                	continue;
                }
                // 过滤掉区县级编码，只保留省、市级
                if (!"0000".equals(districtCode) && !"00".equals(cityCode)) {
                	// Example: 340102 (0102, 02) is skipped here; 340100 (0100, 00) goes on.
                	continue;
                }
                // 过滤掉县
                if (model.getKeyword().equals("\u53bf")) {
                	// Skips only a name exactly equal to the constant, not one that contains it.
                	continue;
                }
                // 过滤掉台湾，香港，澳门
                if ("710000".equals(model.getLabel())
                		|| "810000".equals(model.getLabel())
                		|| "820000".equals(model.getLabel())) {
                	continue;
                }
                // 过滤所有省
                if ("0000".equals(model.getLabel().substring(2))) {
                	// Example: 340000 passed the first filter but is dropped here, leaving codes
                	// like 340100.
                	continue;
                }
                models.add(model);
            }
        }
        cursor.close();
        
        return models;
    }
    
    /**
     * All rows are deleted before the insert, so a successful call leaves only this city, flagged
     * lbs = 1 for getQueryCity.
     */
    public void saveQueryCity(ProductSpec model) {
        try {
            beginTransaction();

            db.execSQL("delete from user_query_city");

            db.execSQL("insert into user_query_city (id,name,lbs) values(?,?,?)",
                    new String[] { String.valueOf(model.getId()),
                            model.getLabel(),
                            String.valueOf(1) });

            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finishTransaction();
        }
    }
    
    /**
     * An empty array returns before the table is touched; otherwise all points are replaced. Each
     * Transaction becomes x = id, y = amount, type = quantity, so the array slot holding a list
     * does not set its type.
     */
    public void savePricePoints(Object[] objs) {
        if (CommonUtils.isArrayEmpty(objs)) {
        	return;
        }
        try {
            beginTransaction();

            db.execSQL("delete from price_point_main");

            List<Transaction> models = null;
            for (int i = 0 ; i < objs.length;i++) {
                models = (List<Transaction>)objs[i];
                if (CommonUtils.isListEmpty(models)) {
                	continue;
                }
                
                for (Transaction model : models) {
                    db.execSQL("insert into price_point_main (x,y,type) values(?,?,?)",
                           new String[] { String.valueOf(model.getId()),
                                    String.valueOf(model.getAmount()),
                                    String.valueOf(model.getQuantity()) });
                }
            }

            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finishTransaction();
        }
    }
    
    /**
     * Does not check for an existing row; hasOperate does that. Returns true whenever execSQL does
     * not throw.
     */
    public boolean insertOperate(String userId, String detailId, String typeId) {
        db.execSQL("insert into user_operate_td"
                + "(userId,detail_id,typeId) values(?,?,?)", new String[] {userId,detailId,typeId});
        return true;
    }
    
    public boolean hasOperate(String userId, String detailId, String typeId) {
    	boolean bExists = true;
        Cursor cursor = db.rawQuery("select * from user_operate_td"
        		+ " where userId = ?"
        		+ " and detail_id = ? and typeId=?",
        new  String[]{userId,detailId,typeId});
        if (cursor == null || cursor.getCount() <= 0) {
            bExists = false;
        }
        cursor.close();
        return bExists;
    }
    
    /**
     * Reads rows flagged lbs = 1 and keeps the last one the cursor returns, with sortOrder set to
     * 1; null when none or on error.
     */
    public ProductSpec getQueryCity() {
        ProductSpec model = null;
        try {
        	Cursor cursor = db.rawQuery("select * from  user_query_city"
                    + " where lbs = 1",
                    null);
            if (cursor == null || cursor.getCount() <= 0) {
            } else {
            	String columnName;
                while (cursor.moveToNext()) {
                	model = new ProductSpec();
                	columnName = "id";
                    model.setId(cursor.getInt(cursor
                            .getColumnIndex(columnName)));

                    columnName = "name";
                    model.setLabel(cursor.getString(cursor
                            .getColumnIndex(columnName)));
                    
                    model.setSortOrder(1);
                }
            }

            cursor.close();
        } catch (Exception e) {
        	Log.e("===========", e.getMessage());
        }

        return model;
    }
    
    /***
     * 获取价格走势点
     */
    public Object[] getPricePoints() {
        // Slot i-1 holds type i for i = 1 to 3; a type with no rows leaves its slot null, and
        // other type values are never read. Each point gets id from x, amount from y and quantity
        // i, reversing savePricePoints.
        Object[] objs = new Object[3];
        for (int i = 1; i < 4; i++) {
            Cursor cursor = db.rawQuery("select * from price_point_main  where  type = ?",
                    new String[]{String.valueOf(i)});
            if (cursor != null && cursor.getCount() > 0) {
            	List<Transaction> models = null;
                Transaction model;
                models = new ArrayList<Transaction>();
                while (cursor.moveToNext()) {
                	model = new Transaction();
                	String columnName = "x";
                    model.setId(cursor.getLong(cursor
                            .getColumnIndex(columnName)));

                    columnName = "y";
                    model.setAmount(cursor.getDouble(cursor
                            .getColumnIndex(columnName)));
                    
                    model.setQuantity(i);

                    models.add(model);
                }
                objs[i-1] = models;
            }
            cursor.close();
        }
        return objs;
    }

}
