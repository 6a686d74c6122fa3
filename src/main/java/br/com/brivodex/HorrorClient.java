/*
 * Client-only setup for the "last_seen" mod, subscribed to NeoForge client events. It runs in
 * three parts: setup work that assigns render layers to the old blocks and copies the vanilla
 * clock and compass item properties; a tint for the old redstone wire; and the registration of a
 * custom player-mesh layer and of a renderer for each mod entity. The entity renderers share one
 * pattern. One renderer instance serves every entity of its type, so each render call chooses a
 * model and texture from that entity's state before delegating to the vanilla humanoid renderer.
 */
package br.com.brivodex;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

@EventBusSubscriber(modid = "last_seen", value = Dist.CLIENT)
public final class HorrorClient {
    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // enqueueWork runs the lambda on the main thread after the parallel setup phase, because
        // these render-type and item-property registries are plain shared maps.
        event.enqueueWork(() -> {
            // Registers the sign materials for the old wood type so that its signs can find their
            // textures.
            Sheets.addWoodType(OldBlocks.OLD_WOOD_TYPE);
            // Translucent blends partly transparent glass pixels; cutoutMipped keeps leaf holes
            // sharp at a distance while still discarding fully clear pixels.
            ItemBlockRenderTypes.setRenderLayer(OldBlocks.OLD_GLASS.get(), RenderType.translucent());
            ItemBlockRenderTypes.setRenderLayer(OldBlocks.OLD_LEAVES.get(), RenderType.cutoutMipped());
            // Each of these blocks has fully transparent pixels and no partial ones, so cutout
            // discards them without any blending.
            for (Block cutout : new Block[] {
                    OldBlocks.OLD_TORCH.get(), OldBlocks.OLD_WALL_TORCH.get(), OldBlocks.OLD_RAIL.get(),
                    OldBlocks.OLD_POWERED_RAIL.get(), OldBlocks.OLD_DETECTOR_RAIL.get(),
                    OldBlocks.OLD_REDSTONE_WIRE.get(), OldBlocks.OLD_HOUSE_DOOR.get(), OldBlocks.OLD_LADDER.get(),
                    OldBlocks.OLD_SAPLING.get(), OldBlocks.OLD_SHORT_GRASS.get()
            }) {
                ItemBlockRenderTypes.setRenderLayer(cutout, RenderType.cutout());
            }
            // Mirror vanilla's clock and compass item properties so the old items read time and
            // needle angle the same way.
            ResourceLocation time = ResourceLocation.withDefaultNamespace("time");
            ResourceLocation angle = ResourceLocation.withDefaultNamespace("angle");
            // The property function is taken from a fresh vanilla stack and registered unchanged
            // on the old item, so both items compute the same value from the same inputs.
            ItemProperties.register(OldClassicContent.CLOCK.get(), time,
                    ItemProperties.getProperty(new ItemStack(Items.CLOCK), time));
            ItemProperties.register(OldClassicContent.COMPASS.get(), angle,
                    ItemProperties.getProperty(new ItemStack(Items.COMPASS), angle));
        });
    }

    @SubscribeEvent
    public static void blockColors(RegisterColorHandlersEvent.Block event) {
        // The tint reads the state's POWER (0–15) and maps it through vanilla's wire colour table.
        // tintIndex is ignored, so every tinted face gets the same colour.
        event.register((state, level, pos, tintIndex) ->
                        RedStoneWireBlock.getColorForPower(state.getValue(RedStoneWireBlock.POWER)),
                OldBlocks.OLD_REDSTONE_WIRE.get());
    }

    // Full player mesh for the figure's murder-look skin, on a 384px texture.
    public static final ModelLayerLocation MURDER_LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("last_seen", "murder"), "main");
    /**
     * Passed as both the texture width and the texture height of the layer definition below.
     */
    public static final int MURDER_TEX = 384;

    @SubscribeEvent
    public static void layers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // createMesh(..., false) builds the wide-arm player mesh. The supplier is called when
        // layers are baked, and the result is looked up through MURDER_LAYER in FigureRenderer.
        event.registerLayerDefinition(MURDER_LAYER, () -> LayerDefinition.create(
                PlayerModel.createMesh(CubeDeformation.NONE, false), MURDER_TEX, MURDER_TEX));
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each constructor reference is a provider, so the three entity types sharing
        // FriendRenderer each get their own instance with their own model fields.
        event.registerEntityRenderer(LastSeen.APPARITION.get(), FigureRenderer::new);
        event.registerEntityRenderer(LastSeen.OLD_BOAT.get(), OldBoatRenderer::new);
        event.registerEntityRenderer(LastSeen.DAVI.get(), FriendRenderer::new);
        event.registerEntityRenderer(LastSeen.LIA.get(), FriendRenderer::new);
        event.registerEntityRenderer(LastSeen.RAFA_07.get(), FriendRenderer::new);
        event.registerEntityRenderer(LastSeen.CORRUPTED_PLAYER.get(), CorruptedRenderer::new);
    }

    /** A "resquicio": a player model wearing one of the remnant skins. */
    private static final class CorruptedRenderer
            extends HumanoidMobRenderer<CorruptedPlayer, PlayerModel<CorruptedPlayer>> {

        CorruptedRenderer(EntityRendererProvider.Context context) {
            // The emerging pose (arms raised) lives in the model itself.
            super(context, new EmergingModel(context.bakeLayer(ModelLayers.PLAYER)), 0.5f);
        }

        @Override
        public ResourceLocation getTextureLocation(CorruptedPlayer entity) {
            // The texture is resolved from the entity's index on every frame, so a change of index
            // shows on the next frame.
            return Remnants.texture(entity.index());
        }
    }

    // HumanoidModel.setupAnim re-poses the arms every frame, so raising them works only by
    // overriding setupAnim.
    private static final class EmergingModel extends PlayerModel<CorruptedPlayer> {
        EmergingModel(ModelPart root) { super(root, false); }

        @Override
        public void setupAnim(CorruptedPlayer entity, float limbSwing, float limbSwingAmount,
                              float ageInTicks, float netHeadYaw, float headPitch) {
            // The vanilla pose is computed first and then partly overwritten; running super
            // afterwards would undo the raised arms.
            super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            // Entities that are not emerging keep the vanilla pose untouched.
            if (!entity.isEmerging()) return;
            // Rotations are in radians: -2.7 is about -155°, which swings each arm forward and up
            // overhead. The ±0.18 (about 10°) zRot spreads the two arms outward as mirror images.
            float raise = -2.7f;
            rightArm.xRot = raise;
            leftArm.xRot = raise;
            rightArm.zRot = 0.18f;
            leftArm.zRot = -0.18f;
            // PlayerModel copies arms to sleeves inside super.setupAnim, before the change above.
            // Without these copies the sleeve overlay would stay in the old pose.
            rightSleeve.copyFrom(rightArm);
            leftSleeve.copyFrom(leftArm);
        }
    }

    /**
     * Renders a friend with wide or slim arms to match its skin. Sleeping, it takes the local
     * player's own skin and arm model.
     */
    private static final class FriendRenderer extends HumanoidMobRenderer<FriendEntity, PlayerModel<FriendEntity>> {
        /**
         * Field initialisers run after the super constructor, so getModel() here is the wide model
         * passed to super in the constructor.
         */
        private final PlayerModel<FriendEntity> wide = getModel();
        /**
         * Built from the slim-arm layer in the constructor.
         */
        private final PlayerModel<FriendEntity> slim;

        FriendRenderer(EntityRendererProvider.Context context) {
            // The wide model goes to super, so it becomes the initial model and the value of the
            // wide field.
            super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
            slim = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM), true);
        }

        @Override
        public void render(FriendEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                           MultiBufferSource buffer, int packedLight) {
            // && binds tighter than ?:, so the local player's arm model is used only when the
            // entity is sleeping and a local player exists. Otherwise the entity's skin index
            // decides, the same fallback getTextureLocation uses.
            boolean slimArms = entity.getPose() == Pose.SLEEPING
                    && Minecraft.getInstance().player != null
                    ? Minecraft.getInstance().player.getSkin().model()
                            == PlayerSkin.Model.SLIM
                    : DreamCrowd.isSlim(entity.skin());
            // Set on every call, before super.render draws this.model, because the previous entity
            // may have left the other model in place.
            this.model = slimArms ? slim : wide;
            super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        }

        @Override
        public ResourceLocation getTextureLocation(FriendEntity entity) {
            if (entity.getPose() == Pose.SLEEPING) {
                // The local player's own resolved skin.
                LocalPlayer self = Minecraft.getInstance().player;
                if (self != null) return self.getSkin().texture();
            }
            // Example: skin 3 uses DreamCrowd.skinTexture(3); skin 0 or below falls back to the
            // kind's default texture.
            int skin = entity.skin();
            return skin > 0 ? DreamCrowd.skinTexture(skin) : entity.kind().texture;
        }
    }

    /** The visitor, drawn with its normal or murder-look model and texture. */
    private static final class FigureRenderer extends HumanoidMobRenderer<Apparition, HumanoidModel<Apparition>> {
        /**
         * The texture used whenever the murder look is off.
         */
        private static final ResourceLocation TEXTURE =
                ResourceLocation.fromNamespaceAndPath("last_seen", "textures/entity/apparition.png");
        /**
         * Same ordering as in FriendRenderer: this is the model handed to super in the constructor.
         */
        private final ShakingModel normal = (ShakingModel) getModel();
        /**
         * Baked from MURDER_LAYER, the 384px player mesh registered above.
         */
        private final ShakingModel murder;

        FigureRenderer(EntityRendererProvider.Context context) {
            // A shadow radius of 0 means the figure casts no shadow.
            super(context, new ShakingModel(context.bakeLayer(ModelLayers.PLAYER)), 0.0f);
            murder = new ShakingModel(context.bakeLayer(MURDER_LAYER));
        }

        @Override
        public void render(Apparition entity, float entityYaw, float partialTicks, PoseStack poseStack,
                           MultiBufferSource buffer, int packedLight) {
            // Chosen per call for the same reason as in FriendRenderer; getTextureLocation uses the
            // same test, so model and texture always switch together.
            model = entity.hasMurderLook() ? murder : normal;
            super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        }

        @Override
        public ResourceLocation getTextureLocation(Apparition entity) {
            return entity.hasMurderLook() ? Apparition.MURDER_TEXTURE : TEXTURE;
        }
    }

    private static final class ShakingModel extends HumanoidModel<Apparition> {
        ShakingModel(ModelPart root) { super(root); }

        @Override
        public void setupAnim(Apparition figure, float limbSwing, float limbSwingAmount,
                              float ageInTicks, float netHeadYaw, float headPitch) {
            // Two sines at different rates keep the yaw from reading as one regular swing. Yaw
            // stays within ±0.063 rad (0.045 + 0.018) and pitch within ±0.032 rad. Both are added
            // on top of the head angles from super, so head tracking is kept.
            super.setupAnim(figure, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            // Constant small head tremble.
            head.yRot += (float) (Math.sin(ageInTicks * 2.1) * 0.045 + Math.sin(ageInTicks * 3.7) * 0.018);
            head.xRot += (float) (Math.sin(ageInTicks * 2.8) * 0.032);
            // The hat overlay is a separate part, so it must copy the trembling head or it would
            // stay behind.
            hat.copyFrom(head);
        }
    }
}
