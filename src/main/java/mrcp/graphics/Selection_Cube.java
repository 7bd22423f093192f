package mrcp.graphics;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Polygon;

import mrcp.tools.Global_Options;
import mrcp.tools.Point3D;

/**
 * Represents Selection Cube of a 2d Slice
 *
 */
public class Selection_Cube extends Cube{

	int Orientation = 0;
	
	public Selection_Cube(Point3D BP) {
		super(BP);
	}
	
	
	public Selection_Cube(Point3D p0, Point3D p1, Point3D p2, Point3D p3, Point3D p4, Point3D p5, Point3D p6, Point3D p7, Point3D BP) {
		super(p0, p1, p2, p3, p4, p5, p6, p7, BP);
	}
	/* Methode  getAverageX /Y/Z
	 * 
	 * iterates dover the cube's points and sums up the the x,y,z values of the
	 * points, than divides it by the number of points (8)
	 */

	public float getAverageX() {
		// Corners are numbered 1 to 8, not 0 to 7. The mean of all eight is the cube's centre,
		// which the rotate methods use as their pivot.
		float sum = 0;
		for (byte i = 1; i <= 8; i++) {
			sum+=getPoint(i).getX();
		}
		return sum / 8;
	}
	public float getAverageY() {
		float sum = 0;
		for (byte i = 1; i <= 8; i++) {
			sum += getPoint(i).getY();
		}
		return sum / 8;
	}
	public float getAverageZ() {
		float sum=0;
		for (byte i = 1; i <= 8; i++) {
			sum +=getPoint(i).getZ();
		}
		return sum / 8;
	}
	
	/* Methode: translate
	 *
	 * iterates over the cube's point and translates every point by the given values
	 */
	
	public void  translate(float x, float y, float z) {
		for (byte i = 1; i <= 8; i++) {
			getPoint(i).translate(x, y, z);
		}
	}
	/* Methode: rotateY/X/Z
	 * 
	 * iterates over the cube's point and rotates every point by the given value, the value has to to be a float value in degree
	 * we have to firstly translate the points to the world zero point, for the rotation to have the same influence on every point
	 * and we have to shift it back by the same value from the new position
	 */
	public void  rotateY(float Grad) {

		// Read the centre before shifting. After translate() the averages are near zero and could
		// no longer move the points back. Y is left as it is, so only X and Z are centred.
		float AvgX=getAverageX();
		float AvgZ=getAverageZ();

		translate(-AvgX,0,-AvgZ);

		for (byte i = 1; i <= 8; i++) {
			getPoint(i).rotateY(Grad);
		}

		translate(AvgX,0,AvgZ);
	}
	public void  rotateX(float Grad) {

		// Same pattern as rotateY, centring only Y and Z and leaving X in place.
		float AvgY=getAverageY();
		float AvgZ=getAverageZ();

		translate(0,-AvgY,-AvgZ);

		for (byte i = 1; i <= 8; i++) {
			getPoint(i).rotateX(Grad);
		}

		translate(0,AvgY,AvgZ);
	}
	public void  rotateZ(float Grad) {


		// Same pattern as rotateY, centring only X and Y and leaving Z in place.
		float AvgX=getAverageX();
		float AvgY=getAverageY();

		translate(-AvgX,-AvgY,0);

		for (byte i = 1; i <= 8; i++) {
			getPoint(i).rotateZ(Grad);
		}

		translate(AvgX,AvgY,0);
	} 
	
	
	public void translateWidth(float trans) {
		// Each side moves by half, so the width changes by the full amount and the centre stays
		// put. Example: width 200 and trans 10 move each side 5 outward, giving 210. A negative
		// trans larger than the width pushes the sides past each other, which reverses the 1 to 2
		// direction.
		float val=trans/2;
		// we have to get the X- Direction Vector, it requires the point 1 and the point 2:
		// if we substract point1 from point2 we get the X direction, than we move all points with x greater than point1
		//to positive X direction and all points with X smaller than point1 to negative X direction

		Point3D vec = getPoint(2).VC_Min(getPoint(1));
		vec.norm(); // we norm it to have the length of the direction vector to be equal to one, to not falsify the
					// sizes of all vectors
		Point3D vec1 = vec.Sk_Mult(val);
		Point3D vec2 = vec.Sk_Mult(-val);

		getPoint(2).translate(vec1);
		getPoint(4).translate(vec1);
		getPoint(6).translate(vec1);
		getPoint(8).translate(vec1);

		getPoint(1).translate(vec2);
		getPoint(3).translate(vec2);
		getPoint(5).translate(vec2);
		getPoint(7).translate(vec2);
	}
	
