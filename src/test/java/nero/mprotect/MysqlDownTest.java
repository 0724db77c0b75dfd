package nero.mprotect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** With the database unreachable the plugin falls back to users.yml (its own JVM: UserManager is built once). */
class MysqlDownTest {
    @Test
    void unreachableDatabaseFallsBackToUsersYml() throws Exception {
        Run.clean();
        Run.config("enable: true", "database: jdbc:mysql://localhost:1/none");
        Run run = new Run();
        assertTrue(run.log().endsWith("All enablend and ready to work.\n"), run.log());
        run.type("join owner 10 64 10", "perm owner mprotect.user", "owner /rset");
        assertEquals("10.64.10", Run.users().getString("owner.homeCords", null));
        run.stop();
    }
}
