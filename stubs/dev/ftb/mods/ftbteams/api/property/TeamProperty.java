// Stand-in for FTB Teams' TeamProperty: a typed team setting with a default.
package dev.ftb.mods.ftbteams.api.property;

public class TeamProperty<T> {
    private final T defaultValue;

    public TeamProperty(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public T getDefaultValue() { return defaultValue; }
}
