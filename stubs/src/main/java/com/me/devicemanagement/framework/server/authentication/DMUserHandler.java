/*
 * Keeps the caller's login id per thread and answers lookups by querying tables through SyMUtil's
 * persistence, selecting every column. A single-value lookup returns the column of the first row
 * read, or null when no row matches or the read fails; failures are logged as warnings.
 * getRoleForUser inner-joins UsersRoleMapping to UMRole, and getAdminRoles returns admin role
 * names ordered by role id.
 */
package com.me.devicemanagement.framework.server.authentication;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the platform's user handler: answers logins, users and roles from the tables
 * AaaLogin, UsersRoleMapping and UMRole (a null domain is a local account, stored as "-"), and
 * holds the calling user of the current thread.
 */
public class DMUserHandler {
    private static final Logger LOGGER = Logger.getLogger(DMUserHandler.class.getName());
    private static final ThreadLocal<Long> LOGIN_ID = new ThreadLocal<>();

    public static void setLoginId(Long loginId) {
        LOGIN_ID.set(loginId);
    }

    public static Long getLoginId() {
        return LOGIN_ID.get();
    }

    public static boolean isUserAccountAvailable(String userName, String domainName) {
        return getLoginIdForUser(userName, domainName) != null;
    }

    public static Long getLoginIdForUser(String userName, String domainName) {
        Criteria criteria = new Criteria(new Column("AaaLogin", "NAME"), userName, 0, false)
                .and(new Criteria(new Column("AaaLogin", "DOMAINNAME"), domainName == null ? "-" : domainName, 0, false));
        return (Long) value(query("AaaLogin", criteria), "AaaLogin", "LOGIN_ID");
    }

    public static Long getUserID(Long loginId) {
        return (Long) loginValue(loginId, "USER_ID");
    }

    public static String getUserName(Long loginId) {
        return (String) loginValue(loginId, "NAME");
    }

    public static String getDomainName(Long loginId) {
        return (String) loginValue(loginId, "DOMAINNAME");
    }

    public static String getRoleForUser(Long loginId) {
        SelectQuery sq = query("UMRole", new Criteria(new Column("UsersRoleMapping", "LOGIN_ID"), loginId, 0));
        sq.addJoin(new Join("UMRole", "UsersRoleMapping", new String[]{"UM_ROLE_ID"}, new String[]{"UM_ROLE_ID"}, 2));
        return (String) value(sq, "UMRole", "UM_ROLE_NAME");
    }

    public static List<String> getAdminRoles() {
        SelectQuery sq = query("UMRole", new Criteria(new Column("UMRole", "IS_ADMIN"), true, 0));
        sq.addSortColumn(new Column("UMRole", "UM_ROLE_ID"));
        List<String> roles = new ArrayList<>();
        for (Row row : rows(sq, "UMRole")) {
            roles.add((String) row.get("UM_ROLE_NAME"));
        }
        return roles;
    }

    private static Object loginValue(Long loginId, String column) {
        return value(query("AaaLogin", new Criteria(new Column("AaaLogin", "LOGIN_ID"), loginId, 0)), "AaaLogin", column);
    }

    private static SelectQuery query(String table, Criteria criteria) {
        SelectQuery sq = new SelectQueryImpl(new Table(table));
        sq.addSelectColumn(new Column(table, "*"));
        sq.setCriteria(criteria);
        return sq;
    }

    private static Object value(SelectQuery sq, String table, String column) {
        List<Row> rows = rows(sq, table);
        return rows.isEmpty() ? null : rows.get(0).get(column);
    }

    private static List<Row> rows(SelectQuery sq, String table) {
        List<Row> rows = new ArrayList<>();
        try {
            DataObject dataObject = SyMUtil.getPersistence().get(sq);
            if (dataObject.containsTable(table)) {
                dataObject.getRows(table).forEachRemaining(rows::add);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read " + table, e);
        }
        return rows;
    }
}
