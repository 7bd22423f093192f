package mrcp.graphics;

import mrcp.tools.Point3D;

/**
 * Begrenzungsquader aller Serien (BB) bzw. ihres gemeinsamen Gebietes (IB).
 */
public class Bounding_Cube extends Cube
{
  public Bounding_Cube(Point3D p1, Point3D p2, Point3D p3, Point3D p4, Point3D p5, Point3D p6, Point3D p7, Point3D p8, Point3D BP)
  {
    super(p1, p2, p3, p4, p5, p6, p7, p8, BP);
  }
}
