// Stand-in for FML's IConfigSpec: a spec that is given its loaded file.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

public interface IConfigSpec {
    /** Fills missing or invalid values with their defaults and keeps the file as the spec's store. */
    void acceptConfig(CommentedFileConfig config);

    /** Writes the values back to the file. */
    void save();
}
