/*
 * Runs the plugin against a real MySQL database and reads its table through plain JDBC. It checks
 * that player records land there, that no users.yml is written, and that no connections stay open
 * after commands.
 */
package nero.mprotect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import org.junit.jupiter.api.Test;

/** Records in MySQL: the database .ci/run makes (README, MySQL), reached through config.yml. */
class MysqlTest {
    static final String DATABASE = "jdbc:mysql://localhost:3306/mprotect_test";

    @Test
    void recordsAreRowsOfTheTableThePluginCreates() throws Exception {
        // The test's own connection stays open through the checks, which is why the process count
        // expected below is 1. The table is dropped first so the plugin has to create it.
        try (Connection db = DriverManager.getConnection(DATABASE, "mprotect", "mprotect")) {
            db.createStatement().execute("DROP TABLE IF EXISTS mprotect");
            Run.clean();
            Run.config("enable: true", "user: mprotect", "pass: mprotect", "database: " + DATABASE);
            Run run = new Run();
            run.type("join owner 10 64 10", "join friend 40 64 40", "perm owner mprotect.user", "perm owner mprotect.admin",
                    "owner /rset", "owner /radd friend");
            // The friend never set a home, so its row holds all-zero centre and sizes beside
            // memberIn 1.
            ResultSet rows = db.createStatement().executeQuery("SELECT name, memberIn, homeCords, homeSize FROM mprotect ORDER BY name");
            assertTrue(rows.next());
            assertEquals("friend 1 0.0.0 0.0.0.0.0.0", rows.getString(1) + " " + rows.getInt(2) + " " + rows.getString(3) + " " + rows.getString(4));
            assertTrue(rows.next());
            assertEquals("owner 0 10.64.10 12.12.12.12.29.10", rows.getString(1) + " " + rows.getInt(2) + " " + rows.getString(3) + " " + rows.getString(4));
            assertFalse(rows.next());
            // each call closes its connections: only this test's own is left
            ResultSet open = db.createStatement().executeQuery("SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE USER = 'mprotect'");
            assertTrue(open.next());
            assertEquals(1, open.getInt(1));
            // The owner has the admin node, so it can read the friend's record back through the
            // plugin, and that record must come from the database.
            assertTrue(run.type("owner /mprotect user friend").endsWith("[owner] [mProtect] Member in: 1\n"));
            assertFalse(Files.exists(Path.of("plugins/mProtect/users.yml")));
            run.stop();
        }
    }
}
