/*
 * Overlays two image series. setColorModel builds a tinted lookup table for each channel.
 * setPicture resamples the selected series through the slice tree into per-slice 16-bit pixel
 * arrays. It then turns the current slice of each into an AWT image for the composite panel to
 * paint. Slider and button events feed brightness, contrast, opacity, shift, rotation and slice
 * stepping back into these fields and trigger a repaint; setColorModel must run before the
 * processors are built so they pick up the current tables.
 */
package mrcp.control;

import ij.ImagePlus;
import ij.process.ImageProcessor;
import ij.process.ImageStatistics;
import ij.process.ShortProcessor;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.util.Enumeration;

import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;

import mrcp.ddd.Slice_Leaf;
import mrcp.graphics.Update_control;
import mrcp.gui.JPanel_Composite;
import mrcp.gui.gui;
import mrcp.tools.Global_Options;
import mrcp.tools.Point2D;
import mrcp.tools.Point3D;
import mrcp.tools.SwingWorker;

public class Composite_control implements ActionListener, ChangeListener
{
	public gui Document;
	public JPanel_Composite source;
	/**
	 * Channel opacities, set from the "Source" and "Dest" sliders as the slider value divided by
	 * 100.
	 */
	public float alpha_one=(float) .5, alpha_two=(float) .5;
	public float Contrast1=1f,Bright1=0f,Contrast2=1f,Bright2=0f;
	/**
	 * Resampled pixels indexed [slice][pixel], one row per cube slice; the views pick the row at
	 * Update_control.currentSlice.
	 */
	public short pix1[][],pix2[][];
	public Point2D trans=new Point2D(0f,0f);
	public Image i1,i2;
	public ColorModel cModel1,cModel2;
	public ShortProcessor sp,sp2;
	/**
	 * When true, setPicture resamples both series and auto-adjusts their display range, then
	 * clears the flag.
	 */
	public boolean newPics=true;
	/**
	 * Radians, changed in steps of PI/128 by the rotate buttons.
	 */
	public float rotation=0;

	public Composite_control(gui doc)
	{
		Document=doc;
		this.setColorModel();
	}//end constructor

	public void setColorModel(){
		byte reds[] = new byte[256];
		byte greens[] = new byte[256];
		byte blues[] = new byte[256];
		Color C=Global_Options.Channel_one;
		int r,g,b,temp;
		float fr,fg,fb,fr2,fg2,fb2;

		r=C.getRed();
		g=C.getGreen();
		b=C.getBlue();
		float[] hsb = Color.RGBtoHSB(r,g,b,null);
		float brightness = hsb[2];	
		// brightness is max(r,g,b)/255, so this equals r/(brightness*256); for colour (200,100,0),
		// fr is about 0.996 and fg about 0.498, so entry 255 becomes red 254 and green 127.
		fr=r/(brightness*100)*100/256;
		fg=g/(brightness*100)*100/256;
		fb=b/(brightness*100)*100/256;//force max brightness

		byte reds2[] = new byte[256];
		byte greens2[] = new byte[256];
		byte blues2[] = new byte[256];
		C=Global_Options.Channel_two;

		r=C.getRed();
		g=C.getGreen();
		b=C.getBlue();
		hsb = Color.RGBtoHSB(r,g,b,null);
		brightness = hsb[2];
		fr2=r/(brightness*100)*100/256;
		fg2=g/(brightness*100)*100/256;
		fb2=b/(brightness*100)*100/256;//force max brightness
		for (int i=0; i<256; i++) {
			//**************** Channel One (Source)
			temp=(int)( (i*fr*Contrast1)+Bright1);
			// The byte cast keeps the low 8 bits, which IndexColorModel reads as unsigned, so 200
			// stays 200; values over 255 are pinned to 255 below.
			reds[i] = (byte)temp;	
			if(temp>255) reds[i]=(byte) -1;
			
			temp=(int)( (i*fg*Contrast1)+Bright1);
			greens[i] = (byte)temp;
			if(temp>255) greens[i]=(byte) -1;
		
			temp=(int)( (i*fb*Contrast1)+Bright1);
			blues[i] = (byte)temp;
			if(temp>255) blues[i]=(byte) -1;
			

			//**************** Channel Two (Dest)
			temp=(int)( (i*fr2*Contrast2)+Bright2);
			reds2[i] = (byte)temp;	
			if(temp>255) reds2[i]=(byte) -1;
			
			temp=(int)( (i*fg2*Contrast2)+Bright2);
			greens2[i] = (byte)temp;
			if(temp>255) greens2[i]=(byte) -1;
		
			temp=(int)( (i*fb2*Contrast2)+Bright2);
			blues2[i] = (byte)temp;
			if(temp>255) blues2[i]=(byte) -1;
		}

		// 8-bit, 256-entry tables: pixel index i maps to the scaled colour built above.
		cModel1 = new IndexColorModel(8, 256, reds, greens, blues);
		cModel2 = new IndexColorModel(8, 256, reds2, greens2, blues2);
	}//end setColorModel

	public Composite_control()
	{
	}//end constructor

