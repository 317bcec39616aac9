/*
 * ORMLite-mapped row of the virus table, describing one known bad app by app name, package name,
 * signature and description. The column name constants are the same strings used in queries, such
 * as the signature lookup in the handler, so renaming a column must keep them in step.
 */
package com.misarel.av.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "virus")
public class Virus implements Serializable {

    /**
     * Virus is Serializable, so this fixed id keeps serialized copies readable across changes to
     * the class.
     */
    private static final long serialVersionUID = -2259741514236216662L;

    /**
     * Filled in by the database on create, and stays null for an object that has never been saved.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = APK_NAME_FIELD)
    private String apkName = null;

    @DatabaseField(columnName = PKG_NAME_FIELD)
    private String pkgName = null;

    @DatabaseField(columnName = PKG_SIGN_FIELD)
    private String pkgSign = null;

    @DatabaseField(columnName = PKG_DESC_FIELD)
    private String pkgDesc = null;

    public static final String APK_NAME_FIELD = "apk_name";

    public static final String PKG_NAME_FIELD = "pkg_name";

    public static final String PKG_SIGN_FIELD = "pkg_sign";

    public static final String PKG_DESC_FIELD = "pkg_desc";

    /**
     * This no-argument constructor lets ORMLite build instances when it reads rows.
     */
    public Virus() {
    }

    public Virus(String apkName, String pkgName, String pkgSign, String pkgDesc) {
        this.apkName = apkName;
        this.pkgName = pkgName;
        this.pkgSign = pkgSign;
        this.pkgDesc = pkgDesc;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPkgSign() {
        return pkgSign;
    }

    public void setPkgSign(String pkgSign) {
        this.pkgSign = pkgSign;
    }

    public String getPkgDesc() {
        return pkgDesc;
    }

    public void setPkgDesc(String pkgDesc) {
        this.pkgDesc = pkgDesc;
    }
}
