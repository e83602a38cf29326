// Stand-in for FTB Teams' StringProperty.
package dev.ftb.mods.ftbteams.api.property;

public class StringProperty extends TeamProperty<String> {
    public StringProperty(String defaultValue) {
        super(defaultValue);
    }
}
