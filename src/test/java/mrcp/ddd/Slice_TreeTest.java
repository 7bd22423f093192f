package mrcp.ddd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import mrcp.Sample_Series;
import mrcp.dd.Dicom_Slice;
import mrcp.gui.gui;
import mrcp.tools.Global_Options;
import mrcp.tools.MathTools;
import mrcp.tools.Point3D;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Values of the sample phantom through Slice_Tree, the series loaded as the main window loads
 * them: series 0 is transversal, 1 sagittal, 2 coronal.
 */
class Slice_TreeTest {
    static Slice_Tree tree;
    static float volume;

    @BeforeAll
    static void open() throws Exception {
        gui g = new gui();
        g.openSeries(Sample_Series.folder());
        tree = g.slicetree;
        volume = tree.getFirstSlice(0).Voxelvolume;
    }

    @BeforeEach
    void defaults() {
        Global_Options.Interpolationmodel = 2;
        Global_Options.ApproxMethod = 0;
        Global_Options.IntegrationMethod = 0;
    }

    // the phantom at the pixel that nearest neighbour takes
    static float snap(float v) {
        float step = Sample_Series.N * Sample_Series.SPACING / (Sample_Series.N - 1);
        return -48 + Math.round((v + 48) / step) * step;
    }

    @Test
    void eachInterpolationModelFollowsTheRamp() {
        tree.setSelectedSeries(new int[] {0});
        // slice 9 of the transversal series lies at z 45 to 49, its centre at 47
        float x = 3.3f, y = -7.1f, z = 48.2f;
        for (int model = 0; model <= 7; model++) {
            Global_Options.Interpolationmodel = model;
            boolean acrossSlices = model == 2 || model == 4 || model >= 6;
            float expected = model == 0 ? Sample_Series.value(snap(x), snap(y), 47f)
                    : Sample_Series.value(x, y, acrossSlices ? z : 47f);
            assertEquals(expected, tree.getFunktionValue(x, y, z) * volume, 0.6f, "model " + model);
        }
        // along x in a sagittal series the slices are crossed too
        tree.setSelectedSeries(new int[] {1});
        Global_Options.Interpolationmodel = 7;
        assertEquals(Sample_Series.value(-1.4f, y, 50.3f), tree.getFunktionValue(-1.4f, y, 50.3f) * volume, 0.6f);
    }

    @Test
    void approximationMethodsCombineTheSeries() {
        tree.setSelectedSeries(new int[] {0, 1, 2});
        Global_Options.Interpolationmodel = 1;
        // in the middle of a slice of every series: z 47 (45..49), x 11 (13..9), y 4 (2..6)
        float x = 11f, y = 4f, z = 47f;
        float f = Sample_Series.value(x, y, z) / volume;
        Global_Options.ApproxMethod = 0;
        assertEquals(3 * f, tree.getFunktionValue(x, y, z), 0.3f);
        Global_Options.ApproxMethod = 1;
        assertEquals(f, tree.getFunktionValue(x, y, z), 0.1f);
        Global_Options.ApproxMethod = 2;
        assertEquals(f, tree.getFunktionValue(x, y, z), 0.5f);
        // one pair (transversal, sagittal) solved with the coronal sub-cells, each cell 4/3 x 4/3 x 1
        Global_Options.ApproxMethod = 3;
        assertEquals(f * 16f / 9f, tree.getFunktionValue(x, y, z), 0.5f);
        // in the gap between two transversal slices methods 2 and 3 fall back to the mean
        Global_Options.ApproxMethod = 1;
        float mean = tree.getFunktionValue(x, y, 49.5f);
        Global_Options.ApproxMethod = 3;
        assertEquals(mean, tree.getFunktionValue(x, y, 49.5f));
        Global_Options.ApproxMethod = 2;
        assertEquals(mean, tree.getFunktionValue(x, y, 49.5f));
        // on the far face of transversal slice 8 (z 40 to 44) they fall back to the mean too
        Global_Options.ApproxMethod = 1;
        mean = tree.getFunktionValue(x, y, 44f);
        Global_Options.ApproxMethod = 2;
        assertEquals(mean, tree.getFunktionValue(x, y, 44f));
        Global_Options.ApproxMethod = 3;
        assertEquals(mean, tree.getFunktionValue(x, y, 44f));
        // method 3 needs three series, else the mean
        tree.setSelectedSeries(new int[] {0, 1});
        Global_Options.ApproxMethod = 3;
        assertEquals(f, tree.getFunktionValue(x, y, z), 0.1f);
    }

