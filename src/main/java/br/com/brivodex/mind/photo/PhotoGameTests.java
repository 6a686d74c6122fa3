/*
 * Game tests for the photo feature: the camera's aim-and-release capture with chunked upload,
 * world-file storage and legacy migration, chunk reassembly, JPEG validation, item components and
 * the host API, albums, frames, recipes, loot tables, paper cost and the world cap. Helpers build
 * PNG and JPEG bytes in memory and read a player's pending capture out of PhotoServer through
 * reflection. Each test sets up its own player, frame or data and ends with h.succeed(). Tests
 * that call PhotoSavedData.get(server) work on the server's shared saved data, while others build
 * standalone PhotoSavedData instances.
 */
package br.com.brivodex.mind.photo;

import br.com.brivodex.mind.Mind;
import br.com.brivodex.mind.MindApi;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Tests are registered under the "last_seen" namespace, and template names such as "empty" are
 * used as written instead of being prefixed with the class name.
 */
@GameTestHolder("last_seen")
@PrefixGameTestTemplate(false)
public final class PhotoGameTests {
    /**
     * Static holder for test methods; never instantiated.
     */
    private PhotoGameTests() {
    }

    /**
     * Encodes an all-black RGB image of the given size as PNG; any failure becomes an
     * IllegalStateException so the calling test fails at once.
     */
    private static byte[] png(int width, int height) {
        try {
            var bytes = new ByteArrayOutputStream();
            // Closing the stream flushes its cache into the byte array, so toByteArray must run
            // after this block.
            try (var output = new MemoryCacheImageOutputStream(bytes)) {
                ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", output);
            }
            return bytes.toByteArray();
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Builds a 640x360 JPEG of random pixels from a fixed seed, so every call yields the same
     * bytes; noise compresses badly, which is what lets the release test expect more than 65,536
     * bytes.
     */
    private static byte[] noiseJpeg() {
        try {
            var image = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
            var random = new Random(713L);
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    // nextInt supplies all 32 bits, and TYPE_INT_RGB drops the top alpha byte,
                    // leaving random red, green and blue.
                    image.setRGB(x, y, random.nextInt());
                }
            }
            var bytes = new ByteArrayOutputStream();
            try (var output = new MemoryCacheImageOutputStream(bytes)) {
                ImageIO.write(image, "jpeg", output);
            }
            return bytes.toByteArray();
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    // Reads the id of the player's pending capture from PhotoServer's private upload map.
    private static UUID pendingCapture(ServerPlayer player) {
        try {
            // The map is read from a static field (get(null)) and keyed by player UUID; the stored
            // capture's id() accessor is then invoked reflectively, so renaming either one
            // surfaces here as an IllegalStateException rather than a compile error.
            var field = PhotoServer.class.getDeclaredField("uploads");
            field.setAccessible(true);
            var capture = ((Map<?, ?>) field.get(null)).get(player.getUUID());
            if (capture == null) {
                return null;
            }
            var id = capture.getClass().getDeclaredMethod("id");
            id.setAccessible(true);
            return (UUID) id.invoke(capture);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Runs in its own batch. It checks, in order: pressing only starts aiming, releasing requests
     * a capture and starts the cooldown, a large JPEG survives the chunked upload unchanged,
     * exactly one paper is spent, the photo lands in the inventory, and a second shot during
     * cooldown does nothing.
     */
    @GameTest(template = "empty", batch = "mind_photo_release", timeoutTicks = 40)
    public static void photoReleaseUploadsLargeJpegAndRespectsCooldown(GameTestHelper h) {
        ServerPlayer player = h.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        player.getInventory().clearContent();
        // Turning off instabuild makes the paper cost apply, since creative players skip it.
        player.getAbilities().instabuild = false;
        var camera = new ItemStack(PhotoRegistry.CAMERA.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, camera);
        // Two paper in slot 1, so a count of 1 later shows exactly one was spent.
        player.getInventory().setItem(1, new ItemStack(Items.PAPER, 2));
        var item = PhotoRegistry.CAMERA.get();

        // A null pending capture right after use proves that pressing alone does not shoot.
        item.use(player.level(), player, InteractionHand.MAIN_HAND);
        h.assertTrue(player.isUsingItem() && pendingCapture(player) == null,
                "Holding must aim without taking a photo");
        player.releaseUsingItem();
        var id = pendingCapture(player);
        h.assertTrue(id != null, "Quick release did not request capture");
        h.assertTrue(player.getCooldowns().isOnCooldown(item), "Release did not apply cooldown");

        byte[] jpeg = noiseJpeg();
        // The payload has to be larger than 65,536 bytes and still pass PhotoImages.valid before
        // it is sent.
        h.assertTrue(jpeg.length > 65_536 && PhotoImages.valid(jpeg),
                "Large noise JPEG must validate beyond the stack limit");
        // Each part produced by PhotoNetwork.chunks is passed straight to PhotoServer.handle for
        // this player, so the server path runs without any real networking.
        PhotoNetwork.chunks(jpeg, id, 1, part -> PhotoServer.handle(player, part));
        h.assertTrue(player.getInventory().getItem(1).getCount() == 1,
                "Release/upload must consume exactly one paper");
        // The stored bytes are compared byte for byte with the upload and validated again, which
        // catches any re-encoding on the server.
        var stored = PhotoSavedData.get(player.server).find(id);
        h.assertTrue(stored != null && Arrays.equals(jpeg, PhotoSavedData.get(player.server).bytes(id))
                        && PhotoImages.valid(PhotoSavedData.get(player.server).bytes(id)),
                "Server validation/storage changed large JPEG");
        // Scans every main inventory slot for a photo whose ref id matches the capture id string.
        h.assertTrue(player.getInventory().items.stream().anyMatch(stack -> {
            var ref = PhotoRegistry.ref(stack);
            return ref != null && ref.id().equals(id.toString());
        }), "Photo did not reach inventory");

        // Immediately uses the camera again while the cooldown is active; no capture may be queued
        // and the paper count must stay at 1.
        item.use(player.level(), player, InteractionHand.MAIN_HAND);
        player.releaseUsingItem();
        h.assertTrue(pendingCapture(player) == null && player.getInventory().getItem(1).getCount() == 1,
                "Cooldown allowed another capture or consumed paper");
        h.succeed();
    }

    /**
     * Covers one photo per file under the world folder, rejection of path-like extensions,
     * migration of inline PNG data from the old index format, and reading files back after a save
     * and load.
     */
    @GameTest(template = "empty", batch = "mind_photo", timeoutTicks = 40)
    public static void photoWorldFilesAndLegacyMigration(GameTestHelper h) {
        var server = h.getLevel().getServer();
        var data = PhotoSavedData.get(server);
        var id = UUID.randomUUID();
        var jpeg = noiseJpeg();
        var entry = new PhotoSavedData.Entry("jpg", "Test", 0L, "minecraft:overworld", 0.0D, 0.0D, 0.0D);
        // add with bytes both indexes the entry and writes the image file.
        h.assertTrue(data.add(id, entry, jpeg), "Could not store JPEG");

        // Absolute and normalized so that startsWith and equals compare paths in the same form as
        // data.path.
        var folder = server.getWorldPath(LevelResource.ROOT).resolve("last_seen_photos")
                .toAbsolutePath().normalize();
        var file = data.path(id, "jpg");
        // The file must sit directly in the folder, with no subdirectory, and be named exactly
        // "<uuid>.jpg".
        h.assertTrue(file.startsWith(folder) && file.getParent().equals(folder)
                        && file.getFileName().toString().equals(id + ".jpg"),
                "Unsafe photo file name");
        var rejected = false;
        try {
            // The bytes on disk and the bytes returned by data.bytes must both equal the original
            // JPEG.
            h.assertTrue(Arrays.equals(jpeg, Files.readAllBytes(file)) && Arrays.equals(jpeg, data.bytes(id)),
                    "World file round trip failed");
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
        try {
            // Must throw IllegalArgumentException; if it returns normally, rejected stays false
            // and the next assertion fails.
            data.path(id, "../escape");
        } catch (IllegalArgumentException expected) {
            rejected = true;
        }
        h.assertTrue(rejected, "Unsafe extension accepted");

        // Builds the old index shape: a "photos" list of compounds that hold the image inline
        // under "png" next to "id" and "author".
        var old = UUID.randomUUID();
        byte[] png = png(320, 180);
        var photo = new CompoundTag();
        photo.putUUID("id", old);
        photo.putByteArray("png", png);
        photo.putString("author", "Legacy");
        var list = new ListTag();
        list.add(photo);
        var tag = new CompoundTag();
        tag.put("photos", list);
        var migrated = PhotoSavedData.load(tag, h.getLevel().registryAccess());
        // The loaded data is attached to the server before any bytes or paths are read from it.
        migrated.attach(server);
        h.assertTrue(migrated.find(old) != null && migrated.find(old).extension().equals("png")
                        && Arrays.equals(png, migrated.bytes(old)),
                "Legacy migration lost photo");
        // Migration must have written the inline PNG out to its own file.
        h.assertTrue(Files.isRegularFile(migrated.path(old, "png")), "Migration did not write PNG");
        var saved = migrated.save(new CompoundTag(), h.getLevel().registryAccess());
        // After migration the saved index must hold metadata only, with no "png" key on the photo
        // compound.
        h.assertTrue(!saved.getList("photos", Tag.TAG_COMPOUND).getCompound(0).contains("png"),
                "Migrated index still contains pixels");

        // A save and load round trip of the first data must still find the JPEG through its file
        // alone.
        var reloaded = PhotoSavedData.load(data.save(new CompoundTag(), h.getLevel().registryAccess()),
                h.getLevel().registryAccess());
        reloaded.attach(server);
        h.assertTrue(Arrays.equals(jpeg, reloaded.bytes(id)), "Index reload cannot read file");
        h.succeed();
    }

    /**
     * For each of the four horizontal facings, the frame's position must equal its box center, the
     * box must be 0.0625 deep, and the center must lie half that depth out from the wall.
     */
    @GameTest(template = "empty", batch = "mind_photo", timeoutTicks = 20)
    public static void photoFrameBoundsTouchWallForEveryFacing(GameTestHelper h) {
        var pos = h.absolutePos(new BlockPos(1, 2, 1));
        for (var facing : Direction.Plane.HORIZONTAL) {
            var frame = new PhotoFrame(h.getLevel(), pos, facing);
            var box = frame.getBoundingBox();
            // Only the coordinate along the facing axis is checked; it is x for east and west, z
            // for north and south.
            double center = facing.getAxis() == Direction.Axis.X ? box.getCenter().x : box.getCenter().z;
            double origin = facing.getAxis() == Direction.Axis.X ? pos.getX() + 0.5D : pos.getZ() + 0.5D;
            // Step is +1 for east and south and -1 for west and north.
            double sign = facing.getAxisDirection().getStep();
            h.assertTrue(frame.position().distanceTo(box.getCenter()) < 0.00001D,
                    "Frame position differs from bounds");
            // Example: facing south with pos z = 10, origin is 10.5 and the expected center is
            // 10.5 - 0.46875 = 10.03125, which is half of 0.0625 past the block face at z = 10;
            // facing north gives 10.96875.
            h.assertTrue(Math.abs(center - (origin - sign * 0.46875D)) < 0.00001D,
                    "Frame center is not half a depth from wall: " + facing);
            // The box extent along the facing axis must be 0.0625, one sixteenth of a block.
            h.assertTrue(Math.abs((facing.getAxis() == Direction.Axis.X
                            ? box.getXsize() : box.getZsize()) - 0.0625D) < 0.00001D,
                    "Wrong frame depth");
        }
        h.succeed();
    }

    /**
     * add takes (id, index, total, bytes). A two-part upload must stay incomplete after the first
     * part and reassemble exactly after the second; each malformed add must be refused.
     */
    @GameTest(template = "empty", batch = "mind_photo", timeoutTicks = 20)
    public static void photoChunksRejectInvalidTransfers(GameTestHelper h) {
        var id = UUID.randomUUID();
        byte[] data = new byte[28051];
        Arrays.fill(data, (byte) 73);
        var chunks = new PhotoChunks(id, data.length);
        // Part 0 is the first PhotoChunks.CHUNK bytes and part 1 the rest, so the test assumes the
        // total is larger than one chunk.
        h.assertTrue(chunks.add(id, 0, data.length, Arrays.copyOfRange(data, 0, PhotoChunks.CHUNK))
                        && chunks.finish() == null,
                "First chunk must remain incomplete");
        h.assertTrue(chunks.add(id, 1, data.length,
                        Arrays.copyOfRange(data, PhotoChunks.CHUNK, data.length))
                        && Arrays.equals(data, chunks.finish()),
                "Reassembly changed the bytes");
        // A total of 524,289 is one byte over 512 KiB and is refused on the first add.
        h.assertTrue(!new PhotoChunks(id, 524289).add(id, 0, 524289, new byte[]{0}),
                "Oversize upload accepted");
        // Refused when the transfer id differs from the one the PhotoChunks was created for.
        h.assertTrue(!new PhotoChunks(id, 1).add(UUID.randomUUID(), 0, 1, new byte[]{0}),
                "Foreign upload accepted");
        // Index 1 is sent where index 0 is expected.
        h.assertTrue(!new PhotoChunks(id, 1).add(id, 1, 1, new byte[]{0}), "Out of order chunk accepted");
        // The declared total of 1 does not match the total of 2 given at creation.
        h.assertTrue(!new PhotoChunks(id, 2).add(id, 0, 1, new byte[]{0}), "Changed total accepted");
        // A 28,001-byte chunk is refused for a transfer declared as 1 byte.
        h.assertTrue(!new PhotoChunks(id, 1).add(id, 0, 1, new byte[28001]),
                "Oversize chunk accepted");
        h.succeed();
    }

    /**
     * Only a JPEG that decodes to exactly 640x360 passes; PNGs, wrong sizes, oversize, truncated
     * and arbitrary bytes must all fail.
     */
    @GameTest(template = "empty", batch = "mind_photo", timeoutTicks = 40)
    public static void photoImagesRequireDecoded640By360Jpeg(GameTestHelper h) {
        byte[] good = noiseJpeg();
        h.assertTrue(PhotoImages.valid(good), "Valid JPEG refused");
        h.assertTrue(!PhotoImages.valid(png(640, 360)) && !PhotoImages.valid(png(320, 180)),
                "PNG upload accepted");
        try {
            var bytes = new ByteArrayOutputStream();
            try (var output = new MemoryCacheImageOutputStream(bytes)) {
                ImageIO.write(new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB), "jpeg", output);
            }
            h.assertTrue(!PhotoImages.valid(bytes.toByteArray()), "Wrong JPEG dimensions accepted");
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
        // 524,289 zero bytes, one over 512 KiB, must fail whatever the content.
        h.assertTrue(!PhotoImages.valid(new byte[524289]), "Oversize image accepted");
        // The first 33 bytes of a valid JPEG keep its header but cannot be decoded in full.
        h.assertTrue(!PhotoImages.valid(Arrays.copyOf(good, 33)), "Truncated JPEG accepted");
        h.assertTrue(!PhotoImages.valid(new byte[64]), "Non-image bytes accepted");
        h.succeed();
    }

    /**
     * A PhotoRef must survive item save and parse unchanged, the host API must return the right
     * old print for each known id and an empty stack for anything else, and a non-UUID id must
     * fail valid().
     */
    @GameTest(template = "empty", batch = "mind_photo", timeoutTicks = 20)
    public static void photoComponentsAndHostApiRoundTrip(GameTestHelper h) {
        var original = new PhotoRef(UUID.randomUUID().toString(), "", "Photographer", 48_000L);
        var stack = PhotoRegistry.stack(original);
        // The stack is written to NBT and parsed back, the same path items take through world
        // saves.
        var copy = ItemStack.parseOptional(h.getLevel().registryAccess(),
                (CompoundTag) stack.save(h.getLevel().registryAccess()));
        h.assertTrue(original.equals(PhotoRegistry.ref(copy)), "Photo identity/metadata did not survive item serialization");

        // Every id in PhotoRef.OLD_IDS must give an OLD_PRINT item whose ref reports that same id
        // through old().
        for (var id : PhotoRef.OLD_IDS) {
            var old = MindApi.oldPhoto(id);
            h.assertTrue(old.is(PhotoRegistry.OLD_PRINT.get()) && id.equals(PhotoRegistry.ref(old).old()),
                    "Host API returned wrong old photograph");
        }
        h.assertTrue(MindApi.oldPhoto("../invalid").isEmpty(), "Unknown old photo id accepted");
        h.assertTrue(!new PhotoRef("bad uuid", "", "", 0L).valid(), "Invalid UUID accepted");
        h.succeed();
    }

    /**
     * Walks an old photo into page 0, blocks a second insert and caption edits, takes it back out
     * once, then stores a player photo with a multi-line note and round-trips the pages through
     * the codec.
     */
    @GameTest(template = "empty", batch = "mind_photo", timeoutTicks = 20)
    public static void photoAlbumMovesItemsAndProtectsCaptions(GameTestHelper h) {
        var player = h.makeMockPlayer(GameType.SURVIVAL);
        var album = new ItemStack(PhotoRegistry.BOOK.get());
        player.getInventory().setItem(0, MindApi.oldPhoto("old_2"));
        // insert(player, album, page, slot) moves the stack out of the inventory slot; slot 0 must
        // end up empty, so nothing is copied.
        h.assertTrue(PhotoAlbums.insert(player, album, 0, 0), "Inventory photo refused");
        h.assertTrue(player.getInventory().getItem(0).isEmpty(), "Album duplicated the photo");
        h.assertTrue(!PhotoAlbums.insert(player, album, 0, 0), "Occupied page accepted insertion");
        // Captions on old prints are locked, and the page text must stay empty afterwards.
        h.assertTrue(!PhotoAlbums.edit(album, 0, "overwrite"), "Old caption was editable");
        h.assertTrue(album.get(PhotoRegistry.ALBUM.get()).getFirst().text().isEmpty(),
                "Old caption stored player text");
        // Removing returns the photo to the now empty slot 0, and the page becomes free for reuse
        // below.
        h.assertTrue(PhotoAlbums.remove(player, album, 0)
                        && PhotoRegistry.ref(player.getInventory().getItem(0)).old().equals("old_2"),
                "Removing failed to return the photo");
        h.assertTrue(!PhotoAlbums.remove(player, album, 0), "Empty page returned a second item");

        var ref = new PhotoRef(UUID.randomUUID().toString(), "", "Test", 0L);
        player.getInventory().setItem(1, PhotoRegistry.stack(ref));
        // Page 0 was emptied by the remove above, so the player photo from slot 1 can go there;
        // notes may contain newlines.
        h.assertTrue(PhotoAlbums.insert(player, album, 0, 1)
                        && PhotoAlbums.edit(album, 0, "I came back.\nNobody was here."),
                "Player photo notes failed");
        // Encodes the album's page list to NBT with the list codec and decodes it again; the
        // result must equal the component.
        var tag = AlbumPage.CODEC.listOf()
                .encodeStart(NbtOps.INSTANCE, album.get(PhotoRegistry.ALBUM.get()))
                .getOrThrow();
        h.assertTrue(AlbumPage.CODEC.listOf().parse(NbtOps.INSTANCE, tag).getOrThrow()
                        .equals(album.get(PhotoRegistry.ALBUM.get())),
                "Album component round trip failed");
        h.succeed();
    }

    /**
     * Text is limited to 256 characters with no NUL, pages must be appended in order with no gaps
     * or negative indexes, inventory slots must be in range, and the album stops at 50 pages.
     */
    @GameTest(template = "empty", batch = "mind_photo", timeoutTicks = 20)
    public static void photoAlbumValidatesLengthSlotsAndPageLimit(GameTestHelper h) {
        var player = h.makeMockPlayer(GameType.SURVIVAL);
        var album = new ItemStack(PhotoRegistry.BOOK.get());
        h.assertTrue(!PhotoAlbums.edit(album, 0, "x".repeat(257)) && !PhotoAlbums.edit(album, 0, "bad\0text"),
                "Invalid text accepted");
        // Page 1 on an empty album is refused, so edits can only reach existing pages or the next
        // page.
        h.assertTrue(!PhotoAlbums.edit(album, -1, "") && !PhotoAlbums.edit(album, 1, "gap"),
                "Invalid page accepted");
        h.assertTrue(!PhotoAlbums.insert(player, album, 0, -1) && !PhotoAlbums.insert(player, album, 0, 1000),
                "Invalid slot accepted");
        // Each edit appends the next page, filling pages 0 through 49 with text at the
        // 256-character maximum.
        for (int i = 0; i < 50; i++) {
            h.assertTrue(PhotoAlbums.edit(album, i, "x".repeat(256)), "Valid page refused");
        }
        h.assertTrue(!PhotoAlbums.edit(album, 50, "overflow")
                        && album.get(PhotoRegistry.ALBUM.get()).size() == 50,
                "Album exceeded 50 pages");
        h.succeed();
    }

    /**
     * A frame takes one photo, keeps its facing and photo through save data, and gives the photo
     * back exactly once.
     */
    @GameTest(template = "empty", batch = "mind_photo", timeoutTicks = 20)
    public static void photoFrameMovesAndPersistsItsPhoto(GameTestHelper h) {
        var player = h.makeMockPlayer(GameType.SURVIVAL);
        var frame = new PhotoFrame(h.getLevel(), h.absolutePos(new BlockPos(1, 2, 1)), Direction.NORTH);
        var held = MindApi.oldPhoto("old_4");
        // insert must drain the held stack, leaving it empty.
        h.assertTrue(frame.insert(player, held) && held.isEmpty(), "Frame did not take the photo");
        h.assertTrue(!frame.insert(player, MindApi.oldPhoto("old_1")), "Occupied frame accepted a second photo");

        var tag = new CompoundTag();
        frame.addAdditionalSaveData(tag);
        // The new frame is built facing SOUTH, so ending up NORTH proves the facing is read from
        // the tag.
        var loaded = new PhotoFrame(h.getLevel(), frame.getPos(), Direction.SOUTH);
        loaded.readAdditionalSaveData(tag);
        h.assertTrue(loaded.getDirection() == Direction.NORTH
                        && PhotoRegistry.ref(loaded.photo()).old().equals("old_4"),
                "Frame lost facing or photo");
        // The first removal empties the frame; a second removal must fail instead of producing
        // another item.
        h.assertTrue(frame.removePhoto(player) && frame.photo().isEmpty() && !frame.removePhoto(player),
                "Frame removal duplicated or lost contents");
        h.assertTrue(PhotoRegistry.ref(player.getInventory().getItem(0)).old().equals("old_4"),
                "Frame returned wrong photo");
        h.succeed();
    }

    /**
     * Each of the three recipes must exist and yield the expected item, the camera recipe must
     * match its grid, and every old-photo loot table must drop exactly one photo.
     */
    @GameTest(template = "empty", batch = "mind_photo", timeoutTicks = 20)
    public static void photoRecipesAndOldLootResolve(GameTestHelper h) {
        var manager = h.getLevel().getRecipeManager();
        for (var id : List.of("camera", "photo_album", "photo_frame")) {
            var recipe = manager.byKey(Mind.id(id));
            h.assertTrue(recipe.isPresent(), "Missing recipe " + id);
            // Any id other than the first two maps to the frame item.
            Item expected = switch (id) {
                case "camera" -> PhotoRegistry.CAMERA.get();
                case "photo_album" -> PhotoRegistry.BOOK.get();
                default -> PhotoRegistry.FRAME.get();
            };
            h.assertTrue(recipe.get().value().getResultItem(h.getLevel().registryAccess()).is(expected),
                    "Wrong recipe result " + id);
        }

        var camera = (CraftingRecipe) manager.byKey(Mind.id("camera")).orElseThrow().value();
        // Row by row: stone button top center, iron ingots on both sides of the lower two rows,
        // glass in the middle and redstone bottom center.
        var input = CraftingInput.of(3, 3, List.of(
                ItemStack.EMPTY, new ItemStack(Items.STONE_BUTTON), ItemStack.EMPTY,
                new ItemStack(Items.IRON_INGOT), new ItemStack(Items.GLASS), new ItemStack(Items.IRON_INGOT),
                new ItemStack(Items.IRON_INGOT), new ItemStack(Items.REDSTONE), new ItemStack(Items.IRON_INGOT)));
        h.assertTrue(camera.matches(input, h.getLevel()), "Camera ingredients do not match");

        // Chest loot parameters need an origin, given here as the test's base block center.
        var params = new LootParams.Builder(h.getLevel())
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(
                        h.absolutePos(BlockPos.ZERO)))
                .create(LootContextParamSets.CHEST);
        // The tables for specific old photos must drop that same photo; the "any" table only has
        // to drop one photo.
        for (var id : List.of("old_1", "old_2", "old_3", "old_4", "any")) {
            var table = h.getLevel().getServer().reloadableRegistries().getLootTable(
                    ResourceKey.create(Registries.LOOT_TABLE,
                            Mind.id("chests/old_photos/" + id)));
            var loot = table.getRandomItems(params);
            h.assertTrue(loot.size() == 1 && loot.getFirst().getCount() == 1
                            && PhotoRegistry.ref(loot.getFirst()) != null,
                    "Loot must yield exactly one photo: " + id);
            h.assertTrue(id.equals("any") || id.equals(PhotoRegistry.ref(loot.getFirst()).old()),
                    "Loot returned wrong old photo");
        }
        h.succeed();
    }

    /**
     * Paper is spent one at a time and refused when none is left, creative needs none, and the
     * saved data stops accepting entries at CAP without dropping old ones.
     */
    @GameTest(template = "empty", batch = "mind_photo", timeoutTicks = 20)
    public static void photoPaperCostAndWorldCap(GameTestHelper h) {
        var player = h.makeMockPlayer(GameType.SURVIVAL);
        player.getInventory().setItem(0, new ItemStack(Items.PAPER, 2));
        h.assertTrue(PhotoServer.consumePaper(player) && player.getInventory().getItem(0).getCount() == 1,
                "Photo must cost exactly one paper");
        // The second paper is spent, then a third call must fail with the slot empty.
        h.assertTrue(PhotoServer.consumePaper(player) && !PhotoServer.consumePaper(player),
                "Photo allowed without paper");
        player.getAbilities().instabuild = true;
        h.assertTrue(PhotoServer.consumePaper(player), "Creative should not require paper");

        // A standalone data instance with the two-argument add, so nothing touches world files.
        var data = new PhotoSavedData();
        var entry = new PhotoSavedData.Entry("jpg", "Test", 0L, "minecraft:overworld", 0.0D, 0.0D, 0.0D);
        var first = UUID.randomUUID();
        data.add(first, entry);
        // Starting at 1 because the first entry is already in, so the loop brings the total up to
        // exactly CAP.
        for (int i = 1; i < PhotoSavedData.CAP; i++) {
            h.assertTrue(data.add(UUID.randomUUID(), entry), "Cap reached too early");
        }
        // Once full, adding must fail and the first entry must still be the same instance.
        h.assertTrue(data.full() && !data.add(UUID.randomUUID(), entry) && data.find(first) == entry,
                "Cap deleted an old photo or accepted a new one");
        h.succeed();
    }
}
