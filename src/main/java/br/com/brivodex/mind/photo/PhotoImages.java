/*
 * Checks raw bytes as photo images by decoding them with ImageIO. An image passes only if its byte
 * size falls in the window, its detected format matches, and both the header and the decoded image
 * have the exact expected width and height. Photos are 640x360 JPEG, the older form is 320x180
 * PNG, and header accepts either.
 */
package br.com.brivodex.mind.photo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageInputStream;

public final class PhotoImages {
    private PhotoImages() {
    }

    public static boolean header(byte[] bytes) {
        return valid(bytes) || legacy(bytes);
    }

    public static boolean valid(byte[] bytes) {
        return decode(bytes, "JPEG", 640, 360);
    }

    public static boolean legacy(byte[] bytes) {
        return decode(bytes, "PNG", 320, 180);
    }

    private static boolean decode(byte[] bytes, String format, int width, int height) {
        // The size window runs from 33 bytes to PhotoChunks.MAX, 512 KiB. This matches the
        // file-size cap in PhotoSavedData.bytes.
        if (bytes.length < 33 || bytes.length > PhotoChunks.MAX) return false;
        try (MemoryCacheImageInputStream input = new MemoryCacheImageInputStream(new ByteArrayInputStream(bytes))) {
            // ImageIO picks readers by sniffing the stream's leading bytes, so the format check
            // below tests the content itself.
            Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
            if (!readers.hasNext()) return false;
            ImageReader reader = readers.next();
            try {
                if (!format.equalsIgnoreCase(reader.getFormatName())) return false;
                // The reader runs in seek-forward-only, ignore-metadata mode. The width and height
                // are read from the header first, so an image of the wrong size is rejected before
                // the full decode.
                reader.setInput(input, true, true);
                if (reader.getWidth(0) != width || reader.getHeight(0) != height) return false;
                BufferedImage image = reader.read(0);
                return image != null && image.getWidth() == width && image.getHeight() == height;
            } finally {
                reader.dispose();
            }
        } catch (Exception ignored) {
            return false;
        }
    }
}
