/*
 * Holds the display name and the coordinate bounds of one series node in the tree display;
 * toString returns only the name, so the tree shows whatever setName last stored.
 */
package mrcp.ddd;

import mrcp.tools.Point2D;

/**
 * Diese Klasse beschreibt einen Series Knoten in der Baumdarstellung
 *
 */

public class Series_Node
{
  public String name = "unknown";
  public float Slice_Distant = 0.0f;
  /**
   * Minimums start at positive and maximums at negative infinity, so the first finite value taken
   * in by a min or max comparison replaces each bound.
   */
  public float MinZ = Float.POSITIVE_INFINITY;
  public float MinX = Float.POSITIVE_INFINITY;
  public float MinY = Float.POSITIVE_INFINITY;
  public float MaxX = Float.NEGATIVE_INFINITY;
  public float MaxY = Float.NEGATIVE_INFINITY;
  public float MaxZ = Float.NEGATIVE_INFINITY;
  public Point2D FirstImagePosZY;
  public Point2D FirstImagePosZX;
  public Point2D FirstImagePosYX;
  public Point2D FirstImagePosYZ;
  public Point2D FirstImagePosXY;
  public Point2D FirstImagePosXZ;
  public Point2D SliceVectorZY;
  public Point2D SliceVectorZX;
  public Point2D SliceVectorYX;
  public Point2D SliceVectorYZ;
  public Point2D SliceVectorXY;
  public Point2D SliceVectorXZ;
  public float Sum = 0.0f;


  public String toString()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

}
