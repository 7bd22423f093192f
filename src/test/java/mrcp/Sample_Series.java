package mrcp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes small DICOM files (explicit VR little endian, 16-bit unsigned pixels) of one phantom:
 * a transversal, a sagittal and a coronal series of 19 slices, 64 x 64 pixels of 1.5 mm,
 * 4 mm thick at a pitch of 5 mm, filling x and y from -48 to 48 and z from 0 to 96 mm.
 * The phantom is the ramp value(x, y, z); each pixel holds it at the point where Slice_Tree
 * places that pixel, in the middle of its slice.
 */
public class Sample_Series {
    public static final int N = 64, SLICES = 19;
    public static final float SPACING = 1.5f, THICKNESS = 4f, PITCH = 5f;

    public static float value(float x, float y, float z) {
        return 1000 + 2 * x + 3 * y + 4 * z;
    }

    /**
     * The sample folder target/sample, written on first use.
     */
    public static synchronized File folder() throws IOException {
        File dir = new File("target/sample");
        if (new File(dir, "cor18.dcm").exists()) return dir;
        dir.mkdirs();
        for (int k = 0; k < SLICES; k++) {
            series(new File(dir, "tra" + k + ".dcm"), 1, "tra", k + 1, new float[] {-48, -48, PITCH * k}, new float[] {1, 0, 0, 0, 1, 0});
            series(new File(dir, "sag" + k + ".dcm"), 2, "sag", k + 1, new float[] {48 - PITCH * k, -48, 96}, new float[] {0, 1, 0, 0, 0, -1});
            series(new File(dir, "cor" + k + ".dcm"), 3, "cor", k + 1, new float[] {-48, -48 + PITCH * k, 96}, new float[] {1, 0, 0, 0, 0, -1});
        }
        return dir;
    }

    /**
     * One slice of the phantom at ImagePosition pos with row and column vectors orient.
     */
    public static void series(File file, int serie, String description, int image, float[] pos, float[] orient) throws IOException {
        float step = N * SPACING / (N - 1);
        float[] slice = {orient[1] * orient[5] - orient[2] * orient[4], orient[2] * orient[3] - orient[0] * orient[5],
                orient[0] * orient[4] - orient[1] * orient[3]};
        short[] pixels = new short[N * N];
        for (int r = 0; r < N; r++)
            for (int c = 0; c < N; c++) {
                float[] p = new float[3];
                for (int i = 0; i < 3; i++) p[i] = pos[i] + orient[i] * c * step + orient[3 + i] * r * step + slice[i] * THICKNESS / 2;
                pixels[r * N + c] = (short) Math.round(value(p[0], p[1], p[2]));
            }
        write(file, serie, description, image, pos, orient, pixels);
    }

    public static void write(File file, int serie, String description, int image, float[] pos, float[] orient, short[] pixels) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[128]);
        out.write("DICM".getBytes());
        put(out, 0x0002, 0x0010, "UI", "1.2.840.10008.1.2.1\0".getBytes());
        put(out, 0x0008, 0x0021, "DA", text("20260101"));
        put(out, 0x0008, 0x0031, "TM", text("120000"));
        put(out, 0x0008, 0x103E, "LO", text(description));
        put(out, 0x0018, 0x0015, "CS", text("ABDOMEN"));
        put(out, 0x0018, 0x0050, "DS", text("" + THICKNESS));
        put(out, 0x0018, 0x5100, "CS", text("HFS"));
        put(out, 0x0020, 0x0011, "IS", text("" + serie));
        put(out, 0x0020, 0x0013, "IS", text("" + image));
        put(out, 0x0020, 0x0032, "DS", text(pos[0] + "\\" + pos[1] + "\\" + pos[2]));
        StringBuilder o = new StringBuilder();
        for (float v : orient) o.append(o.length() > 0 ? "\\" : "").append(v);
        put(out, 0x0020, 0x0037, "DS", text(o.toString()));
        put(out, 0x0028, 0x0002, "US", us(1));
        put(out, 0x0028, 0x0004, "CS", text("MONOCHROME2"));
        put(out, 0x0028, 0x0010, "US", us(N));
        put(out, 0x0028, 0x0011, "US", us(N));
        put(out, 0x0028, 0x0030, "DS", text(SPACING + "\\" + SPACING));
        put(out, 0x0028, 0x0100, "US", us(16));
        put(out, 0x0028, 0x0101, "US", us(16));
        put(out, 0x0028, 0x0102, "US", us(15));
        put(out, 0x0028, 0x0103, "US", us(0));
        byte[] data = new byte[pixels.length * 2];
        for (int i = 0; i < pixels.length; i++) {
            data[2 * i] = (byte) pixels[i];
            data[2 * i + 1] = (byte) (pixels[i] >> 8);
        }
        put(out, 0x7FE0, 0x0010, "OW", data);
        try (FileOutputStream f = new FileOutputStream(file)) {
            out.writeTo(f);
        }
    }

    private static void put(ByteArrayOutputStream out, int group, int element, String vr, byte[] v) {
        out.write(us(group), 0, 2);
        out.write(us(element), 0, 2);
        out.write(vr.getBytes(), 0, 2);
        if (vr.equals("OW")) {
            out.write(us(0), 0, 2);
            out.write(us(v.length), 0, 2);
            out.write(us(v.length >> 16), 0, 2);
        } else out.write(us(v.length), 0, 2);
        out.write(v, 0, v.length);
    }

    private static byte[] text(String s) {
        return (s.length() % 2 == 1 ? s + " " : s).getBytes();
    }

    private static byte[] us(int v) {
        return new byte[] {(byte) v, (byte) (v >> 8)};
    }
}
