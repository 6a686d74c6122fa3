package br.com.brivodex;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Every method is static except the per-second poll, so only the instance registered for server
 * ticks keeps a pollTicks counter.
 */
public final class ProgressionPhases {
    public static final int MAX_PHASE = 4;                    // fim da história real

    static final int DAVI_LOST_DELAY_SECONDS = 600;          // ~10min após o 1º sonho
    static final int DAVI_LOST_CHANCE_PERCENT = 25;

    private static final String[] HOUSES = {                  // estruturas de casa do mod
            "abandoned_wood_house", "abandoned_modern_house"
    };

    static final int HOUSE_SEARCH_CHUNKS = 24;                // busca por uma casa entre N chunks

    private int pollTicks;

    // ---- fase visível (respeita a fixação de teste) ----

    /** Fase efetiva: a fixada por comando, ou a natural. */
    static int phase(HorrorSavedData.Progress p) {
        // A negative forcedStage means nothing is fixed. Otherwise the 0-based stage becomes a
        // phase one higher, capped at MAX_PHASE: forcedStage 2 gives phase 3, and forcedStage 7
        // gives 4.
        return p.forcedStage >= 0 ? Math.min(MAX_PHASE, p.forcedStage + 1) : p.phase;
    }

    /** Índice de estágio (0..3) derivado da fase efetiva. */
    static int stageIndex(HorrorSavedData.Progress p) {
        // Phase 0 and phase 1 both map to index 0, so the result stays within 0..3.
        return Math.max(0, phase(p) - 1);
    }

    static boolean narrativeActive(HorrorSavedData.Progress p) {
        return phase(p) >= 1;
    }

    // ---- avanço ----

    /** Avança para {@code target} se for adiante. Retorna se houve mudança. */
    static boolean advanceTo(HorrorSavedData.Progress p, int target) {
        // Phases only move forward. A target at or below the current phase changes nothing and
        // returns false.
        target = Math.min(MAX_PHASE, target);
        if (target <= p.phase) return false;
        // This runs only on the first step out of phase 0, even when that step jumps straight to
        // 3. daviLostEligible counts its delay from phase1Start.
        if (p.phase == 0) {          // despertou: zera contadores de fase 1
            p.phase1Start = p.seconds;
            p.nextEvent = 0L;
            p.nextPresence = 0L;
            p.presenceDimension = "";
            p.presenceGraceUntil = 0L;
        }
        p.phase = target;
        // daviMissing is set only here, so it needs a natural phase of 3 or more. Bit value 4 of
        // fakeJoinedMask is cleared along with it.
        if (target >= 3) {
            p.daviMissing = true;     // a partir da fase 3 o Davi está sumido
            p.fakeJoinedMask &= ~4;
        }
        return true;
    }

    /** Auto-promove com base na cadeia de flags reais. Retorna se houve mudança. */
    static boolean reconcile(HorrorSavedData.Progress p) {
        boolean changed = false;
        // Each pass raises the phase by at least one and the phase is capped, so the loop ends. A
        // phase 1 player with beforeEntered and libraryDone goes 1→3, then 3→4.
        while (true) {
            int next = p.phase;
            // This is checked first and also applies from phase 0, so entering The Before skips
            // phase 2. fragmentSeen only promotes from 1, and libraryDone only from 3.
            if (p.phase < 3 && p.beforeEntered) {
                next = 3;
            } else if (p.phase == 1 && p.fragmentSeen) {
                next = 2;
            } else if (p.phase == 3 && p.libraryDone) {
                next = 4;
            }
            if (next == p.phase) return changed;
            advanceTo(p, next);
            changed = true;
        }
    }

    // ---- pontos da narrativa (chamados pelos hooks de eventos) ----

    /** Entrada do sonho: acorda de vez e começa a fase de estranhamento. */
    public static void onDreamStarted(ServerPlayer player) {
        HorrorSavedData data = HorrorSavedData.get(player.server);
        HorrorSavedData.Progress p = data.player(player.getUUID());
        // advanceTo runs before reconcile so flags recorded in phase 0 take effect at once. A
        // fragment already seen lifts the player to phase 2 on waking.
        boolean changed = advanceTo(p, 1);
        // Both grants happen on every dream start, whether or not the phase moved.
        LastSeenAdvancements.grant(player, "root");
        LastSeenAdvancements.grant(player, "wake_up");
        if (reconcile(p)) changed = true;
        if (changed) {
            // This runs only when the phase changed, so later dreams do not bring Lia in again.
            Presence.join(player, "Lia");   // a Lia entra depois do despertar
            data.setDirty();
        }
    }

