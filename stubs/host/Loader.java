// Stand-in for Fabric Loader: reads fabric.mod.json from the class path, applies its mixin configs
// with the Mixin library, loads the game stand-ins and the mod through a class loader that weaves
// the mixins in, calls the client entrypoints and starts the game (host.Game) on the run directory.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Loader {
	private Loader() {
	}

	public static void main(String[] args) throws Exception {
		JsonObject mod;
		try (Reader reader = new InputStreamReader(Loader.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
			mod = JsonParser.parseReader(reader).getAsJsonObject();
		}

		MixinBootstrap.init();
		MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
		for (JsonElement config : mod.getAsJsonArray("mixins")) {
			Mixins.addConfiguration(config.getAsString());
		}
		Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
		gotoPhase.setAccessible(true);
		gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
		gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

		List<JsonElement> entrypoints = mod.getAsJsonObject("entrypoints").getAsJsonArray("client").asList();
		String entrypoint = entrypoints.get(0).getAsString();
		GameClassLoader game = new GameClassLoader(MixinService.transformerFactory.createTransformer(),
			List.of("net.minecraft.", "net.fabricmc.", "host.Game", entrypoint.substring(0, entrypoint.lastIndexOf('.') + 1)));
		Thread.currentThread().setContextClassLoader(game);
		// Only client entrypoints run, each a class name whose onInitializeClient is called;
		// Fabric Loader also runs main entrypoints first and accepts other forms, such as method
		// references and adapter objects.
		for (JsonElement name : entrypoints) {
			Object initializer = game.loadClass(name.getAsString()).getConstructor().newInstance();
			initializer.getClass().getMethod("onInitializeClient").invoke(initializer);
		}
		game.loadClass("host.Game").getMethod("main", String[].class).invoke(null, (Object) args);
	}

	/** Defines the game's and the mods' classes itself, each passed through the Mixin transformer. */
	private static final class GameClassLoader extends ClassLoader {
		private final IMixinTransformer transformer;
		private final List<String> packages;

		GameClassLoader(IMixinTransformer transformer, List<String> packages) {
			super(Loader.class.getClassLoader());
			this.transformer = transformer;
			this.packages = packages;
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			synchronized (getClassLoadingLock(name)) {
				Class<?> loaded = findLoadedClass(name);
				if (loaded == null && packages.stream().anyMatch(name::startsWith)) {
					try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
						if (in != null) {
							byte[] bytes = transformer.transformClassBytes(name, name, in.readAllBytes());
							loaded = defineClass(name, bytes, 0, bytes.length);
						}
					} catch (IOException e) {
						throw new ClassNotFoundException(name, e);
					}
				}
				return loaded != null ? loaded : super.loadClass(name, resolve);
			}
		}
	}
}
