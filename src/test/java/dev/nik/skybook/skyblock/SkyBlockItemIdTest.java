/*
 * Checks how SkyBlockItemId builds a NEU key from an item's SkyBlock data, and how
 * DisplayNameCleaner strips a display name. Variant items take a type from their extra data and
 * append ";" plus a number. Data the code can't read cleanly falls back to the raw id, or to empty
 * when there is no id.
 */
package dev.nik.skybook.skyblock;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Optional;

import org.junit.jupiter.api.Test;

import standin.game.Game;

class SkyBlockItemIdTest {

    private static Optional<String> neuId(String data) {
        return SkyBlockItemId.neuIdOf(Game.item("{\"name\": \"x\", \"data\": " + data + "}"));
    }

    @Test
    void variantsGetTheirOwnKeys() {
        // A legendary pet maps to tier 4, and a pet with no tier maps to 0. A book, rune, potion
        // or shard takes its single entry's name, upper-cased and prefixed where needed, plus its
        // level.
        assertEquals(Optional.of("TIGER;4"), neuId("{\"id\": \"PET\", \"petInfo\": \"{\\\"type\\\":\\\"TIGER\\\",\\\"tier\\\":\\\"LEGENDARY\\\"}\"}"));
        assertEquals(Optional.of("BEE;0"), neuId("{\"id\": \"PET\", \"petInfo\": \"{\\\"type\\\":\\\"BEE\\\"}\"}"));
        assertEquals(Optional.of("SHARPNESS;5"), neuId("{\"id\": \"ENCHANTED_BOOK\", \"enchantments\": {\"sharpness\": 5}}"));
        assertEquals(Optional.of("MUSIC_RUNE;2"), neuId("{\"id\": \"RUNE\", \"runes\": {\"music\": 2}}"));
        assertEquals(Optional.of("POTION_SPEED;3"), neuId("{\"id\": \"POTION\", \"potion\": \"speed\", \"potion_level\": 3}"));
        assertEquals(Optional.of("ATTRIBUTE_SHARD_MANA_POOL;1"),
                neuId("{\"id\": \"ATTRIBUTE_SHARD\", \"attributes\": {\"mana_pool\": 1}}"));
    }

    @Test
    void missingOrAmbiguousDataFallsBackToTheRawId() {
        // Unparseable pet info, a book with two enchantments, or a rune with no runes map all keep
        // the plain id.
        assertEquals(Optional.of("PET"), neuId("{\"id\": \"PET\", \"petInfo\": \"{not json\"}"));
        assertEquals(Optional.of("ENCHANTED_BOOK"),
                neuId("{\"id\": \"ENCHANTED_BOOK\", \"enchantments\": {\"sharpness\": 5, \"smite\": 5}}"));
        assertEquals(Optional.of("RUNE"), neuId("{\"id\": \"RUNE\"}"));
        assertEquals(Optional.of("HYPERION"), neuId("{\"id\": \"HYPERION\"}"));
        // No id in the data, or no data at all, gives empty.
        assertEquals(Optional.empty(), neuId("{\"color\": \"red\"}"));
        assertEquals(Optional.empty(), SkyBlockItemId.neuIdOf(Game.item("{\"name\": \"Stone\"}")));
    }

    @Test
    void displayNamesAreCleaned() {
        // Colour codes, a [Lvl n] prefix, stars, the trailing circled digit and a leading diamond
        // are removed. A pet name without "Pet" gains it, and one that already ends in Pet is left
        // alone.
        assertEquals("Tiger Pet", DisplayNameCleaner.cleanRaw("§7[Lvl 100] §6Tiger"));
        assertEquals("Golden Dragon Pet", DisplayNameCleaner.cleanRaw("[Lvl 2] Golden Dragon Pet"));
        assertEquals("Heroic Hyperion", DisplayNameCleaner.cleanRaw("§dHeroic Hyperion §6✪✪✪✪✪§c➎"));
        assertEquals("Wise Dragon Chestplate", DisplayNameCleaner.cleanRaw("◆ Wise Dragon Chestplate"));
    }
}
