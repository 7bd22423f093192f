/*
 * Holds in static fields the shared state of a stack of selection slabs: the geometry parameters
 * (origin, unit row, column and slice vectors, width, height, depth and spacings), the list of
 * Selection_Cube slices and the index of the current one. setSlices builds numslices cubes from
 * these parameters and stacks them along SliceVec. The rotate and translateWidth/Heigth/Depth
 * methods then change the cubes in place, and each ends with reset. reset reads the parameters
 * back from the first cube, so fields and cubes stay in step.
 */
package mrcp.graphics;

import java.util.Vector;

import mrcp.tools.Global_Options;
import mrcp.tools.Point3D;

/**
 * Defines communication interface between GUI and platform
 * 
 *
 */
public class Update_control {
	public Update_control() {
		DicomQuader.setColor(Global_Options.GlobalCubeColor);
	}

	public static int Rows = 256; 
	public static int Cols = 256;

	public static float Origin_x = -100;
	public static float Origin_y = -100;
	public static float Origin_z = 0;

	public static float Row_x = 1;
	public static float Row_y = 0;
	public static float Row_z = 0;

	public static float Col_x = 0;
	public static float Col_y = 1;
	public static float Col_z = 0;

	/**
	 * Built once at class load from the float fields above, so changing Origin_x or Row_x later
	 * does not move these points; setSlices and reset reassign them instead.
	 */
	public static Point3D Origin = new Point3D(Origin_x, Origin_y, Origin_z);
	public static Point3D RowVec = new Point3D(Row_x, Row_y, Row_z);
	public static Point3D ColVec = new Point3D(Col_x, Col_y, Col_z);

	public static Point3D SliceVec = RowVec.VC_Mult(ColVec);

	public static float width = 200;
	public static float heigth = 200;

	public static float depth = 4;

	/**
	 * Used only by reset to derive the grid size, e.g. width 200 / 1.5 = 133.33, truncated to 133
	 * columns.
	 */
	public static float RowSpacing = (float) 1.5;
	public static float ColSpacing = (float) 1.5;
	public static float SliceThickness = 5;

	/**
	 * Gap added between neighbouring slices; slice i starts i*(depth+slicedist) along SliceVec
	 * from the first.
	 */
	public static float slicedist=0;
	
	public static int numslices = 1;
	public static int currentSlice = 0;

	public static Vector<Selection_Cube> CubeArray = new Vector(); 
	
	/**
	 * Matched exactly against "Transversal", "Sagittal" and "Coronar" in setSlices; any other
	 * value, including the initial empty string, keeps the current direction vectors.
	 */
	public static String Orientation = "";
	
	public static boolean NewPreView = true;
	
	public static boolean showAll = false;
	

	public static int SelectioncubeX = 100;
	public static int SelectioncubeY = 100;
	public static float scale = (float) 0.2;

	// Schichtverschiebung
	public static float Trans_Z = 0;

	public static float Sag_X = 0;
	public static float Cor_Y = 0;

	/****************************************************************************************************/
	/**
	 * Definitionen der Begrenzungsrahmen/Quader
	 */
	public static Bounding_Cube BB = null;
	public static Bounding_Cube IB = null;
	
	/*****************************************************************************************************/
	public static int View3D_transX = 0;
	public static int View3D_transY = 0;
	
//****************************************************************

/*******************************************************************
 * Define the dicomQuader!
 *****************************************************************/
public static Cube DicomQuader =new Cube(new Point3D(Global_Options.MRT_Min_X,Global_Options.MRT_Min_Y,Global_Options.MRT_Min_Z),
				new Point3D(Global_Options.MRT_Max_X,Global_Options.MRT_Min_Y,Global_Options.MRT_Min_Z),
				new Point3D(Global_Options.MRT_Min_X,Global_Options.MRT_Max_Y,Global_Options.MRT_Min_Z),
				new Point3D(Global_Options.MRT_Max_X,Global_Options.MRT_Max_Y,Global_Options.MRT_Min_Z),
				new Point3D(Global_Options.MRT_Min_X,Global_Options.MRT_Min_Y,Global_Options.MRT_Max_Z),
				new Point3D(Global_Options.MRT_Max_X,Global_Options.MRT_Min_Y,Global_Options.MRT_Max_Z),
				new Point3D(Global_Options.MRT_Min_X,Global_Options.MRT_Max_Y,Global_Options.MRT_Max_Z),
				new Point3D(Global_Options.MRT_Max_X,Global_Options.MRT_Max_Y,Global_Options.MRT_Max_Z),Global_Options.BP);
	
