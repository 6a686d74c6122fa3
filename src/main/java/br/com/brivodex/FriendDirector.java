package br.com.brivodex;

import br.com.brivodex.mind.MindApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.StructureTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Direção das aparições dos amigos, uma por jogador de cada vez.
 *
 *  - Davi: surge numa caverna fora da vista, minera minérios naturais próximos e foge ao ser
 *    notado. No Old World também pode atravessar galerias à frente do jogador.
 *  - Lia: finge trabalhar ao lado de uma plantação e, ao ser notada, sai pela porta próxima.
 *  - Rafa_07: observa de longe ao entardecer ou à noite e se afasta quando o jogador chega perto.
 *
 * Quem foi visto gera uma conversa posterior.
 */
public final class FriendDirector {

    /** Davi cava sozinho por no máximo (90s). */
    private static final int DAVI_MAX_TICKS = 20 * 90;
    /** Distância do jogador onde o Davi pode surgir. */
    static final int DAVI_MIN_DISTANCE = 24;
    static final int DAVI_MAX_DISTANCE = 36;
    /** Raio da busca por minérios ao redor do Davi. */
    static final int DAVI_SCAN_RADIUS = 12;
    /** Som de cava é ouvido de longe para dar aviso sem aparecer no seu olho. */
    private static final float DAVI_SOUND_VOLUME = 3.0f;
    /** Lia trabalha por no máximo 60s. */
    private static final int LIA_MAX_TICKS = 20 * 60;
    /** Rafa desaparece após ~20s sem contato. */
    private static final int RAFA_FAR_WATCH_TICKS = 20 * 20;
    /** Fuga dura no máximo 8s antes de sumir. */
    static final int LEAVE_MAX_TICKS = 20 * 8;
    /** Após 3s de fuga, navegação encerrada faz sumir. */
    private static final int LEAVE_WALK_GRACE_TICKS = 20 * 3;
    /** Aproximação: Davi/Lia fogem a menos de 12 blocos. */
    private static final double DAVI_NOTICE_DISTANCE = 12.0;
    private static final double LIA_NOTICE_DISTANCE = 12.0;
    /** Rafa foge se o jogador chega a menos de 40 blocos. */
    private static final double RAFA_NOTICE_DISTANCE = 40.0;
    /** Dot mínimo do olhar do jogador em direção ao NPC para "estar olhando". ~36°. */
    private static final double LOOK_DOT = 0.8;
    /** Cooldown por tipo de amigo (~12 min; dobro para o Rafa ao longe). */
    private static final long KIND_COOLDOWN_TICKS = 14400L;

    enum Act { DAVI_MINING, LIA_FARMING, RAFA_FAR, RAFA_FIGHT, DAVI_CROSSING }

    private static final class Encounter {
        final Act act; final FriendEntity npc; final ServerPlayer player; final ServerLevel level;
        boolean leaving, seen, noPath;
        int age, leaveAge;

        // --- Davi: alvo da cava, ponto-de-pé e progresso ---
        BlockPos work, stand;          // alvo atual da cava e o ponto-de-pé de onde cava
        /** Alvos descartados — evita repetir o mesmo bloco. */
        final Set<BlockPos> skipped = new HashSet<>();
        int idleFails;
        int mineProgress, mineTotal;   // progresso da quebra do alvo atual
        int lastStage = -1;            // último estágio enviado ao efeito de rachadura
        int pause, walkTicks, repath, mined; boolean arrived;
        final Map<BlockPos, Integer> fails = new HashMap<>();

        // --- Lia: plantações e porta usada para sair ---
        List<BlockPos> crops = List.of();
        BlockPos door, outside, inside; // porta, lado externo, interior

        // --- Travessia, trava de movimento e rota pela porta ---
        Vec3 stuckFrom, from, to; int stare, stuckTicks; int doorStage, doorTicks; boolean doorOpenedByUs;

        Encounter(Act a, FriendEntity n, ServerPlayer p) {
            act = a; npc = n; player = p; level = p.serverLevel();
        }
    }

    private static final class Pending {
        final UUID player; final String group; int ticks;
        Pending(UUID p, String g, int t) { player = p; group = g; ticks = t; }
    }

    private final HorrorScenes scenes;
    private final List<Encounter> encounters = new ArrayList<>();
    private final List<Pending> pending = new ArrayList<>();
    private final Map<String, Long> cooldowns = new HashMap<>();
    private final Map<UUID, Act> lastNatural = new HashMap<>();

    /** Travessias do Davi no Old World. */
    static final int CROSS_MAX_PER_VISIT = 3;
    static final int CROSS_COOLDOWN_TICKS = 1200;
    /** Fora dos travessáveis por mais que isto, a visita termina. */
    static final int CROSS_FORGET_TICKS = 1800;
    static final int CROSS_STARE_TICKS = 45;
    static final int CROSS_CHANCE_PERCENT = 50;
    static final double CROSS_MIN_AHEAD = 6.0;
    static final double CROSS_MAX_AHEAD = 14.0;
    static final double CROSS_AHEAD_DOT = 0.8;
    static final double CROSS_VANISH_DISTANCE = 5.0;
    static final double CROSS_SPEED = 0.25;
    /** Passagem livre mínima para cada lado do travessável. */
    static final int CROSS_REACH = 5;
    /** Máximo de blocos contados para cada lado. */
    static final int CROSS_MAX_REACH = 8;

