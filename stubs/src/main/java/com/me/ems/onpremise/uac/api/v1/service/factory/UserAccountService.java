package com.me.ems.onpremise.uac.api.v1.service.factory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.common.api.utils.APIException;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's user account service: the password reset request of a login, from
 * the table PasswordResetRequest.
 */
public class UserAccountService {
    public Map<String, Object> getTokenDetails(Long loginId) throws APIException {
        SelectQuery sq = new SelectQueryImpl(new Table("PasswordResetRequest"));
        sq.addSelectColumn(new Column("PasswordResetRequest", "*"));
        sq.setCriteria(new Criteria(new Column("PasswordResetRequest", "LOGIN_ID"), loginId, 0));
        Row row;
        try {
            DataObject dataObject = SyMUtil.getPersistence().get(sq);
            row = dataObject.containsTable("PasswordResetRequest") ? dataObject.getFirstRow("PasswordResetRequest") : null;
        } catch (DataAccessException e) {
            throw new APIException("GENERIC0005", "Cannot read the reset request of login " + loginId + ": " + e);
        }
        if (row == null) {
            throw new APIException("UAC017", "No reset request for login " + loginId);
        }
        if ((Long) row.get("EXPIRY_TIME") < System.currentTimeMillis()) {
            throw new APIException("UAC011", "The reset request of login " + loginId + " has expired");
        }
        Map<String, Object> tokenDetails = new HashMap<>();
        tokenDetails.put("token", row.get("TOKEN"));
        return tokenDetails;
    }
}
