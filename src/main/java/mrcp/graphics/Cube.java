/*
 * Projects an eight-cornered box held by the Vektor3DPoint base onto the screen and draws its
 * twelve edges with Java2D. drawCube drives the work. For the P_Kabinett projection it first runs
 * calculateHidden, which uses the reference point BP to pick one corner whose edges count as
 * hidden. calculate2DPoints then fills the shared Points array from the corners, zoom and offsets,
 * and the edges are stroked from that array. Projection_Type, set through setProjection, picks the
 * mapping, and setCorrectionFactor scales the second axis of the three ...2 variants.
 */
package mrcp.graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;

import mrcp.tools.Global_Options;
import mrcp.tools.Point3D;
import mrcp.tools.Vektor3DPoint;

public class Cube extends Vektor3DPoint
{

  String filename = null;

  /**
   * Indexed by corner numbers 1 to 8, so slot 0 is never used; true marks a corner not yet found
   * on a face turned toward BP.
   */
  private boolean HiddenPoints[] = new boolean[9];
  /**
   * Screen positions of the corners, addressed by corner number minus one; set2DPoint mutates
   * these Point objects in place, so both constructors must fill the array first.
   */
  Point[] Points = new Point[8];
  /**
   * Corner whose edges drawCube treats as hidden; every parallel branch sets it to -1, so all
   * edges are drawn solid there.
   */
  int HiddenPoint;
  /**
   * Holds only z times zoom of the last corner projected in the P_Kabinett branch.
   */
  float depth;
  Color color;
  Point3D BP;
  Point3D Mid;

  byte Projection_Type = 0;
  /**
   * The default of 1 leaves the second axis of the ...2 projections unscaled, so a y of 40 stays
   * 40 at any zoom.
   */
  private float factorY = 1;

  public Cube(Point3D p1, Point3D p2, Point3D p3, Point3D p4, Point3D p5, Point3D p6, Point3D p7, Point3D p8, Point3D BP)
  {
    super(p1, p2, p3, p4, p5, p6, p7, p8);

    for (int i = 0; i <= 7; i++)
    {
      Points[i] = new Point(0, 0);
    }

    this.BP = BP;
  }

  public Cube(Point3D BP)
  {
    super(new Point3D(0, 0, 0),
          new Point3D(0, 0, 0),
          new Point3D(0, 0, 0),
          new Point3D(0, 0, 0),
          new Point3D(0, 0, 0),
          new Point3D(0, 0, 0),
          new Point3D(0, 0, 0),
          new Point3D(0, 0, 0));

    for (int i = 0; i <= 7; i++)
    {
      Points[i] = new Point(0, 0);
    }

    this.BP = BP;
  }


  public void setColor(Color c)
  {
    this.color = c;
  }


    public void setProjection(byte pt)
  {
    Projection_Type = pt;
  }


  /**
   * Sums the four front and the four back corners, then multiplies by 0.125 to divide by eight,
   * giving the centroid, which is also kept in Mid; for corners spanning (0,0,0) to (2,2,2) each
   * axis sums to 8 and the mean is 1.
   */
  public Point3D getMid()
  {
    Point3D ff = add(getPoint(1), getPoint(2), getPoint(3), getPoint(4));
    Point3D fb = add(getPoint(5), getPoint(6), getPoint(7), getPoint(8));

    Mid = ff.VC_Add(fb).Sk_Mult(0.125f);
    return Mid;
  }

  /**
   * Math.round yields an int, the float offset is added and the cast truncates, so an x of 3.6
   * with xc 10.5 gives 4 + 10.5 = 14.5 and then 14; the argument order puts yc before xc.
   */
  private void set2DPoint(int Number, float x, float y, float yc, float xc)
  {
    Points[Number - 1].x = (int) (Math.round(x) + xc);
    Points[Number - 1].y = (int) (Math.round(y) + yc);
  }

  protected Point get2dPoint(int Number)
  {
    return Points[Number - 1];
  }

  protected int get2dPointX(int Number)
  {
    return Points[Number - 1].x;
  }

  protected int get2dPointY(int Number)
  {
    return Points[Number - 1].y;
  }


