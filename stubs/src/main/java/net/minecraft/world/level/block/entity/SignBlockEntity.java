// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText();
    private SignText backText = new SignText();
    private boolean isWaxed;

    public SignBlockEntity(BlockPos pos, BlockState state) {
        this(BlockEntityType.SIGN, pos, state);
    }

    public SignBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public SignText getFrontText() {
        return frontText;
    }

    /**
     * Always returns true; the game returns false when the same text object is set again, and also
     * sends a block update to clients.
     */
    public boolean setText(SignText text, boolean front) {
        if (front) frontText = text;
        else backText = text;
        setChanged();
        return true;
    }

    public boolean setWaxed(boolean waxed) {
        if (isWaxed == waxed) return false;
        isWaxed = waxed;
        setChanged();
        return true;
    }

    private static CompoundTag write(SignText text) {
        CompoundTag tag = new CompoundTag();
        ListTag lines = new ListTag();
        // Lines are kept as plain strings, so styling is lost on reload; the game saves them as
        // JSON text components.
        for (Component c : text.getMessages(false)) lines.add(StringTag.valueOf(c.getString()));
        tag.put("messages", lines);
        tag.putString("color", text.getColor().getName());
        tag.putBoolean("has_glowing_text", text.hasGlowingText());
        return tag;
    }

    private static SignText read(CompoundTag tag) {
        ListTag lines = tag.getList("messages", 8);
        Component[] msgs = new Component[4];
        for (int i = 0; i < 4; i++) msgs[i] = i < lines.size() ? Component.literal(lines.getString(i)) : Component.empty();
        return new SignText(msgs, DyeColor.byName(tag.getString("color"), DyeColor.BLACK), tag.getBoolean("has_glowing_text"));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("front_text")) frontText = read(tag.getCompound("front_text"));
        if (tag.contains("back_text")) backText = read(tag.getCompound("back_text"));
        isWaxed = tag.getBoolean("is_waxed");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("front_text", write(frontText));
        tag.put("back_text", write(backText));
        tag.putBoolean("is_waxed", isWaxed);
    }
}
