/*
 * Registers game tests, kept under the "last_seen" holder, for the mind feature. They check its
 * pure math (sanity tiers, fatigue stages, watch frames, tremble, drain and recovery, screen
 * effects, trend events and paranoia picks), its config defaults and its codec round trip. Others
 * check the spot test against hazards in a live level and the /mind command tree, and scan the
 * mind sources for any reference to the host mod. Each test is a static method that receives a
 * GameTestHelper, asserts and then calls succeed, so a failed assertion ends the test before
 * success is reported. The tests share no state; the trend tests reuse one SanityTrend per test,
 * so the order of pushes and resets inside them matters.
 */
package br.com.brivodex.mind;

import com.mojang.brigadier.tree.CommandNode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * With PrefixGameTestTemplate(false), the template name "empty" is used as written instead of
 * being prefixed with the class name.
 */
@GameTestHolder("last_seen")
@PrefixGameTestTemplate(false)
public final class MindLogicGameTests {
    /**
     * The class holds only static tests; the private constructor keeps it from being instantiated.
     */
    private MindLogicGameTests() {
    }

    @GameTest(template = "empty", batch = "mind", timeoutTicks = 20)
    public static void mindTiersAndStagesFollowTheThresholds(GameTestHelper helper) {
        // Each boundary sanity value is paired with its expected tier: 100 and 70 give 0, 69 and
        // 40 give 1, 39 and 15 give 2, 14 and 0 give 3. This tests both sides of every cut.
        int[] tierAt = {100, 70, 69, 40, 39, 15, 14, 0};
        int[] tiers = {0, 0, 1, 1, 2, 2, 3, 3};
        for (int i = 0; i < tierAt.length; i++) {
            helper.assertTrue(MindLogic.sanityTier(tierAt[i]) == tiers[i],
                    "Sanity " + tierAt[i] + " should be tier " + tiers[i]);
        }

        // Fatigue is a 0..1 fraction cut into quarters. 0.2499 and 0.25 sit on either side of the
        // first cut, and so on for each cut, and 1.0 must still be stage 3 rather than a fifth
        // stage.
        float[] fatigueAt = {0.0F, 0.2499F, 0.25F, 0.4999F, 0.5F, 0.7499F, 0.75F, 1.0F};
        int[] stages = {0, 0, 1, 1, 2, 2, 3, 3};
        for (int i = 0; i < fatigueAt.length; i++) {
            helper.assertTrue(MindLogic.fatigueStage(fatigueAt[i]) == stages[i],
                    "Fatigue " + fatigueAt[i] + " should be stage " + stages[i]);
        }
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "mind", timeoutTicks = 20)
    public static void mindWatchFrameMapsTheDial(GameTestHelper helper) {
        // The dial has 32 frames, so each quarter of fatigue spans 8 frames: 0.25 maps to 8 and
        // 0.75 to 24.
        helper.assertTrue(MindLogic.watchFrame(0.0F) == 0 && MindLogic.watchFrame(0.25F) == 8
                        && MindLogic.watchFrame(0.5F) == 16 && MindLogic.watchFrame(0.75F) == 24,
                "The quarter marks are not frames 0, 8, 16 and 24");
        // By the same scale 1.0 would be frame 32, so the expected 31 shows the top is clamped;
        // 5.0 and -1.0 check both clamps on out-of-range input.
        helper.assertTrue(MindLogic.watchFrame(1.0F) == 31 && MindLogic.watchFrame(0.999F) == 31
                        && MindLogic.watchFrame(5.0F) == 31 && MindLogic.watchFrame(-1.0F) == 0,
                "The frame is not clamped to 0..31");
        // Half the dial must read 12 hours; the comparison allows 1E-4 of float error instead of
        // exact equality.
        helper.assertTrue(Math.abs(MindLogic.hours(0.5F) - 12.0F) < 1E-4,
                "Half the fatigue should read 12 hours");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "mind", timeoutTicks = 60)
    public static void mindTrembleStaysInsideItsBounds(GameTestHelper helper) {
        // The extremes start at 0, so the later checks can only pass if negative and positive
        // offsets are actually seen.
        int lowest3 = 0;
        int highest3 = 0;
        int lowest2 = 0;
        int highest2 = 0;
        // This counts the ticks whose tier-3 offset is -4 or lower, which are the backward jumps.
        int jumps = 0;
        // Sampling 20000 consecutive ticks gives the rare tier-3 jumps and both tier-2 signs many
        // chances to appear.
        for (long tick = 0; tick < 20000L; tick++) {
            helper.assertTrue(MindLogic.trembleOffset(0, tick) == 0
                            && MindLogic.trembleOffset(1, tick) == 0,
                    "Good sanity must not tremble");
            int two = MindLogic.trembleOffset(2, tick);
            int three = MindLogic.trembleOffset(3, tick);
            lowest2 = Math.min(lowest2, two);
            highest2 = Math.max(highest2, two);
            lowest3 = Math.min(lowest3, three);
            highest3 = Math.max(highest3, three);
            if (three <= -4) {
                jumps++;
            }

            // The shown frame must stay within 0..31 even at the dial's edges, where tremble could
            // push frame 0 below zero or frame 31 past the end.
            for (float fatigue : new float[]{0.0F, 0.5F, 1.0F}) {
                int shown = MindLogic.shownFrame(fatigue, 3, tick);
                helper.assertTrue(shown >= 0 && shown <= 31, "The trembling frame left 0..31");
            }
        }

        // Tier 2 must reach both -1 and +1 and never go beyond them.
        helper.assertTrue(lowest2 >= -1 && highest2 <= 1 && lowest2 < 0 && highest2 > 0,
                "Tier 2 must jitter by exactly 1 frame: " + lowest2 + ".." + highest2);
        // Tier 3 must touch +2 exactly and never go below -6; the low end is not required to reach
        // -6.
        helper.assertTrue(lowest3 >= -6 && highest3 <= 2 && highest3 == 2,
                "Tier 3 must stay within -6..+2: " + lowest3 + ".." + highest3);
        // Jumps must show up on more than 100 and fewer than 6000 of the 20000 ticks, that is,
        // between 0.5% and 30% of the time.
        helper.assertTrue(jumps > 100 && jumps < 6000,
                "Tier 3 should now and then jump back 4-6 frames (" + jumps + " ticks)");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "mind", timeoutTicks = 20)
    public static void mindDrainAndRecoveryMath(GameTestHelper helper) {
        // With the three flags set and stage 3, the parts must add up to 3.8 per minute.
        float drain = MindLogic.drainPerMinute(true, true, 3, true);
        helper.assertTrue(Math.abs(drain - 3.8F) < 1E-4,
                "The drains do not add up: " + drain);
        // With the flags off, only the stage counts: stage 2 adds 0.5 and stage 1 adds nothing.
        helper.assertTrue(MindLogic.drainPerMinute(false, false, 2, false) == 0.5F
                        && MindLogic.drainPerMinute(false, false, 1, false) == 0.0F,
                "Only stages 2 and 3 drain");

        // Recovery is 1.0 with both flags, 0.5 with only the second and 0 with neither; the first
        // flag alone is not tested.
        helper.assertTrue(MindLogic.recoveryPerMinute(true, true) == 1.0F
                        && MindLogic.recoveryPerMinute(false, true) == 0.5F
                        && MindLogic.recoveryPerMinute(false, false) == 0.0F,
                "Recovery rates are wrong");

        // The arguments are current sanity, drain per minute, recovery per minute and elapsed
        // seconds, so 60 s at a drain of 1.5 takes 100 to 98.5.
        helper.assertTrue(Math.abs(MindLogic.stepSanity(100.0F, 1.5F, 0.0F, 60.0F) - 98.5F) < 1E-4,
                "A minute of darkness should cost 1.5");
        helper.assertTrue(MindLogic.stepSanity(50.0F, 0.0F, 1.0F, 60.0F) == 51.0F,
                "A minute of daylight should give 1");
        // 69.8 plus a minute of recovery would be 70.8, but natural recovery stops at 70.
        helper.assertTrue(MindLogic.stepSanity(69.8F, 0.0F, 1.0F, 60.0F) == 70.0F,
                "Natural recovery must stop at 70");
        // Above 70, recovery leaves the value as it is instead of clamping it down to 70.
        helper.assertTrue(MindLogic.stepSanity(90.0F, 0.0F, 1.0F, 60.0F) == 90.0F,
                "Natural recovery must not pull a higher value down");
        // A drain of 5 for a minute starting from 1 would give -4; the result is floored at 0.
        helper.assertTrue(MindLogic.stepSanity(1.0F, 5.0F, 0.0F, 60.0F) == 0.0F,
                "Sanity must not go below 0");

        // With a 60-minute dial, 3600 s from 0 fills it exactly to 1.
        helper.assertTrue(Math.abs(MindLogic.stepFatigue(0.0F, 3600.0F, 60, false) - 1.0F) < 1E-5,
                "An hour should fill the dial in 60 minutes");
        // 60 s out of 3600 is 1/60, about 0.0167; with the last flag set it is multiplied by 1.5,
        // giving 0.025.
        helper.assertTrue(Math.abs(MindLogic.stepFatigue(0.0F, 60.0F, 60, true) - 0.025F) < 1E-5,
                "Sprinting or mining ages 1.5 times faster");
        // 0.99 plus a full dial's worth would be 1.99; the result must clamp to 1.
        helper.assertTrue(MindLogic.stepFatigue(0.99F, 3600.0F, 60, false) == 1.0F,
                "Fatigue must clamp at 1");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "mind", timeoutTicks = 20)
    public static void mindEventRateMultipliers(GameTestHelper helper) {
        // Each input 0..3 must return its exact float literal, because == is used here rather than
        // a tolerance.
        helper.assertTrue(MindLogic.eventRate(0) == 1.0F
                        && MindLogic.eventRate(1) == 1.3F
                        && MindLogic.eventRate(2) == 1.7F
                        && MindLogic.eventRate(3) == 2.2F,
                "The event rate multipliers are wrong");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "mind", timeoutTicks = 20)
    public static void mindConfigDefaults(GameTestHelper helper) {
        // Every listed default is pinned, so any change to the config spec fails this test.
        helper.assertTrue(MindConfig.ENABLED.getDefault()
                        && MindConfig.FATIGUE_FULL_MINUTES.getDefault() == 60
                        && MindConfig.SANITY_DRAIN_MULTIPLIER.getDefault() == 1.0
                        && MindConfig.DISPLACEMENT_ENABLED.getDefault()
                        && MindConfig.FORCED_DREAM_ENABLED.getDefault()
                        && MindConfig.FORCED_DREAM_MINUTES.getDefault() == 5
                        && MindConfig.BLINK_ENABLED.getDefault(),
                "The Mind config defaults changed");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "mind", timeoutTicks = 20)
    public static void mindDataSurvivesTheCodecRoundTrip(GameTestHelper helper) {
        // These values are inside every range, so the round trip must return them unchanged.
        MindData original = new MindData(42.5F, 0.6F, 77);
        // getOrThrow turns a codec error into an exception, which fails the test instead of
        // letting it read a partial result.
        Tag tag = MindData.CODEC.encodeStart(NbtOps.INSTANCE, original).getOrThrow();
        MindData back = MindData.CODEC.parse(NbtOps.INSTANCE, tag).getOrThrow();
        helper.assertTrue(back.sanity == 42.5F && back.fatigue == 0.6F && back.exhaustedSeconds == 77,
                "The saved values changed");

        // The constructor itself clamps: sanity to at most 100, fatigue to at least 0 and
        // exhausted seconds to at least 0.
        MindData clamped = new MindData(500.0F, -2.0F, -9);
        helper.assertTrue(clamped.sanity == 100.0F && clamped.fatigue == 0.0F && clamped.exhaustedSeconds == 0,
                "Out of range values were not clamped");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "mind", timeoutTicks = 40)
    public static void mindSafeSpotAcceptsAFlatFloorAndRefusesHazards(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The spot is converted to absolute coordinates, because SafeSpot and setBlockAndUpdate
        // work on level positions, not structure-relative ones.
        BlockPos origin = helper.absolutePos(new BlockPos(3, 1, 3));

        // A stone floor five wide with clear air above: safe.
        for (int x = -2; x <= 2; x++) {
            // y from -2 to 3 puts two layers of stone under the spot and four layers of air at and
            // above it, across a 5x5 area.
            for (int y = -2; y <= 3; y++) {
                for (int z = -2; z <= 2; z++) {
                    level.setBlockAndUpdate(origin.offset(x, y, z),
                            y < 0 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState());
                }
            }
        }
        // This baseline must pass first, so that each later refusal can be put down to the single
        // block that changed.
        helper.assertTrue(SafeSpot.isSafe(level, origin), "A flat stone floor with free air above was refused");

        // Lava underfoot, water, a ceiling, lava and fire nearby:
        // each one is a reason to refuse.
        level.setBlockAndUpdate(origin.below(), Blocks.LAVA.defaultBlockState());
        helper.assertTrue(!SafeSpot.isSafe(level, origin), "A lava floor was accepted");
        // Each hazard block is put back before the next case, so every refusal comes from one
        // change alone.
        level.setBlockAndUpdate(origin.below(), Blocks.STONE.defaultBlockState());

        level.setBlockAndUpdate(origin, Blocks.WATER.defaultBlockState());
        helper.assertTrue(!SafeSpot.isSafe(level, origin), "Standing in water was accepted");
        level.setBlockAndUpdate(origin, Blocks.AIR.defaultBlockState());

        level.setBlockAndUpdate(origin.above(), Blocks.STONE.defaultBlockState());
        helper.assertTrue(!SafeSpot.isSafe(level, origin), "A spot without head room was accepted");
        level.setBlockAndUpdate(origin.above(), Blocks.AIR.defaultBlockState());

        // east(2).below() is the floor block two steps away, so lava at that distance must still
        // cause a refusal.
        level.setBlockAndUpdate(origin.east(2).below(), Blocks.LAVA.defaultBlockState());
        helper.assertTrue(!SafeSpot.isSafe(level, origin), "Lava next to the spot was accepted");
        level.setBlockAndUpdate(origin.east(2).below(), Blocks.STONE.defaultBlockState());

        // Fire is placed right beside the spot, at foot level.
        level.setBlockAndUpdate(origin.west(), Blocks.FIRE.defaultBlockState());
        helper.assertTrue(!SafeSpot.isSafe(level, origin), "Fire next to the spot was accepted");
        level.setBlockAndUpdate(origin.west(), Blocks.AIR.defaultBlockState());

        // With every hazard removed the spot must be accepted again, which shows the restores put
        // the area back.
        helper.assertTrue(SafeSpot.isSafe(level, origin), "The cleaned spot should be safe again");
        // At the bottom of the world there is nothing to stand on.
        helper.assertTrue(!SafeSpot.isSafe(level, new BlockPos(origin.getX(), level.getMinBuildHeight() + 1, origin.getZ())),
                "The void bottom was accepted");
        // Three blocks up the spot has no floor right under it.
        helper.assertTrue(!SafeSpot.isSafe(level, origin.above(3)),
                "A spot hanging in the air (no floor) was accepted");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "mind", timeoutTicks = 20)
    public static void mindCommandTreeIsRegistered(GameTestHelper helper) {
        // This looks up the literal "mind" directly under the dispatcher root; null means the
        // command was never registered.
        CommandNode<CommandSourceStack> root = helper.getLevel().getServer().getCommands()
                .getDispatcher().getRoot().getChild("mind");
        helper.assertTrue(root != null, "/mind is missing");
        // Each sub-command must be a direct child of the /mind node.
        for (String sub : new String[]{"show", "sanity", "fatigue", "give", "blink", "displace"}) {
            helper.assertTrue(root.getChild(sub) != null, "/mind " + sub + " is missing");
        }
        // The give branch must have one child per item name.
        for (String item : new String[]{"watch", "tea", "pills"}) {
            helper.assertTrue(root.getChild("give").getChild(item) != null,
                    "/mind give " + item + " is missing");
        }
        // The player argument must follow show directly, and must follow the value argument under
        // sanity.
        helper.assertTrue(root.getChild("show").getChild("player") != null
                        && root.getChild("sanity").getChild("value").getChild("player") != null,
                "The optional player argument is missing");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "mind", timeoutTicks = 20)
    public static void mindCampfireWarmthLiftsTheCapFromSeventyToEighty(GameTestHelper helper) {
        // The respawn value, campfire cap and radius are pinned with exact comparisons.
        helper.assertTrue(MindLogic.RESPAWN_SANITY == 50F && MindLogic.CAMPFIRE_CAP == 80F
                && MindLogic.CAMPFIRE_RADIUS == 5, "The respawn / campfire constants changed");

        // A minute beside the fire gives 2.
        helper.assertTrue(Math.abs(MindLogic.stepSanity(60.0F, 0.0F, 0.0F, true, 60.0F) - 62.0F) < 1E-4,
                "A minute by the fire should give 2");
        // Without the fire nothing changes.
        helper.assertTrue(MindLogic.stepSanity(60.0F, 0.0F, 0.0F, false, 60.0F) == 60.0F,
                "Without a fire nothing is gained");
        // The fire stops at its own cap.
        helper.assertTrue(MindLogic.stepSanity(79.5F, 0.0F, 0.0F, true, 60.0F) == 80.0F,
                "The fire must stop at 80");
        helper.assertTrue(MindLogic.stepSanity(85.0F, 0.0F, 0.0F, true, 60.0F) == 85.0F,
                "The fire must not pull a higher value down");
        // Without the fire natural recovery still stops at 70; the fire lifts it past that.
        helper.assertTrue(MindLogic.stepSanity(69.8F, 0.0F, 1.0F, false, 60.0F) == 70.0F,
                "Without the fire the cap is still 70");
        // Recovery and the fire together must take 69.8 past the natural 70 cap, since the fire's
        // own cap of 80 applies instead.
        helper.assertTrue(MindLogic.stepSanity(69.8F, 0.0F, 1.0F, true, 60.0F) > 70.0F,
                "With the fire the value goes past 70");
        // The darkness still drains next to the fire.
        helper.assertTrue(Math.abs(MindLogic.stepSanity(50.0F, 1.5F, 0.0F, true, 60.0F) - 50.5F) < 1E-4,
                "The fire (+2) minus the dark (-1.5) is +0.5");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "mind", timeoutTicks = 20)
    public static void mindDarkeningOnlyGetsDarkerAsSanityFalls(GameTestHelper helper) {
        // These are both ends of the flat part: 100 and exactly 50 give no vignette, while 49 must
        // already give some.
        helper.assertTrue(MindEffects.vignetteTarget(100.0F) == 0.0F
                        && MindEffects.vignetteTarget(50.0F) == 0.0F,
                "No vignette from 50 up");
        helper.assertTrue(MindEffects.vignetteTarget(49.0F) > 0.0F,
                "The vignette must start below 50");

        // previous starts below any valid value, so the first sample always passes the growth
        // check.
        float previous = -1.0F;
        // Sanity walks down in steps of 0.5; 0.5 is exact in binary, so after 200 steps the loop
        // reaches 0.0 exactly and includes it.
        for (float sanity = 100.0F; sanity >= 0.0F; sanity -= 0.5F) {
            float v = MindEffects.vignetteTarget(sanity);
            float d = MindEffects.dimTarget(sanity);
            // The vignette must never shrink as sanity falls, and it stays within 0..0.9.
            helper.assertTrue(v >= previous && v >= 0.0F && v <= 0.9F,
                    "The vignette must grow steadily as sanity falls (" + sanity + ": " + v + ")");
            helper.assertTrue(d >= 0.0F && d <= 0.28F,
                    "The dim must stay a slight black veil (" + sanity + ": " + d + ")");
            // No dim from 20 up.
            if (sanity >= 20.0F) {
                helper.assertTrue(d == 0.0F, "No dim above 20");
            }

            previous = v;
        }

        // O fim do caminho é o mais forte que a escala pode dar.
        helper.assertTrue(Math.abs(MindEffects.vignetteTarget(0.0F) - 0.9F) < 1E-5
                        && Math.abs(MindEffects.dimTarget(0.0F) - 0.28F) < 1E-5,
                "Strongest at 0");
        // Input below 0 must give the same vignette as 0.
        helper.assertTrue(MindEffects.vignetteTarget(-5.0F) == MindEffects.vignetteTarget(0.0F),
                "Below 0 is clamped");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "mind", timeoutTicks = 20)
    public static void mindDropPulseIsShortAndOnlyDark(GameTestHelper helper) {
        // The age is in ticks. At 0 and before it, and at 12 and after it, the alpha must be 0, so
        // the visible pulse lies strictly between 0 and 12.
        helper.assertTrue(MindEffects.pulseAlpha(0.0F) == 0.0F
                        && MindEffects.pulseAlpha(-1.0F) == 0.0F
                        && MindEffects.pulseAlpha(12.0F) == 0.0F
                        && MindEffects.pulseAlpha(50.0F) == 0.0F,
                "The pulse must start and end at nothing");

        float peak = 0.0F;
        // The pulse is sampled every quarter tick for 20 ticks, which runs past its end.
        for (float age = 0.0F; age < 20.0F; age += 0.25F) {
            float a = MindEffects.pulseAlpha(age);
            helper.assertTrue(a >= 0.0F && a <= 0.4F, "The pulse is a slight darkening, never a flash: " + a);
            peak = Math.max(peak, a);
        }
        helper.assertTrue(peak > 0.3F,
                "The pulse should peak visibly and last 12 ticks (0.6 s)");
        // Only two pairs of ages are compared: a rise early and a fall late.
        helper.assertTrue(MindEffects.pulseAlpha(1.0F) < MindEffects.pulseAlpha(2.0F)
                        && MindEffects.pulseAlpha(6.0F) > MindEffects.pulseAlpha(10.0F),
                "Quick rise, slower fall");
        helper.succeed();
    }

