/*
 * Resamples a set of MR image series into new slices by evaluating and integrating their pixel
 * data at arbitrary 3D points, while also serving as the Swing tree in which those series are
 * listed and selected. The root's children carry Series_Node objects, and their children carry
 * Slice_Leaf objects whose cube.ds is the Dicom_Slice; update() turns that tree into flat arrays,
 * bounding boxes and per-series projection data, and must run before any evaluation. getSlices and
 * getSlices_2 step over a pixel grid, getIntegral samples each voxel, the public getFunktionValue
 * merges the selected series, and the per-series getFunktionValue finds a slice through
 * calc_SliceNumber and interpolates its pixels. calc_SliceNumber and the per-series
 * getFunktionValue pass results through fields (newx, newy, newz, factor, the neighbour indices,
 * akt_index, Slice_Position), which every call overwrites, so one evaluation must finish before
 * the next begins. setSelectedSeries decides which series take part.
 */
package mrcp.ddd;

import ij.IJ;

import java.util.Enumeration;

import javax.swing.JProgressBar;
import javax.swing.JTree;
import javax.swing.ProgressMonitor;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import mrcp.dd.Dicom_Slice;
import mrcp.graphics.Bounding_Cube;
import mrcp.graphics.Update_control;
import mrcp.tools.Global_Options;
import mrcp.tools.MathTools;
import mrcp.tools.MyRenderer;
import mrcp.tools.Point2D;
import mrcp.tools.Point3D;

/**
 * Being a JTree lets the selection the user makes in the view feed setSelectedSeries() directly,
 * and lets clearSelection2() reload the model before the derived data is rebuilt.
 */
public class Slice_Tree extends JTree {

	/**
	 * Number of root children seen by the last update(); the per-series arrays below are sized by
	 * it.
	 */
	public int    NumberOfSeries;
	/**
	 * Slice count of each series, indexed by root child position; calc_SliceNumber rejects slice
	 * numbers at or above it.
	 */
	public int[]  NumberOfSlices;
	/**
	 * Start of each series inside Slices: series of 10 and 12 slices get offsets 0 and 10, so
	 * slice 3 of the second series is Slices[13].
	 */
	public int[]  SeriesOffsets;
	/**
	 * Series_Node user objects in root child order, filled by update().
	 */
	private Series_Node[]  Series;
	/**
	 * newx and newy are the in-plane position in slice coordinates, compared with Col_dec and
	 * Row_dec, and newz is the distance along the stacking direction from the first slice;
	 * calc_SliceNumber writes all three. factor is the between-slice weight written by the
	 * per-series getFunktionValue.
	 */
	public float newx = -1f, newy = -1f, newz = -1f, factor = 0f;
	/**
	 * Flat Slices index of the slice hit by the last per-series evaluation, that is
	 * SeriesOffsets[Serie] plus the slice number.
	 */
	public int akt_index = 0;
	
	/**
	 * Position of the last point inside its slice period (newz modulo Sum), or -1 when it falls
	 * past SliceThicknes into the gap between slices.
	 */
	private float Slice_Position = 0f;
	/**
	 * Neighbour slice number within the series: the nearer neighbour for interpolation model 2,
	 * the preceding one for models 4, 6 and 7.
	 */
	private int index2=0;
	//Indizes der Nachbarschichten, die bei der Interpolation zwischen den Schichten
	//fuer den Zugriff auf die Pixelwerte benötigt werden
	private int index3=0; //nachfolgender Nachbar
	/**
	 * Second following neighbour, read by the four-slice cubic models 6 and 7; clamped to index3
	 * at the end of a series.
	 */
	public int index4=0;
	
	/**
	 * Every Dicom_Slice of every series in tree order, rebuilt by update() and addressed through
	 * SeriesOffsets.
	 */
	private Dicom_Slice[] Slices;
	
	
	public DefaultMutableTreeNode root;
	/**
	 * Reused cursors for getSlices and getSlices_2: ColCount marks the start of the current row
	 * and RowCount the current pixel, and both are moved in place.
	 */
	public Point3D RowCount = new Point3D(0f, 0f, 0f), ColCount = new Point3D(0f, 0f, 0f);
	//Grenzen der aeusseren Bounding Box
	public float MinZ=Float.POSITIVE_INFINITY,
							MinX=Float.POSITIVE_INFINITY,
							MinY=Float.POSITIVE_INFINITY,
							MaxX=Float.NEGATIVE_INFINITY,
							MaxY=Float.NEGATIVE_INFINITY,
							MaxZ=Float.NEGATIVE_INFINITY,
							//BB des Integrationsgebietes
							MinZ2=Float.NEGATIVE_INFINITY, 
							MinX2=Float.NEGATIVE_INFINITY,
							MinY2 = Float.NEGATIVE_INFINITY,
							MaxX2 = Float.POSITIVE_INFINITY,
							MaxY2 = Float.POSITIVE_INFINITY,
							MaxZ2 = Float.POSITIVE_INFINITY;

	/**
	 * Sentinel returned by calc_SliceNumber; valid slice numbers start at 0, so -1 cannot be
	 * mistaken for one.
	 */
	private final int Error = -1; // Error-Konstante für Rückgabewerte bei Methode calc_SliceNumber
	/**
	 * Per-point scratch arrays filled by the combining getFunktionValue; entries are packed by the
	 * count of series that succeeded, so entry k need not belong to SelectedSeries[k].
	 */
	private float[] Functionvalues = new float[Global_Options.MaxNumberOfSeries];
	/**
	 * Flat Slices index of each contributing series for the current point, read by the pairwise
	 * methods to fetch that slice's geometry.
	 */
	private int[] SeriesPosition = new int[Global_Options.MaxNumberOfSeries];
	/**
	 * Slice_Position of each contributing series; a negative entry makes the pairwise methods fall
	 * back to the mean.
	 */
	private float[] Slice_Positions = new float[Global_Options.MaxNumberOfSeries];
	/**
	 * Root child index of each packed entry, so getIntegral can be called again on the matching
	 * series.
	 */
	public int[] Series_sel  = new int [Global_Options.MaxNumberOfSeries];
	
	/**
	 * Holds the root child indices of the selected series.
	 */
	public int[] SelectedSeries = new int[Global_Options.MaxNumberOfSeries];
	/**
	 * Number of valid entries in SelectedSeries; the combining getFunktionValue loops over exactly
	 * this many.
	 */
	public int NumberOfSelectesSeries;
	
	/**
	 * Also set by initTree; clearSelection2 calls reload() on it.
	 */
	public DefaultTreeModel model;
	
	/**
	 * root stays unset until initTree runs, and update() reads root, so initTree must be called
	 * first.
	 */
	public Slice_Tree(DefaultTreeModel model) {
		super(model);
		this.model = model;
	}
		/**
		 * Discontiguous selection lets several series nodes be selected at once, which
		 * setSelectedSeries() turns into the list of series to merge; the "Angled" lineStyle
		 * client property is read by the Metal look and feel.
		 */
		public void initTree(DefaultMutableTreeNode top, DefaultTreeModel model) {
		this.model = model;
		root = top;
		
		this.setEditable(true);
		TreeSelectionModel M = this.getSelectionModel(); 
		M.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		/*...... Sichtbar machen der "Handles" an der Wurzel ....!! */ 
		this.setShowsRootHandles(true);
		/*    Renderer erzeugen... */
		MyRenderer renderer = new MyRenderer();
		/*    und im Baum setzen...!! */ 
		this.setCellRenderer (renderer);
		 //force Angled LineStyle 
		this.putClientProperty("JTree.lineStyle", "Angled");
		
		}
	
