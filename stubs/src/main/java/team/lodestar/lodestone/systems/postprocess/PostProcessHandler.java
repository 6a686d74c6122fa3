// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package team.lodestar.lodestone.systems.postprocess;

import java.util.ArrayList;
import java.util.List;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Matrix4f;

/**
 * Sets up each added processor, then on the after-level stage passes the pose matrix to every one;
 * nothing is drawn.
 */
public final class PostProcessHandler {
    public static final List<PostProcessor> INSTANCES = new ArrayList<>();

    static {
        NeoForge.EVENT_BUS.addListener((RenderLevelStageEvent event) -> {
            if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) renderLastStage(event.getPoseStack().last().pose());
        });
    }

    private PostProcessHandler() {
    }

    public static void addInstance(PostProcessor instance) {
        instance.init();
        INSTANCES.add(instance);
    }

    public static void renderLastStage(Matrix4f viewModelMatrix) {
        for (PostProcessor instance : INSTANCES) instance.applyPostProcess(viewModelMatrix);
    }
}
