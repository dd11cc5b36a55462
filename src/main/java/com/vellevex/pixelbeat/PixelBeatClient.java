/*
 * Hooks the music player into the client lifecycle. One shared MusicController is ticked at the
 * end of every client tick. The config, its manager and the HUD renderer are built only when the
 * client has started. The HUD has two draw entry points that split on whether client.field_1755 is
 * null, so each frame draws it through at most one of them. saveConfig is handed to the renderer
 * as its save callback, and static getters expose the renderer and config.
 */
package com.vellevex.pixelbeat;

import com.vellevex.pixelbeat.audio.MusicController;
import com.vellevex.pixelbeat.config.PixelBeatConfig;
import com.vellevex.pixelbeat.config.PixelBeatConfigManager;
import com.vellevex.pixelbeat.ui.MusicHudRenderer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_332;

public final class PixelBeatClient implements ClientModInitializer {
	public static final String MOD_ID = "pixelbeat";
	private static PixelBeatConfigManager configManager;
	private static PixelBeatConfig config;
	/**
	 * Created at class load, before any config exists; its tick returns early until initialize has
	 * set a music directory.
	 */
	private static final MusicController MUSIC_CONTROLLER = new MusicController();
	private static MusicHudRenderer hudRenderer;

	@Override
	public void onInitializeClient() {
		// Config and HUD are built only once the client has started, so until then config and
		// hudRenderer are null and each caller checks for that.
		ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
			// The config manager and the music folder both resolve against client.field_1697.
			configManager = new PixelBeatConfigManager(client.field_1697.toPath());
			config = configManager.load();
			MUSIC_CONTROLLER.initialize(client, config);
			hudRenderer = new MusicHudRenderer(MUSIC_CONTROLLER, config.hud, PixelBeatClient::saveConfig);
		});

		// Registered at once rather than on CLIENT_STARTED; until the client starts, the
		// controller's own null check and the hudRenderer check make each tick do nothing.
		ClientTickEvents.END_CLIENT_TICK.register(this::onEndTick);
		HudRenderCallback.EVENT.register((drawContext, tickDelta) -> {
			class_310 client = class_310.method_1551();
			// This path draws only while client.field_1755 is null; renderHudOverlay covers the
			// opposite case.
			if (client.field_1755 == null && hudRenderer != null) {
				hudRenderer.render(drawContext, tickDelta);
			}
		});
	}

	private void onEndTick(class_310 client) {
		MUSIC_CONTROLLER.tick(client);
		if (hudRenderer != null) {
			hudRenderer.tick(client);
		}
	}

	public static MusicHudRenderer getHudRenderer() {
		return hudRenderer;
	}

	/**
	 * Draws the HUD only while client.field_1755 is set, the case the HUD callback skips.
	 */
	public static void renderHudOverlay(class_332 drawContext, float tickDelta) {
		class_310 client = class_310.method_1551();
		if (client.field_1755 != null && hudRenderer != null) {
			hudRenderer.render(drawContext, tickDelta);
		}
	}

	/**
	 * Does nothing before the client has started, since configManager is still null then.
	 */
	public static void saveConfig() {
		if (configManager != null) {
			configManager.save();
		}
	}

	/**
	 * Returns null until CLIENT_STARTED has run.
	 */
	public static PixelBeatConfig getConfig() {
		return config;
	}
}
