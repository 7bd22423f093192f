/*
 * Drives the main window gui end to end. It opens the sample folder into slicetree, a root with
 * one node per series and one leaf per slice, and checks the bounding box BB and the common box IB
 * in Update_control. It then covers the transversal view of a selected series, the box controls
 * found by their German button labels, the 3D overview in two projections, and resampling into an
 * ImageJ stack. The gui and Update_control are static and changed by several tests, and
 * ApproxMethod is reset before each test.
 */
package mrcp.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ij.ImagePlus;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import mrcp.Sample_Series;
import mrcp.ddd.Series_Node;
import mrcp.ddd.Slice_Leaf;
import mrcp.graphics.Update_control;
import mrcp.tools.Global_Options;
import mrcp.tools.Point3D;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class guiTest {
    static gui g;

    @BeforeAll
    static void open() throws Exception {
        g = new gui();
        g.openSeries(Sample_Series.folder());
    }

    @BeforeEach
    void defaults() {
        Global_Options.ApproxMethod = 0;
    }

    /**
     * Depth-first search for the first button with the given label text, or null if none has it.
     */
    static Component find(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) return child;
            Component found = child instanceof Container ? find((Container) child, text) : null;
            if (found != null) return found;
        }
        return null;
    }

    static void press(String text) {
        ((AbstractButton) find(g.getContentPane(), text)).doClick();
    }

    /**
     * The root's children are series nodes and their children hold Slice_Leaf user objects,
     * indexed from 0.
     */
    static Slice_Leaf leaf(int serie, int slice) {
        return (Slice_Leaf) ((DefaultMutableTreeNode) g.slicetree.root.getChildAt(serie).getChildAt(slice)).getUserObject();
    }

    /**
     * The size is set before painting so the panel lays out for w × h. The clip makes it draw the
     * whole area into the returned image.
     */
    static BufferedImage paint(javax.swing.JPanel panel, int w, int h) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = image.createGraphics();
        g2.setClip(0, 0, w, h);
        panel.setSize(w, h);
        panel.paint(g2);
        return image;
    }

    @Test
    void openingAFolderSortsTheSlicesIntoTheirSeries(@TempDir File other) throws Exception {
        File text = new File(other, "notes.txt");
        Files.writeString(text.toPath(), "no DICOM here");
        // A non-DICOM text file and a second opening of the same folder both leave the tree at the
        // three series asserted below.
        g.openSeries(text);
        // the same images a second time are not added again
        g.openSeries(Sample_Series.folder());
        assertEquals(3, g.slicetree.root.getChildCount());
        String[] names = {"Serie 1 tra", "Serie 2 sag", "Serie 3 cor"};
        for (int s = 0; s < 3; s++) {
            Series_Node sn = (Series_Node) ((DefaultMutableTreeNode) g.slicetree.root.getChildAt(s)).getUserObject();
            assertEquals(names[s], sn.name);
            assertEquals(Sample_Series.SLICES, g.slicetree.root.getChildAt(s).getChildCount());
            // Sum is 5, matching the 5 mm step between slice positions checked in the loop below.
            assertEquals(5f, sn.Sum, 1e-4f);
            assertEquals(1f, sn.Slice_Distant, 1e-4f);
            assertEquals(sn, g.Composite.jList_ser2.getModel().getElementAt(s));
        }
        for (int k = 0; k < Sample_Series.SLICES; k++) {
            assertEquals(5f * k, leaf(0, k).cube.ds.ImagePosition.getZ(), 1e-4f);
            // Sagittal positions run down from x 48 and coronal ones up from y -48, 5 mm per
            // slice.
            assertEquals(48 - 5f * k, leaf(1, k).cube.ds.ImagePosition.getX(), 1e-4f);
            assertEquals(-48 + 5f * k, leaf(2, k).cube.ds.ImagePosition.getY(), 1e-4f);
        }
        // The first pixel of transversal slice 0 (z 0..4) matches the ramp at its centre, z 2.
        assertEquals(Math.round(Sample_Series.value(-48, -48, 2)), leaf(0, 0).cube.ds.getPixel(0, 0));
        // The bounding box spans all three series, from x -48 up to z 96.
        assertEquals(-48f, Update_control.BB.getPoint(1).getX());
        assertEquals(96f, Update_control.BB.getPoint(8).getZ());
        // the common part: the sagittal slices start at x -46, the coronal end at y 46
        assertEquals(-46f, Update_control.IB.getPoint(1).getX(), 1e-4f);
        assertEquals(46f, Update_control.IB.getPoint(8).getY(), 1e-4f);
        assertEquals(94f, Update_control.IB.getPoint(8).getZ(), 1e-4f);
    }

    @Test
    void selectingASeriesShowsItInTheTransversalView() {
        DefaultMutableTreeNode root = g.slicetree.root;
        g.slicetree.setSelectionPath(new TreePath(new Object[] {root, root.getChildAt(0)}));
        assertEquals(1, g.slicetree.NumberOfSelectesSeries);
        BufferedImage view = paint(g.Ortho_T, 192, 192);
        assertNotNull(g.Ortho_T.im);
        // 96 mm fit unscaled in the middle of the view; the ramp grows with x and y
        int dark = view.getRGB(50, 50) & 0xff, bright = view.getRGB(140, 140) & 0xff;
        // The low byte is the blue channel, enough to compare grey levels of the ramp, which is
        // darker at smaller x and y.
        assertTrue(dark < bright, dark + " < " + bright);
        g.slicetree.clearSelection();
        assertEquals(0, g.slicetree.NumberOfSelectesSeries);
        // Clearing the selection drops the view's image.
        assertNull(g.Ortho_T.im);
    }

    @Test
    void theSelectionControlsChangeTheBoxes() {
        ((JComboBox<?>) find(g.getContentPane(), "Quader setzen").getParent().getComponent(0)).setSelectedItem("Coronar");
        ((JSpinner) find(g.getContentPane(), "Quader setzen").getParent().getComponent(1)).setValue(3);
        // The combo box and spinner are the first two siblings of the button, so the press builds
        // three coronal boxes with SliceVec along +y.
        press("Quader setzen");
        assertEquals(3, Update_control.CubeArray.size());
        assertEquals(1f, Update_control.SliceVec.getY());
        // The corner is kept as a reference: the move buttons change this same Point3D in place,
        // which the next assertions read.
        Point3D corner = Update_control.CubeArray.elementAt(2).getPoint(1);
        float x = corner.getX(), y = corner.getY();
        press("x +");
        assertEquals(x + gui.Step, corner.getX());
        press("y -");
        assertEquals(y - gui.Step, corner.getY());
        press("drehen y +");
        // One rotate press turns the row vector by RotateStep degrees about y, so its x part
        // becomes cos(RotateStep·RAD). The opposite press turns it back to 1.
        assertEquals(Math.cos(Global_Options.RotateStep * Global_Options.RAD), Update_control.RowVec.getX(), 1e-4);
        press("drehen y -");
        assertEquals(1f, Update_control.RowVec.getX(), 1e-4f);
        float width = Update_control.width, heigth = Update_control.heigth, depth = Update_control.depth;
        // Each size button changes its dimension by gui.Step.
        press("schmaler");
        assertEquals(width - gui.Step, Update_control.width, 1e-3f);
        press("h\u00f6her");
        assertEquals(heigth + gui.Step, Update_control.heigth, 1e-3f);
        press("dicker");
        assertEquals(depth + gui.Step, Update_control.depth, 1e-3f);
        press("n\u00e4chster Quader");
        press("n\u00e4chster Quader");
        press("n\u00e4chster Quader");
        // Three "next" presses stop at the last of the three boxes, index 2.
        assertEquals(2, Update_control.currentSlice);
        press("voriger Quader");
        assertEquals(1, Update_control.currentSlice);
        press("alle zeigen");
        assertTrue(Update_control.showAll);
    }

    @Test
    void theOverviewDrawsBoxesAndSlicesInTheChosenProjection() {
        // The default projection is checked for pixels in the bounding, current-box and
        // transversal colours anywhere in the image.
        BufferedImage kabinett = paint(g.View3D, 420, 420);
        boolean bounding = false, current = false, transversal = false;
        for (int x = 0; x < 420; x++)
            for (int y = 0; y < 420; y++) {
                int rgb = kabinett.getRGB(x, y) & 0xffffff;
                bounding |= rgb == (Global_Options.BoundingColor.getRGB() & 0xffffff);
                current |= rgb == (Global_Options.CurrentSliceColor.getRGB() & 0xffffff);
                transversal |= rgb == (Global_Options.TransversalColor.getRGB() & 0xffffff);
            }
        assertTrue(bounding && current && transversal);
        g.Projection.setSelectedIndex(1);
        BufferedImage parallel = paint(g.View3D, 420, 420);
        // Projection index 1 must give a different picture from the default.
        assertFalse(Arrays.equals(kabinett.getRGB(0, 0, 420, 420, null, 0, 420), parallel.getRGB(0, 0, 420, 420, null, 0, 420)));
    }

    @Test
    void resamplingGivesTheRampAlongTheBoxes() {
        // Two 60 mm boxes, 4 mm thick at a 5 mm pitch from z 45, are resampled into 40 × 40
        // images, so one pixel covers 1.5 mm.
        Update_control.Origin = new Point3D(-40, -40, 45);
        Update_control.width = 60;
        Update_control.heigth = 60;
        Update_control.depth = 4;
        Update_control.slicedist = 1;
        Update_control.numslices = 2;
        Update_control.Orientation = "Transversal";
        Update_control.setSlices();
        g.slicetree.setSelectionRow(0);
        Global_Options.ApproxMethod = 1;
        ImagePlus stack = g.resample();
        assertEquals(2, stack.getStackSize());
        assertEquals(40, stack.getWidth());
        assertEquals(40, stack.getHeight());
        // voxel (5, 30) of the second box has its centre at (-31.75, 5.75, 52)
        assertEquals(Sample_Series.value(-31.75f, 5.75f, 52), stack.getStack().getProcessor(2).get(5, 30), 2);

        g.slicetree.setSelectionRow(1);
        Global_Options.ApproxMethod = 3;
        // With tree row 1 selected and ApproxMethod 3, resample returns null instead of a stack.
        assertNull(g.resample());
    }
}
