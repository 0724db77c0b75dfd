/*
 * Calls CmdExecuter directly instead of typing commands, building it from the ProtectPlugin fields
 * of the started plugin. It checks the messages told, the WorldGuard region home_owner and the
 * users.yml record. Successes are read from what the players were told, and refusals from the
 * message of the thrown CommandException. These direct calls answer in other wordings than the
 * command path and without the [mProtect] prefix.
 */
package nero.mprotect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sk89q.minecraft.util.commands.CommandException;
import com.sk89q.worldedit.bukkit.selections.Selection;
import com.sk89q.worldguard.protection.flags.DefaultFlag;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** CmdExecuter's public calls, for a caller that builds it from the started plugin's parts. */
class CmdExecuterTest {
    private Run run;
    private Player owner, friend;
    private CmdExecuter executer;
    private RegionManager regions;

    /**
     * The executer is built only after new Run(), from the ProtectPlugin fields the test expects
     * to be filled by then. The region manager is the one for the owner's world, where home_owner
     * is created.
     */
    @BeforeEach
    void start() throws Exception {
        Run.clean();
        run = new Run();
        run.type("join owner 10 64 10", "join friend 40 64 40");
        owner = run.player("owner");
        friend = run.player("friend");
        executer = new CmdExecuter(ProtectPlugin.WE, ProtectPlugin.WG, ProtectPlugin.config, ProtectPlugin.um);
        regions = ProtectPlugin.WG.getGlobalRegionManager().get(owner.getWorld());
    }

    @AfterEach
    void stop() {
        run.stop();
    }

    /**
     * Gives the corners as minX,minY,minZ maxX,maxY,maxZ. It dereferences the region, so it is
     * only called while home_owner exists.
     */
    private String bounds() {
        ProtectedRegion home = regions.getRegion("home_owner");
        return home.getMinimumPoint().getBlockX() + "," + home.getMinimumPoint().getBlockY() + "," + home.getMinimumPoint().getBlockZ()
                + " " + home.getMaximumPoint().getBlockX() + "," + home.getMaximumPoint().getBlockY() + "," + home.getMaximumPoint().getBlockZ();
    }

    /**
     * One sequence in which each step relies on the one before. On x and z the set clamps as in
     * /rset: 12 and 2 around x 10 give 8..22, and 3 and 4 around z 10 give 6..13. Setting BUYABLE
     * makes info report the region as a city, and the upper-case name still finds it. The second
     * select clears what the first selected.
     */
    @Test
    void publicCallsWork() throws Exception {
        assertEquals("[owner] Ваш протект установлен!\n", Run.told(() -> executer.set(new String[] {"50", "2", "3", "4", "5", "-7"}, owner, false)));
        assertEquals("8,63,6 22,69,13", bounds());
        assertEquals("10.64.10", Run.users().getString("owner.homeCords", null));

        assertEquals("[owner] Житель добавлен.\n[friend] Игрок owner добавил вас в свой протект.\n",
                Run.told(() -> executer.addmember(owner, friend, "friend", false)));
        assertEquals(1, Run.users().getInt("friend.memberIn"));

        assertEquals("[owner] Ваш протект изменён.\n", Run.told(() -> executer.recount("home_owner", owner, 1, false, null)));
        assertEquals("2,63,-4 28,69,23", bounds());
        assertEquals("friend", regions.getRegion("home_owner").getMembers().toPlayersString());

        assertEquals("[owner] Дом\n[owner] Жители: friend\n[owner] Границы: (2,63,-4) (28,69,23)\n",
                Run.told(() -> executer.info(new String[] {"home_owner"}, owner)));
        regions.getRegion("home_owner").getFlags().put(DefaultFlag.BUYABLE, true);
        assertTrue(Run.told(() -> executer.info(new String[] {"HOME_OWNER"}, owner)).startsWith("[owner] Город\n"));

        assertEquals("[owner] Житель удален.\n[friend] Игрок owner удалил вас из своего протекта.\n",
                Run.told(() -> executer.delmember(owner, friend, "friend", false)));
        assertEquals(0, Run.users().getInt("friend.memberIn"));
        assertEquals(0, regions.getRegion("home_owner").getMembers().size());

        assertEquals("[owner] Ваш протект выделен.\n", Run.told(() -> executer.select(owner, false)));
        Selection selection = ProtectPlugin.WE.getSelection(owner);
        assertEquals(28, selection.getMaximumPoint().getBlockX());
        assertEquals("[owner] Выделение отменено.\n", Run.told(() -> executer.select(owner, false)));
        assertNull(ProtectPlugin.WE.getSelection(owner));

        // Removing with the city flag is refused, and the home is left for the plain remove that
        // follows.
        CommandException city = assertThrows(CommandException.class, () -> executer.remove(owner, true));
        assertEquals("Вы не можете удалить свой город. Обратитесь к администрации.", city.getMessage());
        assertEquals("[owner] Ваш протект удалён.\n", Run.told(() -> executer.remove(owner, false)));
        assertNull(regions.getRegion("home_owner"));
        assertEquals("0.0.0", Run.users().getString("owner.homeCords", null));
    }

    /**
     * Without a home, select is refused, and set with the city flag is refused for a player who
     * holds no city.
     */
    @Test
    void refusalsThrowCommandException() {
        assertEquals("У вас нет протекта.", assertThrows(CommandException.class, () -> executer.select(owner, false)).getMessage());
        assertEquals("Вы не можете ставить городской протект.",
                assertThrows(CommandException.class, () -> executer.set(new String[] {"-1"}, owner, true)).getMessage());
    }
}
