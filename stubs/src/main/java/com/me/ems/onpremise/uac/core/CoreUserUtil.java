package com.me.ems.onpremise.uac.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.util.SyMUtil;

/**
 * Stand-in for the platform's user details: the AaaContactInfo row of a login's user.
 */
public class CoreUserUtil {
    public static DataObject getUserDetails(Long loginId) throws DataAccessException {
        SelectQuery sq = new SelectQueryImpl(new Table("AaaContactInfo"));
        sq.addJoin(new Join("AaaContactInfo", "AaaLogin", new String[]{"USER_ID"}, new String[]{"USER_ID"}, 2));
        sq.addSelectColumn(new Column("AaaContactInfo", "*"));
        sq.setCriteria(new Criteria(new Column("AaaLogin", "LOGIN_ID"), loginId, 0));
        return SyMUtil.getPersistence().get(sq);
    }
}
