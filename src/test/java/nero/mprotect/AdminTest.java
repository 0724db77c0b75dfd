/*
 * Drives moderator chat and the admin command on a server started fresh for every test: the plugin
 * folder is wiped, three players join at fixed spots, they get permission nodes, and commands are
 * typed as those players. Results are checked on the exact lines the players are told. Where
 * records matter, users.yml and log.txt are also read back from disk after the commands.
 */
package nero.mprotect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /mc and /mprotect: info, reload, user, home, city, isCity and isPremium. */
class AdminTest {
    private Run run;

    /**
     * The admin gets the admin and moderator nodes, the mayor the moderator and user nodes, and
     * the guest none, so the guest is the case without any node. The mayor stands at 100 64 100,
     * which the protect tests below use as their centre.
     */
    @BeforeEach
    void start() throws Exception {
        Run.clean();
        run = new Run();
        run.type("join admin 0 64 0", "join mayor 100 64 100", "join guest 300 64 300", "perm admin mprotect.admin",
                "perm admin mprotect.mod", "perm mayor mprotect.mod", "perm mayor mprotect.user");
    }

    @AfterEach
    void stop() {
        run.stop();
    }

    /**
     * Only the admin and the mayor hold the moderator node, so the guest's absence from the output
     * is the point. The \s keeps the trailing space of the chat line, which a text block would
     * otherwise strip, and the log line must end with that same space.
     */
    @Test
    void mcReachesEveryOnlineModeratorAlone() throws Exception {
        assertEquals("""
                [admin] [mProtect] [ModChat] mayor: hello all\s
                [mayor] [mProtect] [ModChat] mayor: hello all\s
                """, run.type("mayor /mc hello all"));
        assertTrue(Run.file("plugins/mProtect/log.txt").endsWith("] mayor: hello all \n"));
    }

    @Test
    void mcIsRefusedWithoutNodeOrMessage() {
        assertEquals("""
                [guest] [mProtect] You do not have permission to do that.
                [mayor] [mProtect] The message is empty.
                """, run.type("guest /mc hi", "mayor /mc"));
    }

    @Test
    void mprotectShowsPluginYml() {
        assertEquals("""
                [admin] [mProtect] mProtect version 1.0
                [admin] [mProtect] Website: https://example.org/mProtect
                [admin] [mProtect] Author: nero
                """, run.type("admin /mprotect"));
    }

    /**
     * Flips modchat in the file on disk, so /mc is refused only if the reload really reads
     * config.yml again instead of keeping the values read at start.
     */
    @Test
    void reloadTakesUpEditedConfig() throws Exception {
        Path config = Path.of("plugins/mProtect/config.yml");
        Files.writeString(config, Files.readString(config).replace("modchat: true", "modchat: false"));
        assertEquals("""
                [admin] [mProtect] Config reloaded.
                [admin] [mProtect] Language reloaded.
                [mayor] [mProtect] This module is turned off.
                """, run.type("admin /mprotect reload", "mayor /mc hi"));
    }

    /**
     * The guest is made premium with six sizes and added to the mayor's home, so the record shows
     * premium yes, those sizes as typed and a member count of 1.
     */
    @Test
    void userShowsTheRecord() {
        run.type("mayor /rset", "mayor /radd guest", "admin /mprotect isPremium guest 1 2 3 4 5 6");
        assertEquals("""
                [admin] [mProtect] guest
                [admin] [mProtect] City: no
                [admin] [mProtect] Premium: yes
                [admin] [mProtect] Premium home max size: 1 2 3 4 5 6
                [admin] [mProtect] Member in: 1
                """, run.type("admin /mprotect user guest"));
    }

