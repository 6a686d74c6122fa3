// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.advancements;

import java.util.List;
import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

// requirements: groups of criterion names; the advancement is done when every group has one done criterion.
public record Advancement(Optional<ResourceLocation> parent, Optional<Component> title, boolean announceChat,
        List<List<String>> requirements) {
}