	/**
	 * Rebuilds all derived data from the current tree: per-series boxes and projected start
	 * points, the outer union box and inner intersection box, the flat Slices array with its
	 * offsets, and the slice-centre defaults in Update_control. Every series node needs at least
	 * one child, since getFirstChild throws on an empty node, and the user objects must be
	 * Series_Node and Slice_Leaf or the casts fail. The global Min/Max fields are compared here
	 * but not reset; call resetBB() first to compute the boxes from scratch.
	 */
	public void update()
	{
		Slice_Leaf fl; 
		Series_Node sn;
		Slice_Leaf sl;
		Dicom_Slice FirstSlice; 
		Dicom_Slice ds;
		Point3D np;

		/*....Anzahl der Zweige und Zweigstartslices berechnen..... */ 
		NumberOfSeries = root.getChildCount();
		// The arrays are reallocated on each call, so their sizes follow the tree after series are
		// added or removed.
		NumberOfSlices = new int[NumberOfSeries];
		SeriesOffsets  = new int[NumberOfSeries];
		Series = new Series_Node[NumberOfSeries];
		
		

		int SliceCount = 0;
		int SliceOffset = 0;
		DefaultMutableTreeNode Serie;
		DefaultMutableTreeNode FirstChild;
		
		/* Daten der einzelnen Serien durchmustern (bestimmt die Bounding Box) */ 
		for (int i=0; i<NumberOfSeries;i++)
		{
			// The first slice of the series supplies the orientation, the reference corner and the
			// slice vector.
			Serie = (DefaultMutableTreeNode) root.getChildAt(i);
			FirstChild = (DefaultMutableTreeNode)Serie.getFirstChild();
			sl = (Slice_Leaf) FirstChild.getUserObject();
			FirstSlice = sl.cube.ds; 
			sn = (Series_Node) Serie.getUserObject();
			Series[i] = sn;
			NumberOfSlices[i] = Serie.getChildCount();
			SeriesOffsets[i]  = SliceOffset;
			
			// The three orientation tests are independent ifs, so a slice matching several sets
			// several pairs; each pair is the 2D projection calc_SliceNumber uses for a stack
			// tilted in that plane, e.g. transversal keeps (z,y) and (z,x).
			if (FirstSlice.isTransversal()) 
			{
			sn.FirstImagePosZY = new Point2D(FirstSlice.FirstPixelCorner.getZ(),
			FirstSlice.FirstPixelCorner.getY());
			sn.FirstImagePosZX = new Point2D(FirstSlice.FirstPixelCorner.getZ(),
											FirstSlice.FirstPixelCorner.getX());
			sn.SliceVectorZY = new Point2D(FirstSlice.SliceVector.getZ(),
										FirstSlice.SliceVector.getY());
			sn.SliceVectorZX = new Point2D(FirstSlice.SliceVector.getZ(),
										FirstSlice.SliceVector.getX());
			}
			if (FirstSlice.isCoronar()) 
			{
			sn.FirstImagePosYX = new Point2D(FirstSlice.FirstPixelCorner.getY(),
										FirstSlice.FirstPixelCorner.getX());
			sn.FirstImagePosYZ = new Point2D(FirstSlice.FirstPixelCorner.getY(),
										FirstSlice.FirstPixelCorner.getZ());
			sn.SliceVectorYX = new Point2D(FirstSlice.SliceVector.getY(),
										FirstSlice.SliceVector.getX());
			sn.SliceVectorYZ = new Point2D(FirstSlice.SliceVector.getY(),
										FirstSlice.SliceVector.getZ());
			}
			if (FirstSlice.isSagittal()) 
			{
			sn.FirstImagePosXY = new Point2D(FirstSlice.FirstPixelCorner.getX(),
										FirstSlice.FirstPixelCorner.getY());
			sn.FirstImagePosXZ = new Point2D(FirstSlice.FirstPixelCorner.getX(),
										FirstSlice.FirstPixelCorner.getZ());
			sn.SliceVectorXY = new Point2D(FirstSlice.SliceVector.getX(),
										FirstSlice.SliceVector.getY());
			sn.SliceVectorXZ = new Point2D(FirstSlice.SliceVector.getX(),
										FirstSlice.SliceVector.getZ());
			}

			// Reset before folding the leaves, so a series box reflects only its own slices and
			// not a previous update().
			sn.MinZ=Float.POSITIVE_INFINITY;
			sn.MinX=Float.POSITIVE_INFINITY;
			sn.MinY=Float.POSITIVE_INFINITY;
			sn.MaxX=Float.NEGATIVE_INFINITY;
			sn.MaxY=Float.NEGATIVE_INFINITY;
			sn.MaxZ=Float.NEGATIVE_INFINITY;
			
			DefaultMutableTreeNode child;
			// Folds each leaf's extent into the series box; leaves spanning z 0..3 and 5..8 give
			// MinZ 0 and MaxZ 8.
			for (Enumeration leafs = Serie.children(); leafs.hasMoreElements();) {
				child = (DefaultMutableTreeNode) leafs.nextElement();
				sl = (Slice_Leaf)child.getUserObject();
			
			float xmin = sl.cube.ds.getMinX(); 
			float ymin = sl.cube.ds.getMinY();
			float zmin = sl.cube.ds.getMinZ();
			float xmax = sl.cube.ds.getMaxX();
			float ymax = sl.cube.ds.getMaxY();
			float zmax = sl.cube.ds.getMaxZ();
			if (xmin < sn.MinX){ sn.MinX = xmin;}
			if (xmax > sn.MaxX){ sn.MaxX = xmax;}
			if (ymin < sn.MinY){ sn.MinY = ymin;}
			if (ymax > sn.MaxY){ sn.MaxY = ymax;}
			if (zmin < sn.MinZ){ sn.MinZ = zmin;}
			if (zmax > sn.MaxZ){ sn.MaxZ = zmax;} 
			}
			// SliceOffset was copied into SeriesOffsets before this increment, so each offset is
			// the total slice count of the series before it.
			SliceOffset += Serie.getChildCount();
			SliceCount  += Serie.getChildCount();


			// Eckpunkte der Bounding-Box berechnen 
			if (sn.MinX < MinX){MinX=sn.MinX;}
			// The outer box is the union of all series boxes.
			if (sn.MinY < MinY){MinY=sn.MinY;}
			if (sn.MinZ < MinZ){MinZ=sn.MinZ;}
			if (sn.MaxX > MaxX){MaxX=sn.MaxX;}
			if (sn.MaxY > MaxY){MaxY=sn.MaxY;}
			if (sn.MaxZ > MaxZ){MaxZ=sn.MaxZ;}
			//Initialisierung der Inneren Bounding Box
			if (sn.MinX > MinX2){MinX2 = sn.MinX;}
			// The inner box is the intersection, where the largest minimum and smallest maximum
			// win: x ranges 0..100 and 20..120 give an outer 0..120 and an inner 20..100.
			if (sn.MinY > MinY2) {MinY2 = sn.MinY;}
			if (sn.MinZ > MinZ2) {MinZ2 = sn.MinZ;}
			if (sn.MaxX < MaxX2){ MaxX2 = sn.MaxX;}
			if (sn.MaxY < MaxY2) {MaxY2 = sn.MaxY;}
			if (sn.MaxZ < MaxZ2) {MaxZ2 = sn.MaxZ;}
		}

		/*Äussere Bounding Box berechnen*/ 
		Point3D p1 = new Point3D(MinX, MinY, MinZ);
		// Corners run through x first, then y, then z, min before max, and Bounding_Cube receives
		// them in that order.
		Point3D p2 = new Point3D(MaxX, MinY, MinZ);
		Point3D p3 = new Point3D(MinX, MaxY, MinZ);
		Point3D p4 = new Point3D(MaxX, MaxY, MinZ);
		Point3D p5 = new Point3D(MinX, MinY, MaxZ);
		Point3D p6 = new Point3D(MaxX, MinY, MaxZ);
		Point3D p7 = new Point3D(MinX, MaxY, MaxZ);
		Point3D p8 = new Point3D(MaxX, MaxY, MaxZ);
		// Stored in Update_control as the static BB and IB, where other code reads them.
		Update_control.BB =  new Bounding_Cube(p1,p2,p3,p4,p5,p6,p7, p8, Global_Options.BP);
		
		/*Integrations Bounding Box berechnen*/ 
		
		p1 = new Point3D(MinX2, MinY2, MinZ2);
		p2 = new Point3D(MaxX2, MinY2, MinZ2);
		p3 = new Point3D(MinX2, MaxY2, MinZ2);
		p4 = new Point3D(MaxX2, MaxY2, MinZ2);
		p5 = new Point3D(MinX2, MinY2, MaxZ2);
		p6 = new Point3D(MaxX2, MinY2, MaxZ2);
		p7 = new Point3D(MinX2, MaxY2, MaxZ2);
		p8 = new Point3D(MaxX2, MaxY2, MaxZ2);
		Update_control.IB =  new Bounding_Cube(p1,p2,p3,p4,p5,p6,p7,p8, Global_Options.BP);
		
		 /* Alle Schichten aller Serien der Reihe nach ablegen */
		Slices = new Dicom_Slice[SliceCount];
		// During the loop counter equals SeriesOffsets[i] + x, and it ends at SliceCount.
		int counter = 0;
		
		for (int i = 0; i < NumberOfSeries; i++) {
		for (int x = 0; x < NumberOfSlices[i]; x++) {
		Serie = (DefaultMutableTreeNode)root.getChildAt(i);
		sl = (Slice_Leaf) ((DefaultMutableTreeNode) Serie.getChildAt(x)).getUserObject();
		Slices[counter] = sl.cube.ds;
		counter++;
		}
		}


		/* initialisiere Slice-Koordinaten */ 
		Update_control.Trans_Z = (MaxZ + MinZ)/2f;
		// Slice coordinates start at the centre of the outer box; a z range of 10..50 gives
		// Trans_Z 30.
		Update_control.Sag_X   = (MaxX + MinX)/2f;
		Update_control.Cor_Y   = (MaxY + MinY)/2f;

		//Serienabstaende pruefen
		for (int i = 0; i < NumberOfSeries; i++) {
		// Checks that slice s of each series sits at the first ImagePosition plus SliceVector
		// times s*Sum; with Sum 5, slice 3 is expected 15 units along the slice vector.
		Serie = (DefaultMutableTreeNode)root.getChildAt(i);
		sn = (Series_Node) Serie.getUserObject(); 
		float sum = sn.Sum;
		fl = (Slice_Leaf) ((DefaultMutableTreeNode) Serie.getFirstChild()).getUserObject();
		FirstSlice = fl.cube.ds;
		
		Point3D SLVector = FirstSlice.SliceVector;
		Point3D Start = FirstSlice.ImagePosition;
		
		for (int s = 0; s < NumberOfSlices[i]; s++) {
		sl = (Slice_Leaf) ((DefaultMutableTreeNode) Serie.getChildAt(s)).getUserObject();
		ds = sl.cube.ds;
		np =Start.VC_Add(SLVector.Sk_Mult(s*sum));
		// On the first mismatch two error dialogs name the series and file, and checking of that
		// series stops; the tree and arrays are left as they are.
		if (!np.equal(ds.ImagePosition)) {
				IJ.error("Serie "+sn.name+"\n unvollst\u00e4ndig bzw. redundant, ab Bild "+ds.Filename);
				IJ.error("Es wird dringend empfohlen, die Bilder in der Serie "+sn.name+
				"\n ab dem Bild "+ds.Filename+" zu l\u00f6schen");
				break;
				}
    	
		}
		}
		
		
		}  //update ende
	
	/**
	 * Valid only after update(); Serie is the root child position.
	 */
	public Dicom_Slice getFirstSlice(int Serie) { return Slices[SeriesOffsets[Serie]]; }
	public float getSliceDist(int Serie) { return Series[Serie].Slice_Distant; }  
	public Series_Node getSerie(int Serie) { return Series[Serie]; }
	
