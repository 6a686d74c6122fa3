// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

// A plain blast: no rays, no knockback, no fire. Level.explode posts Start; explode() lists, posts Detonate and applies.
public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
    }

    public Level level() {
        return level;
    }

    public float radius() {
        return radius;
    }

    public Vec3 center() {
        return new Vec3(x, y, z);
    }

    public Entity getDirectSourceEntity() {
        return source;
    }

    /**
     * A projectile source gives null here; the game gives the projectile's owner when that owner
     * is living.
     */
    public Entity getIndirectSourceEntity() {
        return source instanceof PrimedTnt tnt ? tnt.getOwner() : source instanceof LivingEntity ? source : null;
    }

    public void explode() {
        List<BlockPos> blocks = new ArrayList<>();
        if (blockInteraction == BlockInteraction.DESTROY || blockInteraction == BlockInteraction.DESTROY_WITH_DECAY) {
            // A sphere of the radius; the blast weakens linearly to the edge and spares blocks that resist it.
            BlockPos c = BlockPos.containing(x, y, z);
            int r = (int) Math.ceil(radius);
            for (BlockPos pos : BlockPos.betweenClosed(c.offset(-r, -r, -r), c.offset(r, r, r))) {
                double d = Math.sqrt(pos.distToCenterSqr(x, y, z));
                BlockState state = level.getBlockState(pos);
                if (d > radius || state.isAir() || !state.getFluidState().isEmpty()) continue;
                if ((state.getBlock().getExplosionResistance() + 0.3f) * 0.3f < radius - d) blocks.add(pos.immutable());
            }
        }
        double reach = radius * 2;
        List<Entity> entities = level.getEntities(source, new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach),
                e -> !e.isSpectator() && e.distanceToSqr(x, y, z) <= reach * reach);
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, blocks, entities));
        Float decay = blockInteraction == BlockInteraction.DESTROY_WITH_DECAY ? radius : null;
        for (BlockPos pos : blocks) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) continue;
            if (level instanceof ServerLevel server && state.getBlock().dropFromExplosion(this))
                Block.getDrops(state, server, pos, level.getBlockEntity(pos), source, ItemStack.EMPTY, decay).forEach(s -> Block.popResource(level, pos, s));
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            state.getBlock().wasExploded(level, pos, this);
        }
        DamageSource damage = level.damageSources().explosion(source, getIndirectSourceEntity());
        for (Entity e : entities) {
            double near = 1 - Math.sqrt(e.distanceToSqr(x, y, z)) / reach;
            // The game instead scales closeness n by how much of the entity the blast sees and
            // deals (n²+n)·7r+1 as a whole number: at radius 4 and distance 4, n = 0.5 gives 13
            // here and 22 in the game.
            if (near > 0) e.hurt(damage, (float) (1 + 12 * radius * near * near));
        }
    }

    public enum BlockInteraction {
        KEEP,
        DESTROY,
        DESTROY_WITH_DECAY,
        TRIGGER_BLOCK
    }
}
