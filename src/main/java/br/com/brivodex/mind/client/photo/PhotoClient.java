/*
 * Runs the client side of a camera-style photo feature. While the camera item is in use, or a
 * capture is pending, it forces first person, draws a 16:9 viewfinder, hides the hand and other
 * HUD layers, and zooms the FOV. A server CAPTURE packet arms a capture. It is taken after the
 * level renders, then cropped, scaled and JPEG-encoded on a worker thread, uploaded in chunks and
 * decoded locally. Photos referenced elsewhere are queued by texture(), fetched one at a time by
 * the tick handler, reassembled in receive() and uploaded as textures in a capped LRU cache.
 * Worker results return through mc.execute and are dropped if generation changed, and init() must
 * run first to wire every listener.
 */
package br.com.brivodex.mind.client.photo;

import br.com.brivodex.mind.Mind;
import br.com.brivodex.mind.MindClientConfig;
import br.com.brivodex.mind.photo.PhotoChunks;
import br.com.brivodex.mind.photo.PhotoNetwork;
import br.com.brivodex.mind.photo.PhotoRef;
import br.com.brivodex.mind.photo.PhotoRegistry;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;

import net.minecraft.Util;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;

@OnlyIn(Dist.CLIENT)
public final class PhotoClient {
    // Access-ordered, so the least recently used texture is evicted first
    private static final LinkedHashMap<UUID, ResourceLocation> textures=new LinkedHashMap<>(64, .75F, true);
    private static final Logger LOGGER=LogUtils.getLogger();
    /**
     * One daemon thread does all image decoding and encoding, so jobs run one at a time off the
     * main thread and never keep the JVM alive; the context class loader is set so lookups that
     * consult it see this class's loader.
     */
    private static final ExecutorService IMAGES=Executors.newSingleThreadExecutor(task -> {
        var thread=new Thread(task, "Last Seen photos");
        thread.setDaemon(true);
        thread.setContextClassLoader(PhotoClient.class.getClassLoader());
        return thread;
    });
    /**
     * queue holds ids waiting to be fetched, oldest first; decoding blocks a second decode of the
     * same id while one is in flight; warned makes each id log at most one warning until reset.
     */
    private static final LinkedHashSet<UUID> queue=new LinkedHashSet<>(), decoding=new LinkedHashSet<>(), warned=new LinkedHashSet<>();
    /**
     * Maps an id to the millisecond time after which it may be queued again; insertion ordered, so
     * the cap in rememberMissing evicts the earliest entry.
     */
    private static final Map<UUID, Long> missing=new LinkedHashMap<>();
    /**
     * Chunk assemblers keyed by id; only the id in fetching ever gets an entry, because receive
     * ignores IMAGE chunks for any other id.
     */
    private static final Map<UUID, PhotoChunks> incoming=new LinkedHashMap<>();
    /**
     * pending is the id the server asked to capture, consumed by capture; fetching is the one id
     * whose FETCH is outstanding.
     */
    private static UUID pending, fetching;
    /**
     * shutter drives the 100 ms flash, fetchStarted the 10 s fetch timeout, and nextFetch the 200
     * ms spacing between fetch requests.
     */
    private static long shutter, fetchStarted, nextFetch;
    // generation is bumped on every connection change so stale async results are dropped
    private static int generation, aimTicks, releaseTicks;
    /**
     * Non-null exactly while aiming; it holds the perspective to restore afterwards.
     */
    private static CameraType previousCamera;

    private static boolean usingCamera() {
        var player=Minecraft.getInstance().player;
        return player!=null&&player.isUsingItem()&&player.getUseItem().is(PhotoRegistry.CAMERA.get());
    }

    private static boolean aiming() {
        return previousCamera!=null;
    }

    private static void restoreCamera() {
        if (previousCamera!=null) Minecraft.getInstance().options.setCameraType(previousCamera);
        previousCamera=null;
        aimTicks=0;
        releaseTicks=0;
    }

