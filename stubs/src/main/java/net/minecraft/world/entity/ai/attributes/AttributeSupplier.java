// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> defaults;

    AttributeSupplier(Map<Holder<Attribute>, Double> defaults) {
        this.defaults = Map.copyOf(defaults);
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return defaults.containsKey(attribute);
    }

    @Nullable
    public AttributeInstance createInstance(Holder<Attribute> attribute) {
        Double base = defaults.get(attribute);
        return base == null ? null : new AttributeInstance(attribute, base);
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        Double base = defaults.get(attribute);
        if (base == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return base;
    }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> defaults = new LinkedHashMap<>();

        public Builder() {
        }

        public Builder(AttributeSupplier from) {
            defaults.putAll(from.defaults);
        }

        public Builder add(Holder<Attribute> attribute) {
            return add(attribute, attribute.value().getDefaultValue());
        }

        public Builder add(Holder<Attribute> attribute, double value) {
            defaults.put(attribute, value);
            return this;
        }

        public boolean hasAttribute(Holder<Attribute> attribute) {
            return defaults.containsKey(attribute);
        }

        /**
         * The builder stays usable after build here, since the map is copied; the game's builder
         * refuses further changes once built.
         */
        public AttributeSupplier build() {
            return new AttributeSupplier(defaults);
        }
    }
}
