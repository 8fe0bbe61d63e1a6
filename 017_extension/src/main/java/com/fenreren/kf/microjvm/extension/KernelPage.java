package com.fenreren.kf.microjvm.extension;

import com.fenreren.bravetor.workbench.extension.Page;
import com.fenreren.bravetor.workbench.extension.PagesResolver;
import com.fenreren.bravetor.workbench.std.launch.ext.BrowseOption;
import com.fenreren.bravetor.workbench.std.launch.ext.CheckBoxOption;
import com.fenreren.bravetor.workbench.std.launch.ext.Description;
import com.fenreren.bravetor.workbench.std.launch.ext.Group;
import com.fenreren.bravetor.workbench.std.launch.ext.LabelGroup;
import com.fenreren.bravetor.workbench.std.launch.ext.LabelOption;
import com.fenreren.bravetor.workbench.std.launch.ext.PageContent;
import com.fenreren.bravetor.workbench.std.launch.ext.StringLabel;
import com.fenreren.bravetor.workbench.std.launch.ext.TextFieldOption;
import com.fenreren.bravetor.workbench.std.launch.ext.XHTMLDescription;
import com.fenreren.bravetor.workbench.std.launch.ext.expr.BinaryExpression;
import com.fenreren.bravetor.workbench.std.launch.ext.expr.CheckBoxSelected;
import com.fenreren.bravetor.workbench.std.launch.ext.expr.Expression;
import com.fenreren.bravetor.workbench.std.launch.ext.expr.ScriptConfiguration;
import com.fenreren.bravetor.workbench.std.launch.ext.expr.StringConstant;
import com.fenreren.bravetor.workbench.std.launch.ext.expr.VMConfiguration;
import com.fenreren.bravetor.workbench.std.launch.ext.validator.FileOptionValidator;

/**
 * Page describing Kernel configuration options.
 */
public class KernelPage implements Page {

	/**
	 * Property number of Feature threads in the memory layout.
	 */
	public static final String PROPERTY_MAXIMUM_FEATURE_THREADS = "core.memory.feature.max.threads";
	/**
	 * Boolean property that enable kernel feature portability control check.
	 */
	public static final String PROPERTY_ENABLE_FEATURE_PORTABILITY_CONTROL = "com.bravetor.soar.kernel.featureportabilitycontrol.enabled";
	/**
	 * Kernel kdat file path property to check portability of the features.
	 */
	public static final String PROPERTY_FEATURE_PORTABILITY_CONTROL_PATH = "com.bravetor.soar.kernel.featureportabilitycontrol.metadata.path";

	/**
	 * Maximum Number of installed dynamic features to reserve space in the kernel memory layout.
	 */
	public static final String PROPERTY_MAXIMUM_DYNAMIC_FEATURES = "com.bravetor.runtime.kernel.dynamicfeatures.max";

	/**
	 * Default number of Feature threads in the memory layout.
	 */
	public static final int DEFAULT_MAXIMUM_FEATURE_THREADS = 5;
	/**
	 * Default number of installed features to reserve space in the meminit text area of the module.
	 */
	public static final int DEFAULT_MAXIMUM_INSTALLED_FEATURES = 0;
	/**
	 * Default size of text section per installed feature. Used to reserve space in the meminit text area of
	 * the module.
	 */
	public static final int DEFAULT_INSTALLED_FEATURES_TEXT_SIZE = 0;
	/**
	 * Default size of bss section per installed feature. Used to reserve space in the meminit ram area of the
	 * module.
	 */
	public static final int DEFAULT_INSTALLED_FEATURES_BSS_SIZE = 0;
	/**
	 * Default Maximum Number of installed dynamic features to reserve space in the kernel memory layout.
	 */
	public static final int DEFAULT_MAXIMUM_DYNAMIC_FEATURES = 16;
	
	/**
	 * Compared against the launch script property of this name in newIsDefaultEmbCondition to
	 * decide whether the page is visible.
	 */
	private static final String PROPERTY_DEFAULT_LAUNCH = "default";

	@Override
	public PageContent getContent() {
		// Groups appear on the page in this order: thread memory, dynamic features, then feature
		// portability control.
		Group pageContent = new Group(new PageContent[] {
				getMemoryGroup(),
				getDynamicFeaturesGroup(),
				getFeaturePortabilityControlGroup() }, 1);
		return pageContent;
	}