    public FriendDirector(HorrorScenes scenes) { this.scenes = scenes; }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        lastNatural.remove(id);
        visits.remove(id);
        // Cooldown keys begin with the UUID string, so a prefix match drops every act's cooldown
        // for this player. Encounters and pending conversations are left for the tick loop to end.
        cooldowns.keySet().removeIf(k -> k.startsWith(id.toString()));
    }

    /** Há estado do jogador a recordar: último ato, cooldown ativo OU visitas de mineração. */
    boolean remembers(UUID id) {
        return lastNatural.containsKey(id) || visits.containsKey(id)
            || cooldowns.keySet().stream().anyMatch(k -> k.startsWith(id.toString()));
    }

    boolean hasActive(ServerPlayer p) {
        // NPCs that are already removed but not yet dropped from the list are ignored.
        for (Encounter e : encounters) if (e.player == p && !e.npc.isRemoved()) return true;
        return false;
    }

    FriendEntity activeNpc(ServerPlayer p) {
        for (Encounter e : encounters) if (e.player == p && !e.npc.isRemoved()) return e.npc;
        return null;
    }

    boolean isLeaving(FriendEntity npc) {
        for (Encounter e : encounters) if (e.npc == npc) return e.leaving;
        return false;
    }

    /** Estado de um NPC vivo, para diagnóstico. */
    String debug(FriendEntity npc) {
        for (Encounter e : encounters) if (e.npc == npc) {
            return "leaving=" + e.leaving + ", doorStage=" + e.doorStage + ", door=" + e.door
                + ", noPath=" + e.noPath + ", navDone=" + npc.getNavigation().isDone()
                + ", pos=" + npc.position() + ", noAi=" + npc.isNoAi()
                + ", work=" + e.work + ", stand=" + e.stand + ", arrived=" + e.arrived
                + ", prog=" + e.mineProgress + "/" + e.mineTotal
                + ", skipped=" + e.skipped.size() + ", pause=" + e.pause;
        }
        return "no encounter (removed=" + npc.isRemoved() + ")";
    }

    int pendingCount(ServerPlayer p) {
        int n = 0; for (Pending pe : pending) if (pe.player.equals(p.getUUID())) n++; return n;
    }

    String pendingGroup(ServerPlayer p) {
        for (Pending pe : pending) if (pe.player.equals(p.getUUID())) return pe.group;
        return null;
    }

    /** Sorteia uma aparição natural nas fases iniciais; nunca repete o tipo anterior. */
    boolean natural(ServerPlayer player, int phase) {
        if (phase > 3 || hasActive(player) || !HorrorDirector.canHostFigure(player.serverLevel(), player)) return false;
        if (!ProgressionPhases.friendsMayAppear(HorrorSavedData.get(player.server).player(player.getUUID()))) return false;
        int roll = player.getRandom().nextInt(100);
        long now = player.serverLevel().getGameTime();
        // With roll in 0..99, 0-13 picks Davi (14%), 14-27 picks Lia (14%), and 28-32 picks Rafa
        // only from phase 2 on (5%). Every other roll, and 28-32 before phase 2, yields no
        // appearance.
        Act kind = roll < 14 ? Act.DAVI_MINING
            : roll < 28 ? Act.LIA_FARMING
            : roll < 33 && phase >= 2 ? Act.RAFA_FAR : null;
        if (kind == null || kind == lastNatural.get(player.getUUID()) || !ready(player, kind, now)) return false;
        // Each start method returns null on success and a reason string otherwise, hence the ==
        // null tests. Cooldown and lastNatural are only recorded when a start succeeds.
        boolean started = kind == Act.DAVI_MINING ? startDavi(player) == null
            : kind == Act.LIA_FARMING ? startLia(player, true) == null
            : startRafaFar(player, false) == null;
        if (!started) return false;
        cooldown(player, kind, now);
        lastNatural.put(player.getUUID(), kind);
        return true;
    }

    private boolean ready(ServerPlayer player, Act act, long now) {
        // The key is the UUID string directly followed by the act name, for example
        // "<uuid>DAVI_MINING". onLogout and remembers rely on this by matching the UUID prefix. A
        // missing key reads as 0, so an act never used is ready at once.
        return cooldowns.getOrDefault(player.getUUID() + act.name(), 0L) <= now;
    }

    private void cooldown(ServerPlayer player, Act act, long now) {
        long ticks = KIND_COOLDOWN_TICKS * (act == Act.RAFA_FAR ? 2 : 1);
        cooldowns.put(player.getUUID() + act.name(), now + ticks);
    }

    // ------------------------------------------------------------------
    // Davi
    // ------------------------------------------------------------------

    /**
     * Davi aparece numa caverna do Overworld, a 24-36 blocos e fora da vista, ao lado de uma
     * parede minerável, e passa a minerar os minérios próximos até ser notado.
     */
    String startDavi(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        if (!level.dimension().equals(Level.OVERWORLD)) return "Davi só aparece no Overworld.";
        if (hasActive(player)) return "Já existe uma aparição de amigo ativa.";
        // Precisa estar em CAVERNA: sem acesso ao céu e abaixo do nível do mar.
        if (level.canSeeSky(player.blockPosition()) || player.getBlockY() >= level.getSeaLevel() + 3) {
            return "Fique em uma caverna, sem acesso ao céu e abaixo do nível do mar.";
        }
        RandomSource r = player.getRandom();
        for (int i = 0; i < 96; i++) {
            double a = r.nextDouble() * Math.PI * 2;
            // The distance is a whole number from 24 to 36 inclusive, since nextInt(13) adds
            // 0..12.
            double d = DAVI_MIN_DISTANCE + r.nextInt(DAVI_MAX_DISTANCE - DAVI_MIN_DISTANCE + 1);
            BlockPos col = BlockPos.containing(player.getX() + Math.cos(a) * d,
                player.getY(), player.getZ() + Math.sin(a) * d);
            if (!HorrorDirector.withinPresenceChunks(player, col) || !level.hasChunkAt(col)) continue;
            // Procura na coluna, até 8 blocos acima ou abaixo do jogador, um ponto em pé
            // sem céu e com parede minerável ao lado.
            for (int dy = 0; dy <= 8; dy++) {
                // Heights are tried in the order y, y-1, y+1, y-2, y+2 and so on, up to ±8, so
                // nearer heights and the lower side come first. dy 0 is visited only once.
                for (int s = -1; s <= 1; s += 2) {
                    if (dy == 0 && s == 1) continue;
                    BlockPos feet = col.atY(player.getBlockY() + dy * s);
                    if (level.canSeeSky(feet)) continue;
                    if (!HorrorDirector.standable(level, feet)) continue;
                    BlockPos wall = minableWall(level, feet);
                    if (wall == null) continue;
                    // Nas últimas tentativas aceita surgir mesmo à vista.
                    if (beginMining(player, feet, wall, i >= 60) != null) return null;
                }
            }
        }
        return "Sem caverna carregada com uma parede minerável fora da sua vista, a 24-36 blocos.";
    }

    /** Um bloco inteiro, quebrável e de picareta ao lado dos pés. */
    private static BlockPos minableWall(ServerLevel level, BlockPos feet) {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos p = feet.relative(d);
            BlockState st = level.getBlockState(p);
            if (!st.isAir() && st.isCollisionShapeFullBlock(level, p)
                    && st.getDestroySpeed(level, p) >= 0
                    && st.is(BlockTags.MINEABLE_WITH_PICKAXE)) return p;
        }
        return null;
    }

    /**
     * Spawna o Davi com a picareta, virado para a parede. Recusa se houver colisão ou, sem
     * allowVisible, se o jogador puder vê-lo.
     */
    FriendEntity beginMining(ServerPlayer player, BlockPos feet, BlockPos wall, boolean allowVisible) {
        ServerLevel level = player.serverLevel();
        FriendEntity npc = LastSeen.DAVI.get().create(level);
        if (npc == null) return null;
        npc.moveTo(feet.getX() + 0.5D, feet.getY(), feet.getZ() + 0.5D, 0.0F, 0.0F);
        face(npc, Vec3.atCenterOf(wall));
        npc.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_PICKAXE));
        if (!level.noCollision(npc) || (!allowVisible && !hiddenFrom(player, npc))) { npc.discard(); return null; }
        npc.setNoAi(false);
        npc.setOnGround(true);
        if (!level.addFreshEntity(npc)) return null;
        encounters.add(new Encounter(Act.DAVI_MINING, npc, player));
        return npc;
    }

    /** Blocos que o Davi já quebrou nesta aparição. */
    int minedBlocks(FriendEntity npc) {
        for (Encounter e : encounters) if (e.npc == npc) return e.mined;
        return 0;
    }


    static boolean isOre(BlockState st) {
        if (st.is(Tags.Blocks.ORES)) return true;
        String path = BuiltInRegistries.BLOCK
            .getKey(st.getBlock()).getPath();
        // The name suffix also catches ore blocks that are missing from the common ores tag.
        return path.endsWith("_ore");
    }

    /** Minérios do cubo, mais próximos primeiro (limitado a 24 candidatos). */
    static List<BlockPos> scanOres(ServerLevel level, BlockPos center, int radius) {
        List<BlockPos> out = new ArrayList<>();
        // The cube is clamped to build height, and chunk presence is tested once per column at the
        // centre height. With radius 12, that is up to 25 × 25 × 25 = 15625 state reads before the
        // 24 nearest are kept.
        int minY = Math.max(level.getMinBuildHeight(), center.getY() - radius);
        int maxY = Math.min(level.getMaxBuildHeight() - 1, center.getY() + radius);
        for (int x = center.getX() - radius; x <= center.getX() + radius; x++) {
            for (int z = center.getZ() - radius; z <= center.getZ() + radius; z++) {
                if (!level.hasChunkAt(new BlockPos(x, center.getY(), z))) continue;
                for (int y = minY; y <= maxY; y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (isOre(level.getBlockState(p))) out.add(p);
                }
            }
        }
        out.sort((a, b) -> Double.compare(a.distSqr(center), b.distSqr(center)));
        return out.size() > 24 ? new ArrayList<>(out.subList(0, 24)) : out;
    }

    /** Pontos para ficar ao lado do minério (mesmo nível e um abaixo), mais próximos primeiro. */
    static List<BlockPos> standSpots(ServerLevel level, BlockPos ore, BlockPos from) {
        List<BlockPos> out = new ArrayList<>();
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos feet = ore.relative(d);
            if (HorrorDirector.standable(level, feet)) out.add(feet);
            if (HorrorDirector.standable(level, feet.below())) out.add(feet.below());
        }
        out.sort((a, b) -> Double.compare(a.distSqr(from), b.distSqr(from)));
        return out;
    }

    /**
     * Escolhe o próximo minério natural e minerável ao redor, com um ponto-de-pé alcançável,
     * e deixa o Davi CAMINHANDO até o ponto. Para depois de 4 blocos minerados.
     */
    private boolean pickWork(Encounter e) {
        if (e.mined >= 4) return false;
        FriendEntity npc = e.npc; ServerLevel level = e.level;
        PathNavigation nav = npc.getNavigation();
        BlockPos npcFeet = npc.blockPosition();
        int tried = 0;
        for (BlockPos ore : scanOres(level, npcFeet, DAVI_SCAN_RADIUS)) {
            if (e.skipped.contains(ore) || !naturalOre(level, ore)) continue;
            if (!CaedesMiner.minable(level, ore)) continue;
            // Only ores that pass the natural and minable filters count toward the 12-ore limit.
            // Each one can cost up to eight path searches, one per stand spot.
            if (++tried > 12) break;
            for (BlockPos stand : standSpots(level, ore, npcFeet)) {
                Path path = nav.createPath(stand, 0);
                if (path != null && path.canReach() && nav.moveTo(path, 1.0D)) {
                    setWork(e, ore, stand);
                    return true;
                }
            }
            // Sem saída até este minério: conta a tentativa e o descarta do veio se repetir.
            if (e.fails.merge(ore.immutable(), 1, Integer::sum) >= 4) e.skipped.add(ore.immutable());
        }
        return false;
    }

    /** Minério natural: ao menos 3 vizinhos de pedra ou deepslate. */
    static boolean naturalOre(ServerLevel level, BlockPos pos) {
        int rock = 0;
        for (Direction direction : Direction.values()) {
            BlockState near = level.getBlockState(pos.relative(direction));
            // Only plain stone and deepslate count, so ore surrounded mostly by other rock or by
            // air is not treated as natural. At least 3 of the 6 neighbours must be rock.
            if (near.is(Blocks.STONE) || near.is(Blocks.DEEPSLATE)) rock++;
        }
        return rock >= 3;
    }

    /** Fixa o alvo e a duração da quebra pela dureza do bloco. */
    private static void setWork(Encounter e, BlockPos ore, BlockPos stand) {
        e.work = ore.immutable(); e.stand = stand.immutable();
        e.arrived = false; e.walkTicks = 0;
        e.mineProgress = 0; e.lastStage = -1;
        // Mesma conta do CaedesMiner: a barra e o tempo do Davi batem com a quebra real.
        e.mineTotal = CaedesMiner.breakTicks(e.level.getBlockState(ore).getDestroySpeed(e.level, ore));
    }

    /** Desiste do alvo atual e o descarta, para não voltar ao mesmo bloco. */
    private void abandonWork(Encounter e, String reason) {
        if (e.work != null) {
            e.level.destroyBlockProgress(e.npc.getId(), e.work, -1);
            e.skipped.add(e.work);
        }
        e.work = null;
        e.npc.getNavigation().stop();
    }

    /**
     * Cava do jeito que um JOGADOR cava: anda até o ponto, fixa o olhar no bloco, balança
     * a picareta, mostra a rachadura e toca os sons de golpe e quebra. Ao terminar, o bloco
     * é removido e registrado para ser restaurado depois.
     */
    private void tickDaviWork(Encounter e) {
        FriendEntity npc = e.npc; ServerLevel level = e.level;
        if (e.pause > 0) { e.pause--; return; }
        if (e.work == null) {
            // Once four blocks are mined, pickWork always fails, so Davi idles through these
            // retries until he is discarded. Each failure waits 20 ticks, so 31 failures take
            // about 31 seconds, unless DAVI_MAX_TICKS or being noticed ends the encounter first.
            if (pickWork(e)) {
                e.idleFails = 0;
            } else if (++e.idleFails > 30) {
                // Nada minerável ao alcance: vai embora.
                npc.discard();
            } else {
                e.pause = 20; // respira antes de tentar de novo
            }
            return;
        }
        // Alvo precisa continuar minerável e o ponto-de-pé continuar firme.
        if (!naturalOre(level, e.work) || !CaedesMiner.minable(level, e.work)
                || (!e.arrived && !HorrorDirector.standable(level, e.stand))) {
            abandonWork(e, "unmineable-or-stand"); return;
        }
        // Fase 1 — caminhar até o ponto-de-pé, repathando um pouco se a rota enguiçar.
        if (!e.arrived) {
            double d = npc.position().distanceToSqr(Vec3.atBottomCenterOf(e.stand));
            // Davi arrives when within 0.55 blocks of the stand centre, or within 1.8 blocks once
            // navigation has stopped, since a path can end short of the exact centre.
            if (d <= 0.55D * 0.55D || (d <= 1.8D * 1.8D && npc.getNavigation().isDone())) {
                e.arrived = true; npc.getNavigation().stop();
            } else {
                if (npc.getNavigation().isDone()) {
                    Path retry = npc.getNavigation().createPath(e.stand, 0);
                    // repath is never reset by setWork, so it counts retries across every target
                    // of this encounter. The fifth retry abandons the current target.
                    if (retry == null || ++e.repath > 4 || !npc.getNavigation().moveTo(retry, 1.0D)) {
                        // Rota não fecha: descarta o alvo.
                        abandonWork(e, "repath " + (retry == null) + " " + e.repath + " d=" + d);
                        return;
                    }
                }
                if (++e.walkTicks > 240) abandonWork(e, "timeout"); // 12s sem fechar a rota
                return;
            }
        }
        // Fase 2 — CAVA: olha pro bloco, avança a rachadura e balança o braço.
        face(npc, Vec3.atCenterOf(e.work));
        BlockState state = level.getBlockState(e.work);
        SoundType sound = state.getSoundType();
        e.mineProgress++;
        // Maps progress onto the ten crack stages 0-9. With mineTotal 30, progress 15 gives stage
        // 5, and the final ticks stay clamped at 9. Only changes are sent, which is why lastStage
        // begins at -1.
        int stage = Math.min(9, e.mineProgress * 10 / e.mineTotal);
        if (stage != e.lastStage) {
            level.destroyBlockProgress(npc.getId(), e.work, stage);
            e.lastStage = stage;
        }
        // Progress is incremented before this test, so hits fall on progress 1, 5, 9 and so on,
        // and the first hit lands on the first mining tick.
        if (e.mineProgress % 4 == 1) { // golpe a cada 4 ticks
            npc.swing(InteractionHand.MAIN_HAND);
            level.playSound(null, e.work.getX() + 0.5D, e.work.getY() + 0.5D, e.work.getZ() + 0.5D,
                sound.getHitSound(), SoundSource.BLOCKS, DAVI_SOUND_VOLUME, sound.getPitch() * 0.5F);
        }
        if (e.mineProgress < e.mineTotal) return;
        // Conclusão: rachadura some, evento de quebra (partículas), som, e o bloco é removido
        // sem drop e registrado para restauração.
        level.destroyBlockProgress(npc.getId(), e.work, -1);
        // Level event 2001 plays the block-break particles and sound for the given state id, the
        // same effect a player's break produces.
        level.levelEvent(2001, e.work, Block.getId(state));
        level.playSound(null, e.work.getX() + 0.5D, e.work.getY() + 0.5D, e.work.getZ() + 0.5D,
            sound.getBreakSound(), SoundSource.BLOCKS, DAVI_SOUND_VOLUME, sound.getPitch() * 0.8F);
        // The original block state is recorded for later restoration before removeBlock turns the
        // position into air. removeBlock itself produces no drops.
        BlockRestorations.get(level.getServer())
            .temporaryOre(level, e.work, state, Blocks.AIR.defaultBlockState());
        level.removeBlock(e.work, false);
        level.playSound(null, npc.getX(), npc.getY() + 1.0D, npc.getZ(),
            SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 1.5F, 1.4F + npc.getRandom().nextFloat() * 0.3F);
        e.mined++;
        e.work = null;
        e.pause = 6; // breve pausa antes do próximo minério
    }

    // ------------------------------------------------------------------
    // Lia
    // ------------------------------------------------------------------

    /** Lia surge ao lado de uma plantação carregada a 20-96 blocos, com porta próxima; com requireVillage, só em vila. */
    String startLia(ServerPlayer player, boolean requireVillage) {
        ServerLevel level = player.serverLevel();
        if (!level.dimension().equals(Level.OVERWORLD)) return "Lia só aparece no Overworld.";
        if (hasActive(player)) return "Já existe uma aparição de amigo ativa.";
        List<BlockPos> crops = findCrops(level, player, 6);
        if (crops.isEmpty()) return "Nenhuma plantação (farmland com cultivo) carregada a até ~96 blocos.";
        Collections.shuffle(crops, new Random(player.getRandom().nextLong()));
        int attempts = 0;
        for (BlockPos crop : crops) {
            if (++attempts > 40) break;
            // This is the straight-line distance between block positions. Only the first 40 crops
            // of the shuffled list are examined.
            double dist = Math.sqrt(crop.distSqr(player.blockPosition()));
            if (dist < 20 || dist > 96) continue;       // perto ou longe demais
            if (requireVillage && !level.structureManager()
                    .getStructureWithPieceAt(crop, StructureTags.VILLAGE).isValid()) continue;
            BlockPos stand = standingSpotBeside(level, crop);
            if (stand == null) continue;
            BlockPos door = findDoor(level, crop, 28);
            if (door == null) continue;
            if (beginFarming(player, stand, nearbyCrops(crops, crop), door, false) != null) return null;
        }
        return requireVillage
            ? "Nenhuma vila com plantação e porta carregada fora da sua vista, a 20-96 blocos."
            : "Nenhum ponto de plantação utilizável.";
    }

    /** Até 8 plantações num raio de 5 blocos do alvo, com o alvo sempre incluído. */
    private static final int LIA_OPERATION_RADIUS = 5;
    private static final int LIA_OPERATION_LIMIT = 8;
    private static List<BlockPos> nearbyCrops(List<BlockPos> all, BlockPos center) {
        List<BlockPos> near = new ArrayList<>();
        // Radius 5 compares squared distance against 25, and only the first eight matching crops
        // in list order are kept.
        for (BlockPos crop : all) if (crop.distSqr(center) <= LIA_OPERATION_RADIUS * LIA_OPERATION_RADIUS
            && near.size() < LIA_OPERATION_LIMIT) near.add(crop);
        // If the chosen crop was cut by the limit, it is put first, so the list can hold nine
        // entries. If it was kept, it stays in place, and Lia first faces whichever crop is at
        // index 0.
        if (!near.contains(center)) near.add(0, center); // centro é a plantação escolhida
        return near;
    }

    /** Ponto firme a 1-2 blocos da plantação, fora do farmland. */
    private static BlockPos standingSpotBeside(ServerLevel level, BlockPos crop) {
        for (int r = 1; r <= 2; r++) for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
            // Keeps only the ring at exactly distance r (Chebyshev), so the 8 cells at distance 1
            // are tried before the 16 at distance 2.
            if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
            BlockPos feet = crop.offset(dx, 0, dz);
            if (!HorrorDirector.standable(level, feet)) continue;
            if (level.getBlockState(feet.below()).is(Blocks.FARMLAND)) continue;
            return feet;
        }
        return null;
    }

    /** Cultivos sobre farmland nos chunks já carregados ao redor do jogador. */
    private static List<BlockPos> findCrops(ServerLevel level, ServerPlayer player, int chunks) {
        List<BlockPos> out = new ArrayList<>();
        // Shifting by 4 turns block coordinates into chunk coordinates. Six chunks each way gives
        // a 13 × 13 chunk square, roughly matching the 96-block limit applied later. Only chunks
        // that are already loaded are read.
        int pcx = player.blockPosition().getX() >> 4, pcz = player.blockPosition().getZ() >> 4;
        for (int cx = pcx - chunks; cx <= pcx + chunks; cx++) {
            for (int cz = pcz - chunks; cz <= pcz + chunks; cz++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) continue;
                LevelChunkSection[] sections = chunk.getSections();
                // The 400 cap is checked only between sections, so a single section scan can carry
                // the list past it.
                for (int s = 0; s < sections.length && out.size() < 400; s++) {
                    // Seção sem nenhum farmland é pulada.
                    if (!sections[s].maybeHas(state -> state.is(Blocks.FARMLAND))) continue;
                    int secY = chunk.getSectionYFromSectionIndex(s) << 4;
                    for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) {
                        BlockPos pos = new BlockPos((cx << 4) + x, secY + y, (cz << 4) + z);
                        if (!chunk.getBlockState(pos).is(Blocks.FARMLAND)) continue;
                        if (!(chunk.getBlockState(pos.above()).getBlock() instanceof CropBlock)) continue;
                        out.add(pos.above());
                    }
                }
            }
        }
        return out;
    }

    /** Porta de madeira fechada mais próxima (metade inferior) dentro do raio. */
    static BlockPos findDoor(ServerLevel level, BlockPos center, int radius) {
        BlockPos best = null; double bestDist = Double.MAX_VALUE;
        // Scans a 57 × 57 square (2·28+1 per side), from 4 below to 5 above the crop, keeping the
        // closest closed lower door half.
        for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) {
            if (!level.hasChunkAt(center.offset(dx, 0, dz))) continue;
            for (int dy = -4; dy <= 5; dy++) {
                BlockPos pos = center.offset(dx, dy, dz);
                BlockState state = level.getBlockState(pos);
                if (!state.is(BlockTags.WOODEN_DOORS) || !state.hasProperty(DoorBlock.HALF)) continue;
                if (state.getValue(DoorBlock.HALF) != DoubleBlockHalf.LOWER) continue;
                if (state.getValue(DoorBlock.OPEN)) continue; // só portas fechadas
                double d = pos.distSqr(center);
                if (d < bestDist) { bestDist = d; best = pos; }
            }
        }
        return best;
    }

    /** Spawna a Lia com a enxada, virada para a primeira plantação; a porta é a rota de saída. */
    FriendEntity beginFarming(ServerPlayer player, BlockPos stand, List<BlockPos> crops, BlockPos door,
                              boolean allowVisible) {
        ServerLevel level = player.serverLevel();
        FriendEntity npc = LastSeen.LIA.get().create(level);
        if (npc == null || crops.isEmpty()) return null;
        npc.moveTo(stand.getX() + 0.5D, stand.getY(), stand.getZ() + 0.5D, 0.0F, 0.0F);
        face(npc, Vec3.atCenterOf(crops.get(0)));
        npc.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_HOE));
        if (!level.noCollision(npc) || (!allowVisible && !hiddenFrom(player, npc))) { npc.discard(); return null; }
        if (!level.addFreshEntity(npc)) return null;
        Encounter e = new Encounter(Act.LIA_FARMING, npc, player);
        e.crops = List.copyOf(crops); e.door = door;
        encounters.add(e);
        return npc;
    }

    // ------------------------------------------------------------------
    // Rafa_07
    // ------------------------------------------------------------------

    /** Rafa_07 ao longe, ao entardecer ou à noite, a 60-90 blocos à frente do jogador. */
    String startRafaFar(ServerPlayer player, boolean testing) {
        ServerLevel level = player.serverLevel();
        if (!level.dimension().equals(Level.OVERWORLD)) return "Rafa_07 só aparece ao longe no Overworld.";
        if (hasActive(player)) return "Já existe uma aparição de amigo ativa.";
        if (!level.canSeeSky(player.blockPosition())) return "Fique na superfície (com acesso ao céu).";
        // floorMod keeps the time in 0..23999 even for a negative day time. Dusk and night run
        // from 11500 to 22999.
        long time = Math.floorMod(level.getDayTime(), 24000L);
        if (!testing && (time < 11500L || time >= 23000L)) return "Só ao entardecer ou à noite.";
        RandomSource r = player.getRandom();
        Vec3 forward = new Vec3(player.getLookAngle().x, 0.0D, player.getLookAngle().z);
        if (forward.lengthSqr() < 0.01D) forward = new Vec3(0.0D, 0.0D, 1.0D); else forward = forward.normalize();
        // Só dentro da distância de visão do servidor.
        int viewBlocks = Math.max(0, player.server.getPlayerList().getViewDistance() * 16 - 16);
        for (int i = 0; i < 80; i++) {
            // The distance is 60 to 90 blocks, and the direction is within ±55° of the horizontal
            // look.
            double d = 60 + r.nextInt(31);
            if (d > viewBlocks) continue;
            Vec3 dir = forward.yRot((float) Math.toRadians(r.nextInt(111) - 55));
            BlockPos column = BlockPos.containing(player.getX() + dir.x * d,
                0.0D, player.getZ() + dir.z * d);
            if (!level.hasChunkAt(column)) continue;
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                column.getX(), column.getZ());
            BlockPos feet = new BlockPos(column.getX(), y, column.getZ());
            // The first 50 attempts refuse spots below the player's feet level, and the last 30
            // allow them.
            if (i < 50 && feet.getY() < player.getBlockY()) continue;
            if (!HorrorDirector.standable(level, feet)) continue;
            if (beginWatching(player, feet, testing) != null) return null;
        }
        return "Sem ponto visível e seguro a 60-90 blocos (use uma área aberta, à noite).";
    }

    FriendEntity beginWatching(ServerPlayer player, BlockPos feet, boolean testing) {
        ServerLevel level = player.serverLevel();
        FriendEntity npc = LastSeen.RAFA_07.get().create(level);
        if (npc == null) return null;
        npc.moveTo(feet.getX() + 0.5D, feet.getY(), feet.getZ() + 0.5D, 0.0F, 0.0F);
        face(npc, player.getEyePosition());
        if (!level.noCollision(npc)) { npc.discard(); return null; }
        if (!testing) {
            Vec3 to = npc.getEyePosition().subtract(player.getEyePosition()).normalize();
            // Unlike Davi and Lia, Rafa must be in view when he appears. He must be within about
            // 57° of the look direction (dot 0.55) and in clear line of sight.
            if (player.getLookAngle().dot(to) < 0.55D || !SightLine.canSee(player, npc)) {
                npc.discard(); return null;
            }
        }
        if (!level.addFreshEntity(npc)) return null;
        encounters.add(new Encounter(Act.RAFA_FAR, npc, player));
        return npc;
    }

    /** Rafa_07 com espada na origem dada: golpeia algumas vezes e some em pouco mais de um segundo. */
    FriendEntity nightFight(ServerPlayer player, Vec3 behind) {
        ServerLevel level = player.serverLevel();
        if (hasActive(player)) return null;
        FriendEntity npc = LastSeen.RAFA_07.get().create(level);
        if (npc == null) return null;
        npc.moveTo(behind.x, behind.y, behind.z, 0.0F, 0.0F);
        face(npc, player.getEyePosition());
        npc.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        if (!level.noCollision(npc) || !level.addFreshEntity(npc)) { npc.discard(); return null; }
        encounters.add(new Encounter(Act.RAFA_FIGHT, npc, player));
        return npc;
    }

    public void tick(MinecraftServer server) {
        // While the showcase is active, everything is cleared on every tick, including cooldowns
        // and visits.
        if (ShowcaseData.active(server)) { clear(server); return; }
        Iterator<Encounter> it = encounters.iterator();
        while (it.hasNext()) {
            Encounter e = it.next();
            // An encounter ends when either entity is gone, or the player has died, changed
            // dimension or become a spectator, or the two are more than 128 blocks apart.
            if (e.npc.isRemoved() || e.player.isRemoved() || !e.player.isAlive()
                    || e.player.serverLevel() != e.level || e.player.isSpectator()
                    || e.npc.distanceToSqr(e.player) > 128.0D * 128.0D) {
                finish(e); it.remove(); continue;
            }
            e.age++;
            switch (e.act) {
                case DAVI_MINING -> tickDavi(e);
                case LIA_FARMING -> tickLia(e);
                case RAFA_FAR -> tickRafaFar(e);
                case RAFA_FIGHT -> tickRafaFight(e);
                case DAVI_CROSSING -> tickCrossing(e);
            }
            if (!e.npc.isRemoved() && e.leaving) {
                e.leaveAge++;
                if (shouldVanish(e)) e.npc.discard();
            }
            if (e.npc.isRemoved()) { finish(e); it.remove(); }
        }
        Iterator<Pending> pt = pending.iterator();
        while (pt.hasNext()) {
            Pending p = pt.next();
            // The delay counts down once per tick. A player who is offline or dead when it reaches
            // zero loses the conversation, and deferrals retry every 100 ticks.
            if (--p.ticks > 0) continue;
            ServerPlayer target = server.getPlayerList().getPlayer(p.player);
            if (target == null || !target.isAlive()) { pt.remove(); continue; }
            // Adia se o jogador está em espectador, em cena roteirizada ou sonhando.
            if (target.isSpectator() || HorrorScenes.scripted(target)
                    || DreamDirector.isDreaming(server, p.player)) { p.ticks = 100; continue; }
            DialogueLibrary.playNpc(target, HorrorSavedData.get(server).player(p.player), p.group, scenes);
            pt.remove();
        }
    }

    // ------------------------------------------------------------------
    // Cada ato: aproximação, fuga e conversa posterior.
    // ------------------------------------------------------------------

    // --- Davi: cava com barra de quebra + partículas; foge ao ser notado ---

    private void tickDavi(Encounter e) {
        // While leaving, movement comes from walkAway and removal from shouldVanish.
        if (e.leaving) return;
        tickDaviWork(e);
        if (e.npc.isRemoved()) return; // desistiu enquanto trabalhava
        // Notado mesmo cavando → fuga.
        if (noticed(e, DAVI_NOTICE_DISTANCE)) beginLeaving(e, "davi", 1.0D);
        else if (e.age >= DAVI_MAX_TICKS) e.npc.discard();
    }

    // --- Lia: finge trabalhar perto e sai pela porta mais próxima ---

    private void tickLia(Encounter e) {
        FriendEntity npc = e.npc;
        if (!e.leaving) {
            // Troca de plantação a cada 2s.
            BlockPos cur = e.crops.get(e.age / 40 % e.crops.size());
            face(npc, Vec3.atCenterOf(cur));
            // Evento 2001: partículas e som de quebra sobre a planta, sem tocar o bloco.
            if (e.age % 40 == 5) {
                npc.swing(InteractionHand.MAIN_HAND);
                BlockState cs = e.level.getBlockState(cur);
                e.level.levelEvent(2001, cur, Block.getId(cs));
            }
            if (e.age % 40 == 25) {
                npc.swing(InteractionHand.MAIN_HAND);
                e.level.playSound(null, cur, SoundEvents.CROP_PLANTED, SoundSource.BLOCKS, 1.0F, 1.0F);
            }
            if (noticed(e, LIA_NOTICE_DISTANCE)) {
                beginLeaving(e, "lia", 1.0D);
                // Com porta, sai por ela; sem porta, beginLeaving já a fez se afastar.
                if (e.door != null) planDoorRoute(e);
            } else if (e.age >= LIA_MAX_TICKS) {
                npc.discard();
            }
            return;
        }
        if (onDoorRoute(e)) tickDoorRoute(e);
    }

    private void planDoorRoute(Encounter e) {
        BlockState st = e.level.getBlockState(e.door);
        if (!st.hasProperty(DoorBlock.FACING)) { e.door = null; return; }
        Direction facing = st.getValue(DoorBlock.FACING);
        // O lado da porta mais próximo da Lia é o de fora; o interior fica 2 blocos do outro lado.
        BlockPos a = e.door.relative(facing), b = e.door.relative(facing.getOpposite());
        boolean aIsOutside = a.distSqr(e.npc.blockPosition()) <= b.distSqr(e.npc.blockPosition());
        e.outside = aIsOutside ? a : b;
        Direction insideDirection = aIsOutside ? facing.getOpposite() : facing;
        e.inside = e.door.relative(insideDirection, 2);
        PathNavigation nav = e.npc.getNavigation();
        e.npc.setNoAi(false); e.npc.setOnGround(true);
        Path path = nav.createPath(e.outside, 1);
        if (path == null || !nav.moveTo(path, 1.0D)) {
            // Sem rota até a porta: recua para longe.
            e.door = null; e.noPath = false; walkAway(e, 1.0D);
        }
    }

    private void tickDoorRoute(Encounter e) {
        FriendEntity npc = e.npc;
        e.doorTicks++;
        Vec3 doorCenter = Vec3.atBottomCenterOf(e.door);
        if (e.doorStage == 0) {
            // Perto da porta: abre (se fechada) e entra.
            if (npc.position().distanceToSqr(doorCenter) <= 2.4D * 2.4D) {
                BlockState st = e.level.getBlockState(e.door);
                if (st.getBlock() instanceof DoorBlock door && !st.getValue(DoorBlock.OPEN)) {
                    door.setOpen(npc, e.level, st, e.door, true);
                    // Remembered so that closeDoor only ever shuts a door this encounter opened.
                    e.doorOpenedByUs = true;
                }
                e.doorStage = 1; e.doorTicks = 0;
                PathNavigation nav = npc.getNavigation();
                nav.moveTo(e.inside.getX() + 0.5D, e.inside.getY(), e.inside.getZ() + 0.5D, 1.0D);
            } else if ((e.doorTicks > 240 || npc.getNavigation().isDone())
                    && npc.position().distanceToSqr(doorCenter) > 3.0D * 3.0D) {
                // Não chegou à porta: recua e some.
                e.door = null; walkAway(e, 1.0D);
            }
        } else if (e.doorStage == 1) {
            boolean inside = npc.position().distanceToSqr(Vec3.atBottomCenterOf(e.inside)) <= 1.6D * 1.6D;
            if (inside || e.doorTicks > 100 || npc.getNavigation().isDone()) {
                // The door is closed before the discard, and the main tick loop then finishes the
                // encounter.
                closeDoor(e); e.doorStage = 2; npc.discard();
            }
        }
    }

    private void closeDoor(Encounter e) {
        // Does nothing unless this encounter opened the door and its chunk is loaded. finish calls
        // this too, so an interrupted door route still shuts the door.
        if (!e.doorOpenedByUs || e.door == null || !e.level.hasChunkAt(e.door)) return;
        BlockState st = e.level.getBlockState(e.door);
        if (st.getBlock() instanceof DoorBlock door && st.getValue(DoorBlock.OPEN))
            door.setOpen(e.npc, e.level, st, e.door, false);
        e.doorOpenedByUs = false;
    }

    // --- Rafa_07: observa; afasta-se quando o jogador se aproxima ou o tempo acaba ---

    private void tickRafaFar(Encounter e) {
        FriendEntity npc = e.npc;
        if (!e.leaving) {
            face(npc, e.player.getEyePosition());
            if (!e.seen && lookingAt(e.player, npc, 0.7D)) e.seen = true;
            if (e.player.distanceTo(npc) < RAFA_NOTICE_DISTANCE || e.age >= RAFA_FAR_WATCH_TICKS)
                beginLeaving(e, "rafa", 1.0D);
        }
    }

    // --- Rafa_07: golpes e sumida; conversa só se foi VISTO ---

    private void tickRafaFight(Encounter e) {
        FriendEntity npc = e.npc;
        // age is incremented before this runs, so the first call sees age 1. Swings happen at
        // ticks 1, 5, 10 and 14, and removal at 22, about 1.1 seconds in.
        if (e.age == 1 || e.age == 5 || e.age == 10 || e.age == 14) npc.swing(InteractionHand.MAIN_HAND);
        if (!e.seen && SightLine.canSee(e.player, npc)) e.seen = true;
        if (e.age >= 22) {
            if (e.seen) queueConversation(e.player, "rafa");
            npc.discard();
        }
    }

    /** Estado por jogador durante uma visita ao Old World: permite várias travessias. */
    private static final class MineVisit {
        int count;
        /**
         * Starts half-way to Long.MIN_VALUE so that now - last cannot overflow, yet is always far
         * beyond CROSS_COOLDOWN_TICKS, letting the first crossing of a visit pass the cooldown
         * check.
         */
        long last = Long.MIN_VALUE / 2;
        long lastInside;
        /** Travessáveis já sorteados nesta visita. */
        final Set<BlockPos> rolled = new HashSet<>();
    }
    private final Map<UUID, MineVisit> visits = new HashMap<>();
    /** Chance percentual de cada travessável ser usado numa visita. */
    int crossingChance = CROSS_CHANCE_PERCENT;
    /** Origem dos travessáveis (injetável nos testes; padrão: travessáveis ao redor no Old World). */
    private Function<ServerPlayer, List<DaviMine.Crossing>> crossingSource =
        p -> p.serverLevel().dimension().equals(DreamDimension.OLD_WORLD_LEVEL)
            ? DaviMine.crossingsAround(p.serverLevel(), p.blockPosition()) : List.of();

    /**
     * Travessáveis perto do jogador: há chance de o Davi ATRAVESSAR de um lado ao outro
     * à frente dele.
     */
    void tickMine(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.isSpectator() || !player.isAlive()) continue;
            List<DaviMine.Crossing> nearby = crossingSource.apply(player);
            long now = player.serverLevel().getGameTime();
            MineVisit visit = visits.get(player.getUUID());
            if (nearby.isEmpty()) {
                // Visit state is kept while the player is away from crossings for up to 1800 ticks
                // (90 seconds), so a short trip out does not reset the per-visit limit.
                if (visit != null && now - visit.lastInside > CROSS_FORGET_TICKS)
                    visits.remove(player.getUUID()); // saiu e se foi: próxima visita está limpa
                continue;
            }
            if (visit == null || now - visit.lastInside > CROSS_FORGET_TICKS) {
                visit = new MineVisit(); visits.put(player.getUUID(), visit);
            }
            visit.lastInside = now;
            maybeCross(player, nearby, visit, now);
        }
    }

    private void maybeCross(ServerPlayer player, List<DaviMine.Crossing> nearby, MineVisit visit, long now) {
        // At most three crossings happen per visit, at least 1200 ticks (60 seconds) apart.
        if (visit.count >= CROSS_MAX_PER_VISIT || now - visit.last < CROSS_COOLDOWN_TICKS) return;
        if (hasActive(player)) return;
        ServerLevel level = player.serverLevel();
        if (!HorrorDirector.canHostFigure(level, player)) return;
        // Só quando amigos podem aparecer e nas fases iniciais.
        HorrorSavedData.Progress progress = HorrorSavedData.get(player.server).player(player.getUUID());
        if (!ProgressionPhases.friendsMayAppear(progress) || ProgressionPhases.phase(progress) > 3) return;
        Vec3 forward = new Vec3(player.getLookAngle().x, 0.0D, player.getLookAngle().z);
        if (forward.lengthSqr() < 0.01D) return;
        forward = forward.normalize();
        Direction facing = Direction.getNearest(forward.x, 0.0D, forward.z);
        // The crossing must run perpendicular to the player's nearest cardinal facing, so Davi
        // passes across the view rather than toward or away from it.
        Direction.Axis across = facing.getAxis() == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
        for (DaviMine.Crossing crossing : nearby) {
            BlockPos feet = crossing.feet();
            if (visit.rolled.contains(feet)) continue;
            if (!crossing.allows(across)) continue;
            if (Math.abs(feet.getY() - player.getBlockY()) > 3) continue;
            Vec3 toward = new Vec3(feet.getX() + 0.5D - player.getX(), 0.0D, feet.getZ() + 0.5D - player.getZ());
            double dist = toward.length();
            // À FRENTE do jogador (~37°), a 6-14 blocos e com linha de visão livre.
            if (dist < CROSS_MIN_AHEAD || dist > CROSS_MAX_AHEAD) continue;
            // With a dot of 0.8 on the horizontal unit vectors, the spot must lie within about 37°
            // of the look direction.
            if (forward.dot(toward.scale(1.0D / dist)) < CROSS_AHEAD_DOT) continue;
            if (!SightLine.clear(level, player.getEyePosition(), Vec3.atCenterOf(feet).add(0.0D, 0.5D, 0.0D))) continue;
            if (player.getRandom().nextInt(100) >= crossingChance) {
                // A lost roll is remembered for the whole visit. A spot where the spawn itself
                // fails is not marked and may be tried again on a later tick.
                visit.rolled.add(feet.immutable()); // perdeu o sorteio: não tenta de novo nesta visita
                continue;
            }
            // Só marca como sorteado se a travessia de fato começar.
            if (beginCrossing(player, feet, facing, false) != null) {
                visit.rolled.add(feet.immutable());
                visit.count++;
                visit.last = now;
                return;
            }
        }
    }

    /** Bloco de passagem: chão inteiro embaixo, pés e cabeça sem colisão e sem fluido. */
    static boolean crossable(ServerLevel level, BlockPos feet) {
        return level.isInWorldBounds(feet)
            && level.getBlockState(feet.below()).isCollisionShapeFullBlock(level, feet.below())
            && level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()
            && level.getBlockState(feet.above()).getCollisionShape(level, feet.above()).isEmpty()
            && level.getFluidState(feet).isEmpty();
    }

    /** Quantos blocos de passagem seguem na direção, até CROSS_MAX_REACH. */
    private static int reach(ServerLevel level, BlockPos feet, Direction side) {
        int n = 0;
        while (n < CROSS_MAX_REACH && crossable(level, feet.relative(side, n + 1))) n++;
        return n;
    }

    /**
     * Spawna o Davi numa ponta da passagem perpendicular ao olhar do jogador, pronto para
     * atravessar até a outra ponta. Exige passagem livre para os dois lados.
     */
    FriendEntity beginCrossing(ServerPlayer player, BlockPos start, Direction facing, boolean testing) {
        ServerLevel level = player.serverLevel();
        Direction left = facing.getCounterClockWise(), right = facing.getClockWise();
        int lw = reach(level, start, left), rw = reach(level, start, right);
        // At least five free blocks are needed on each side, so the walk spans 10 to 16 blocks
        // between the end centres.
        if (lw < CROSS_REACH || rw < CROSS_REACH || !crossable(level, start)) return null;
        FriendEntity npc = LastSeen.DAVI.get().create(level);
        if (npc == null) return null;
        // Percurso entre os centros dos blocos das duas pontas.
        Vec3 from = Vec3.atBottomCenterOf(start.relative(left, lw));
        Vec3 to = Vec3.atBottomCenterOf(start.relative(right, rw));
        npc.moveTo(from.x, from.y, from.z, 0.0F, 0.0F);
        face(npc, to.add(0.0D, npc.getEyeHeight(), 0.0D));
        npc.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_PICKAXE));
        npc.setOnGround(true);
        if (!level.noCollision(npc) || (!testing && !hiddenFrom(player, npc))) {
            npc.discard();
            return null;
        }
        if (!level.addFreshEntity(npc)) return null;
        Encounter e = new Encounter(Act.DAVI_CROSSING, npc, player);
        e.from = from; e.to = to;
        encounters.add(e);
        return npc;
    }

    private void tickCrossing(Encounter e) {
        FriendEntity npc = e.npc;
        double length = e.from.distanceTo(e.to);
        // Davi moves 0.25 blocks per tick, so a 12-block crossing takes 48 ticks. t is clamped so
        // the last tick lands exactly on the far end.
        double t = Math.min(1.0D, e.age * CROSS_SPEED / length);
        Vec3 pos = e.from.lerp(e.to, t);
        // Passagem obstruída ou jogador perto demais: some.
        if (!crossable(e.level, BlockPos.containing(pos.x, pos.y + 0.1D, pos.z))
                || npc.distanceTo(e.player) < CROSS_VANISH_DISTANCE) {
            npc.discard();
            return;
        }
        // Minecraft yaw has 0° facing +Z, hence the 90° offset from atan2. face uses the same
        // conversion.
        float yaw = (float) (Math.toDegrees(Math.atan2(e.to.z - e.from.z, e.to.x - e.from.x)) - 90.0D);
        npc.moveTo(pos.x, pos.y, pos.z, yaw, 0.0F);
        npc.setYHeadRot(yaw); npc.setYBodyRot(yaw);
        if (SightLine.looking(e.player, npc, 0.95D)) {
            // stare is never reset, so the 45 ticks of looking need not be continuous.
            if (++e.stare >= CROSS_STARE_TICKS) {
                // Encarado por tempo demais → susto e some.
                MindApi.shock(e.player, 3.0F);
                npc.discard();
                return;
            }
        }
        if (t >= 1.0D) npc.discard();
    }

    /** Travessias do jogador nesta visita. */
    int crossingsThisVisit(ServerPlayer player) {
        MineVisit visit = visits.get(player.getUUID());
        return visit == null ? 0 : visit.count;
    }

    /** Teste-only: move a última travessia do jogador `ticks` para o passado. */
    void ageCrossingCooldown(ServerPlayer player, long ticks) {
        MineVisit visit = visits.get(player.getUUID());
        if (visit != null) visit.last -= ticks;
    }

    /** Teste-only: encerra a visita atual. */
    void endVisitForTest(ServerPlayer player) {
        MineVisit visit = visits.get(player.getUUID());
        if (visit != null) visit.lastInside -= CROSS_FORGET_TICKS + 1;
    }

    /** Teste-only: injeta os travessáveis sem depender do Old World. */
    void setCrossingSource(Function<ServerPlayer, List<DaviMine.Crossing>> source) {
        crossingSource = source;
    }

    // ------------------------------------------------------------------
    // Visibilidade, fuga e conversa
    // ------------------------------------------------------------------

    private boolean noticed(Encounter e, double distance) {
        FriendEntity npc = e.npc;
        // Being close marks the NPC as seen even if the player is facing away.
        if (npc.distanceTo(e.player) < distance) { e.seen = true; return true; }
        if (lookingAt(e.player, npc, LOOK_DOT)) { e.seen = true; return true; }
        return false;
    }

    private static boolean lookingAt(ServerPlayer p, FriendEntity npc, double minDot) {
        return SightLine.looking(p, npc, minDot);
    }

    private static boolean hiddenFrom(ServerPlayer p, FriendEntity npc) {
        // Fora da linha de visão, ou visível mas longe do centro do olhar.
        if (!SightLine.canSee(p, npc)) return true;
        Vec3 to = npc.getEyePosition().subtract(p.getEyePosition()).normalize();
        // A dot below 0.3 means more than about 72° from the centre of the look.
        return p.getLookAngle().dot(to) < 0.3D;
    }

    private void beginLeaving(Encounter e, String group, double speed) {
        e.leaving = true; e.leaveAge = 0;
        // A rachadura da cava some junto com a fuga.
        if (e.act == Act.DAVI_MINING && e.work != null)
            e.level.destroyBlockProgress(e.npc.getId(), e.work, -1);
        e.npc.setHurrying(true);
        // Only an NPC that was noticed or looked at queues a conversation. Rafa far is marked seen
        // only by being looked at, not by distance.
        if (e.seen) queueConversation(e.player, group);
        if (e.act != Act.LIA_FARMING)
            walkAway(e, speed);
        else if (e.door == null) walkAway(e, speed);
    }

    /** Rota real para longe do jogador, a 10-16 blocos, sem teleportar. */
    private void walkAway(Encounter e, double speed) {
        FriendEntity npc = e.npc;
        npc.setNoAi(false); npc.setOnGround(true);
        Vec3 away = npc.position().subtract(e.player.position()).multiply(1.0D, 0.0D, 1.0D);
        // If the player stands on the NPC's position there is no direction, so +X is used.
        if (away.lengthSqr() < 0.01D) away = new Vec3(1.0D, 0.0D, 0.0D); else away = away.normalize();
        RandomSource r = npc.getRandom();
        PathNavigation nav = npc.getNavigation();
        for (int i = 0; i < 16; i++) {
            // Each attempt spreads up to ±50° around the away direction, at 10 to 16 blocks.
            // Heights are tried from 4 above down to 4 below, higher first.
            Vec3 dir = away.yRot((float) Math.toRadians((r.nextDouble() - 0.5D) * 100.0D));
            double d = 10 + r.nextInt(7);
            BlockPos column = BlockPos.containing(npc.getX() + dir.x * d, npc.getY(), npc.getZ() + dir.z * d);
            if (!e.level.hasChunkAt(column)) continue;
            for (int dy = 4; dy >= -4; dy--) {
                BlockPos feet = column.above(dy);
                if (!HorrorDirector.standable(e.level, feet)) continue;
                Path path = nav.createPath(feet, 0);
                if (path != null && nav.moveTo(path, speed)) { e.noPath = false; return; }
            }
        }
        e.noPath = true; // sem rota: o desaparecimento por distância/tempo cuida
    }

    private static boolean onDoorRoute(Encounter e) {
        return e.act == Act.LIA_FARMING && e.door != null && !e.noPath && e.doorStage < 2;
    }

    /**
     * Checks run in this order: the 160-tick hard limit, stuck for 40 ticks, no path after 40
     * ticks, navigation done after 60 ticks (except on the door route), and finally, after 20
     * ticks, more than 6 blocks away and out of direct view.
     */
    private boolean shouldVanish(Encounter e) {
        FriendEntity npc = e.npc;
        if (e.leaveAge >= LEAVE_MAX_TICKS) return true;
        // Only movement of more than 0.3 blocks resets the reference point. Staying within that
        // distance for 40 calls counts as stuck.
        if (e.stuckFrom == null || npc.position().distanceToSqr(e.stuckFrom) > 0.3D * 0.3D) {
            e.stuckFrom = npc.position(); e.stuckTicks = 0;
        } else if (++e.stuckTicks >= 40) return true;
        if (e.noPath && e.leaveAge >= 40) return true;
        if (!onDoorRoute(e) && e.leaveAge >= LEAVE_WALK_GRACE_TICKS && npc.getNavigation().isDone()) return true;
        return e.leaveAge >= 20 && npc.distanceTo(e.player) > 6.0F && outOfDirectView(e.player, npc);
    }

    private static boolean outOfDirectView(ServerPlayer player, FriendEntity npc) {
        if (!SightLine.canSee(player, npc)) return true;
        Vec3 to = npc.getEyePosition().subtract(player.getEyePosition()).normalize();
        return player.getLookAngle().dot(to) < 0.3D;
    }

    boolean seen(FriendEntity npc) {
        for (Encounter e : encounters) if (e.npc == npc) return e.seen;
        return false;
    }

    int leaveAge(FriendEntity npc) {
        for (Encounter e : encounters) if (e.npc == npc) return e.leaving ? e.leaveAge : 0;
        return 0;
    }

    private void finish(Encounter e) {
        if (e.act == Act.DAVI_MINING && e.work != null)
            e.level.destroyBlockProgress(e.npc.getId(), e.work, -1);
        closeDoor(e);
        if (!e.npc.isRemoved()) e.npc.discard();
    }

    void queueConversation(ServerPlayer player, String group) {
        LastSeenAdvancements.grant(player, "someone_was_there");
        // The conversation starts 400 to 1200 ticks (20 to 60 seconds) after the sighting.
        pending.add(new Pending(player.getUUID(), group, 400 + player.getRandom().nextInt(801)));
    }

    private static void face(FriendEntity npc, Vec3 target) {
        double dx = target.x - npc.getX(), dz = target.z - npc.getZ();
        // Yaw follows Minecraft's convention of 0° toward +Z, and pitch is negative when the
        // target is above the eyes.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
        float pitch = (float) -Math.toDegrees(Math.atan2(target.y - npc.getEyeY(), Math.sqrt(dx * dx + dz * dz)));
        npc.setYRot(yaw); npc.setXRot(pitch);
        npc.setYBodyRot(yaw); npc.setYHeadRot(yaw);
    }

    public void clear(MinecraftServer server) {
        for (Encounter e : encounters) finish(e);
        encounters.clear();
        pending.clear();
        cooldowns.clear();
        lastNatural.clear();
        visits.clear();
    }

    /** Tipo de entidade registrado para cada amigo. */
    static EntityType<FriendEntity> typeOf(FriendEntity.Kind kind) {
        return switch (kind) {
            case DAVI -> LastSeen.DAVI.get();
            case LIA -> LastSeen.LIA.get();
            case RAFA -> LastSeen.RAFA_07.get();
        };
    }
}
