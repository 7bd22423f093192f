/*
 * Builds the geometry of one DICOM image slice from its header. init reads spacing, size,
 * position, orientation and series fields from a DcmDataObject and sorts the slice into one of
 * nine orientation codes. It then computes the eight corners of the slice slab, their bounding
 * box, pixel-per-unit scales and a tilt angle in degrees. The constructors get the header from an
 * ImageJ image's properties, optionally copying its 16-bit pixels, or take it directly, and all
 * pass it to init. setValues recomputes the geometry from the stored fields and Orientation, the
 * pixel accessors read the row-major Pixel array, and compare decides whether two slices match in
 * geometry and series.
 */
package mrcp.dd;

import ij.IJ;
import ij.ImagePlus;
import ij.io.FileInfo;

import java.util.Properties;

import mrcp.tools.Global_Options;
import mrcp.tools.MathTools;
import mrcp.tools.Point3D;
import mrcp.tools.Vektor3DPoint;

import rad.dicom.dcm.DcmDataObject;
import rad.dicom.dcm.DcmValue;

public class Dicom_Slice
{
	/**
	 * compare uses this to cut the directory part off Filename.
	 */
	private String separator =System.getProperty("file.separator");
	//Standart fields
	public String Filename="";
	
	/**
	 * Tilt in degrees, set by init or setValues. It is 0 for the three strict orientations and is
	 * left unchanged when the orientation is unknown.
	 */
	public float angle;
	
	/**
	 * Row-major pixel data read as Pixel[y*Colums+x]. It stays null in header-only mode and with
	 * the DcmDataObject constructor, so the pixel accessors need one of the other paths.
	 */
	public short[] Pixel=null;
	
	public int Rows;
	public int Colums;
	/**
	 * Last valid row and column index. They serve as clamp bounds in getPixel2 and as numerators
	 * of the scale factors.
	 */
	public int Row_dec;
	public int Col_dec;
	
	/**
	 * Stays -1 when the series number cannot be parsed.
	 */
	public int 	Serie=-1;
		
	public float PixelSpacingColumn; 
	public float PixelSpacingRow; 
	
	public float SliceThicknes;
	
	public Point3D ImagePosition;
	public Point3D ImagePosition2;
	
	public Point3D RowVector;
	public Point3D ColVector;
	public Point3D SliceVector;
	
	/**
	 * Edges is addressed with indices 1 to 8 throughout. Points 1 to 4 and 5 to 8 are the two
	 * faces of the slab, but which face gets which numbers depends on the orientation group.
	 */
	public Point3D FirstPixelCorner;
	public Vektor3DPoint Edges;
	
	public float Voxelvolume;
	
	/**
	 * The infinities make the first corner seen by calcMinMax replace them.
	 */
	public float MinX=Float.POSITIVE_INFINITY;
	public float MaxX=Float.NEGATIVE_INFINITY;
	
	public float MinZ=Float.POSITIVE_INFINITY;
	public float MaxZ=Float.NEGATIVE_INFINITY;
	
	public float MinY=Float.POSITIVE_INFINITY;
	public float MaxY=Float.NEGATIVE_INFINITY;
	
	public boolean valid=true;
	public String PatientPosition;
	public String SeriesTime;
	public String Imagenumber;
	public String SeriesDate;
	public String BodyPart;
	public String SeriesDescription;
	
	/**
	 * These stay 0 until init reaches one of the three known orientation groups.
	 */
	public float Width_scale=0;
	public float Height_scale=0;
	public float Row_scale=0;
	public float Col_scale=0;
	