	public void stateChanged(ChangeEvent ce)
	{	
		JSlider sl=(JSlider)ce.getSource();
		// Brightness sliders store the raw slider value (val*100); contrast sliders store val*5,
		// so a value of 20 gives contrast 1.0.
		float val=sl.getValue()/100f;
		if(sl.getName().compareTo("Source")==0){
			alpha_one=val;
			Document.Composite.Picture.repaint();
		}
		else if(sl.getName().compareTo("Dest")==0){
			alpha_two=val;
			Document.Composite.Picture.repaint();
		}
		else if(sl.getName().compareTo("Bright1")==0)
		{
			Bright1=val*100;
			this.setColorModel();
			// Clearing the flag makes setPicture reuse pix1/pix2 and only rebuild the images with
			// the new colour tables.
			newPics=false;
			this.setPicture();
			Document.Composite.Picture.repaint();
		}
		else if(sl.getName().compareTo("Bright2")==0)
		{
			Bright2=val*100;
			this.setColorModel();
			newPics=false;
			this.setPicture();
			Document.Composite.Picture.repaint();
		}
		else if(sl.getName().compareTo("Contrast2")==0)
		{
			Contrast2=val*5;
			this.setColorModel();
			newPics=false;
			this.setPicture();
			Document.Composite.Picture.repaint();
		}
		else
		{
			Contrast1=val*5;
			this.setColorModel();
			newPics=false;
			this.setPicture();
			Document.Composite.Picture.repaint();
		}
	}//end stateChanged

	public void actionPerformed(ActionEvent e)
	{
		if ("Draw".equals(e.getActionCommand()))
		{
			newPics=true;
			this.setColorModel();
			// Resampling runs off the event thread, so the panel keeps responding while the
			// progress bar advances.
			new SwingWorker()
			{
				public Object construct()
				{
					setPicture();
					Document.Composite.Picture.repaint();
					return null;
				}
			};
		}
		if("up".equals(e.getActionCommand()))
		{
			trans.translate(0,-1);
			Document.Composite.Picture.repaint();
			// Arrow shifts move the overlay by one step and also move the second series' cube
			// geometry in the slice tree.
			update_SliceTree(0,-1);
		}
		if("down".equals(e.getActionCommand()))
		{
			trans.translate(0,1);
			Document.Composite.Picture.repaint();
			update_SliceTree(0,1);
		}
		if("left".equals(e.getActionCommand()))
		{
			trans.translate(-1,0);
			Document.Composite.Picture.repaint();
			update_SliceTree(-1,0);
		}
		if("rigth".equals(e.getActionCommand()))
		{
			trans.translate(1,0);
			Document.Composite.Picture.repaint();
			update_SliceTree(1,0);
		}
		if("rotl".equals(e.getActionCommand()))
		{
			rotation+=-Math.PI/128;
			Document.Composite.Picture.repaint();
		}
		if("rotr".equals(e.getActionCommand()))
		{
			rotation+=+Math.PI/128;
			Document.Composite.Picture.repaint();
		}
		if("slr".equals(e.getActionCommand()))
		{
			Update_control.increment();
			// Slice stepping reuses the resampled arrays but re-runs auto-adjust for the newly
			// shown slice.
			setPicture2();
			Document.Composite.Picture.repaint();
		}
		if("sll".equals(e.getActionCommand()))
		{
			Update_control.decrement();
			setPicture2();
			Document.Composite.Picture.repaint();
		}
	}//end actionPerformed

	public void setPicture(){
		if(newPics){
			JProgressBar bar=Document.Composite.jProgressBar1;
			bar.setMinimum(0);
			// One progress step per image row of each cube slice.
			bar.setMaximum((Update_control.CubeArray.size()*Update_control.Rows));
			int ser1[],ser2[];
			ser1=Document.Composite.jList1.getSelectedIndices();
			ser2=Document.Composite.jList_ser2.getSelectedIndices();
			// Without a selection in both lists nothing is resampled and the previous pix arrays
			// stay in place.
			if(ser1.length<=0 || ser2.length<=0)
				return;
			Document.slicetree.setSelectedSeries(ser1);	
			Point3D RowVector = Update_control.RowVec;
			Point3D ColVector = Update_control.ColVec;
			Point3D SliceVector = Update_control.SliceVec;
			float RowSpacing=Update_control.width/Update_control.Cols;
			float ColSpacing=Update_control.heigth/Update_control.Rows;
			int old=Update_control.currentSlice;
			// currentSlice is forced to 0 so the origin is that of the first slice, then restored
			// so the shown slice is unchanged.
			Update_control.currentSlice=0;

			Point3D Origin=Update_control.getOrigin();
			Update_control.currentSlice=old;
			if(Origin==null)
				return;
		//************************* For Series 1 *********************	
			pix1=Document.slicetree.getSlices_2(Origin,RowVector,ColVector,SliceVector,RowSpacing,ColSpacing,Update_control.depth,Update_control.Rows,Update_control.Cols,bar,(Update_control.CubeArray.size()),Update_control.slicedist);


		//************************* For Series 2 *********************	
			Document.slicetree.setSelectedSeries(ser2);	
			// Series 2 is selected in the tree before its origin is read, so it starts from its
			// own first slice.
			old=Update_control.currentSlice;
			Update_control.currentSlice=0;
			Origin=Update_control.getOrigin();
			Update_control.currentSlice=old;
			if(Origin==null)
				return;
			pix2=Document.slicetree.getSlices_2(Origin,RowVector,ColVector,SliceVector,RowSpacing,ColSpacing,Update_control.depth,Update_control.Rows,Update_control.Cols,bar,(Update_control.CubeArray.size()),Update_control.slicedist);
		}//end if newPics
		if(pix1==null || pix2==null)
			return;

		sp2 = new ShortProcessor(Update_control.Cols,Update_control.Rows,pix2[Update_control.currentSlice],cModel2,false);
		sp = new ShortProcessor(Update_control.Cols,Update_control.Rows,pix1[Update_control.currentSlice],cModel1,false);
		// Only freshly resampled pictures are auto-adjusted; slider redraws skip it and use the
		// range the new processor starts with.
		if(newPics)
		{
			ImagePlus imp = new ImagePlus("", sp);
			autoAdjust(imp,sp);
			ImagePlus imp2 = new ImagePlus("", sp2);
			autoAdjust(imp2,sp2);
			newPics=false;
		}
		i1=sp.createImage();
		i2=sp2.createImage();
	}// end setPicture

