/*
 * Swaps mob textures by the entity's dimension through client-side renderer registration. register
 * replaces the vanilla renderers for ten mob types with nested subclasses; each overrides
 * getTextureLocation and falls back to the vanilla texture outside its cases. Pig, cow, villager,
 * sheep, chicken, wolf and zombie take retro textures in either dream dimension. Zombie, skeleton,
 * creeper and spider take faceless textures when FinaleClientState reports the old world. The
 * dimension is read on every texture lookup, so nothing is cached per entity.
 */
package br.com.brivodex;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.SpiderModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ChickenRenderer;
import net.minecraft.client.renderer.entity.CowRenderer;
import net.minecraft.client.renderer.entity.CreeperRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.PigRenderer;
import net.minecraft.client.renderer.entity.SheepRenderer;
import net.minecraft.client.renderer.entity.SkeletonRenderer;
import net.minecraft.client.renderer.entity.SpiderRenderer;
import net.minecraft.client.renderer.entity.TntRenderer;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.client.renderer.entity.WolfRenderer;
import net.minecraft.client.renderer.entity.ZombieRenderer;
import net.minecraft.client.renderer.entity.layers.SpiderEyesLayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Subscribed only on the client distribution under the last_seen mod id, so these renderer classes
 * are not used on a dedicated server.
 */
@EventBusSubscriber(
   modid = "last_seen",
   value = {Dist.CLIENT}
)
public final class DreamRetroMobRenderers {
   // Texture locations are built once at class load through texture.
   private static final ResourceLocation PIG = texture("pig");
   private static final ResourceLocation COW = texture("cow");
   private static final ResourceLocation VILLAGER = texture("villager");
   private static final ResourceLocation SHEEP = texture("sheep");
   private static final ResourceLocation ZOMBIE = texture("zombie");
   private static final ResourceLocation CHICKEN = texture("chicken");
   private static final ResourceLocation WOLF = texture("wolf");
   private static final ResourceLocation WOLF_ANGRY = texture("wolf_angry");
   private static final ResourceLocation WOLF_TAME = texture("wolf_tame");
   private static final ResourceLocation ZOMBIE_FACELESS = texture("zombie_faceless");
   private static final ResourceLocation SKELETON_FACELESS = texture("skeleton_faceless");
   private static final ResourceLocation CREEPER_FACELESS = texture("creeper_faceless");
   private static final ResourceLocation SPIDER_FACELESS = texture("spider_faceless");

   // Holds only static members and nested renderers, so it is never instantiated.
   private DreamRetroMobRenderers() {
   }

   // These registrations take the place of the vanilla renderers in every dimension, which is why
   // each subclass must defer to super outside its own cases.
   @SubscribeEvent
   public static void register(EntityRenderersEvent.RegisterRenderers event) {
      event.registerEntityRenderer(EntityType.PIG, DreamRetroMobRenderers.DreamPigRenderer::new);
      event.registerEntityRenderer(EntityType.COW, DreamRetroMobRenderers.DreamCowRenderer::new);
      event.registerEntityRenderer(EntityType.VILLAGER, DreamRetroMobRenderers.DreamVillagerRenderer::new);
      event.registerEntityRenderer(EntityType.SHEEP, DreamRetroMobRenderers.DreamSheepRenderer::new);
      event.registerEntityRenderer(EntityType.ZOMBIE, DreamRetroMobRenderers.DreamZombieRenderer::new);
      event.registerEntityRenderer(EntityType.CHICKEN, DreamRetroMobRenderers.DreamChickenRenderer::new);
      event.registerEntityRenderer(EntityType.WOLF, DreamRetroMobRenderers.DreamWolfRenderer::new);
      event.registerEntityRenderer(EntityType.SKELETON, DreamRetroMobRenderers.FacelessSkeletonRenderer::new);
      event.registerEntityRenderer(EntityType.CREEPER, DreamRetroMobRenderers.FacelessCreeperRenderer::new);
      event.registerEntityRenderer(EntityType.SPIDER, DreamRetroMobRenderers.FacelessSpiderRenderer::new);
      // Primed TNT from OldTnt reuses the vanilla TNT renderer unchanged.
      event.registerEntityRenderer(OldTnt.PRIMED.get(), TntRenderer::new);
   }

   // For example, texture("pig") gives last_seen:textures/entity/retro/pig.png.
   private static ResourceLocation texture(String name) {
      return ResourceLocation.fromNamespaceAndPath("last_seen", "textures/entity/retro/" + name + ".png");
   }

   // Whether a dimension counts as the old world is decided by FinaleClientState.oldWorld, apart
   // from isRetroDimension's fixed pair of dimension keys.
   private static boolean isOldWorld(Entity entity) {
      return FinaleClientState.oldWorld(entity.level().dimension());
   }

   // True in either dream dimension, LEVEL or OLD_WORLD_LEVEL.
   private static boolean isRetroDimension(Entity entity) {
      ResourceKey<Level> dimension = entity.level().dimension();
      return dimension.equals(DreamDimension.LEVEL) || dimension.equals(DreamDimension.OLD_WORLD_LEVEL);
   }

   // Chicken, cow, pig, sheep and villager renderers share one pattern: the single retro texture
   // in a dream dimension, the vanilla one elsewhere.
   private static final class DreamChickenRenderer extends ChickenRenderer {
      private DreamChickenRenderer(EntityRendererProvider.Context context) {
         super(context);
      }