	/**
	 * defines the 3d-slices
	 */
	public static void setSlices(){
		// The old Vector is emptied before being replaced, so any code still holding the old
		// reference sees no slices.
		CubeArray.clear();
		CubeArray=new Vector<Selection_Cube>(numslices);
		if(Orientation.compareTo("Transversal")==0){
			
			ColVec=new Point3D(0,1,0);
			RowVec=new Point3D(1,0,0);
			SliceVec=new Point3D(0,0,1);
		}
		if(Orientation.compareTo("Sagittal")==0){
			ColVec=new Point3D(0,0,-1);
			RowVec=new Point3D(0,1,0);
			SliceVec=new Point3D(-1,0,0);
		}
		if(Orientation.compareTo("Coronar")==0){
			ColVec=new Point3D(0,0,-1);
			RowVec=new Point3D(1,0,0);
			SliceVec=new Point3D(0,1,0);
		}
		// Corners go in the order origin, +row, +column, +row+column, then the same four shifted
		// by depth along SliceVec; reset and Selection_Cube's resize methods rely on points 2, 3
		// and 5 lying along row, column and slice from point 1.
		for(int i=0;i<numslices;i++){
			Selection_Cube sc=new Selection_Cube(new Point3D(Origin.getX(),Origin.getY(),Origin.getZ()),Origin.VC_Add(RowVec.Sk_Mult(width)),Origin.VC_Add(ColVec.Sk_Mult(heigth)),Origin.VC_Add(ColVec.Sk_Mult(heigth)).VC_Add(RowVec.Sk_Mult(width)),Origin.VC_Add(SliceVec.Sk_Mult(depth)),Origin.VC_Add(SliceVec.Sk_Mult(depth)).VC_Add(RowVec.Sk_Mult(width)),Origin.VC_Add(SliceVec.Sk_Mult(depth)).VC_Add(ColVec.Sk_Mult(heigth)),Origin.VC_Add(SliceVec.Sk_Mult(depth)).VC_Add(ColVec.Sk_Mult(heigth)).VC_Add(RowVec.Sk_Mult(width)),Global_Options.BP);
			sc.setColor(Global_Options.SelectionColor);
			
			// For example, i=2, depth 4, slicedist 0 shifts the cube 8 units along SliceVec.
			Point3D TV=SliceVec.Sk_Mult(i*(depth+slicedist));
			sc.translate(TV.getX(),TV.getY(),TV.getZ());
			CubeArray.add(sc);
		}
		reset();
	}
    
	/**
	 * EXTERNAL getOrigin
	 * 
	 * @return	Return the origin point of the current Slice!
	 * 
	 */
	public static Point3D getOrigin(){
		float x,y,z;
		// Returns a fresh copy of corner 1 of the current slice, or null when currentSlice is past
		// the end, such as when the list is empty.
		if(CubeArray.size()>currentSlice){
			 x=CubeArray.elementAt(currentSlice).getPoint(1).getX();
			 y=CubeArray.elementAt(currentSlice).getPoint(1).getY();
			 z=CubeArray.elementAt(currentSlice).getPoint(1).getZ();
			 return new Point3D(x,y,z);
		}
		else
			return null;
	}
	/**
	 * EXTERNAL getSlice
	 * 
	 * @return	Returns the current selection cube
	 * 
	 */
	
	public static Selection_Cube getSlice(){
		if(CubeArray.size()>currentSlice){
			return CubeArray.elementAt(currentSlice);
		}
		else
			return null;
	}
	/**
	 *	INTERNAL 
	 *
	 *	increment the current Slice by one
	 *		
	 */
	public static void increment(){
		// Advances only while another slice follows: with 3 slices, currentSlice 2 stays 2.
		if(CubeArray.size()>currentSlice+1||currentSlice<0)
			currentSlice++;
	}
	/**
	 *	INTERNAL 
	 *
	 *	decrement the current Slice by one
	 *		 
	 * 
	 */
	public static void decrement(){
		if(currentSlice>0)
			currentSlice--;
	}
	/**
	 * TEST
	 *
	 * translates all drawn cubes by the given values
	 */
	public static void translate(float x,float y,float z){
		for(int i=0;i<CubeArray.size();i++){
			CubeArray.elementAt(i).translate(x,y,z);
		}	
	}
	/**
	 * TEST
	 * 
	 * rotates all cubes by a given degree
	 */
	
