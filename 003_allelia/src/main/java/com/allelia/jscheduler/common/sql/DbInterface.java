/*
 * Holds one database driver entry as a BusinessObject: an identifier, a name, a driver path and a
 * driver class name. The getters turn unset text fields into empty strings, while equals, hashCode
 * and clone read the raw fields.
 */
package com.allelia.jscheduler.common.sql;

import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.util.BusinessObjectUtils;

public class DbInterface implements BusinessObject {
    public static final String STRING_ARRAY_DELIMITER = "\0";

    /**
     * Property names in the order getPropertyNames reports them. Every caller receives this same
     * static array.
     */
    private static String[] propertyNames = {"name", "driverPath", "driverClassName"};

    private JID id;
    private String name;
    private String driverPath;
    private String driverClassName;

    public String[] getPropertyNames() {
        return propertyNames;
    }

    /**
     * @see BusinessObject
     */
    public int getObjectType() {
        return DB_INTERFACE_TYPE;
    }

    /**
     * @see BusinessObject
     */
    public JID getId() {
        return id;
    }

    public void setId(JID id) {
        this.id = id;
    }

    public String getName() {
        // A null name is returned as an empty string, as are a null driverPath and
        // driverClassName, so these getters never return null. equals and hashCode still see the
        // raw null.
        if (name == null) {
            return "";
        } else {
            return name;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDriverPath() {
        if (driverPath == null) {
            return "";
        } else {
            return driverPath;
        }
    }

    public void setDriverPath(String driverPath) {
        this.driverPath = driverPath;
    }

    public String getDriverClassName() {
        if (driverClassName == null) {
            return "";
        } else {
            return driverClassName;
        }
    }

    public void setDriverClassName(String driverClassName) {
        this.driverClassName = driverClassName;
    }

    /**
     * Compares driverPath, id and name only, so two entries that differ only in driverClassName
     * compare equal. A null field matches only a null field.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DbInterface)) {
            return false;
        }

        final DbInterface di = (DbInterface) o;

        if (driverPath != null ? !driverPath.equals(di.driverPath) : di.driverPath != null) {
            return false;
        }
        if (id != null ? !id.equals(di.id) : di.id != null) {
            return false;
        }
        if (name != null ? !name.equals(di.name) : di.name != null) {
            return false;
        }

        return true;
    }

    /**
     * Uses the same three fields as equals, in the order id, name, driverPath, with multiplier 29,
     * so equal objects hash alike. A null field adds 0, so an entry with all three fields null
     * hashes to 0.
     */
    public int hashCode() {
        int result;
        result = (id != null ? id.hashCode() : 0);
        result = 29 * result + (name != null ? name.hashCode() : 0);
        result = 29 * result + (driverPath != null ? driverPath.hashCode() : 0);
        return result;
    }

    public String toString() {
        return BusinessObjectUtils.objToString(this);
    }

    /**
     * Copies the three text fields but not the id. The copy has a null id, so it does not equal a
     * source whose id is set.
     */
    public Object clone() {
        DbInterface di = new DbInterface();
        di.setName(name);
        di.setDriverPath(driverPath);
        di.setDriverClassName(driverClassName);

        return di;
    }
}
