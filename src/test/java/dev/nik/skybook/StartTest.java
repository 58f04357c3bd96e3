/*
 * Boots the mod through the loader's client entrypoints with its NEU repo and wiki endpoints
 * pointed at a loopback port, then checks the open key, the command and the screen listeners. It
 * runs the command through a fresh dispatcher and ticks once so the queued screen opens. It then
 * counts ticks with no screen shown to see the reader close on the sixth.
 */
package dev.nik.skybook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;

import dev.nik.skybook.ui.ReaderOverlay;
import dev.nik.skybook.ui.WikiScreen;

import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11909;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_7157;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

    @Test
    void theLoaderStartsTheModAndItRegistersItsParts(@TempDir Path gameDir) {
        // Nothing answers here: the NEU repo and the wiki fail softly.
        System.setProperty("standin.gameDir", gameDir.toString());
        System.setProperty("skybook.neuRepoZip", "http://127.0.0.1:9/neu.zip");
        System.setProperty("skybook.wikiApi", "http://127.0.0.1:9/api.php");
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)
                .forEach(ClientModInitializer::onInitializeClient);

        // The open key is the first binding registered; it must match the middle mouse button (2)
        // and not the left one (0).
        class_304 open = KeyBindingHelper.CONTROLS.getFirst();
        assertEquals("key.skybook.open", open.method_1431());
        assertEquals("key.category.skybook.main", open.method_74186().name());
        assertTrue(open.method_1433(new class_11909(0, 0, 2)));
        assertFalse(open.method_1433(new class_11909(0, 0, 0)));

        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        // Invoking the callback hands the mod's registration this fresh dispatcher, so the command
        // runs without any chat screen.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157());
        dispatcher.execute("skybook Aspect of the End", new FabricClientCommandSource() {});
        class_310 client = class_310.method_1551();
        // The command only queues the screen for the main thread, and one tick runs that task.
        client.tick();
        // AFTER_INIT gave the new screen its six SkyBook listeners.
        WikiScreen screen = assertInstanceOf(WikiScreen.class, client.field_1755);
        assertEquals(6, screen.fabricEvents.size());
        assertTrue(ReaderOverlay.isOpen());

        // The tick listener closes the reader once no screen is shown for more than 5 ticks.
        client.method_1507(null);
        // Five ticks without a screen leave the reader open and the sixth closes it, so the limit
        // is strictly more than 5.
        for (int i = 0; i < 5; i++) client.tick();
        assertTrue(ReaderOverlay.isOpen());
        client.tick();
        assertFalse(ReaderOverlay.isOpen());
    }
}
