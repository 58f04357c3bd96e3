/*
 * Client entry point for the mod: on startup it initializes the resolver chain and screen hooks,
 * registers the command, hooks the reader overlay onto the end of each client tick, then asks the
 * NEU repository manager to get ready.
 */
package dev.nik.skybook;

import dev.nik.skybook.cmd.SkyBookCommand;
import dev.nik.skybook.input.ScreenHooks;
import dev.nik.skybook.repo.NeuRepoManager;
import dev.nik.skybook.resolve.ResolverChain;
import dev.nik.skybook.ui.ReaderOverlay;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SkyBookClient implements ClientModInitializer {
    public static final String MOD_ID = "skybook";
    public static final String VERSION = "0.1.0";
    /**
     * Built at class load from VERSION, so it begins "SkyBook/0.1.0".
     */
    public static final String USER_AGENT =
            "SkyBook/" + VERSION + " (Minecraft mod; +https://mods.example/skybook)";
    public static final Logger LOGGER = LoggerFactory.getLogger("SkyBook");

    @Override
    public void onInitializeClient() {
        ResolverChain.init();
        ScreenHooks.init();
        SkyBookCommand.register();

        // Tick the reader overlay at the end of every client tick.
        ClientTickEvents.END_CLIENT_TICK.register(client -> ReaderOverlay.tick());

        // Make sure the NEU repository is available.
        NeuRepoManager.ensureReady();
        // Reached only if every setup call above returns without throwing.
        LOGGER.info("[SkyBook] initialized");
    }
}