	/**
	 * The codes are grouped as 1–3 transversal, 4–6 sagittal and 7–9 coronal, with 0 for unknown.
	 * isTransversal, isSagittal and isCoronar test these numeric ranges, so the numbering must
	 * stay contiguous.
	 */
	private byte Orientation=0;
	final byte unknown=0;
	final static byte Tra=1;
	final private byte Tra_Cor=2;
	final private byte Tra_Sag=3;
	final private byte Sag=4;
	final private byte Sag_Tra=5;
	final private byte Sag_Cor=6;
	final private byte Cor=7;
	final private byte Cor_Tra=8;
	final private byte Cor_Sag=9;
	
	
	/**
	 * Reads every header value, classifies the orientation and then builds the corners. Apart from
	 * the series description, each value is dereferenced directly, so it must be present in ddo.
	 */
	public void init(DcmDataObject ddo)
	{
		Edges=new Vektor3DPoint();
		
		DcmValue dv=ddo.getDcmValue(486);

		// The value is split on backslashes. Entry 1 becomes the column spacing and entry 0 the
		// row spacing, so fewer than two entries throws ArrayIndexOutOfBoundsException.
		String[] tmp=DcmValue.str2StringArray(dv.toString(false,0,false,256,false),"\\");
		
			
		PixelSpacingColumn=new Float(tmp[1]).floatValue();  
		PixelSpacingRow=	   new Float(tmp[0]).floatValue();
		
		// A non-numeric thickness makes new Float throw NumberFormatException, which is not caught
		// here.
		SliceThicknes=new Float( ddo.getDcmValue(162).toString(false,0,false,256,false)).floatValue();
			
		//Columns
		 dv=ddo.getDcmValue(483);
	
		 // bufToUS reads an unsigned short from the start of the raw value bytes.
		 Colums=DcmValue.bufToUS(dv.getData(), 0);
		 
		//Rows
		 dv=ddo.getDcmValue(482);
		 
		 Rows=DcmValue.bufToUS(dv.getData(),0);
		 // For 512 rows, Row_dec is 511, the index of the last row.
		 Row_dec=Rows-1;
		 Col_dec=Colums-1;
		 
		//ImageNumber
		 dv=ddo.getDcmValue(444);
		 Imagenumber=dv.toString(false,0,false,256,false);
		 
	    //Image Position Tag (0020,0032)
	    dv=ddo.getDcmValue(455);
	    // The first three backslash-separated numbers become the x, y and z of the position of the
	    // first pixel.
	    tmp=DcmValue.str2StringArray(dv.toString(false,0,false,256,false),"\\");

	    float[] ImgPos=new float[3];
	    for(int i=0;i<3;i++)
	    {
	    	ImgPos[i]=new Float(tmp[i]).floatValue();
	    }
	    
	    ImagePosition=new Point3D(ImgPos[0],ImgPos[1],ImgPos[2]);
	
	  //Image Orientation Tag (0020, 0037)
	    dv=ddo.getDcmValue(456);
	    
	    tmp=DcmValue.str2StringArray(dv.toString(false,0,false,256,false),"\\");

	    float[] ImgOrient=new float[6];
	    for(int i=0;i<6;i++)
	    {
	    	ImgOrient[i]=new Float(tmp[i]).floatValue();
	    }
	    
	    RowVector=new Point3D(ImgOrient[0],ImgOrient[1],ImgOrient[2]);
	    ColVector=new Point3D(ImgOrient[3],ImgOrient[4],ImgOrient[5]);
	    
	    // SliceVector comes from the row and column vectors. Its sign is normalised later,
	    // separately for each orientation group.
	    SliceVector=RowVector.VC_Mult(ColVector);
	    
	//(0018, 5100)
	    dv=ddo.getDcmValue(356);
	    
	    PatientPosition=dv.toString(false,0,false,256,false);
	    
	
	//Series Date (0008,0021)
	dv= ddo.getDcmValue(9);
	SeriesDate=dv.toString(false,0,false,256,false);
		
	//Series Time (0008,0031)
	dv=ddo.getDcmValue(15);
	SeriesTime=dv.toString(false,0,false,256,false);
	
	//Bode Part Examined 0018,0015)
	dv=ddo.getDcmValue(139);
	BodyPart=dv.toString(false,0,false,256,false);
		
	//Series Descripition (0008,103E)
	dv=ddo.getDcmValue(51);
	// A missing description becomes a single space, which keeps the compareTo call in compare from
	// meeting null.
	if (dv!=null) SeriesDescription=dv.toString(false,0,false,256,false);
		else SeriesDescription=" ";
	
	//Series Number (0020,0011)
	dv=ddo.getDcmValue(442);
	String temp=dv.toString(false,0,false,256,false);
	
	// Leading characters without a numeric value are stripped, so " 12" parses as 12. Letters have
	// a numeric value and stop the stripping; the parse then fails and Serie stays -1, as it does
	// for an empty or blank number.

	// skip leading non-numeric characters
	while (temp.length()>0 && Character.getNumericValue(temp.charAt(0))==-1)
	{
		temp = temp.substring(1);
	}
	
	try
	{
		Serie=new Integer(temp).intValue();
	}
	catch (NumberFormatException nfe)
	{
		IJ.write("Fehler bei Erkennung der Seriennummer ! "+nfe.toString());
	}
	
	// For example, thickness 1.5 with 0.8 by 0.8 spacing gives a Voxelvolume of 0.96.
	Voxelvolume=SliceThicknes*getPixelSpacingColumn()*getPixelSpacingRow();
	
	// The tests run in order and the first match wins, so Tra must come before Tra_Cor, whose test
	// also accepts an exact axial pair. The comparisons with 0 and 1 are exact, so a component of
	// 0.9999 counts as neither. For example, row (1,0,0) with column (0,0.866,0.5) matches Tra_Cor
	// because |0.866| >= |0.5|.
	if (	Math.abs(getXRowVector())==1 && 	Math.abs(getYRowVector())==0 && Math.abs(getZRowVector())==0 &&
			Math.abs(getXColVector())==0 && 	Math.abs(getYColVector())==1)
	{
		Orientation=Tra;
	}
	else if (	
				Math.abs(getXRowVector())==1 && Math.abs(getYRowVector())==0 && Math.abs(getZRowVector())==0 &&
				Math.abs(getXColVector())==0 && Math.abs(getYColVector())>=Math.abs(getZColVector())
			)
	{
		Orientation=Tra_Cor;
	}
	
	else if (	
				Math.abs(getYRowVector())==0 && Math.abs(getXColVector())==0 && Math.abs(getYColVector())==1 &&
				Math.abs(getZColVector())==0 && Math.abs(getXRowVector())>=Math.abs(getZRowVector())
			)
	{
		// This test does not require |Xrow| to be 1, only that it is at least |Zrow| while the
		// column is exactly (0,±1,0).
		Orientation=Tra_Sag;
	}

	else if (	
				Math.abs(getXRowVector())==1 && Math.abs(getYRowVector())==0 && Math.abs(getZRowVector())==0  &&
				Math.abs(getXColVector())==0 && Math.abs(getZColVector())==1
			)
	{
		Orientation=Cor;
	}
	
	else if (	
				Math.abs(getXRowVector())==1 && Math.abs(getYRowVector())==0 && Math.abs(getZRowVector())==0  &&
				Math.abs(getXColVector())==0 && Math.abs(getYColVector())<Math.abs(getZColVector())
			)
	{
		// For example, row (1,0,0) with column (0,0.5,0.866) fails every earlier test and lands
		// here, because 0.5 < 0.866.
		Orientation=Cor_Tra;
	}

	else if (	
				Math.abs(getZRowVector())==0 && Math.abs(getXColVector())==0 && Math.abs(getYColVector())==0  &&
				Math.abs(getZColVector())==1 && Math.abs(getXRowVector())>=Math.abs(getYRowVector())
			)
	{
		Orientation=Cor_Sag;
	}
	
	else if (	
				Math.abs(getXRowVector())==0 && 	Math.abs(getYRowVector())==1 && Math.abs(getZRowVector())==0 &&
				Math.abs(getXColVector())==0 && 	Math.abs(getYColVector())==0 && Math.abs(getZColVector())==1
			)
	{
		Orientation=Sag;
	}
	
	else if (	
				Math.abs(getXRowVector())==0 && 	Math.abs(getYRowVector())==1 && Math.abs(getZRowVector())==0 &&
				Math.abs(getYColVector())==0 && Math.abs(getXColVector())<Math.abs(getZColVector())
			)
	{
		Orientation=Sag_Tra;
	}
	
	else if (	
				Math.abs(getZRowVector())==0 && 	Math.abs(getXColVector())==0 && Math.abs(getYColVector())==0 &&
				Math.abs(getZColVector())==1 && 	Math.abs(getXRowVector())<Math.abs(getYRowVector())
			)
	{
		Orientation=Sag_Cor;
	}
	
	else Orientation=unknown;
	
	
	//Input information for Transversal slices
	if (isTransversal())
	{
		// Flipping makes SliceVector point toward non-negative z, so points 5 to 8 lie on the +z
		// side of points 1 to 4.
		if (SliceVector.getZ()<0) SliceVector=SliceVector.Sk_Mult(-1);
		
		valid=true;
		
		Edges.setPoint(1, ImagePosition);
		// For example, 256 columns at 0.8 spacing put corner 2 at 204.8 units along RowVector from
		// ImagePosition.
		Edges.setPoint(2,  Edges.getPoint(1).VC_Add(RowVector.Sk_Mult(Colums*PixelSpacingColumn)));
		Edges.setPoint(3,  Edges.getPoint(1).VC_Add(ColVector.Sk_Mult(Rows*PixelSpacingRow)));
		Edges.setPoint(4,  Edges.getPoint(3).VC_Add(RowVector.Sk_Mult(Colums*PixelSpacingColumn)));
		
		Edges.setPoint(5, Edges.getPoint(1).VC_Add(SliceVector.Sk_Mult(SliceThicknes)));
		Edges.setPoint(6, Edges.getPoint(2).VC_Add(SliceVector.Sk_Mult(SliceThicknes)));
		Edges.setPoint(7, Edges.getPoint(3).VC_Add(SliceVector.Sk_Mult(SliceThicknes)));
		Edges.setPoint(8, Edges.getPoint(4).VC_Add(SliceVector.Sk_Mult(SliceThicknes)));
		
		FirstPixelCorner=Edges.getPoint(1);
		
		
		// This must run after all eight corners are set, because it scans points 1 to 8.
		calcMinMax();
		
		// This gives pixel indices per unit of bounding-box extent. For a strict transversal slice
		// with 256 columns at 0.8, it is 255/204.8 ≈ 1.245.
		Width_scale=Col_dec/(MaxX-MinX);
		Height_scale=Row_dec/(MaxY-MinY);
		// For example, 512 rows at 0.5 spacing give 511/256 ≈ 1.996.
		Row_scale=Row_dec/(Rows*PixelSpacingRow);
		Col_scale=Col_dec/(Colums*PixelSpacingColumn);
		
		
		if (isStrictTransversal())
		{
			angle=0;
		}
		else if (isTra_Cor())
		{
			// Dividing by Global_Options.RAD (about pi/180) turns radians into degrees. For example,
			// SliceVector (0, 0.5, 0.866) gives atan(0.577) = 0.524 rad, which is about 30
			// degrees.
			angle=(float)Math.atan( SliceVector.getY()/SliceVector.getZ())/Global_Options.RAD;
		}
		else if (isTra_Sag())
		{
			angle=(float)Math.atan( SliceVector.getX()/SliceVector.getZ())/Global_Options.RAD;
		}
		 
		
	}
	
	//Input information for sagittal slices
	else if (isSagittal())
	{
		valid=true;
		
		// Here the flip makes SliceVector point toward non-positive x.
		if (SliceVector.getX()>0) SliceVector=SliceVector.Sk_Mult(-1);
		
		//Vorrne hinten
		Edges.setPoint(6,  ImagePosition);
		// In the sagittal layout, corner 6 is the image position and corner 5 is one thickness
		// further along SliceVector. Both then extend along the row to 7 and 8, and along the
		// column to 1 to 4.
		Edges.setPoint(5,  ImagePosition.VC_Add(SliceVector.Sk_Mult(SliceThicknes)));
		Edges.setPoint(7,  Edges.getPoint(5).VC_Add(RowVector.Sk_Mult(Colums*PixelSpacingColumn)));
		Edges.setPoint(8,  Edges.getPoint(6).VC_Add(RowVector.Sk_Mult(Colums*PixelSpacingColumn)));
		
		//Unten
		Edges.setPoint(1, Edges.getPoint(5).VC_Add(ColVector.Sk_Mult(Rows*PixelSpacingRow)));
		Edges.setPoint(2, Edges.getPoint(6).VC_Add(ColVector.Sk_Mult(Rows*PixelSpacingRow)));
		Edges.setPoint(3, Edges.getPoint(7).VC_Add(ColVector.Sk_Mult(Rows*PixelSpacingRow)));
		Edges.setPoint(4, Edges.getPoint(8).VC_Add(ColVector.Sk_Mult(Rows*PixelSpacingRow)));
		
		// Unlike the transversal case, the first pixel sits at corner 6.
		FirstPixelCorner=Edges.getPoint(6);
		
		calcMinMax();
		
		// A sagittal slice spans y across its width and z across its height.
		Width_scale=Col_dec/(MaxY-MinY);
		Height_scale=Row_dec/(MaxZ-MinZ);
		
		 Row_scale=Row_dec/(Rows*PixelSpacingRow);
		 Col_scale=Col_dec/(Colums*PixelSpacingColumn);
		
		 if (isStrictSagittal())
		 {
		 	angle=0;
		 }
		 else if (isSag_Tra())
		 {
		 	// For example, if SliceVector is (-0.866,0,0.5) after the flip, Z/X is -0.577 and the
		 	// angle is about -30.
		 	angle=(float)Math.atan(SliceVector.getZ()/SliceVector.getX())/Global_Options.RAD;
		 }
		 else if (isSag_Cor())
		 {
	 		angle=(float)Math.atan( SliceVector.getY()/SliceVector.getX())/Global_Options.RAD;
		 }				
			
		
	}
	
	//Input information for coronar slices
	
		else if (isCoronar())
		{
			valid=true;
			
			// The coronal flip makes SliceVector point toward non-negative y.
			if (SliceVector.getY()<0) SliceVector=SliceVector.Sk_Mult(-1);
			
			Edges.setPoint(5, ImagePosition);
			// Corner 5 is the image position, 7 is one thickness behind it, 6 is one row length
			// along, and 8 is 6 moved by the thickness.
			Edges.setPoint(7, ImagePosition.VC_Add(SliceVector.Sk_Mult(SliceThicknes)));
			Edges.setPoint(6, Edges.getPoint(5).VC_Add(RowVector.Sk_Mult(Colums*PixelSpacingColumn)));
			Edges.setPoint(8, Edges.getPoint(6).VC_Add(SliceVector.Sk_Mult(SliceThicknes)));
			
			Edges.setPoint(1,Edges.getPoint(5).VC_Add(ColVector.Sk_Mult(Rows*PixelSpacingRow)));
			Edges.setPoint(2,Edges.getPoint(6).VC_Add(ColVector.Sk_Mult(Rows*PixelSpacingRow)));
			Edges.setPoint(3,Edges.getPoint(7).VC_Add(ColVector.Sk_Mult(Rows*PixelSpacingRow)));
			Edges.setPoint(4,Edges.getPoint(8).VC_Add(ColVector.Sk_Mult(Rows*PixelSpacingRow)));
			
			FirstPixelCorner=Edges.getPoint(5);
			
			
			calcMinMax();
			
			// A coronal slice spans x across its width and z across its height.
			Width_scale=Col_dec/(MaxX-MinX);
			Height_scale=Row_dec/(MaxZ-MinZ);
			
			Row_scale=Row_dec/(Rows*PixelSpacingRow);
			Col_scale=Col_dec/(Colums*PixelSpacingColumn);
			
			if (isStrictCoronar())
			 {
			 	angle=0;
			 }
			 else if (isCor_Tra())
			 {
			 	angle=(float)Math.atan( SliceVector.getZ()/SliceVector.getY())/Global_Options.RAD;
			 }
			 else if (isCor_Sag())
			 {
			 	angle=(float)Math.atan( SliceVector.getX()/SliceVector.getY())/Global_Options.RAD;
			 }
			
		}
	
	
		else 
		{
			// On this path the corners stay unset, the scales stay 0 and ImagePosition2 is not
			// computed.
			valid=false;
			IJ.write("Schichtorientierung konnte nicht bestimmt werden !");
			return ;
		}
	
		// This is the origin of the far face of the slab, reached only by the three known
		// orientation groups.
		ImagePosition2=ImagePosition.VC_Add(SliceVector.Sk_Mult(SliceThicknes));
		// Only the local parameter is cleared; the caller's object is unaffected.
		ddo=null;
		
	}
	
	
	
