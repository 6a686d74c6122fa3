package br.com.brivodex;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.BushBlock;

/** Old short grass: a plant on grass or dirt (the old ones are in #minecraft:dirt). */
public class OldShortGrassBlock extends BushBlock {
    private static final MapCodec<OldShortGrassBlock> CODEC = simpleCodec(OldShortGrassBlock::new);

    public OldShortGrassBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }
}
