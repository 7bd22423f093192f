/*
 * Builds the cube of one DICOM slice: Update reads the slice from the header and file name, takes
 * its eight Edges points as corners, derives the size from pixel counts and spacing, and picks a
 * colour by orientation. The corners, sizes and ds are set only when Update runs.
 */
package mrcp.graphics;

import mrcp.dd.Dicom_Slice;
import mrcp.tools.Global_Options;
import mrcp.tools.Point3D;

import rad.dicom.dcm.DcmDataObject;

/**
 * Quader einer DICOM-Schicht. Seine Ecken sind die Edges-Punkte der Schicht selbst, so dass
 * translate die Schicht mitbewegt.
 */
public class Slice_Cube extends Selection_Cube
{
  public Dicom_Slice ds;
  public float width, height, depth, DbAngle;

  public Slice_Cube(Point3D BP)
  {
    super(BP);
  }

  public void Update(DcmDataObject ddo, String Filename)
  {
    ds = new Dicom_Slice(Filename, ddo);
    for (int i = 1; i <= 8; i++)
    {
      setPoint(i, ds.Edges.getPoint(i));
    }
    // Edge lengths are pixel count times spacing, e.g. 64 columns at 1.5 give a width of 96.
    width = ds.Colums * ds.PixelSpacingColumn;
    height = ds.Rows * ds.PixelSpacingRow;
    depth = ds.SliceThicknes;
    DbAngle = ds.angle;
    // Transversal is tested first and sagittal second, so any slice that is neither gets the
    // coronal colour.
    if (ds.isTransversal()) setColor(Global_Options.TransversalColor);
    else if (ds.isSagittal()) setColor(Global_Options.SagittalColor);
    else setColor(Global_Options.CoronarColor);
  }
}
