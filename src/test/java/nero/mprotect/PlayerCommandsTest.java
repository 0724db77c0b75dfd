/*
 * Checks the player commands, typed as an owner at 10 64 10 who holds the user node and a friend
 * at 40 64 40 who holds none. The plugin folder is wiped before every test. Some tests stop the
 * server, edit config.yml or users.yml on disk and start it again, so the new server reads the
 * edited state.
 */
package nero.mprotect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sk89q.worldedit.bukkit.selections.Selection;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /rset, /radd, /rdel, /rsel, /rrem, /rinfo, the join warning, permissions and the command log. */
class PlayerCommandsTest {
    private static final String BOUNDS = "[owner] [mProtect] Bounds: ";
    private Run run;

    @BeforeEach
    void start() throws Exception {
        Run.clean();
        run = new Run();
        run.type("join owner 10 64 10", "join friend 40 64 40", "perm owner mprotect.user");
    }

    @AfterEach
    void stop() {
        run.stop();
    }

    /**
     * Returns the rest of /rinfo after the Bounds label, such as (-2,54,-2) (22,93,22). Tests call
     * it only while the owner has a home, since without one the label is absent.
     */
    private String bounds() {
        String info = run.type("owner /rinfo");
        return info.substring(info.indexOf(BOUNDS) + BOUNDS.length()).trim();
    }

    /**
     * Worked: default sizes 12 12 12 12 29 10 around 10 64 10 give x and z 10−12..10+12 = −2..22
     * and y 64−10..64+29 = 54..93. So the fifth size is up and the sixth is down.
     */
    @Test
    void rsetDefinesHomeAroundThePlayer() throws Exception {
        assertEquals("[owner] [mProtect] Your protect is set.\n", run.type("owner /rset"));
        assertEquals("(-2,54,-2) (22,93,22)", bounds());
        YamlConfiguration users = Run.users();
        assertEquals("10.64.10", users.getString("owner.homeCords", null));
        assertEquals("12.12.12.12.29.10", users.getString("owner.homeSize", null));
    }

    /**
     * Each size is clamped between 0 and its default maximum: 50 becomes 12 and −7 becomes 0. So x
     * runs 10−2..10+12 = 8..22, z runs 10−4..10+3 = 6..13 and y runs 64..69, and the clamped sizes
     * are what is stored.
     */
    @Test
    void rsetWithSizesClampsThemToTheLimits() throws Exception {
        assertEquals("[owner] [mProtect] Your protect is set.\n", run.type("owner /rset home 50 2 3 4 5 -7"));
        assertEquals("(8,64,6) (22,69,13)", bounds());
        assertEquals("12.2.3.4.5.0", Run.users().getString("owner.homeSize", null));
    }

    /**
     * Growth adds on top of sizes already at their maximum, so x and z go from −2..22 to −5..24
     * while y is unchanged.
     */
    @Test
    void raddAddsMemberAndGrowsHome() throws Exception {
        String told = run.type("owner /rset", "owner /radd friend");
        assertTrue(told.endsWith("""
                [owner] [mProtect] The member is added.
                [friend] [mProtect] Player owner added you to his protect.
                [owner] [mProtect] Your protect is resized.
                """), told);
        assertEquals(1, Run.users().getInt("friend.memberIn"));
        assertTrue(run.type("owner /rinfo").contains("[owner] [mProtect] Members: friend\n"));
        // change 2 3 2 3 0 0 for one member
        assertEquals("(-5,54,-5) (24,93,24)", bounds());
    }

    /**
     * With members at 1 and online off, two offline names can be added, yet the home grows only
     * once and ends with the same bounds as for one member.
     */
    @Test
    void growthCountsAtMostChangeMembers() throws Exception {
        run.stop();
        Run.config("members: 1", "online: false");
        run = new Run();
        run.type("join owner 10 64 10", "perm owner mprotect.user", "owner /rset", "owner /radd friend", "owner /radd third");
        assertEquals("(-5,54,-5) (24,93,24)", bounds());
    }

