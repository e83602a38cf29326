// Stand-in for Minecraft's PoseStack: a stack of 2D transforms applied to what GuiGraphics draws.
package com.mojang.blaze3d.vertex;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<AffineTransform> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new AffineTransform());
    }

    public void pushPose() { stack.push(new AffineTransform(stack.peek())); }

    public void popPose() {
        if (stack.size() == 1) throw new IllegalStateException("PoseStack underflow");
        stack.pop();
    }

    /**
     * The z argument is ignored in this stub; Minecraft's PoseStack translates and scales in three
     * dimensions.
     */
    public void translate(float x, float y, float z) { stack.peek().translate(x, y); }

    public void scale(float x, float y, float z) { stack.peek().scale(x, y); }

    public AffineTransform last() { return stack.peek(); }
}