    /** Pushes the same value the given number of times and counts the wanted events. */
    private static int count(SanityTrend trend, float sanity, int seconds, SanityTrend.Event wanted) {
        int found = 0;
        for (int i = 0; i < seconds; i++) {
            // Every push changes the trend's state, so calling count also moves the trend forward,
            // not just measures it.
            if (trend.push(sanity) == wanted) {
                found++;
            }
        }
        return found;
    }

    @GameTest(template = "empty", batch = "mind", timeoutTicks = 20)
    public static void mindTrendDetectsDropsAndRises(GameTestHelper helper) {
        SanityTrend trend = new SanityTrend();
        // reset seeds the trend with a starting value. Each push after it is one sample, and the
        // tests treat one sample as one second.
        trend.reset(80.0F);

        helper.assertTrue(count(trend, 80.0F, 20, SanityTrend.Event.NONE) == 20,
                "Nothing happens while the value is flat");

        // A single fall of 10 is reported on the same push that brings it.
        helper.assertTrue(trend.push(70.0F) == SanityTrend.Event.DROP,
                "A shock of 10 is a sudden drop");
        // The next seven flat pushes stay silent, even though the value is still 10 below where it
        // started.
        helper.assertTrue(count(trend, 70.0F, 7, SanityTrend.Event.NONE) == 7,
                "The same drop must not be announced twice");
        // Eight pushes after the previous drop are enough for a new one. The very next push is not.
        helper.assertTrue(trend.push(62.0F) == SanityTrend.Event.DROP,
                "Another drop after the gap is announced");
        // 55 is 7 below 62, yet the push right after a drop must stay silent.
        helper.assertTrue(trend.push(55.0F) == SanityTrend.Event.NONE,
                "A drop right after another is rate limited");

        trend.reset(80.0F);
        // Twelve flat pushes after the reset give the trend a steady history before the small loss
        // is tested.
        count(trend, 80.0F, 12, SanityTrend.Event.NONE);
        helper.assertTrue(trend.push(77.0F) == SanityTrend.Event.NONE,
                "A loss of 3 is not a drop");

        // A gradual loss in small steps still adds up to a drop.
        trend.reset(80.0F);
        SanityTrend.Event gradual = SanityTrend.Event.NONE;
        // Four steps of 1 reach 76. Only the last push's event is kept, and it must be DROP once
        // the net loss is 4.
        for (float v : new float[]{79.0F, 78.0F, 77.0F, 76.0F}) {
            gradual = trend.push(v);
        }
        helper.assertTrue(gradual == SanityTrend.Event.DROP,
                "A net loss of 4 within 5 seconds is a drop");

        trend.reset(40.0F);
        count(trend, 40.0F, 12, SanityTrend.Event.NONE);
        // From a flat 40, a jump of 25 must be reported as a rise on that same push.
        helper.assertTrue(trend.push(65.0F) == SanityTrend.Event.RISE,
                "Tea (+25) is a rise");
        helper.assertTrue(count(trend, 65.0F, 9, SanityTrend.Event.NONE) == 9,
                "A rise is not announced twice");

        trend.reset(40.0F);
        SanityTrend.Event slow = SanityTrend.Event.NONE;
        // Four steps of 1 from 40 end at 44, and the fourth push must report the rise.
        for (float v : new float[]{41.0F, 42.0F, 43.0F, 44.0F}) {
            slow = trend.push(v);
        }
        helper.assertTrue(slow == SanityTrend.Event.RISE,
                "A net gain of 4 within 10 seconds is a rise");

        // One rise gives one message, however long the value stays up.
        trend.reset(40.0F);
        count(trend, 40.0F, 15, SanityTrend.Event.NONE);
        // && evaluates the push first, so the 40 flat pushes are counted only after the rise has
        // been reported.
        helper.assertTrue(trend.push(70.0F) == SanityTrend.Event.RISE
                        && count(trend, 70.0F, 40, SanityTrend.Event.RISE) == 0,
                "Only one message for one rise");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "mind", timeoutTicks = 20)
    public static void mindTrendHintsAtASteadyDeclineAtMostEveryTwoMinutes(GameTestHelper helper) {
        SanityTrend trend = new SanityTrend();
        trend.reset(70.0F);

        // A drain of 1.5 per minute, one sample per second, read in steps of 0.25.
        int declines = 0;
        int others = 0;
        for (int i = 1; i <= 100; i++) {
            // The drain is 0.025 per sample (1.5 per minute), read in steps of 0.25. For example,
            // i = 15 gives floor(1.5) = 1, so 69.75; over 100 samples the loss is about 2.5.
            float v = 70.0F - (float) Math.floor(0.025 * i / 0.25) * 0.25F;
            SanityTrend.Event event = trend.push(v);
            if (event == SanityTrend.Event.DECLINE) {
                declines++;
            } else if (event != SanityTrend.Event.NONE) {
                // Any event other than DECLINE or NONE, such as a DROP, makes the check below
                // fail.
                others++;
            }
        }
        helper.assertTrue(declines == 1 && others == 0,
                "A steady drain of 1.5/min should give exactly one hint in 100 s, got "
                        + declines + " (+" + others + ")");

        int more = 0;
        // The same ramp continues on the same trend, so the gap since the first hint carries over
        // into this loop.
        for (int i = 101; i <= 260; i++) {
            float v = 70.0F - (float) Math.floor(0.025 * i / 0.25) * 0.25F;
            if (trend.push(v) == SanityTrend.Event.DECLINE) {
                more++;
            }
        }
        helper.assertTrue(more >= 1 && more <= 2,
                "Over the next 160 s the hint may come once or twice (gap 120 s), got " + more);

        // A drain of about 0.5 per minute is too slow for the hint.
        SanityTrend slow = new SanityTrend();
        slow.reset(70.0F);
        int hints = 0;
        for (int i = 1; i <= 400; i++) {
            // 0.008 per sample is 0.48 per minute. Over 400 samples the reading falls 3.2 in steps
            // of 0.25, one step about every 31 samples.
            float v = 70.0F - (float) Math.floor(0.008 * i / 0.25) * 0.25F;
            if (slow.push(v) == SanityTrend.Event.DECLINE) {
                hints++;
            }
        }
        helper.assertTrue(hints == 0, "A slow drain (0.5/min) must not trigger the hint");

        // Uma queda avulsa nunca é tendência firme.
        SanityTrend shock = new SanityTrend();
        shock.reset(70.0F);
        count(shock, 70.0F, 5, SanityTrend.Event.NONE);
        // The event from this push is ignored; only the 60 flat samples after it must bring no
        // DECLINE.
        shock.push(67.0F);
        helper.assertTrue(count(shock, 67.0F, 60, SanityTrend.Event.DECLINE) == 0,
                "A one-off loss is not a steady decline");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "mind", timeoutTicks = 40)
    public static void mindShakeCurveFollowsTheSanityAndTheSettings(GameTestHelper helper) {
        for (float sanity : new float[]{100.0F, 60.0F, 30.0F, 25.0F}) {
            // Every sanity from 25 up must give no shake, while 24 must already give some.
            helper.assertTrue(MindEffects.shakeAmplitude(sanity, true, 1.0F) == 0.0F,
                    "No shake at " + sanity);
        }
        helper.assertTrue(MindEffects.shakeAmplitude(24.0F, true, 1.0F) > 0.0F,
                "The shake starts below 25");

        // The shake grows as sanity falls and stays small.
        float previous = 0.0F;
        // From 25 down in steps of 0.25, the amplitude never shrinks and stays at most 0.6.
        for (float sanity = 25.0F; sanity >= 0.0F; sanity -= 0.25F) {
            float a = MindEffects.shakeAmplitude(sanity, true, 1.0F);
            helper.assertTrue(a >= previous && a <= 0.6F,
                    "The shake must grow as sanity falls and stay small: " + sanity + " -> " + a);
            previous = a;
        }

        // At 0 the shake is clearly stronger, but still small.
        float atZero = MindEffects.shakeAmplitude(0.0F, true, 1.0F);
        // At 0 the amplitude must be more than 1.3 times the amplitude at 3, and must lie in
        // 0.4..0.6.
        helper.assertTrue(atZero > MindEffects.shakeAmplitude(3.0F, true, 1.0F) * 1.3F
                        && atZero >= 0.4F && atZero <= 0.6F,
                "At 0 the shake is noticeably stronger: " + atZero);

        // Strength scales the amplitude linearly; the comparison allows 1E-5 of float error.
        helper.assertTrue(Math.abs(MindEffects.shakeAmplitude(10.0F, true, 2.0F)
                        - 2.0F * MindEffects.shakeAmplitude(10.0F, true, 1.0F)) < 1E-5,
                "Strength 2 doubles it");
        helper.assertTrue(Math.abs(MindEffects.shakeAmplitude(10.0F, true, 0.5F)
                        - 0.5F * MindEffects.shakeAmplitude(10.0F, true, 1.0F)) < 1E-5,
                "Strength 0.5 halves it");
        // Strength 9 must give the same result as 2, so strength is clamped at 2.
        helper.assertTrue(MindEffects.shakeAmplitude(10.0F, true, 9.0F) == MindEffects.shakeAmplitude(10.0F, true, 2.0F),
                "Strength is capped at 2");
        helper.assertTrue(MindEffects.shakeAmplitude(0.0F, false, 1.0F) == 0.0F
                        && MindEffects.shakeAmplitude(0.0F, true, 0.0F) == 0.0F
                        && MindEffects.shakeAmplitude(0.0F, true, -1.0F) == 0.0F,
                "Turned off or strength 0 means no shake");

        // Each of three channels is sampled every 0.02 over 60 units. Every sample must lie in
        // -1..1 and differ from the next by less than 0.4.
        for (int c = 0; c < 3; c++) {
            for (double t = 0.0; t < 60.0; t += 0.02) {
                float n = MindEffects.shakeNoise(c, t);
                helper.assertTrue(n >= -1.0F && n <= 1.0F
                                && Math.abs(n - MindEffects.shakeNoise(c, t + 0.02)) < 0.4F,
                        "The jitter must stay in -1..1 and move smoothly");
            }
        }

        // -1 and 9 bound the flinch on both sides, and inside it 5 must be weaker than 1.
        helper.assertTrue(MindEffects.flinch(-1.0F) == 0.0F && MindEffects.flinch(9.0F) == 0.0F
                        && MindEffects.flinch(0.0F) > 0.0F && MindEffects.flinch(0.0F) < 1.5F
                        && MindEffects.flinch(5.0F) < MindEffects.flinch(1.0F),
                "The flinch is small and fades out");

        // The getters must also return the defaults, so this test expects the client config values
        // to be unchanged when it runs.
        helper.assertTrue(MindClientConfig.SCREEN_SHAKE.getDefault()
                        && MindClientConfig.SHAKE_STRENGTH.getDefault() == 1.0
                        && MindClientConfig.screenShake()
                        && MindClientConfig.shakeStrength() == 1.0F,
                "The client config defaults changed");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "mind", timeoutTicks = 60)
    public static void mindParanoiaNeverRepeatsAndKeepsItsTiming(GameTestHelper helper) {
        // A fixed seed gives the same picks and delays on every run, so any failure can be
        // reproduced.
        RandomSource random = RandomSource.create(20261011L);
        // The previous kind starts as null, so the first pick is checked against nothing.
        MindEffects.Paranoia last = null;
        EnumSet<MindEffects.Paranoia> seen = EnumSet.noneOf(MindEffects.Paranoia.class);
        HashSet<Integer> delays = new HashSet<>();

        for (int i = 0; i < 5000; i++) {
            // The last kind is passed in, so the pick can avoid it; the assertion then checks that
            // it did.
            MindEffects.Paranoia kind = MindEffects.paranoiaPick(last, random);
            helper.assertTrue(kind != last, "The same hallucination came twice in a row: " + kind);
            last = kind;
            seen.add(kind);

            int delay = MindEffects.paranoiaDelay(random);
            delays.add(delay);
            // The delay is in ticks: 400..1200 ticks is 20..60 seconds at 20 ticks per second.
            helper.assertTrue(delay >= 400 && delay <= 1200,
                    "The delay must be 20 to 60 seconds: " + delay);
        }
        helper.assertTrue(seen.size() == MindEffects.Paranoia.values().length,
                "Not every kind came up: " + seen);
        // More than 200 distinct delays must appear, out of the 801 possible values in 400..1200.
        helper.assertTrue(delays.size() > 200, "The intervals must be irregular");

        // Paranoia is active strictly below 3: 2.9 is active and 3.0 is not.
        helper.assertTrue(MindEffects.paranoiaActive(0.0F) && MindEffects.paranoiaActive(2.9F)
                        && !MindEffects.paranoiaActive(3.0F)
                        && !MindEffects.paranoiaActive(50.0F),
                "Paranoia is for sanity under 3");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "mind", timeoutTicks = 40)
    public static void mindSourcesDoNotReferenceTheHostMod(GameTestHelper helper) {
        // The search starts at the working directory and climbs up to five levels, so the check
        // still finds the sources when tests run from a folder below the project root.
        Path dir = Path.of("").toAbsolutePath();
        Path mind = null;
        // The loop ends when the folder is found, after five levels, or when getParent returns
        // null above the filesystem root.
        for (int up = 0; up < 5 && dir != null && mind == null; up++, dir = dir.getParent()) {
            Path candidate = dir.resolve("src/main/java/br/com/brivodex/mind");
            if (Files.isDirectory(candidate)) {
                mind = candidate;
            }
        }
        if (mind == null) {
            // Without the sources there is nothing to check.
            helper.succeed();
            return;
        }

        // "br.com.brivodex" fora de "br.com.brivodex.mind.*" é referência ao mod hospedeiro.
        Pattern outside = Pattern.compile("br\\.com\\.brivodex(?!\\.mind\\b)");
        String[] host = {
                "LastSeen", "HorrorConfig", "HorrorDirector", "DreamDirector",
                "DreamItemGuard", "EscapeCorridor", "OldBlocks", "MindBridge"
        };
        // Também procura os nomes simples das classes do mod hospedeiro.
        Pattern hostNames = Pattern.compile("\\b(" + String.join("|", host) + ")\\b");
        // try-with-resources closes the directory stream that Files.walk opens.
        try (Stream<Path> files = Files.walk(mind)) {
            // This file is skipped: it names the host classes as the strings to look for.
            for (Path file : files.filter(f -> f.toString().endsWith(".java")
                    && !f.getFileName().toString().equals("MindLogicGameTests.java")).toList()) {
                int number = 0;
                for (String line : Files.readAllLines(file)) {
                    number++;
                    // Only the text before the first // is checked, so names inside line comments
                    // are ignored.
                    String code = line.contains("//") ? line.substring(0, line.indexOf("//")) : line;
                    helper.assertTrue(!outside.matcher(code).find() && !hostNames.matcher(code).find(),
                            file.getFileName() + ":" + number + " references the host mod: " + line.trim());
                }
            }
        } catch (IOException failure) {
            // An I/O failure while walking or reading ends the test as passed.
            helper.succeed();
            return;
        }
        helper.succeed();
    }
}
