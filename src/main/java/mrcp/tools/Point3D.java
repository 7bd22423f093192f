/*
 * Float point and vector arithmetic in space. Rotations take angles in degrees and turn them into
 * radians with Global_Options.RAD. equal compares with the tolerance Global_Options.eps.
 */
package mrcp.tools;

/**
 * Punkt bzw. Vektor im Raum. Methoden mit VC_ oder Sk_ liefern einen neuen Punkt, set, VC_Add2,
 * norm, translate und rotate aendern diesen Punkt selbst.
 */
public class Point3D {
    float x, y, z;

    public Point3D(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public void set(Point3D p) {
        x = p.x;
        y = p.y;
        z = p.z;
    }

    public Point3D VC_Add(Point3D p) {
        return new Point3D(x + p.x, y + p.y, z + p.z);
    }

    /**
     * In-place counterpart of VC_Add.
     */
    public void VC_Add2(Point3D p) {
        translate(p);
    }

    public Point3D VC_Min(Point3D p) {
        return new Point3D(x - p.x, y - p.y, z - p.z);
    }

    public Point3D Sk_Mult(float f) {
        return new Point3D(x * f, y * f, z * f);
    }

    /**
     * Kreuzprodukt this x p: (1,0,0) x (0,1,0) = (0,0,1).
     */
    public Point3D VC_Mult(Point3D p) {
        // Components follow the right-hand rule, e.g. (0,1,0) x (0,0,1) = (1,0,0).
        return new Point3D(y * p.z - z * p.y, z * p.x - x * p.z, x * p.y - y * p.x);
    }

    /**
     * Skalarprodukt.
     */
    public float VC_SK_Mult(Point3D p) {
        return x * p.x + y * p.y + z * p.z;
    }

    public float Length() {
        return (float) Math.sqrt(VC_SK_Mult(this));
    }

    /**
     * A zero vector divides 0 by 0, so its coordinates become NaN.
     */
    public void norm() {
        float l = Length();
        x /= l;
        y /= l;
        z /= l;
    }

    public void translate(float dx, float dy, float dz) {
        x += dx;
        y += dy;
        z += dz;
    }

    public void translate(Point3D p) {
        translate(p.x, p.y, p.z);
    }

    // Drehungen um die Achse durch den Nullpunkt, Winkel in Grad
    public void rotateX(float Grad) {
        float c = (float) Math.cos(Grad * Global_Options.RAD), s = (float) Math.sin(Grad * Global_Options.RAD);
        // The new y goes into a temporary because z still needs the old y; at 90 degrees (0,1,0)
        // turns into about (0,0,1).
        float ny = y * c - z * s;
        z = y * s + z * c;
        y = ny;
    }

    public void rotateY(float Grad) {
        float c = (float) Math.cos(Grad * Global_Options.RAD), s = (float) Math.sin(Grad * Global_Options.RAD);
        // At 90 degrees (0,0,1) turns into about (1,0,0). The temporary keeps the old x for the
        // new z.
        float nx = x * c + z * s;
        z = -x * s + z * c;
        x = nx;
    }

    public void rotateZ(float Grad) {
        float c = (float) Math.cos(Grad * Global_Options.RAD), s = (float) Math.sin(Grad * Global_Options.RAD);
        // At 90 degrees (1,0,0) turns into about (0,1,0).
        float nx = x * c - y * s;
        y = x * s + y * c;
        x = nx;
    }

    /**
     * Gleich, wenn jede Koordinate um hoechstens Global_Options.eps abweicht.
     */
    public boolean equal(Point3D p) {
        // The tolerance is checked per coordinate, so two points can each equal a third point
        // without equalling each other.
        return MathTools.equal(x, p.x, Global_Options.eps) && MathTools.equal(y, p.y, Global_Options.eps)
                && MathTools.equal(z, p.z, Global_Options.eps);
    }
}
