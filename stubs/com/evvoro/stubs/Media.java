// Stands for the media store behind the app's REST backend (stubs/): uploaded photos and videos are
// kept by URL and served back; seeded items are generated placeholder bytes made on first request.
package com.evvoro.stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

final class Media {
    private final Map<String, byte[]> bytes = new HashMap<>();
    private final Map<String, String> types = new HashMap<>();

    /** "https://host/path?query" and "host/path" both give "host/path". */
    static String key(String url) {
        String k = url.replaceFirst("^https://", "");
        int q = k.indexOf('?');
        return q < 0 ? k : k.substring(0, q);
    }

    synchronized void put(String url, byte[] data, String type) {
        bytes.put(key(url), data);
        types.put(key(url), type);
    }

    /** Registers a placeholder; its bytes are generated when first asked for. */
    synchronized void placeholder(String url) {
        String k = key(url);
        types.put(k, k.endsWith(".mp4") ? "video/mp4" : "image/jpeg");
        bytes.remove(k);
    }

    void putPlaceholder(State.Photo p) {
        placeholder(p.url(".jpg"));
        placeholder(p.url("-thumb.jpg"));
    }

    void putPlaceholder(State.Video v) {
        placeholder(v.url(".mp4"));
        placeholder(v.url("-thumb.jpg"));
    }


    /** Returns {bytes, content type} or null when nothing is stored under the URL. */
    synchronized Object[] get(String host, String path) {
        String k = host + path;
        String type = types.get(k);
        if (type == null) return null;
        byte[] data = bytes.get(k);
        if (data == null) {
            data = type.startsWith("video/") ? mp4(k) : jpeg(k);
            bytes.put(k, data);
        }
        return new Object[] {data, type};
    }

    /** A small portrait JPEG in a colour taken from the key, with a lighter band across it. */
    static byte[] jpeg(String seed) {
        BufferedImage image = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color c = Color.getHSBColor((seed.hashCode() & 0xffff) / 65535f, 0.45f, 0.8f);
        g.setColor(c);
        g.fillRect(0, 0, 90, 160);
        g.setColor(c.brighter());
        g.fillRect(0, 60, 90, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** An MP4 file-type box followed by a free box naming the item: placeholder bytes only. */
    static byte[] mp4(String seed) {
        byte[] name = seed.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        box(out, "ftyp", "isom\0\0\2\0isomiso2mp41".getBytes(StandardCharsets.ISO_8859_1));
        box(out, "free", name);
        return out.toByteArray();
    }

    private static void box(ByteArrayOutputStream out, String type, byte[] body) {
        int size = 8 + body.length;
        out.write(size >>> 24);
        out.write(size >>> 16);
        out.write(size >>> 8);
        out.write(size);
        out.writeBytes(type.getBytes(StandardCharsets.ISO_8859_1));
        out.writeBytes(body);
    }
}
