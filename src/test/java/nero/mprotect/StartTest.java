/*
 * Checks the plugin's own start and stop. A normal start logs its ready line, writes config.yml
 * and answers commands. A start without WorldGuard disables the plugin, and so does stopping the
 * server. Each test starts and stops its own server on a wiped plugin folder.
 */
package nero.mprotect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StartTest {
    @BeforeEach
    void clean() throws Exception {
        Run.clean();
    }

    @Test
    void startsWithItsCommandsAnswering() throws Exception {
        Run run = new Run();
        assertTrue(run.log().endsWith("[mProtect] Metrics loaded.\n[mProtect] All enablend and ready to work.\n"), run.log());
        assertTrue(Files.exists(Path.of("plugins/mProtect/config.yml")));
        String told = run.type("join owner 10 64 10", "perm owner mprotect.user", "owner /rset", "owner /rinfo");
        assertEquals("""
                [owner] [mProtect] Your protect is set.
                [owner] [mProtect] Home of owner
                [owner] [mProtect] You have no members.
                [owner] [mProtect] Bounds: (-2,54,-2) (22,93,22)
                """, told);
        run.stop();
    }

    /**
     * Without WorldGuard the plugin logs its disable, and the server turns /rinfo away as
     * belonging to a disabled plugin.
     */
    @Test
    void disablesItselfWithoutWorldGuard() throws Exception {
        Run run = new Run(false);
        assertTrue(run.log().endsWith("[mProtect] WorldGuard does not appear to be installed.\n[mProtect] Disabled\n"), run.log());
        assertEquals("[owner] /rinfo is not answered: its plugin is disabled.\n", run.type("join owner 10 64 10", "owner /rinfo"));
        run.stop();
    }

    /**
     * Stopping the server must run the plugin's disable and leave it marked disabled.
     */
    @Test
    void stopRunsOnDisable() throws Exception {
        Run run = new Run();
        run.stop();
        assertTrue(run.log().endsWith("[mProtect] Disabled\n"), run.log());
        assertFalse(run.console.server.getPluginManager().isPluginEnabled(run.console.plugin));
    }
}
