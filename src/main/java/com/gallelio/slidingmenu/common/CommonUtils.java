package com.gallelio.slidingmenu.common;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.gallelio.slidingmenu.model.Bounds;
import com.gallelio.slidingmenu.model.Category;
import com.gallelio.slidingmenu.model.Coordinate;
import com.gallelio.slidingmenu.model.DataHolder;
import com.gallelio.slidingmenu.model.ListPage;
import com.gallelio.slidingmenu.model.LocationCollector;
import com.gallelio.slidingmenu.model.Position;
import com.gallelio.slidingmenu.model.Tag;
import com.gallelio.slidingmenu.ui.activity.BaseActivity;
import com.gallelio.slidingmenu.ui.activity.MainActivity;
import com.gallelio.slidingmenu.ui.vo.SearchVO;
import com.gallelio.slidingmenu.ui.vo.FavoriteBookVO;
import com.velrilin.main.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工具类
 */
public class CommonUtils {

    /**
     * 删除除指定外的文件
     *
     * @param path 要删除的文件目录
     * @param fileNameNoDels 不删除的文件名
     */
    public static void deleteFilesExcept(String path, ArrayList<String> fileNameNoDels) {
        // Every plain file under path is deleted, at any depth, unless its name is listed. A listed
        // directory is kept but emptied of its unlisted files. A directory that still holds
        // anything (such as a kept file or subdirectory) cannot be removed, so its parents stay
        // too. The root itself is removed unless its name is listed.
        File file = new File(path);
        // 如果存在
        if (file.exists()) {
            // 获取列表
            File[] arrayFile = file.listFiles();
            // listFiles gives null when path is not a directory or cannot be read, and in that
            // case nothing is deleted.
            if (arrayFile != null) {
                for (int i = 0; i < arrayFile.length; i++) {
                    if (arrayFile[i].isFile()) {
                        // 如果是文件
                        if (fileNameNoDels == null || !fileNameNoDels.contains(arrayFile[i].getName())) {
                            arrayFile[i].delete();
                        }
                    } else {
                        // 如果是目录
                        deleteFilesExcept(arrayFile[i].getPath(), fileNameNoDels);
                    }
                }
                // 删除指定文件
                if (fileNameNoDels != null && fileNameNoDels.size() > 0) {
                    if (!fileNameNoDels.contains(file.getName())) {
                        file.delete();
                    }

                } else {
                    file.delete();
                }
            }
        }
    }

    /**
     * 载入图片
     * @param bannerId id
     * @return 图片
     */
    public static Bitmap loadCachedBitmap(long bannerId) {
        // Reads the file that downloadBitmapById writes: INIT_DIR with the id in decimal as the
        // file name. Returns null when the file is absent or cannot be decoded.
        Bitmap bitmap = null;
        try {
            File mCacheDir = new File(BonConstants.INIT_DIR);
            if (!mCacheDir.exists()) {
                mCacheDir.mkdirs();
            }
            File cachedFile = new File(mCacheDir, String.valueOf(bannerId));
            if (cachedFile.exists()) {
                bitmap = BitmapFactory.decodeFile(cachedFile.getAbsolutePath());
            }
        } catch (Exception e) {
            e.getStackTrace();
            System.gc();
        }
        return bitmap;
    }