  /**
   * If Projection_Type matches none of the branches, Points keep their previous positions; only
   * the parallel branches reset HiddenPoint, so the P_Kabinett branch relies on drawCube having
   * run calculateHidden just before.
   */
  protected void calculate2DPoints(float yc, float xc, float zoom)
  {

    if (Projection_Type == Global_Options.P_Kabinett)
    {
      for (int i = 1; i <= 8; i++)
      {
        // Alpha and Beta are multiplied by RAD before the trigonometric calls, which take radians.
        float alpha = Global_Options.Alpha * Global_Options.RAD;
        float beta = Global_Options.Beta * Global_Options.RAD;

        depth = getPoint(i).getZ() * zoom;
        // Oblique mapping in which each unit of depth shifts the point by cot(beta) in direction
        // alpha; with beta at 45 degrees cot is 1, so with alpha 0 and zoom 1 a corner at x 10, z
        // 4 lands at x 6 and keeps its y.
        set2DPoint(i,
                   (float) (getPoint(i).getX() * zoom - depth * (1 / Math.tan(beta)) * Math.cos(alpha)),
                   (float) (getPoint(i).getY() * zoom - depth * (1 / Math.tan(beta)) * Math.sin(alpha)),
                   yc, xc);
      }
    }

    else if (Projection_Type == Global_Options.P_Parallel_Tra)
    {
      HiddenPoint = -1;
      for (int i = 1; i <= 8; i++)
      {
        set2DPoint(i, getPoint(i).getX() * zoom, getPoint(i).getY() * zoom, yc, xc);
      }
    }

    else if (Projection_Type == Global_Options.P_Parallel_Sag)
    {
      HiddenPoint = -1;
      for (int i = 1; i <= 8; i++)
      {
        // Uses z as the screen x and y as the screen y.
        set2DPoint(i, getPoint(i).getZ() * zoom, getPoint(i).getY() * zoom, yc, xc);
      }
    }

    else if (Projection_Type == Global_Options.P_Parallel_Cor)
    {
      HiddenPoint = -1;
      for (int i = 1; i <= 8; i++)
      {
        // Uses x as the screen x and z as the screen y.
        set2DPoint(i, getPoint(i).getX() * zoom, getPoint(i).getZ() * zoom, yc, xc);
      }
    }

        else if (Projection_Type == Global_Options.P_Parallel_Tra2)
        {
            HiddenPoint = -1;
            for (int i = 1; i <= 8; i++)
            {
                // Like the plain x and y mapping, except that y is scaled by factorY instead of
                // zoom.
                set2DPoint(i, getPoint(i).getX() * zoom, getPoint(i).getY() * factorY, yc, xc);
            }
        }

        else if (Projection_Type == Global_Options.P_Parallel_Sag2)
        {
            HiddenPoint = -1;
            for (int i = 1; i <= 8; i++)
            {
                set2DPoint(i, getPoint(i).getZ() * zoom, getPoint(i).getY() * factorY, yc, xc);
            }
        }

        else if (Projection_Type == Global_Options.P_Parallel_Cor2)
        {
            HiddenPoint = -1;
            for (int i = 1; i <= 8; i++)
            {
                set2DPoint(i, getPoint(i).getX() * zoom, getPoint(i).getZ() * factorY, yc, xc);
            }
        }


  }