	public Dicom_Slice( String Filename, boolean onlyHeader)
	{
		// The ImageJ plugin is run with a tab-separated argument string that ends with the file
		// name.
		ImagePlus imp=(ImagePlus)IJ.runPlugIn("DICOM_import","\t-p.\\th_io_properties.txt\t"+Filename);
		// If the import fails, init never runs and every field keeps its default.
		if (imp==null) {return;}

		this.Filename= Filename;
	
	if (!onlyHeader)
	{
	 	// The cast assumes 16-bit data; another pixel type throws ClassCastException.
	 	Pixel=(short[])imp.getProcessor().getPixelsCopy();
	}
	else
	{
		// In header-only mode Pixel stays null.
	}
	
	Properties prop=imp.getProperties();
	
	if (prop!=null) 
	{
		// The header array is stored under this property key, and only its first element is used.
		if (prop.containsKey("1.2.3.4711.5.2"))
		{
			DcmDataObject[] ddol=(DcmDataObject[])prop.get("1.2.3.4711.5.2");
			DcmDataObject ddo=ddol[0];
			
			init(ddo);
		}
		else IJ.write("Keine Props");
	}
	else IJ.write("Keine Props");
	
	
	}
	
	/**
	 * No image is read here, so Pixel stays null.
	 */
	public Dicom_Slice(String Filename, DcmDataObject ddo)
	{
		this.Filename=Filename;
		
		init(ddo);
		
	}
	
