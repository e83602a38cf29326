// Stand-in for FML's ModConfig: a registered spec, its side and its file name; the launcher loads
// it from <dir>/config/<file name>.
package net.neoforged.fml.config;

import java.nio.file.Path;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

public record ModConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
    public enum Type { COMMON, CLIENT, SERVER }

    public void load(Path configFolder) {
        try {
            java.nio.file.Files.createDirectories(configFolder);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        CommentedFileConfig config = CommentedFileConfig.builder(configFolder.resolve(fileName)).sync().build();
        config.load();
        spec.acceptConfig(config);
        config.save();
    }
}