  /**
   * For each of the six faces, the normal is approximated by the normalized sum of its four
   * corners' offsets from the centre. It is then dotted with the normalized difference between BP
   * and one corner of that face, and a positive product clears that face's four corners. If
   * several corners stay set, the loop keeps the highest number; if none does, HiddenPoint keeps
   * its previous value.
   */
  public int calculateHidden()
  {

    Mid = getMid();

    Point3D F1 = add(sub(getPoint(1), Mid), sub(getPoint(2), Mid), sub(getPoint(3), Mid), sub(getPoint(4), Mid));
    F1.norm();

    Point3D F2 = add(sub(getPoint(5), Mid), sub(getPoint(6), Mid), sub(getPoint(7), Mid), sub(getPoint(8), Mid));
    F2.norm();

    Point3D F3 = add(sub(getPoint(2), Mid), sub(getPoint(4), Mid), sub(getPoint(6), Mid), sub(getPoint(8), Mid));
    F3.norm();

    Point3D F4 = add(sub(getPoint(1), Mid), sub(getPoint(3), Mid), sub(getPoint(5), Mid), sub(getPoint(7), Mid));
    F4.norm();

    Point3D F5 = add(sub(getPoint(1), Mid), sub(getPoint(2), Mid), sub(getPoint(5), Mid), sub(getPoint(6), Mid));
    F5.norm();

    Point3D F6 = add(sub(getPoint(3), Mid), sub(getPoint(4), Mid), sub(getPoint(7), Mid), sub(getPoint(8), Mid));
    F6.norm();

    float test;

    // Every corner starts out hidden before the face tests.
    for (int i = 1; i <= 8; i++)
    {
      HiddenPoints[i] = true;
    }

    Point3D temp = sub(BP, getPoint(1));
    temp.norm();
    test = (F1.VC_SK_Mult(temp));

    if (test > 0) setHiddenpoint(1, 2, 3, 4);

    temp = sub(BP, getPoint(5));
    temp.norm();
    test = (F2.VC_SK_Mult(temp));

    if (test > 0) setHiddenpoint(5, 6, 7, 8);

    temp = sub(BP, getPoint(2));
    temp.norm();
    test = (F3.VC_SK_Mult(temp));
    if (test > 0) setHiddenpoint(2, 4, 6, 8);


    temp = sub(BP, getPoint(1));
    temp.norm();
    test = (F4.VC_SK_Mult(temp));
    if (test > 0) setHiddenpoint(1, 3, 5, 7);


    temp = sub(BP, getPoint(1));
    temp.norm();
    test = (F5.VC_SK_Mult(temp));
    if (test > 0) setHiddenpoint(1, 2, 5, 6);

    temp = sub(BP, getPoint(3));
    temp.norm();
    test = (F6.VC_SK_Mult(temp));

    if (test > 0) setHiddenpoint(3, 4, 7, 8);

    for (int i = 1; i <= 8; i++)
    {
      if (HiddenPoints[i]) this.HiddenPoint = i;
    }

    return HiddenPoint;
  }


  /**
   * For the P_Kabinett view, calculateHidden must run before calculate2DPoints, because that
   * branch of the projection does not set HiddenPoint. Each of the twelve edges touching
   * HiddenPoint is dashed when showHiddenLines is on and left out otherwise, and all other edges
   * are drawn solid.
   */
  public void drawCube(Graphics2D g2, float yc, float xc, float zoom)
  {

    if (Projection_Type == Global_Options.P_Kabinett)
    {
      HiddenPoint = calculateHidden();
    }

    calculate2DPoints(yc, xc, zoom);

    g2.setColor(this.color);

    // A single dash length of 5 gives 5 units drawn and 5 skipped.
    float[] dash1 =
        {
        5.0f};

    BasicStroke bs2 = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f);
    BasicStroke bs1 = new BasicStroke(1);

    g2.setStroke(bs1);

    if (!(HiddenPoint == 1 || HiddenPoint == 2))
    {
      g2.drawLine(get2dPointX(1), get2dPointY(1), get2dPointX(2), get2dPointY(2));
    }
    else if (Global_Options.showHiddenLines)
    {
      g2.setStroke(bs2);
      g2.drawLine(get2dPointX(1), get2dPointY(1), get2dPointX(2), get2dPointY(2));
      // Restoring the solid stroke keeps the following edges from being dashed and leaves the
      // Graphics2D with the solid stroke at the end.
      g2.setStroke(bs1);

    }
    if (!(HiddenPoint == 1 || HiddenPoint == 3))
    {
      g2.drawLine(get2dPointX(1), get2dPointY(1), get2dPointX(3), get2dPointY(3));
    }
    else if (Global_Options.showHiddenLines)
    {
      g2.setStroke(bs2);
      g2.drawLine(get2dPointX(1), get2dPointY(1), get2dPointX(3), get2dPointY(3));
      g2.setStroke(bs1);

    }
    if (!(HiddenPoint == 4 || HiddenPoint == 2))
    {
      g2.drawLine(get2dPointX(2), get2dPointY(2), get2dPointX(4), get2dPointY(4));
    }
    else if (Global_Options.showHiddenLines)
    {
      g2.setStroke(bs2);
      g2.drawLine(get2dPointX(2), get2dPointY(2), get2dPointX(4), get2dPointY(4));
      g2.setStroke(bs1);
    }

    if (!(HiddenPoint == 4 || HiddenPoint == 3))
    {
      g2.drawLine(get2dPointX(4), get2dPointY(4), get2dPointX(3), get2dPointY(3));
    }
    else if (Global_Options.showHiddenLines)
    {
      g2.setStroke(bs2);
      g2.drawLine(get2dPointX(4), get2dPointY(4), get2dPointX(3), get2dPointY(3));
      g2.setStroke(bs1);

    }

