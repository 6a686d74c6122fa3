/*
 * Runs short timed sequences of sounds, chat lines and world effects aimed at one player,
 * advancing them once per call to tick. Each public entry point builds a Scene of beats keyed by a
 * tick offset, and start() sorts the beats and queues the scene in the shared active list. On each
 * tick, tick() looks the observer up again and drops the scene if they are gone, dead, spectating
 * or in another level. It pauses the scene while scripted() reports a scripted event, fires every
 * beat whose offset has been reached, and removes the scene after its last beat. Sounds go out
 * through play() as packets sent only to that player, and nightEncounter checks time, shelter and
 * line of sight before scheduling fight sounds and dropping items.
 */
package br.com.brivodex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Cenas de terror dirigidas por timeline. Sons de mundo saem como pacote
 * direcionado ao player (nao broadcast). Todo beat valida o player daquele
 * instante (online, vivo, no mesmo mundo).
 */
public final class HorrorScenes {
    /**
     * The tick is an offset in scene ticks from start. A non-null text makes the beat wait until
     * Presence.ready accepts it, while a null text fires as soon as the tick is reached.
     */
    private record Beat(int tick, String text, Consumer<ServerPlayer> action) {}

    /**
     * Keeps the observer as a UUID, so the live player is resolved again on each tick instead of a
     * stale reference being held. The at and chat methods return this, so beats can be added in a
     * chain.
     */
    private static final class Scene {
        final UUID observer;
        final ServerLevel level;
        final List<Beat> beats = new ArrayList<>();
        /**
         * Ticks the scene has advanced; it is not incremented while the scene is paused. A beat at
         * 0 fires on the first tick() after start.
         */
        int age;
        /**
         * Index of the next unfired beat; every beat before it has run. The index is only
         * meaningful once start has sorted the list.
         */
        int cursor;

        Scene(ServerPlayer player) {
            this.observer = player.getUUID();
            this.level = player.serverLevel();
        }

        Scene at(int tick, Consumer<ServerPlayer> action) {
            beats.add(new Beat(tick, null, action));
            return this;
        }

        Scene chat(int tick, String text, Consumer<ServerPlayer> action) {
            beats.add(new Beat(tick, text, action));
            return this;
        }
    }

    private final List<Scene> active = new ArrayList<>();
    /**
     * Optional collaborator; while it is null, nightAt schedules only the sounds and remains.
     */
    private FriendDirector friends;

    void setFriends(FriendDirector friends) {
        this.friends = friends;
    }

    private void start(Scene scene) {
        // Sorting is required because tick() stops at the first beat that is not due yet.
        // List.sort is stable, so beats added with equal ticks keep their insertion order.
        scene.beats.sort(Comparator.comparingInt(b -> b.tick));
        active.add(scene);
    }

    public void tick(MinecraftServer server) {
        // Returning true removes the scene. Any exit that returns false keeps it for the next
        // server tick.
        active.removeIf(scene -> {
            ServerPlayer player = server.getPlayerList().getPlayer(scene.observer);
            if (player == null || !player.isAlive() || player.isSpectator()
                    || player.serverLevel() != scene.level) {
                return true;
            }
            if (scripted(player)) {
                // Pausa a cena enquanto algo roteirizado roda; ela retoma depois.
                return false;
            }
            // Fires every beat that is due in one pass. Several beats with the same tick all run
            // here, and beats still pending after a pause catch up together.
            while (scene.cursor < scene.beats.size() && scene.beats.get(scene.cursor).tick <= scene.age) {
                Beat beat = scene.beats.get(scene.cursor);
                // Returning here skips the age increment, so every later beat is pushed back by
                // the length of the wait.
                if (beat.text != null && !Presence.ready(player, beat.text)) {
                    // A fala ainda nao pode sair: a cena espera, sem avancar.
                    return false;
                }
                // The cursor moves before the action runs, so a beat that has fired is never run
                // again on a later tick.
                scene.cursor++;
                beat.action.accept(player);
            }
            scene.age++;
            // A scene with no beats is removed on its first tick.
            return scene.cursor >= scene.beats.size();
        });
    }

    public void clear() {
        active.clear();
    }

    /** Algo roteirizado em andamento para o player: showcase, evento da
     * biblioteca ou corredor de fuga (rodando ou terminando). */
    static boolean scripted(ServerPlayer player) {
        return ShowcaseData.active(player.server)
                || LibrarySystem.isEventActive(player)
                || EscapeCorridor.isRunning(player)
                || EscapeCorridor.isDying(player);
    }

