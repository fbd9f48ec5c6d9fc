/*
 * good() builds user details that pass both validateAddition and validateUpdate against the seeded
 * probe 511, role Tech511, login 511 and taken name taken511. Each fails() call breaks one field
 * of that baseline and asserts the error code thrown, so every code is tied to exactly that field.
 */
package com.me.ems.onpremise.uac.summaryserver.summary.api.validators;

import com.adventnet.db.api.RelationalAPI;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.onpremise.uac.api.v1.model.UserDetails;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.*;

class SSUserAccountValidatorImplTest {
    private final SSUserAccountValidatorImpl validator = new SSUserAccountValidatorImpl();

    private static UserDetails good() {
        UserDetails u = new UserDetails();
        u.setUserName("new511");
        u.setRoleName("Tech511");
        u.setEmailId("new511@x.org");
        u.setLoginId(511L);
        u.setProbeScope(1);
        u.setProbeIds(List.of(511L));
        return u;
    }

    /**
     * The addition flag picks which of the two validator methods is run.
     */
    private void fails(String code, Consumer<UserDetails> change, boolean addition) {
        UserDetails u = good();
        change.accept(u);
        APIException e = assertThrows(APIException.class, () -> {
            if (addition) validator.validateAddition(u); else validator.validateUpdate(u);
        });
        assertEquals(code, e.getErrorCode());
    }

    @Test
    void rules() throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            for (String sql : ("MERGE INTO ProbeDetails (PROBE_ID, PROBE_NAME) VALUES (511,'p511');"
                    + "MERGE INTO UMRole VALUES (511,'Tech511',FALSE),(512,'Admin512',TRUE);"
                    + "MERGE INTO AaaLogin VALUES (511,511,'taken511','-')").split(";")) {
                s.execute(sql);
            }
        }
        // The baseline must pass both methods, otherwise the failure codes below would prove
        // nothing.
        validator.validateAddition(good());
        validator.validateUpdate(good());
        fails("UAC101", u -> u.setUserName(null), true);
        fails("UAC102", u -> u.setRoleName(""), true);
        fails("UAC103", u -> u.setEmailId(null), true);
        // "TAKEN511" clashes with the seeded login taken511 even though the case differs.
        fails("UAC104", u -> u.setUserName("TAKEN511"), true);
        // No login 599 is seeded, so the update is refused.
        fails("UAC105", u -> u.setLoginId(599L), false);
        // Admin512 is the seeded role whose third column is TRUE, and assigning it on update is
        // rejected.
        fails("UAC106", u -> u.setRoleName("Admin512"), false);
        // Scope 1 passes in the baseline while scope 2 is refused.
        fails("UAC107", u -> u.setProbeScope(2), false);
        fails("UAC108", u -> u.setProbeIds(List.of()), true);
        // A single unknown id, 598, is enough to fail a list that also holds the valid 511.
        fails("UAC109", u -> u.setProbeIds(List.of(511L, 598L)), true);
        fails("UAC110", u -> u.setSdpUser(true), true);
    }
}
