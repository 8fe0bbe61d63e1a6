/*
 * Holds the user-visible strings for the kernel launch page as public static String fields, which
 * KernelPage reads for its group titles, labels, descriptions, browse dialog and validator
 * message. The static initializer passes this class's name and the class itself to
 * NLS.initializeMessages, the only code here that assigns the fields.
 */
package com.fenreren.kf.microjvm.extension;

import com.fenreren.nls.NLS;

public class Messages {

	/**
	 * Returned by KernelPage.getName as the page name.
	 */
	public static String CategoryKernel;
	public static String CategoryFeature;
	public static String FeatureDescription;
	
	public static String BrowseKernelImage;
	public static String BrowseTitleKernelImage;
	public static String BrowseLabelKernelImage;
	public static String InvalidKernelImageFile;
	public static String TextFieldLabelFeatureName;
	
	/**
	 * Used by KernelPage.getMemoryGroup for the group title, the row label and the text field's
	 * XHTML description.
	 */
	public static String ThreadLabelThreads;
	public static String ThreadLabelNumberOfThreads;
	public static String ThreadDescThreads;
	public static String InstalledFeaturesLabel;
	public static String InstalledFeaturesLabelMaxInstalled;
	public static String InstalledFeaturesDescMaxInstalled;
	public static String InstalledFeaturesDescTextSize;
	public static String InstalledFeaturesLabelTextSize;
	public static String InstalledFeaturesDescBssSize;
	public static String InstalledFeaturesLabelBssSize;
	public static String DynamicFeaturesLabel;
	public static String DynamicFeaturesLabelMaxInstalled;
	public static String DynamicFeaturesDescMaxInstalled;
	
	public static String CategoryWatchdog;
	public static String WatchdogLabelWatchdog;
	public static String EnableWatchdogSupport;
	public static String WatchdogLabelNumberOfWatchdog;
	public static String WatchdogDescNumberOfWatchdog;
	
	/**
	 * Read by KernelPage.getFeaturePortabilityControlGroup; InvalidKernelMetadataFile is the
	 * FileOptionValidator message for the .kdat path.
	 */
	public static String CheckBoxLabelEnableFeaturePortabilityControl;
	public static String CheckBoxBrowseMetadataFiles;
	public static String LabelBrowseMetadataFiles;
	public static String LabelFeaturePortabilityControl;
	public static String DescBrowseMetadataFiles;
	public static String BrowseTitleKernelMetadata;
	public static String InvalidKernelMetadataFile;
	public static String LabelGroupFeatureBuild;
	
	
	static {
		// Runs once when the class is first initialized, before any field is read through it.
		NLS.initializeMessages(Messages.class.getName(), Messages.class);
	}
}