	/**
	 * Maps a world point to the slice number within one series, or Error, and as a side effect
	 * writes newx, newy and newz. The orientation tests are tried in order and the first match
	 * decides; each branch finds the distance along the stacking direction, rejects points outside
	 * the series, converts the in-plane position to slice coordinates, checks it against Col_dec
	 * and Row_dec and returns floor(distance / Sum). With Sum 5, a distance of 12 gives slice 2.
	 */
	public  int calc_SliceNumber (float x, float y, float z, int Serie) {
	Dicom_Slice ds = getFirstSlice(Serie);
	Series_Node sn = getSerie(Serie);


	// Sum is the step from one slice start to the next, so dividing a distance by it counts
	// slices.
	float dist, sum 
			 = sn.Sum;
				
	float t1, t2;
	Point2D P;
	Point2D PV; 
	Point2D CV; 

	//streng transversal ?
	if (ds.isStrictTransversal()) {
	// Strictly transversal stacks run along z, so the distance is z minus the first slice's z,
	// held as the X of FirstImagePosZY.
	dist = z - sn.FirstImagePosZY.getX();
			if (dist > (sn.MaxZ - sn.MinZ) || dist < 0) return Error;
			// newx and newy are offsets from the slice's MinX and MinY, times its Width_scale and
			// Height_scale.
			newx = ds.Width_scale *(x - ds.MinX);
			newy = ds.Height_scale*(y - ds.MinY);
			newz = dist;
			if ((newx < 0) || (newy < 0) || (newx > ds.Col_dec) || (newy> ds.Row_dec)){return Error;}
			dist = dist/sum;
			// The upper check catches a distance equal to the full extent: 10 slices with Sum 5
			// and distance 50 give 10, past the last index 9.
			int ind = MathTools.floor(dist);
			if (ind >= 0 && ind <= NumberOfSlices[Serie]-1) return ind;
			else return Error;
			
			}

	//Transversal-->Coronar ?
	if (ds.isTra_Cor()) {
	// Tilted stack seen in the (z,y) plane: P is the offset from the first corner, PV its
	// direction, and t1 and t2 its cosines with the slice vector and the column vector; a negative
	// one means the point lies before the first slice or on the far side of the column direction.
	P = new Point2D(z,y);
	P = P.VC_Min(sn.FirstImagePosZY);
	PV = new Point2D(P.getX(), P.getY());
	CV = new Point2D(ds.ColVector.getZ(), ds.ColVector.getY());
	PV.norm();
	t1 = PV.VC_SK_Mult(sn.SliceVectorZY);
	t2 = CV.VC_SK_Mult(PV);
	if ((t1 < 0) || (t2 < 0)){return Error;}
	// dist is P projected onto the slice vector, and the in-plane distance follows by Pythagoras:
	// P = (3,4) with slice vector (1,0) gives dist 3 and in-plane 4. The bound Sum*N -
	// Slice_Distant, e.g. 5*10 - 1 = 49, excludes the gap after the last slice.
	dist = P.VC_SK_Mult(sn.SliceVectorZY);
	if (dist < 0 ||dist >(sum*NumberOfSlices[Serie]-sn.Slice_Distant)){return Error;}
	newy = (float) Math.sqrt(P.square() - dist*dist);
	newx = ds.Width_scale *(x - ds.MinX);
	// The Pythagoras length, scaled by Row_scale, becomes the row coordinate.
	newy = ds.Row_scale * (newy);
	newz = dist;
	if ((newx < 0) || (newy < 0) || (newx > ds.Col_dec) || (newy> ds.Row_dec)){return Error;}
	dist = dist/sum;
	int ind = MathTools.floor(dist);
	if (ind >= 0 && ind <= NumberOfSlices[Serie]-1) return ind;
	else return Error;
	}

		//Transversal-->Sagittal ?
	if (ds.isTra_Sag()) {
	// The same scheme in the (z,x) plane, checked against the row vector; here the Pythagoras
	// length becomes the column coordinate newx, scaled by Col_scale.
	P = new Point2D(z,x);
	P = P.VC_Min(sn.FirstImagePosZX);
	PV = new Point2D(P.getX(), P.getY());
	CV = new Point2D(ds.RowVector.getZ(), ds.RowVector.getX());
	PV.norm();
	t1 = PV.VC_SK_Mult(sn.SliceVectorZX);
	t2 = CV.VC_SK_Mult(PV);
	if ((t1 < 0) || (t2 < 0)){return Error;}
	dist = P.VC_SK_Mult(sn.SliceVectorZX);
	if (dist < 0 ||dist >(sum*NumberOfSlices[Serie]-sn.Slice_Distant)) {return Error;}
	newx = (float) Math.sqrt(P.square() - dist*dist);
	newy = ds.Height_scale*(y - ds.MinY);
	newx = ds.Col_scale * newx;
	newz = dist;
	if ((newx < 0) || (newy < 0) || (newx > ds.Col_dec) || (newy> ds.Row_dec)){return Error;}
	dist = dist/sum;
	int ind = MathTools.floor(dist);
	if (ind >= 0 && ind <= NumberOfSlices[Serie]-1) return ind;
	else return Error;
	}
//------------2---
		//streng coronar ?
	if (ds.isStrictCoronar()) {
	// Strictly coronal stacks run along y; rows are counted down from the slice's MaxZ, so a
	// larger z gives a smaller newy.
	dist = y - sn.FirstImagePosYZ.getX();
	if (dist > (sn.MaxY - sn.MinY) || dist < 0) return Error;
	newx = ds.Width_scale *(x - ds.MinX);
	newy = ds.Row_scale * (ds.MaxZ- z);
	newz = dist;
	if ((newx < 0) || (newy < 0) || (newx > ds.Col_dec) || (newy> ds.Row_dec)){return Error;}
	dist = dist/sum;
	int ind = MathTools.floor(dist);
	if (ind >= 0 && ind <= NumberOfSlices[Serie]-1) return ind;
	else return Error;
	}

		//Coronar-->Sagittal ?
	if (ds.isCor_Sag()) {
	// Coronal stack tilted in the (y,x) plane; the in-plane length becomes newx, and newy is
	// measured down from MaxZ.
	P = new Point2D(y,x);
	P = P.VC_Min(sn.FirstImagePosYX);
	PV = new Point2D(P.getX(), P.getY());
	CV = new Point2D(ds.RowVector.getY(), ds.RowVector.getX());
	PV.norm();
	t1 = PV.VC_SK_Mult(sn.SliceVectorYX);
	t2 = CV.VC_SK_Mult(PV);

	if ((t1 < 0) || (t2 < 0)){return Error;}
	dist = P.VC_SK_Mult(sn.SliceVectorYX);
	if (dist < 0 ||dist >(sum*NumberOfSlices[Serie]-sn.Slice_Distant)) {return Error;}
	newx = (float) Math.sqrt(P.square() - dist*dist);
	newy = ds.Height_scale*(ds.MaxZ- z);
	newx = ds.Col_scale * newx;
	newz = dist;
	if ((newx < 0) || (newy < 0) || (newx > ds.Col_dec) || (newy> ds.Row_dec)){return Error;}
	dist = dist/sum;
	int ind = MathTools.floor(dist);
	if (ind >= 0 && ind <= NumberOfSlices[Serie]-1) return ind;
	else return Error;
	}
	
		//Coronar-->Transversal ?
	if (ds.isCor_Tra()) {
	// Coronal stack tilted in the (y,z) plane, checked against the column vector; the in-plane
	// length becomes the row coordinate.
	P = new Point2D(y,z);
	P = P.VC_Min(sn.FirstImagePosYZ);
	PV = new Point2D(P.getX(), P.getY());
	CV = new Point2D(ds.ColVector.getY(), ds.ColVector.getZ());
	PV.norm();
	t1 = PV.VC_SK_Mult(sn.SliceVectorYZ);
	t2 = CV.VC_SK_Mult(PV);
	if ((t1 < 0) || (t2 < 0)){return Error;}
	dist = P.VC_SK_Mult(sn.SliceVectorYZ);
	if (dist < 0 ||dist >(sum*NumberOfSlices[Serie]-sn.Slice_Distant)) {return Error;}
	newy = (float) Math.sqrt(P.square() - dist*dist);
	newx = ds.Width_scale *(x - ds.MinX);
	newy = ds.Row_scale * (newy);
	newz = dist;
	if ((newx < 0) || (newy < 0) || (newx > ds.Col_dec) || (newy> ds.Row_dec)){return Error;}
	dist = dist/sum;
	int ind = MathTools.floor(dist);
	if (ind >= 0 && ind <= NumberOfSlices[Serie]-1) return ind;
	else return Error;
	}
		//------------3---------------
		//streng sagittal ?
	if (ds.isStrictSagittal()) {
	// Strictly sagittal stacks are measured from the first slice toward smaller x, so dist is the
	// first x minus x; columns follow y and rows run down from MaxZ.
	dist = sn.FirstImagePosXY.getX() - x;
	if (dist > (sn.MaxX - sn.MinX) || dist < 0) {return Error;}
	newx = ds.Width_scale * (y - ds.MinY);
	newy = ds.Height_scale * (ds.MaxZ - z);
	newz = dist;
	if ((newx < 0) || (newy < 0) || (newx > ds.Col_dec) || (newy> ds.Row_dec)){return Error;}
	dist = dist/sum;
	int ind = MathTools.floor(dist);
	if (ind >= 0 && ind <= NumberOfSlices[Serie]-1) return ind;
	else return Error;
	}

		// Sagittal-->Transversal ?
	if (ds.isSag_Tra()) {
	// Sagittal stack tilted in the (x,z) plane; columns follow y from MinY, and the in-plane
	// length gives the row coordinate.
	P = new Point2D(x,z);
	P = P.VC_Min(sn.FirstImagePosXZ);
	PV = new Point2D(P.getX(), P.getY());
	CV = new Point2D(ds.ColVector.getX(), ds.ColVector.getZ());
	PV.norm();
	t1 = PV.VC_SK_Mult(sn.SliceVectorXZ);
	t2 = CV.VC_SK_Mult(PV);
	if ((t1 < 0) || (t2 < 0)){return Error;}
	dist = P.VC_SK_Mult(sn.SliceVectorXZ);
	if (dist < 0 ||dist >(sum*NumberOfSlices[Serie]-sn.Slice_Distant)) {return Error;}
	newy = (float) Math.sqrt(P.square() - dist*dist);
	newx = ds.Width_scale *(y - ds.MinY);
	newy = ds.Row_scale * (newy);
	newz = dist;
	if ((newx < 0) || (newy < 0) || (newx > ds.Col_dec) || (newy> ds.Row_dec)){return Error;}
	dist = dist/sum;
	int ind = MathTools.floor(dist);
	if (ind >= 0 && ind <= NumberOfSlices[Serie]-1) return ind;
	else return Error;
	}

		//Sagittal-->Coronar ?
	if (ds.isSag_Cor()) {
	// Sagittal stack tilted in the (x,y) plane; the in-plane length gives the column coordinate,
	// and rows run down from MaxZ.
	P = new Point2D(x,y);
	P = P.VC_Min(sn.FirstImagePosXY);
	PV = new Point2D(P.getX(), P.getY());
	CV = new Point2D(ds.RowVector.getX(), ds.RowVector.getY());
	PV.norm();
	t1 = PV.VC_SK_Mult(sn.SliceVectorXY);
	t2 = CV.VC_SK_Mult(PV);
	if ((t1 < 0) || (t2 < 0)){return Error;}
	dist = P.VC_SK_Mult(sn.SliceVectorXY);
	if (dist < 0 ||dist >(sum*NumberOfSlices[Serie]-sn.Slice_Distant)) {return Error;}
	newx = (float) Math.sqrt(P.square() - dist*dist);
	newy = ds.Height_scale*(ds.MaxZ - z);
	newx = ds.Col_scale * newx;
	newz = dist;
	if ((newx < 0) || (newy < 0) || (newx > ds.Col_dec) || (newy> ds.Row_dec)){return Error;}
	dist = dist/sum;
	int ind = MathTools.floor(dist);
	if (ind >= 0 && ind <= NumberOfSlices[Serie]-1) return ind;
	else return Error;
	}
	// Reached when no orientation test matches; the message goes to the ImageJ output and the
	// point is treated as outside.
	IJ.write("Fehler bei Zuordnung der Orientierung");
	return Error;
	}
	