    /**
     * The home reports its stored default sizes, 12 12 12 12 29 10, even though a member grew its
     * bounds. The city, set with no sizes, takes the city max sizes granted just before.
     */
    @Test
    void homeAndCityShowTheProtects() {
        run.type("admin /mprotect isCity mayor 20 20 20 20 10 5", "mayor /rset", "mayor /radd guest", "mayor /rset city");
        assertEquals("""
                [admin] [mProtect] Standard home
                [admin] [mProtect] Members (1): guest
                [admin] [mProtect] Size: 12 12 12 12 29 10
                [admin] [mProtect] Centre: 100 64 100
                [admin] [mProtect] City
                [admin] [mProtect] No members.
                [admin] [mProtect] Size: 20 20 20 20 10 5
                [admin] [mProtect] Centre: 100 64 100
                """, run.type("admin /mprotect home mayor", "admin /mprotect city mayor"));
    }

    /**
     * Six sizes on a non-holder grant the city, six on a holder only replace the max sizes, and
     * none revoke it. Worked: around 100 64 100 the request 50 1 50 1 50 1 clamps to 20 1 30 1 10
     * 1, giving x 99..120, z 99..130 and y 63..74.
     */
    @Test
    void isCityGrantsResizesAndRevokes() throws Exception {
        assertEquals("[admin] [mProtect] mayor is now a city holder.\n", run.type("admin /mprotect isCity mayor 9 9 9 9 9 9"));
        assertEquals("[admin] [mProtect] City max sizes changed.\n", run.type("admin /mprotect isCity mayor 20 20 30 30 10 5"));
        YamlConfiguration users = Run.users();
        assertTrue(users.getBoolean("mayor.city"));
        assertEquals("20.20.30.30.10.5", users.getString("mayor.cityMaxSize", null));
        String told = run.type("mayor /rset city 50 1 50 1 50 1", "mayor /rinfo city");
        assertTrue(told.endsWith("""
                [mayor] [mProtect] City of mayor
                [mayor] [mProtect] You have no members.
                [mayor] [mProtect] Bounds: (99,63,99) (120,74,130)
                """), told);
        assertEquals("[admin] [mProtect] mayor is no longer a city holder.\n", run.type("admin /mprotect isCity mayor"));
        assertFalse(Run.users().getBoolean("mayor.city"));
    }

    /**
     * Worked: max sizes 15 15 15 15 10 5 around 100 64 100 give x and z 85..115 and y 59..74.
     */
    @Test
    void isPremiumGrantsResizesAndRevokes() throws Exception {
        assertEquals("""
                [admin] [mProtect] mayor now has premium.
                [admin] [mProtect] Premium max sizes changed.
                """, run.type("admin /mprotect isPremium mayor 9 9 9 9 9 9", "admin /mprotect isPremium mayor 15 15 15 15 10 5"));
        assertEquals("15.15.15.15.10.5", Run.users().getString("mayor.homeMaxSize", null));
        // a premium home takes the premium max sizes and does not grow with members
        assertTrue(run.type("mayor /rset", "mayor /radd guest", "mayor /rinfo").endsWith("Bounds: (85,59,85) (115,74,115)\n"));
        assertEquals("[admin] [mProtect] mayor no longer has premium.\n", run.type("admin /mprotect isPremium mayor"));
        assertFalse(Run.users().getBoolean("mayor.premium"));
    }

    /**
     * The mayor lacks the admin node, a bare unknown subcommand and an isCity with two sizes are
     * wrong counts, home and city lookups fail for a player with none, and revoking fails when
     * nothing was granted.
     */
    @Test
    void refusals() {
        assertEquals("""
                [mayor] [mProtect] You do not have permission to do that.
                [admin] [mProtect] Wrong number of arguments.
                [admin] [mProtect] Wrong number of arguments.
                [admin] [mProtect] The player has no home.
                [admin] [mProtect] The player has no city.
                [admin] [mProtect] guest is not a city holder.
                [admin] [mProtect] guest has no premium.
                """, run.type("mayor /mprotect", "admin /mprotect foo", "admin /mprotect isCity guest 1 2", "admin /mprotect home guest",
                "admin /mprotect city guest", "admin /mprotect isCity guest", "admin /mprotect isPremium guest"));
    }
}
