/*
 * Checks how Dicom_Slice reads sample DICOM files: header fields, the orientation tests, the
 * corner points of each slice box, and the first pixel against the phantom ramp given by
 * Sample_Series.value. The sample files come from Sample_Series.folder(), while tilted and oblique
 * files are written by Sample_Series.series into a JUnit temporary directory. Slice_Leaf objects
 * built through the ImageJ DICOM_import plugin are then compared to check ordering inside and
 * across series.
 */
package mrcp.dd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ij.IJ;
import ij.ImagePlus;
import ij.plugin.DICOM;

import java.io.File;

import mrcp.Sample_Series;
import mrcp.ddd.Slice_Leaf;
import mrcp.tools.Point3D;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rad.dicom.dcm.DcmDataObject;

class Dicom_SliceTest {

    /**
     * Every slice in this class is built from the absolute path, with the second constructor
     * argument fixed at false.
     */
    static Dicom_Slice read(File file) {
        return new Dicom_Slice(file.getAbsolutePath(), false);
    }

    /**
     * The 1e-4 tolerance absorbs float rounding in the position and corner arithmetic.
     */
    static void assertPoint(float x, float y, float z, Point3D p) {
        assertEquals(x, p.getX(), 1e-4f);
        assertEquals(y, p.getY(), 1e-4f);
        assertEquals(z, p.getZ(), 1e-4f);
    }

    @Test
    void eachOrientationIsReadAsWritten() throws Exception {
        File dir = Sample_Series.folder();
        Dicom_Slice tra = read(new File(dir, "tra3.dcm"));
        assertTrue(tra.isStrictTransversal());
        assertEquals(64, tra.Rows);
        assertEquals(64, tra.Colums);
        assertEquals(1.5f, tra.PixelSpacingRow);
        assertEquals(4f, tra.SliceThicknes);
        assertEquals(1, tra.Serie);
        assertEquals("4", tra.Imagenumber);
        assertEquals("tra", tra.SeriesDescription);
        assertEquals("20260101", tra.SeriesDate);
        assertPoint(-48, -48, 15, tra.ImagePosition);
        // The far corner is the position plus 64 pixels times 1.5 mm in x and y, giving 48, and
        // plus the 4 mm thickness in z, giving 15 + 4 = 19.
        assertPoint(48, 48, 19, tra.Edges.getPoint(8));
        // Pixel (0, 0) is compared with the ramp at the slice centre, z 17, halfway through
        // 15..19.
        assertEquals(Math.round(Sample_Series.value(-48, -48, 17)), tra.getPixel(0, 0));

        Dicom_Slice sag = read(new File(dir, "sag3.dcm"));
        assertTrue(sag.isStrictSagittal());
        assertPoint(-1, 0, 0, sag.SliceVector);
        assertPoint(33, 48, 0, sag.Edges.getPoint(4));
        // The slice vector points to -x, so the 4 mm thickness runs from x 33 down to 29, and the
        // first pixel sits at the centre, x 31.
        assertPoint(29, -48, 96, sag.Edges.getPoint(5));
        assertEquals(Math.round(Sample_Series.value(31, -48, 96)), sag.getPixel(0, 0));

        Dicom_Slice cor = read(new File(dir, "cor3.dcm"));
        assertTrue(cor.isStrictCoronar());
        assertPoint(0, 1, 0, cor.SliceVector);
        assertPoint(-48, -29, 0, cor.Edges.getPoint(3));
        // The first coronal pixel is checked at y -31, 2 mm inside the face at y -29.
        assertEquals(Math.round(Sample_Series.value(-48, -31, 96)), cor.getPixel(0, 0));

        // a blank series number leaves Serie unset
        DICOM dicom = new DICOM();
        dicom.open(new File(dir, "tra3.dcm").getAbsolutePath());
        // The regex keeps the "Series Number: " label and replaces the rest of that line with a
        // single space, so the header still has the key but no number.
        String blank = ((String) dicom.getProperty("Info")).replaceFirst("(Series Number: ).*", "$1 ");
        assertEquals(-1, new Dicom_Slice("blank", new DcmDataObject(blank)).Serie);
    }

    @Test
    void aTiltedSliceIsMixedAndAnObliqueOneInvalid(@TempDir File dir) throws Exception {
        File tilted = new File(dir, "tilted.dcm");
        // The column vector (0, 0.8660254, 0.5) is the y axis tilted 30 degrees towards z, and
        // getAngle reports that tilt as -30.
        Sample_Series.series(tilted, 4, "tilt", 1, new float[] {-48, -48, 0}, new float[] {1, 0, 0, 0, 0.8660254f, 0.5f});
        Dicom_Slice ds = read(tilted);
        assertTrue(ds.isTra_Cor());
        assertTrue(ds.isValid());
        assertEquals(-30f, ds.getAngle(), 0.01f);

        File oblique = new File(dir, "oblique.dcm");
        // Both vectors have unit length and are orthogonal (0.6·-0.48 + 0.8·0.36 = 0), but neither
        // lies on an axis or in an axis plane, so isValid is false.
        Sample_Series.series(oblique, 5, "oblique", 1, new float[] {0, 0, 0}, new float[] {0.6f, 0.8f, 0, -0.48f, 0.36f, 0.8f});
        assertFalse(read(oblique).isValid());
    }

    static Slice_Leaf leaf(File file) {
        // The plugin is run with a tab-separated argument string, and the leaf is built from the
        // first DcmDataObject stored under the given property key.
        ImagePlus imp = (ImagePlus) IJ.runPlugIn("DICOM_import", "\t-p.\\th_io_properties.txt\t" + file.getAbsolutePath());
        return new Slice_Leaf(((DcmDataObject[]) imp.getProperty("1.2.3.4711.5.2"))[0], file.getAbsolutePath());
    }

    @Test
    void leavesCompareByPositionInsideASeries() throws Exception {
        File dir = Sample_Series.folder();
        Slice_Leaf tra3 = leaf(new File(dir, "tra3.dcm")), tra4 = leaf(new File(dir, "tra4.dcm"));
        // As asserted here, compare returns 2 when the receiver lies before the argument in the
        // same series, 1 when it lies after, 0 at the same position, and -1 for a slice of another
        // series.
        assertEquals(2, tra3.compare(tra4));
        assertEquals(1, tra4.compare(tra3));
        assertEquals(0, tra3.compare(leaf(new File(dir, "tra3.dcm"))));
        assertEquals(-1, tra3.compare(leaf(new File(dir, "cor3.dcm"))));
        // sagittal slices run towards smaller x
        assertEquals(2, leaf(new File(dir, "sag3.dcm")).compare(leaf(new File(dir, "sag4.dcm"))));
    }
}
