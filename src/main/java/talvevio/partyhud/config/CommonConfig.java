/*
 * Defines the single common option tpOnlyOps under the teleport section, false by default, and
 * builds SPEC from it once when the class loads.
 */
package talvevio.partyhud.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * partyhud-common.toml, read on both sides.
 */
public class CommonConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue TP_ONLY_OPS;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.push("teleport");
        TP_ONLY_OPS = builder
                .comment("When true, teleporting to a party member needs permission level 2 (operators).")
                .define("tpOnlyOps", false);
        builder.pop();
        SPEC = builder.build();
    }
}