	public Dicom_Slice( ImagePlus imp, boolean onlyHeader)
	{		
		if (imp==null) {return;}

		FileInfo info=imp.getFileInfo();	
		// The file name is rebuilt as directory plus separator plus file name, and compare later
		// splits it again at the last separator.
		Filename=info.directory+System.getProperty("file.separator")+info.fileName ;
	
	if (!onlyHeader)
		{
	 		Pixel=(short[])imp.getProcessor().getPixelsCopy();
		}
	
	Properties prop=imp.getProperties();
	
	if (prop!=null) 
	{
		if (prop.containsKey("1.2.3.4711.5.2"))
		{
			DcmDataObject[] ddol=(DcmDataObject[])prop.get("1.2.3.4711.5.2");
			DcmDataObject ddo=ddol[0];
			
			init(ddo);
		}
		else IJ.write("Keine Props");
	}
	else IJ.write("Keine Props");
	
	
	}
	
	
	public float getXRowVector()
	{
		return RowVector.getX();
	}
	public float getYRowVector()
	{
		return RowVector.getY();
	}
	public float getZRowVector()
	{
		return RowVector.getZ();
	}
	public float getXColVector()
	{
		return ColVector.getX();
	}
	public float getYColVector()
	{
		return ColVector.getY();
	}
	