		/**
		 * Evaluates one series at a point: finds the slice, works out neighbour slices and the
		 * between-slice factor, interpolates pixels with the model chosen in Global_Options and
		 * divides by the slice's Voxelvolume. A point outside the series throws
		 * IllegalArgumentException, which callers catch to drop that series. The fields it writes
		 * (akt_index, Slice_Position, index2 to index4, factor) are read right afterwards by the
		 * combining method.
		 */
		private float getFunktionValue(float x, float y, float z, int Serie) throws IllegalArgumentException {
		

		int index = calc_SliceNumber(x, y, z, Serie);

		if (index == Error){throw new IllegalArgumentException("Fehler bei Funktionsauswertung");}

		// Converts the series-local slice number to the flat Slices index.
		akt_index = (SeriesOffsets[Serie]+ index);
		
		
		Dicom_Slice ds = Slices[akt_index];
		Series_Node sn = getSerie(Serie);
		float sum = sn.Sum;
		
		/*... Lage des Punktes INNERHALB der Schicht ....*/ 
		Slice_Position = newz - MathTools.floor(newz/sum)*sum;
		// newz modulo Sum: newz 12 with Sum 5 gives 2, and with SliceThicknes 2 that reaches the
		// thickness, so the point lies in the gap and gets -1.
		if (Slice_Position >= ds.SliceThicknes){Slice_Position=-1f;} 

		// Trilinear setup: dt is the centre of the hit slice, and the neighbour on the point's
		// side is used with factor = offset / Sum. With slice 2, Sum 5 and thickness 3, dt is
		// 11.5, so newz 12 picks slice 3 with factor 0.1. At either end of the series the slice
		// pairs with itself and factor is 0.
		if (Global_Options.Interpolationmodel==2 ) {
			
		float dt = ((float)index*sum) + ds.SliceThicknes/2f;
		if (newz - dt > 0) {
		factor = (newz - dt)/sum;
		index2 = index+1;
		if (index2 > NumberOfSlices[Serie]-1) {index2= index;factor = 0;}
		}
		else {
		factor = (dt - newz)/sum;
		index2 = index-1;
		if (index2 < 0) {index2= index; factor = 0;}
		}
		}
		else
		if (Global_Options.Interpolationmodel==4 ||
		Global_Options.Interpolationmodel>=6) {
		// The three- and four-slice models take the previous, next and next-but-one slices, each
		// clamped to the series range.
		index2 = index-1;
		index3 = index+1;
		index4 = index+2;
		if (index2 < 0) {index2= index; }
		if (index3 > NumberOfSlices[Serie]-1) {index3 = index;}
		if (index4 > NumberOfSlices[Serie]-1) {index4 = index3;}

		// factor is the distance from the centre of the previous slice in units of Sum, since
		// dt/(2*Sum)*2 equals dt/Sum; with slice 2, Sum 5, thickness 3 and newz 12, dt is 12 - 5 -
		// 1.5 = 5.5 and factor 1.1, just past the middle node.
		float dt = newz -  (float)(index-1)*sum - ds.SliceThicknes/2f;
		factor = dt/(sum + sum)*2f;
		
		}
		int xval1, yval1, xval2, yval2, val1, val2, val3, val4;
		float intfacx, intfacy, val12, val34, val, val1234, val5678;
		float[] values;
		int[][] Matrix; 
		float facx, facy; 
		float h1, val9012, val3456;
		int n;
		switch (Global_Options.Interpolationmodel) 
		{
		// Nearest neighbour rounds both coordinates and reads one pixel.
		case 0:
			/*------.....NEAREST NEIGHBOR methode....-------*/ 
			
			int tmp = ds.getPixel2(Math.round(newx), Math.round(newy));
			return (float) tmp/ds.Voxelvolume;
		
		// Bilinear: the four surrounding pixels are blended with LI2 by the fractional offsets, so
		// newx 3.25 uses columns 3 and 4 with weight 0.25.
		case 1:
			/*-------......BILINEARE methode.....-------*/
			xval1 = (int) newx;
			yval1 =(int) newy;
			xval2 = xval1 + 1;
			yval2 = yval1 + 1;
			val1 = ds.getPixel2(xval1, yval1);
			val2 = ds.getPixel2(xval2, yval1);
			val3 = ds.getPixel2(xval1, yval2);
			val4 = ds.getPixel2(xval2, yval2);
			intfacx = newx - xval1;
			intfacy = newy - yval1;
			val12 = MathTools.LI2(val1, val2, intfacx);
			val34 = MathTools.LI2(val3, val4, intfacx);
			val   = MathTools.LI2(val12, val34, intfacy);
			return val/ ds.Voxelvolume;
			
		case 2:
			/*-------......TRILINEARE methode.....-------*/
			//Näherungsverfahren für 3D
if (NumberOfSlices[Serie] < 2){index2 = index;}// Sonderfall NumSlices = 1
// The bilinear value is taken on the hit slice and on the index2 neighbour at the same pixel
// coordinates, and the two are then blended with factor.
xval1 = (int) newx;
yval1 =(int) newy;
xval2 = xval1 + 1;
yval2 = yval1 + 1;
val1 = ds.getPixel2(xval1, yval1);
val2 = ds.getPixel2(xval2, yval1);
val3 = ds.getPixel2(xval1, yval2);
val4 = ds.getPixel2(xval2, yval2);
intfacx = newx - xval1;
intfacy = newy - yval1;
val12 = MathTools.LI2(val1, val2, intfacx);
val34 = MathTools.LI2(val3, val4, intfacx);
val1234   = MathTools.LI2(val12, val34, intfacy);

ds = Slices[SeriesOffsets[Serie] + index2];

val1 = ds.getPixel2(xval1, yval1);
val2 = ds.getPixel2(xval2, yval1);
val3 = ds.getPixel2(xval1, yval2);
val4 = ds.getPixel2(xval2, yval2);
val12 = MathTools.LI2(val1, val2, intfacx);
val34 = MathTools.LI2(val3, val4, intfacx);
val5678   = MathTools.LI2(val12, val34, intfacy);

val = MathTools.LI2(val1234, val5678, factor);
return val/ ds.Voxelvolume;

		// Lagrange in the slice: a NumberOfPoints square patch with n points before the sample, so
		// 4 points give n = 1; facx and facy are positions inside the patch, so newx 7.3 gives
		// facx 1.3. The patch rows are interpolated at facy first, then the results at facx.
		case 3:
		/*--.......-LAGRANGE methode in der Schicht.....-*/

		n = MathTools.floor((Global_Options.NumberOfPoints-1)/2);
		values = new float[Global_Options.NumberOfPoints];
		Matrix = ds.getMatrix(newx, newy, Global_Options.NumberOfPoints, n);
		facy = newy - MathTools.floor(newy) + n;
		facx = newx - MathTools.floor(newx) + n;
		for (int i = 0; i < Global_Options.NumberOfPoints; i++)
		values[i] = MathTools.Lagrange(Matrix[i], facy);
		val1234 = MathTools.Lagrange(values, facx);
		return val1234/ ds.Voxelvolume;
		

		// Three-slice Lagrange: the in-plane value is taken on the previous, hit and next slice,
		// and those three are interpolated at factor, with the nodes at 0, 1 and 2.
		case 4:
		/*------.....LAGRANGE methode ueber drei Schichten.....-------*/

		n = MathTools.floor((Global_Options.NumberOfPoints-1)/2);
		values = new float[Global_Options.NumberOfPoints];
		facy = newy - MathTools.floor(newy) + n;
		facx = newx - MathTools.floor(newx) + n;
			
		ds = Slices[SeriesOffsets[Serie] + index2];
		Matrix = ds.getMatrix(newx, newy, Global_Options.NumberOfPoints, n);
		for (int i = 0; i < Global_Options.NumberOfPoints; i++) 
		values[i] = MathTools.Lagrange(Matrix[i], facy);
		val1234 = MathTools.Lagrange(values, facx);
			
		ds = Slices[SeriesOffsets[Serie] + index];
		Matrix = ds.getMatrix(newx, newy, Global_Options.NumberOfPoints, n);
		for (int i = 0; i < Global_Options.NumberOfPoints; i++)
		values[i] = MathTools.Lagrange(Matrix[i], facy);
		val5678 = MathTools.Lagrange(values, facx);
			
		ds = Slices[SeriesOffsets[Serie] + index3];
		Matrix = ds.getMatrix(newx, newy, Global_Options.NumberOfPoints, n);
		for (int i = 0; i < Global_Options.NumberOfPoints; i++) 
		values[i] = MathTools.Lagrange(Matrix[i], facy);
		val9012 = MathTools.Lagrange(values, facx);
			
		float[] values_global = {val1234,val5678,val9012}; 
		val = MathTools.Lagrange(values_global, factor);
		return val/ ds.Voxelvolume;
			
		case 5:
		/*....KUBISCH-SPLINES methode....*/ 
		values = new float[4];
		// Cubic spline in the slice on a 4x4 patch with one point before the sample; the offsets
		// are plain fractions, and the pixel spacings serve as step widths.
		Matrix = ds.getMatrix(newx, newy, 4, 1);
		facy = newy - MathTools.floor(newy);
		facx = newx - MathTools.floor(newx);
		h1 = ds.PixelSpacingColumn;
		for (int i = 0; i < 4; i++)
		values[i] = MathTools.KubicSpline(Matrix[i], h1, facy);
		val = MathTools.KubicSpline(values, ds.PixelSpacingRow, facx );
		return val/ ds.Voxelvolume;
			
		case 6:
		/*...KUBISCH-SPLINES methode ueber vier Schichten...*/ 
		values = new float[4];
		// Four-slice cubic: in-plane spline values from the previous, hit, next and next-but-one
		// slices are splined across at factor - 1, which moves the origin to the hit slice.
		ds = Slices[SeriesOffsets[Serie] + index2];
		Matrix = ds.getMatrix(newx, newy, 4, 1);
		facy = newy - MathTools.floor(newy);
		facx = newx - MathTools.floor(newx);
		h1 = ds.PixelSpacingColumn;
		for (int i = 0; i < 4; i++) 
		values[i] = MathTools.KubicSpline(Matrix[i], h1, facy);
		val1234 = MathTools.KubicSpline(values, ds.PixelSpacingRow, facx );
			
			
		ds = Slices[SeriesOffsets[Serie] + index];
		Matrix = ds.getMatrix(newx, newy, 4, 1);
		for (int i = 0; i < 4; i++) 
		values[i] = MathTools.KubicSpline(Matrix[i], h1, facy);
		val5678 = MathTools.KubicSpline(values, ds.PixelSpacingRow, facx);
			
		ds = Slices[SeriesOffsets[Serie] + index3];
		Matrix = ds.getMatrix(newx, newy, 4, 1);
		for (int i = 0; i < 4; i++)
		values[i] = MathTools.KubicSpline(Matrix[i], h1, facy);
		val9012 = MathTools.KubicSpline(values, ds.PixelSpacingRow, facx);
			
		ds = Slices[SeriesOffsets[Serie] + index4];
		Matrix = ds.getMatrix(newx, newy, 4, 1);
		for (int i = 0; i < 4; i++)
		values[i] = MathTools.KubicSpline(Matrix[i], h1, facy);
		val3456 = MathTools.KubicSpline(values, ds.PixelSpacingRow, facx);

		float[] values_global2 = {val1234, val5678, val9012, val3456}; 
		val = MathTools.KubicSpline(values_global2, ds.PixelSpacingRow, factor - 1f);
		return val/ ds.Voxelvolume;
			
		case 7:
		/*...KUBISCH-SPLINES methode (KubicSpline2) ueber vier Schichten...*/ 
		n = MathTools.floor((Global_Options.NumberOfPoints_Kubic-1)/2);
		values = new float[Global_Options.NumberOfPoints_Kubic];
		ds = Slices[SeriesOffsets[Serie] + index2];
		Matrix = ds.getMatrix(newx, newy, Global_Options.NumberOfPoints_Kubic, n);
			
		facy = newy - MathTools.floor(newy) + n;
		facx = newx - MathTools.floor(newx) + n;
		h1 = ds.PixelSpacingColumn;
			
		for (int i = 0; i < Global_Options.NumberOfPoints_Kubic; i++) 
		values[i] = MathTools.KubicSpline2(Global_Options.NumberOfPoints_Kubic, h1, 
		Matrix[i], facy);
		val1234 = MathTools.KubicSpline2(Global_Options.NumberOfPoints_Kubic, ds.PixelSpacingRow,
		values, facx);

		ds = Slices[SeriesOffsets[Serie] + index];
		Matrix = ds.getMatrix(newx, newy, Global_Options.NumberOfPoints_Kubic, n);
		for (int i = 0; i < Global_Options.NumberOfPoints_Kubic; i++)
		values[i] = MathTools.KubicSpline2(Global_Options.NumberOfPoints_Kubic, h1, 
		Matrix[i], facy);
		val5678 = MathTools.KubicSpline2(Global_Options.NumberOfPoints_Kubic, ds.PixelSpacingRow,
		values, facx);
			
		ds = Slices[SeriesOffsets[Serie] + index3];
		Matrix = ds.getMatrix(newx, newy, Global_Options.NumberOfPoints_Kubic, n);
		for (int i = 0; i < Global_Options.NumberOfPoints_Kubic; i++) 
		values[i] = MathTools.KubicSpline2(Global_Options.NumberOfPoints_Kubic, h1,
		Matrix[i], facy);
		val9012 = MathTools.KubicSpline2(Global_Options.NumberOfPoints_Kubic, ds.PixelSpacingRow,
		values, facx);
			
		ds = Slices[SeriesOffsets[Serie] + index4];
		Matrix = ds.getMatrix(newx, newy, Global_Options.NumberOfPoints_Kubic, n);
		for (int i = 0; i < Global_Options.NumberOfPoints_Kubic; i++)
		values[i] = MathTools.KubicSpline2(Global_Options.NumberOfPoints_Kubic, h1, 
		Matrix[i], facy);
		val3456 = MathTools.KubicSpline2(Global_Options.NumberOfPoints_Kubic, ds.PixelSpacingRow, 
		values,	facx);

			
		float[] values_global3 = {val1234, val5678, val9012,val3456}; 
		val = MathTools.KubicSpline2(Global_Options.NumberOfPoints_Kubic, ds.PixelSpacingRow, 
			values_global3, factor);
		return val/ ds.Voxelvolume;
			
		// Unknown model numbers give 0 rather than an error.
		default:
			return 0.0f;
		} // switch 
	} //functionvalue
	private float getFunktionValue(Point3D p, int Serie) {
			return getFunktionValue(p.getX(),p.getY(),p.getZ(), Serie);
		}

		public float getFunktionValue(Point3D p) {
			return getFunktionValue(p.getX(),p.getY(),p.getZ());
		}
	
