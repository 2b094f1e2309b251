// Local stand-in for the print service (stubs/server): the plain placeholder PNG images it
// serves for the image URLs it hands out.
package com.brivara.stubs.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/** One solid-colour PNG per image name of the data file, made once and kept. */
final class PlaceholderImages {

    private final Catalogue catalogue;
    private final Map<String, byte[]> made = new HashMap<String, byte[]>();

    PlaceholderImages(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    /** The PNG bytes of the image of that name, or null when the data file has no such image. */
    synchronized byte[] png(String name) throws IOException {
        byte[] bytes = made.get(name);
        if (bytes != null) {
            return bytes;
        }
        JSONObject spec = catalogue.image(name);
        if (spec == null) {
            return null;
        }
        int width = Math.max(1, spec.optInt("width", 300));
        int height = Math.max(1, spec.optInt("height", 300));
        int rgb = parseColor(spec.optString("color"), name);

        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] row = new int[width];
        Arrays.fill(row, rgb);
        for (int y = 0; y < height; y++) {
            image.setRGB(0, y, width, 1, row, 0, width);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(image, "png", out)) {
            throw new IOException("no PNG writer");
        }
        bytes = out.toByteArray();
        made.put(name, bytes);
        return bytes;
    }

    /** "#RRGGBB" from the data file; without one, a colour taken from the name. */
    private static int parseColor(String color, String name) {
        if (color.length() == 7 && color.charAt(0) == '#') {
            try {
                return Integer.parseInt(color.substring(1), 16);
            } catch (NumberFormatException e) {
                // falls through to the colour from the name
            }
        }
        return (name.hashCode() & 0x7f7f7f) | 0x404040;
    }
}
