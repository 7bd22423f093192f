/*
 * Drives the composite panel of the main window. The sample series are opened and three boxes are
 * set once for every test. Series 0 goes in the first list and series 1 in the second, and Draw
 * resamples both into pix1, pix2, i1 and i2 on a separate thread that the setup polls. The tests
 * share the static gui and the Update_control state: the up test undoes its move with down, and
 * the options test sets the Global_Options defaults itself.
 */
package mrcp.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;

import javax.swing.JButton;
import javax.swing.JSlider;
import javax.swing.tree.DefaultMutableTreeNode;

import mrcp.Sample_Series;
import mrcp.dd.Dicom_Slice;
import mrcp.ddd.Slice_Leaf;
import mrcp.graphics.Update_control;
import mrcp.tools.Global_Options;
import mrcp.tools.Point3D;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JPanel_CompositeTest {
    static gui g;

    @BeforeAll
    static void drawn() throws Exception {
        g = new gui();
        g.openSeries(Sample_Series.folder());
        Update_control.numslices = 3;
        Update_control.setSlices();
        // a slider moved before the first Draw has no pictures to show yet
        ((JSlider) find(g.Composite, "Bright1")).setValue(10);
        assertNull(g.Composite.control.i1);
        g.Composite.jList1.setSelectedIndex(0);
        g.Composite.jList_ser2.setSelectedIndex(1);
        // The loop below waits up to 600 × 100 ms for i2; the tests assume the resampling finished
        // in that time.
        press("Draw");
        // construct() runs on a thread of its own
        for (int i = 0; i < 600 && g.Composite.control.i2 == null; i++) Thread.sleep(100);
    }

    /**
     * Depth-first search that returns the first button whose action command, or the first slider
     * whose component name, matches. It returns null when nothing matches.
     */
    static Component find(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (child instanceof JButton && name.equals(((JButton) child).getActionCommand())) return child;
            if (child instanceof JSlider && name.equals(child.getName())) return child;
            Component found = child instanceof Container ? find((Container) child, name) : null;
            if (found != null) return found;
        }
        return null;
    }

    // slice 4 of the sagittal series, the second in the list
    static Dicom_Slice slice() {
        // Root child 1 is the second series, and its child 4 is the fifth slice. The Dicom_Slice
        // is reached through the leaf's cube.
        return ((Slice_Leaf) ((DefaultMutableTreeNode) g.slicetree.root.getChildAt(1).getChildAt(4)).getUserObject()).cube.ds;
    }

    static void press(String command) {
        ((JButton) find(g.Composite, command)).doClick();
    }

    @Test
    void drawResamplesBothSeriesAlongTheBoxes() {
        // pix1 holds one array per box, three here, and each pix2 array covers the box's Rows·Cols
        // raster.
        assertEquals(3, g.Composite.control.pix1.length);
        assertEquals(Update_control.Rows * Update_control.Cols, g.Composite.control.pix2[0].length);
        assertEquals(Update_control.Cols, g.Composite.control.i1.getWidth(null));
    }

    @Test
    void upMovesTheSecondSeriesAlongTheColumns() {
        g.Composite.Picture.setSize(300, 300);
        // Painting into an off-screen image sets Picture.wid, which the move step below depends
        // on.
        g.Composite.Picture.paint(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB).createGraphics());
        // The step of one up press is the painted width divided by the box width in mm.
        float factor = g.Composite.Picture.wid / Update_control.width;
        assertTrue(factor > 0);
        Point3D position = slice().ImagePosition;
        float y = position.getY(), z = position.getZ();
        // up shifts the second series' slice and the bounding box by one step towards -y, leaves z
        // alone, and down undoes it, which restores the shared state.
        press("up");
        assertEquals(y - factor, slice().ImagePosition.getY(), 1e-4f);
        assertEquals(z, slice().ImagePosition.getZ(), 1e-4f);
        assertEquals(-48 - factor, Update_control.BB.getPoint(1).getY(), 1e-4f);
        press("down");
        assertEquals(y, slice().ImagePosition.getY(), 1e-4f);
    }

    @Test
    void theSliceButtonsStepThroughTheBoxes() {
        Update_control.currentSlice = 0;
        // At box 0, sll stays at 0, and with three boxes three slr presses stop at 2. Each step
        // shows a new image i1.
        press("sll");
        assertEquals(0, Update_control.currentSlice);
        Image first = g.Composite.control.i1;
        press("slr");
        press("slr");
        press("slr");
        assertEquals(2, Update_control.currentSlice);
        assertNotSame(first, g.Composite.control.i1);
    }

    @Test
    void aContrastSliderChangesTheColourTable() {
        IndexColorModel before = (IndexColorModel) g.Composite.control.cModel1;
        ((JSlider) find(g.Composite, "Contrast1")).setValue(40);
        assertEquals(2f, g.Composite.control.Contrast1);
        IndexColorModel after = (IndexColorModel) g.Composite.control.cModel1;
        assertTrue(after.getRed(100) > before.getRed(100));
    }

    @Test
    void onlyOkTakesTheOptions() {
        // The options are static and shared with other tests, so they are set to known values
        // before the dialog reads them.
        Global_Options.Interpolationmodel = 2;
        Global_Options.ApproxMethod = 0;
        Global_Options.IntegrationMethod = 0;
        Optionen_Dialog d = new Optionen_Dialog(g);
        d.choice_Interpolation.setSelectedIndex(5);
        d.choice_Approximation.setSelectedIndex(1);
        d.choice_Integration.setSelectedIndex(2);
        // button2 closes the dialog without taking the chosen options.
        d.button2.doClick();
        assertEquals(2, Global_Options.Interpolationmodel);
        d = new Optionen_Dialog(g);
        d.choice_Interpolation.setSelectedIndex(5);
        // Closing the window also discards the choices and disposes the dialog.
        d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
        assertEquals(2, Global_Options.Interpolationmodel);
        assertFalse(d.isDisplayable());
        d = new Optionen_Dialog(g);
        d.choice_Interpolation.setSelectedIndex(5);
        d.choice_Approximation.setSelectedIndex(1);
        d.choice_Integration.setSelectedIndex(2);
        // Only button1 copies all three choices into Global_Options.
        d.button1.doClick();
        assertEquals(5, Global_Options.Interpolationmodel);
        assertEquals(1, Global_Options.ApproxMethod);
        assertEquals(2, Global_Options.IntegrationMethod);
    }
}