	public float getZColVector()
	{
		return ColVector.getZ();
	}	
	public float getXPos()
	{
		return ImagePosition.getX();
	}
	public float getYPos()
	{
		return ImagePosition.getY();
	}
	public float getZPos()
	{
		return ImagePosition.getZ();
	}
	
	public int getColums()
	{
		return Colums;
	}
	
	public int getRows()
	{
		return Rows;
	}
	
	public float getPixelSpacingColumn()
	{
		return PixelSpacingColumn;
	}
	
	public float getPixelSpacingRow()
	{
		return PixelSpacingRow;
	}
	
	public float getSliceThicknes()
	{
		return SliceThicknes;
	}
	
	public float getMinZ()
	{
		return MinZ;
	}
	
	public float getMaxZ()
	{
		return MaxZ;
	}
	
	public float getMinX()
	{
		return MinX;
	}
	
	public float getMaxX()
	{
		return MaxX;
	}
	
	public float getMinY()
	{
		return MinY;
	}
	
	public float getMaxY()
	{
		return MaxY;
	}
	
	public int getSerie()
	{
		return Serie;
	}
	
	public boolean isTransversal()
	{
		// For example, Tra_Sag (3) counts as transversal and Sag (4) does not.
		return (Orientation > 0 && Orientation < 4);
	}
	