    /**
     * Called every client tick. Aiming starts when the camera is in use or a capture is pending,
     * and first person is re-forced on each such tick. Release needs 5 ticks in a row without use,
     * no pending capture, and at least 4 aim ticks. For example, use on tick 1 only gives
     * releaseTicks 5 at aimTicks 6, and the view restores then.
     */
    private static void aim() {
        var mc=Minecraft.getInstance();
        var using=usingCamera();
        // Death, a missing level or an open screen cancels any armed capture as well as the aim.
        if (mc.player==null||mc.level==null||!mc.player.isAlive()||mc.screen!=null) {
            pending=null;
            restoreCamera();
            return;
        }
        if (using||pending!=null) {
            if (previousCamera==null) {
                previousCamera=mc.options.getCameraType();
                aimTicks=0;
            }
            mc.options.setCameraType(CameraType.FIRST_PERSON);
        }
        if (!aiming()) return;
        aimTicks++;
        if (using) releaseTicks=0;
        else if (pending==null&&++releaseTicks>=5&&aimTicks>=4) restoreCamera();
    }

    /**
     * Fits a 16:9 frame with an 8 px margin. On a 480x270 GUI, fw=min(464, 254*16/9=451)=451,
     * fh=253, x=14 and y=8.
     */
    private static void viewfinder(GuiGraphics g) {
        if (!aiming()) return;
        int w=g.guiWidth(), h=g.guiHeight();
        int fw=Math.min(w-16, (h-16)*16/9), fh=fw*9/16, x=(w-fw)/2, y=(h-fh)/2;
        int color=0xBBD9D2BF;
        // Four bands darken everything outside the frame without covering it.
        g.fill(0, 0, w, y, 0xA0000000);
        g.fill(0, y+fh, w, h, 0xA0000000);
        g.fill(0, y, x, y+fh, 0xA0000000);
        g.fill(x+fw, y, w, y+fh, 0xA0000000);
        // Draws a 12 px L-shaped bracket at each corner, extending inward from whichever edge the
        // corner sits on.
        for (int dx:new int[]{0,1}) for (int dy:new int[]{0,1}) {
            int cx=x+dx*fw, cy=y+dy*fh;
            g.fill(cx-(dx==1?12:0), cy, cx+(dx==0?12:0), cy+1, color);
            g.fill(cx, cy-(dy==1?12:0), cx+1, cy+(dy==0?12:0), color);
        }
        // A 9 px crosshair centred on the screen.
        g.fill(w/2-4, h/2, w/2+5, h/2+1, color);
        g.fill(w/2, h/2-4, w/2+1, h/2+5, color);
        // A 3x3 red marker inside the frame's top-right corner.
        g.fill(x+fw-12, y+8, x+fw-9, y+11, 0xFF9C4540);
    }

    private PhotoClient() {
    }

