// Stand-in for Bukkit's ChatColor: only the translation of alternate colour codes into section signs.
package org.bukkit;

public final class ChatColor {
    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return text.replaceAll(java.util.regex.Pattern.quote(String.valueOf(altColorChar)) + "(?=[0-9A-Fa-fK-Ok-oRrXx])", "\u00a7");
    }
}
