/*
 * Holds a database connection profile as a BusinessObject: an identifier, a name, a URL, a user
 * name, a password and an auto-commit flag. The password is stored either as given or encrypted
 * through StringUtil, and the passwordEncrypted flag records which. getPasswordWithEncryption
 * reads that flag to decide whether to decrypt. Encoding failures during encryption or decryption
 * are logged and not thrown. equals, hashCode and clone work on the stored password text, which
 * may be encrypted.
 */
package com.allelia.jscheduler.common.sql;

import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.util.BusinessObjectUtils;
import com.allelia.jscheduler.common.util.StringUtil;

import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

public class DbProfile implements BusinessObject {
    private static Logger log = Logger.getLogger(DbProfile.class);

    /**
     * Holds six names. The trailing comma is legal Java and adds no element.
     */
    private static String[] propertyNames = {
            "name", "databaseUrl", "username", "password", "passwordEncrypted", "autoCommit",
    };

    private JID id;
    private String name = null;
    private String databaseUrl = null;
    private String username = null;
    private String password = null;
    /**
     * A new profile starts with a plain (unencrypted) password and with auto-commit on.
     */
    private boolean passwordEncrypted = false;
    private boolean autoCommit = true;

    public String[] getPropertyNames() {
        return propertyNames;
    }

    /**
     * @see BusinessObject
     */
    public int getObjectType() {
        return DB_PROFILE_TYPE;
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
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDatabaseUrl() {
        return databaseUrl;
    }

    public void setDatabaseUrl(String databaseUrl) {
        this.databaseUrl = databaseUrl;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returns the stored text, which is ciphertext when passwordEncrypted is true.
     * getPasswordWithEncryption returns the plain value.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Sets the flag to true before anything else, even when password is null; in that case the
     * stored password becomes null. If encryption throws, the error is logged, the earlier
     * password stays in place and the flag remains true.
     */
    public void setPasswordWithEncryption(String password) {
        passwordEncrypted = true;
        if (password != null) {
            try {
                this.password = StringUtil.encryptValue(password);
            } catch (UnsupportedEncodingException uee) {
                log.error("", uee);
            }
        } else
            this.password = null;
    }

    /**
     * Decrypts only when a password is present and the flag is set. Otherwise it returns the
     * stored text unchanged, including null. If decryption fails, the error is logged and the
     * stored text is returned as it is.
     */
    public String getPasswordWithEncryption() {
        String decryptedPwd = password;
        if ((password != null) && passwordEncrypted) {
            try {
                decryptedPwd = StringUtil.decryptValue(password);
            } catch (UnsupportedEncodingException uee) {
                log.error("", uee);
            }
        }
        return decryptedPwd;
    }

    public boolean isAutoCommit() {
        return autoCommit;
    }

    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
    }

    public boolean isPasswordEncrypted() {
        return passwordEncrypted;
    }

    /**
     * Changes only the flag, not the stored password, so the flag must match how the password was
     * stored.
     */
    public void setPasswordEncrypted(boolean b) {
        passwordEncrypted = b;
    }

    /**
     * Compares autoCommit, databaseUrl, id, name, password and username. passwordEncrypted is not
     * compared, so two profiles with the same stored text and different flags compare equal.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DbProfile)) {
            return false;
        }

        final DbProfile profile = (DbProfile) o;

        if (autoCommit != profile.autoCommit) {
            return false;
        }
        if (databaseUrl != null ? !databaseUrl.equals(profile.databaseUrl) : profile.databaseUrl != null) {
            return false;
        }
        if (id != null ? !id.equals(profile.id) : profile.id != null) {
            return false;
        }
        if (name != null ? !name.equals(profile.name) : profile.name != null) {
            return false;
        }
        if (password != null ? !password.equals(profile.password) : profile.password != null) {
            return false;
        }
        if (username != null ? !username.equals(profile.username) : profile.username != null) {
            return false;
        }

        return true;
    }

    /**
     * Uses the same fields as equals with multiplier 29. Null fields add 0, and autoCommit adds 1
     * when true and 0 when false.
     */
    public int hashCode() {
        int result;
        result = (id != null ? id.hashCode() : 0);
        result = 29 * result + (name != null ? name.hashCode() : 0);
        result = 29 * result + (databaseUrl != null ? databaseUrl.hashCode() : 0);
        result = 29 * result + (username != null ? username.hashCode() : 0);
        result = 29 * result + (password != null ? password.hashCode() : 0);
        result = 29 * result + (autoCommit ? 1 : 0);
        return result;
    }

    public String toString() {
        return BusinessObjectUtils.objToString(this);
    }

    /**
     * Copies every field except id. The flag is copied together with the stored password, so the
     * copy decrypts the same way. The copy has a null id.
     */
    public Object clone() {
        DbProfile profile = new DbProfile();
        profile.setName(name);
        profile.setDatabaseUrl(databaseUrl);
        profile.setUsername(username);
        profile.setPassword(password);
        profile.setPasswordEncrypted(passwordEncrypted);
        profile.setAutoCommit(autoCommit);
        return profile;
    }
}
