/*
 * Block entity that keeps a site, as a dimension string plus a block position packed into a long,
 * taken from the data of the bucket that placed the block. The values are saved and loaded with
 * the block under the keys "SiteDim" and "Site". hasSite reports whether a dimension is set, and
 * sitePos unpacks the stored long on each call.
 */
package br.com.brivodex;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Remembers the site (dimension and position) carried over from the bucket that placed this block. */
public final class LooseStillwaterBlockEntity extends BlockEntity {
    static final String DIM = "SiteDim";
    static final String POS = "Site";

    private String siteDimension = "";
    private long sitePos;

    public LooseStillwaterBlockEntity(BlockPos pos, BlockState state) {
        super(ForgottenPortalFluids.LOOSE_ENTITY.get(), pos, state);
    }

    public void setSite(CompoundTag bucketData) {
        // The dimension is kept only when both keys are present; otherwise it stays empty and
        // hasSite is false, though sitePos still reads the long (0 if absent).
        siteDimension = bucketData.contains(DIM) && bucketData.contains(POS) ? bucketData.getString(DIM) : "";
        sitePos = bucketData.getLong(POS);
        setChanged();
    }

    public boolean hasSite() {
        return !siteDimension.isEmpty();
    }

    public String siteDimension() {
        return siteDimension;
    }

    public BlockPos sitePos() {
        // BlockPos.of decodes the packed long into x, y and z each time it is called.
        return BlockPos.of(sitePos);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // An absent key reads as the empty string, so a block saved without a site still reports
        // no site.
        siteDimension = tag.getString(DIM);
        sitePos = tag.getLong(POS);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString(DIM, siteDimension);
        tag.putLong(POS, sitePos);
    }
}
