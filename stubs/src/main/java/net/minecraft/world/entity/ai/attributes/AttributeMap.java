// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;

// instances are made on first use from the type's supplier; an attribute the supplier lacks has none
public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    @Nullable
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return instances.computeIfAbsent(attribute, supplier::createInstance);
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return instances.get(attribute) != null || supplier.hasAttribute(attribute);
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getInstance(attribute);
        return instance != null ? instance.getValue() : supplier.getBaseValue(attribute);
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getInstance(attribute);
        return instance != null ? instance.getBaseValue() : supplier.getBaseValue(attribute);
    }

    // saved by attribute description id, which is unique per attribute
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        for (AttributeInstance i : instances.values()) tag.put(i.getAttribute().value().getDescriptionId(), i.save());
        return tag;
    }

    public void load(CompoundTag tag) {
        for (Holder<Attribute> a : Attributes.all()) {
            String key = a.value().getDescriptionId();
            AttributeInstance i = tag.contains(key) ? getInstance(a) : null;
            if (i != null) i.load(tag.getCompound(key));
        }
    }
}
