/*
 * Implements the player commands that create, select, remove and resize a personal WorldGuard
 * cuboid region, manage its members and report on it. Each method casts the sender to Player and
 * gets the RegionManager for that player's world. The region id is a config prefix (home or city)
 * plus the player's name, except in recount and info, which take the id directly. Changes are made
 * in the manager and then written with mgr.save(). Where coordinates or membership counts change,
 * the per-player User from UserManager is updated and written back with um.setUser only after the
 * save succeeds. Failures reach the player as WorldEdit CommandExceptions.
 */
package nero.mprotect;

import com.sk89q.minecraft.util.commands.CommandException;
import com.sk89q.worldedit.BlockVector;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldedit.bukkit.WorldEditAPI;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.bukkit.selections.CuboidSelection;
import com.sk89q.worldedit.bukkit.selections.Selection;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.databases.ProtectionDatabaseException;
import com.sk89q.worldguard.protection.databases.RegionDBUtil;
import com.sk89q.worldguard.protection.flags.DefaultFlag;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CmdExecuter {
	private final WorldEditPlugin WE;
	private final WorldGuardPlugin WG;
	/**
	 * Built from WE in the constructor and used only by select, to reach the player's WorldEdit
	 * session when clearing a selection.
	 */
	private final WorldEditAPI WEAPI;
	private final Config config;
	private final UserManager um;
	
	public CmdExecuter(WorldEditPlugin worldEdit, WorldGuardPlugin worldGuard, Config config, UserManager um)
	{
		this.WE = worldEdit;
		this.WG = worldGuard;
		this.WEAPI = new WorldEditAPI(this.WE);
		this.config = config;
		this.um = um;
	}
	/**
	 * Creates a cuboid around the player's block position. args[0..5] give the extent toward +X,
	 * -X, +Z, -Z, +Y and -Y. The city flag only picks the id prefix and requires getIsCity, while
	 * the size limits depend on getIsPremium.
	 */
	public boolean set(String[] args, CommandSender sender, boolean city) throws CommandException
	{
		Player player = (Player) sender;
		LocalPlayer localPlayer = WG.wrapPlayer(player);
		User user = um.getUser(player.getName());
		
		String id = config.getHomePref() + player.getName();
		if (city)
		{
			
			if (!user.getIsCity()) throw new CommandException("Вы не можете ставить городской протект.");
			id = config.getCityPref() + player.getName();
		}
		RegionManager mgr = WG.getGlobalRegionManager().get(player.getWorld());
		// At most one region per prefix and player name, so a player can hold one home and one
		// city region at the same time.
		if (mgr.hasRegion(id)) throw new CommandException("Разрешено иметь только один протект!");
		
		Location center = player.getLocation();
		
		int[] protMax = config.getProtect();
		int[] protSize = new int[6];
		if (!user.getIsPremium())
			if (!args[0].equalsIgnoreCase("-1"))
			{
				// Each non-premium extent is clamped to [1, protMax[i]]. For example, "50" with
				// protMax[0]=20 gives 20, and "0" or "-3" gives 1. Non-numeric text throws
				// NumberFormatException from parseInt. A first argument of "-1" skips parsing and
				// uses the configured maximum for all six.
				protSize[0] = Math.min(protMax[0],Math.max(1,Integer.parseInt(args[0])));
				protSize[1] = Math.min(protMax[1],Math.max(1,Integer.parseInt(args[1])));
				protSize[2] = Math.min(protMax[2],Math.max(1,Integer.parseInt(args[2])));
				protSize[3] = Math.min(protMax[3],Math.max(1,Integer.parseInt(args[3])));
				protSize[4] = Math.min(protMax[4],Math.max(1,Integer.parseInt(args[4])));
				protSize[5] = Math.min(protMax[5],Math.max(1,Integer.parseInt(args[5])));
				
			}
			else
				protSize = protMax;
		else
		{
			// Premium sizes use getCityMaxSize, whose index 0 caps both X extents, index 2 both Z
			// extents and index 4 both Y extents. Anything other than exactly six arguments gives
			// the full maximum in every direction.
			if (args.length == 6)
			{
				protSize[0] = Math.min(user.getCityMaxSize()[0],Math.max(1,Integer.parseInt(args[0])));
				protSize[1] = Math.min(user.getCityMaxSize()[0],Math.max(1,Integer.parseInt(args[1])));
				protSize[2] = Math.min(user.getCityMaxSize()[2],Math.max(1,Integer.parseInt(args[2])));
				protSize[3] = Math.min(user.getCityMaxSize()[2],Math.max(1,Integer.parseInt(args[3])));
				protSize[4] = Math.min(user.getCityMaxSize()[4],Math.max(1,Integer.parseInt(args[4])));
				protSize[5] = Math.min(user.getCityMaxSize()[4],Math.max(1,Integer.parseInt(args[5])));
			}
			else
			{
				protSize[0] = user.getCityMaxSize()[0];
				protSize[1] = user.getCityMaxSize()[0];
				protSize[2] = user.getCityMaxSize()[2];
				protSize[3] = user.getCityMaxSize()[2];
				protSize[4] = user.getCityMaxSize()[4];
				protSize[5] = user.getCityMaxSize()[4];
			}
		}
		
		
		// Example: standing at (100,64,200) with sizes {5,5,5,5,10,2} gives min (95,62,195) and
		// max (105,74,205), an 11×13×11 box.
		BlockVector max = new BlockVector(center.getBlockX() + protSize[0], 
				center.getBlockY() + protSize[4], 
				center.getBlockZ() + protSize[2]);
		BlockVector min = new BlockVector(center.getBlockX() - protSize[1], 
				center.getBlockY() - protSize[5], 
				center.getBlockZ() - protSize[3]);
		ProtectedRegion region = new ProtectedCuboidRegion(id, min, max);
		ApplicableRegionSet regions = mgr.getApplicableRegions(region);
		
		// Overlapping regions block creation only when the player cannot build in them, so a
		// region may be placed over one the player owns or is a member of.
		if (regions.size() > 0)
		{
			if (!regions.canBuild(localPlayer)) throw new CommandException("Нельзя устанавливать протект поверх чужого.");
		}
		DefaultDomain owner = new DefaultDomain();
		owner.addPlayer(player.getName());
		region.setOwners(owner);
		mgr.addRegion(region);
		try
		{
			mgr.save();
			
			if (city)
			{
				user.setCityCords(new BlockVector(center.getBlockX(), center.getBlockY(), center.getBlockZ()));
				user.setCityMaxPoint(max);
				user.setCityMinPoint(min);
			}
			else
			{
				user.setHomeCords(new BlockVector(center.getBlockX(), center.getBlockY(), center.getBlockZ()));
		 		user.setHomeMaxPoint(max);
		 		user.setHomeMinPoint(min);
			}
			um.setUser(user);
			sender.sendMessage(ChatColor.YELLOW + "Ваш протект установлен!");
			return true;
		}
		catch (ProtectionDatabaseException ex)
		{
			throw new CommandException("Ошибка сохранения данных!\n\r" + ex.getMessage());
		}
	}
	/**
	 * Works as a toggle. If the player already has any WorldEdit selection, that selection is
	 * cleared, the CUI is refreshed and the method returns without touching the region. Otherwise
	 * the region's bounds become the selection.
	 */
	public boolean select(CommandSender sender, boolean city) throws CommandException
	{
		Player player = (Player)sender;
		RegionManager mgr = WG.getGlobalRegionManager().get(player.getWorld());
		String id = (city ? config.getCityPref() : config.getHomePref()) + player.getName();
		ProtectedRegion region = mgr.getRegion(id);
		Selection sel = WE.getSelection(player);
		if (sel != null)
		{
			LocalSession session =  WEAPI.getSession(player);
			com.sk89q.worldedit.LocalPlayer locPlayer = WE.wrapPlayer(player);
			session.getRegionSelector(locPlayer.getWorld()).clear();
			session.dispatchCUISelection(locPlayer);
			sender.sendMessage(ChatColor.YELLOW + "Выделение отменено.");
			return true;
		}
		if (region == null) throw new CommandException("У вас нет протекта."); 
		
		// Assumes a cuboid, which is the kind set() creates.
		ProtectedCuboidRegion cuboid = (ProtectedCuboidRegion)region;
		Vector pt1 = cuboid.getMinimumPoint();
		Vector pt2 = cuboid.getMaximumPoint();
		CuboidSelection selection = new CuboidSelection(player.getWorld(), pt1, pt2);
		WE.setSelection(player, selection);
		sender.sendMessage(ChatColor.YELLOW + "Ваш протект выделен.");
		return true;
	}
	
	/**
	 * Looks the region up by the home prefix regardless of the city flag, and rejects city removal
	 * only after confirming a home region exists.
	 */
	public boolean remove(CommandSender sender, boolean city) throws CommandException
	{
		Player player = (Player)sender;
		User user = um.getUser(player.getName());
		RegionManager mgr = WG.getGlobalRegionManager().get(player.getWorld());
		String id = config.getHomePref() + player.getName();
		ProtectedRegion region = mgr.getRegion(id);
		
		if (region == null) throw new CommandException("У вас нет протекта.");
		
		if (city) throw new CommandException("Вы не можете удалить свой город. Обратитесь к администрации.");
		
		mgr.removeRegion(id);
		try
		{
			mgr.save();
			// A zero vector is written over the stored centre and corner points once the region is
			// gone.
			BlockVector blank = new BlockVector (0, 0, 0);
			if (city) 
			{
				user.setCityCords(blank);
				user.setCityMaxPoint(blank);
				user.setCityMinPoint(blank);
			}
			else
			{
				user.setHomeCords(blank);
				user.setHomeMaxPoint(blank);
				user.setHomeMinPoint(blank);
			}
			um.setUser(user);
			sender.sendMessage(ChatColor.YELLOW + "Ваш протект удалён.");
			return true;
		}
		catch(ProtectionDatabaseException e)
		{
			// Putting the region back keeps the in-memory manager matching what was last saved
			// when the write fails.
			mgr.addRegion(region);
			throw new CommandException("Ошибка сохранения данных!");
		}
	}

	/**
	 * memberName is used for the domain change and the User record, while member, which may be
	 * null, is only used to message the added player. When getUseOnline is set, an offline target
	 * is refused.
	 */
	public boolean addmember(CommandSender sender, Player member, String memberName, boolean city) throws CommandException
	{
		Player player = (Player) sender;
		String id = (city ? config.getCityPref() : config.getHomePref()) + player.getName();
		RegionManager mgr = WG.getGlobalRegionManager().get(player.getWorld());
		ProtectedRegion region = mgr.getRegion(id);
		if (region == null) throw new CommandException("У вас нет протекта.");
		
		boolean isOnline = member != null;
		if (!isOnline && config.getUseOnline()) throw new CommandException("Игрок должен быть в сети.");
		
		String ownerName = player.getName();
		
		if (ownerName.equalsIgnoreCase(memberName)) throw new CommandException("Нельзя добавить себя в жители.");
		
		// Comparing the member count before and after tells whether the name was new. A duplicate
		// leaves the size unchanged, so the User counter is not touched. The save still runs
		// either way.
		int before = region.getMembers().size();
		String[] members = {memberName};
		RegionDBUtil.addToDomain(region.getMembers(), members, 0);
		int after = region.getMembers().size();
		try
		{
			mgr.save();
			if (after > before)
			{
				sender.sendMessage(ChatColor.YELLOW + "Житель добавлен.");
				if (isOnline)
					member.sendMessage(ChatColor.YELLOW + "Игрок " + ownerName + " добавил вас в свой протект.");
				User mb = um.getUser(memberName);
				// The added player's memberIn count goes up by one only for a real addition.
				// delmember lowers it by one to match.
				mb.setMemberIn(mb.getMemberIn() + 1);
				um.setUser(mb);
			}
			else
				sender.sendMessage(ChatColor.YELLOW + "В протекте уже был такой житель.");
			return true;
		}
		catch (ProtectionDatabaseException e)
		{
			throw new CommandException("Ошибка сохранения данных!");
		}
	}
	
	/**
	 * Mirrors addmember. Removing a name that was not a member leaves the size unchanged and only
	 * sends a notice. Unlike addmember, it has no check against the owner's own name.
	 */
	public boolean delmember(CommandSender sender, Player member, String memberName, boolean city) throws CommandException
	{
		Player player = (Player) sender;
		String id = (city ? config.getCityPref() : config.getHomePref()) + player.getName();
		RegionManager mgr = WG.getGlobalRegionManager().get(player.getWorld());
		ProtectedRegion region = mgr.getRegion(id);
		if (region == null) throw new CommandException("У вас нет протекта.");
		
		boolean isOnline = member != null;
		if (!isOnline && config.getUseOnline()) throw new CommandException("Игрок должен быть в сети.");
		
		
		int before = region.getMembers().size();
		String[] members = {memberName};
		RegionDBUtil.removeFromDomain(region.getMembers(), members, 0);
		int after = region.getMembers().size();
		try
		{
			mgr.save();
			if (before > after)
			{
				sender.sendMessage(ChatColor.YELLOW + "Житель удален.");
				if (isOnline)
					member.sendMessage(ChatColor.YELLOW + "Игрок " + player.getName() + " удалил вас из своего протекта.");
				User mb = um.getUser(memberName);
				mb.setMemberIn(mb.getMemberIn() - 1);
				um.setUser(mb);
			}
			else
				sender.sendMessage(ChatColor.YELLOW + "У вас в протекте не было такого жителя.");
			return true;
		}
		catch (ProtectionDatabaseException e)
		{
			throw new CommandException("Ошибка сохранения данных!");
		}
	}
	/**
	 * Resizes the existing region id in X and Z around its current centre. For a home region, the
	 * target width is the configured base size plus change[] per member. For a city region, arg[0]
	 * and arg[1] give the X and Z widths, and arg[2] and arg[3] give the new minimum and maximum
	 * Y.
	 */
	public boolean recount(String id, CommandSender sender, int members, boolean city, int[] arg) throws CommandException
	{
		Player player = (Player) sender;
		RegionManager mgr = WG.getGlobalRegionManager().get(player.getWorld());
		ProtectedRegion existing = mgr.getRegion(id);
		LocalPlayer localPlayer = WG.wrapPlayer(player);
		ProtectedCuboidRegion cuboid = (ProtectedCuboidRegion)existing;
		int[] protMax = config.getProtect();
		int[] change = config.getChange();
		BlockVector pt1 = cuboid.getMinimumPoint();
		BlockVector pt2 = cuboid.getMaximumPoint();
		int sizeNowX = pt2.getBlockX() - pt1.getBlockX() + 1;
		int sizeNowZ = pt2.getBlockZ() - pt1.getBlockZ() + 1;
		int sizeMaxX = city ? arg[0] : protMax[0] + protMax[1] + 1 + change[0] * members;
		int sizeMaxZ = city ? arg[1] : protMax[2] + protMax[3] + 1 + change[1] * members; 
		// sizeX is half the difference between the current and target widths, and is negative when
		// growing. The default floor/ceil pair is used when shrinking or keeping the same width.
		// The swapped pair below is used when growing, so any odd block always lands on the max
		// side.
		double sizeX = ((double)sizeNowX - sizeMaxX) / 2;
		double sizeZ = ((double)sizeNowZ - sizeMaxZ) / 2;
		int minX = pt1.getBlockX() + (int)Math.floor(sizeX);
		int minY = city ? arg[2] : pt1.getBlockY();
		int minZ = pt1.getBlockZ() + (int)Math.floor(sizeZ);
		int maxX = pt2.getBlockX() - (int)Math.ceil(sizeX);
		int maxY = city ? arg[3] : pt2.getBlockY();
		int maxZ = pt2.getBlockZ() - (int)Math.ceil(sizeZ); 
		
		// Growing example: X from 90 to 110 (21 wide) with a target of 30 gives sizeX -4.5. The
		// result is minX 90+ceil(-4.5)=86 and maxX 110-floor(-4.5)=115, which is 30 blocks.
		// Shrinking example: 90 to 120 (31 wide) with a target of 30 gives sizeX 0.5, so the
		// region becomes 90 to 119.
		if (sizeNowX < sizeMaxX)
		{
			minX = pt1.getBlockX() + (int)Math.ceil(sizeX);
			minY = city ? arg[2] : pt1.getBlockY();
			maxX = pt2.getBlockX() - (int)Math.floor(sizeX);
			maxY = city ? arg[3] : pt2.getBlockY();
		}
		if (sizeNowZ < sizeMaxZ)
		{
			minZ = pt1.getBlockZ() + (int)Math.ceil(sizeZ);
			maxZ = pt2.getBlockZ() - (int)Math.floor(sizeZ);
		}
		
		BlockVector min = new BlockVector(minX, minY, minZ);
		BlockVector max = new BlockVector(maxX, maxY, maxZ);
		ProtectedRegion region = new ProtectedCuboidRegion(id, min, max);
		ApplicableRegionSet regions = mgr.getApplicableRegions(region);
		
		if (regions.size() > 0)
			if (!regions.canBuild(localPlayer))
				throw new CommandException("Протект не будет изменён из-за пересечения протектов.");
		
		// The resized region copies members, owners, flags and priority from the existing one, so
		// adding it under the same id keeps those settings.
		region.setMembers(existing.getMembers());
		region.setOwners(existing.getOwners());
		region.setFlags(existing.getFlags());
		region.setPriority(existing.getPriority());
		
		mgr.addRegion(region);
		try
		{
			mgr.save();
			sender.sendMessage(ChatColor.YELLOW + "Ваш протект изменён.");
			return true;
		}
		catch (ProtectionDatabaseException e)
		{
			throw new CommandException("Ошибка сохранения данных!");
		}
	}
	/**
	 * args[0] is taken as a region id and can name any region in the sender's world, not just the
	 * sender's own.
	 */
	public boolean info(String[] args, CommandSender sender) throws CommandException
	{
		String id = args[0];
		Player player = (Player) sender;
		RegionManager mgr = WG.getGlobalRegionManager().get(player.getWorld());
		ProtectedRegion region = mgr.getRegion(id);
		
		if (region == null) throw new CommandException("У вас нет протекта.");
		
		DefaultDomain members = region.getMembers();
		Flag<?> foundFlag = null;
        String flagName = "buyable";
        
        // The "buyable" flag is found by name, ignoring hyphens and case. If it is unset or not
        // "true", the region is reported as a home rather than a city.
        for(Flag<?> loopFlag : DefaultFlag.getFlags())
        {
            if(loopFlag.getName().replace("-", "").equalsIgnoreCase(flagName.replace("-", "")))
            {
                foundFlag = loopFlag;
                break;
            }
        }
		if (foundFlag == null) throw new CommandException("Ошибка поиска флага.");
		
		Object val = region.getFlag(foundFlag);
		boolean city = Boolean.parseBoolean(val == null ? "false" : val.toString());
		
		if (city)
			sender.sendMessage(ChatColor.LIGHT_PURPLE + "Город");
		else
			sender.sendMessage(ChatColor.LIGHT_PURPLE + "Дом");
		
		if(members.size() != 0)
            sender.sendMessage(ChatColor.LIGHT_PURPLE + "Жители: " + members.toUserFriendlyString());
        else
        	sender.sendMessage(ChatColor.LIGHT_PURPLE + "У вас нет жителей.");
		 
		BlockVector min = region.getMinimumPoint();
		BlockVector max = region.getMaximumPoint();
		
		sender.sendMessage(ChatColor.LIGHT_PURPLE + "Границы:" + " (" + min.getBlockX() + "," + min.getBlockY() +  "," + min.getBlockZ() + ")"
				+ " (" + max.getBlockX() + "," + max.getBlockY() +  "," + max.getBlockZ() + ")");
		
		return true;
		
	}
}
