/*
 * Draws a photo frame entity as a 2-by-1 model turned to face away from its wall: four border
 * slabs, their front faces, a solid backing and, when the held stack resolves to a photo, the
 * photo itself. All flat faces go through quad and vertex, which give each vertex the same forward
 * normal, while box and side add the slab backs and edges. Frame texture coordinates are counted
 * in 64ths of the sheet.
 */
package br.com.brivodex.mind.client.photo;

import br.com.brivodex.mind.Mind;
import br.com.brivodex.mind.photo.PhotoFrame;
import br.com.brivodex.mind.photo.PhotoRef;
import br.com.brivodex.mind.photo.PhotoRegistry;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Draws the frame border and backing from the entity texture, then the photo on the front, cropped vertically.
 */
@OnlyIn(Dist.CLIENT)
public final class PhotoFrameRenderer extends EntityRenderer<PhotoFrame> {
    public PhotoFrameRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(PhotoFrame entity) {
        return Mind.id("textures/entity/photo_frame.png");
    }

    @Override
    public void render(PhotoFrame frame, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.pushPose();
        // Turning by 180 minus the entity yaw points the model's -z front away from the wall; the
        // pose is popped before the base render so this rotation stays local.
        pose.mulPose(Axis.YP.rotationDegrees(180F - frame.getYRot()));
        VertexConsumer border = buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(frame)));
        // Top, bottom, left and right bars; box draws their backs and edges but not their fronts,
        // which the nine-cell loop below supplies at the same -2/64 depth.
        box(pose.last(), border, -1, -.5F, 1, -.375F, light);
        box(pose.last(), border, -1, .375F, 1, .5F, light);
        box(pose.last(), border, -1, -.375F, -.875F, .375F, light);
        box(pose.last(), border, .875F, -.375F, 1, .375F, light);
        float[] xs = {-1, -.875F, .875F, 1};
        float[] ys = {-.5F, -.375F, .375F, .5F};
        float[] us = {0, 4F / 64, 60F / 64, 1};
        float[] vs = {44F / 64, 40F / 64, 4F / 64, 0};
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 3; y++) {
                if (x != 1 || y != 1) {
                    // Taking us from 2-x and 3-x, and vs from y+1 and y, cancels the mirroring in
                    // quad, which puts u0 on the right edge and v1 on the top edge; the centre
                    // cell (1,1) is skipped so the opening stays clear.
                    quad(pose.last(), border, xs[x], ys[y], xs[x + 1], ys[y + 1], -2F / 64, us[2 - x], vs[y + 1], us[3 - x], vs[y], light);
                }
            }
        }
        VertexConsumer backing = buffers.getBuffer(RenderType.entitySolid(getTextureLocation(frame)));
        // The backing sits at z .03025 and the photo at .02925, a thousandth nearer the front, so
        // the two surfaces do not fight for depth.
        quad(pose.last(), backing, -.875F, -.375F, .875F, .375F, .03025F, .25F, .75F, .5F, 1, light);
        PhotoRef ref = PhotoRegistry.ref(frame.photo());
        if (ref != null) {
            VertexConsumer photo = buffers.getBuffer(RenderType.entityCutoutNoCull(PhotoClient.texture(ref)));
            // The same fraction of texture height is cut from top and bottom while the full width
            // is kept.
            float crop = 0.11904761F;
            quad(pose.last(), photo, -.875F, -.375F, .875F, .375F, .02925F, 0, crop, 1, 1 - crop, light);
        }
        pose.popPose();
        super.render(frame, yaw, partial, pose, buffers, light);
    }

    private static void box(PoseStack.Pose p, VertexConsumer v, float x0, float y0, float x1, float y1, int light) {
        float back = 2F / 64;
        // back is 2/64 and front is back minus 1/16, so each slab spans z from +1/32 to -1/32.
        float front = back - 1F / 16;
        quad(p, v, x0, y0, x1, y1, back, 0, .75F, .25F, 1, light);
        side(p, v, new float[][]{{x0, y0, back}, {x0, y0, front}, {x0, y1, front}, {x0, y1, back}}, -1, 0, 0, light);
        side(p, v, new float[][]{{x1, y1, back}, {x1, y1, front}, {x1, y0, front}, {x1, y0, back}}, 1, 0, 0, light);
        side(p, v, new float[][]{{x0, y1, back}, {x0, y1, front}, {x1, y1, front}, {x1, y1, back}}, 0, 1, 0, light);
        side(p, v, new float[][]{{x1, y0, back}, {x1, y0, front}, {x0, y0, front}, {x0, y0, back}}, 0, -1, 0, light);
    }

    /**
     * The first two corners take u 0 and the last two .25, while even indices take v .75 and odd
     * ones 1, the same strip box uses for the slab back.
     */
    private static void side(PoseStack.Pose p, VertexConsumer v, float[][] points, float nx, float ny, float nz, int light) {
        for (int i = 0; i < 4; i++) {
            v.addVertex(p, points[i][0], points[i][1], points[i][2]).setColor(-1).setUv(i < 2 ? 0 : .25F, i % 2 == 0 ? .75F : 1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, nx, ny, nz);
        }
    }

    private static void quad(PoseStack.Pose pose, VertexConsumer v, float x0, float y0, float x1, float y1,
                             float z, float u0, float v0, float u1, float v1, int light) {
        // Corners go (x1,y0), (x0,y0), (x0,y1), (x1,y1), with u0 on x1 and v1 on y0, so callers
        // pass UVs mirrored relative to their x and y.
        vertex(pose, v, x1, y0, z, u0, v1, light);
        vertex(pose, v, x0, y0, z, u1, v1, light);
        vertex(pose, v, x0, y1, z, u1, v0, light);
        vertex(pose, v, x1, y1, z, u0, v0, light);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer v, float x, float y, float z,
                               float u, float t, int light) {
        v.addVertex(pose, x, y, z).setColor(-1).setUv(u, t).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light).setNormal(pose, 0, 0, -1);
    }
}