	public void translateHeigth(float trans) {
		float val=trans/2;
		// The height axis runs along the 1 to 3 edge. Corners 3, 4, 7 and 8 form its far side, and
		// the other four move the opposite way.
		Point3D vec=getPoint(3).VC_Min(getPoint(1));
		vec.norm();
		Point3D vec1=vec.Sk_Mult(val);
		Point3D vec2=vec.Sk_Mult(-val);
		
		getPoint(3).translate(vec1);
		getPoint(4).translate(vec1);
		getPoint(7).translate(vec1);
		getPoint(8).translate(vec1);
		
		getPoint(1).translate(vec2);
		getPoint(2).translate(vec2);
		getPoint(5).translate(vec2);
		getPoint(6).translate(vec2);
	}
	
	public void translateDepth(float trans) {
		float val=trans/2;
		// The depth axis runs along the 1 to 5 edge. Corners 5 to 8 form its far side and 1 to 4
		// its near side.
		Point3D vec=getPoint(5).VC_Min(getPoint(1));
		vec.norm();
		Point3D vec1=vec.Sk_Mult(val);
		Point3D vec2=vec.Sk_Mult(-val);
		
		getPoint(5).translate(vec1);
		getPoint(6).translate(vec1);
		getPoint(7).translate(vec1);
		getPoint(8).translate(vec1);
		
		getPoint(1).translate(vec2);
		getPoint(2).translate(vec2);
		getPoint(3).translate(vec2);
		getPoint(4).translate(vec2);
	}
/*******************************************************************
 * Draw a Selection Cube!
 * 
 * For drawing a cube we should know where we can draw it! 
 * HiddenPoint is the Point in the cube which is "hidden"
 * for the projection-type which is choosen!
 * 
 * @param g The graphics context
 * 
 ****************************************************************/

public void drawCube(Graphics2D g, float YConstant, float XConstant, float scale){
	
	
	// The hidden corner is recomputed only for type 0. Every other type draws with whatever
	// HiddenPoint already holds.
	if(Projection_Type == Global_Options.P_Kabinett){
		HiddenPoint = this.calculateHidden();
	}
	// This has to run before any get2dPointX/Y call below, or those would return the previous
	// projection.
	calculate2DPoints(YConstant, XConstant, scale);
	
	g.setColor(color);

	// Types 4 to 6 outline all six faces with no hidden-line handling. This branch leaves the
	// stroke untouched, so it draws with whatever stroke g already has.
	if((Projection_Type == Global_Options.P_Parallel_Tra2) || (Projection_Type == Global_Options.P_Parallel_Sag2) || (Projection_Type == Global_Options.P_Parallel_Cor2)){
		
		// Each polygon lists its corners in order around the face. Swapping two of them would draw
		// a diagonal instead of a cube edge.
		Polygon p1 = new Polygon();
		p1.addPoint(get2dPointX(1),get2dPointY(1));
		p1.addPoint(get2dPointX(2),get2dPointY(2));
		p1.addPoint(get2dPointX(6),get2dPointY(6));
		p1.addPoint(get2dPointX(5),get2dPointY(5));
		
		Polygon p2 = new Polygon();
		p2.addPoint(get2dPointX(2),get2dPointY(2));
		p2.addPoint(get2dPointX(6),get2dPointY(6));
		p2.addPoint(get2dPointX(8),get2dPointY(8));
		p2.addPoint(get2dPointX(4),get2dPointY(4));
		
		Polygon p3 = new Polygon();
		p3.addPoint(get2dPointX(1),get2dPointY(1));
		p3.addPoint(get2dPointX(2),get2dPointY(2));
		p3.addPoint(get2dPointX(4),get2dPointY(4));
		p3.addPoint(get2dPointX(3),get2dPointY(3));
		
		Polygon p4 = new Polygon();
		p4.addPoint(get2dPointX(5),get2dPointY(5));
		p4.addPoint(get2dPointX(6),get2dPointY(6));
		p4.addPoint(get2dPointX(8),get2dPointY(8));
		p4.addPoint(get2dPointX(7),get2dPointY(7));

		Polygon p5 = new Polygon();
		p5.addPoint(get2dPointX(1),get2dPointY(1));
		p5.addPoint(get2dPointX(5),get2dPointY(5));
		p5.addPoint(get2dPointX(7),get2dPointY(7));
		p5.addPoint(get2dPointX(3),get2dPointY(3));
		
		Polygon p6 = new Polygon();
		p6.addPoint(get2dPointX(3),get2dPointY(3));
		p6.addPoint(get2dPointX(4),get2dPointY(4));
		p6.addPoint(get2dPointX(8),get2dPointY(8));
		p6.addPoint(get2dPointX(7),get2dPointY(7));
			
		g.drawPolygon(p1);
		g.drawPolygon(p2);
		g.drawPolygon(p3);
		g.drawPolygon(p4);
		g.drawPolygon(p5);
		g.drawPolygon(p6);
		
	} else {
		// A single dash entry gives equal dashes and gaps of 5 units, and starts at phase 0.
		float[] dash1 = { 5f };
		BasicStroke bs2 = new BasicStroke(1.0f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,10.0f, dash1, 0.0f);
	
		BasicStroke bs1 = new BasicStroke(1.0f);
		// Every dashed edge below switches back to bs1 afterwards, so the next edge starts solid
		// and g ends with bs1 set.
		g.setStroke(bs1);
		// Draw the first Side!
		if((HiddenPoint == 1) || (HiddenPoint == 2)){
			if(Global_Options.showHiddenLines){
				g.setStroke(bs2);
				g.drawLine(get2dPointX(1), get2dPointY(1), get2dPointX(2), get2dPointY(2));
				g.setStroke(bs1);
			}
		} else {
			g.drawLine(get2dPointX(1), get2dPointY(1), get2dPointX(2), get2dPointY(2));
		}
		// second line
		if((HiddenPoint == 1) || (HiddenPoint == 3)){
			if(Global_Options.showHiddenLines){
				g.setStroke(bs2);
				g.drawLine(get2dPointX(1), get2dPointY(1), get2dPointX(3), get2dPointY(3));
				g.setStroke(bs1);
			}
		} else {
			g.drawLine(get2dPointX(1), get2dPointY(1), get2dPointX(3), get2dPointY(3));
		}
	
		// line 3
		
		if((HiddenPoint == 4) || (HiddenPoint == 2)){
			if(Global_Options.showHiddenLines){
				g.setStroke(bs2);
			
				g.drawLine(get2dPointX(2), get2dPointY(2), get2dPointX(4), get2dPointY(4));
			
				g.setStroke(bs1);
			}
		}  else {
			g.drawLine(get2dPointX(2), get2dPointY(2), get2dPointX(4), get2dPointY(4));
		}
		
		// line 4
		
		if((HiddenPoint == 4) || (HiddenPoint == 3)){
			if(Global_Options.showHiddenLines){
				g.setStroke(bs2);
				g.drawLine(get2dPointX(4), get2dPointY(4), get2dPointX(3), get2dPointY(3));
				g.setStroke(bs1);
			}
		} else {
			g.drawLine(get2dPointX(4), get2dPointY(4), get2dPointX(3), get2dPointY(3));
		}

		// line 5
		
		if((HiddenPoint == 1) || (HiddenPoint == 5)){
			if(Global_Options.showHiddenLines){
				g.setStroke(bs2);
				g.drawLine(get2dPointX(1), get2dPointY(1), get2dPointX(5), get2dPointY(5));
				g.setStroke(bs1);
			}
		} else {
			g.drawLine(get2dPointX(1), get2dPointY(1), get2dPointX(5), get2dPointY(5));
		}
			
		// line 6
		
		if((HiddenPoint == 2) || (HiddenPoint == 6)){
			if(Global_Options.showHiddenLines){
				g.setStroke(bs2);
				g.drawLine(get2dPointX(2), get2dPointY(2), get2dPointX(6), get2dPointY(6));
				g.setStroke(bs1);
			}
		} else {
			g.drawLine(get2dPointX(2), get2dPointY(2), get2dPointX(6), get2dPointY(6));
		}
		
		// line 7
		
		if((HiddenPoint == 5) || (HiddenPoint == 6)){
			if(Global_Options.showHiddenLines){
				g.setStroke(bs2);
				g.drawLine(get2dPointX(5), get2dPointY(5), get2dPointX(6), get2dPointY(6));
				g.setStroke(bs1);
			}
		} else {
			g.drawLine(get2dPointX(5), get2dPointY(5), get2dPointX(6), get2dPointY(6));
		}
		
		// line 8
		
		if((HiddenPoint == 4) || (HiddenPoint == 8)){
			if(Global_Options.showHiddenLines){
				g.setStroke(bs2);
				g.drawLine(get2dPointX(4), get2dPointY(4), get2dPointX(8), get2dPointY(8));
				g.setStroke(bs1);
			}
		} else {
			g.drawLine(get2dPointX(4), get2dPointY(4), get2dPointX(8), get2dPointY(8));
		}
		
		// line 9
		
		if((HiddenPoint == 6) || (HiddenPoint == 8)){
			if(Global_Options.showHiddenLines){
				g.setStroke(bs2);
				g.drawLine(get2dPointX(6), get2dPointY(6), get2dPointX(8), get2dPointY(8));
				g.setStroke(bs1);
			}
		} else {
			g.drawLine(get2dPointX(6), get2dPointY(6), get2dPointX(8), get2dPointY(8));
		}
		
		// line 10
		
		if((HiddenPoint == 3) || (HiddenPoint == 7)){
			if(Global_Options.showHiddenLines){
				g.setStroke(bs2);
				g.drawLine(get2dPointX(3), get2dPointY(3), get2dPointX(7), get2dPointY(7));
				g.setStroke(bs1);
			}
		} else {
			g.drawLine(get2dPointX(3), get2dPointY(3), get2dPointX(7), get2dPointY(7));
		}
		
		// line 11
		
		if((HiddenPoint == 7) || (HiddenPoint == 8)){
			if(Global_Options.showHiddenLines){
				g.setStroke(bs2);
				g.drawLine(get2dPointX(7), get2dPointY(7), get2dPointX(8), get2dPointY(8));
				g.setStroke(bs1);
			}
		} else {
			g.drawLine(get2dPointX(7), get2dPointY(7), get2dPointX(8), get2dPointY(8));
		}
		
		// line 12
		
		if((HiddenPoint == 5) || (HiddenPoint == 7)){
			if(Global_Options.showHiddenLines){
				g.setStroke(bs2);
				g.drawLine(get2dPointX(5), get2dPointY(5), get2dPointX(7), get2dPointY(7));
				g.setStroke(bs1);
			}
		} else {
			g.drawLine(get2dPointX(5), get2dPointY(5), get2dPointX(7), get2dPointY(7));
		}
		
	}
}

}
