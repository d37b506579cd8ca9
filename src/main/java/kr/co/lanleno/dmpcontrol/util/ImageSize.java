/*
 * Mutable width and height pair, filled by AdUtils.loadImage with an image's decoded pixel size.
 */
package kr.co.lanleno.dmpcontrol.util;

public class ImageSize {
    public int width = 0;
    public int height = 0;
}
