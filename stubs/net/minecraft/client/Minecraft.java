// Stand-in for Minecraft's client: the local player and level, the open screen, the connection to
// the integrated server in this process, the tick loop and the frame painter.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Queue;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;
    public final Font font = new Font();
    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final GameRenderer gameRenderer = new GameRenderer();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final MinecraftServer server;
    private ClientPacketListener connection;

    public Minecraft(MinecraftServer server) {
        this.server = server;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public ClientPacketListener getConnection() { return connection; }

    public SoundManager getSoundManager() { return soundManager; }

    public Window getWindow() { return window; }

    public MinecraftServer getSingleplayerServer() { return server; }

    /** Joins the integrated server's world as the given profile. */
    public void joinWorld(GameProfile profile) {
        connection = new ClientPacketListener(server, profile.getId());
        level = new ClientLevel(server);
        player = new LocalPlayer(level, profile, connection);
    }

    public void leaveWorld() {
        setScreen(null);
        connection = null;
        level = null;
        player = null;
    }

    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Queues work for the start of the next client tick. */
    public void execute(Runnable task) { tasks.add(task); }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (level != null) level.tick();
        if (screen != null) screen.tick();
        // Only the Post tick event is posted; NeoForge posts ClientTickEvent.Pre before the tick
        // as well.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Paints one frame: the world as a plain backdrop, the HUD layer, then the open screen. */
    public BufferedImage renderFrame() {
        BufferedImage image = new BufferedImage(window.getScreenWidth(), window.getScreenHeight(), BufferedImage.TYPE_INT_ARGB);
        GuiGraphics graphics = new GuiGraphics(image, (int) window.getGuiScale());
        int w = window.getGuiScaledWidth(), h = window.getGuiScaledHeight();
        // No world is drawn: the top two thirds of the GUI-scaled screen get one flat colour and
        // the rest another.
        graphics.fill(0, 0, w, h * 2 / 3, 0xFF78A7FF);
        graphics.fill(0, h * 2 / 3, w, h, 0xFF5D8C3E);
        // Only RenderGuiEvent.Post is posted, with partial tick always 0 and no vanilla HUD under
        // it; NeoForge also posts RenderGuiEvent.Pre.
        if (player != null) NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, runsNormally -> 0.0F));
        int mouseX = (int) (mouseHandler.xpos() / window.getGuiScale()), mouseY = (int) (mouseHandler.ypos() / window.getGuiScale());
        if (screen != null) screen.render(graphics, mouseX, mouseY, 0.0F);
        graphics.flush();
        return image;
    }
}
