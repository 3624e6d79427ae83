/*
 * Appends timestamped text entries to tmplog/log.txt under external storage. It does this through
 * one lazily created shared instance whose logOpen flag gates every write, and I/O errors are
 * printed and never reach the caller.
 */
package cn.sharesdk.onekeyshare;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class LogHelper {
	
	private boolean logOpen = true;
	
	private static LogHelper instance;
	
	
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static LogHelper getInstance(){
		if(instance == null){
			instance = new LogHelper();
		}
		return instance;
	}
	
	public void addLog(String str){
		if(logOpen){
			File dirs = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tmplog");
			FileOutputStream fos = null;
			try {
				if(dirs != null && !dirs.exists()){
					dirs.mkdirs();
				}
				// Opens in append mode, so entries from every call and every run accumulate in one
				// file.
				fos = new FileOutputStream(new File(dirs,"log.txt"),true);
				fos.write(("\r\n\r\n-----------------------------------" + new Date().toLocaleString() + "\r\n " + str).getBytes("UTF-8"));
				fos.write("\r\n".getBytes("UTF-8"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				if(fos != null){
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
}
