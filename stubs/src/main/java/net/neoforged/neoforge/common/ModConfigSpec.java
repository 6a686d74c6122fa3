// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Config values with dotted paths, ranges and comments; a Builder comment applies only to the next
 * define, and load fills values from a flat map.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = Collections.unmodifiableList(values); }

    public List<ConfigValue<?>> getValues() { return values; }

    // Host: sets the values found under their paths (dotted names); the others keep their defaults.
    public void load(Map<String, ?> byPath) {
        for (ConfigValue<?> value : values) {
            Object raw = byPath.get(value.getPath());
            // Keys must be whole dotted paths; nested maps are not walked, and an absent key keeps
            // the current value.
            if (raw != null) value.setRaw(raw);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comment = comment;
            comment = "";
            values.add(value);
            return value;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, defaultValue, min, max));
        }

        public ModConfigSpec build() { return new ModConfigSpec(new ArrayList<>(values)); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private T value;
        String comment = "";

        ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        public String getPath() { return path; }

        public String getComment() { return comment; }

        public T getDefault() { return defaultValue; }

        @Override
        public T get() { return value == null ? defaultValue : value; }

        public void set(T value) { this.value = check(value) ? value : defaultValue; }

        boolean check(T value) { return value != null; }

        @SuppressWarnings("unchecked")
        void setRaw(Object raw) {
            Object converted = raw;
            if (defaultValue instanceof Boolean && raw instanceof String s) converted = Boolean.parseBoolean(s);
            else if (defaultValue instanceof Integer) converted = raw instanceof Number n ? n.intValue() : Integer.parseInt(raw.toString().trim());
            else if (defaultValue instanceof Double) converted = raw instanceof Number n ? n.doubleValue() : Double.parseDouble(raw.toString().trim());
            if (defaultValue.getClass().isInstance(converted)) set((T) converted);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) { super(path, defaultValue); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean check(Integer value) { return value != null && value >= min && value <= max; }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(String path, double defaultValue, double min, double max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean check(Double value) { return value != null && value >= min && value <= max; }
    }
}