    /**
     * Deleting the only member puts memberIn back to 0 and returns the bounds to the default
     * −2..22 box.
     */
    @Test
    void rdelDeletesMemberAndShrinksHome() throws Exception {
        run.type("owner /rset", "owner /radd friend");
        String told = run.type("owner /rdel home friend");
        assertEquals("""
                [owner] [mProtect] The member is deleted.
                [friend] [mProtect] Player owner deleted you from his protect.
                [owner] [mProtect] Your protect is resized.
                """, told);
        assertEquals(0, Run.users().getInt("friend.memberIn"));
        assertEquals("(-2,54,-2) (22,93,22)", bounds());
    }

    /**
     * The selection takes the home's bounds, here x from −2 and y up to 93. The second /rsel
     * clears the selection rather than making it again.
     */
    @Test
    void rselSelectsProtectThenClearsSelection() {
        run.type("owner /rset");
        assertEquals("[owner] [mProtect] Your protect is selected.\n", run.type("owner /rsel"));
        Selection selection = ProtectPlugin.WE.getSelection(run.player("owner"));
        assertEquals(-2, selection.getMinimumPoint().getBlockX());
        assertEquals(93, selection.getMaximumPoint().getBlockY());
        assertEquals("[owner] [mProtect] The selection is cleared.\n", run.type("owner /rsel home"));
        assertNull(ProtectPlugin.WE.getSelection(run.player("owner")));
    }

    /**
     * Removal resets the owner's record to zeros and lowers the member's count, so a later /rinfo
     * finds no protect.
     */
    @Test
    void rremRemovesProtectAndLowersMembersCount() throws Exception {
        run.type("owner /rset", "owner /radd friend");
        assertEquals("[owner] [mProtect] Your protect is removed.\n", run.type("owner /rrem"));
        YamlConfiguration users = Run.users();
        assertEquals("0.0.0", users.getString("owner.homeCords", null));
        assertEquals("0.0.0.0.0.0", users.getString("owner.homeSize", null));
        assertEquals(0, users.getInt("friend.memberIn"));
        assertEquals("[owner] [mProtect] You have no protect.\n", run.type("owner /rinfo"));
    }

    /**
     * The region outlives the restart while users.yml is deleted, so on the next join the home has
     * no stored centre or size and the plugin only warns.
     */
    @Test
    void joinAsksToRedefineHomeWithoutRecord() throws Exception {
        run.type("owner /rset");
        run.stop();
        Files.delete(Path.of("plugins/mProtect/users.yml"));
        run = new Run();
        assertEquals("[owner] [mProtect] Your home has no stored centre or size: remove it with /rrem and define it again with /rset.\n",
                run.type("join owner 10 64 10"));
    }

    /**
     * Saving cityCords as 0.0.0 makes the stored centre count as absent, and the plugin sees the
     * edit at the next command.
     */
    @Test
    void rdelAsksToRedefineCityWithoutRecord() throws Exception {
        run.type("perm owner mprotect.admin", "owner /mprotect isCity owner 20 20 20 20 10 5", "owner /rset city", "owner /radd city friend");
        YamlConfiguration users = Run.users();
        users.set("owner.cityCords", "0.0.0");
        users.save(new File("plugins/mProtect/users.yml"));
        assertEquals("[owner] [mProtect] Your city has no stored centre or size: ask the administration to define it again.\n",
                run.type("owner /rdel city friend"));
    }

    /**
     * The friend has no node, so each of the six commands is refused. The mprotect.info node alone
     * is then enough for /rinfo.
     */
    @Test
    void playerWithoutNodeIsRefused() {
        for (String command : new String[] {"/rset", "/radd owner", "/rdel owner", "/rsel", "/rrem", "/rinfo"}) {
            assertEquals("[friend] [mProtect] You do not have permission to do that.\n", run.type("friend " + command));
        }
        run.type("perm friend mprotect.info");
        assertEquals("[friend] [mProtect] You have no protect.\n", run.type("friend /rinfo"));
    }

    /**
     * Each command logs a waiting line before it runs and a success or fail line after, with the
     * player's name and block position. The \\[.*] parts match the timestamp.
     */
    @Test
    void commandsAreLoggedToLogTxt() throws Exception {
        run.type("owner /rset", "friend /radd owner");
        assertTrue(Run.file("plugins/mProtect/log.txt").matches("""
                \\[.*] owner\\(10,64,10\\): /rset waiting...
                \\[.*] owner\\(10,64,10\\): /rset success
                \\[.*] friend\\(40,64,40\\): /radd owner waiting...
                \\[.*] friend\\(40,64,40\\): /radd owner fail
                """));
    }