    /** Fim do primeiro sonho. */
    public static void onDreamEnded(ServerPlayer player) {
        HorrorSavedData data = HorrorSavedData.get(player.server);
        HorrorSavedData.Progress p = data.player(player.getUUID());
        // Only the first call marks the data dirty.
        if (p.firstDreamDone) return;
        p.firstDreamDone = true;
        data.setDirty();
    }

    /** Evento da biblioteca concluído. */
    public static void onLibraryEventCompleted(ServerPlayer player) {
        HorrorSavedData data = HorrorSavedData.get(player.server);
        HorrorSavedData.Progress p = data.player(player.getUUID());
        // The flag is kept even below phase 3 and promotes once reconcile finds phase 3. Data is
        // marked dirty even when nothing changed.
        p.libraryDone = true;
        reconcile(p);
        data.setDirty();
    }

    /** Corredor concluído: anota e repassa ao FinaleDirector. */
    public static void onCorridorCompleted(ServerPlayer player) {
        HorrorSavedData data = HorrorSavedData.get(player.server);
        data.player(player.getUUID()).corridorDone = true;
        // The flag is saved before FinaleDirector takes over.
        data.setDirty();
        FinaleDirector.onCorridorCompleted(player);
    }

    // ---- detecção por poll ----

    @SubscribeEvent
    public void tick(ServerTickEvent.Post event) {
        // 20 server ticks are about one second at the normal 20 ticks per second.
        if (++pollTicks < 20) return;     // ~1 vez/s
        pollTicks = 0;
        poll(event.getServer());
    }