	/**
	 * Returns the page content of the memory group
	 */
	public PageContent getMemoryGroup() {
		LabelOption numberOfThreadsLabel = new LabelOption(Messages.ThreadLabelNumberOfThreads);
		// The text field's own label is empty because its caption comes from numberOfThreadsLabel,
		// placed before it in the same group.
		TextFieldOption numberOfThreadsText = new TextFieldOption(new StringLabel(""),
				PROPERTY_MAXIMUM_FEATURE_THREADS);
		// The field holds text, so the default of 5 threads is stored as the string "5".
		numberOfThreadsText.setInitialValue(Integer.toString(DEFAULT_MAXIMUM_FEATURE_THREADS));
		numberOfThreadsText.setDescription(new XHTMLDescription(Messages.ThreadDescThreads));
		LabelGroup threadGroup = new LabelGroup(Messages.ThreadLabelThreads,
				new PageContent[] { numberOfThreadsLabel, numberOfThreadsText }, 2);
		return threadGroup;
	}

	/**
	 * Provides the feature portability control group.
	 * 
	 * @return the feature portability control group
	 */

	public PageContent getFeaturePortabilityControlGroup() {
		CheckBoxOption enableFeaturePortabilityControlCheck = new CheckBoxOption(
				new StringLabel(Messages.CheckBoxLabelEnableFeaturePortabilityControl),
				PROPERTY_ENABLE_FEATURE_PORTABILITY_CONTROL);
		// Starts unchecked, so the metadata browse field below starts disabled until the user
		// ticks this box.
		enableFeaturePortabilityControlCheck.setInitialValue(false);

		BrowseOption browseMetadataFiles = new BrowseOption(new StringLabel(Messages.CheckBoxBrowseMetadataFiles),
				PROPERTY_FEATURE_PORTABILITY_CONTROL_PATH, Messages.LabelBrowseMetadataFiles,
				Messages.BrowseTitleKernelMetadata, new String[]{"*.kdat"});
		browseMetadataFiles.setOptionValidator(new FileOptionValidator(Messages.InvalidKernelMetadataFile, true, false));
		// The path property can be edited only while the portability control checkbox is selected.
		browseMetadataFiles.setEnableCondition(new CheckBoxSelected(enableFeaturePortabilityControlCheck));
		browseMetadataFiles.setDescription(new XHTMLDescription(Messages.DescBrowseMetadataFiles));

		LabelGroup browseMetadataGroup = new LabelGroup(Messages.LabelFeaturePortabilityControl,
				new PageContent[] { enableFeaturePortabilityControlCheck, browseMetadataFiles }, 1);
		return browseMetadataGroup;
	}

	/**
	 * Returns the page content of the dynamic features group.
	 * 
	 * @return the dynamic features group containing the maximum installed size.
	 */
	public PageContent getDynamicFeaturesGroup() {
		LabelOption maxInstalledLabel = new LabelOption(Messages.DynamicFeaturesLabelMaxInstalled);
		// The caption comes from maxInstalledLabel, so this field's own label is left empty.
		TextFieldOption numberOfmaxInstalledText = new TextFieldOption(new StringLabel(""),
				PROPERTY_MAXIMUM_DYNAMIC_FEATURES);
		// Default of 16 dynamic features, stored as the string "16".
		numberOfmaxInstalledText.setInitialValue(Integer.toString(DEFAULT_MAXIMUM_DYNAMIC_FEATURES));
		numberOfmaxInstalledText.setDescription(new XHTMLDescription(Messages.DynamicFeaturesDescMaxInstalled));
		LabelGroup threadGroup = new LabelGroup(Messages.DynamicFeaturesLabel,
				new PageContent[] { maxInstalledLabel, numberOfmaxInstalledText }, 2);
		return threadGroup;
	}

	@Override
	public String getName() {
		return Messages.CategoryKernel;
	}
	
	@Override
	public Description getDescription() {
		// This page supplies no description of its own.
		return null;
	}

	/**
	 * The kernel page is visible only for the default launch configuration.
	 */
	@Override
	public Expression getVisibility() {
		// A fresh expression instance is built on every call rather than shared.
		return newIsDefaultEmbCondition();
	}
	
	/**
	 * @return a new instance of {@link Expression} representing a simple condition to identify the default launch.
	 */
	private Expression newIsDefaultEmbCondition() {
		// Combines the default VM configuration with the "default" script property compared
		// against "true", the text Boolean.toString(true) yields.
		Expression vmConfigurationEquals = new BinaryExpression(3,
				new VMConfiguration(VMConfiguration.VMDefault), new BinaryExpression(1,
						new ScriptConfiguration(PROPERTY_DEFAULT_LAUNCH), new StringConstant(Boolean.toString(true))));
		return vmConfigurationEquals;
	}

	/**
	 * Kernel page is set as child of the Core Engine page.
	 */
	@Override
	public String getParent() {
		// The parent is named by a plain string, so renaming or moving that class breaks the link
		// without any compile error.
		return "com.fenreren.microjvm.extension.CoreEnginePage";
	}

	/**
	 * Takes a PagesResolver, so this overrides Page's method rather than Object.finalize(). The
	 * page has nothing to resolve, so the body stays empty.
	 */
	@Override
	public void finalize(PagesResolver resolver) {
	}

}
