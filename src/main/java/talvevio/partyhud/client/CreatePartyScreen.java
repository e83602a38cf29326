/*
 * A small non-pausing screen where the player names a new party; the name is sent to the server in
 * a CreatePartyC2SPacket. Create, Cancel and Escape all go back to the screen that opened this
 * one, so that screen is kept as parent and restored on every exit path.
 */
package talvevio.partyhud.client;

import talvevio.partyhud.network.CreatePartyC2SPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

@OnlyIn(Dist.CLIENT)
public class CreatePartyScreen extends Screen {

    private final Screen parent;
    private EditBox nameBox;
    private Button createButton;

    public CreatePartyScreen(Screen parent) {
        super(Component.translatable("partyhud.screen.create_party"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int boxWidth = 200;
        int boxHeight = 20;
        int cx = this.width / 2;
        // The layout is centred 10 pixels above mid-screen: the buttons sit 30 pixels below the
        // box, and the title 30 pixels above it.
        int cy = this.height / 2 - 10;

        this.nameBox = new EditBox(this.font, cx - boxWidth / 2, cy, boxWidth, boxHeight, Component.translatable("partyhud.create_party.name"));
        // Names longer than 32 characters cannot be typed, which limits what the packet can carry.
        this.nameBox.setMaxLength(32);
        // Focusing the box lets the player start typing without clicking it first.
        this.setFocused(this.nameBox);
        this.addRenderableWidget(this.nameBox);

        this.createButton = Button.builder(Component.translatable("partyhud.button.create_party"), b -> sendCreate())
                .bounds(cx - 100, cy + 30, 90, 20).build();

        Button cancelButton = Button.builder(Component.translatable("gui.cancel"), b -> Minecraft.getInstance().setScreen(parent))
                .bounds(cx + 10, cy + 30, 90, 20).build();

        this.addRenderableWidget(this.createButton);
        this.addRenderableWidget(cancelButton);
    }

    private void sendCreate() {
        // Surrounding whitespace is stripped, so a name made only of spaces is sent as an empty
        // string; this screen sends it anyway.
        String name = nameBox.getValue().trim();
        if (name.isEmpty()) name = "";
        PacketDistributor.sendToServer(new CreatePartyC2SPacket(name));
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // super.render draws the background and the widgets first, so the title goes on top.
        super.render(g, mouseX, mouseY, pt);
        g.drawCenteredString(this.font, this.title, this.width / 2, this.height / 2 - 40, 0xFFFFFF);
        nameBox.render(g, mouseX, mouseY, pt);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Escape returns to the parent instead of using the default close, which would leave the
        // menu chain altogether.
        if (key == GLFW.GLFW_KEY_ESCAPE) { Minecraft.getInstance().setScreen(parent); return true; }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