    void poll(MinecraftServer server) {
        // Returns before any flag is touched, so nothing is recorded while this mode is on.
        if (ShowcaseData.active(server)) return;   // modo vitrine: sem progressão
        HorrorSavedData data = HorrorSavedData.get(server);
        boolean dirty = false;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            HorrorSavedData.Progress p = data.player(player.getUUID());

            if (!p.beforeEntered
                    && player.serverLevel().dimension().equals(DreamDimension.OLD_WORLD_LEVEL)) {
                p.beforeEntered = true;
                dirty = true;
                LastSeenAdvancements.grant(player, "the_before");
            }
            if (!p.houseVisited && !player.isSpectator()
                    && insideModHouse(player.serverLevel(), player.blockPosition())) {
                p.houseVisited = true;
                dirty = true;
            }
            if (!p.fragmentSeen && holdsFragment(player)) {
                p.fragmentSeen = true;
                dirty = true;
                LastSeenAdvancements.grant(player, "it_hums");
            }
            // Conquista "not_ours": estar dentro da casa do fragmento no Overworld.
            if (p.fragmentHouse && !player.isSpectator()
                    && insideFragmentHouse(p, player.blockPosition())
                    && player.serverLevel().dimension().equals(Level.OVERWORLD)) {
                LastSeenAdvancements.grant(player, "not_ours");
            }
            // Conquista "we_didnt_build_it": entrar na casa estranha de The Before.
            if (player.serverLevel().dimension().equals(DreamDimension.OLD_WORLD_LEVEL)
                    && LibrarySystem.insideStrangeHouse(player)) {
                LastSeenAdvancements.grant(player, "we_didnt_build_it");
            }

            // Runs after the flag checks above, so a flag set in this pass promotes in the same
            // second.
            if (reconcile(p)) {
                dirty = true;
                PresenceDirector.refresh(player);   // atualiza a presença para a nova fase
            }
            // Covers a phase forced to 3 or more while the natural phase is below 3. daviMissing
            // was never set in that case.
            if (phase(p) >= 3 && !p.daviMissing) {
                Presence.missing(player);
            }
        }
        // All players share one save, so a single setDirty covers the whole pass.
        if (dirty) data.setDirty();
    }

    static boolean insideModHouse(ServerLevel level, BlockPos pos) {
        if (!level.dimension().equals(Level.OVERWORLD)) return false;
        Registry<Structure> registry = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        for (String id : HOUSES) {
            // An id absent from the registry gives null here and is skipped.
            Structure structure = registry.get(ResourceLocation.fromNamespaceAndPath("last_seen", id));
            if (structure != null && level.structureManager().getStructureWithPieceAt(pos, structure).isValid()) {
                return true;
            }
        }
        return false;
    }

    /** Os "amigos" só vêm à tona depois do primeiro sonho ou de visitar uma casa do mod. */
    static boolean friendsMayAppear(HorrorSavedData.Progress p) {
        return phase(p) >= 1 || p.houseVisited;
    }

    static boolean holdsFragment(Player player) {
        return player.getInventory().contains(stack ->
                stack.is(ForgotItems.FRAGMENT.get()) || stack.is(ForgotItems.ACTIVATOR.get()));
    }

    /** Cena "Davi lost" liberada: fase 1, ainda não tocada, após o atraso e fora do backoff. */
    static boolean daviLostEligible(HorrorSavedData.Progress p) {
        // With phase1Start = 100, the scene is allowed from seconds 700 on, and only once seconds
        // also reaches lostRetryAt. A forced stage 0 counts as phase 1.
        return phase(p) == 1 && !p.daviLostDone && p.seconds - p.phase1Start >= DAVI_LOST_DELAY_SECONDS
                && p.seconds >= p.lostRetryAt;
    }

    // ---- localização da casa ----

    record HouseSpot(BlockPos center, BoundingBox box) {}

    static HouseSpot locateHouse(ServerLevel level, BlockPos from) {
        Registry<Structure> registry = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        List<Holder<Structure>> holders = new ArrayList<>();
        for (String id : HOUSES) {
            registry.getHolder(ResourceKey.create(Registries.STRUCTURE,
                            ResourceLocation.fromNamespaceAndPath("last_seen", id)))
                    .ifPresent(holders::add);
        }
        if (holders.isEmpty()) return null;

        // The search radius is counted in chunks, not blocks.
        Pair<BlockPos, Holder<Structure>> found = level.getChunkSource().getGenerator()
                .findNearestMapStructure(level, HolderSet.direct(holders), from, HOUSE_SEARCH_CHUNKS, false);
        if (found == null) return null;

        BlockPos pos = found.getFirst();
        // >> 4 turns block coordinates into chunk coordinates. STRUCTURE_STARTS is enough to read
        // the start without fully generating the chunk.
        ChunkAccess chunk = level.getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.STRUCTURE_STARTS);
        StructureStart start = chunk.getStartForStructure(found.getSecond().value());
        // Without a valid start, a full-height 25×25 column is used instead. For x = 100 that
        // spans 88..112.
        BoundingBox box = start != null && start.isValid()
                ? start.getBoundingBox()
                : new BoundingBox(pos.getX() - 12, level.getMinBuildHeight(), pos.getZ() - 12,
                pos.getX() + 12, level.getMaxBuildHeight(), pos.getZ() + 12);
        return new HouseSpot(box.getCenter(), box);
    }

    /** Casa ainda revistável: algum contêiner carregado ainda COM loot (ou chunk não carregado).
     * Contêiner sem tabela de loot = já aberto. */
    static boolean houseHasUnopenedLoot(ServerLevel level, BoundingBox box) {
        boolean unknown = false;
        // The arithmetic shift rounds down, so minX = -5 maps to chunk -1.
        for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++) {
            for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) {
                // getChunkNow does not load chunks, so unloaded chunks are counted as unknown, not
                // as empty.
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) {
                    unknown = true;   // não carregado: estado desconhecido
                    continue;
                }
                for (Map.Entry<BlockPos, BlockEntity> e : chunk.getBlockEntities().entrySet()) {
                    if (box.isInside(e.getKey())
                            && e.getValue() instanceof RandomizableContainer rc
                            && rc.getLootTable() != null) {
                        return true;
                    }
                }
            }
        }
        // False only when every chunk was loaded and none held pending loot.
        return unknown;   // carregada e sem loot pendente = já vasculhada
    }

    /** Casa para o fragmento: a mais próxima com loot pendente e ainda não usada. */
    static HouseSpot findFragmentHouse(ServerLevel level, BlockPos from) {
        int r = HOUSE_SEARCH_CHUNKS << 4;
        BlockPos[] origins = { from, from.offset(r, 0, 0), from.offset(-r, 0, 0),
                from.offset(0, 0, r), from.offset(0, 0, -r) };
        for (BlockPos origin : origins) {
            HouseSpot spot = locateHouse(level, origin);
            if (spot != null && houseHasUnopenedLoot(level, spot.box())) {
                String key = FragmentStructureData.structureKey(level, spot.center());
                // A null key cannot be looked up, so that house counts as unused.
                if (key == null || !FragmentStructureData.get(level.getServer()).has(key)) {
                    return spot;
                }
            }
        }
        return null;
    }

    /** Cena "Davi lost", já localizada: grava a casa do fragmento e toca a conversa. */
    static boolean playDaviLost(ServerPlayer player, HorrorSavedData.Progress p,
                                HorrorScenes scenes, HouseSpot spot) {
        if (spot == null) return false;
        markHouse(p, spot);
        HorrorSavedData.get(player.server).setDirty();
        // Set before the scene starts, so an interrupted scene still waits 600 more seconds.
        p.lostRetryAt = p.seconds + 600L;                // backoff mesmo se a cena for cortada antes
        String[] lines = DialogueLibrary.daviLostLines(spot.center().getX(), spot.center().getZ());
        // daviLostDone is set only in the completion callback, so a cut scene is offered again
        // after the backoff.
        scenes.conversation(player, lines, lines.length - 2, () -> {
            p.daviLostDone = true;
            HorrorSavedData.get(player.server).setDirty();
        });
        return true;
    }

    /** Localiza a casa sozinho e toca a cena. */
    static boolean playDaviLost(ServerPlayer player, HorrorSavedData.Progress p, HorrorScenes scenes) {
        if (!player.serverLevel().dimension().equals(Level.OVERWORLD)) return false;
        HouseSpot spot = findFragmentHouse(player.serverLevel(), player.blockPosition());
        if (spot == null) {
            p.lostRetryAt = p.seconds + 600L;   // sem casa agora: tenta de novo daqui ~10min
            return false;
        }
        return playDaviLost(player, p, scenes, spot);
    }

    static void markHouse(HorrorSavedData.Progress p, HouseSpot spot) {
        p.fragmentHouse = true;
        // Marking a new house resets served, so the fragment can be handed out again there.
        p.fragmentHouseServed = false;   // casa nova: o fragmento ainda não foi entregue
        p.houseX = spot.center().getX();
        p.houseZ = spot.center().getZ();
        BoundingBox b = spot.box();
        p.houseMinX = b.minX();
        p.houseMinY = b.minY();
        p.houseMinZ = b.minZ();
        p.houseMaxX = b.maxX();
        p.houseMaxY = b.maxY();
        p.houseMaxZ = b.maxZ();
    }

    static boolean insideFragmentHouse(HorrorSavedData.Progress p, BlockPos pos) {
        // Bounds are inclusive and dimension is not checked; callers test the Overworld
        // themselves.
        return p.fragmentHouse
                && pos.getX() >= p.houseMinX && pos.getX() <= p.houseMaxX
                && pos.getY() >= p.houseMinY && pos.getY() <= p.houseMaxY
                && pos.getZ() >= p.houseMinZ && pos.getZ() <= p.houseMaxZ;
    }

    /** Entrega garantida do fragmento: true uma única vez, para um contêiner dentro da casa
     * marcada, no Overworld. */
    static boolean claimGuaranteedFragment(ServerPlayer player, BlockPos containerPos) {
        HorrorSavedData data = HorrorSavedData.get(player.server);
        HorrorSavedData.Progress p = data.player(player.getUUID());
        if (!p.fragmentHouse || p.fragmentHouseServed
                || !player.serverLevel().dimension().equals(Level.OVERWORLD)) {
            return false;
        }
        // Marked as served only for a container inside the box, so misses leave the single
        // delivery available.
        if (!insideFragmentHouse(p, containerPos)) return false;
        p.fragmentHouseServed = true;   // o fragmento é servido uma única vez
        data.setDirty();
        return true;
    }

    static String statusText(HorrorSavedData.Progress p) {
        int shown = phase(p);
        // Phase 4 and anything above fall through to default.
        String unlock = switch (shown) {
            case 0 -> "o primeiro sonho (dormir à noite ou /horror test dream)";
            case 1 -> "ter um Forgotten Fragment no inventário";
            case 2 -> "entrar em The Before";
            case 3 -> "escapar do corredor (evento da biblioteca) e voltar ao Overworld";
            default -> "(fase final)";
        };
        return "Fase " + shown + "/" + MAX_PHASE
                + (p.forcedStage >= 0 ? " (fixada para teste; natural: " + p.phase + ")" : "")
                + (shown == 0 ? " (sem eventos)" : "")
                + " | Próxima fase: " + unlock;
    }
}