	public boolean isCoronar()
	{
		return (Orientation > 6 && Orientation < 10);
	}
	
		public boolean isSagittal()
	{
		return (Orientation > 3 && Orientation < 7);
	}

	public boolean isStrictTransversal()
	{
		return Orientation==Tra;
	}

	public boolean isStrictCoronar()
	{
		return Orientation==Cor;
	}

	public boolean isStrictSagittal()
	{
		return Orientation==Sag;
	}

	public boolean isTra_Cor()
	{
		return Orientation==Tra_Cor;
	}

	public boolean isTra_Sag()
	{
		return Orientation==Tra_Sag;
	}

	public boolean isCor_Sag()
	{
		return Orientation==Cor_Sag;
	}

	public boolean isCor_Tra()
	{
		return Orientation==Cor_Tra;
	}

	public boolean isSag_Tra()
	{
		return Orientation==Sag_Tra;
	}

	public boolean isSag_Cor()
	{
		return Orientation==Sag_Cor;
	}

	/**
	 * This is true when the slice is exactly axial, sagittal or coronal.
	 */
	public boolean isStrict()
	{
		return isStrictCoronar() || isStrictSagittal() || isStrictTransversal();
	}
	
	public byte getOrientation()
	{
		return Orientation;
	}
	
	public boolean isValid()
	{
		return valid;
	}
	
	/**
	 * Both coordinates are floored, so (3.7, 2.2) reads pixel (3, 2). No bounds check is made.
	 */
	public int getValue(float x,float y)
	{
		return getPixel(MathTools.floor(x),MathTools.floor(y));
	}
	
	/**
	 * The extremes are reset first so that a repeated call does not keep values from earlier
	 * corners.
	 */
	public void calcMinMax()
	{
		MinX=Float.POSITIVE_INFINITY;
		MaxX=Float.NEGATIVE_INFINITY;
		
		MinZ=Float.POSITIVE_INFINITY;
		MaxZ=Float.NEGATIVE_INFINITY;
		
		MinY=Float.POSITIVE_INFINITY;
		MaxY=Float.NEGATIVE_INFINITY;
		
		for (int i=1;i<9;i++)
		{
			float xval=Edges.getPoint(i).getX();
			float yval=Edges.getPoint(i).getY();
			float zval=Edges.getPoint(i).getZ(); 
			
			if (xval < MinX) MinX=xval;
			if (xval > MaxX) MaxX=xval;

			if (yval < MinY) MinY=yval;
			if (yval > MaxY) MaxY=yval;

			if (zval < MinZ) MinZ=zval;
			if (zval > MaxZ) MaxZ=zval;
			
		}
	}
	
	public int getPixel(int x,int y)
	{
		// For example, with 256 columns, (3, 2) reads index 515. Coordinates outside the image
		// index outside the row or throw ArrayIndexOutOfBoundsException.
		return (Pixel[ y*Colums+x]);
		
		
	}
	
	public int getPixel2(int x,int y)
	{
		
		// Only the upper ends are clamped, so negative coordinates are passed through unchanged.
		if (x>Col_dec) x=Col_dec;
		if (y>Row_dec) y=Row_dec;

		
		return (Pixel[ y*Colums+x]);
		
		
	}
	
