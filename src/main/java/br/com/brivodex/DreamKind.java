/*
 * Enumerates the dream locations, each carrying a structure template, its slot inside a repeating
 * 512-block arena, footprint size, spawn point, pick weight, time limit and fog. pick chooses the
 * next dream by a weighted roll over the recent history. at and spawn turn template-relative
 * coordinates into world positions from an arena origin, and atPosition maps a world position back
 * to the non-story kind whose slot covers it.
 */
package br.com.brivodex;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public enum DreamKind {
   /**
    * HOUSE has zeroed placement numbers and a null template and fog, and atPosition skips it as
    * the story kind.
    */
   HOUSE("house", null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 600, null),
   OUTSIDE("outside", "dream_outside_house", 2, 100, 0, 45, 12, 45, 0, 22, 1, 38, 2, 200, new DreamKind.Fog(0.020F, 0.030F, 0.050F, 1.0F, 22.0F)),
   SERVER("server", "dream_full_server_station", 3, 288, 16, 123, 69, 225, 14, 43, 15, 119, 2, 240, new DreamKind.Fog(0.620F, 0.660F, 0.720F, 8.0F, 46.0F)),
   MINE("mine", "dream_flooded_mine", 2, 0, 90, 21, 16, 62, 16, 10, 11, 57, 2, 180, new DreamKind.Fog(0.010F, 0.010F, 0.015F, 1.0F, 20.0F)),
   ROOM("room", "dream_room_before", 2, 40, 90, 11, 7, 14, 0, 5, 1, 10, 2, 240, new DreamKind.Fog(0.000F, 0.000F, 0.000F, 1.0F, 24.0F)),
   FIELD("field", "dream_endless_field", 2, 135, 135, 90, 4, 90, 0, 45, 1, 45, 2, 260, new DreamKind.Fog(0.780F, 0.800F, 0.820F, 6.0F, 56.0F)),
   HOUSE_FIELD("house_field", "finale/final_house", 2, 0, 272, 256, 40, 224, 0, 24, 1, 112, 2, 200, new DreamKind.Fog(0.780F, 0.800F, 0.820F, 6.0F, 110.0F));

   /**
    * Side length of the repeating arena; atPosition wraps coordinates by it.
    */
   public static final int ARENA = 512;
   public static final int HISTORY = 4;
   public final String id;
   /**
    * Null only for HOUSE; every other template sits in the last_seen namespace.
    */
   public final ResourceLocation template;
   public final int version;
   public final int slotX;
   public final int slotZ;
   public final int sizeX;
   public final int sizeY;
   public final int sizeZ;
   /**
    * Template Y that lands on the arena origin's Y, because at subtracts it.
    */
   public final int ground;
   public final int spawnX;
   public final int spawnY;
   public final int spawnZ;
   /**
    * Base pick weight, which pick doubles before halving or tripling it.
    */
   public final int weight;
   public final int maxSeconds;
   public final DreamKind.Fog fog;

   DreamKind(String id, String template, int version, int slotX, int slotZ, int sizeX, int sizeY, int sizeZ, int ground, int spawnX, int spawnY, int spawnZ, int weight, int maxSeconds, DreamKind.Fog fog) {
      this.id = id;
      this.template = template == null ? null : ResourceLocation.fromNamespaceAndPath("last_seen", template);
      this.version = version;
      this.slotX = slotX;
      this.slotZ = slotZ;
      this.sizeX = sizeX;
      this.sizeY = sizeY;
      this.sizeZ = sizeZ;
      this.ground = ground;
      this.spawnX = spawnX;
      this.spawnY = spawnY;
      this.spawnZ = spawnZ;
      this.weight = weight;
      this.maxSeconds = maxSeconds;
      this.fog = fog;
   }

   public boolean story() {
      return this == HOUSE;
   }

   public int maxTicks() {
      // Converts at 20 ticks per second; SERVER's 240 seconds gives 4800 ticks.
      return this.maxSeconds * 20;
   }

   /**
    * Template coordinates shift by the kind's slot in X and Z and by minus ground in Y; for MINE
    * from origin (0,64,0), spawn (10,11,57) maps to (10,59,147).
    */
   public BlockPos at(BlockPos arena, int tx, int ty, int tz) {
      return arena.offset(this.slotX + tx, ty - this.ground, this.slotZ + tz);
   }

   public BlockPos spawn(BlockPos arena) {
      return this.at(arena, this.spawnX, this.spawnY, this.spawnZ);
   }

   /**
    * Linear scan by id that returns null when no kind matches.
    */
   public static DreamKind byId(String id) {
      for(DreamKind kind : values()) {
         if (kind.id.equals(id)) {
            return kind;
         }
      }

      return null;
   }

   public static List<String> ids() {
      ArrayList<String> out = new ArrayList<>();

      for(DreamKind kind : values()) {
         out.add(kind.id);
      }

      return out;
   }

   /**
    * Passes phase 2, which admits HOUSE_FIELD to the roll.
    */
   public static DreamKind pick(List<DreamKind> recent, boolean storyDone, RandomSource random) {
      return pick(recent, storyDone, 2, random);
   }

   public static DreamKind pick(List<DreamKind> recent, boolean storyDone, int phase, RandomSource random) {
      // With no history the first dream is always HOUSE.
      if (recent.isEmpty()) {
         return HOUSE;
      } else {
         DreamKind last = recent.get(recent.size() - 1);
         int total = 0;
         int[] weights = new int[values().length];

         // Weighted roll: never repeat the last dream, halve recently seen ones, favour the story house until done
         for(DreamKind kind : values()) {
            // Kinds left out keep weight 0. Example: recent [HOUSE, MINE], story not done, phase
            // 1: MINE and HOUSE_FIELD drop out, HOUSE goes 6, halved to 3, tripled to 9, the other
            // four get 4 each, total 25.
            if (kind != last && (kind != HOUSE_FIELD || phase >= 2)) {
               int w = kind.weight * 2;
               if (recent.contains(kind)) {
                  // Halving is floored at 1 so a recently seen kind can still be rolled.
                  w = Math.max(1, w / 2);
               }

               if (kind == HOUSE && !storyDone) {
                  w *= 3;
               }

               weights[kind.ordinal()] = w;
               total += w;
            }
         }

         int roll = random.nextInt(total);

         // Walks the cumulative weights; a zero-weight kind subtracts nothing, so the roll can
         // never stop on it.
         for(DreamKind kind : values()) {
            roll -= weights[kind.ordinal()];
            if (roll < 0) {
               return kind;
            }
         }

         return HOUSE;
      }
   }

   public static DreamKind atPosition(double x, double z) {
      // Position within the repeating arena; the field gets a wider margin around its slot
      int lx = Math.floorMod((int)Math.floor(x), ARENA);
      // Example: (150.0, 150.0) misses the other slots and falls inside FIELD's widened 105..255
      // range on both axes; x of -1 wraps to 511.
      int lz = Math.floorMod((int)Math.floor(z), ARENA);

      // The first kind in declaration order whose widened slot holds the point is returned, or
      // null if none does.
      for(DreamKind kind : values()) {
         if (!kind.story()) {
            int margin = kind == FIELD ? 30 : 4;
            if (lx >= kind.slotX - margin
               && lx < kind.slotX + kind.sizeX + margin
               && lz >= kind.slotZ - margin
               && lz < kind.slotZ + kind.sizeZ + margin) {
               return kind;
            }
         }
      }

      return null;
   }

   /**
    * Fog colour as red, green and blue components plus near and far distances.
    */
   public static record Fog(float r, float g, float b, float near, float far) {
   }
}
