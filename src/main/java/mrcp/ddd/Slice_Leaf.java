package mrcp.ddd;

import mrcp.graphics.Slice_Cube;
import mrcp.tools.Global_Options;
import mrcp.tools.MathTools;

import rad.dicom.dcm.DcmDataObject;

/**
 * Diese Klasse beschreibt einen "Leaf Node" für einen Knoten der Baumdarstellung
 */

public class Slice_Leaf
{

  public Slice_Cube cube;
  public String info;

  /**
   * Konstruktor, der den Slice-Würfel aus dem DICOM-Objekt aufbaut
   */
  public Slice_Leaf(DcmDataObject ddo, String Filename)
  {
    // The cube is built with the global reference point, which later decides which corners count
    // as hidden.
    cube = new Slice_Cube(Global_Options.BP);
    cube.Update(ddo, Filename);
  }


  /**
   * Liefert für diesen LeafNode eine textuelle Information
   */
  public String toString()
  {
    // The label uses the image number, so two leaves with equal image numbers get the same label.
    return new StringBuffer().append("Image").append(cube.ds.Imagenumber).toString();
  }


  /**
   * Die Methode vergleicht die Position dieses LeafNodes mit dem Gegenstück
   * Parameter: Das Slice_Leaf Objekt das gegen diesen LeafNode verglichen wird
   * Rückgabe: -1 andere Serie, 0 gleich, 1 kleiner, 2 größer
   */
  public int compare(Slice_Leaf sl)
  {
    //Zwei LeafNodes liegen nur dann auf einer gemeinsamen Ebene wenn sie gleich dick und gleich groß sind
    //Und wenn sie dann im Modus Axial/Sagittal.../Coronar liegen und auf ungefähr einer Ebene, z.B x = const bei Sagittal liegen.

    boolean InSamePlane = MathTools.equal(cube.DbAngle, sl.cube.DbAngle, 0.01f)
        && MathTools.equal(cube.depth, sl.cube.depth, 0.01f)
        && MathTools.equal(cube.height, sl.cube.height, 0.01f)
        && MathTools.equal(cube.width, sl.cube.width, 0.01f)
        && cube.ds.compare(sl.cube.ds);

    // Leaves that differ in angle or size by more than 0.01, or whose data sets do not match,
    // always return -1, whatever their image numbers.
    if (!InSamePlane)
    {
      return -1;
    }

    // Equal image numbers return 0 before any position is checked.
    int comp = cube.ds.Imagenumber.compareTo(sl.cube.ds.Imagenumber);

    if (comp == 0)
    {
      return 0;
    }

    // Transversal slices compare Z and coronal slices compare Y, where the lower value gives 2.
    // Sagittal slices compare X the other way round. Equal positions with different image numbers
    // also give 2. Any other orientation returns 0.
    if (cube.ds.isTransversal())
    {
      if (cube.ds.ImagePosition.getZ() <= sl.cube.ds.ImagePosition.getZ())
      {
        return 2;
      }
      else
      {
        return 1;
      }
    }
    else if (cube.ds.isCoronar())
    {
      if (cube.ds.ImagePosition.getY() <= sl.cube.ds.ImagePosition.getY())
      {
        return 2;
      }
      else
      {
        return 1;
      }
    }
    else if (cube.ds.isSagittal())
    {
      if (cube.ds.ImagePosition.getX() >= sl.cube.ds.ImagePosition.getX())
      {
        return 2;
      }
      else
      {
        return 1;
      }
    }


    else return 0;
  }

}