	/**
	 * Evaluates the point in every selected series and merges the results by
	 * Global_Options.ApproxMethod: 0 sum, 1 mean, 2 weighted pairs, 3 linear systems. Series in
	 * which the point lies outside are skipped, and if none remain the result is 0.
	 */
	public float getFunktionValue(float x, float y, float z)
	{
		float val = 0f;
		int count = 0;

		//Falls Werte fuer mehere Serien gebraucht werden ...
		for (int i = 0; i < NumberOfSelectesSeries; i++) {
			try
			{
			// Order matters: akt_index and Slice_Position belong to the call just made and are
			// copied before the next series overwrites them.
			Functionvalues[count]=getFunktionValue(x,y,z, SelectedSeries[i]);
			val += Functionvalues[count];
			SeriesPosition[count] = akt_index;
			Slice_Positions[count] = Slice_Position;
			Series_sel[count]=SelectedSeries[i];
			count++;
			}
			catch(Exception e){}
		}
		if (count == 0) return 0f;

		//Werte der Serien kombinieren
	switch (Global_Options.ApproxMethod) 
	{ 
	// Values 10 and 14 give 24 here and 12 with method 1.
	case 0: 
		return val; 
	case 1: 
			return val/count;
	// Weighted sums over ordered pairs of perpendicular series. Only transversal with sagittal,
	// transversal with coronal and coronal with sagittal are used, with the first member fixed, so
	// of (T,S) and (S,T) only (T,S) is computed. Each pair integrates two families of strips
	// through the point's cell and weights the strips containing the point with fac from
	// getMatrixFactors. The matched pairs must fit into NumberOfPairs entries.
	case 2:
		if (count<2) return val/count;
		float[] Matrix_values = new float[Global_Options.NumberOfPairs];
		Dicom_Slice ds1, ds2;
		float fac;
			float[] Integral_2, Integral_1;
			float thickness_2, thickness_1;
			float Res_2, Res_1; 
			Point3D Origin, Vector_2, Vector_1, p0, p1,p2;
			float sum_x, sum_z, vl1, vl2, trans_2, trans_1;
			Point3D d = MathTools.Nullvector;
			Point3D p, g1m, g2m, g3m, ps1, ps2, g1o,g2o,g3o, cs;
		int Matrix_counter = 0;
	
	for (int x1 = 0; x1 < count; x1++) { 
	for (int x2 = 0; x2 < count; x2++) { 
	
	if (x1 != x2) { 	
	ds1 = Slices[SeriesPosition[x1]]; 
	ds2 = Slices[SeriesPosition[x2]];	
		
	fac = Global_Options.getMatrixFactors(ds1, ds2);
	
	Origin = new Point3D(x,y,z);
		
	 // Reset for each pair so that nothing carries over from the previous one.
	 p0 = d;
			Vector_2 = d;
			Vector_1 = d;
		 Res_2 = 0f;
			Res_1 = 0f;
		 thickness_2 = 0f;
			thickness_1 = 0f;
			Integral_2 = new float[Global_Options.Matrix_Resolution];
			Integral_1 = new float[Global_Options.Matrix_Resolution];
			sum_x = 0f;
			 sum_z = 0f;
			trans_2 = 0f;
			trans_1 = 0f;
	float fl = 0f;
			
		
	//Paare zueinander senkrechter Ebenen
	if (ds1.isTransversal() && ds2.isSagittal()) //Transversal-->Sagittal
				{
	
	// A point in the gap between slices of either series ends the whole method with the plain
	// mean, not only this pair.
	if (Slice_Positions[x1] < 0 || Slice_Positions[x2] < 0){return val/count;}
	// muss sicher gestellt werden, dass der Integrationsweg nur innerhalb des Vixels bleibt!
		
	p = ds1.SliceVector.VC_Mult(ds2.SliceVector);
	// p, from VC_Mult of the two slice vectors, is the line direction through Origin; g1, g2 and
	// g3 are lines where a front or back plane of ds1 meets one of ds2, filled in by
	// calcIntersection_PP, and p0, ps1 and ps2 are where the line through Origin meets them.
	g1o = new Point3D(0f,0f,0f);
	g1m = new Point3D(0f,0f,0f);
					
	MathTools.calcIntersection_PP(ds1.ImagePosition, ds1.SliceVector, 
											ds2.ImagePosition, ds2.ColVector, ds2.RowVector, g1o, g1m); 
	g2o = new Point3D(0f,0f,0f);
	g2m = new Point3D(0f,0f,0f);
	MathTools.calcIntersection_PP(ds1.ImagePosition2, ds1.SliceVector, 
											ds2.ImagePosition, ds2.ColVector, ds2.RowVector, g2o, g2m);
	g3o = new Point3D(0f,0f,0f);
	g3m = new Point3D(0f,0f,0f);
	MathTools.calcIntersection_PP(ds1.ImagePosition, ds1.SliceVector, 
											ds2.ImagePosition2, ds2.ColVector, ds2.RowVector, g3o, g3m);
	p0    = MathTools.calcIntersection_GP(g1o, g1m, Origin, p);
	ps1 = MathTools.calcIntersection_GP(g2o, g2m, Origin, p);		
	ps2 = MathTools.calcIntersection_GP(g3o, g3m, Origin, p); 
	
	//Integrale entlang der beiden Richtungsvektoren berechnen
	
	Vector_1 = ps1.VC_Min(p0);
	// Vector_1 runs from p0 across ds1's thickness and Vector_2 across ds2's; each is cut into
	// Matrix_Resolution steps, so thickness 3 at resolution 3 gives steps of 1.
	Vector_2 = ps2.VC_Min(p0);
	thickness_1  = Vector_1.Length();
	thickness_2  = Vector_2.Length();
	Res_2        = thickness_2 / (float) Global_Options.Matrix_Resolution;
	Res_1        = thickness_1 / (float) Global_Options.Matrix_Resolution;
	Vector_1.norm();
	Vector_2.norm();
	// Skalierung der Integrationsgrenzen mit den Streckungs-Faktoren
	trans_1 = Slice_Positions[x1]/ ds1.SliceThicknes*thickness_1;
	// trans rescales the point's position from slice thickness to span length: Slice_Position 1.5
	// of thickness 3 on a span of 3 gives 1.5.
	trans_2 = Slice_Positions[x2]/ ds2.SliceThicknes*thickness_2;
	// Normierungsfaktor fl
	cs = Vector_1.Sk_Mult(Res_1).VC_Mult(Vector_2.Sk_Mult(Res_2));
	// fl, the length of VC_Mult of the two step vectors, divides both weighted terms below.
	fl = cs.Length();
	
	// Strip mr of Integral_1 starts mr steps along Vector_2 and is integrated over series x1;
	// strip mr of Integral_2 starts mr steps along Vector_1 over series x2. A failing strip ends
	// the method with the mean.
	for (int mr = 0; mr < Global_Options.Matrix_Resolution; mr++) {
		p1 = p0.VC_Add(Vector_2.Sk_Mult(mr*Res_2));
		p2 = p0.VC_Add(Vector_1.Sk_Mult(mr*Res_1));
		try {
			Integral_1[mr] = getIntegral(p1, Res_2, 1f, thickness_1, Vector_2, MathTools.Nullvector, Vector_1,Series_sel[x1]);
			Integral_2[mr] = getIntegral(p2, thickness_2, 1f, Res_1, Vector_2, MathTools.Nullvector, Vector_1,Series_sel[x2]);
					
			sum_z += Integral_1[mr]; sum_x += Integral_2[mr];
		}
		catch(Exception e){return val/(float)count;}
	}
	
				} /*if*/else
				if (ds1.isTransversal() && ds2.isCoronar()) //Transversal-->Coronar
				{
					
								// Transversal with coronal: g2 takes ds2's back plane and g3
								// ds1's, the reverse of the other branches, so Vector_1 spans ds2
								// and trans_1 uses Slice_Positions[x2].
								if (Slice_Positions[x1] < 0 || Slice_Positions[x2] < 0){return val/ (float)count;}
								// muss sicher gestellt werden, dass der Integrationsweg nur innerhalb 
								// des Vixels bleibt!
									
	
								p = ds1.SliceVector.VC_Mult(ds2.SliceVector);
								g1o = new Point3D(0f,0f,0f);
								g1m = new Point3D(0f,0f,0f);
								MathTools.calcIntersection_PP(ds1.ImagePosition, ds1.SliceVector, 
																		ds2.ImagePosition, ds2.ColVector, ds2.RowVector, g1o, g1m); 
								g2o = new Point3D(0f,0f,0f);
								g2m = new Point3D(0f,0f,0f);
								MathTools.calcIntersection_PP(ds1.ImagePosition, ds1.SliceVector, 
																		ds2.ImagePosition2, ds2.ColVector, ds2.RowVector, g2o, g2m);
								g3o = new Point3D(0f,0f,0f);
								g3m = new Point3D(0f,0f,0f);
								MathTools.calcIntersection_PP(ds1.ImagePosition2, ds1.SliceVector, 
																		ds2.ImagePosition, ds2.ColVector, ds2.RowVector, g3o, g3m);
								p0 = MathTools.calcIntersection_GP(g1o, g1m, Origin, p);
								ps1 = MathTools.calcIntersection_GP(g2o, g2m, Origin, p);		
								ps2 = MathTools.calcIntersection_GP(g3o, g3m, Origin, p); 
					
	//Integrale entlang der beiden Richtungsvektoren berechnen
	
	Vector_1 = ps1.VC_Min(p0);
	Vector_2 = ps2.VC_Min(p0);
	thickness_1  = Vector_1.Length();
	thickness_2  = Vector_2.Length();
	Res_2        = thickness_2 / (float) Global_Options.Matrix_Resolution;
	Res_1        = thickness_1 / (float) Global_Options.Matrix_Resolution;
	Vector_1.norm();
	Vector_2.norm();
	// Skalierung der Integrationsgrenzen
		
	trans_1 = Slice_Positions[x2]/ ds2.SliceThicknes*thickness_1;
	trans_2 = Slice_Positions[x1]/ ds1.SliceThicknes*thickness_2;
	
	// Normierungsfaktor fl
	cs = Vector_1.Sk_Mult(Res_1).VC_Mult(Vector_2.Sk_Mult(Res_2));
	fl = cs.Length();
	
	
	// Here Integral_1 feeds sum_x and Integral_2 feeds sum_z, the opposite of the other two
	// branches; the axis with the null vector and extent 1 is x.
	for (int mr = 0; mr < Global_Options.Matrix_Resolution; mr++) {
	p1 = p0.VC_Add(Vector_2.Sk_Mult((float)mr*Res_2));
	p2 = p0.VC_Add(Vector_1.Sk_Mult((float)mr*Res_1));
	try {
		Integral_1[mr] = getIntegral(p1, 1f, thickness_1, Res_2, MathTools.Nullvector, Vector_1, Vector_2,Series_sel[x1]);
		Integral_2[mr]= getIntegral(p2, 1f, Res_1, thickness_2, MathTools.Nullvector, Vector_1, Vector_2,Series_sel[x2]);
		sum_x += Integral_1[mr]; sum_z += Integral_2[mr];
	}
	catch(Exception e){return val/(float)count;}
	}	
	
				}
	else	
		if (ds1.isCoronar() && ds2.isSagittal()) //Coronal-->Sagittal
	
	{
	
		// Coronal with sagittal: built like the transversal-sagittal branch, but the axis with the
		// null vector and extent 1 is z instead of y.
		if (Slice_Positions[x1] < 0 || Slice_Positions[x2] < 0){return val/ (float)count;}
		// muss sicher gestellt werden, dass der Integrationsweg nur innerhalb 
		// des Vixels bleibt
		
	
		p = ds1.SliceVector.VC_Mult(ds2.SliceVector);
		g1o = new Point3D(0f,0f,0f);
		g1m = new Point3D(0f,0f,0f);
		MathTools.calcIntersection_PP(ds1.ImagePosition, ds1.SliceVector, 
												ds2.ImagePosition, ds2.ColVector, ds2.RowVector, g1o, g1m); 
		g2o = new Point3D(0f,0f,0f);
		g2m = new Point3D(0f,0f,0f);
		MathTools.calcIntersection_PP(ds1.ImagePosition2, ds1.SliceVector, 
												ds2.ImagePosition, ds2.ColVector, ds2.RowVector, g2o, g2m);
		g3o = new Point3D(0f,0f,0f);
		g3m = new Point3D(0f,0f,0f);
		MathTools.calcIntersection_PP(ds1.ImagePosition, ds1.SliceVector, 
													ds2.ImagePosition2, ds2.ColVector, ds2.RowVector, g3o, g3m);
		
		p0   = MathTools.calcIntersection_GP(g1o, g1m, Origin, p);
		ps1  = MathTools.calcIntersection_GP(g2o, g2m, Origin, p);		
		ps2  = MathTools.calcIntersection_GP(g3o, g3m, Origin, p); 
	
	
	//Integrale entlang der beiden Richtungsvektoren berechnen
	
	Vector_1 = ps1.VC_Min(p0);
	Vector_2 = ps2.VC_Min(p0);
	
	thickness_1 = Vector_1.Length();
	thickness_2 = Vector_2.Length();
	Res_2        = thickness_2/(float) Global_Options.Matrix_Resolution;
	Res_1        = thickness_1/(float) Global_Options.Matrix_Resolution;
	Vector_1.norm();
	Vector_2.norm();
			
	// Skalierung der Integrationsgrenzen
				
	trans_1 = Slice_Positions[x1]/ ds1.SliceThicknes*thickness_1;
	trans_2 = Slice_Positions[x2]/ ds2.SliceThicknes*thickness_2;
	
	cs = Vector_1.Sk_Mult(Res_1).VC_Mult(Vector_2.Sk_Mult(Res_2));
	fl = cs.Length();
	
	for (int mr = 0; mr < Global_Options.Matrix_Resolution; mr++) {
	
	p1 = p0.VC_Add(Vector_2.Sk_Mult((float)mr*Res_2));
	p2 = p0.VC_Add(Vector_1.Sk_Mult((float)mr*Res_1));
									
	try {
	Integral_1[mr] = getIntegral(p1, Res_2, thickness_1, 1f, Vector_2, Vector_1, MathTools.Nullvector,Series_sel[x1]);
	Integral_2[mr] = getIntegral(p2, thickness_2, Res_1, 1f, Vector_2, Vector_1, MathTools.Nullvector,Series_sel[x2]);	
										
	sum_z += Integral_1[mr]; sum_x += Integral_2[mr];
											
	}
	catch(Exception e){return val/(float)count;}
	}
	
	
									}
											else {continue;} 
	
								// Index of the strip holding the point, trans * resolution /
								// thickness truncated; 1.5*3/3 = 1.5 gives strip 1.
								int split_2     = (int) (trans_2*(float)Global_Options.Matrix_Resolution/thickness_2); 
								int split_1     = (int) (trans_1*(float)Global_Options.Matrix_Resolution/thickness_1); 
	 
	// Each term is one strip's integral times the other, divided by the other family's total plus
	// 1; the +1 keeps the divisor positive when the strips sum to 0.
	vl1 = Integral_1[split_2]/(sum_x+1f) * Integral_2[split_1];
	vl2 = Integral_2[split_1]/(sum_z+1f) * Integral_1[split_2]; 
	// fac splits the weight between the two terms, and getFactors then rescales the pair.
	Matrix_values[Matrix_counter] = fac*vl1/fl+(1f - fac)*vl2/fl;
	//Gewichtung der einzelnen wertepaare anpassen:
	Matrix_values[Matrix_counter] *= Global_Options.getFactors(ds1, ds2);
	
	// Pairs left by continue do not advance this counter, so the mean below covers only computed
	// pairs.
	Matrix_counter++; 
	} // x1 != x2
	} // for (x2)
	} // for (x1)
	// Mean over all matched pairs; method 3 below returns a sum instead.
	// No matched pair: the plain mean.
	if (Matrix_counter == 0) return val/count;
	val = 0;
		for (int i = 0; i < Matrix_counter; i++)  val += Matrix_values[i];
			return (val/(float) Matrix_counter);

		// Linear systems over exactly three series: for each matched ordered pair, the third
		// series' integrals over each cell of an R x R grid, together with the pair's strip
		// integrals, form an overdetermined system, whose solution at the point's cell is scaled
		// and summed.
		case 3: 
	
		// Methode nur mit 3 Selektierten Ebenen moeglich
		if (count!=3) return val/(float) count;
		Matrix_values = new float[Global_Options.NumberOfPairs];
		d = MathTools.Nullvector;
		
		float scf = 0f;
		double[] b;
		Point3D Org;
		int Matrix_counter1 = 0;
		double[][] M;
	
		// x3 is the smallest index other than x1 and x2; with three series, pair (0,2) gives x3 =
		// 1.
		int x3 = 0;
		for (int x1 = 0; x1 < count; x1++) { 
		for (int x2 = 0; x2 < count; x2++) { 
	
	if (x1 != x2) {
	// Index der dritten Ebene bestimmen
		for (x3 = 0; x3 == x2||x3 == x1; x3++);
	ds1 = Slices[SeriesPosition[x1]];
	ds2 = Slices[SeriesPosition[x2]];
	Origin = new Point3D(x,y,z);
	p0 	  					= d;
	Vector_2 				= d;
	Vector_1 				= d;
	Res_2 	 				= 0f;
	 Res_1 	 				= 0f;
	 thickness_2  = 0f;
	thickness_1  = 0f;
	Integral_2 			= new float[Global_Options.Matrix_Resolution];
	Integral_1 			= new float[Global_Options.Matrix_Resolution];
	 sum_x 	 				= 0f;
	sum_z 	 				= 0f;
	trans_2 	  		= 0f;
	trans_1 	  		= 0f;
	 // Right-hand side layout: R entries from Integral_2, R from Integral_1, then R*R cell
	 // integrals; R = 3 gives 3 + 3 + 9 = 15.
	 int cn = Global_Options.Matrix_Resolution*2+Global_Options.Matrix_Resolution*Global_Options.Matrix_Resolution;
	 b = new double[cn];

	
	 // Each orientation pair runs only when its Global_Options switch is on, and scf takes that
	 // pair's scale factor.
	 if (ds1.isTransversal() && ds2.isSagittal() && Global_Options.TS_C) //Transversal-->Sagittal
				{
		
		if (Slice_Positions[x1] < 0 || Slice_Positions[x2] < 0){return val/(float)count;}
		// muss sicher gestellt werden, dass der Integrationsweg nur innerhalb 
		// des Vixels bleibt
		scf = Global_Options.Factor_eq_TS;
	
		p = ds1.SliceVector.VC_Mult(ds2.SliceVector);
		g1o = new Point3D(0f,0f,0f);
		g1m = new Point3D(0f,0f,0f);
		MathTools.calcIntersection_PP(ds1.ImagePosition, ds1.SliceVector, 
												ds2.ImagePosition, ds2.ColVector, ds2.RowVector, g1o, g1m); 
		g2o = new Point3D(0f,0f,0f);
		g2m = new Point3D(0f,0f,0f);
		MathTools.calcIntersection_PP(ds1.ImagePosition2, ds1.SliceVector, 
												ds2.ImagePosition, ds2.ColVector, ds2.RowVector, g2o, g2m);
		g3o = new Point3D(0f,0f,0f);
		g3m = new Point3D(0f,0f,0f);
		MathTools.calcIntersection_PP(ds1.ImagePosition, ds1.SliceVector, 
												ds2.ImagePosition2, ds2.ColVector, ds2.RowVector, g3o, g3m);
		p0    = MathTools.calcIntersection_GP(g1o, g1m, Origin, p);
		ps1 = MathTools.calcIntersection_GP(g2o, g2m, Origin, p);		
		ps2 = MathTools.calcIntersection_GP(g3o, g3m, Origin, p); 
	
	//Integrale entlang der beiden Richtungsvektoren berechnen
		
	Vector_1 = ps1.VC_Min(p0);
	Vector_2 = ps2.VC_Min(p0);
	thickness_1= Vector_1.Length();
	thickness_2= Vector_2.Length();
	Res_2      = thickness_2/(float) Global_Options.Matrix_Resolution;
	Res_1      = thickness_1/(float) Global_Options.Matrix_Resolution;
	Vector_1.norm();
	Vector_2.norm();
	trans_1 = Slice_Positions[x1]/ ds1.SliceThicknes*thickness_1;
	trans_2 = Slice_Positions[x2]/ ds2.SliceThicknes*thickness_2;
	
	for (int mr = 0; mr < Global_Options.Matrix_Resolution; mr++) {
		p1 = p0.VC_Add(Vector_2.Sk_Mult((float)mr*Res_2));
		p2 = p0.VC_Add(Vector_1.Sk_Mult((float)mr*Res_1));
		try {
		Integral_1[mr] = getIntegral(p1, Res_2, 1f, thickness_1, Vector_2, MathTools.Nullvector, Vector_1,Series_sel[x1]);
		Integral_2[mr] = getIntegral(p2, thickness_2, 1f, Res_1, 
									Vector_2, MathTools.Nullvector, Vector_1,Series_sel[x2]);
		sum_z += Integral_1[mr]; sum_x += Integral_2[mr];
		}
		catch(Exception e){return val/(float)count;}
	}
	
	//2. Matrix-Eintraege berechnen 
	for (int i1 = 0; i1 < Global_Options.Matrix_Resolution; i1++) {
		for (int i2 = 0; i2 < Global_Options.Matrix_Resolution; i2++) {
		Org  = p0.VC_Add(Vector_2.Sk_Mult((float)i2*Res_2));
		Org = Org.VC_Add(Vector_1.Sk_Mult((float)i1*Res_1));
		try {
		// Cell (i1, i2) starts i2 steps along Vector_2 and i1 steps along Vector_1 and is
		// integrated over the third series; its value goes to slot R*i1 + i2 + 2R.
		b[Global_Options.Matrix_Resolution*i1+i2+2*Global_Options.Matrix_Resolution]= getIntegral(Org, Res_2, 1f, Res_1, Vector_2, MathTools.Nullvector, Vector_1,Series_sel[x3]);  
		}
		catch(Exception e){return val/(float)count;}
}                                                      
	}
	
									} // Ende TS
									else 
									if (ds1.isTransversal() && ds2.isCoronar() && Global_Options.TC_S) //Tranversal-->Coronar
				{
		
		// Transversal with coronal swaps the back planes as in method 2, so trans_1 uses
		// Slice_Positions[x2].
		if (Slice_Positions[x1] < 0 || Slice_Positions[x2] < 0){return val/(float)count;}
		// muss sicher gestellt werden, dass der Integrationsweg nur innerhalb
		// des Vixels bleibt
		scf = Global_Options.Factor_eq_TC;

		p         = ds1.SliceVector.VC_Mult(ds2.SliceVector);
		g1o = new Point3D(0f,0f,0f);
		g1m = new Point3D(0f,0f,0f);
		MathTools.calcIntersection_PP(ds1.ImagePosition, ds1.SliceVector, 
								ds2.ImagePosition, ds2.ColVector, ds2.RowVector, g1o, g1m); 
		g2o     = new Point3D(0f,0f,0f);
		g2m 	 = new Point3D(0f,0f,0f);
		MathTools.calcIntersection_PP(ds1.ImagePosition, ds1.SliceVector,
					ds2.ImagePosition2, ds2.ColVector, ds2.RowVector, g2o, g2m);
		g3o 		 = new Point3D(0f,0f,0f);
		g3m      = new Point3D(0f,0f,0f);
		MathTools.calcIntersection_PP(ds1.ImagePosition2, ds1.SliceVector,
			ds2.ImagePosition, ds2.ColVector, ds2.RowVector, g3o, g3m);
		
		p0 				= MathTools.calcIntersection_GP(g1o, g1m, Origin, p);
		ps1       = MathTools.calcIntersection_GP(g2o, g2m, Origin, p);		
		ps2       = MathTools.calcIntersection_GP(g3o, g3m, Origin, p); 
	
	
	//Integrale entlang der beiden Richtungsvektoren berechnen
	Vector_1 = ps1.VC_Min(p0);
	Vector_2 = ps2.VC_Min(p0);
	thickness_1 = Vector_1.Length();
	thickness_2 = Vector_2.Length();
		Res_2 		  = thickness_2/(float) Global_Options.Matrix_Resolution;
	 Res_1 	   = thickness_1/(float) Global_Options.Matrix_Resolution;
	
			Vector_1.norm();
	 Vector_2.norm();
	// Skalierung der Integrationsgrenzen mit den Streckungsfaktoren
		
	trans_1 = Slice_Positions[x2]/ ds2.SliceThicknes*thickness_1;
	trans_2 = Slice_Positions[x1]/ ds1.SliceThicknes*thickness_2;
	
	
	for (int mr = 0; mr < Global_Options.Matrix_Resolution; mr++) {
	p1 = p0.VC_Add(Vector_2.Sk_Mult((float)mr*Res_2));
	p2 = p0.VC_Add(Vector_1.Sk_Mult((float)mr*Res_1));
	try {
	Integral_1[mr] = getIntegral(p1, 1f, thickness_1, Res_2, MathTools.Nullvector, Vector_1, Vector_2,Series_sel[x1]);
	Integral_2[mr] = getIntegral(p2, 1f, Res_1, thickness_2, 
									MathTools.Nullvector, Vector_1, Vector_2,Series_sel[x2]);
	sum_z += Integral_1[mr]; sum_x += Integral_2[mr];
	}
	catch(Exception e){return val/(float)count;}
	}
	
	//2. Matrix-Eintraege berechnen 
	for (int i1 = 0; i1 < Global_Options.Matrix_Resolution; i1++) {
		for (int i2 = 0; i2 < Global_Options.Matrix_Resolution; i2++) {
		Org = p0.VC_Add(Vector_2.Sk_Mult((float)i2*Res_2));
		Org = Org.VC_Add(Vector_1.Sk_Mult((float)i1*Res_1));
		try {
		b[Global_Options.Matrix_Resolution*i1+i2+2*Global_Options.Matrix_Resolution]= getIntegral(Org, 1f, Res_1, Res_2, MathTools.Nullvector, Vector_1, Vector_2,Series_sel[x3]);  
		}
		catch(Exception e){return val/(float)count;}
}                                                      
	}
									}  //TC-S
	else 
	if (ds1.isCoronar() && ds2.isSagittal() && Global_Options.SC_T) //Coronar-->Sagittal
	{
	// Coronal with sagittal; the third series fills the cells, with z as the axis given the null
	// vector.
	if (Slice_Positions[x1] < 0 || Slice_Positions[x2] < 0){return val/(float)count;}
		// muss sicher gestellt werden, dass der Integrationsweg nur
		// innerhalb des Vixels bleibt
		scf = Global_Options.Factor_eq_CS;

	p = ds1.SliceVector.VC_Mult(ds2.SliceVector);
	g1o = new Point3D(0f,0f,0f);
	g1m = new Point3D(0f,0f,0f);
	MathTools.calcIntersection_PP(ds1.ImagePosition, ds1.SliceVector, 
								ds2.ImagePosition, ds2.ColVector, ds2.RowVector, g1o, g1m);
	g2o = new Point3D(0f,0f,0f);
	g2m = new Point3D(0f,0f,0f);
	MathTools.calcIntersection_PP(ds1.ImagePosition2, ds1.SliceVector, 
										ds2.ImagePosition, ds2.ColVector, ds2.RowVector, g2o, g2m);
	g3o      = new Point3D(0f,0f,0f);
	g3m      = new Point3D(0f,0f,0f);
	MathTools.calcIntersection_PP(ds1.ImagePosition, ds1.SliceVector,
									ds2.ImagePosition2, ds2.ColVector, ds2.RowVector, g3o, g3m);
	
	p0    = MathTools.calcIntersection_GP(g1o, g1m, Origin, p);
	ps1   = MathTools.calcIntersection_GP(g2o, g2m, Origin, p);		
	ps2   = MathTools.calcIntersection_GP(g3o, g3m, Origin, p); 
	
	
	//Integrale entlang der beiden Richtungsvektoren berechnen
		
	Vector_1 = ps1.VC_Min(p0);
	Vector_2 = ps2.VC_Min(p0);
	thickness_1 = Vector_1.Length();
	thickness_2 = Vector_2.Length();
	Res_2      = thickness_2/(float) Global_Options.Matrix_Resolution;
	Res_1      = thickness_1/(float) Global_Options.Matrix_Resolution;
	Vector_1.norm();
	Vector_2.norm();
				
	// Skalierung der Integrationsgrenzen mit den Streckungsfaktoren
		
	trans_1 = Slice_Positions[x1]/ ds1.SliceThicknes*thickness_1;
	trans_2 = Slice_Positions[x2]/ ds2.SliceThicknes*thickness_2;
	

	
	
	for (int mr = 0; mr < Global_Options.Matrix_Resolution; mr++) {
		p1 = p0.VC_Add(Vector_2.Sk_Mult((float)mr*Res_2));
		p2 = p0.VC_Add(Vector_1.Sk_Mult((float)mr*Res_1));
		try {
		Integral_1[mr] = getIntegral(p1, Res_2, thickness_1, 1f, Vector_2, Vector_1, MathTools.Nullvector,Series_sel[x1]);
		Integral_2[mr] = getIntegral(p2, thickness_2, Res_1, 1f, Vector_2, Vector_1, MathTools.Nullvector,Series_sel[x2]);	
		sum_z += Integral_1[mr]; sum_x += Integral_2[mr];
		}
		catch(Exception e){return val/(float)count;}
	}
	
	// Integrale berechnet

	//2. Matrix-Eintraege berechnen 
	for (int i1 = 0; i1 < Global_Options.Matrix_Resolution; i1++) {
		for (int i2 = 0; i2 < Global_Options.Matrix_Resolution; i2++) {
			Org  = p0.VC_Add(Vector_2.Sk_Mult((float)i2*Res_2));
			Org = Org.VC_Add(Vector_1.Sk_Mult((float) i1*Res_1));
			try {
			b[Global_Options.Matrix_Resolution*i1+i2+2*Global_Options.Matrix_Resolution]= getIntegral(Org, Res_2, Res_1, 1f, Vector_2, Vector_1, MathTools.Nullvector,Series_sel[x3]);  
			}
			catch(Exception e){return val/(float)count;}
}                                                      
}

	} 
	else 
	// andere Kombinationen werden uebersprungen
		continue;
	
	// Approximation berechnen
	int split_2     = (int) (trans_2*(float)Global_Options.Matrix_Resolution/thickness_2); 
	// The same cell lookup as in method 2; the solution is read at split_1*R + split_2 below.
	int split_1     = (int) (trans_1*(float)Global_Options.Matrix_Resolution/thickness_1); 

	// The strip integrals take the first 2R slots, which the cell loop, writing from slot 2R
	// onwards, left empty.
	for (int i = 0; i < Global_Options.Matrix_Resolution; i++) 
	{
		b[i]= Integral_2[i];
		b[i + Global_Options.Matrix_Resolution] = Integral_1[i];		
	}
	//Importance Factor
	float fac_imp = Global_Options.Factor_impRows;
	// M has R*R unknowns and R*R + 2R equations, matching the length of b.
	int quad = Global_Options.Matrix_Resolution*Global_Options.Matrix_Resolution;
	M = new double[quad + 2*Global_Options.Matrix_Resolution][quad];
	
	// The coefficient pattern is copied from a template; only resolution 3 has its own and every
	// other resolution uses Matrix2_2, so sizes agree only for R of 2 or 3.
	if (Global_Options.Matrix_Resolution == 3)	MathTools.copyMatrix(MathTools.Matrix3_3, M);
	else	MathTools.copyMatrix(MathTools.Matrix2_2, M);
	
	// Importance Factor einrechnen
	for (int ip = 0; ip < 2*Global_Options.Matrix_Resolution; ip++)
	{
	// The strip rows of both M and b are multiplied by Factor_impRows, weighting the strip
	// equations against the cell equations.
	b[ip] *= (double) fac_imp;
	for (int col= 0; col < quad; col++)
	M[ip][col] *= (double) fac_imp;
	}
		
	// The sizes passed are equations and unknowns: 15 by 9 for R 3, 8 by 4 for R 2.
	if (Global_Options.Matrix_Resolution == 3) b = MathTools.solveLinEqu(M, b, 15, 9);
	else b = MathTools.solveLinEqu(M, b, 8, 4);
	
	// A null result drops this pair without counting it.
	if (b == null) continue;
		
	Matrix_values[Matrix_counter1] = (float) b[split_1*Global_Options.Matrix_Resolution+split_2];
	
	
	// scf is the factor chosen together with the orientation branch.
	Matrix_values[Matrix_counter1] *= scf;
	
	Matrix_counter1++;
	} // x1 != x2
	}
	}
	// Sum of the pair values, not their mean; with no matched pair the plain mean.
	if (Matrix_counter1 == 0) return val/(float)count;
	val = 0;
	for (int i = 0; i < Matrix_counter1; i++) {
	val += Matrix_values[i];
	}
	
	return val;
	
	default:
			return 0.0f;
	} 
	}
	
	
	/**
	 * Midpoint rule: n samples per axis at cell centres, (k+0.5)/n of each extent, averaged and
	 * multiplied by xval*yval*zval; n = 2 samples at 0.25 and 0.75. Each axis offset uses only the
	 * matching component of its vector: x from xvec.getX(), y from yvec.getY(), z from
	 * zvec.getZ().
	 */
	private float getIntegral_Midpoint_Sum(Point3D Origin, float xval, float yval, 
						float zval, Point3D xvec, Point3D yvec, Point3D zvec) {
		
		float val = 0f;
		int n = Global_Options.Integration_Number;
		// n = 1 is one centre sample times the box volume, without the loop.
		if (n == 1){
		return getFunktionValue(Origin.getX() + 0.5f * xval * xvec.getX(),
								Origin.getY() + 0.5f * yval * yvec.getY(),
								Origin.getZ() + 0.5f * zval * zvec.getZ()) 
								*
								xval * yval * zval;
				}
		for (int x = 0; x < n; x++) {
		for (int y = 0; y < n; y++) {
		for (int z = 0; z < n; z++) {
		val += getFunktionValue(Origin.getX() + ((float) x+0.5f) * xval / (float) n *xvec.getX(),
								Origin.getY() + ((float) y+0.5f) * yval / (float) n *yvec.getY(),
								Origin.getZ() + ((float) z+0.5f) * zval / (float) n *zvec.getZ());
		}
		}
		}
		return val * xval * yval * zval / ((float) n * (float) n *(float) n);
	}
	
	
	/**
	 * Right-end Riemann sum: samples at k/n for k = 1..n, so n = 2 gives 0.5 and 1.0 of each
	 * extent, and the origin face is never sampled.
	 */
	private float getIntegral_Riemann_Sum(Point3D Origin, float xval, float yval, 
														float zval, Point3D xvec, Point3D yvec, Point3D zvec) {
		float val = 0f;
		int n = Global_Options.Integration_Number;
		for (int x = 1; x <= n; x++) {
		for (int y = 1; y <= n; y++) { 
		for (int z = 1; z <= n; z++) {
		val += getFunktionValue(Origin.getX() + (float) x * xval / (float) n *xvec.getX(),
								Origin.getY() + (float) y * yval / (float) n *yvec.getY(),
								Origin.getZ() + (float) z * zval / (float) n *zvec.getZ());
		}
		}
		}
		// Dividing by n^3 turns the sum into a mean, which the box volume scales to the integral.
		return val*xval*yval*zval/((float) n * (float) n * (float) n); 
	}
	
	
	/**
	 * Riemann sum over one series; any failure of the per-series evaluation surfaces as
	 * IllegalArgumentException, so the pairwise callers can fall back to the mean.
	 */
	private float getIntegral_Riemann_Sum_2D(Point3D Origin, float xval, float yval, 
								float zval, Point3D xvec, Point3D yvec, Point3D zvec, int Serie)
								throws IllegalArgumentException{
								float val = 0f;
								int n = Global_Options.Integration_Number;
								try {
								for (int x = 1; x <= n; x++) {
								for (int y = 1; y <= n; y++) { 
								for (int z = 1; z <= n; z++) {
								val += getFunktionValue(Origin.getX() + (float) x * xval / (float) n *xvec.getX(),
								Origin.getY() + (float) y * yval / (float) n *yvec.getY(),
								Origin.getZ() + (float) z * zval / (float) n *zvec.getZ(),Serie);
								}
								}
								}
								return val*xval*yval*zval/((float) n * (float) n * (float) n); 
								}
								catch(Exception e){throw new IllegalArgumentException();}
	}

	

