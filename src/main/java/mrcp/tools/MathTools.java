package mrcp.tools;

/**
 * Numerische Hilfsfunktionen: Interpolation, Schnitte von Ebenen und Geraden und die
 * Gleichungssysteme der Approximationsmethode 3.
 */
public class MathTools {

    public static Point3D Nullvector = new Point3D(0, 0, 0);

    /**
     * Unbekannte x[i1*R + i2] sind die R x R Teilzellen. Zeile i < R: Summe ueber i2 von
     * x[i*R + i2], Zeile R + i: Summe ueber i1 von x[i1*R + i], Zeile 2R + i1*R + i2: die
     * Teilzelle selbst.
     */
    public static double[][] Matrix3_3 = getMatrix(3);
    public static double[][] Matrix2_2 = getMatrix(2);

    private static double[][] getMatrix(int R) {
        double[][] M = new double[2 * R + R * R][R * R];
        for (int i1 = 0; i1 < R; i1++)
            for (int i2 = 0; i2 < R; i2++) {
                M[i1][i1 * R + i2] = 1;
                M[R + i2][i1 * R + i2] = 1;
                M[2 * R + i1 * R + i2][i1 * R + i2] = 1;
            }
        return M;
    }

    public static boolean equal(float a, float b, float eps) {
        return Math.abs(a - b) <= eps;
    }

    public static int floor(float f) {
        return (int) Math.floor(f);
    }

    // lineare Interpolation zwischen a und b
    public static float LI2(float a, float b, float t) {
        return a + t * (b - a);
    }

    private static float[] toFloat(int[] v) {
        float[] f = new float[v.length];
        for (int i = 0; i < v.length; i++) f[i] = v[i];
        return f;
    }

    public static float Lagrange(int[] v, float t) {
        return Lagrange(toFloat(v), t);
    }

    /**
     * Polynom durch die Stuetzstellen (i, v[i]), ausgewertet an t.
     */
    public static float Lagrange(float[] v, float t) {
        float sum = 0f;
        for (int i = 0; i < v.length; i++) {
            float l = 1f;
            for (int j = 0; j < v.length; j++)
                if (j != i) l *= (t - j) / (i - j);
            sum += v[i] * l;
        }
        return sum;
    }

    public static float KubicSpline(int[] v, float h, float t) {
        return KubicSpline2(4, h, toFloat(v), t + 1f);
    }

    /**
     * Natuerlicher kubischer Spline durch 4 Stuetzstellen im Abstand h, an t*h hinter Stelle 1.
     */
    public static float KubicSpline(float[] v, float h, float t) {
        return KubicSpline2(4, h, v, t + 1f);
    }

    public static float KubicSpline2(int n, float h, int[] v, float t) {
        return KubicSpline2(n, h, toFloat(v), t);
    }

    /**
     * Natuerlicher kubischer Spline durch n Stuetzstellen im Abstand h, an t*h hinter Stelle 0.
     */
    public static float KubicSpline2(int n, float h, float[] v, float t) {
        // zweite Ableitungen M[i], M[0] = M[n-1] = 0, aus dem tridiagonalen System
        double[] M = new double[n], c = new double[n], d = new double[n];
        for (int i = 1; i < n - 1; i++) {
            double r = 6 * (v[i + 1] - 2 * v[i] + v[i - 1]) / (h * h);
            double m = 4 - c[i - 1];
            c[i] = 1 / m;
            d[i] = (r - d[i - 1]) / m;
        }
        for (int i = n - 2; i > 0; i--) M[i] = d[i] - c[i] * M[i + 1];
        int k = Math.max(0, Math.min(n - 2, floor(t)));
        double a = (k + 1 - t) * h, b = (t - k) * h;
        return (float) ((M[k] * a * a * a + M[k + 1] * b * b * b) / (6 * h)
                + (v[k] / h - M[k] * h / 6) * a + (v[k + 1] / h - M[k + 1] * h / 6) * b);
    }

    /**
     * Simpson-Gewicht des Knotens i bei 2n Intervallen.
     */
    public static float getWeigth(int i, int n) {
        if (i == 0 || i == 2 * n) return 1f;
        return (i % 2 == 1) ? 4f : 2f;
    }

    /**
     * Schnittgerade der Ebene durch P1 mit Normale N1 und der Ebene durch P2, aufgespannt von U
     * und V. Ein Punkt der Geraden wird nach origin, ihre Richtung nach dir geschrieben.
     */
    public static void calcIntersection_PP(Point3D P1, Point3D N1, Point3D P2, Point3D U, Point3D V,
                                           Point3D origin, Point3D dir) {
        dir.set(N1.VC_Mult(U.VC_Mult(V)));
        float dist = N1.VC_SK_Mult(P1.VC_Min(P2));
        float nu = N1.VC_SK_Mult(U), nv = N1.VC_SK_Mult(V);
        if (Math.abs(nu) >= Math.abs(nv)) origin.set(P2.VC_Add(U.Sk_Mult(dist / nu)));
        else origin.set(P2.VC_Add(V.Sk_Mult(dist / nv)));
    }

    /**
     * Schnittpunkt der Geraden o + t d mit der Ebene durch P mit Normale N.
     */
    public static Point3D calcIntersection_GP(Point3D o, Point3D d, Point3D P, Point3D N) {
        float t = N.VC_SK_Mult(P.VC_Min(o)) / N.VC_SK_Mult(d);
        return o.VC_Add(d.Sk_Mult(t));
    }

    public static void copyMatrix(double[][] src, double[][] dst) {
        for (int i = 0; i < src.length; i++)
            for (int j = 0; j < src[i].length; j++) dst[i][j] = src[i][j];
    }

    /**
     * Loesung im Sinne der kleinsten Quadrate ueber die Normalgleichungen, null wenn sie singulaer
     * sind.
     */
    public static double[] solveLinEqu(double[][] M, double[] b, int rows, int cols) {
        double[][] A = new double[cols][cols + 1];
        for (int i = 0; i < cols; i++)
            for (int r = 0; r < rows; r++) {
                for (int j = 0; j < cols; j++) A[i][j] += M[r][i] * M[r][j];
                A[i][cols] += M[r][i] * b[r];
            }
        for (int p = 0; p < cols; p++) {
            int max = p;
            for (int i = p + 1; i < cols; i++) if (Math.abs(A[i][p]) > Math.abs(A[max][p])) max = i;
            if (Math.abs(A[max][p]) < 1e-9) return null;
            double[] t = A[p]; A[p] = A[max]; A[max] = t;
            for (int i = 0; i < cols; i++) {
                if (i == p) continue;
                double f = A[i][p] / A[p][p];
                for (int j = p; j <= cols; j++) A[i][j] -= f * A[p][j];
            }
        }
        double[] x = new double[cols];
        for (int i = 0; i < cols; i++) x[i] = A[i][cols] / A[i][i];
        return x;
    }
}
