/*
 * Checks that MathTools.solveLinEqu returns exact or least-squares solutions for overdetermined
 * systems, and null when the columns are dependent.
 */
package mrcp.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class MathToolsTest {

    @Test
    void solveLinEquFindsTheLeastSquaresSolutionOrNone() {
        // sub-cells 1, 2, 3, 4: row sums 3 and 7, column sums 4 and 6, then the cells themselves
        double[] b = {3, 7, 4, 6, 1, 2, 3, 4};
        assertArrayEquals(new double[] {1, 2, 3, 4}, MathTools.solveLinEqu(MathTools.Matrix2_2, b, 8, 4), 1e-9);
        // The equations x = 1 and x = 3 conflict, so the least-squares x is their mean, (1 + 3) /
        // 2 = 2.
        assertArrayEquals(new double[] {2}, MathTools.solveLinEqu(new double[][] {{1}, {1}}, new double[] {1, 3}, 2, 1), 1e-9);
        // The second column is twice the first, so no unique solution exists.
        assertNull(MathTools.solveLinEqu(new double[][] {{1, 2}, {2, 4}, {3, 6}}, new double[] {1, 2, 3}, 3, 2));
    }
}