	/**
	 * Trapezoid rule over one series on an (n+1)^3 grid; each axis at an end point halves the
	 * weight, so corners weigh 1/8, edges 1/4 and faces 1/2. The weighted sum times the three step
	 * widths gives the integral.
	 */
	private float getIntegral_Trapezoidal_Sum_2D(Point3D Origin, float xval, float yval, 
								float zval, Point3D xvec, Point3D yvec, Point3D zvec, int Serie)
								throws IllegalArgumentException{
		
		int n = Global_Options.Integration_Number;
		float xfac = xval/n, yfac = yval/n, zfac = zval/n,val = 0f;
		for(int x= 0; x <= n; x++)
		for(int y= 0; y <= n; y++) 
		for(int z= 0; z <= n; z++) {
		float factor = 1f;
		if (x==0 ||x==n) factor *= 0.5f;
		if (y==0 ||y==n) factor *= 0.5f;
		if (z==0 ||z==n) factor *= 0.5f;
		val += factor*getFunktionValue(Origin.getX()+((float) x)*xfac*xvec.getX(),
											Origin.getY()+((float) y)*yfac*yvec.getY(),
											Origin.getZ()+((float) z)*zfac*zvec.getZ(),Serie);
		}
	return val*xfac*yfac*zfac;
	}
	
