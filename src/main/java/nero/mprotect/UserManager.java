/*
 * Routes User lookups and saves to one storage backend, chosen once: MySQL when the config enables
 * it and its setup succeeds, otherwise a flat file.
 */
package nero.mprotect;

public class UserManager {
	/**
	 * Built at class load, so ProtectPlugin.config must already be set.
	 */
	private static final UserManager instance = new UserManager();
	private Database database;

	public User getUser(String name) {
		// Lowercased so the lookup ignores the case of the given name.
		name = name.toLowerCase();
		return database.get(name);
	}

	public boolean setUser(User user) {
		return database.set(user);
	}
	
	private UserManager() {
		final Config config = ProtectPlugin.config;
		if (config.getUseMysql()) {
			database = new MysqlDatabase();
			if (!database.instalize()) {
				database = new FlatFileDatabase();
				database.instalize();
			}
		} else {
			database = new FlatFileDatabase();
			database.instalize();
		}
	}

	public static UserManager getInstance() {
		return instance;
	}
}
