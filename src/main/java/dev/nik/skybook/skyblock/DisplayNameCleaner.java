package dev.nik.skybook.skyblock;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_1799;

/**
 * Reduces a SkyBlock display name to a plain lookup form: strips color codes,
 * turns "[Lvl N] Name" into "Name Pet", and removes star and dungeon-level
 * decorations.
 */
public final class DisplayNameCleaner {

    private static final Pattern COLOR_CODES = Pattern.compile("§.");
    private static final Pattern PET_LEVEL = Pattern.compile("^\\[Lvl \\d+] (.+)$");

    private DisplayNameCleaner() {
    }

    public static String clean(class_1799 stack) {
        return cleanRaw(stack.method_7964().getString());
    }

    public static String cleanRaw(String rawName) {
        // Color codes are stripped before the pet match, because a leading code would stop
        // "^\[Lvl" from matching. For example, "§7[Lvl 100] §6Tiger" becomes "[Lvl 100] Tiger" and
        // then "Tiger Pet".
        String s = COLOR_CODES.matcher(rawName).replaceAll("").trim();

        Matcher pet = PET_LEVEL.matcher(s);
        if (pet.matches()) {
            s = pet.group(1).trim();
            // This prevents "Tiger Pet Pet" when the name already ends in " Pet".
            if (!s.endsWith(" Pet")) {
                s += " Pet";
            }
        }

        s = s.replace("✪", "").replace("◆", "");
        s = s.replaceAll("[➊➋➌➍➎]", "");
        return s.trim();
    }
}
