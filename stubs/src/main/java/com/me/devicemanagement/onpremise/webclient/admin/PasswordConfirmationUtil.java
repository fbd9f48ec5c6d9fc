package com.me.devicemanagement.onpremise.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the platform's password check of local accounts and, in place of the directory
 * server, of domain accounts: the SHA-256 of the password (lower-case hex) must equal AaaPassword.PASSWORD.
 */
public class PasswordConfirmationUtil {
    private static final Logger LOGGER = Logger.getLogger(PasswordConfirmationUtil.class.getName());

    public boolean validateDCUser(String userName, String password) {
        return validateADUser(userName, "-", password);
    }

    public boolean validateADUser(String userName, String domainName, String password) {
        try {
            Long loginId = DMUserHandler.getLoginIdForUser(userName, domainName);
            if (loginId == null) {
                return false;
            }
            SelectQuery sq = new SelectQueryImpl(new Table("AaaPassword"));
            sq.addSelectColumn(new Column("AaaPassword", "*"));
            sq.setCriteria(new Criteria(new Column("AaaPassword", "LOGIN_ID"), loginId, 0));
            DataObject dataObject = SyMUtil.getPersistence().get(sq);
            String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
            return dataObject.containsTable("AaaPassword")
                    && hash.equals(dataObject.getFirstRow("AaaPassword").get("PASSWORD"));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot check the password of " + userName, e);
            return false;
        }
    }
}
