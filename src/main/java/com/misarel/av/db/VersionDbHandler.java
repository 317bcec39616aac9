/*
 * Reads and writes a single version string kept in the first row of the version table. Each call
 * opens its own database helper and closes it in finally, so no connection outlives a call. Errors
 * are printed and swallowed.
 */
package com.misarel.av.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.util.List;

public class VersionDbHandler {
    private Context mContext;
	
	public VersionDbHandler(Context ctx) {
		this.mContext=ctx;
	}
	
	
	/**
	 * Returns the first row's version, or the default version when the table is empty or any error
	 * occurs.
	 */
	public String getVersion(){
	    
        AvDatabaseHelper dbHelper = new AvDatabaseHelper(mContext);
        try {
            Dao<Version, Integer> versionDao = dbHelper.getVersionDao();
            List<Version> list = versionDao.queryForAll();
            if(list == null || list.size()==0){
                //数据库找不到则返回默认
                return DefaultVirusDb.defaultVirusVersion;
            }
            Version v = list.get(0);
            return v.getVersion();
        } catch (Exception ex) {
            ex.printStackTrace();
            return DefaultVirusDb.defaultVirusVersion;
        } finally {
            dbHelper.close();
        }
	}
	
	
	   public void updateVersion(String version) {
	        AvDatabaseHelper dbHelper = new AvDatabaseHelper(mContext);
	        try {
	            Dao<Version, Integer> versionDao = dbHelper.getVersionDao();
	            List<Version> vList = versionDao.queryForAll();
	            // With no row yet, a new one is created; otherwise only the first row is
	            // rewritten, so the table keeps a single meaningful row.
	            if(vList==null || vList.size()==0){
	                //数据库找不到则新增
	                Version v = new Version();
	                v.setVersion(version);
	                versionDao.create(v);
	            }
	            else{
	                Version v = vList.get(0);
	                v.setVersion(version);
	                versionDao.update(v);
	            }
	        } catch (Exception ex) {
	            ex.printStackTrace();
	            
	        } finally {
	            dbHelper.close();
	        }
 
	    }
}