	public void autoAdjust(ImagePlus imp, ImageProcessor ip)
	{
		int threshold,hmin,hmax;
		double min,max;

		ImageStatistics stats = imp.getStatistics();
		int[] histogram = stats.histogram;
		// Bins need more than 1/5000 of all pixels to count; for 512x512 pixels the threshold is
		// 52.
		threshold = stats.pixelCount/5000;
		// Scans up from bin 0 for the first bin above the threshold, stopping at 255 so it stays
		// inside the 256-bin histogram.
		int i= -1;boolean found=false;
		do
		{
			i++;
			found = histogram[i]>threshold;
		} while (!found && i<255);
		hmin = i;
		// Scans down from bin 255 for the last bin above the threshold, stopping at 0.
		i = 256;
		do
		{
			i--;
			found = histogram[i]>threshold;
		} while (!found && i>0);
		hmax=i;
		// If no bin range is found (hmax not above hmin), the processor's display range is left as
		// it was.
		if (hmax>hmin)
		{
			imp.killRoi();
			// Converts bin indices back to pixel values using the histogram's start and bin width.
			min=stats.histMin+hmin*stats.binSize;
			max=stats.histMin+hmax*stats.binSize;
			ip.setMinAndMax(min, max);
		}
		
		return;
	}//end auto Adjust

	public void setPicture2()
	{
		if(pix1==null || pix2==null)
			return;
		sp2 = new ShortProcessor(Update_control.Cols,Update_control.Rows,pix2[Update_control.currentSlice],cModel2,false);
		sp = new ShortProcessor(Update_control.Cols,Update_control.Rows,pix1[Update_control.currentSlice],cModel1,false);
		ImagePlus imp = new ImagePlus("", sp);
		autoAdjust(imp,sp);
		ImagePlus imp2 = new ImagePlus("", sp2);
		autoAdjust(imp2,sp2);
		i1=sp.createImage();
		i2=sp2.createImage();
	}//end setPicture2

	public void update_SliceTree(float x,float y)
	{
		int i,ser[];
		ser=Document.Composite.jList_ser2.getSelectedIndices();
		
		// Only series selected in the second list are moved, each leaf's cube in turn.
		for(i=0;i<ser.length;i++)
		{
			DefaultMutableTreeNode Serie=(DefaultMutableTreeNode) Document.slicetree.root.getChildAt(ser[i]);

			Enumeration leafs=Serie.children();

			while (leafs.hasMoreElements())
			{
				DefaultMutableTreeNode child=(DefaultMutableTreeNode)leafs.nextElement();
				Slice_Leaf sl=(Slice_Leaf)child.getUserObject();
				
				float wid=Document.Composite.Picture.wid;
				// Scales one screen step to volume units: with a panel width of 512 and
				// Update_control.width of 256, factor is 2, so "left" moves each cube by -2 times
				// RowVec.
				float factor=wid/Update_control.width;

						
				Point3D trans1=Update_control.RowVec.Sk_Mult(factor*x);
				Point3D trans2=Update_control.ColVec.Sk_Mult(factor*y);
				sl.cube.translate(trans1.getX(),trans1.getY(),trans1.getZ());
				sl.cube.translate(trans2.getX(),trans2.getY(),trans2.getZ());
				// Recomputes the cube's derived values after both translations.
				sl.cube.ds.setValues();
			}//end While
		}//end for(i=0;i<ser.length;i++)
		// The bounding box is rebuilt after all cubes have moved, then the tree view is refreshed.
		Document.slicetree.resetBB();
		Document.slicetree.update();

	}//end update_SliceTree

}//end class Composite_control
