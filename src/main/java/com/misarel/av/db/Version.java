/*
 * Maps one row of the ORMLite table "version" to a Java object, with a database-generated id and a
 * nullable version string.
 */
package com.misarel.av.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The signature database's version, kept in a single row by VersionDbHandler.
 */
@DatabaseTable(tableName = "version")
public class Version implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * ORMLite assigns this key on insert, so it stays null on a new object until the row is
     * created.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = VERSION_FIELD)
    private String version = null;

    /**
     * This is a compile-time constant, so the annotation above can use it although it is declared
     * later.
     */
    public static final String VERSION_FIELD = "version";

    /**
     * ORMLite needs this no-argument constructor to build objects from query results.
     */
    public Version() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
