import ij.ImagePlus;
import ij.plugin.DICOM;
import ij.plugin.PlugIn;

import rad.dicom.dcm.DcmDataObject;

/**
 * Stand-in for the DICOM_import plug-in, which is not served here. It reads the file named after
 * the last tab of its argument with ImageJ's own DICOM reader and keeps that reader's header
 * listing as a DcmDataObject under the property "1.2.3.4711.5.2". A file that is not DICOM leaves
 * the property unset.
 */
public class DICOM_import extends ImagePlus implements PlugIn {

    public void run(String arg) {
        DICOM dicom = new DICOM();
        dicom.open(arg.substring(arg.lastIndexOf('\t') + 1));
        if (dicom.getWidth() == 0) return;
        setProcessor(dicom.getTitle(), dicom.getProcessor());
        setProperty("1.2.3.4711.5.2", new DcmDataObject[] {new DcmDataObject((String) dicom.getProperty("Info"))});
    }
}