      public ResourceLocation getTextureLocation(Chicken chicken) {
         return DreamRetroMobRenderers.isRetroDimension(chicken) ? DreamRetroMobRenderers.CHICKEN : super.getTextureLocation(chicken);
      }
   }

   private static final class DreamCowRenderer extends CowRenderer {
      private DreamCowRenderer(EntityRendererProvider.Context context) {
         super(context);
      }

      public ResourceLocation getTextureLocation(Cow cow) {
         return DreamRetroMobRenderers.isRetroDimension(cow) ? DreamRetroMobRenderers.COW : super.getTextureLocation(cow);
      }
   }

   private static final class DreamPigRenderer extends PigRenderer {
      private DreamPigRenderer(EntityRendererProvider.Context context) {
         super(context);
      }

      public ResourceLocation getTextureLocation(Pig pig) {
         return DreamRetroMobRenderers.isRetroDimension(pig) ? DreamRetroMobRenderers.PIG : super.getTextureLocation(pig);
      }
   }

   private static final class DreamSheepRenderer extends SheepRenderer {
      private DreamSheepRenderer(EntityRendererProvider.Context context) {
         super(context);
      }

      public ResourceLocation getTextureLocation(Sheep sheep) {
         return DreamRetroMobRenderers.isRetroDimension(sheep) ? DreamRetroMobRenderers.SHEEP : super.getTextureLocation(sheep);
      }
   }

   private static final class DreamVillagerRenderer extends VillagerRenderer {
      private DreamVillagerRenderer(EntityRendererProvider.Context context) {
         super(context);
      }

      public ResourceLocation getTextureLocation(Villager villager) {
         return DreamRetroMobRenderers.isRetroDimension(villager) ? DreamRetroMobRenderers.VILLAGER : super.getTextureLocation(villager);
      }
   }

   private static final class DreamWolfRenderer extends WolfRenderer {
      private DreamWolfRenderer(EntityRendererProvider.Context context) {
         super(context);
      }

      /**
       * Angry is tested before tame, so an angry tame wolf shows the angry texture; outside the
       * dream dimensions vanilla textures apply.
       */
      public ResourceLocation getTextureLocation(Wolf wolf) {
         if (!DreamRetroMobRenderers.isRetroDimension(wolf)) {
            return super.getTextureLocation(wolf);
         } else if (wolf.isAngry()) {
            return DreamRetroMobRenderers.WOLF_ANGRY;
         } else {
            return wolf.isTame() ? DreamRetroMobRenderers.WOLF_TAME : DreamRetroMobRenderers.WOLF;
         }
      }
   }

   private static final class DreamZombieRenderer extends ZombieRenderer {
      private DreamZombieRenderer(EntityRendererProvider.Context context) {
         super(context);
      }

      /**
       * The old-world test comes first, so a zombie in a dimension that both tests accept gets the
       * faceless texture instead of the retro one.
       */
      public ResourceLocation getTextureLocation(Zombie zombie) {
         return DreamRetroMobRenderers.isOldWorld(zombie)
            ? DreamRetroMobRenderers.ZOMBIE_FACELESS
            : DreamRetroMobRenderers.isRetroDimension(zombie) ? DreamRetroMobRenderers.ZOMBIE : super.getTextureLocation(zombie);
      }
   }

   // Creepers, skeletons and spiders have no retro texture: they change only in the old world and
   // otherwise keep the vanilla look, even in a dream dimension.
   private static final class FacelessCreeperRenderer extends CreeperRenderer {
      private FacelessCreeperRenderer(EntityRendererProvider.Context context) {
         super(context);
      }

      public ResourceLocation getTextureLocation(Creeper creeper) {
         return DreamRetroMobRenderers.isOldWorld(creeper) ? DreamRetroMobRenderers.CREEPER_FACELESS : super.getTextureLocation(creeper);
      }
   }

   private static final class FacelessSkeletonRenderer extends SkeletonRenderer<Skeleton> {
      private FacelessSkeletonRenderer(EntityRendererProvider.Context context) {
         super(context);
      }

      public ResourceLocation getTextureLocation(Skeleton skeleton) {
         return DreamRetroMobRenderers.isOldWorld(skeleton) ? DreamRetroMobRenderers.SKELETON_FACELESS : super.getTextureLocation(skeleton);
      }
   }

   private static final class FacelessSpiderRenderer extends SpiderRenderer<Spider> {
      private FacelessSpiderRenderer(EntityRendererProvider.Context context) {
         super(context);
         // Replace the glowing eyes with a layer that hides them in the old world
         this.layers.removeIf(layer -> layer instanceof SpiderEyesLayer);
         // The replacement layer hands off to vanilla eye rendering except in the old world, where
         // the eyes are not drawn.
         this.addLayer(new SpiderEyesLayer<Spider, SpiderModel<Spider>>(this) {
            @Override
            public void render(
               PoseStack pose, MultiBufferSource buffers, int light, Spider spider, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch
            ) {
               if (!DreamRetroMobRenderers.isOldWorld(spider)) {
                  super.render(pose, buffers, light, spider, limbSwing, limbSwingAmount, partialTick, ageInTicks, netHeadYaw, headPitch);
               }
            }
         });
      }

      /**
       * The faceless body texture pairs with the hidden eyes layer, both keyed on isOldWorld.
       */
      public ResourceLocation getTextureLocation(Spider spider) {
         return DreamRetroMobRenderers.isOldWorld(spider) ? DreamRetroMobRenderers.SPIDER_FACELESS : super.getTextureLocation(spider);
      }
   }
}
