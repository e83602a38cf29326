// Stand-in for NeoForge's NeoForge: the game event bus (the real event bus library).
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    // Not final in the stand-in: each start of the stand-in host gets a fresh bus.
    public static IEventBus EVENT_BUS = BusBuilder.builder().build();
}
