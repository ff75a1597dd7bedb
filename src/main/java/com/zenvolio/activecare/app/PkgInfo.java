/*
 * Serializable holder for the state of a software update: client version, status code, failure
 * code, package size, description and the date of the last update. The fields start at the
 * no-history status and UNKNOWN (-1) codes, so an object that was never filled reports that no
 * update has been recorded. setPackageInfo replaces all six values at once, and the single setters
 * adjust status, failure code, size and version afterwards.
 */
package com.zenvolio.activecare.app;

import java.io.Serializable;
import java.util.Date;

public class PkgInfo  implements Serializable {
    private static final String LOG_TAG = "PkgInfo";
    
    public static final int SW_UPDATE_STATUS_SUCCESS = 1;
    public static final int SW_UPDATE_STATUS_FAIL = 2;
    public static final int SW_UPDATE_STATUS_PENDING = 3;
    public static final int SW_UPDATE_STATUS_NOHISTORY = 4;
    public static final int UNKNOWN = -1;

    /**
     * Derived from the hash of a fixed string, so it stays the same across builds as long as that
     * string is unchanged; changing it makes previously serialized objects unreadable.
     */
    public static final long serialVersionUID = ("*$0com.zenvolio.activecare.app.PkgInfo0$*").hashCode();
    
    /**
     * Stays at the no-history status until setPackageInfo or setUpdateStatus runs; callers compare
     * it against the SW_UPDATE_STATUS_ constants.
     */
    int updateStatus = SW_UPDATE_STATUS_NOHISTORY;
    int updateFailureCode = UNKNOWN;
    int updatePkgSize = UNKNOWN;
    String clientVersion = null;
    String pkgDescription = null;
    Date lastUpdateDate = null;
    
    public void setPackageInfo(String clientVersion, int updateStatus,
    		Date lastUpdateDate, int updateFailureCode, String
            pkgDescription, int updatePkgSize) {
        this.clientVersion = clientVersion;
        this.updateStatus = updateStatus;
        this.lastUpdateDate = lastUpdateDate;
        this.updateFailureCode = updateFailureCode;
        this.pkgDescription = pkgDescription;
        this.updatePkgSize = updatePkgSize;
    }

    @Override
    public String toString() {
        // updatePkgSize is not included in this text.
        String retStr = "clientVersion :" + clientVersion + "\nupdateStatus :" + updateStatus +
        		"\nlastUpdateDate :" + lastUpdateDate +
        		"\nupdateFailureCode :" + updateFailureCode + "\npkgDescription :" + pkgDescription +"\n";

        return retStr;
    }

    public String getPkgDescription() {
        return pkgDescription;
    }

    public int getUpdateStatus() {
        return updateStatus;
    }
    public int getUpdateFailureCode() {
        return updateFailureCode;
    }
    public void setUpdateStatus(int aUpdateStatus) {
        updateStatus = aUpdateStatus;
    }
    public void setUpdateFailureCode(int aUpdateFailureCode) {
        updateFailureCode = aUpdateFailureCode;
    }

	public int getUpdatePkgSize() {
		return updatePkgSize;
	}
	public void setUpdatePkgSize(int aUpdatePkgSize) {
		this.updatePkgSize = aUpdatePkgSize;
	}

    public String getClientVersion() {
        return clientVersion;
    }
    
    public void setClientVersion(String version) {
        this.clientVersion = version;
    }
    
    /**
     * Returns the stored Date itself, so a caller that mutates it also changes this object's
     * state.
     */
    public Date getUpdateDate() {
        return lastUpdateDate;
    }
}
