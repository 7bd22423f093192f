/*
 * Tests the static box state in Update_control. setSlices builds CubeArray, a stack of numslices
 * boxes, from Origin, width, heigth, depth, slicedist and Orientation, and the rotate and
 * translate calls then change that stack. Every field is static and shared, so each test starts
 * again from three transversal boxes. The last test checks Cube.calculateHidden on a unit cube.
 */
package mrcp.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import mrcp.tools.Global_Options;
import mrcp.tools.Point3D;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class Update_controlTest {

    static void assertPoint(float x, float y, float z, Point3D p) {
        assertEquals(x, p.getX(), 1e-3f);
        assertEquals(y, p.getY(), 1e-3f);
        assertEquals(z, p.getZ(), 1e-3f);
    }

    @BeforeEach
    void threeBoxes() {
        // These are static fields that other tests and the GUI change, so they are reset and
        // setSlices is rerun before every test.
        Update_control.Origin = new Point3D(-100, -100, 0);
        Update_control.width = 200;
        Update_control.heigth = 200;
        Update_control.depth = 4;
        Update_control.slicedist = 1;
        Update_control.numslices = 3;
        Update_control.Orientation = "Transversal";
        Update_control.setSlices();
    }

    @Test
    void setSlicesStacksTheBoxesAtTheirPitch() {
        assertEquals(3, Update_control.CubeArray.size());
        // The pitch is depth plus slicedist, 4 + 1 = 5, so box 2 starts at z 0 + 2·5 = 10 and ends
        // at 14.
        assertPoint(-100, -100, 10, Update_control.CubeArray.elementAt(2).getPoint(1));
        assertPoint(100, 100, 14, Update_control.CubeArray.elementAt(2).getPoint(8));
        assertEquals(133, Update_control.Cols);
        Update_control.Orientation = "Sagittal";
        Update_control.setSlices();
        assertPoint(-1, 0, 0, Update_control.SliceVec);
        // With SliceVec along -x, box 2 starts 10 mm below the origin's x, at -110, and its height
        // runs from z 0 down to -200.
        assertPoint(-110, 100, 0, Update_control.CubeArray.elementAt(2).getPoint(2));
        assertPoint(-110, -100, -200, Update_control.CubeArray.elementAt(2).getPoint(3));
    }

    @Test
    void rotationTurnsTheStackAboutItsCentre() {
        // A 90 degree turn about z maps the row vector (1, 0, 0) to (0, 1, 0) and the column
        // vector to (-1, 0, 0).
        Update_control.rotateZ(90);
        assertPoint(0, 1, 0, Update_control.RowVec);
        assertPoint(-1, 0, 0, Update_control.ColVec);
        // the middle box keeps its centre (0, 0, 7)
        Selection_Cube middle = Update_control.CubeArray.elementAt(1);
        // The middle box spans z 5..9, so its centre at (0, 0, 7) is the stack centre and stays
        // fixed under the turn.
        assertPoint(0, 0, 7, new Point3D(middle.getAverageX(), middle.getAverageY(), middle.getAverageZ()));
        Update_control.rotateZ(-90);
        assertPoint(1, 0, 0, Update_control.RowVec);
        Update_control.rotateX(90);
        assertPoint(0, 0, 1, Update_control.ColVec);
        assertPoint(0, -1, 0, Update_control.SliceVec);
        // The turn about x is made about the centre (0, 0, 7). The origin offset (-100, -100, -7)
        // turns to (-100, 7, -100), which puts the origin at (-100, 7, -93).
        assertPoint(-100, 7, -93, Update_control.Origin);
        assertEquals(200, Update_control.width, 1e-3f);
    }

    @Test
    void translateDepthKeepsTheSlicePitch() {
        // Depth grows from 4 to 6 while slicedist drops from 1 to -1, so the pitch stays 5. Each
        // box grows about its own centre: box 1 goes from 5..9 to 4..10, box 0 from 0..4 to -1..5.
        Update_control.translateDepth(2);
        assertEquals(6, Update_control.depth, 1e-4f);
        assertEquals(-1, Update_control.slicedist, 1e-4f);
        assertPoint(-100, -100, 4, Update_control.CubeArray.elementAt(1).getPoint(1));
        assertPoint(-100, -100, -1, Update_control.CubeArray.elementAt(0).getPoint(1));
    }

    @Test
    void theCornerFacingAwayFromTheViewerIsHidden() {
        Cube unit = new Cube(new Point3D(0, 0, 0), new Point3D(1, 0, 0), new Point3D(0, 1, 0), new Point3D(1, 1, 0),
                new Point3D(0, 0, 1), new Point3D(1, 0, 1), new Point3D(0, 1, 1), new Point3D(1, 1, 1), Global_Options.BP);
        // calculateHidden reports index 7 as the hidden corner of this unit cube for the viewing
        // direction in Global_Options.BP.
        assertEquals(7, unit.calculateHidden());
    }
}
