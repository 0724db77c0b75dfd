/*
 * Starts the server with or without WorldGuard, types lines at its console, and captures two
 * streams. The first is what players are told, taken from System.out during a call. The second is
 * the Minecraft logger's messages, kept from construction until stop. Static helpers reset and
 * seed the plugins folder and read users.yml and other files back.
 */
package nero.mprotect;

import static java.nio.charset.StandardCharsets.UTF_8;

import host.Console;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Stream;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/** The stand-in server, started in the tests' server folder (target/server) and typed at. */
class Run {
    final Console console;
    private final StringBuilder log = new StringBuilder();
    /**
     * Keeps only each record's message text, one per line, so tests can compare log endings
     * without timestamps or levels.
     */
    private final Handler handler = new Handler() {
        public void publish(LogRecord record) {
            log.append(record.getMessage()).append('\n');
        }

        public void flush() {
        }

        public void close() {
        }
    };

    Run() throws Exception {
        this(true);
    }

    Run(boolean worldGuard) throws Exception {
        // The handler is added before the console starts so that startup messages are caught. The
        // logger is global, so stop must remove the handler again.
        Logger.getLogger("Minecraft").addHandler(handler);
        console = new Console(worldGuard);
    }

    /** Removes the plugins' files, as on a new server. */
    static void clean() throws IOException {
        if (Files.exists(Path.of("plugins"))) {
            try (Stream<Path> files = Files.walk(Path.of("plugins"))) {
                // Reverse order reaches files before their folders, since File.delete does not
                // remove a folder that still has entries.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    /** Writes plugins/mProtect/config.yml: the shipped one, each "key: old" given as "key: new". */
    static void config(String... lines) throws IOException {
        String text = new String(Run.class.getResourceAsStream("/config.yml").readAllBytes(), UTF_8);
        for (String line : lines) {
            // The key is the text before the first colon. (?m) makes ^ and $ match at each line,
            // and $1 keeps the indentation. So "members: 1" rewrites only the first line keyed
            // members and leaves it in place.
            text = text.replaceFirst("(?m)^(\\s*)" + line.split(":")[0] + ":.*$", "$1" + line);
        }
        Files.createDirectories(Path.of("plugins/mProtect"));
        Files.writeString(Path.of("plugins/mProtect/config.yml"), text);
    }

    /** Types the lines at the console and gives what the players were told. */
    String type(String... lines) {
        return told(() -> {
            for (String line : lines) {
                console.type(line);
            }
        });
    }

    interface Call<E extends Exception> {
        void run() throws E;
    }

    /** What the players were told during the call. */
    static <E extends Exception> String told(Call<E> call) throws E {
        PrintStream out = System.out;
        ByteArrayOutputStream told = new ByteArrayOutputStream();
        // Uses UTF-8 so Cyrillic messages survive the capture. The finally block restores
        // System.out even when the call throws, and E lets a CommandException reach the caller
        // unwrapped.
        System.setOut(new PrintStream(told, true, UTF_8));
        try {
            call.run();
        } finally {
            System.setOut(out);
        }
        return told.toString(UTF_8);
    }

    String log() {
        return log.toString();
    }

    Player player(String name) {
        return console.server.getOfflinePlayer(name).getPlayer();
    }

    void stop() {
        console.stop();
        Logger.getLogger("Minecraft").removeHandler(handler);
    }

    static YamlConfiguration users() throws IOException {
        YamlConfiguration users = new YamlConfiguration();
        // Loads the file fresh on each call, so it shows the plugin's last save.
        users.load(new File("plugins/mProtect/users.yml"));
        return users;
    }

    static String file(String path) throws IOException {
        return Files.readString(Path.of(path));
    }
}