    if (!(HiddenPoint == 1 || HiddenPoint == 5))
    {
      g2.drawLine(get2dPointX(1), get2dPointY(1), get2dPointX(5), get2dPointY(5));
    }
    else if (Global_Options.showHiddenLines)
    {
      g2.setStroke(bs2);
      g2.drawLine(get2dPointX(1), get2dPointY(1), get2dPointX(5), get2dPointY(5));
      g2.setStroke(bs1);

    }

    if (!(HiddenPoint == 2 || HiddenPoint == 6))
    {
      g2.drawLine(get2dPointX(2), get2dPointY(2), get2dPointX(6), get2dPointY(6));
    }
    else if (Global_Options.showHiddenLines)
    {
      g2.setStroke(bs2);
      g2.drawLine(get2dPointX(2), get2dPointY(2), get2dPointX(6), get2dPointY(6));
      g2.setStroke(bs1);

    }

    if (!(HiddenPoint == 5 || HiddenPoint == 6))
    {
      g2.drawLine(get2dPointX(5), get2dPointY(5), get2dPointX(6), get2dPointY(6));
    }
    else if (Global_Options.showHiddenLines)
    {
      g2.setStroke(bs2);
      g2.drawLine(get2dPointX(5), get2dPointY(5), get2dPointX(6), get2dPointY(6));
      g2.setStroke(bs1);

    }

    if (!(HiddenPoint == 4 || HiddenPoint == 8))
    {
      g2.drawLine(get2dPointX(4), get2dPointY(4), get2dPointX(8), get2dPointY(8));
    }
    else if (Global_Options.showHiddenLines)
    {
      g2.setStroke(bs2);
      g2.drawLine(get2dPointX(4), get2dPointY(4), get2dPointX(8), get2dPointY(8));
      g2.setStroke(bs1);

    }

    if (!(HiddenPoint == 6 || HiddenPoint == 8))
    {
      g2.drawLine(get2dPointX(6), get2dPointY(6), get2dPointX(8), get2dPointY(8));
    }
    else if (Global_Options.showHiddenLines)
    {
      g2.setStroke(bs2);
      g2.drawLine(get2dPointX(6), get2dPointY(6), get2dPointX(8), get2dPointY(8));
      g2.setStroke(bs1);

    }

    if (!(HiddenPoint == 3 || HiddenPoint == 7))
    {
      g2.drawLine(get2dPointX(3), get2dPointY(3), get2dPointX(7), get2dPointY(7));
    }
    else if (Global_Options.showHiddenLines)
    {
      g2.setStroke(bs2);
      g2.drawLine(get2dPointX(3), get2dPointY(3), get2dPointX(7), get2dPointY(7));
      g2.setStroke(bs1);

    }

    if (!(HiddenPoint == 7 || HiddenPoint == 8))
    {
      g2.drawLine(get2dPointX(7), get2dPointY(7), get2dPointX(8), get2dPointY(8));
    }
    else if (Global_Options.showHiddenLines)
    {
      g2.setStroke(bs2);
      g2.drawLine(get2dPointX(7), get2dPointY(7), get2dPointX(8), get2dPointY(8));
      g2.setStroke(bs1);

    }
    if (!(HiddenPoint == 5 || HiddenPoint == 7))
    {
      g2.drawLine(get2dPointX(5), get2dPointY(5), get2dPointX(7), get2dPointY(7));
    }
    else if (Global_Options.showHiddenLines)
    {
      g2.setStroke(bs2);
      g2.drawLine(get2dPointX(5), get2dPointY(5), get2dPointX(7), get2dPointY(7));
      g2.setStroke(bs1);

    }

  }


  /**
   * Marks the four given corners as lying on a face turned toward BP; the indices must be 1 to 8.
   */
  private void setHiddenpoint(int a, int b, int c, int d)
  {
    HiddenPoints[a] = false;
    HiddenPoints[b] = false;
    HiddenPoints[c] = false;
    HiddenPoints[d] = false;
  }


   /**
    * Setzt den Korrekturfaktor für die zweite Bildachse der Spacing-Projektionen
    * @param factor float
    */
   public void setCorrectionFactor(float factor)
   {
     // Only the P_Parallel_Tra2, P_Parallel_Sag2 and P_Parallel_Cor2 branches read factorY.
     factorY = factor;
   }
}
