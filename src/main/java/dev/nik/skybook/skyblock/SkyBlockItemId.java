package dev.nik.skybook.skyblock;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/**
 * Maps how an item stack identifies itself in-game to NEU-style item keys.
 * Reads the stack's custom data on each call; nothing is cached.
 */
public final class SkyBlockItemId {

    private SkyBlockItemId() {
    }

    public static class_2487 customData(class_1799 stack) {
        return stack.method_58695(class_9334.field_49628, class_9279.field_49302).method_57461();
    }

    /**
     * The raw custom-data "id" field. Empty when absent (not a SkyBlock item).
     */
    public static Optional<String> rawIdOf(class_1799 stack) {
        if (stack == null || stack.method_7960()) return Optional.empty();
        // An empty id counts the same as a missing one.
        String id = customData(stack).method_68564("id", "");
        return id.isEmpty() ? Optional.empty() : Optional.of(id);
    }

    /**
     * Like {@link #rawIdOf}, but normalizes pets, enchanted books, runes,
     * potions and attribute shards to their per-variant keys (e.g.
     * {@code "TIGER;4"}). Empty only when there is no SkyBlock ID at all.
     */
    public static Optional<String> neuIdOf(class_1799 stack) {
        if (stack == null || stack.method_7960()) return Optional.empty();
        class_2487 data = customData(stack);
        String id = data.method_68564("id", "");
        if (id.isEmpty()) return Optional.empty();
        return Optional.of(normalize(id, data));
    }

    /**
     * Derives the variant key from the item's extra data; falls back to the
     * raw id when that data is missing or ambiguous.
     */
    static String normalize(String id, class_2487 data) {
        // Every branch yields the raw id when its extra data is missing or unusable, so the result
        // is never empty.
        return switch (id) {
            case "PET" -> {
                // petInfo is a JSON string, and a missing tier counts as COMMON. For example,
                // {"type":"TIGER","tier":"LEGENDARY"} gives "TIGER;4".
                String petInfo = data.method_68564("petInfo", "");
                if (petInfo.isEmpty()) yield id;
                try {
                    JsonObject obj = JsonParser.parseString(petInfo).getAsJsonObject();
                    String type = obj.get("type").getAsString();
                    String tier = obj.has("tier") ? obj.get("tier").getAsString() : "COMMON";
                    yield type + ";" + tierIndex(tier);
                } catch (RuntimeException e) {
                    yield id;
                }
            }
            case "ENCHANTED_BOOK" -> {
                class_2487 enchants = data.method_68568("enchantments");
                // A book with zero enchantments or several has no single variant key, so it keeps
                // the raw id. For example, sharpness=5 gives "SHARPNESS;5".
                if (enchants.method_10541().size() != 1) yield id;
                String enchant = enchants.method_10541().iterator().next();
                int level = enchants.method_68083(enchant, 1);
                // Locale.ENGLISH keeps uppercasing independent of the user's locale; for example,
                // Turkish rules would map "i" to a dotted capital.
                yield enchant.toUpperCase(Locale.ENGLISH) + ";" + level;
            }
            case "RUNE", "UNIQUE_RUNE" -> {
                class_2487 runes = data.method_68568("runes");
                // Only the first rune key is used, and extra entries are not rejected. For
                // example, zap=3 gives "ZAP_RUNE;3".
                Optional<String> rune = runes.method_10541().stream().findFirst();
                if (rune.isEmpty()) yield id;
                yield rune.get().toUpperCase(Locale.ENGLISH) + "_RUNE;" + runes.method_68083(rune.get(), 0);
            }
            case "POTION" -> {
                String potion = data.method_68564("potion", "");
                if (potion.isEmpty()) yield id;
                // For example, potion "speed" with potion_level 2 gives "POTION_SPEED;2".
                yield "POTION_" + potion.toUpperCase(Locale.ENGLISH) + ";" + data.method_68083("potion_level", 0);
            }
            case "ATTRIBUTE_SHARD" -> {
                class_2487 attributes = data.method_68568("attributes");
                // As with runes, only the first attribute key is used.
                Optional<String> attr = attributes.method_10541().stream().findFirst();
                if (attr.isEmpty()) yield id;
                yield "ATTRIBUTE_SHARD_" + attr.get().toUpperCase(Locale.ENGLISH) + ";"
                        + attributes.method_68083(attr.get(), 1);
            }
            default -> id;
        };
    }

    /** Index of the rarity in the fixed order below; unknown tiers map to 0. */
    static int tierIndex(String tier) {
        // Matching is case-insensitive. Unknown tiers collapse to 0, the same index as COMMON; for
        // example, "legendary" gives 4.
        return switch (tier.toUpperCase(Locale.ENGLISH)) {
            case "COMMON" -> 0;
            case "UNCOMMON" -> 1;
            case "RARE" -> 2;
            case "EPIC" -> 3;
            case "LEGENDARY" -> 4;
            case "MYTHIC" -> 5;
            default -> 0;
        };
    }
}