	public boolean compare(Dicom_Slice ds)
	{
	// Two slices match only when their row and column vectors are equal, their thickness is
	// exactly equal, and their series date, description and time strings are identical.
	boolean result=ColVector.equal(ds.ColVector);
	boolean result1= RowVector.equal(ds.RowVector);
	boolean result2=SliceThicknes==ds.SliceThicknes;
	boolean result3=SeriesDate.compareTo(ds.SeriesDate)==0;	
	boolean result4=SeriesDescription.compareTo(ds.SeriesDescription)==0;
	boolean result5=SeriesTime.compareTo(ds.SeriesTime)==0;
	boolean result6=true;
	
	// When the directory test is enabled, the two files must also sit in the same directory.
	if (Global_Options.Directorytest)
	{
		String name1=Filename;
		// Each filename must contain the separator; otherwise lastIndexOf returns -1 and substring
		// throws.
		int ind=name1.lastIndexOf(separator);
		String dir= name1.substring(0,ind);
	
		String name2=ds.Filename;
		ind=name2.lastIndexOf(separator);
		String dir2=name2.substring(0,ind);
	
		if (dir.compareTo(dir2)!=0) 
		{
			result6=false;
		}
	}
	
	return (result && result1 && result2 && result3 && result4 && result5 && result6);
	
	}
	
	/**
	 * Samples a square of NumberOfPoints by NumberOfPoints values starting at (newx-add,
	 * newy-add), with clamping at the image borders.
	 */
	public int[][] getMatrix(float newx, float newy,int NumberOfPoints,int add)
	{
		int[][] Matrix=new int[NumberOfPoints][NumberOfPoints];
		for(int y=0;y<NumberOfPoints;y++)
		{
			for(int x=0;x<NumberOfPoints;x++)
			{
				// The first index is the x offset. For example, with 3 points and add 1,
				// Matrix[0][0] is read at (newx-1, newy-1) and Matrix[2][2] at (newx+1, newy+1).
				Matrix[x][y]=getValue_comp(newx-add+x,newy-add+y);
			}
		}
		
		return Matrix;
	}
	
	
	public int getValue_comp(float x,float y)
	{
		// Coordinates are clamped in float before flooring, so -0.3 reads column 0 and 300.5 reads
		// column 255 in a 256-wide image.
		if (x<0) x=0;
		else if (x>(Colums-1)) x=(Colums-1);
		if (y<0) y=0;
		else if (y>(Rows-1)) y=(Rows-1);
		
		return getValue(x,y);
		
	}
	
	public float getAngle()
	{
		return angle;
	}
	
