package talvevio.partyhud.network;

import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * Server → client: positions of party members, for the tracker.
 */
public record PartyMemberPosSyncS2CPacket(List<Entry> entries) {

    public record Entry(UUID uuid, ResourceLocation dimension, double x, double y, double z) {
    }
}