    public static void init(IEventBus bus) {
        // Routes every photo packet the network layer receives on the client into receive.
        PhotoNetwork.client=PhotoClient::receive;
        bus.addListener((EntityRenderersEvent.RegisterRenderers event) -> event.registerEntityRenderer(PhotoRegistry.FRAME_ENTITY.get(), PhotoFrameRenderer::new));
        // The viewfinder layer also draws the shutter flash.
        bus.addListener((RegisterGuiLayersEvent event) -> event.registerAboveAll(VIEWFINDER,(g, delta) -> {
            viewfinder(g);
            float strength=MindClientConfig.screenEffects();
            // A vanilla screen effect scale of zero disables the flash regardless of the mod
            // setting.
            if (Minecraft.getInstance().options.screenEffectScale().get()==0D) strength=0F;
            long elapsed=Util.getMillis()-shutter;
            // Black overlay fading linearly over 100 ms; at strength 1 and 50 ms,
            // alpha=(int)(35*0.5)=17.
            if (strength>0F&&elapsed>=0&&elapsed<100) {
                int alpha=(int)(35F*strength*(1F-elapsed/100F));
                g.fill(0, 0, g.guiWidth(), g.guiHeight(), alpha<<24);
            }
        }));
        NeoForge.EVENT_BUS.addListener(PhotoClient::capture);
        // The hand is hidden whenever the camera is in use, even before aiming begins.
        NeoForge.EVENT_BUS.addListener((RenderHandEvent event) -> { if (aiming()||usingCamera()) event.setCanceled(true); });
        // While aiming, every GUI layer except the viewfinder is cancelled.
        NeoForge.EVENT_BUS.addListener((RenderGuiLayerEvent.Pre event) -> { if (aiming()&&!event.getName().equals(VIEWFINDER)) event.setCanceled(true); });
        NeoForge.EVENT_BUS.addListener((ComputeFovModifierEvent event) -> { if (aiming()) event.setNewFovModifier(event.getNewFovModifier()*.85F); });
        // Reset on both logout and login, so state never crosses connections.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> reset());
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingIn event) -> reset());
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> { aim(); fetch(); });
    }

    public static void request(PhotoNetwork.Packet packet) {
        // Without a connection the request is silently dropped.
        if (Minecraft.getInstance().getConnection()!=null) PacketDistributor.sendToServer(new PhotoNetwork.Request(packet));
    }

    /**
     * Releases every cached texture and clears all queues. Bumping generation makes in-flight
     * worker results for the old connection discard themselves.
     */
    private static void reset() {
        restoreCamera();
        var manager=Minecraft.getInstance().getTextureManager();
        textures.values().forEach(manager::release);
        textures.clear();
        queue.clear();
        incoming.clear();
        missing.clear();
        decoding.clear();
        warned.clear();
        pending=null;
        fetching=null;
        nextFetch=0L;
        shutter=0L;
        generation++;
    }

    /**
     * Never blocks; it returns the placeholder until the photo is loaded. As a side effect, it
     * queues the id unless it is cooling down, decoding or being fetched, or the queue already
     * holds 64 ids.
     */
    public static ResourceLocation texture(PhotoRef ref) {
        if (ref==null||!ref.valid()) return Mind.id("textures/photo/missing.png");
        if (ref.isOld()) return Mind.id("textures/photo/old/"+ref.old()+".png");
        var id=UUID.fromString(ref.id());
        var loaded=textures.get(id);
        if (loaded!=null) return loaded;
        var retry=missing.get(id);
        // An expired cooldown is cleared here, so the id becomes eligible again on the same call.
        if (retry!=null&&Util.getMillis()>=retry) missing.remove(id);
        if (!missing.containsKey(id)&&!decoding.contains(id)&&!id.equals(fetching)&&queue.size()<64) queue.add(id);
        return Mind.id("textures/photo/missing.png");
    }

    private static void fetch() {
        if (Minecraft.getInstance().player==null) return;
        long now=Util.getMillis();
        // A fetch with no answer after 10 s is abandoned and put on the 30 s cooldown, freeing the
        // slot.
        if (fetching!=null&&now-fetchStarted>10_000L) {
            incoming.remove(fetching);
            rememberMissing(fetching, "FETCH timeout", null);
            fetching=null;
        }
        // Only one fetch is outstanding at a time, and each new request waits at least 200 ms
        // after the previous one.
        if (fetching!=null||queue.isEmpty()||now<nextFetch) return;
        fetching=queue.iterator().next();
        queue.remove(fetching);
        fetchStarted=now;
        nextFetch=now+200L;
        try {
            request(PhotoNetwork.simple(PhotoNetwork.FETCH, fetching));
        } catch (Exception failed) {
            // If sending throws, the id cools down instead of blocking the fetch slot.
            rememberMissing(fetching, "FETCH send failed", failed);
            fetching=null;
        }
    }

    private static void rememberMissing(UUID id, String reason, Throwable error) {
        // Re-putting an existing key updates its retry time but keeps its eviction position.
        missing.put(id, Util.getMillis()+30_000L);
        // Caps the map at 128 by dropping the earliest inserted id, which may then be queued again
        // at once.
        if (missing.size()>128) missing.remove(missing.keySet().iterator().next());
        warn(id, reason, error);
    }

    private static void warn(UUID id, String reason, Throwable error) {
        // SLF4J logs a trailing Throwable as the exception; with null only the message is logged.
        if (warned.add(id)) LOGGER.warn("Photo {}: {}", id, reason, error);
    }

    public static boolean ready(UUID id) {
        return textures.containsKey(id);
    }

    /**
     * Discards any cached texture and cooldown and queues the id directly, bypassing the 64-entry
     * cap and the decoding and fetching checks in texture().
     */
    public static void refetch(UUID id) {
        var old=textures.remove(id);
        if (old!=null) Minecraft.getInstance().getTextureManager().release(old);
        missing.remove(id);
        queue.add(id);
    }

    /**
     * Parses bytes on the worker thread and uploads the texture on the main thread; the decoding
     * set spans both steps.
     */
    private static void decode(UUID id, byte[] bytes) {
        if (!decoding.add(id)) return;
        // Snapshot of the connection; results are ignored if it changes before they arrive.
        int connectionGeneration=generation;
        var mc=Minecraft.getInstance();
        IMAGES.execute(() -> {
            try {
                BufferedImage decoded=null;
                Exception failure=null;
                // Tries JPEG, then PNG. Only 640x360 JPEG or 320x180 PNG is accepted, checked from
                // the header before the full read; failure keeps the last error for the final
                // exception.
                for (var format:new String[]{"jpeg","png"}) {
                    var readers=ImageIO.getImageReadersByFormatName(format);
                    if (!readers.hasNext()) continue;
                    var reader=readers.next();
                    try (var input=new javax.imageio.stream.MemoryCacheImageInputStream(new java.io.ByteArrayInputStream(bytes))) {
                        reader.setInput(input, true, true);
                        int w=reader.getWidth(0), h=reader.getHeight(0);
                        boolean dimensions=format.equals("jpeg")?w==640&&h==360:w==320&&h==180;
                        if (!dimensions) throw new IllegalArgumentException("Photo dimensions");
                        decoded=reader.read(0);
                        break;
                    } catch (Exception malformed) {
                        failure=malformed;
                    } finally {
                        reader.dispose();
                    }
                }
                if (decoded==null) throw new IllegalArgumentException("No photo reader decoded the image", failure);
                // Pixels are copied out on the worker, so the main thread only packs ints.
                int w=decoded.getWidth(), h=decoded.getHeight(), pixels[]=decoded.getRGB(0, 0, w, h, null, 0, w);
                mc.execute(() -> {
                    // On a stale connection the result is dropped, and reset has already cleared
                    // decoding.
                    if (generation!=connectionGeneration) return;
                    NativeImage image=null;
                    DynamicTexture texture=null;
                    try {
                        image=new NativeImage(w, h, false);
                        for (int y=0; y<h; y++) for (int x=0; x<w; x++) {
                            int argb=pixels[y*w+x];
                            // ARGB to the ABGR layout NativeImage expects, fully opaque
                            image.setPixelRGBA(x, y, 0xFF000000|(argb&255)<<16|argb&0xFF00|argb>>>16&255);
                        }
                        texture=new DynamicTexture(image);
                        // Nulling after each ownership hand-off stops the catch block closing what
                        // the texture or texture manager now owns.
                        image=null;
                        texture.setFilter(false, false);
                        var location=mc.getTextureManager().register("mind_photo/"+id, texture);
                        texture=null;
                        var previous=textures.put(id, location);
                        if (previous!=null) mc.getTextureManager().release(previous);
                        missing.remove(id);
                        queue.remove(id);
                        // Over 64 textures, the least recently accessed one is evicted and
                        // released.
                        if (textures.size()>64) {
                            var eldest=textures.entrySet().iterator();
                            var old=eldest.next();
                            eldest.remove();
                            mc.getTextureManager().release(old.getValue());
                        }
                    } catch (Exception failed) {
                        if (texture!=null) texture.close();
                        if (image!=null) image.close();
                        rememberMissing(id, "Texture upload failed", failed);
                    } finally {
                        decoding.remove(id);
                    }
                });
            } catch (Exception failed) {
                // Decode failures are recorded on the main thread, where the shared maps live.
                mc.execute(() -> {
                    if (generation!=connectionGeneration) return;
                    decoding.remove(id);
                    rememberMissing(id, "Image decode failed", failed);
                });
            }
        });
    }

    private static void receive(PhotoNetwork.Message message) {
        // Packets may arrive off the render thread; they are replayed there so the shared state
        // and screens are touched on one thread.
        if (!RenderSystem.isOnRenderThread()) {
            RenderSystem.recordRenderCall(() -> receive(message));
            return;
        }
        var p=message.packet();
        var mc=Minecraft.getInstance();
        if (p.action()==PhotoNetwork.CAPTURE) {
            // Arms the capture and clears any cooldown or queued fetch for that id, since this
            // client produces the image itself.
            pending=p.id();
            missing.remove(p.id());
            queue.remove(p.id());
            return;
        }
        if (p.action()==PhotoNetwork.VIEW) {
            // The viewer opens only if the photo tag parses to a valid reference.
            PhotoRef.CODEC.parse(NbtOps.INSTANCE, p.tag().get("photo")).result().filter(PhotoRef::valid).ifPresent(ref -> mc.setScreen(new PhotoViewer(ref)));
            return;
        }
        if (p.action()==PhotoNetwork.ALBUM) {
            mc.setScreen(new PhotoAlbumScreen(p));
            return;
        }
        if (p.action()==PhotoNetwork.SYNC_ALBUM) {
            // The album updates only while the matching album screen is still open.
            if (mc.screen instanceof PhotoAlbumScreen album&&album.token().equals(p.id())) album.sync(p);
            return;
        }
        // MISSING for anything but the current fetch is ignored.
        if (p.action()==PhotoNetwork.MISSING&&p.id().equals(fetching)) {
            incoming.remove(p.id());
            rememberMissing(p.id(), "Server returned MISSING", null);
            fetching=null;
            return;
        }
        if (p.action()!=PhotoNetwork.IMAGE||!p.id().equals(fetching)) return;
        var chunks=incoming.computeIfAbsent(p.id(), id -> new PhotoChunks(id, p.total()));
        // A rejected chunk abandons the whole transfer and cools the id down.
        if (!chunks.add(p.id(), p.index(), p.total(), p.bytes())) {
            incoming.remove(p.id());
            rememberMissing(p.id(), "Invalid IMAGE chunks", null);
            fetching=null;
            return;
        }
        var bytes=chunks.finish();
        // finish() yields null until every chunk has arrived.
        if (bytes==null) return;
        incoming.remove(p.id());
        fetching=null;
        // Clearing fetching before decode lets the next fetch start while decoding runs.
        decode(p.id(), bytes);
    }

    private static void capture(RenderLevelStageEvent event) {
        // AFTER_LEVEL grabs the rendered world before the GUI is drawn; the 4 aim ticks let first
        // person and the FOV zoom settle.
        if (pending==null||event.getStage()!=RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        if (!aiming()||aimTicks<4) return;
        var mc=Minecraft.getInstance();
        var id=pending;
        // pending is consumed before the level check, so a skipped capture is not retried.
        pending=null;
        if (mc.level==null||mc.player==null) return;
        int connectionGeneration=generation;
        try (var source=Screenshot.takeScreenshot(mc.getMainRenderTarget())) {
            int w=source.getWidth(), h=source.getHeight();
            var image=new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            for (int y=0; y<h; y++) for (int x=0; x<w; x++) {
                int abgr=source.getPixelRGBA(x, y);
                // ABGR from NativeImage to RGB
                image.setRGB(x, y, (abgr&255)<<16|abgr&0xFF00|abgr>>>16&255);
            }
            int guiW=mc.getWindow().getGuiScaledWidth(), guiH=mc.getWindow().getGuiScaledHeight();
            // Crops to the viewfinder scaled from GUI to framebuffer pixels. For 1920x1080 at GUI
            // 480x270, frameW=451, cropW=1804, cropH=1014, sx=58 and sy=33.
            int frameW=Math.min(guiW-16, (guiH-16)*16/9), cropW=Math.max(1, frameW*w/guiW), cropH=Math.max(1, cropW*9/16);
            int sx=(w-cropW)/2, sy=(h-cropH)/2;
            IMAGES.execute(() -> {
                try {
                    var small=image.getSubimage(sx, sy, cropW, cropH);
                    // Halve step by step down to 640x360 for better quality than a single resize
                    do {
                        // Never below 640x360, so the loop ends exactly there. For example,
                        // 1804x1014 becomes 902x507 and then 640x360, and a smaller crop is
                        // upscaled in one pass.
                        int nextW=Math.max(640, small.getWidth()/2), nextH=Math.max(360, small.getHeight()/2);
                        var resized=new BufferedImage(nextW, nextH, BufferedImage.TYPE_INT_RGB);
                        var graphics=resized.createGraphics();
                        try {
                            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                            graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                            graphics.drawImage(small, 0, 0, nextW, nextH, null);
                        } finally {
                            graphics.dispose();
                        }
                        small=resized;
                    } while (small.getWidth()!=640||small.getHeight()!=360);
                    var bytes=new ByteArrayOutputStream();
                    var writer=ImageIO.getImageWritersByFormatName("jpeg").next();
                    try (var output=new javax.imageio.stream.MemoryCacheImageOutputStream(bytes)) {
                        writer.setOutput(output);
                        var options=writer.getDefaultWriteParam();
                        options.setCompressionMode(javax.imageio.ImageWriteParam.MODE_EXPLICIT);
                        // Explicit quality 0.9 replaces the writer's default.
                        options.setCompressionQuality(.9F);
                        writer.write(null, new IIOImage(small, null, null), options);
                    } finally {
                        writer.dispose();
                    }
                    var jpeg=bytes.toByteArray();
                    mc.execute(() -> {
                        if (connectionGeneration!=generation) return;
                        // Captures over the chunk limit are only logged, never sent.
                        if (jpeg.length>PhotoChunks.MAX) {
                            warn(id, "Encoded capture exceeds size limit", null);
                            return;
                        }
                        try {
                            // After uploading, the JPEG is decoded locally, so the photographer
                            // sees it without a fetch; shutter then starts the flash.
                            PhotoNetwork.chunks(jpeg, id, PhotoNetwork.UPLOAD, PhotoClient::request);
                            missing.remove(id);
                            decode(id, jpeg);
                            shutter=Util.getMillis();
                        } catch (Exception failed) {
                            warn(id, "Capture upload failed", failed);
                        }
                    });
                } catch (Exception failed) {
                    mc.execute(() -> {
                        if (connectionGeneration==generation) warn(id, "Capture encoding failed", failed);
                        // The failure message appears only if the connection is unchanged and a
                        // player exists.
                        if (connectionGeneration==generation&&mc.player!=null) mc.player.displayClientMessage(Component.translatable("photo."+Mind.namespace()+".capture_failed"), true);
                    });
                }
            });
        } catch (Exception failed) {
            warn(id, "Screenshot capture failed", failed);
            mc.player.displayClientMessage(Component.translatable("photo."+Mind.namespace()+".capture_failed"), true);
        } finally {
            // Stays aimed only while the camera is still held; otherwise the perspective is
            // restored even after a failure.
            if (!usingCamera()) restoreCamera();
        }
    }

    /**
     * Used both to register the overlay and to exempt it from the HUD hiding in the layer filter.
     */
    private static final ResourceLocation VIEWFINDER=Mind.id("photo_shutter");
}
