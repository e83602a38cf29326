// Stand-in for NeoForge's ModConfigSpec: typed values with defaults and ranges, kept in a toml
// file through night-config.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedFileConfig config;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        for (ConfigValue<?> value : values) value.spec = this;
    }

    @Override
    public void acceptConfig(CommentedFileConfig config) {
        this.config = config;
        for (ConfigValue<?> value : values) value.correct();
    }

    public boolean isLoaded() { return config != null; }

    public void save() {
        if (config != null) config.save();
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> path = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(key(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(key(name), defaultValue, min, max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            return add(new EnumValue<>(key(name), defaultValue));
        }

        public ModConfigSpec build() { return new ModConfigSpec(values); }

        private String key(String name) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            return String.join(".", full);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            // Comments are stored as given, while Minecraft's builder also appends the allowed
            // range or values to them.
            value.comment = comment;
            comment = null;
            values.add(value);
            return value;
        }
    }

    public abstract static class ConfigValue<T> {
        final String path;
        final T defaultValue;
        String comment;
        ModConfigSpec spec;

        ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        public T get() {
            if (spec == null || !spec.isLoaded()) throw new IllegalStateException("Cannot get config value before config is loaded.");
            // Reads the file on every call, while Minecraft caches the value until the config
            // reloads.
            T value = fromStored(spec.config.get(path));
            return value != null ? value : defaultValue;
        }

        public void set(T value) {
            if (spec == null || !spec.isLoaded()) throw new IllegalStateException("Cannot set config value before config is loaded.");
            spec.config.set(path, toStored(value));
        }

        abstract T fromStored(Object stored);

        Object toStored(T value) { return value; }

        void correct() {
            Object stored = spec.config.get(path);
            T value = fromStored(stored);
            if (value == null || !toStored(value).equals(stored)) spec.config.set(path, toStored(value == null ? defaultValue : value));
            if (comment != null) spec.config.setComment(path, comment);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, Boolean defaultValue) { super(path, defaultValue); }

        @Override
        Boolean fromStored(Object stored) { return stored instanceof Boolean b ? b : null; }
    }

    /** A value out of range reads as the nearest bound. */
    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String path, Integer defaultValue, int min, int max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer fromStored(Object stored) {
            return stored instanceof Number n ? Math.min(max, Math.max(min, n.intValue())) : null;
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        private final Function<String, E> parser;

        EnumValue(String path, E defaultValue) {
            super(path, defaultValue);
            Class<E> type = defaultValue.getDeclaringClass();
            this.parser = name -> {
                // Names must match exactly here, while Minecraft's default enum lookup ignores
                // case.
                for (E e : type.getEnumConstants()) if (e.name().equals(name)) return e;
                return null;
            };
        }

        @Override
        E fromStored(Object stored) { return stored == null ? null : parser.apply(stored.toString()); }

        @Override
        Object toStored(E value) { return value.name(); }
    }
}
