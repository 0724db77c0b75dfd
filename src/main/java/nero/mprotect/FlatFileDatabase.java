/*
 * Stores users in plugins/mProtect/users.yml, with one top-level section per player name. Each
 * section holds two flags, a member count, four six-number size arrays and two coordinate triples.
 * Both get and set reload the file from disk on every call, and each set saves the whole file
 * again. buildLocation flattens arrays and coordinates into dot-joined strings, and get splits
 * them back on dots. Calling get with an unknown name first writes a fresh User(name) through set
 * and then reads it back, so lookups also create entries.
 */
package nero.mprotect;

import com.sk89q.worldedit.BlockVector;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;

public class FlatFileDatabase extends Database {

	protected File file;
	protected YamlConfiguration list;
	
	@Override
	public boolean instalize() {
		try {
			// Relative path, resolved against the server's working directory, next to config.yml.
			file = new File("plugins/mProtect/users.yml");
			list = new YamlConfiguration();
			this.fileCheck();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	@Override
	public User get(String name) {
		User user = null;
		try {
			this.fileCheck();
			// The file is reloaded on every call, so the result reflects its current contents.
			list = new YamlConfiguration();
			list.load(file);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		// If set fails, the lookup returns null. On success, set has already replaced the list
		// field with a configuration that holds the new entry, so the reads below see it.
		if (!list.isSet(name)) {
			if (!this.set(new User(name))) {
				return null;			
			}
		}
		String key = name;
		boolean isCity = list.getBoolean(key + ".city");
		boolean isPremium = list.getBoolean(key + ".premium");
		int memberIn = list.getInt(key + ".memberIn");
		
		// A missing key defaults to six zeros. For example, "1.2.3.4.5.6" fills slots 0 to 5 in
		// stored order, and fewer parts leave the trailing slots at 0.
		String location = list.getString(key + ".cityMaxSize", "0.0.0.0.0.0");
		// split takes a regular expression, so the dot has to be escaped; a bare "." would match
		// every character.
		String[] data = location.split("\\.");
		int[] cityMaxSize = new int[6];
		int i;
		for (i=0; i < data.length; i++) {
			cityMaxSize[i] = new Integer(data[i]);
		}
		
		location = list.getString(key + ".homeMaxSize", "0.0.0.0.0.0");
		data = location.split("\\.");
		int[] homeMaxSize = new int[6];
		for (i=0; i < data.length; i++) {
			homeMaxSize[i] = new Integer(data[i]);
		}
		
		location = list.getString(key + ".citySize", "0.0.0.0.0.0");
		data = location.split("\\.");
		int[] citySize = new int[6];
		for (i=0; i < data.length; i++) {
			citySize[i] = new Integer(data[i]);
		}
		
		location = list.getString(key + ".homeSize", "0.0.0.0.0.0");
		data = location.split("\\.");
		int[] homeSize = new int[6];
		for (i=0; i < data.length; i++) {
			homeSize[i] = new Integer(data[i]);
		}
		
		// Coordinates default to 0.0.0; a stored "10.64.-5" becomes BlockVector(10, 64, -5).
		location = list.getString(key + ".homeCords", "0.0.0");
		data = location.split("\\.");
		int x = Integer.parseInt(data[0]);
		int y = Integer.parseInt(data[1]);
		int z = Integer.parseInt(data[2]);
		BlockVector homeCords = new BlockVector(x, y, z);
		
		location = list.getString(key + ".cityCords", "0.0.0");
		data = location.split("\\.");
		x = Integer.parseInt(data[0]);
		y = Integer.parseInt(data[1]);
		z = Integer.parseInt(data[2]);
		BlockVector cityCords = new BlockVector(x, y, z);
		
		user = new User(name, isCity, isPremium, memberIn, cityMaxSize, 
				homeMaxSize, citySize, homeSize, homeCords, cityCords);
		
		return user;
	}

	@Override
	public boolean set(User user) {
		try {
			this.fileCheck();
			list = new YamlConfiguration();
			list.load(file);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		String key = user.getName();
		
		// Every field is rewritten on each set, replacing the stored values under this name.
		list.set(key + ".city", user.getIsCity());
		list.set(key + ".premium", user.getIsPremium());
		list.set(key + ".memberIn", user.getMemberIn());
		list.set(key + ".cityMaxSize", this.buildLocation(user.getCityMaxSize()));
		list.set(key + ".homeMaxSize", this.buildLocation(user.getHomeMaxSize()));
		list.set(key + ".citySize", this.buildLocation(user.getCitySize()));
		list.set(key + ".homeSize", this.buildLocation(user.getHomeSize()));
		list.set(key + ".homeCords", this.buildLocation(user.getHomeCords()));
		list.set(key + ".cityCords", this.buildLocation(user.getCityCords()));

		try {
			list.save(file);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

	}
	
	protected void fileCheck() throws Exception {
		// Creates an empty file, which loads as an empty configuration with no users.
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
	}
	
	/**
	 * Joins the block coordinates with dots, for example (10, 64, -5) gives "10.64.-5", which is
	 * the format get splits.
	 */
	protected String buildLocation(BlockVector loc) {
		String location = String.valueOf(loc.getBlockX()) + "." +
				String.valueOf(loc.getBlockY()) + "." + 
				String.valueOf(loc.getBlockZ());
		return location;
	}
	
	/**
	 * Dots go only between elements: {1,2,3} gives "1.2.3", and an empty array gives an empty
	 * string.
	 */
	protected String buildLocation(int[] loc) {
		StringBuilder location = new StringBuilder();
		for (int part : loc) {
			if (location.length() > 0) {
				location.append(".");
			}
			location.append(part);
		}
		return location.toString();
	}
	
}
