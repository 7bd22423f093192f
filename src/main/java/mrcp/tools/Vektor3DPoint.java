package mrcp.tools;

/**
 * Die acht Eckpunkte eines Quaders, numeriert von 1 bis 8. getPoint liefert den gespeicherten
 * Punkt selbst, so dass Aenderungen an ihm den Quader bewegen.
 */
public class Vektor3DPoint {
    private Point3D[] Points = new Point3D[9];

    public Vektor3DPoint() {
    }

    public Vektor3DPoint(Point3D p1, Point3D p2, Point3D p3, Point3D p4, Point3D p5, Point3D p6, Point3D p7, Point3D p8) {
        Points = new Point3D[] {null, p1, p2, p3, p4, p5, p6, p7, p8};
    }

    public Point3D getPoint(int i) {
        return Points[i];
    }

    public void setPoint(int i, Point3D p) {
        Points[i] = p;
    }

    public Point3D add(Point3D a, Point3D b, Point3D c, Point3D d) {
        return a.VC_Add(b).VC_Add(c).VC_Add(d);
    }

    public Point3D sub(Point3D a, Point3D b) {
        return a.VC_Min(b);
    }
}