    @Test
    void methodsTwoAndThreeTakeTheMeanWhereTheyDoNotApply(@TempDir File dir) throws Exception {
        gui g = new gui();
        // a slice each: transversal z 0..4, sagittal x 48..44, coronal y -48..-44 ending at x 46,
        // a second transversal z 2..6
        float[][] pos = {{-48, -48, 0}, {48, -48, 96}, {-50, -48, 96}, {-48, -48, 2}};
        float[][] orient = {{1, 0, 0, 0, 1, 0}, {0, 1, 0, 0, 0, -1}, {1, 0, 0, 0, 0, -1}, {1, 0, 0, 0, 1, 0}};
        for (int s = 0; s < 4; s++) {
            File f = new File(dir, s + ".dcm");
            Sample_Series.series(f, s + 1, "s" + s, 1, pos[s], orient[s]);
            g.openSeries(f);
        }
        Slice_Tree t = g.slicetree;
        Global_Options.Interpolationmodel = 1;
        // the sub-cells of the sagittal slice reach past the coronal series' edge
        t.setSelectedSeries(new int[] {0, 1, 2});
        Global_Options.ApproxMethod = 1;
        float mean = t.getFunktionValue(45, -46, 2);
        Global_Options.ApproxMethod = 3;
        assertEquals(mean, t.getFunktionValue(45, -46, 2));
        // two transversal series form no pair
        t.setSelectedSeries(new int[] {0, 3});
        Global_Options.ApproxMethod = 1;
        mean = t.getFunktionValue(45, -46, 3);
        Global_Options.ApproxMethod = 2;
        assertEquals(mean, t.getFunktionValue(45, -46, 3));
    }

    @Test
    void eachIntegrationMethodIntegratesTheRamp() {
        tree.setSelectedSeries(new int[] {0});
        Global_Options.Interpolationmodel = 2;
        Global_Options.ApproxMethod = 1;
        Point3D o = new Point3D(0, 0, 46);
        Point3D xv = new Point3D(1, 0, 0), yv = new Point3D(0, 1, 0), zv = new Point3D(0, 0, 1);
        // the mean of the ramp over the box 3 x 2 x 1 is its value at the centre
        float mean = Sample_Series.value(1.5f, 1f, 46.5f) / volume * 6f;
        for (int method = 0; method <= 3; method++) {
            Global_Options.IntegrationMethod = method;
            float expected = method == 1 ? Sample_Series.value(3f, 2f, 47f) / volume * 6f : mean;
            assertEquals(expected, tree.getIntegral(o, 3f, 2f, 1f, xv, yv, zv), 0.5f, "method " + method);
            assertEquals(expected, tree.getIntegral(o, 3f, 2f, 1f, xv, yv, zv, 0), 0.5f, "method " + method + " of one series");
        }
        Global_Options.IntegrationMethod = 9;
        assertEquals(0f, tree.getIntegral(o, 3f, 2f, 1f, xv, yv, zv));
    }

    @Test
    void aPointOutsideTheSeriesHasNoValue() {
        tree.setSelectedSeries(new int[] {0});
        assertEquals(-1, tree.calc_SliceNumber(0, 0, 120, 0));
        assertEquals(-1, tree.calc_SliceNumber(70, 0, 40, 0));
        assertEquals(0f, tree.getFunktionValue(0, 0, 120));
    }
}