	public Vektor3DPoint getEdges()
	{
		return Edges;
	}
	
	
	
	
	
	
	/**
	 * Rebuilds the corners, bounding box, scales, angle and ImagePosition2 from the current fields
	 * and the stored Orientation. It neither reclassifies the orientation nor changes Voxelvolume,
	 * so it fits the case where position, size or spacing fields were changed after init.
	 */
	public void setValues()
	{
		if (isTransversal())
		{
			// Repeated calls leave the sign unchanged, since the flip only applies while z is
			// negative.
			if (SliceVector.getZ()<0) SliceVector=SliceVector.Sk_Mult(-1);
			
			valid=true;
			
			Edges.setPoint(1, ImagePosition);
			Edges.setPoint(2,  Edges.getPoint(1).VC_Add(RowVector.Sk_Mult(Colums*PixelSpacingColumn)));
			Edges.setPoint(3,  Edges.getPoint(1).VC_Add(ColVector.Sk_Mult(Rows*PixelSpacingRow)));
			Edges.setPoint(4,  Edges.getPoint(3).VC_Add(RowVector.Sk_Mult(Colums*PixelSpacingColumn)));
			
			Edges.setPoint(5, Edges.getPoint(1).VC_Add(SliceVector.Sk_Mult(SliceThicknes)));
			Edges.setPoint(6, Edges.getPoint(2).VC_Add(SliceVector.Sk_Mult(SliceThicknes)));
			Edges.setPoint(7, Edges.getPoint(3).VC_Add(SliceVector.Sk_Mult(SliceThicknes)));
			Edges.setPoint(8, Edges.getPoint(4).VC_Add(SliceVector.Sk_Mult(SliceThicknes)));
			
			FirstPixelCorner=Edges.getPoint(1);
			
			
			calcMinMax();
			
			Width_scale=Col_dec/(MaxX-MinX);
			Height_scale=Row_dec/(MaxY-MinY);
			Row_scale=Row_dec/(Rows*PixelSpacingRow);
			Col_scale=Col_dec/(Colums*PixelSpacingColumn);
			
			
			if (isStrictTransversal())
			{
				angle=0;
			}
			else if (isTra_Cor())
			{
				angle=(float)Math.atan( SliceVector.getY()/SliceVector.getZ())/Global_Options.RAD;
			}
			else if (isTra_Sag())
			{
				angle=(float)Math.atan( SliceVector.getX()/SliceVector.getZ())/Global_Options.RAD;
			}
			 
			
		}
		
		//Input information for sagittal slices
		else if (isSagittal())
		{
			valid=true;
			
			if (SliceVector.getX()>0) SliceVector=SliceVector.Sk_Mult(-1);
			
			//Vorrne hinten
			Edges.setPoint(6,  ImagePosition);
			Edges.setPoint(5,  ImagePosition.VC_Add(SliceVector.Sk_Mult(SliceThicknes)));
			Edges.setPoint(7,  Edges.getPoint(5).VC_Add(RowVector.Sk_Mult(Colums*PixelSpacingColumn)));
			Edges.setPoint(8,  Edges.getPoint(6).VC_Add(RowVector.Sk_Mult(Colums*PixelSpacingColumn)));
			
			//Unten
			Edges.setPoint(1, Edges.getPoint(5).VC_Add(ColVector.Sk_Mult(Rows*PixelSpacingRow)));
			Edges.setPoint(2, Edges.getPoint(6).VC_Add(ColVector.Sk_Mult(Rows*PixelSpacingRow)));
			Edges.setPoint(3, Edges.getPoint(7).VC_Add(ColVector.Sk_Mult(Rows*PixelSpacingRow)));
			Edges.setPoint(4, Edges.getPoint(8).VC_Add(ColVector.Sk_Mult(Rows*PixelSpacingRow)));
			
			FirstPixelCorner=Edges.getPoint(6);
			
			calcMinMax();
			
			Width_scale=Col_dec/(MaxY-MinY);
			Height_scale=Row_dec/(MaxZ-MinZ);
			
			 Row_scale=Row_dec/(Rows*PixelSpacingRow);
			 Col_scale=Col_dec/(Colums*PixelSpacingColumn);
			
			 if (isStrictSagittal())
			 {
			 	angle=0;
			 }
			 else if (isSag_Tra())
			 {
			 	angle=(float)Math.atan(SliceVector.getZ()/SliceVector.getX())/Global_Options.RAD;
			 }
			 else if (isSag_Cor())
			 {
		 		angle=(float)Math.atan( SliceVector.getY()/SliceVector.getX())/Global_Options.RAD;
			 }				
				
			
		}
		
		//Input information for coronar slices
		
			else if (isCoronar())
			{
				valid=true;
				
				if (SliceVector.getY()<0) SliceVector=SliceVector.Sk_Mult(-1);
				
				Edges.setPoint(5, ImagePosition);
				Edges.setPoint(7, ImagePosition.VC_Add(SliceVector.Sk_Mult(SliceThicknes)));
				Edges.setPoint(6, Edges.getPoint(5).VC_Add(RowVector.Sk_Mult(Colums*PixelSpacingColumn)));
				Edges.setPoint(8, Edges.getPoint(6).VC_Add(SliceVector.Sk_Mult(SliceThicknes)));
				
				Edges.setPoint(1,Edges.getPoint(5).VC_Add(ColVector.Sk_Mult(Rows*PixelSpacingRow)));
				Edges.setPoint(2,Edges.getPoint(6).VC_Add(ColVector.Sk_Mult(Rows*PixelSpacingRow)));
				Edges.setPoint(3,Edges.getPoint(7).VC_Add(ColVector.Sk_Mult(Rows*PixelSpacingRow)));
				Edges.setPoint(4,Edges.getPoint(8).VC_Add(ColVector.Sk_Mult(Rows*PixelSpacingRow)));
				
				FirstPixelCorner=Edges.getPoint(5);
				
				
				calcMinMax();
				
				Width_scale=Col_dec/(MaxX-MinX);
				Height_scale=Row_dec/(MaxZ-MinZ);
				
				Row_scale=Row_dec/(Rows*PixelSpacingRow);
				Col_scale=Col_dec/(Colums*PixelSpacingColumn);
				
				if (isStrictCoronar())
				 {
				 	angle=0;
				 }
				 else if (isCor_Tra())
				 {
				 	angle=(float)Math.atan( SliceVector.getZ()/SliceVector.getY())/Global_Options.RAD;
				 }
				 else if (isCor_Sag())
				 {
				 	angle=(float)Math.atan( SliceVector.getX()/SliceVector.getY())/Global_Options.RAD;
				 }
				
			}
		
			else 
			{
				// An unknown orientation marks the slice invalid and leaves the geometry as it
				// was.
				valid=false;
				IJ.write("Schichtorientierung konnte nicht bestimmt werden !");
				return ;
			}
		
			// The far-face origin is recomputed with the current thickness and SliceVector.
			ImagePosition2=ImagePosition.VC_Add(SliceVector.Sk_Mult(SliceThicknes));
		}
		
	
	
	
}