    /** Envia as falas uma por vez, com 40 a 70 ticks entre elas. */
    public void conversation(ServerPlayer player, String[] lines) {
        conversation(player, lines, () -> {});
    }

    /** Como {@link #conversation(ServerPlayer, String[])}, mas executa uma ação
     * quando a última fala sai. */
    void conversation(ServerPlayer player, String[] lines, Runnable after) {
        // Runs after on the last line; an empty array gives -1, so after never runs and the scene
        // ends empty.
        conversation(player, lines, lines.length - 1, after);
    }

    /**
     * The line whose index equals completedAt also runs after; an index outside the array means
     * after never runs. With three lines and random rolls of 0 and 30, the lines go out at ticks
     * 0, 40 and 110.
     */
    void conversation(ServerPlayer player, String[] lines, int completedAt, Runnable after) {
        Scene scene = new Scene(player);
        int delay = 0;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // Captured per iteration, so only the beat at completedAt runs after.
            boolean last = i == completedAt;
            scene.chat(delay, line, p -> {
                Presence.send(p, line);
                if (last) {
                    after.run();
                }
            });
            // nextInt(31) gives 0 to 30, so the gap between lines is 40 to 70 ticks.
            delay += 40 + player.getRandom().nextInt(31);
        }
        start(scene);
    }

    /** Passos invisíveis atrás do player em cadência irregular; param quando ele
     * se vira para o som. Sempre retorna true. */
    public boolean footsteps(ServerPlayer player) {
        // The random distance lies between 2.0 and just under 4.0 blocks behind the player.
        return footsteps(player, 2.0 + player.getRandom().nextDouble() * 2.0);
    }

    boolean footsteps(ServerPlayer player, double distance) {
        RandomSource random = player.getRandom();
        // Single-element arrays let the beat lambdas share mutable state: the last sound position
        // and whether the player has turned.
        Vec3[] last = { phantomSpot(player, distance) };
        boolean[] stopped = { false };
        Scene scene = new Scene(player);
        // Four to eight steps. Step i lands at i*11 plus 0 to 2, so with 4 steps the last one
        // lands at 33 to 35 and end is 36.
        int steps = 4 + random.nextInt(5);
        int end = (steps - 1) * 11 + 3;
        // A look check every 2 ticks up to end, covering the latest possible step. These beats are
        // added before the steps, so at an equal tick the check runs first.
        for (int t = 0; t <= end; t += 2) {
            scene.at(t, p -> {
                // Before any step plays, the check uses a spot computed at build time. After that
                // it uses where the previous step sounded.
                if (!stopped[0] && turnedToward(p, last[0])) {
                    stopped[0] = true;
                }
            });
        }
        for (int i = 0; i < steps; i++) {
            scene.at(i * 11 + random.nextInt(3), p -> {
                if (stopped[0]) {
                    return; // olhou: silencio
                }
                // Each step is placed again behind the player's current position, with fresh
                // jitter from behind().
                Vec3 spot = phantomSpot(p, distance);
                play(p, footstepSound(p.serverLevel(), spot), spot,
                        0.35F, 0.9F + p.getRandom().nextFloat() * 0.15F);
                last[0] = spot;
            });
        }
        start(scene);
        return true;
    }

    static Vec3 phantomSpot(ServerPlayer player, double distance) {
        return player.position().add(behind(player).scale(distance));
    }

    static boolean turnedToward(ServerPlayer player, Vec3 pos) {
        // Lifts the sound spot to eye height, so the vector from the eyes runs roughly level
        // instead of down toward the feet.
        Vec3 toSound = pos.add(0.0, player.getEyeHeight(), 0.0)
                .subtract(player.getEyePosition());
        // A near-zero vector cannot be normalized, so a sound at the eyes counts as looked at.
        if (toSound.lengthSqr() < 1.0E-4) {
            return true;
        }
        // A dot product of at least 0.5 means the sound is within 60 degrees of the look
        // direction.
        return player.getLookAngle().dot(toSound.normalize()) >= TURNED_DOT;
    }

    /** cos(60 graus). */
    static final double TURNED_DOT = 0.5;

    /** Bloco sob o fantasma, para o material certo do som de passo. Sem chunk
     * carregado ali (ou vazio até 3 blocos abaixo), cai no padrão de pedra em
     * vez de puxar o terreno desconhecido. */
    static SoundEvent footstepSound(ServerLevel level, Vec3 pos) {
        // Checks the three blocks below the phantom's feet and uses the first one that has a
        // collision shape.
        BlockPos feet = BlockPos.containing(pos);
        for (int dy = 1; dy <= 3; dy++) {
            BlockPos ground = feet.below(dy);
            // Stops rather than loading an unknown chunk, and falls through to the stone sound.
            if (!level.hasChunkAt(ground)) {
                break;
            }
            BlockState state = level.getBlockState(ground);
            // Air and shapeless blocks such as plants are skipped, so the sound comes from real
            // ground.
            if (!state.isAir() && !state.getCollisionShape(level, ground).isEmpty()) {
                return state.getSoundType().getStepSound();
            }
        }
        return SoundEvents.STONE_STEP;
    }

    enum Scare {
        CHEST, DOOR, PICKAXE, ANIMAL
    }

    /** Som distante na posicao dada: bau, porta, picareta ou bicho. */
    public void distantScare(ServerPlayer player, Scare kind, Vec3 source) {
        RandomSource random = player.getRandom();
        Scene scene = new Scene(player);
        // One pitch for the whole scene, so the open and close sounds of a chest or door match.
        float pitch = 0.9F + random.nextFloat() * 0.15F;
        switch (kind) {
            case CHEST -> {
                scene.at(0, p -> play(p, SoundEvents.CHEST_OPEN, source, 0.5F, pitch));
                // The chest closes 30 to 49 ticks after it opens; the door below closes 45 to 64
                // ticks after opening.
                scene.at(30 + random.nextInt(20), p -> play(p, SoundEvents.CHEST_CLOSE, source, 0.5F, pitch));
            }
            case DOOR -> {
                scene.at(0, p -> play(p, SoundEvents.WOODEN_DOOR_OPEN, source, 0.5F, pitch));
                scene.at(45 + random.nextInt(20), p -> play(p, SoundEvents.WOODEN_DOOR_CLOSE, source, 0.5F, pitch));
            }
            case PICKAXE -> {
                // Three to five hits, about 9 ticks apart, each with 0 to 2 ticks of jitter.
                int hits = 3 + random.nextInt(3);
                for (int i = 0; i < hits; i++) {
                    scene.at(i * 9 + random.nextInt(3), p -> play(p, SoundEvents.STONE_HIT, source, 0.6F, pitch));
                }
            }
            case ANIMAL -> {
                // The animal is picked once while the scene is built, not when the beat fires.
                SoundEvent sound = switch (random.nextInt(3)) {
                    case 0 -> SoundEvents.COW_AMBIENT;
                    case 1 -> SoundEvents.SHEEP_AMBIENT;
                    default -> SoundEvents.CHICKEN_AMBIENT;
                };
                scene.at(0, p -> play(p, sound, source, 0.45F, pitch));
            }
        }
        start(scene);
    }

    /** Respiracao posicional. */
    static void breath(ServerPlayer player, Vec3 pos, float pitch) {
        play(player, SoundEvents.PLAYER_BREATH, pos, 0.5F, pitch);
    }

    /** Sons de pedra sendo quebrada atras do player, em tres pontos escalonados. */
    public void breaking(ServerPlayer player) {
        Scene scene = new Scene(player);
        // Origin is fixed 9 blocks behind the player at the moment of the call; each wave shifts
        // 0.6 in X and 0.25 in Z.
        Vec3 origin = player.position().add(behind(player).scale(9.0));
        for (int wave = 0; wave < 3; wave++) {
            Vec3 spot = origin.add(wave * 0.6, 0.0, wave * 0.25);
            for (int hit = 0; hit < 3; hit++) {
                // Wave w hits at 18w, 18w+4 and 18w+8, then breaks at 18w+13; wave 2 runs at 36,
                // 40, 44 and 49.
                scene.at(wave * 18 + hit * 4, p -> play(p, SoundEvents.STONE_HIT, spot, 0.9F, 0.8F));
            }
            scene.at(wave * 18 + 13, p -> play(p, SoundEvents.STONE_BREAK, spot, 1.0F, 0.9F));
        }
        start(scene);
    }

    /** Ambiente isolado: dois ecos de caverna atras do player. */
    public void ambient(ServerPlayer player) {
        Scene scene = new Scene(player);
        Vec3 back = behind(player);
        Vec3 first = player.position().add(back.scale(10.0));
        // The second echo is 13 blocks away, rotated 0.8 radians (about 46 degrees) to a random
        // side of straight back.
        Vec3 second = player.position().add(back.yRot(player.getRandom().nextBoolean() ? 0.8F : -0.8F).scale(13.0));
        scene.at(0, p -> play(p, SoundEvents.AMBIENT_CAVE.value(), first, 1.0F, 0.85F + p.getRandom().nextFloat() * 0.3F));
        // The second echo follows after 35 to 90 ticks.
        scene.at(35 + player.getRandom().nextInt(56),
                p -> play(p, SoundEvents.AMBIENT_CAVE.value(), second, 0.8F, 0.85F + p.getRandom().nextFloat() * 0.3F));
        start(scene);
    }

    static Vec3 behind(ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0.0, look.z);
        // Looking almost straight up or down leaves almost no horizontal part, so the yaw
        // direction is used instead.
        if (flat.lengthSqr() < 0.01) {
            flat = Vec3.directionFromRotation(0.0F, player.getYRot());
        }
        // +-11 graus de jitter, para "atras" nao ser sempre identico.
        return flat.normalize().scale(-1.0).yRot((player.getRandom().nextFloat() - 0.5F) * 0.4F);
    }

    static boolean isNight(ServerLevel level) {
        // floorMod keeps negative day times in 0 to 23999; night here is 13000 to 22999, and only
        // in the overworld.
        long time = Math.floorMod(level.getDayTime(), 24000L);
        return level.dimension().equals(Level.OVERWORLD) && time >= 13000L && time < 23000L;
    }

    /**
     * Encontro noturno: sons de um zumbi sendo morto atras do player, fora da
     * vista, deixando restos no chao. So acontece a noite no overworld e com o
     * player abrigado sob um teto.
     */
    public boolean nightEncounter(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        if (!isNight(level) || !sheltered(level, player.blockPosition())) {
            return false;
        }
        // Procura chao livre atras do player, a 12-24 blocos.
        Vec3 back = behind(player).normalize();
        // Up to 36 tries. Each picks a direction within 0.7 radians of straight back and a
        // distance of 12 to 24 blocks, and gives up with false if none fits.
        for (int attempt = 0; attempt < 36; attempt++) {
            Vec3 spot = player.position().add(back.yRot((player.getRandom().nextFloat() - 0.5F) * 1.4F)
                    .scale(12 + player.getRandom().nextInt(13)));
            BlockPos horizontal = BlockPos.containing(spot);
            // Skips unloaded columns instead of loading them.
            if (!level.hasChunkAt(horizontal)) continue;
            BlockPos feet = null;
            // Scans from 5 above to 8 below the player's Y and takes the highest spot with two air
            // blocks over a full collision block.
            for (int dy = 5; dy >= -8; dy--) {
                BlockPos candidate = new BlockPos(horizontal.getX(),
                        player.getBlockY() + dy, horizontal.getZ());
                if (level.getBlockState(candidate).isAir()
                        && level.getBlockState(candidate.above()).isAir()
                        && level.getBlockState(candidate.below()).isCollisionShapeFullBlock(level, candidate.below())) {
                    feet = candidate;
                    break;
                }
            }
            if (feet == null) continue;
            Vec3 origin = Vec3.atBottomCenterOf(feet);
            // So vale se algo opaco esconde o ponto da vista do player.
            if (!hasOpaqueOcclusion(level, player.getEyePosition(), origin.add(0.0, 0.8, 0.0))) continue;
            // Only a spot that is loaded, standable and hidden behind an opaque block starts the
            // scene.
            nightAt(player, origin);
            return true;
        }
        return false;
    }

    static boolean sheltered(Level level, BlockPos feet) {
        return shelterRoof(level, feet) != null;
    }

    /** Primeiro bloco inteiro acima do player, subindo ate 32 blocos e ignorando
     * folhas, troncos e barrier. Sem chunk carregado, sem abrigo. */
    static BlockPos shelterRoof(Level level, BlockPos feet) {
        // Starts two blocks up, past the player's own feet and head blocks. An unloaded chunk on
        // the way returns null and counts as no shelter.
        for (int dy = 2; dy <= 32; dy++) {
            BlockPos above = feet.above(dy);
            if (!level.hasChunkAt(above)) return null;
            BlockState state = level.getBlockState(above);
            if (state.is(net.minecraft.tags.BlockTags.LEAVES)
                    || state.is(net.minecraft.tags.BlockTags.LOGS)) continue;
            if (state.is(net.minecraft.world.level.block.Blocks.BARRIER)) continue;
            if (state.isCollisionShapeFullBlock(level, above)) return above.immutable();
        }
        return null;
    }

    /**
     * true se um bloco de render solido corta a linha entre os dois pontos,
     * amostrando a cada 1/8 de bloco. Chunk nao carregado no caminho conta
     * como sem oclusao.
     */
    static boolean hasOpaqueOcclusion(Level level, Vec3 from, Vec3 to) {
        double length = from.distanceTo(to);
        // About eight samples per block of distance. Endpoints t=0 and t=1 are never sampled, so a
        // 15-block line tests 119 interior points, and a line shorter than 1/8 block tests none
        // and returns false.
        int samples = Math.max(1, (int) Math.ceil(length * 8.0));
        for (int step = 1; step < samples; step++) {
            double t = (double) step / samples;
            BlockPos at = BlockPos.containing(from.lerp(to, t));
            if (!level.hasChunkAt(at)) {
                return false;
            }
            if (level.getBlockState(at).isSolidRender(level, at)) {
                return true;
            }
        }
        return false;
    }

    void nightAt(ServerPlayer player, Vec3 origin) {
        Scene scene = new Scene(player);
        // The friend fight is started when the scene is built, not from a beat.
        if (friends != null) {
            friends.nightFight(player, origin);
        }
        // Count is passed to leaveRemains, which scales the flesh drops and experience with it.
        int count = 1;
        for (int i = 0; i < count; i++) {
            scene.at(0, p -> play(p, SoundEvents.PLAYER_ATTACK_STRONG, origin, 2.5F, 0.85F));
            scene.at(2, p -> play(p, SoundEvents.ZOMBIE_HURT, origin, 2.5F, 0.9F));
            scene.at(9, p -> play(p, SoundEvents.PLAYER_ATTACK_STRONG, origin, 2.5F, 1.0F));
            scene.at(12, p -> play(p, SoundEvents.ZOMBIE_DEATH, origin, 2.5F, 0.9F));
        }
        // At tick 24 the remains drop only if the player is within 96 blocks and the spot's chunk
        // is loaded, so nothing is spawned into an unloaded area.
        scene.at(24, p -> {
            if (p.distanceToSqr(origin) <= 96.0 * 96.0
                    && p.serverLevel().hasChunkAt(BlockPos.containing(origin))) {
                leaveRemains(p.serverLevel(), origin, count);
            }
        });
        start(scene);
    }

    /**
     * Drops one stack of 1 to 2 rotten flesh per zombie, each 0.4 blocks further along X. It adds
     * one random iron, carrot or potato, then awards 5 experience per zombie.
     */
    static void leaveRemains(ServerLevel level, Vec3 origin, int zombies) {
        for (int i = 0; i < zombies; i++) {
            var drop = new net.minecraft.world.entity.item.ItemEntity(level,
                    origin.x + i * 0.4, origin.y + 0.15, origin.z,
                    new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.ROTTEN_FLESH,
                            1 + level.random.nextInt(2)));
            drop.setDefaultPickUpDelay();
            level.addFreshEntity(drop);
        }

        var extra = new net.minecraft.world.item.Item[] {
                net.minecraft.world.item.Items.IRON_INGOT,
                net.minecraft.world.item.Items.CARROT,
                net.minecraft.world.item.Items.POTATO
        };
        var drop = new net.minecraft.world.entity.item.ItemEntity(level,
                origin.x, origin.y + 0.15, origin.z + 0.5,
                new net.minecraft.world.item.ItemStack(extra[level.random.nextInt(extra.length)]));
        level.addFreshEntity(drop);
        net.minecraft.world.entity.ExperienceOrb.award(level,
                origin.add(0, 0.2, 0), zombies * 5);
    }

    /**
     * The packet goes only to this player's connection, in the ambient category. Its seed comes
     * from the player's random, so other players hear nothing.
     */
    static void play(ServerPlayer player, SoundEvent sound, Vec3 pos, float volume, float pitch) {
        player.connection.send(new ClientboundSoundPacket(
                BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound),
                SoundSource.AMBIENT, pos.x, pos.y, pos.z,
                volume, pitch, player.getRandom().nextLong()));
    }
}
