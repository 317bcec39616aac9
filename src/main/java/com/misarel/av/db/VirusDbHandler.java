/*
 * Reads and writes virus rows. Every method builds a fresh database helper, does one unit of work
 * through the virus DAO and closes the helper. Errors are printed rather than thrown, so callers
 * see null, 0 or nothing instead of an exception. Rows are treated as unique by signature: an
 * insert first looks for a row with the same signature and updates it if one is found.
 */
package com.misarel.av.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.List;

public class VirusDbHandler {

    private Context mContext;

    public VirusDbHandler(Context ctx) {
        this.mContext = ctx;
    }

    /**
     * 获取所有病毒列表
     */
    public List<Virus> getAllVirus() {
        AvDatabaseHelper dbHelper = new AvDatabaseHelper(mContext);
        try {
            Dao<Virus, Integer> virusDao = dbHelper.getVirusDao();

            List<Virus> list = virusDao.queryForAll();
            return list;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Null, not an empty list, signals a failure, so callers must check for it.
            return null;
        } finally {
            dbHelper.close();
        }
    }

    /**
     * 按签名新增或更新病毒记录
     * 
     * @param apkName 应用名
     * @param pkgName 包名
     * @param pkgSign 签名
     * @param pkgDesc 描述
     */
    public void UpdateVirusLog(String apkName, String pkgName, String pkgSign, String pkgDesc) {
        AvDatabaseHelper dbHelper = new AvDatabaseHelper(mContext);
        try {
            Dao<Virus, Integer> virusDao = dbHelper.getVirusDao();
            QueryBuilder<Virus, Integer> queryBuilder = virusDao.queryBuilder();
            Where<Virus, Integer> where = queryBuilder.where();
            where.eq(Virus.PKG_SIGN_FIELD, pkgSign);
            PreparedQuery<Virus> preparedQuery = queryBuilder.prepare();
            // 判断是否已经存在
            List<Virus> vlist = virusDao.query(preparedQuery);
            Virus log;
            // Only the first signature match is updated, and any other rows with the same
            // signature are left as they are.
            if (vlist != null && vlist.size() != 0) {
                // 存在则更新
                log = vlist.get(0);
                log.setApkName(apkName);
                log.setPkgName(pkgName);
                log.setPkgDesc(pkgDesc);
                log.setPkgSign(pkgSign);
                virusDao.update(log);

            }
            else {
                // 不存则新增
                log = new Virus();
                log.setApkName(apkName);
                log.setPkgName(pkgName);
                log.setPkgDesc(pkgDesc);
                log.setPkgSign(pkgSign);
                virusDao.create(log);
            }

            dbHelper.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public int getVirusCount() {
        AvDatabaseHelper dbHelper = new AvDatabaseHelper(mContext);
        try {
            Dao<Virus, Integer> virusDao = dbHelper.getVirusDao();
            // count(*) comes back as text in the first column of the only row and is parsed below;
            // for an empty table that text is "0".
            String sql = "select count(*) from virus;";
            Log.e("xxxxxxxx", "select count is :" + sql);
            GenericRawResults<String[]> rawResults = virusDao.queryRaw(sql);

            List<String[]> results = rawResults.getResults();
            String[] resultArray = results.get(0);
            System.out.println("Account-id 10 has " + resultArray[0] + " orders");

            return Integer.parseInt(resultArray[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
            // An error reads as zero rows, which the seeding code treats as an empty table.
            return 0;
        } finally {
            // Closing is wrapped separately so that a close failure cannot replace the returned
            // count.
            try {
                dbHelper.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

}
