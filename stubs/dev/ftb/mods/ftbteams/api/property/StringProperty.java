// Stand-in for FTB Teams' StringProperty.
package dev.ftb.mods.ftbteams.api.property;

public class StringProperty extends TeamProperty<String> {
    public StringProperty(String id, String defaultValue) {
        super(id, defaultValue);
    }
}
