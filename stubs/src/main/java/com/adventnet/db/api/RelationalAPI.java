/*
 * Every getConnection call opens a new H2 connection, and only the first runs the schema script.
 * executeQuery binds the SelectQuery's SQL parameters and rewraps unexpected exceptions as
 * SQLException.
 */
package com.adventnet.db.api;

import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.Persistence;
import com.me.devicemanagement.onpremise.tools.backuprestore.util.BackupRestoreUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's database access: an embedded H2 database under the server home
 * (BackupRestoreUtil.getDBHome()), whose tables (schema.sql) are made on the first connection.
 */
public class RelationalAPI {
    private static final RelationalAPI INSTANCE = new RelationalAPI();
    private boolean schemaChecked;

    public static RelationalAPI getInstance() {
        return INSTANCE;
    }

    public synchronized Connection getConnection() throws SQLException {
        String url = "jdbc:h2:" + BackupRestoreUtil.getDBHome() + "/ems;AUTO_SERVER=TRUE;DB_CLOSE_DELAY=-1";
        Connection connection = DriverManager.getConnection(url, "sa", "");
        if (!schemaChecked) {
            try (Statement statement = connection.createStatement()) {
                statement.execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
            }
            schemaChecked = true;
        }
        return connection;
    }

    public DataSet executeQuery(SelectQuery selectQuery, Connection connection) throws QueryConstructionException, SQLException {
        List<Object> params = new ArrayList<>();
        try {
            return new DataSet(Persistence.prepare(connection, selectQuery.toSQL(params), params).executeQuery());
        } catch (SQLException | QueryConstructionException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SQLException(ex);
        }
    }
}
