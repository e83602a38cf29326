// The stand-in host's game: it does what NeoForge and Minecraft do for the mod in one process,
// an integrated server with this process's own client, as single-player opened to LAN. It
// constructs the @Mod class with the mod bus, registers the @EventBusSubscriber classes, fires the
// registration events, loads the configs, runs the ticks, and carries each action of the launcher.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.lwjgl.glfw.GLFW;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import dev.ftb.mods.ftbteams.data.TeamManagerImpl;
import invoker54.reviveme.common.capability.FallenData;
import net.blay09.mods.hardcorerevival.api.HardcoreRevivalAPI;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import team.creative.playerrevive.server.PlayerReviveServer;
import xaero.common.IXaeroMinimap;
import xaero.common.server.IMinecraftServer;
import xaero.common.server.MineraftServerDataInitializer;
import xaero.common.server.XaeroMinecraftServer;

public class Game {
    public static final String MOD_ID = "partyhud";
    /** Every line printed, kept for the tests. */
    public static final List<String> LOG = Collections.synchronizedList(new ArrayList<>());

    public final ModContainer container;
    public final MinecraftServer server;
    public final Minecraft client;
    private String localPlayerName;

    public static void print(String line) {
        System.out.println(line);
        LOG.add(line);
    }

    public Game(Path dir, Collection<String> mods) {
        ModList.get().ids().clear();
        ModList.get().ids().add(MOD_ID);
        ModList.get().ids().addAll(mods);
        FMLEnvironment.dist = Dist.CLIENT;
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        NetworkRegistry.clear();
        KeyMapping.ALL.clear();

        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        container = new ModContainer();
        List<Class<?>> modClasses = new ArrayList<>(), subscribers = new ArrayList<>();
        scanClasses(modClasses, subscribers);
        try {
            // Only the first @Mod class found is built, and only through a constructor taking
            // exactly (IEventBus, ModContainer); NeoForge also accepts other parameter sets, such
            // as one with Dist.
            modClasses.get(0).getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct the mod", e);
        }
        // Every subscriber class goes on the game bus, whatever bus or Dist its
        // @EventBusSubscriber names; NeoForge would route mod-bus events to the mod bus and skip
        // classes meant for the other side.
        for (Class<?> subscriber : subscribers) NeoForge.EVENT_BUS.register(subscriber);

        server = ModList.get().isLoaded("xaerominimap") ? new XaeroMinecraftServer(dir.resolve("world")) : new MinecraftServer(dir.resolve("world"));
        if (ModList.get().isLoaded("ftbteams")) TeamManagerImpl.init(server);
        client = new Minecraft(server);

        for (ModConfig config : container.getConfigs()) config.load(dir.resolve("config"));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new FMLClientSetupEvent());

        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        if (server instanceof IMinecraftServer) {
            MineraftServerDataInitializer initializer = new MineraftServerDataInitializer();
            IXaeroMinimap modMain = new IXaeroMinimap() {};
            initializer.init(server, modMain);
            applyTailMixins(initializer, "init", server, modMain);
        }
    }

    public ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    /** Offline-mode UUIDs, as a LAN world gives them. */
    public static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public ServerPlayer login(String name) {
        GameProfile profile = new GameProfile(uuidOf(name), name);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile);
        // Each new player stands 4 blocks further east than the one before (x 0, 4, 8 and so on)
        // at y 64, rather than at the world spawn or a saved position.
        player.moveTo(server.getPlayerList().getPlayers().size() * 4, 64, 0, 0, 0);
        if (localPlayerName == null) localPlayerName = name;
        if (name.equals(localPlayerName)) client.joinWorld(profile);
        // As a server's log says it.
        print("UUID of player " + name + " is " + profile.getId());
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    public void logout(String name) {
        server.getPlayerList().remove(player(name));
        // The server keeps running when the local player leaves, while in the game the integrated
        // server stops once its host quits.
        if (name.equals(localPlayerName)) client.leaveWorld();
    }

    public void chat(String name, String text) {
        ServerPlayer player = player(name);
        // Plain chat is only printed in the server-log form, and no ServerChatEvent is posted.
        if (text.startsWith("/")) server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), text);
        else print("<" + name + "> " + text);
    }

    public void op(String name) { server.setOperator(player(name).getUUID(), 4); }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.tickServer();
            FallenData.STATES.tick();
            HardcoreRevivalAPI.STATES.tick();
            PlayerReviveServer.STATES.tick();
            client.tick();
            // The game draws frames between ticks; screens lay out what the mouse hits as they draw.
            client.renderFrame();
        }
    }

    public void key(String key) {
        int code = switch (key.toUpperCase(Locale.ROOT)) {
            case "ESCAPE" -> GLFW.GLFW_KEY_ESCAPE;
            case "ENTER" -> GLFW.GLFW_KEY_ENTER;
            case "BACKSPACE" -> GLFW.GLFW_KEY_BACKSPACE;
            case "TAB" -> GLFW.GLFW_KEY_TAB;
            case "UP" -> GLFW.GLFW_KEY_UP;
            case "DOWN" -> GLFW.GLFW_KEY_DOWN;
            default -> {
                char c = key.toUpperCase(Locale.ROOT).charAt(0);
                if (key.length() != 1 || c < 'A' || c > 'Z') throw new IllegalArgumentException("Unknown key " + key);
                yield GLFW.GLFW_KEY_A + (c - 'A');
            }
        };
        // With a screen open the screen gets the key; in a world, key mappings count the press.
        if (client.screen != null) client.screen.keyPressed(code, 0, 0);
        else if (client.level != null) KeyMapping.click(code);
    }

    public void type(String text) {
        for (char c : text.toCharArray()) if (client.screen != null) client.screen.charTyped(c, 0);
    }

    /** Button 0 is the left button, 1 the right one. */
    public void click(double x, double y, int button) {
        moveMouse(x, y);
        if (client.screen == null) return;
        // With no screen open a click does nothing here, where the game would attack or use an
        // item; press and release come at the same point.
        client.screen.mouseClicked(x, y, button);
        if (client.screen != null) client.screen.mouseReleased(x, y, button);
    }

    public void scroll(double x, double y, double amount) {
        moveMouse(x, y);
        if (client.screen != null) client.screen.mouseScrolled(x, y, 0, amount);
    }

    private void moveMouse(double x, double y) {
        double scale = client.getWindow().getGuiScale();
        client.mouseHandler.setPosition(x * scale, y * scale);
    }

    public void screenshot(Path file) {
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            ImageIO.write(client.renderFrame(), "png", file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void hurt(String name, float amount) { player(name).hurt(amount); }

    public void effect(String name, String effect, int seconds) {
        ServerPlayer player = player(name);
        switch (effect.toLowerCase(Locale.ROOT)) {
            case "poison" -> player.addEffect(new MobEffectInstance(MobEffects.POISON, seconds * 20));
            case "regeneration" -> player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, seconds * 20));
            case "wither" -> player.addEffect(new MobEffectInstance(MobEffects.WITHER, seconds * 20));
            case "freeze" -> player.freezeFor(seconds * 20);
            default -> throw new IllegalArgumentException("Unknown effect " + effect);
        }
    }

    /** Puts the player into the downed state of each revive mod present. */
    public void down(String name, int seconds) {
        UUID id = player(name).getUUID();
        // Each mod present gets the same timer, set directly, where those mods enter the downed
        // state from damage that would kill.
        if (ModList.get().isLoaded("revive_me")) FallenData.STATES.down(id, seconds * 20);
        if (ModList.get().isLoaded("hardcorerevival")) HardcoreRevivalAPI.STATES.down(id, seconds * 20);
        if (ModList.get().isLoaded("playerrevive")) PlayerReviveServer.STATES.down(id, seconds * 20);
    }

    /** The players the given player's minimap tracks, as Xaero's server asks its tracker systems. */
    public List<String> minimap(String name) {
        if (!(server instanceof IMinecraftServer xaero)) throw new IllegalStateException("Xaero's Minimap is not present");
        return xaero.getXaeroMinimapServerData().getSyncedPlayerTrackerSystemManager()
                .getTrackedPlayers(server, player(name)).stream().map(ServerPlayer::getScoreboardName).toList();
    }

    /** Saves the world and the configs. */
    public void quit() {
        server.saveAll();
        for (ModConfig config : container.getConfigs()) config.spec().save();
    }

    /** Finds the @Mod and @EventBusSubscriber classes of this mod by reading the class files, as FML's scan does. */
    private static void scanClasses(List<Class<?>> modClasses, List<Class<?>> subscribers) {
        Path root;
        try {
            root = Path.of(Game.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String modDesc = Type.getDescriptor(net.neoforged.fml.common.Mod.class);
        String subscriberDesc = Type.getDescriptor(net.neoforged.fml.common.EventBusSubscriber.class);
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                List<String> found = new ArrayList<>();
                String[] modId = {""};
                new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        found.add(descriptor);
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String name, Object value) {
                                if (name.equals("value") || name.equals("modid")) modId[0] = String.valueOf(value);
                            }
                        };
                    }
                }, ClassReader.SKIP_CODE);
                if (!found.contains(modDesc) && !found.contains(subscriberDesc)) continue;
                if (!modId[0].equals(MOD_ID)) continue;
                String className = root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                Class<?> type = Class.forName(className, false, Game.class.getClassLoader());
                (found.contains(modDesc) ? modClasses : subscribers).add(type);
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot scan the mod's classes", e);
        }
    }

    /**
     * The host's Mixin part for @Inject(at = TAIL) handlers: the mixin config named in the mod's
     * neoforge.mods.toml lists the mixin classes; each handler aimed at this target method runs
     * after it, on an instance of its mixin class.
     */
    private static void applyTailMixins(Object target, String methodName, Object... args) {
        try {
            Config modsToml = new TomlParser().parse(read("META-INF/neoforge.mods.toml"));
            List<Config> mixinConfigs = modsToml.getOrElse("mixins", List.of());
            for (Config entry : mixinConfigs) {
                JsonObject json = new JsonParser().parse(read(entry.get("config"))).getAsJsonObject();
                String pkg = json.get("package").getAsString();
                for (JsonElement name : json.getAsJsonArray("mixins")) {
                    String className = pkg + "." + name.getAsString();
                    ClassNode node = new ClassNode();
                    try (InputStream in = Game.class.getClassLoader().getResourceAsStream(className.replace('.', '/') + ".class")) {
                        new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
                    }
                    // @Mixin is kept in the class file only, so the annotations are read from it.
                    if (!annotationValues(annotations(node.visibleAnnotations, node.invisibleAnnotations), Mixin.class, "value").contains(Type.getType(target.getClass()))) continue;
                    Class<?> mixin = Class.forName(className);
                    Object instance = null;
                    for (MethodNode method : node.methods) {
                        if (!annotationValues(annotations(method.visibleAnnotations, method.invisibleAnnotations), Inject.class, "method").contains(methodName)) continue;
                        List<Object> at = annotationValues(annotations(method.visibleAnnotations, method.invisibleAnnotations), Inject.class, "at");
                        // Only TAIL injections are applied; Mixin also supports other injection
                        // points, and those are skipped here.
                        if (at.stream().noneMatch(a -> ((AnnotationNode) a).values.contains("TAIL"))) continue;
                        // Unlike Mixin, which weaves the handler into the target class so it runs
                        // as the target itself, the handler here runs after the method on a
                        // separate instance of a generated subclass of the mixin, so this and any
                        // shadowed members are not the target's, and the CallbackInfo cannot
                        // cancel.
                        if (instance == null) instance = instantiate(mixin);
                        Object[] withInfo = java.util.Arrays.copyOf(args, args.length + 1);
                        withInfo[args.length] = new CallbackInfo(methodName, false);
                        for (Method handler : mixin.getDeclaredMethods()) {
                            if (!handler.getName().equals(method.name) || !Type.getMethodDescriptor(handler).equals(method.desc)) continue;
                            handler.setAccessible(true);
                            handler.invoke(instance, withInfo);
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException("Cannot apply the mixins", e);
        }
    }

    private static List<AnnotationNode> annotations(List<AnnotationNode> visible, List<AnnotationNode> invisible) {
        List<AnnotationNode> all = new ArrayList<>();
        if (visible != null) all.addAll(visible);
        if (invisible != null) all.addAll(invisible);
        return all;
    }

    /** The values of one element of an annotation, or an empty list. */
    private static List<Object> annotationValues(List<AnnotationNode> annotations, Class<?> type, String element) {
        if (annotations == null) return List.of();
        for (AnnotationNode annotation : annotations) {
            if (!annotation.desc.equals(Type.getDescriptor(type)) || annotation.values == null) continue;
            for (int i = 0; i < annotation.values.size(); i += 2) {
                if (annotation.values.get(i).equals(element)) {
                    Object value = annotation.values.get(i + 1);
                    return value instanceof List<?> list ? new ArrayList<>(list) : List.of(value);
                }
            }
        }
        return List.of();
    }

    private static InputStreamReader read(String resource) throws IOException {
        InputStream in = Game.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) throw new IOException("Missing resource " + resource);
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    /** A mixin class is abstract; a concrete subclass is defined beside it to hold the handlers. */
    private static Object instantiate(Class<?> mixin) throws ReflectiveOperationException {
        String superName = Type.getInternalName(mixin);
        try {
            return Class.forName(mixin.getName() + "$Applied", true, mixin.getClassLoader()).getConstructor().newInstance();
        } catch (ClassNotFoundException notYetDefined) {
            // defined below
        }
        ClassWriter writer = new ClassWriter(0);
        writer.visit(Opcodes.V21, Opcodes.ACC_PUBLIC, superName + "$Applied", null, superName, null);
        MethodVisitor init = writer.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
        init.visitVarInsn(Opcodes.ALOAD, 0);
        init.visitMethodInsn(Opcodes.INVOKESPECIAL, superName, "<init>", "()V", false);
        init.visitInsn(Opcodes.RETURN);
        init.visitMaxs(1, 1);
        init.visitEnd();
        writer.visitEnd();
        Class<?> applied = MethodHandles.privateLookupIn(mixin, MethodHandles.lookup()).defineClass(writer.toByteArray());
        return applied.getConstructor().newInstance();
    }
}
