/*
 * Holds program-wide mutable static settings: colours, projection codes, viewing angles,
 * interpolation and integration choices, and weighting between slice orientation groups. Factors
 * and PairFactors are 3x3 tables that only setMatrixFactors and setFactors fill. The two getters
 * look them up through each slice's orientation group. Diagonal cells are never set, so the
 * getters return 0 for two slices in the same group, and also for any pair read before the
 * matching setter runs.
 */
package mrcp.tools;

import java.awt.Color;

import mrcp.dd.Dicom_Slice;

//statische Optionen
public class Global_Options {
    public static boolean Directorytest = true;

    public static boolean drawNumbers = false;
    public static final float RAD = 0.01745333f; //2pi/360
    /**
     * Projection codes passed to setProjection; the transversal panel uses P_Parallel_Tra2.
     */
    public static final byte P_Kabinett = 0;
    public static final byte P_Parallel_Sag = 2;
    public static final byte P_Parallel_Tra = 1;
    public static final byte P_Parallel_Cor = 3;
    public static final byte P_Parallel_Tra2 = 4;
    public static final byte P_Parallel_Sag2 = 5;
    public static final byte P_Parallel_Cor2 = 6;

    public static float scale = .6f;
    public static float RotateStep = 5f;


    public static Color GlobalCubeColor = Color.black;
    public static Color BoundingColor = Color.green;
    public static Color IntersectionColor = Color.cyan;
    public static Color SelectionColor = Color.magenta;
    public static Color Channel_one = Color.gray;
    public static Color Channel_two = Color.yellow;

    public static float MRT_Max_X = 250;
    public static float MRT_Max_Y = 250;
    public static float MRT_Max_Z = 250;

    public static float MRT_Min_X = -250;
    public static float MRT_Min_Y = -250;
    public static float MRT_Min_Z = -250;



    public static float Alpha = 135f;
    public static float Beta = 63.43f;


    /**
     * Computed once at class load, so later changes to Alpha or Beta do not update BPX, BPY, BPZ
     * or BP. With Beta 63.43 (tan about 2) and Alpha 135, BPX is about -0.354 and BPY about 0.354.
     */
    public static float BPX = (float) (1 / Math.tan(Global_Options.Beta * Global_Options.RAD) * Math.cos(Global_Options.Alpha * Global_Options.RAD));
    public static float BPY = (float) (1 / Math.tan(Global_Options.Beta * Global_Options.RAD) * Math.sin(Global_Options.Alpha * Global_Options.RAD));
    /**
     * Completes a unit vector, about 0.866 for the defaults. This needs BPX*BPX + BPY*BPY to be at
     * most 1, otherwise the result is NaN.
     */
    public static float BPZ = (float) Math.sqrt(1 - (BPX * BPX + BPY * BPY));
    /**
     * A point 5000 units against that direction, about (1768, -1768, -4330) for the defaults.
     */
    public static Point3D BP = new Point3D(-5000 * BPX, -5000 * BPY, -5000 * BPZ);

    public static boolean showHiddenLines = true;
    public static int Interpolationmodel = 2;
    /**
     * Default Interpolationmodel 2 selects "Tri-Linear".
     */
    public static String[] IString = {"Nearest Neighbour", "Bi-Linear", "Tri-Linear", "Bi-Lagrange",
            "Tri-Langrange", "Bi-Kubic", "Tri-Kubic", "Multi_Kubic"};
    public static int NumberOfPoints = 3;
    public static int NumberOfPoints_Kubic = 4;

    public static Color TransversalColor = Color.blue;
    public static Color SagittalColor = Color.black;
    public static Color CoronarColor = Color.magenta;
    public static Color CurrentSliceColor = Color.orange;

    public static int Integration_Number = 1;

    public static int MaxNumberOfSeries = 10;

    public static int ApproxMethod = 0;
    public static String[] ApproxString = {"add", "average", "sums", "linear equtations"};
    public static int IntegrationMethod = 0;
    public static String[] IntegrationString = {"add", "average", "sums", "linear equtations"};

    public static int Matrix_Resolution = 3;
    public static float eps = 0.005f;
    public static int NumberOfPairs = 45;
    public static float[][] Factors = new float[3][3];
    public static float[][] PairFactors = new float[3][3];

    public static float Matrix_Factor_TC = 0.5f;
    public static float Matrix_Factor_TS = 0.5f;
    public static float Matrix_Factor_CS = 0.5f;
    public static float Matrix_TC = 1.0f;
    public static float Matrix_TS = 1.0f;
    public static float Matrix_CS = 1.0f;

    /**
     * Splits each weight between the two directions of a pair so they sum to 1. For example,
     * Matrix_Factor_TS = 0.7 gives Factors[0][1] = 0.7 and Factors[1][0] = 0.3.
     */
    public static void setMatrixFactors() {
        Factors[0][1] = Matrix_Factor_TS;
        Factors[1][0] = 1 - Matrix_Factor_TS;
        Factors[0][2] = Matrix_Factor_TC;
        Factors[2][0] = 1 - Matrix_Factor_TC;
        Factors[2][1] = Matrix_Factor_CS;
        Factors[1][2] = 1 - Matrix_Factor_CS;
    }

    /**
     * Fills the table symmetrically, so getFactors returns the same value whatever the argument
     * order.
     */
    public static void setFactors() {
        PairFactors[0][1] = Matrix_TS;
        PairFactors[1][0] = Matrix_TS;
        PairFactors[0][2] = Matrix_TC;
        PairFactors[2][0] = Matrix_TC;
        PairFactors[2][1] = Matrix_CS;
        PairFactors[1][2] = Matrix_CS;

    }

    /**
     * Orientations 1-3, 4-6 and 7-9 map to groups 0, 1 and 2 (0 and -1 also map to 0). Values of
     * 10 or more throw ArrayIndexOutOfBoundsException. Argument order matters because this table
     * is not symmetric.
     */
    public static float getMatrixFactors(Dicom_Slice ds1, Dicom_Slice ds2) {

        int a = (ds1.getOrientation() - 1) / 3;
        int b = (ds2.getOrientation() - 1) / 3;

        return Factors[a][b];
    }

    public static float getFactors(Dicom_Slice ds1, Dicom_Slice ds2) {
        int a = (ds1.getOrientation() - 1) / 3;
        int b = (ds2.getOrientation() - 1) / 3;
        return PairFactors[a][b];
    }

    public static float Factor_impRows = 1.0f;

    public static float Factor_eq_TC = 1.0f;
    public static float Factor_eq_TS = 1.0f;
    public static float Factor_eq_CS = 1.0f;

    public static boolean TC_S = false;
    public static boolean TS_C = true;
    public static boolean SC_T = false;
}