    /**
     * 加载Bitmap
     * @param filePath filePath
     * @return 图片
     */
    public static Bitmap loadCompressedBitmap(String filePath) {
        Bitmap originalBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, this decode returns null and only fills outWidth and
            // outHeight. The real decode happens after the flag is cleared.
            options.inJustDecodeBounds = true;
            originalBitmap = BitmapFactory.decodeFile(filePath, options);
            options.inJustDecodeBounds = false;
            File file = new File(filePath);
            // Sample size is chosen from the file size in KB. Above 1024 KB each side is read at
            // 1/4; above 500 KB at 1/2. For example, an 800 KB file is read at half width and half
            // height.
            if (file.length() / 1024 > 1024) {
                options.inSampleSize = 4;
            } else if (file.length() / 1024 > 500) {
                options.inSampleSize = 2;
            }
            int w = 800;
            int h = options.outWidth * w / 480;
            options.outWidth = 480;
            options.outHeight = h;
            originalBitmap = BitmapFactory.decodeFile(filePath, options);
            originalBitmap = CommonUtils.compressToLimit(originalBitmap);
        } catch (Exception e) {
            // On any exception the return value is whatever was decoded last, which may be null.
            e.printStackTrace();
        }
        return originalBitmap;
    }

    /**
     * 压缩图片至500k 相当于500*1024
     * @param bitmap bitmap
     * @return bitmap
     */
    public static Bitmap compressToLimit(Bitmap bitmap) {
        int options = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 质量压缩方法，把压缩后的数据存放到baos中
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // The limit uses integer KB, so the loop keeps going only while the size is at least 501 *
        // 1024 bytes. The first pass repeats quality 100, and each further pass drops 10. The
        // result is decoded from JPEG bytes, so any transparency is lost.
        while (baos.toByteArray().length / 1024 > 500) { // 500K = 500*1024
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    /**
     * 保存图片
     * @param bitmap bitmap
     * @param filePath filePath
     * @return 文件
     */
    public static File saveBitmap(Bitmap bitmap, String filePath) {
        // Creates TEMP_DIR whatever filePath is, so filePath's parent directory must be TEMP_DIR
        // or already exist. Returns null when the file cannot be written.
        try {
            File file = new File(BonConstants.TEMP_DIR);
            if (!file.exists()) {
                file.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(filePath);
            if (fos != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            }
            return new File(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取SD卡路径
     * @return SD卡路径
     */
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 格式化时间
     * @param timestamp 时间戳
     * @param fullFormat 全部格式
     * @return 格式化后的时间
     */
    public static String formatTimestamp(long timestamp, boolean fullFormat) {
        // Uses the device's default time zone and locale, as do the other SimpleDateFormat helpers
        // here.
        SimpleDateFormat sdf;
        if (fullFormat) {
            sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        } else {
            sdf = new SimpleDateFormat("MM月dd日 HH:mm:ss");
        }
        return sdf.format(new Date(timestamp));
    }

    /**
     * 获取手机号码
     * @param context 上下文
     * @return 手机号码
     */
    public static String getPhoneNumber(Context context) {
        String ret = null;
        try {
            ret = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 加载省份/直辖市/自治区
     * @param context 上下文
     * @param type 类型
     * @return 省份列表
     */
    public static ArrayList<SearchVO> loadProvinces(Context context, int type) {
        // Type -1 and type 0 select one of two asset files. Any other type leaves the stream null,
        // and the method returns null. The asset must be a JSON array of objects whose "id" is a
        // numeric string (stored as pageIndex) and whose "name" is stored as keyword. An empty
        // array gives null, not an empty list. A bad entry stops the loop and returns the entries
        // read so far.
        ArrayList<SearchVO> mProvinces = null;
        try {
            InputStream inputStream = null;
            switch (type) {
                case -1:
                    inputStream = context.getResources().getAssets().open("province.txt");
                    break;
                case 0:
                    inputStream = context.getResources().getAssets().open("province_nomal.txt");
                    break;
            }

            // 获取文件的字节数
            int length = inputStream.available();
            // 创建byte数组
            byte[] buffer = new byte[length];
            // 将文件中的数据读到byte数组中
            inputStream.read(buffer);
            inputStream.close();
            String result = EncodingUtils.getString(buffer, "UTF-8");
            JSONArray provinceJArray = new JSONArray(result);

            int length2 = provinceJArray.length();
            if (length2 <= 0) {
                return mProvinces;
            }
            mProvinces = new ArrayList<SearchVO>();
            SearchVO search = null;
            for (int i = 0; i < length2; i++) {
                JSONObject provinceJObject = provinceJArray.getJSONObject(i);
                search = new SearchVO();
                search.setPageIndex(Integer.parseInt(provinceJObject.getString("id")));
                search.setKeyword(provinceJObject.getString("name"));
                mProvinces.add(search);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mProvinces;
    }

    /**
     * 封装提交内容
     * @param dataHolder dataHolder
     * @return JSONObject
     */
    public static JSONObject buildLocationJson(DataHolder dataHolder) {
        // Missing sources give empty "gps"/"agps" objects and empty "wifis"/"cells" arrays, never
        // a missing key. In each array the current wifi or cell comes first with connected 1, and
        // the neighbours follow with connected 0. "type" and "carrier" sit at the top level, not
        // inside a cell.
        Position position = dataHolder.getGps();
        Coordinate coordinate = dataHolder.getAgps();
        Category category = dataHolder.getWifi();
        ListPage listPage = dataHolder.getCell();
        JSONObject jsonLocation = new JSONObject();
        try {
            JSONObject gps = new JSONObject();
            if (position != null) {
                gps.put("latitude", position.getLatitude());
                gps.put("longitude", position.getLongitude());
                gps.put("accuracy", position.getAccuracy());
            }
            // gps
            jsonLocation.put("gps", gps);
            JSONObject agps = new JSONObject();
            if (coordinate != null) {
                agps.put("latitude", coordinate.getLatitude());
                agps.put("longitude", coordinate.getLongitude());
                agps.put("accuracy", coordinate.getAccuracy());
            }
            // agps
            jsonLocation.put("agps", agps);
            JSONArray wifis = new JSONArray();
            if (category != null) {
                JSONObject currentWifi = new JSONObject();
                currentWifi.put("mac", category.getMac());
                currentWifi.put("strength", category.getStrength());
                currentWifi.put("connected", 1);
                wifis.put(currentWifi);
                ArrayList<Tag> wifiList = category.getWifiList();
                if (wifiList != null) {
                    final int n = wifiList.size();
                    for (int i = 0; i < n; i++) {
                        JSONObject wifi = new JSONObject();
                        wifi.put("mac", wifiList.get(i).getMac());
                        wifi.put("strength", wifiList.get(i).getStrength());
                        wifi.put("connected", 0);
                        wifis.put(wifi);
                    }
                }
            }
            // wifi
            jsonLocation.put("wifis", wifis);
            JSONArray cells = new JSONArray();
            if (listPage != null) {
                JSONObject currentCell = new JSONObject();
                jsonLocation.put("type", listPage.getType());
                jsonLocation.put("carrier", listPage.getCarrier());
                currentCell.put("mcc", listPage.mcc);
                currentCell.put("mnc", listPage.mnc);
                currentCell.put("cell_id", listPage.cellId);
                currentCell.put("lac", listPage.lac);
                currentCell.put("strength", listPage.strength);
                currentCell.put("connected", 1);
                cells.put(currentCell);
                ArrayList<Bounds> boundList = listPage.neighboringCells;
                if (boundList != null) {
                    final int n = boundList.size();
                    for (int i = 0; i < n; i++) {
                        JSONObject bounds = new JSONObject();
                        bounds.put("mcc", boundList.get(i).getMcc());
                        bounds.put("mnc", boundList.get(i).getMnc());
                        bounds.put("cell_id", boundList.get(i).getCellId());
                        bounds.put("lac", boundList.get(i).getLac());
                        bounds.put("strength", boundList.get(i).getStrength());
                        bounds.put("connected", 0);
                        cells.put(bounds);
                    }
                }
            } else {
                // 无基站信息
                jsonLocation.put("type", 0);
                jsonLocation.put("carrier", "");
            }
            jsonLocation.put("cells", cells);

        } catch (Exception e) {
            // On an exception the partly built object is still returned.
            e.printStackTrace();
        }
        return jsonLocation;
    }

    /**
     * Unlike buildLocationJson, missing values are written as "" and the current wifi and cell
     * entries are always present. Any exception, including a refused phone-state permission, makes
     * the whole result null.
     */
    public static JSONObject buildUploadJson(Context context, String selectedUserName) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String phoneNumber = tm.getLine1Number();
            String imei = tm.getDeviceId();
            long time = System.currentTimeMillis();
            String product = Build.MANUFACTURER;
            String board = Build.MODEL;
            String osVersion = Build.VERSION.SDK_INT + "";
            String version = CommonUtils.getVersionCode(context);
            String netWork = CommonUtils.getNetworkType(context);
            jsonObject.put("phoneNum", phoneNumber);
            jsonObject.put("imei", imei);
            jsonObject.put("userName", selectedUserName);
            jsonObject.put("time", time);
            jsonObject.put("product", product);
            jsonObject.put("board", board);
            jsonObject.put("osVersion", osVersion);
            jsonObject.put("appVersion", version);
            jsonObject.put("netWork", netWork);

            DataHolder dataHolder = new LocationCollector(context).collect();
            Position position = dataHolder.getGps();
            Coordinate coordinate = dataHolder.getAgps();
            Category category = dataHolder.getWifi();
            ListPage listPage = dataHolder.getCell();
            JSONObject gps = new JSONObject();
            gps.put("latitude", (position != null ? position.getLatitude() : ""));
            gps.put("longitude", (position != null ? position.getLongitude() : ""));
            gps.put("accuracy", (position != null ? position.getAccuracy() : ""));
            jsonObject.put("gps", gps);
            JSONObject agps = new JSONObject();
            agps.put("latitude", (coordinate != null ? coordinate.getLatitude() : ""));
            agps.put("longitude", (coordinate != null ? coordinate.getLongitude() : ""));
            agps.put("accuracy", (coordinate != null ? coordinate.getAccuracy() : ""));
            jsonObject.put("agps", agps);
            JSONArray wifis = new JSONArray();
            JSONObject currentWifi = new JSONObject();
            currentWifi.put("mac", (category != null ? category.getMac() : ""));
            currentWifi.put("strength", (category != null ? category.getStrength() : ""));
            currentWifi.put("connected", 1);
            wifis.put(currentWifi);
            ArrayList<Tag> wifiList = (category != null ? category.getWifiList() : null);
            if (wifiList != null) {
                final int n = wifiList.size();
                for (int i = 0; i < n; i++) {
                    JSONObject wifi = new JSONObject();
                    wifi.put("mac", wifiList.get(i).getMac());
                    wifi.put("strength", wifiList.get(i).getStrength());
                    wifi.put("connected", 0);
                    wifis.put(wifi);
                }
            }
            jsonObject.put("wifis", wifis);
            JSONArray cells = new JSONArray();
            JSONObject currentCell = new JSONObject();
            jsonObject.put("type", (listPage != null ? listPage.getType() : ""));
            jsonObject.put("carrier", (listPage != null ? listPage.getCarrier() : ""));
            currentCell.put("mcc", (listPage != null ? listPage.mcc : ""));
            currentCell.put("mnc", (listPage != null ? listPage.mnc : ""));
            currentCell.put("cell_id", (listPage != null ? listPage.cellId : ""));
            currentCell.put("lac", (listPage != null ? listPage.lac : ""));
            currentCell.put("strength", (listPage != null ? listPage.strength : ""));
            currentCell.put("connected", 1);
            cells.put(currentCell);
            ArrayList<Bounds> boundList = (listPage != null ? listPage.neighboringCells : null);
            if (boundList != null) {
                final int n = boundList.size();
                for (int i = 0; i < n; i++) {
                    JSONObject bounds = new JSONObject();
                    bounds.put("mcc", boundList.get(i).getMcc());
                    bounds.put("mnc", boundList.get(i).getMnc());
                    bounds.put("cell_id", boundList.get(i).getCellId());
                    bounds.put("lac", boundList.get(i).getLac());
                    bounds.put("strength", boundList.get(i).getStrength());
                    bounds.put("connected", 0);
                    cells.put(bounds);
                }
            }
            jsonObject.put("cells", cells);
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * 设置自动换行文本
     *
     * @param view 需要显示内容的文本控件
     * @param width 最大字节
     */
    public static void wrapTextView(TextView view, int width) {
        // Wraps the view's text by inserting line breaks. A line ends when either its byte count
        // exceeds width or its drawn pixel width exceeds the view's laid-out width, whichever
        // comes first. A width of 0 or a null view leaves the text untouched.
        if (view == null || width == 0) {
            return;
        }
        int bytes = 0;
        TextPaint paint = view.getPaint();
        StringBuffer bs = new StringBuffer();
        StringBuffer result = new StringBuffer();
        int viewWidth = view.getWidth();
        char[] arrays = view.getText().toString().toCharArray();
        for (int j = 0; j < arrays.length; j++) {
            char content = arrays[j];
            // Printable ASCII from 0x20 to 0x7e counts as 1 byte and every other char as 2. With
            // width 10, "abcdefghij" uses the full budget, and a following "中" brings it to 12,
            // which forces a break.
            bytes += (content >= 0x20 && content <= 0x7e) ? 1 : 2;
            bs.append(content);
            // An existing newline closes the line as it stands, with the newline kept, and
            // restarts the byte count from zero.
            if (content == '\n') {
                result.append(bs.toString());
                bs = new StringBuffer();
                bytes = 0;
                continue;
            }
            // A char that starts a line stays on it even when it alone overflows (a view not yet
            // laid out, or a width below one wide char), so every line takes at least one char.
            if (bs.length() == 1 || (bytes <= width && !(paint.measureText(bs.toString()) > viewWidth))) {
                // The final piece of text is flushed only here. Any char that fits but is not the
                // last stays in bs until a later break or the end of the text.
                if (j == (arrays.length - 1)) {
                    result.append(bs.toString());
                }
            } else {
                // The char that overflowed is taken back off the line. Stepping j back by one
                // makes the next pass start the new line with that same char, so no text is lost.
                bs.deleteCharAt(bs.length() - 1);
                result.append(bs.toString() + "\n");
                bs = new StringBuffer();
                bytes = 0;
                j -= 1;
            }
        }
        view.setText(result.toString());
        bs.setLength(0);
        result.setLength(0);
    }

    /**
     * Without a context this returns 480, and getScreenHeight returns 481.
     */
    public static int getScreenWidth(Context context) {
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            return wm.getDefaultDisplay().getWidth();
        }
        return 480;
    }
    public static int getScreenHeight(Context context) {
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            return wm.getDefaultDisplay().getHeight();
        }
        return 481;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5 + 0.5 =
     * 5px. A null context returns dp unchanged.
     */
    public static int dpToPx(Context context, float dp) {
        if (context != null) {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int)(dp * scale + 0.5f);
        }
        return (int)dp;
    }

    public static int spToPx(Context context, float sp) {
        if (context != null) {
            final float scale = context.getResources().getDisplayMetrics().scaledDensity;
            return (int)(sp * scale + 0.5f);
        }
        return (int)sp;
    }

    public static void downloadBitmapById(String url, long bannerId) {
        try {
            String fileName = String.valueOf(bannerId);
            if (isNullOrEmpty(url)) {
                return;
            }
            // The download happens only when the cache file is missing or zero-length, so an
            // existing non-empty file is never refreshed. Whatever the source format, the image is
            // stored re-encoded as PNG.
            File mCacheDir = new File(BonConstants.INIT_DIR);
            if (!mCacheDir.exists()) {
                mCacheDir.mkdirs();
            }
            File cachedFile = new File(mCacheDir, fileName);
            if (!cachedFile.exists() || (cachedFile.exists() && cachedFile.length() <= 0)) {
                URL imageUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
                InputStream is = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                FileOutputStream fos = new FileOutputStream(cachedFile);
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    fos.flush();
                }
                fos.close();
                is.close();
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载图片
     *
     * @param url 图片地址
     * @param fileName 缓存文件名
     */
    public static void downloadImage(String url, String fileName) {
        // Writes into CACHE_DIR under the given fileName. getCachedImagePath looks up
        // Md5Hasher.md5(url) in the same directory, so fileName must be that hash for the cached
        // copy to be found.
        try {
            if (isNullOrEmpty(url)) {
                return;
            }
            File mCacheDir = new File(BonConstants.CACHE_DIR);
            if (!mCacheDir.exists()) {
                mCacheDir.mkdirs();
            }
            File cachedFile = new File(mCacheDir, fileName);
            if (!cachedFile.exists() || (cachedFile.exists() && cachedFile.length() <= 0)) {
                URL imageUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
                InputStream is = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                FileOutputStream fos = new FileOutputStream(cachedFile);
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    fos.flush();
                }
                fos.close();
                is.close();
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取已缓存图片的本地路径
     *
     * @param url 图片地址
     * @return 本地路径，不存在时为null
     */
    public static String getCachedImagePath(String url) {
        // Returns null both when the file is absent and when hashing throws. It never downloads;
        // callers fall back to the remote URL.
        try {
            File imageFile = new File(BonConstants.CACHE_DIR);
            String localFileName = Md5Hasher.md5(url);
            File cacheImageFile = new File(imageFile, localFileName);
            if (cacheImageFile.exists()) {
                return cacheImageFile.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * 添加到系统联系人
     *
     * @param nikeName 昵称
     * @param phoneVGALink 电话号码
     */
    public static void insertContact(String nikeName, String phoneVGALink, Context context) {
        // Each setType replaces the previous one, so only the last MIME type is sent.
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType("vnd.android.cursor.dir/person");
        intent.setType("vnd.android.cursor.dir/contact");
        intent.setType("vnd.android.cursor.dir/raw_contact");
        intent.putExtra("name", nikeName);
        intent.putExtra("phone", phoneVGALink);
        context.startActivity(intent);
    }
    
    /**
     * 新浪短链接Api接口
     * @param shortUrl 已缓存的短链接
     * @param longUrl 长链接
     * @param listener 回调
     */
    public static void shortenUrl(String shortUrl, final String longUrl, final UrlCallback listener) {
        // A cached short URL is delivered at once on the caller's thread. Otherwise the request
        // runs on MainActivity.executor, and onResult is called on that worker thread. Any network
        // or parse failure delivers longUrl instead, and an empty longUrl delivers null.
        if (!isNullOrEmpty(shortUrl)) {
            listener.onResult(shortUrl);
        } else if (!isNullOrEmpty(longUrl) && listener != null) {
            // 如果没有缓存短链接
            MainActivity.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The same link-shortening service as BaseRO.shortenUrl (by default the backend).
                    StringBuffer sb = new StringBuffer(System.getProperty("gallelio.shorturl.url",
                            BonConstants.PROTOCOL_PREFIXES[0] + BonConstants.SERVER_HOSTS[1] + "short_url/shorten.json"));
                    sb.append("?access_token=").append("YOUR_WEIBO_ACCESS_TOKEN").append("&url_long=").append(longUrl);
                    try {
                        HttpURLConnection conn = (HttpURLConnection)new URL(sb.toString()).openConnection();
                        DataInputStream di = new DataInputStream(conn.getInputStream());
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[512];
                        int count;
                        while ((count = di.read(buffer, 0, 512)) > 0) {
                            baos.write(buffer, 0, count);
                        }
                        buffer = baos.toByteArray();
                        String result = new String(buffer, "utf-8");
                        di.close();
                        baos.close();
                        // The short link is read from the first element of the "urls" array, field
                        // "url_short".
                        JSONArray urls = new JSONObject(result).getJSONArray("urls");
                        JSONObject json = urls.getJSONObject(0);
                        listener.onResult(json.getString("url_short"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onResult(longUrl);
                    }
                }
            });
        } else {
            listener.onResult(null);
        }
    }

    /**
     * Does nothing when favorite is null. Sharing proceeds only if the callback receives a
     * non-empty URL. An empty one just dismisses the loading dialog.
     */
    public static void shareContent(final boolean silence, final String platform,
            final BaseActivity activity, final FavoriteBookVO favorite,
            final PlatformActionListener listener) {
        if (favorite != null) {
            activity.showLoading();

            try {
                // The cover URL is replaced with the URL-encoded link URL before sharing. If
                // encoding fails, the old cover URL is kept.
                favorite.setCoverUrl(URLEncoder.encode(favorite.getLinkUrl(), "utf-8"));
            } catch (Exception e) {
            }
            // The publisher field is passed as the cached short URL, so a non-empty publisher
            // skips the shortening request.
            shortenUrl(favorite.getPublisher(), favorite.getLinkUrl(), new UrlCallback() {
                @Override
                public void onResult(String shortUrl) {
                    // onResult may run on the shortening thread; the dialog is the main thread's.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.dismissLoadingDialog();
                        }
                    });

                    // 分享内容
                    if (!CommonUtils.isNullOrEmpty(shortUrl)) {
                        OnekeyShare oks = new OnekeyShare();
                        oks.disableSSOWhenAuthorize();
                        // title标题
                        oks.setTitle(favorite.getTitle());
                        oks.setTitleUrl(shortUrl);
                        oks.setAddress("");
                        // 分享文本，总长度不超过140
                        String titleStr = "【" + favorite.getTitle() + "】" + favorite.getAuthor();
                        String shortUrlStr = "【原文链接】" + shortUrl;
                        // The title part is cut so that title, "..." and the link part total
                        // exactly 140 chars. With a 26-char link part, the title keeps 140 - 26 -
                        // 3 = 111 chars; a link part over 137 chars (a long link that was not
                        // shortened) leaves no title, only "...".
                        String fullText = (titleStr.length() + shortUrlStr.length()) > 140 ?
                                (titleStr.substring(0, Math.max(0, 140 - shortUrlStr.length() - "...".length())) + "...") : titleStr;
                        oks.setText(fullText + shortUrlStr);
                        String coverUrl = favorite.getCoverUrl();
                        // Image priority: the locally cached cover, then the cover URL, then a
                        // bundled logo picked by isFavorite.
                        if (!CommonUtils.isNullOrEmpty(coverUrl)) {
                            String imagePath = CommonUtils.getCachedImagePath(coverUrl);
                            if (!CommonUtils.isNullOrEmpty(imagePath)) {
                                oks.setImagePath(imagePath);
                            } else {
                                oks.setImageUrl(coverUrl);
                            }
                        } else {
                            if (favorite.isFavorite()) {
                                // 使用价格分享图logo
                                oks.setImagePath(CommonUtils.getPriceShareLogoPath(activity));
                            } else {
                                oks.setImagePath(CommonUtils.getShareLogoPath(activity));
                            }
                        }
                        oks.setUrl(shortUrl);
                        oks.setSite(activity.getString(R.string.app_name));
                        oks.setSiteUrl(shortUrl);
                        oks.setSilent(silence);
                        if (platform != null) {
                            oks.setPlatform(platform);
                        }
                        // 针对不同的share渠道替换不同的内容
                        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
                            @Override
                            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                                String name = platform.getName();
                                // For these three platforms the text becomes the author field
                                // alone, capped at 137 chars plus "...", which is 140 in total.
                                if (Wechat.NAME.equals(name) || QQ.NAME.equals(name) || QZone.NAME.equals(name)) {
                                    String finalText = favorite.getAuthor(); // 微信、QQ、QQ空间只使用作者字段
                                    if (finalText.length() > 140) {
                                        finalText = finalText.substring(0, 140 - "...".length()) + "...";
                                    }
                                    paramsToShare.setText(finalText);
                                }
                            }
                        });
                        // 启动分享GUI
                        oks.setCallback(listener);
                        oks.show(activity);
                    }
                }

            });
        }
    }

    /**
     * 获取当前日期时间
     * @return 当前日期时间
     */
    public static String getCurrentDateTime() {
        SimpleDateFormat simpleFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleFormatter.format(new Date(System.currentTimeMillis()));
    }
    
    /**
     * 按指定格式格式化毫秒时间
     * @param millis 毫秒字符串
     * @param format 格式
     * @return 格式化后的时间
     */
    public static String formatMillisString(String millis, String format) {
        SimpleDateFormat simpleFormatter = new SimpleDateFormat(format);
        return simpleFormatter.format(new Date(Long.valueOf(millis)));
    }

    /**
     * 获取当前日期
     * @return 当前日期
     */
    public static String getCurrentDate() {
        SimpleDateFormat simpleFormatter = new SimpleDateFormat("yyyy-MM-dd");
        return simpleFormatter.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 获取当前日期
     * @return 当前日期
     */
    public static String getCurrentMonthDay() {
        SimpleDateFormat simpleFormatter = new SimpleDateFormat("MM-dd");
        return simpleFormatter.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 转换日期为毫秒
     * @param date 日期
     * @return 毫秒
     */
    public static long parseDateToMillis(String date) {
        // Returns 0 when date does not match "yyyy-MM-dd".
        long millis = 0;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            millis = formatter.parse(date).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return millis;
    }

    /**
     * 获取当前日期毫秒
     * @return 毫秒
     */
    public static long getTodayMillis() {
        // Formatting to "yyyy-MM-dd" and parsing back drops the time of day, which gives local
        // midnight of today. It returns 0 if parsing fails.
        long millis = 0;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            millis = formatter.parse(formatter.format(new Date(System.currentTimeMillis()))).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }

    public static int getMonth(long mills) {
        int month = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(mills));
        try {
            // 月份是从0开始计算的，所以要加1
            month = calendar.get(Calendar.MONTH) + 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return month;
    }

    public static int getDayOfMonth(long mills) {
        int day = 0;
        Calendar calendar = Calendar.getInstance(); //创建日历对象
        calendar.setTime(new Date(mills));
        try {
            day = calendar.get(Calendar.DAY_OF_MONTH); //DAY_OF_MONTH表示获取用于日期的字段
        } catch (Exception e) {
            e.printStackTrace();
        }

        return day;
    }

    /**
     * 格式化时间
     * @param date date
     * @return 格式化后的时间
     */
    public static String formatMonthDay(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        Date d2 = new Date();
        d2.setTime(date);
        String durationTime = sdf.format(d2);
        durationTime = durationTime.trim();
        return durationTime;
    }

    /**
     * 格式化时间
     * @param date date
     * @param format format
     * @return 格式化后的时间
     */
    public static String formatDate(long date, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        String createDate = "";
        Date d2 = new Date();
        d2.setTime(date);
        createDate = formatter.format(d2);
        return createDate;
    }

    /**
     * 对于今天的日期，昨天(yesterday)，前天(the day before yesterday)
     * 覆写默认的格式化参数
     * @param date date
     * @return 格式化后的时间
     */
    public static String formatRelativeDay(long date) {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        int nowyear = c.get(Calendar.YEAR);

        if (year == nowyear) {
            if (day == c.get(Calendar.DAY_OF_YEAR)) {
                return new SimpleDateFormat("今天" + "HH:mm").format(c.getTime());
            } else if (day - 1 == c.get(Calendar.DAY_OF_YEAR)) {
                return new SimpleDateFormat("昨天" + "HH:mm").format(c.getTime());
            } else if (day - 2 == c.get(Calendar.DAY_OF_YEAR)) {
                return new SimpleDateFormat("前天" + "HH:mm").format(c.getTime());
            }
        }
        // Used for any date outside the three relative cases.
        return new SimpleDateFormat("MM-dd " + "HH:mm").format(c.getTime());
    }

    /**
     * 格式化Date至字符串
     *
     * @param pattern 格式
     * @return 格式化后的时间
     */
    public static String formatNow(String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 复制文本到剪贴板
     *
     * @param context 上下文
     * @param string 文本
     * @return 复制状态
     */
    public static boolean copyToClipboard(Context context, String string) {
        if (context == null || isNullOrEmpty(string)) {
            return false;
        }
        try {
            ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(string);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 系统联系人中是否存在该号码
     *
     * @param number 手机号码
     * @param context 上下文
     * @return 是否存在
     */
    public static boolean isContactExists(String number, Context context) {
        boolean isExists = false;
        Uri personUri = Uri.parse("content://com.android.contacts/data/phones/filter/" + number);
        ContentResolver cr = context.getContentResolver();
        String[] projection = new String[] {
            "display_name"
        };
        Cursor cursor = cr.query(personUri, projection, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            isExists = true;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            isExists = false;
        }
        return isExists;
    }

    /**
     * 列表是否为空
     *
     * @param list 列表
     * @return 是 否
     */
    public static <T> boolean isListEmpty(List<T> list) {
        return (list == null || list.size() <= 0);
    }

    /**
     * JSONArray是否为空
     *
     * @param jsonArray jsonArray
     * @return 是 否
     */
    public static boolean isJsonArrayEmpty(JSONArray jsonArray) {
        return (jsonArray == null || jsonArray.length() <= 0);
    }

    /**
     * 数组是否为空
     *
     * @param list 数组
     * @return 是 否
     */
    public static <T> boolean isArrayEmpty(T[] list) {
        return (list == null || list.length <= 0);
    }

    /**
     * 字符串是否为空
     * @param string 字符串
     * @return 是 否
     */
    public static boolean isNullOrEmpty(String string) {
        // The literal text "null" counts as empty here, so every caller in this class treats it
        // the same as a missing value. Whitespace-only strings are not empty.
        return (string == null || "".equals(string) || "null".equals(string));
    }

    /**
     * 去掉字符串中所有的"null"文本
     *
     * @param str 源字符串
     * @return 为空时返回空字符串，否则返回去掉"null"后的字符串
     */
    public static String removeNullText(String str) {
        String result = "";
        if (!isNullOrEmpty(str)) {
            // replaceAll removes every occurrence, even inside words: "annulled" becomes "anled".
            // Input that is null, empty or exactly "null" gives "".
            result = str.replaceAll("null", "");
        }
        return result;
    }

    /**
     * 打电话
     * @param context 上下文
     * @param phone 号码
     */
    public static void dialPhone(Context context, String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in. The call is not placed.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

    /**
     * 手机号码验证
     * @param context 上下文
     * @param editText 手机号码输入框
     * @return 合法的手机号码，否则为null
     */
    public static String getValidPhone(Context context, EditText editText) {
        // Empty input, or the literal text "null", only moves focus back to the field. A present
        // but malformed number also shows a centered toast. Both cases return null.
        String phone = null;
        if (editText != null) {
            phone = editText.getText().toString();
            if (isNullOrEmpty(phone)) {
                phone = null;
                editText.requestFocus();
            } else {
                // Inside the brackets "|" is a plain character, not an alternative. The pattern
                // fixes the length at 11: "1", one class char, one digit, then 8 more digits. The
                // length test after it therefore only repeats the same rule.
                Pattern pattern = Pattern.compile("^1[3|4|5|7|8][0-9]\\d{8}$");
                Matcher matcher = pattern.matcher(phone);
                if (!matcher.matches() || phone.length() != 11) {
                    phone = null;
                    Toast toast = Toast.makeText(context, context.getString(R.string.phone_error), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    editText.requestFocus();
                }
            }
        }
        return phone;
    }

    /**
     * 提取手机号
     * @param phoneNumberStr 原始号码
     * @return 11位手机号，不匹配时为null
     */
    public static String extractMobileNumber(String phoneNumberStr) {
        // Only the last 11 digits are kept, so a prefixed number such as "+8613812345678" becomes
        // "13812345678" before matching.
        String number = PhoneNumberUtils.stripSeparators(phoneNumberStr);
        int length = number.length();
        if (length > 11) {
            // 防止11位数字前面出现其他多余数字，如果存在取末11位有效数字
            number = number.substring(length - 11, length);
        }
        // The bracketed prefix is a character class, so it matches any run of those single
        // characters rather than the literal "+86" or "86". After trimming to 11 digits it
        // normally matches nothing. Group 1 is the 11-digit number that is returned, and the
        // result is null when nothing matches.
        String str = "^[(\\+86)|(86)]*(1[3,4,5,8]\\d{9})$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(number);
        String b = null;
        if (m.find()) {
            b = m.group(1);
        }
        return b;
    }

    /**
     * 隐藏手机号（保留后4位）
     *
     * @param phone 手机号
     * @param length 隐藏位数
     * @return 脱敏后的手机号
     */
    public static String maskPhone(String phone, int length) {
        try {
            if (isNullOrEmpty(phone)) {
                return "";
            }
            phone = phone.trim();
            String front = "";//存放后面保留的位数
            // The last 4 chars are always kept, and length chars before them are masked. For
            // "13812345678" with length 4 this gives "138" + "****" + "5678" = "138****5678", the
            // same length as the input. A phone shorter than length + 4 makes substring throw, and
            // the method then returns "".
            front = phone.substring(phone.length() - 4, phone.length());
            String result = phone.substring(0, phone.length() - length - 4);
            for (int i = 0; i < length; i++) {
                result += "*";
            }
            result += front;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * SD卡是否装载
     *
     * @return SD卡存在，否则false
     */
    public static boolean isSdCardMounted() {
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }

    /**
     * 正则替换字符串
     *
     * @param source 字符串
     * @param path 参数掩码
     * @return 过滤后的字符串
     */
    public static String replaceRegex(String source, String path) {
        // path is a regular expression. All matches are removed and the rest is trimmed. An empty
        // or "null" source gives "".
        if (CommonUtils.isNullOrEmpty(source)) {
            return "";
        }
        Pattern p = Pattern.compile(path);
        Matcher m = p.matcher(source);
        return m.replaceAll("").trim();
    }

    /**
     * 打开网页地址
     *
     * @param context 上下文
     * @param path 链接地址
     */
    public static void openUrl(Context context, String path) {
        try {
            if (context == null || isNullOrEmpty(path)) {
                return;
            }
            Uri uri;
            if (!URLUtil.isHttpUrl(path) && !URLUtil.isHttpsUrl(path)) {
                uri = Uri.parse("http://" + path);
            } else {
                uri = Uri.parse(path);
            }
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
        }
    }

    /**
     * 网络是否连接
     *
     * @param context 上下文
     * @return 网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        // CONNECTING counts as connected. A device without a mobile network (wifi only) is
        // judged by its wifi; any exception gives false.
        try {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
            NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                return true;
            }
            if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * wifi是否连接
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是2G网络
     *
     * @return 是否是2G网络
     */
    public static boolean isTwoGNetwork(Context context) {
        // With no active network, getSubtype throws and the method returns false.
        int mobileNetType = 0;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // 获取网络类型，如果为空，返回false
            mobileNetType = activeNetInfo.getSubtype();
            if (mobileNetType == TelephonyManager.NETWORK_TYPE_EDGE
                    || mobileNetType == TelephonyManager.NETWORK_TYPE_GPRS
                    || mobileNetType == TelephonyManager.NETWORK_TYPE_CDMA) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 通过包名判断是否安装了某个app
     * @param context 上下文
     * @param packageName 包名
     * @return 是否已安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // 获取所有已安装程序的包信息
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                pName.add(packages.get(i).packageName);
            }
        }
        // A packageName not in the installed list, including null, gives false.
        return pName.contains(packageName);
    }

    /**
     * 版本名
     */
    public static String getVersionName(Context context) {
        // "4.1.0" is returned only if the package lookup fails. On success the text before the
        // first "_" is wrapped, so "4.2.1_beta" becomes "Android4.2.1V".
        String ret = "4.1.0";
        try {
            ret = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            ret = "Android" + (ret.indexOf("_") != -1 ? ret.substring(0, ret.indexOf("_")):ret) + "V";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 版本号
     */
    public static String getVersionCode(Context context) {
        // Falls back to "1" when the package lookup fails.
        int ret = 1;
        try {
            ret = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(ret);
    }

    /**
     * 生成分享图存放起来，分享时使用本地地址
     * @param context 上下文
     * @return 地址
     */
    public static String getShareLogoPath(Context context) {
        // 保存文件
        File file = new File(BonConstants.GALLELIO_DIR);
        // The logo is written only once and reused afterwards. The path is returned even if
        // writing failed.
        if (!file.exists()) {
            file.mkdirs();
        }
        File saveFile = new File(file, "share_logo.png");
        if (saveFile.exists()) {
            return saveFile.getAbsolutePath();
        } else {
            Bitmap imageBitmap = null;
            imageBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_logo);
            try {
                FileOutputStream fos = new FileOutputStream(saveFile);
                if (imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    fos.flush();
                }
                fos.close();
                if (imageBitmap != null && !imageBitmap.isRecycled()) {
                    imageBitmap.recycle();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return saveFile.getAbsolutePath();
        }
    }

    /**
     * 生成价格分享图存放起来，分享时使用本地地址
     * @param context 上下文
     * @return 地址
     */
    public static String getPriceShareLogoPath(Context context) {
        // 保存文件
        File file = new File(BonConstants.GALLELIO_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        File saveFile = new File(file, "price_share_logo.png");
        if (saveFile.exists()) {
            return saveFile.getAbsolutePath();
        } else {
            Bitmap imageBitmap = null;
            imageBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.price_share);
            try {
                FileOutputStream fos = new FileOutputStream(saveFile);
                if (imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    fos.flush();
                }
                fos.close();

                if (imageBitmap != null && !imageBitmap.isRecycled()) {
                    imageBitmap.recycle();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return saveFile.getAbsolutePath();
        }
    }

    /**
     * 添加快捷方式
     *
     * @param context 上下文
     */
    public static void addShortcut(Context context) {
        // Uses the launcher's install-shortcut broadcast. "duplicate" false asks the launcher not
        // to add a second icon with the same name.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        String title = context.getResources().getString(R.string.app_name);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        Parcelable icon = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context,
                R.drawable.ic_launcher));
        Intent intent1 = new Intent(Intent.ACTION_MAIN);
        intent1.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent1.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        intent1.addCategory(Intent.CATEGORY_LAUNCHER);
        intent1.setClass(context, MainActivity.class);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent1);
        context.sendBroadcast(shortcut);
    }

    /**
     * 删除桌面快捷方式
     *
     * @param context 上下文
     */
    public static void removeShortcut(Context context) {
        String title = context.getString(R.string.app_name);
        try {
            String sdkUrl = "content://com.android.launcher.settings/favorites?notify=true";
            // From SDK 8 the launcher2 provider is used. Rows are matched by the app name as
            // title.
            if (android.os.Build.VERSION.SDK_INT >= 8) {
                sdkUrl = "content://com.android.launcher2.settings/favorites?notify=true";
            }
            Uri uri = Uri.parse(sdkUrl);

            context.getContentResolver().delete(uri, "title=?", new String[] {
                title
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This second attempt targets the provider named after the running launcher process, for
        // launchers other than the stock one.
        try {
            String launcherProcessName = findLauncherProcess(context);
            if (!isNullOrEmpty(launcherProcessName)) {
                Uri uri = Uri.parse("content://" + launcherProcessName + ".settings/favorites?notify=true");
                context.getContentResolver().delete(uri, "title=?", new String[] {
                    title
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The title comes from the application label. If that lookup fails, the query runs with a null
     * title.
     */
    public static boolean isShortcutExists(Context context) {
        String title = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            title = pm.getApplicationLabel(applicationInfo).toString();
        } catch (Exception e) {
        }
        String content = "content://com.android.launcher.settings/favorites?notify=true";
        if (android.os.Build.VERSION.SDK_INT >= 8) {
            content = "content://com.android.launcher2.settings/favorites?notify=true";
        }
        Uri uri = Uri.parse(content);
        Cursor cursor = context.getContentResolver().query(uri, null, "title=?", new String[] {
            title
        }, null);
        if (cursor != null && cursor.getCount() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 反射方法来取得对应的状态栏高度
     *
     * @param context 上下文
     * @return 状态栏高度，获取失败为0
     */
    public static int getStatusBarHeight(Context context) {
        // Reads the internal status_bar_height dimension by reflection. Returns 0 if that field or
        // class is unavailable.
        int statusHeight = 0;
        try {
            Class<?> localClass = Class.forName("com.android.internal.R$dimen");
            Object localObject = localClass.newInstance();
            int resourceId = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());
            statusHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    /**
     * 运营商名称：中国联通、中国电信、中国移动
     *
     * @param context 上下文
     */
    public static String getCarrierName(Context context) {
        // The subscriber ID prefix is used first. Only when it is null does the SIM operator code
        // decide, and only if the SIM is ready. The listed codes map to the three names returned.
        // Anything else returns "未知".
        String str = "未知";
        try {
            TelephonyManager iphonesubinfo = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String ssubscriberId = iphonesubinfo.getSubscriberId();
            if (ssubscriberId == null) {
                boolean flag = TelephonyManager.SIM_STATE_READY == iphonesubinfo.getSimState();
                if (flag) {
                    String simOperator = iphonesubinfo.getSimOperator();
                    if (simOperator != null) {
                        if (simOperator.equals("46000") || simOperator.equals("46002") || simOperator.equals("46007")) {
                            return "中国移动";
                        } else if (simOperator.equals("46001")) {
                            return "中国联通";
                        } else if (simOperator.equals("46003")) {
                            return "中国电信";
                        }
                    }
                }
                return str;
            } else if (ssubscriberId.startsWith("46000") || ssubscriberId.startsWith("46002")
                    || ssubscriberId.startsWith("46007")) {
                str = "中国移动";
            } else if (ssubscriberId.startsWith("46001")) {
                str = "中国联通";
            } else if (ssubscriberId.startsWith("46003")) {
                str = "中国电信";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Returns the first process whose name contains both "launcher" and "android", or null if
     * there is none.
     */
    private static String findLauncherProcess(Context context) {
        ActivityManager mActivityManager = (ActivityManager)context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> mRunningProcess = mActivityManager.getRunningAppProcesses();
        String launcherProcessName = null;
        String creatureName = null;
        for (ActivityManager.RunningAppProcessInfo amPI : mRunningProcess) {
            // 进程名同时包含launcher和android
            creatureName = amPI.processName;
            if (creatureName.contains("launcher") && creatureName.contains("android")) {
                launcherProcessName = creatureName;
                break;
            }
        }
        return launcherProcessName;
    }

    /**
     * 网络类型 2G/3G/4G/wifi
     * @param context 上下文
     * @return 网络类型
     */
    public static String getNetworkType(Context context) {
        // Returns "wifi", "2G", "3G" or "4G". A mobile subtype not listed below gives null. No
        // network, or a type other than wifi or mobile, gives "unconnection".
        String netType = null;
        ConnectivityManager connectionManager = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            netType = "wifi";
        } else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            int subType = networkInfo.getSubtype();
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_EDGE: // 2G
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    netType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0: // 3G
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    netType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE: // 4G
                    netType = "4G";
                    break;
            }
        } else {
            netType = "unconnection";
        }
        return netType;
    }

    /**
     * 打开软件应用市场评论
     * @param context 上下文
     */
    public static void rateApp(Context context) {
        final String app_package = context.getPackageName();
        Uri uri = Uri.parse("market://details?id=" + app_package);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(goToMarket);
    }

    /**
     * path may be a short URL, the original long URL after a failure, or null when there was
     * nothing to shorten.
     */
    public interface UrlCallback {
        public void onResult(String path);
    }
}