	/**
	 * Simpson-type rule over 2n intervals per axis with weights from MathTools.getWeigth; the
	 * final 27 is three factors of 3, one per axis.
	 */
	private float getIntegral_Simpson_Sum(Point3D Origin, float xval, float yval, float zval, 
													Point3D xvec, Point3D yvec, Point3D zvec) {
		
		int n = Global_Options.Integration_Number;

		// n << 1 is 2n, so n = 2 gives 5 samples per axis.
		int two_n = n << 1;
		float xfac = xval/two_n, yfac = yval/two_n, zfac = zval/two_n,val = 0f;
		for(int x = 0; x <= two_n; x++)
		for(int y = 0; y <= two_n; y++) 
		for(int z = 0; z <= two_n; z++) {
		float factor = MathTools.getWeigth(x,n)*MathTools.getWeigth(y,n)*MathTools.getWeigth(z,n);
		val += factor*getFunktionValue(Origin.getX()+((float) x)*xfac*xvec.getX(),
											Origin.getY()+((float) y)*yfac*yvec.getY(),
											Origin.getZ()+((float) z)*zfac*zvec.getZ());
		}
		return val*xfac*yfac*zfac/27f;
	}
	
	/**
	 * The same Simpson grid evaluated in one series; failures become IllegalArgumentException.
	 */
	private float getIntegral_Simpson_Sum_2D(Point3D Origin, float xval, float yval, 
					float zval, Point3D xvec, Point3D yvec, Point3D zvec, int Serie) 
					throws IllegalArgumentException {
	  int n = Global_Options.Integration_Number;
		int two_n = n << 1;
		float xfac = xval/two_n, yfac = yval/two_n, zfac = zval/two_n,val = 0f;
		try {
		for(int x = 0; x <= two_n; x++)
		for(int y = 0; y <= two_n; y++) 
		for(int z = 0; z <= two_n; z++) {
		float factor = MathTools.getWeigth(x,n)*MathTools.getWeigth(y,n)*MathTools.getWeigth(z,n);
		val += factor*getFunktionValue(Origin.getX()+((float) x)*xfac*xvec.getX(),
											Origin.getY()+((float) y)*yfac*yvec.getY(),
											Origin.getZ()+((float) z)*zfac*zvec.getZ(),Serie);
		}
		return val*xfac*yfac*zfac/27f;
		}
		catch(Exception e){throw new IllegalArgumentException();}
	}

	

