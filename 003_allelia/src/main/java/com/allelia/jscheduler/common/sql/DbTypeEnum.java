/*
 * Defines a fixed set of database type constants, each built once with a display name through the
 * Enum base class.
 */
package com.allelia.jscheduler.common.sql;

public class DbTypeEnum extends com.allelia.jscheduler.common.util.Enum {
    public static final DbTypeEnum Undefined = new DbTypeEnum("Undefined");
    public static final DbTypeEnum MSSQL = new DbTypeEnum("SQLServer");
    public static final DbTypeEnum MySQL = new DbTypeEnum("MySQL");
    public static final DbTypeEnum Oracle = new DbTypeEnum("Oracle");
    public static final DbTypeEnum Sybase = new DbTypeEnum("Sybase");
    public static final DbTypeEnum DB2 = new DbTypeEnum("DB2");

    private DbTypeEnum(String nameString) { super(nameString); }

    /**
     * On deserialization, swaps the read instance for the constant with the same ordinal, so
     * comparisons by identity still hold.
     */
    private Object readResolve() { return valueOf(DbTypeEnum.class, getOrdinal()); }

    /**
     * The std serial ver uid.
     */
    private static final long serialVersionUID = -2441456295322891173L;

}
