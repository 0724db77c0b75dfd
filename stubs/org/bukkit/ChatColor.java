// Stand-in for Bukkit's ChatColor: the colours the plugin uses, each printed as its colour code.
package org.bukkit;

public enum ChatColor {
    YELLOW('e'), RED('c'), DARK_AQUA('3'), WHITE('f'), LIGHT_PURPLE('d'), GREEN('a'), GRAY('7');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }
}