	public static void rotateY(float step){
		// The pivot is the mean of all cube centres, so the whole stack turns as one body instead
		// of each cube around its own centre. On an empty list the mean is NaN, but no cube is
		// touched and reset does nothing.
		float AvgX=0;
		float AvgZ=0;
		for(int i=0;i<CubeArray.size();i++){
			Selection_Cube sc=CubeArray.elementAt(i);
			AvgX+=sc.getAverageX();
			AvgZ+=sc.getAverageZ();
		}
		AvgX=AvgX/CubeArray.size();
		AvgZ=AvgZ/CubeArray.size();
		translate(-AvgX,0,-AvgZ);
		for(int q=0;q<CubeArray.size();q++){
			Selection_Cube sc=CubeArray.elementAt(q);
			for(byte i=1;i<=8;i++){	
				sc.getPoint(i).rotateY(step);
			}
		}
		translate(AvgX,0,AvgZ);
		reset();
	}
	
	/**
	 * Same scheme as rotateY, about the X axis through the stack's mean Y and Z.
	 */
	public static void rotateX(float step){
		float AvgY=0;
		float AvgZ=0;
		for(int i=0;i<CubeArray.size();i++){
			Selection_Cube sc=CubeArray.elementAt(i);
			AvgY+=sc.getAverageY();
			AvgZ+=sc.getAverageZ();
		}
		AvgY=AvgY/CubeArray.size();
		AvgZ=AvgZ/CubeArray.size();
		translate(0,-AvgY,-AvgZ);
		for(int q=0;q<CubeArray.size();q++){
			Selection_Cube sc=CubeArray.elementAt(q);
			for(byte i=1;i<=8;i++){	
				sc.getPoint(i).rotateX(step);
			}
		}
		translate(0,AvgY,AvgZ);
		reset();
	}
	
	/**
	 * Same scheme as rotateY, about the Z axis through the stack's mean X and Y.
	 */
	public static void rotateZ(float step){
		float AvgX=0;
		float AvgY=0;
		
		for(int i=0;i<CubeArray.size();i++){
			Selection_Cube sc=CubeArray.elementAt(i);
			AvgX+=sc.getAverageX();
			AvgY+=sc.getAverageY();
		}
		AvgX=AvgX/CubeArray.size();
		AvgY=AvgY/CubeArray.size();
		
		translate(-AvgX,-AvgY,0);
		
		for(int q=0;q<CubeArray.size();q++){
			Selection_Cube sc=CubeArray.elementAt(q);
			for(byte i=1;i<=8;i++){	
				sc.getPoint(i).rotateZ(step);
			}
		}
		translate(AvgX,AvgY,0);
		
		reset();
	}
	/**
	 * Each cube grows by step about its own centre along its row direction; reset then stores the
	 * new width.
	 */
	public static void translateWidth(float step){
		for(int i=0; i<CubeArray.size();i++){
			CubeArray.elementAt(i).translateWidth(step);
		}
		reset();
	}
	public static void translateHeigth(float step){
		for(int i=0; i<CubeArray.size();i++){
			CubeArray.elementAt(i).translateHeigth(step);
		}
		reset();
	}	
	public static void translateDepth(float step){
		for(int i=0;i<CubeArray.size();i++){	
			CubeArray.elementAt(i).translateDepth(step);
		}
		// Each cube gets thicker by step, so the gap shrinks by step and the slice pitch
		// depth+slicedist stays the same: depth 4, slicedist 0, step 2 gives depth 6 and slicedist
		// -2, pitch still 4.
		slicedist-=step;
		reset();
	}
	public static boolean isLast(){
		return currentSlice==CubeArray.size()-1;
	}
	/**
	 * INTERNAL reset()
	 * 
	 * calculates after each changes e.g. rotation, translation the exact parameters for width,heigth,depth of the current features
	 */
	public static void reset(){
		// Reads only the first cube, so every cube is taken to share its size and direction.
		if(CubeArray!=null&&CubeArray.size()>0){
			Selection_Cube sc=CubeArray.elementAt(0);
			RowVec=sc.getPoint(2).VC_Min(sc.getPoint(1));
			width=RowVec.Length();
			RowVec.norm();
		
			ColVec=sc.getPoint(3).VC_Min(sc.getPoint(1));
			heigth=ColVec.Length();
			ColVec.norm();

			SliceVec=sc.getPoint(5).VC_Min(sc.getPoint(1));
			depth=SliceVec.Length();
			SliceVec.norm();

			Point3D og=sc.getPoint(1);
			Origin=new Point3D(og.getX(),og.getY(),og.getZ());
			// Cols comes from the width and Rows from the height, each truncated toward zero.
			Cols=(int) (width/ColSpacing);
			Rows=(int) (heigth/RowSpacing);
	
		}
	}
	

	
	
}
