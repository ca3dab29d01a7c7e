/**
 * Converts colours between 0..255 RGB and HSV with hue in degrees and saturation and value in
 * percent, using integer arithmetic. hsvToRgb returns an opaque 0xAARRGGBB value, and rgbToHsv
 * returns hue, saturation and value packed from bits 16, 8 and 0. Intermediate results stay in the
 * instance fields, which packedRgbToHsv fills from a 0xRRGGBB value before delegating.
 */
public final class ColorConverter {

    private int red;
    private int green;
    private int blue;
    private int hue;
    private int saturation;
    private int value;

    public final int hsvToRgb(int h, int s, int v) {
        // Percent becomes 0..255, e.g. 50 gives 127.
        s = s * 255 / 100;
        v = v * 255 / 100;
        if(s == 0) {
            red = v;
            green = v;
            blue = v;
        } else {
            if(h == 360)
                h = 0;
            int f = h % 60;
            int i = h / 60;
            // 15300 is 255 * 60, which removes both the saturation scale and the sector width,
            // e.g. h = 30 with s = v = 100 gives p = 0 and q = t = 128.
            int vInv = v * s;
            int p = v - vInv / 255;
            int q = v - vInv * f / 15300;
            int t = v - vInv * (60 - f) / 15300;
            switch(i) {
            // Sectors outside 0..5, such as h = 400, give black.
            default:
                red = 0;
                green = 0;
                blue = 0;
                break;

            case 0:
                red = v;
                green = t;
                blue = p;
                break;

            case 1:
                red = q;
                green = v;
                blue = p;
                break;

            case 2:
                red = p;
                green = v;
                blue = t;
                break;

            case 3:
                red = p;
                green = q;
                blue = v;
                break;

            case 4:
                red = t;
                green = p;
                blue = v;
                break;

            case 5:
                red = v;
                green = p;
                blue = q;
                break;
            }
        }
        return 0xff000000 | MathUtil.clamp(red, 0, 255) << 16
                            | MathUtil.clamp(green, 0, 255) << 8
                            | MathUtil.clamp(blue, 0, 255);
    }

    public final int rgbToHsv(int r, int g, int b) {
        int v = Math.min(Math.min(r, g), b);
        value = Math.max(Math.max(r, g), b);
        if(v == value) {
            hue = 0;
        } else {
            // These checks are not chained, so the last tied maximum wins, e.g. r = g = 255, b = 0
            // gives 60 from the green branch.
            if(r == value)
                hue = 0 + ((g - b) * 60) / (value - v);
            if(g == value)
                hue = 120 + ((b - r) * 60) / (value - v);
            if(b == value)
                hue = 240 + ((r - g) * 60) / (value - v);
        }
        // Only the red branch can go negative, e.g. r = 255, b = 128, g = 0 gives -30, stored as
        // 330.
        if(hue < 0)
            hue += 360;
        if(value == 0) {
            saturation = 0;
        } else {
            saturation = (value - v) * 100 / value;
        }
        value = 100 * value / 255;
        return MathUtil.clamp(hue, 0, 360) << 16
                   | MathUtil.clamp(saturation, 0, 100) << 8
                   | MathUtil.clamp(value, 0, 100);
    }

    public final int packedRgbToHsv(int colorPack) {
        red = colorPack >> 16 & 0xff;
        green = colorPack >> 8 & 0xff;
        blue = colorPack & 0xff;
        return rgbToHsv(red, green, blue);
    }
}
