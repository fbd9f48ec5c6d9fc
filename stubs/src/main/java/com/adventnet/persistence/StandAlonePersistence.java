package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.Statement;

/**
 * Stand-in for the platform's persistence of the command-line tools: opens the server's database
 * (creating its tables when it lacks them) and closes it again.
 */
public class StandAlonePersistence {

    public void startServer() throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            connection.isValid(0);
        }
    }

    public void stopDB() {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             Statement statement = connection.createStatement()) {
            statement.execute("SHUTDOWN");
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(StandAlonePersistence.class.getName()).log(java.util.logging.Level.WARNING, "Database not closed", ex);
        }
    }
}