    /**
     * A right count holding a non-number, 1 2 x 4 5 6, shows only the usage line, while a wrong
     * count shows the error and then the usage. /radd city and a bare /rdel name no player.
     */
    @Test
    void wrongArgumentCountsAreRefused() {
        assertEquals("""
                [owner] [mProtect] Wrong number of arguments.
                [owner] [mProtect] /rset [city|home] [n s e w u d]
                [owner] [mProtect] /rset [city|home] [n s e w u d]
                [owner] [mProtect] Wrong number of arguments.
                [owner] [mProtect] /radd [city|home] (member)
                [owner] [mProtect] Wrong number of arguments.
                [owner] [mProtect] /rdel [city|home] (member)
                [owner] [mProtect] Wrong number of arguments.
                [owner] [mProtect] /rsel [city|home]
                [owner] [mProtect] Wrong number of arguments.
                [owner] [mProtect] /rrem [city|home]
                [owner] [mProtect] Wrong number of arguments.
                [owner] [mProtect] /rinfo [city|home]
                [owner] [mProtect] Name the player to add.
                [owner] [mProtect] Name the player to delete.
                """, run.type("owner /rset 1 2", "owner /rset 1 2 x 4 5 6", "owner /radd a b c", "owner /rdel a b c", "owner /rsel a b",
                "owner /rrem a b", "owner /rinfo a b", "owner /radd city", "owner /rdel"));
    }

    /**
     * The second /rset breaks the one-per-kind rule, and the owner holds no city grant. The other
     * player at 30 64 30 would span x 18..42, overlapping the owner's −2..22.
     */
    @Test
    void definingIsRefusedTwiceOverOthersAndForCity() {
        run.type("owner /rset", "join other 30 64 30", "perm other mprotect.set");
        assertEquals("""
                [owner] [mProtect] You may have only one protect of each kind.
                [owner] [mProtect] You can not create a city.
                [other] [mProtect] You can not set a protect over someone else's.
                """, run.type("owner /rset", "owner /rset city", "other /rset"));
    }

    /**
     * Names are compared without case, so OWNER counts as the owner. The player named nobody is
     * not online, third was never added, and with no city both city forms report no protect.
     */
    @Test
    void memberChangesAreRefusedWhereTheyCanNot() {
        run.type("owner /rset", "owner /radd friend", "join third 80 64 80");
        assertEquals("""
                [owner] [mProtect] You can not add yourself as a member.
                [owner] [mProtect] The player must be online.
                [owner] [mProtect] The protect already has this member.
                [owner] [mProtect] Your protect has no such member.
                [owner] [mProtect] You have no protect.
                [owner] [mProtect] You have no protect.
                """, run.type("owner /radd OWNER", "owner /radd nobody", "owner /radd friend", "owner /rdel home third",
                "owner /rdel city friend", "owner /radd city friend"));
    }

    /**
     * With selection off, /rsel is refused and logged as fail. With log off, the lines go to the
     * server log and log.txt is never created.
     */
    @Test
    void rselIsRefusedWithSelectionOffAndLogGoesToConsoleWithLogOff() throws Exception {
        run.stop();
        Run.config("selection: false", "log: false");
        run = new Run();
        run.type("join owner 10 64 10", "perm owner mprotect.user", "owner /rset");
        assertEquals("[owner] [mProtect] This module is turned off.\n", run.type("owner /rsel"));
        assertTrue(run.log().contains("] owner(10,64,10): /rsel fail\n"), run.log());
        assertTrue(Files.notExists(Path.of("plugins/mProtect/log.txt")));
    }

    /**
     * A directory sitting where WorldGuard's regions.yml would be written makes the region save
     * fail.
     */
    @Test
    void failedRegionSaveIsReported() throws Exception {
        Files.createDirectories(Path.of("plugins/WorldGuard/worlds/world/regions.yml"));
        assertEquals("[owner] [mProtect] Error while saving data.\n", run.type("owner /rset"));
    }
}