	/**
	 * Builds NumberSlices images of rows x cols pixels, each pixel the integral of the combined
	 * function over one xval x yval x zval box spanned by xvec, yvec and zvec. Returns null, after
	 * an error dialog, when the merge method needs more selected series, or when the monitor is
	 * cancelled. Origin is moved in place, so the caller's point ends one slice step further per
	 * slice.
	 */
	public short[][] getSlices(Point3D Origin, Point3D xvec, Point3D yvec, Point3D zvec, 
							float xval, float yval, float zval,
							int rows, int cols, 
							ProgressMonitor mon, int NumberSlices, float SliceDistant) {	
		
		if (mon != null) mon.setProgress(0);
	
		// Method 2 needs two selected series and method 3 three; this is checked before any work
		// starts.
		if(Global_Options.ApproxMethod==2&&NumberOfSelectesSeries<2)
		{IJ.error("F\u00fcr die Methode Gewichtete Summen werden mindestens zwei selektierte Serien gebraucht");
		return null;
		}

		if(Global_Options.ApproxMethod==3&&NumberOfSelectesSeries<3)
		{ IJ.error("F\u00fcr die Methode Lineare Gleichungen werden mindestens drei selektierte Serien gebraucht");
		return null; }
		
	
		short[][] Slices = new short[NumberSlices][cols*rows]; 
	
		// Slices are spaced by zval plus SliceDistant along zvec, so zval 2 and distance 1 give a
		// step of 3.
		Point3D Slice_Increment = zvec.Sk_Mult(SliceDistant+zval); 
	
	for(int sl = 0; sl < NumberSlices; sl++) 
	{ 
	short Pixels[] = new short[cols*rows];
	Point3D Col_Increment = yvec.Sk_Mult(yval), Row_Increment = xvec.Sk_Mult(xval);
	// ColCount restarts at Origin for each slice and RowCount copies it for each row, so rows step
	// along yvec and pixels along xvec.
	ColCount.set(Origin);
	float val = 0f;
	
	for (int y = 0;y < rows;y++) 
	{
	RowCount.set(ColCount); 
	for (int x = 0; x < cols; x++)
	{
	val = 0f;
	val = getIntegral(RowCount,xval,yval,zval,xvec,yvec,zvec);
	// Negative integrals are clipped to 0; the short cast then keeps the low 16 bits, so values
	// above 32767 do not saturate.
	if (val < 0) val = 0;
	Pixels[x+y*cols] = (short) val;
	RowCount.VC_Add2(Row_Increment);
	}
	ColCount.VC_Add2(Col_Increment);
	// Progress counts rows over all slices, so the monitor's maximum should be rows *
	// NumberSlices.
	if (mon != null) mon.setProgress(y+sl*rows);
	}
		
	Slices[sl] = Pixels;
	// Cancellation is checked once per finished slice and discards everything done so far.
	if (mon != null)
	if (mon.isCanceled()) return null;
	Origin.VC_Add2(Slice_Increment); 
	} 
	if (mon != null) mon.close();
	return Slices;
	}

	/**
	 * Puts the box limits back to their starting extremes, so the next update() computes both
	 * boxes from the current series alone.
	 */
	public void resetBB(){
	//Grenzen der Bounding Boxen zuruecksetzen
	MinZ=Float.POSITIVE_INFINITY;
			MinX=Float.POSITIVE_INFINITY;
			MinY=Float.POSITIVE_INFINITY;
			MaxX=Float.NEGATIVE_INFINITY;
			MaxY=Float.NEGATIVE_INFINITY;
			MaxZ=Float.NEGATIVE_INFINITY;
			//BB des Integrationsgebietes
			MinZ2=Float.NEGATIVE_INFINITY; 
			MinX2=Float.NEGATIVE_INFINITY;
			MinY2 = Float.NEGATIVE_INFINITY;
			MaxX2 = Float.POSITIVE_INFINITY;
			MaxY2 = Float.POSITIVE_INFINITY;
			MaxZ2 = Float.POSITIVE_INFINITY;
	}
	/**
	 * Selects series by index; more than MaxNumberOfSeries entries run past the end of
	 * SelectedSeries.
	 */
	public void setSelectedSeries(int[] Series) {
	NumberOfSelectesSeries = Series.length;
	for (int i = 0; i < NumberOfSelectesSeries; i++) 
		SelectedSeries[i] = Series[i];
	}
	
	/**
	 * Rebuilds the series list from the tree selection: a selected root selects every series, and
	 * each selected series node adds its root index. Slice leaves in the selection are ignored.
	 */
	public void setSelectedSeries() {
	
	// holt alle selektierten Zweige
		NumberOfSelectesSeries = 0;
		TreePath[] paths = this.getSelectionPaths();

		// An empty selection leaves zero series, which makes the combined evaluation return 0.
		if (paths == null || paths.length == 0) return;

		DefaultMutableTreeNode node; 
		Object nodeinfo;
		String classname;
		for (int i = 0; i < paths.length; i++) {
	 
			node = (DefaultMutableTreeNode) paths[i].getLastPathComponent(); 
			nodeinfo = node.getUserObject();
			classname = nodeinfo.getClass().getName();
			// A String user object is taken to mean the root; selecting it overrides any other
			// selected node. The Series_Node test needs the name after a package prefix, since
			// indexOf must be greater than 0.
			if (classname.compareTo("java.lang.String") == 0) {
			//Wurzelelement selektiert: ALLES SELEKTIEREN!!
			NumberOfSelectesSeries = root.getChildCount();
			for (int s = 0; s < NumberOfSelectesSeries; s++) SelectedSeries[s]=s;
			return;
			}
			else if (classname.indexOf("Series_Node") > 0) 
			{
				//keine Wurzel dann nur Zweignummer hinzufuegen
				SelectedSeries[NumberOfSelectesSeries] = root.getIndex(node);
				// getIndex gives the node's position among root's children, or -1 for a node that
				// is not a direct child.
				NumberOfSelectesSeries++; 
			 
			} 
		} // for __i, 
	}
	
	/**
	 * Clears both the series count and the Swing selection, reloads the model and rebuilds with
	 * update(); the box fields are not reset here, so they keep extremes from earlier runs.
	 */
	public void clearSelection2()
	{NumberOfSelectesSeries = 0;
		TreeSelectionModel tm = getSelectionModel();
			tm.clearSelection();
			model.reload();
			update();
			}
	
	/**
	 * Midpoint rule in one series, with the same sample points as the combined version.
	 */
	private float getIntegral_Midpoint_Sum_2D(Point3D Origin, float xval, float yval,
	float zval, Point3D xvec, Point3D yvec, Point3D zvec, int serie) 
	throws IllegalArgumentException {
	float val = 0f;
	int n = Global_Options.Integration_Number;
	try {
	if (n == 1) return getFunktionValue(Origin.getX() + 0.5f * xval * xvec.getX(),
	Origin.getY() + 0.5f * yval * yvec.getY(),
	Origin.getZ() + 0.5f * zval * zvec.getZ(),serie) *
	xval * yval * zval;
	// Liegt ein Punkt ausserhalb der Serie, wirft getFunktionValue eine Exception,
	// die als IllegalArgumentException weitergereicht wird
	for (int x = 0; x < n; x++) {
	for (int y = 0; y < n; y++) {
	for (int z = 0; z < n; z++) {
	val += getFunktionValue(Origin.getX() + ((float) x+0.5f) * xval / (float) n *xvec.getX(),
	Origin.getY() + ((float) y+0.5f) * yval / (float) n *yvec.getY(),
	Origin.getZ() + ((float) z+0.5f) * zval / (float) n *zvec.getZ(),serie);
	}
	}
	}
	return val * xval * yval * zval / ((float) n * (float) n *(float) n);
	}
	catch(Exception e){throw new IllegalArgumentException();}
	}
	
	
	// Auswahlfunktion fuer die Art der Integration
	public float getIntegral(Point3D Origin, float xval, float yval, float zval,
								Point3D xvec, Point3D yvec, Point3D zvec) { 
	// IntegrationMethod 0 is the midpoint rule, 1 the right-end Riemann sum, 2 Simpson and 3 the
	// trapezoid rule; any other value gives 0.
	switch(Global_Options.IntegrationMethod)
	{
	case 0:
	return getIntegral_Midpoint_Sum
	(Origin, xval, yval, zval, xvec, yvec, zvec);
	case 1:
		return getIntegral_Riemann_Sum
		(Origin, xval, yval, zval, xvec, yvec, zvec);
	case 2:
		return getIntegral_Simpson_Sum
		(Origin, xval, yval, zval, xvec, yvec, zvec);
		case 3:
			return getIntegral_Trapezoidal_Sum
			(Origin, xval, yval, zval, xvec, yvec, zvec);
	default: return 0.0f;
	}
	}
	
	
	/**
	 * Per-series counterpart used by the pairwise merge methods; its helpers throw
	 * IllegalArgumentException when a sample falls outside the series.
	 */
	public float getIntegral(Point3D Origin, float xval, float yval, float zval, 
									Point3D xvec, Point3D yvec, Point3D zvec, int Serie) { 
	switch(Global_Options.IntegrationMethod)
	{
	case 0:
	return getIntegral_Midpoint_Sum_2D
	(Origin, xval, yval, zval, xvec, yvec, zvec,Serie);
	case 1:
	return getIntegral_Riemann_Sum_2D
	(Origin, xval, yval, zval, xvec, yvec, zvec,Serie);
	case 2:
	return getIntegral_Simpson_Sum_2D
	(Origin, xval, yval, zval, xvec, yvec, zvec,Serie);
	case 3:
	return getIntegral_Trapezoidal_Sum_2D
	(Origin, xval, yval, zval, xvec, yvec, zvec,Serie);
	default: return 0.0f;
	} //switch
	}
	
	
	/**
	 * The same pixel grid as getSlices, but it reports to a JProgressBar, has no cancel check and
	 * closes nothing; Origin is again moved in place, and null comes back only from the
	 * series-count checks.
	 */
	public short[][] getSlices_2(Point3D Origin, Point3D xvec, Point3D yvec, Point3D zvec,
	float xval, float yval, float zval, 
	int rows, int cols, 
	JProgressBar mon,
	int NumberSlices, float SliceDistant) {
	

	
	if (mon != null) 
	mon.setValue(0);
	if (Global_Options.ApproxMethod==2&&NumberOfSelectesSeries<2)
	{IJ.error("F\u00fcr die Methode Gewichtete Summen werden mindestens zwei selektierte Serien gebraucht");
	return null;
	}
	if(Global_Options.ApproxMethod==3&&NumberOfSelectesSeries<3)
	{ IJ.error("F\u00fcr die Methode Lineare Gleichungen werden mindestens drei selektierte Serien gebraucht");
	return null; }
	
	

	short[][] Slices = new short[NumberSlices][cols*rows];
	Point3D Slice_Increment = zvec.Sk_Mult(SliceDistant+zval);
	for (int sl = 0; sl < NumberSlices; sl++) {
	short Pixels[] = new short[cols*rows];
	Point3D Col_Increment = yvec.Sk_Mult(yval), Row_Increment = xvec.Sk_Mult(xval);
	ColCount.set(Origin);
	for (int y = 0; y < rows; y++) {
	RowCount.set(ColCount);
	float val = 0f;
	for (int x = 0; x < cols; x++) {
	val = 0f;
	// Liefert den Integrierten Wert im aktuellem Vixel
	val = getIntegral(RowCount,xval,yval,zval,xvec,yvec,zvec);  

	if (val < 0) val = 0;
	Pixels[x+y*cols] = (short) val;
	RowCount.VC_Add2(Row_Increment);
	}
	ColCount.VC_Add2(Col_Increment);
	if (mon != null) mon.setValue(y+sl*rows);
	}
	Slices[sl] = Pixels;
	Origin.VC_Add2(Slice_Increment);
	}
	return Slices;
	}

	/**
	 * Trapezoid rule over the combined function, with the same weights as the per-series version.
	 */
	private float getIntegral_Trapezoidal_Sum(Point3D Origin, float xval, float yval, 
					float zval, Point3D xvec, Point3D yvec, Point3D zvec) {
	
	int n = Global_Options.Integration_Number;
	float xfac = xval/n, yfac = yval/n, zfac = zval/n,val = 0f;
	for(int x= 0; x <= n; x++)
	for(int y= 0; y <= n; y++)
	for(int z= 0; z <= n; z++) {
	float factor = 1f;
	if (x==0 ||x==n) factor *= 0.5f;
	if (y==0 ||y==n) factor *= 0.5f;
	if (z==0 ||z==n) factor *= 0.5f;
	val +=factor*getFunktionValue(Origin.getX()+((float) x)*xfac*xvec.getX(),
				Origin.getY()+((float) y)*yfac*yvec.getY(),
				Origin.getZ()+((float) z)*zfac*zvec.getZ());
	}
	return val*xfac*yfac*zfac;
	}


}
