/*
 * Persists one row of land data per player name in a single MySQL table, opening a fresh JDBC
 * connection through getSQLConnection for each operation and closing it in a finally block.
 * instalize must run first, because it copies the plugin config into the config field that set,
 * get, tableCheck and getSQLConnection read for the table name and credentials. set probes for the
 * name with a SELECT, then runs an UPDATE if a row exists or an INSERT if not. get reads the row
 * back; when none exists it stores a default User through set and selects again. Sizes and
 * coordinates are stored as dot-separated integer strings built by the buildLocation overloads and
 * split apart again in get.
 */
package nero.mprotect;

import com.sk89q.worldedit.BlockVector;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MysqlDatabase extends Database {

    /**
     * Each database method overwrites this field with a new connection and closes it in its own
     * finally block, so it holds a live connection only during one call. get closes it and opens a
     * new one around its inner call to set, because set reassigns the same field.
     */
    protected Connection connect = null;
    /**
     * Null until instalize runs. Every method that builds SQL reads the table name from it.
     */
    protected Config config;

    /**
     * Instalize takes the plugin config and makes sure the table exists
     *
     * @return  if the install was successful or not
     */
    @Override
    public boolean instalize(){
        // The config has to be assigned before tableCheck runs, because tableCheck and
        // getSQLConnection read the table name and credentials from it.
        config = ProtectPlugin.config;
        return tableCheck();
    }

    /**
     * set handles inserting or updating a position in the database.
     * 
     * @param user The User instance with related Land
     * @return if the inserting or updating was sucessfull
     */
    @Override
    public boolean set(User user){
        PreparedStatement ps = null;
        ResultSet rs = null;
        String table = config.getMysqlTable();
        try {
            connect = getSQLConnection();
            if (connect == null) {
                CmdException.parse(new CmdException("MySQL statement will not be executed.", "server"));
                return false;
            }
            // Only whether a row exists matters here, so only the name column is selected. The
            // player name is bound as a parameter and the table name comes from config.
            ps = connect.prepareStatement("SELECT name FROM `" + table + "` WHERE `name` = ?");
            ps.setString(1, user.getName());
            rs = ps.executeQuery();
            // If user exist (there is a line in MySQL), set new data about it and save
            if (rs.next()) {
                // The order of the SET list fixes parameter indexes 1 to 9, and the name is
                // parameter 10 in the WHERE clause. The two booleans are stored as 1 or 0 to fit
                // the tinyint columns created by tableCheck.
                ps = connect.prepareStatement("UPDATE `" + table + "` SET `city`=?, `premium`=?, `memberIn`=?, `cityMaxSize`=?, `homeMaxSize`=?, `citySize`=?, `homeSize`=?, `homeCords`=?, `cityCords`=? WHERE (`name`=?)");
                ps.setInt(1, user.getIsCity()? 1: 0);
                ps.setInt(2, user.getIsPremium()? 1: 0);
                ps.setInt(3, user.getMemberIn());
                // The int[] overload of buildLocation joins the array with dots, e.g.
                // {0,0,0,16,256,16} becomes "0.0.0.16.256.16", which get splits on dots again.
                ps.setString(4, buildLocation(user.getCityMaxSize()));
                ps.setString(5, buildLocation(user.getHomeMaxSize()));
                ps.setString(6, buildLocation(user.getCitySize()));
                ps.setString(7, buildLocation(user.getHomeSize()));
                // Coordinates use the BlockVector overload, e.g. block (10, 64, -5) becomes
                // "10.64.-5".
                ps.setString(8, buildLocation(user.getHomeCords()));
                ps.setString(9, buildLocation(user.getCityCords()));
                ps.setString(10, user.getName());
                ps.executeUpdate();
                return true;
            }
            // If user does not exist (there is no line in MySQL), set new data about it and create new line
            ps = connect.prepareStatement("INSERT INTO `" + table + "` (`name`, `city`, `premium`, `memberIn`, `cityMaxSize`, `homeMaxSize`, `citySize`, `homeSize`, `homeCords`, `cityCords`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            // Here the name comes first at index 1, so every other field sits one index higher
            // than in the UPDATE above.
            ps.setString(1, user.getName());
            ps.setInt(2, user.getIsCity()? 1: 0);
            ps.setInt(3, user.getIsPremium()? 1: 0);
            ps.setInt(4, user.getMemberIn());
            ps.setString(5, buildLocation(user.getCityMaxSize()));
            ps.setString(6, buildLocation(user.getHomeMaxSize()));
            ps.setString(7, buildLocation(user.getCitySize()));
            ps.setString(8, buildLocation(user.getHomeSize()));
            ps.setString(9, buildLocation(user.getHomeCords()));
            ps.setString(10, buildLocation(user.getCityCords()));
            ps.executeUpdate();
            return true;
        } catch (SQLException ex) {
            // Any SQL failure is reported to the server through CmdException and turned into a
            // false result instead of being thrown to the caller.
            CmdException.parse(new CmdException("Couldn't execute MySQL statement: ", "server"));
            ex.printStackTrace();
            return false;
        } finally {
            // This cleanup runs on every path, including the early false return when no connection
            // could be opened. A failure while closing is reported and also makes the method
            // return false.
            try {
                if (ps != null)
                    ps.close();
                if (connect != null)
                    connect.close();
                if (rs != null)
                    rs.close();
            } catch (SQLException ex) {
                CmdException.parse(new CmdException("Failed to close MySQL connection: ", "server"));
                ex.printStackTrace();
                return false;
            }
        }
    }

    /**
     * get handles selecting the user from the database. If the user does not exist
     * a new line with a Landless User only with Name is created and read back.
     *
     * Any exceptions caught in here are reported through a CmdException
     * and null is returned
     *
     * @param name the players name we want to retrieve
     * @return return the User instance with users Land
     */
    @Override
    public User get(String name){
        PreparedStatement ps = null;
        ResultSet rs = null;
        String table = config.getMysqlTable();
        User user = null;
        try {
            connect = getSQLConnection();
            if (connect == null) {
                CmdException.parse(new CmdException("MySQL statement will not be executed.", "server"));
                return null;
            }
            // All columns are selected because each one is read back by name below.
            ps = connect.prepareStatement("SELECT * FROM `" + table + "` WHERE `name` = ?");
            ps.setString(1, name);
            rs = ps.executeQuery();
            // If user exist (there is a line in MySQL), get it`s data
            if (rs.next()) {
                String location;
                // The tinyint flags become booleans by comparing with 1, so any other stored value
                // reads as false.
                boolean isCity = rs.getInt("city") == 1;
                boolean isPremium = rs.getInt("premium") == 1;
                int memberIn = rs.getInt("memberIn");

                location = rs.getString("cityMaxSize");
                // The split pattern is a regex, so the dot is escaped. For example,
                // "0.0.0.16.256.16" yields six strings parsed into the six-slot array, and a
                // string with fewer parts leaves the remaining slots at 0.
                String[] data = location.split("\\.");
                int[] cityMaxSize = new int[6];
                int i;
                for (i = 0; i < data.length; i++) {
                    cityMaxSize[i] = new Integer(data[i]);
                }

                location = rs.getString("homeMaxSize");
                data = location.split("\\.");
                int[] homeMaxSize = new int[6];
                for (i = 0; i < data.length; i++) {
                    homeMaxSize[i] = new Integer(data[i]);
                }

                location = rs.getString("citySize");
                data = location.split("\\.");
                int[] citySize = new int[6];
                for (i = 0; i < data.length; i++) {
                   citySize[i] = new Integer(data[i]);
                }

                location = rs.getString("homeSize");
                data = location.split("\\.");
                int[] homeSize = new int[6];
                for (i = 0; i < data.length; i++) {
                   homeSize[i] = new Integer(data[i]);
                }

                location = rs.getString("homeCords");
                data = location.split("\\.");
                // Only the first three parts become coordinates, e.g. "10.64.-5" yields x=10,
                // y=64, z=-5. The minus sign survives because only dots are split on.
                int x = Integer.parseInt(data[0]);
                int y = Integer.parseInt(data[1]);
                int z = Integer.parseInt(data[2]);
                BlockVector homeCords = new BlockVector(x, y, z);

                location = rs.getString("cityCords");
                data = location.split("\\.");
                x = Integer.parseInt(data[0]);
                y = Integer.parseInt(data[1]);
                z = Integer.parseInt(data[2]);
                BlockVector cityCords = new BlockVector(x, y, z);

                // The parsed values go to the full User constructor in the same field order that
                // set writes them.
                user = new User(name, isCity, isPremium, memberIn, cityMaxSize, homeMaxSize, citySize, homeSize, homeCords, cityCords);
            }
            // If user does not exist (there is no line in MySQL), create new line and get it`s data
            else {
                // set assigns and closes the shared connect field itself, so this connection is
                // closed first and a fresh one is opened afterwards for the re-read.
                connect.close();
                set(new User(name));
                connect = getSQLConnection();
                // Reading the just-inserted row back makes the returned User carry whatever values
                // new User(name) stored, parsed the same way as in the branch above.
                ps = connect.prepareStatement("SELECT * FROM `" + table + "` WHERE `name` = ?");
                ps.setString(1, name);
                rs = ps.executeQuery();
                // If user exist (there is a line in MySQL), get it`s data
                if (rs.next()) {
                    String location;
                    boolean isCity = rs.getInt("city") == 1;
                    boolean isPremium = rs.getInt("premium") == 1;
                    int memberIn = rs.getInt("memberIn");

                    location = rs.getString("cityMaxSize");
                    String[] data = location.split("\\.");
                    int[] cityMaxSize = new int[6];
                    int i;
                    for (i = 0; i < data.length; i++) {
                        cityMaxSize[i] = new Integer(data[i]);
                    }

                    location = rs.getString("homeMaxSize");
                    data = location.split("\\.");
                    int[] homeMaxSize = new int[6];
                    for (i = 0; i < data.length; i++) {
                        homeMaxSize[i] = new Integer(data[i]);
                    }

                    location = rs.getString("citySize");
                    data = location.split("\\.");
                    int[] citySize = new int[6];
                    for (i = 0; i < data.length; i++) {
                       citySize[i] = new Integer(data[i]);
                    }

                    location = rs.getString("homeSize");
                    data = location.split("\\.");
                    int[] homeSize = new int[6];
                    for (i = 0; i < data.length; i++) {
                       homeSize[i] = new Integer(data[i]);
                    }

                    location = rs.getString("homeCords");
                    data = location.split("\\.");
                    int x = Integer.parseInt(data[0]);
                    int y = Integer.parseInt(data[1]);
                    int z = Integer.parseInt(data[2]);
                    BlockVector homeCords = new BlockVector(x, y, z);

                    location = rs.getString("cityCords");
                    data = location.split("\\.");
                    x = Integer.parseInt(data[0]);
                    y = Integer.parseInt(data[1]);
                    z = Integer.parseInt(data[2]);
                    BlockVector cityCords = new BlockVector(x, y, z);

                    user = new User(name, isCity, isPremium, memberIn, cityMaxSize, homeMaxSize, citySize, homeSize, homeCords, cityCords);
                }
            }
            // user is non-null only when one of the two SELECTs found a row.
            return user;
        } catch (SQLException ex) {
            CmdException.parse(new CmdException("Couldn't execute MySQL statement: ", "server"));
            ex.printStackTrace();
            return null;
        } finally {
            try {
                if (ps != null)
                    ps.close();
                if (connect != null)
                    connect.close();
                if (rs != null)
                    rs.close();
            } catch (SQLException ex) {
                CmdException.parse(new CmdException("Failed to close MySQL connection: ", "server"));
                ex.printStackTrace();
                return null;
            }
        }
    }

    /**
     * <b>tableCheck</b>
     *
     * This method checks the database if the configured table exists, if it doesn't
     * exist, then it creates it.
     *
     * @return Returns true if the table exists or was created and returns false if it failed to be created.
     */
    protected boolean tableCheck(){
        PreparedStatement ps = null;
        ResultSet rs = null;
        String table = config.getMysqlTable();
        try {
            connect = getSQLConnection();
            if (connect == null) {
                CmdException.parse(new CmdException("MySQL statement will not be executed.", "server"));
                return false;
            }
            // getTables is queried with only the table name as its pattern, so a single result row
            // counts as the table existing.
            DatabaseMetaData dbm = connect.getMetaData();
            if (dbm.getTables(null, null, table, null).next()) {
                return true;
            }
            CmdException.parse(new CmdException("Creating new table "+table, "server"));
            // The columns match what set writes and get reads: tinyint(1) for the two flags and
            // varchar(255) for each dot-separated string. Rows are looked up by name, while the
            // auto-increment id serves only as the primary key.
            ps = connect.prepareStatement("CREATE TABLE `"+table+"` ( \n" +
              "  `id` int(11) NOT NULL AUTO_INCREMENT, \n" +
              "  `name` varchar(32) NOT NULL, \n" +
              "  `city` tinyint(1) NOT NULL, \n" +
              "  `premium` tinyint(1) NOT NULL, \n" +
              "  `memberIn` int(11) NOT NULL, \n" +
              "  `cityMaxSize` varchar(255) NOT NULL, \n" +
              "  `homeMaxSize` varchar(255) NOT NULL, \n" +
              "  `citySize` varchar(255) NOT NULL, \n" +
              "  `homeSize` varchar(255) NOT NULL, \n" +
              "  `homeCords` varchar(255) NOT NULL, \n" +
              "  `cityCords` varchar(255) NOT NULL, \n" +
              "  PRIMARY KEY (`id`)\n" +
              ") ENGINE=InnoDB DEFAULT CHARSET=utf8 ROW_FORMAT=DYNAMIC;");
            ps.execute();
            // The metadata lookup is repeated after CREATE, so success is confirmed from the
            // database rather than assumed from execute.
            if (dbm.getTables(null, null, table, null).next()) {
                return true;
            }
            CmdException.parse(new CmdException("Table "+table+" not found; tired to create and failed", "server"));
            return false;
        } catch (SQLException ex) {
            CmdException.parse(new CmdException("Couldn't execute MySQL statement: ", "server"));
            ex.printStackTrace();
            return false;
        } finally {
            try {
                if (ps != null)
                    ps.close();
                if (connect != null)
                    connect.close();
                if (rs != null)
                    rs.close();
            } catch (SQLException ex) {
                CmdException.parse(new CmdException("Failed to close MySQL connection: ", "server"));
                ex.printStackTrace();
                return false;
            }
        }
    }

    // Opens a new connection to the configured MySQL database, or null if it fails
    public Connection getSQLConnection() {
      String mysqlDatabase = config.getMysqlDB();
      String mysqlUser = config.getMysqlUser();
      String mysqlPassword = config.getMysqlPass();
      try {
          // The configured database value is used as the base of the JDBC URL, so it must be a
          // full URL without its own query string, because autoReconnect, user and password are
          // appended after a '?'.
          return DriverManager.getConnection(mysqlDatabase + "?autoReconnect=true" + "&user=" + mysqlUser + "&password=" + mysqlPassword);
        } catch (SQLException ex) {
          // The failure is reported and null is returned, which callers test for right after
          // opening a connection.
          CmdException.parse(new CmdException("Can not connect to database", "server"));
          return null;
        }
    }
    
    /**
     * Only the integer block coordinates are written, joined as "x.y.z", which is the three-part
     * form get parses back into a BlockVector.
     */
    protected String buildLocation(BlockVector loc){
        String location;
        location = String.valueOf(loc.getBlockX()) + "." + String.valueOf(loc.getBlockY()) + "." + String.valueOf(loc.getBlockZ());
        return location;
    }
    
    /**
     * Joins an array of any length with dots and no trailing dot, e.g. {1,2,3} gives "1.2.3". An
     * empty array gives an empty string.
     */
    protected String buildLocation(int[] loc){
        StringBuilder location = new StringBuilder();
        for (int part : loc) {
            // Checking the builder's length puts a separator before every part except the first.
            if (location.length() > 0) {
                location.append(".");
            }
            location.append(part);
        }
        return location.toString();
    }

}
