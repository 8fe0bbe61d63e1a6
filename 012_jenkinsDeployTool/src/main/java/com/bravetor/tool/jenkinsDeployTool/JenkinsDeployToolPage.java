package com.bravetor.tool.jenkinsDeployTool;

import com.fenreren.bravetor.workbench.extension.Page;
import com.fenreren.bravetor.workbench.extension.PagesResolver;
import com.fenreren.bravetor.workbench.std.launch.ext.BrowseOption;
import com.fenreren.bravetor.workbench.std.launch.ext.CheckBoxOption;
import com.fenreren.bravetor.workbench.std.launch.ext.Description;
import com.fenreren.bravetor.workbench.std.launch.ext.Group;
import com.fenreren.bravetor.workbench.std.launch.ext.LabelGroup;
import com.fenreren.bravetor.workbench.std.launch.ext.PageContent;
import com.fenreren.bravetor.workbench.std.launch.ext.StringLabel;
import com.fenreren.bravetor.workbench.std.launch.ext.TextFieldOption;
import com.fenreren.bravetor.workbench.std.launch.ext.XHTMLDescription;
import com.fenreren.bravetor.workbench.std.launch.ext.expr.BinaryExpression;
import com.fenreren.bravetor.workbench.std.launch.ext.expr.BooleanConstant;
import com.fenreren.bravetor.workbench.std.launch.ext.expr.CheckBoxSelected;
import com.fenreren.bravetor.workbench.std.launch.ext.expr.Expression;

/**
 * UI to set Jenkins informations
 * 
 */
public class JenkinsDeployToolPage implements Page {


	/**
	 * Each option below is built with one of these keys as its property name, so changing a string
	 * changes which stored setting that field reads and writes.
	 */
	private static final String PROPERTY_URL = "jenkins.url"; //$NON-NLS-1$

	private static final String PROPERTY_USER_NAME = "jenkins.user.name"; //$NON-NLS-1$

	private static final String PROPERTY_USER_TOKEN = "jenkins.user.token"; //$NON-NLS-1$

	private static final String PROPERTY_APP_FILE_URL = "application.file.url"; //$NON-NLS-1$

	private static final String PROPERTY_APP_FILE = "application.file"; //$NON-NLS-1$

	private static final String PROPERTY_APP_URL = "application.url"; //$NON-NLS-1$

	private static final String PROPERTY_FEATURE_DEPLOY_ENABLE = "feature.deploy.enable"; //$NON-NLS-1$

	private static final String PROPERTY_FEATURE_FILE1 = "feature.file"; //$NON-NLS-1$

	/**
	 * The first feature key has no numeric suffix while this one ends in 2; keep both strings as
	 * they are when pairing them with the two feature fields.
	 */
	private static final String PROPERTY_FEATURE_FILE2 = "feature.file2"; //$NON-NLS-1$

	private static final String PROPERTY_FEATURE_ANT_SCRIPT_NAME = "feature.deploy.script.name"; //$NON-NLS-1$

	private static final String PROPERTY_FEATURE_ANT_SCRIPT_PROPERTIES_FILE = "feature.deploy.script.properties.file"; //$NON-NLS-1$

	private static final String PROPERTY_JOB_NAME = "jenkins.job.name"; //$NON-NLS-1$

	@Override
	public String getParent() {
		// Returning null gives this page no parent page.
		return null;
	}

	@Override
	public String getName() {
		return Messages.CategoryJenkins;
	}

	@Override
	public Description getDescription() {
		// The message is put into a XHTMLDescription instance to be displayed as HTML
		return new XHTMLDescription(Messages.DDCategoryJenkins);
	}

	@Override
	public PageContent getContent() {
		// The root of the section is composed of four groups.
		final PageContent[] children = new PageContent[] { getJenkinsGroup(), getJobGroup(), getAppGroup(),
				getFeaturesGroup() };
		// The four groups are passed in this array order, which is the order they are built and
		// handed to the Group.
		return new Group(children, 1);
	}

	/**
	 * The fields to select the application to deploy, either as a file or as a URL.
	 * 
	 * @return the PageContent implementation describing the application group.
	 */
	private Group getAppGroup() {
		// A CheckBox whose label is "Choice".
		CheckBoxOption fileUrlCheckBox = new CheckBoxOption(new StringLabel(Messages.LabelChoice), PROPERTY_APP_FILE_URL);
		fileUrlCheckBox.setDescription(new XHTMLDescription(Messages.DDChoice));


		// A file chooser to select the application binary file, enabled when the CheckBox is not selected.
		BrowseOption fileOption = new BrowseOption(new StringLabel(Messages.LabelFile), PROPERTY_APP_FILE,
				Messages.FolderBrowse, Messages.LabelFile, new String[] {"*.out", "*.elf","*.*"});
		fileOption.setDescription(new XHTMLDescription(Messages.DDFile));
		// This condition compares the checkbox against FALSE while the URL field below uses the
		// checkbox state directly; change both together so the file and URL choices stay opposite.
		fileOption.setEnableCondition(new BinaryExpression(1, new CheckBoxSelected(fileUrlCheckBox), BooleanConstant.FALSE));

		// The url of the application, enabled when the CheckBox is selected.
		TextFieldOption fileUriOption = new TextFieldOption(new StringLabel(Messages.LabelUrl), PROPERTY_APP_URL);
		fileUriOption.setInitialValue(""); //$NON-NLS-1$
		fileUriOption.setDescription(new XHTMLDescription(Messages.DDUrl));
		// Uses the same checkbox instance as the file chooser above, so one click switches between
		// the two inputs.
		fileUriOption.setEnableCondition(new CheckBoxSelected(fileUrlCheckBox));


		// Create the output group.
		final PageContent[] children = new PageContent[] { fileUrlCheckBox,fileOption,fileUriOption };
		return new LabelGroup(Messages.LabelApplicationGroup, children, 1);
	}

	/**
	 * The fields to configure the deployment of the features.
	 * 
	 * @return the PageContent implementation describing the features group.
	 */
	private Group getFeaturesGroup() {
		//The deployment of the features is optional
		final CheckBoxOption deployFeatureCheckBox = new CheckBoxOption(new StringLabel(Messages.FeatureDeployEnable),PROPERTY_FEATURE_DEPLOY_ENABLE);
		// The label message is reused as the description, so editing that message changes both
		// texts.
		deployFeatureCheckBox.setDescription(new XHTMLDescription(Messages.FeatureDeployEnable));			

		//A ANT script to deploy the feature
		TextFieldOption antScriptName = new TextFieldOption(new StringLabel(Messages.FeatureAntScriptName), PROPERTY_FEATURE_ANT_SCRIPT_NAME);
		antScriptName.setInitialValue(""); //$NON-NLS-1$
		antScriptName.setDescription(new XHTMLDescription(Messages.DDFeatureAntScriptName));
		// The script name and the three file fields below all share this same condition on the
		// checkbox; change them together so the whole group is enabled or disabled as one.
		antScriptName.setEnableCondition(new BinaryExpression(
				1, 
				new CheckBoxSelected(deployFeatureCheckBox), 
				BooleanConstant.TRUE));
		
		//A properties file for the script ant
		BrowseOption antScriptPropertiesFile  = new BrowseOption(
				new StringLabel(Messages.FeatureAntScriptPropertiesFile),
				PROPERTY_FEATURE_ANT_SCRIPT_PROPERTIES_FILE, 
				Messages.FolderBrowse, 
				Messages.FeatureAntScriptPropertiesFile, 
				new String[] { "*.properties" });
		antScriptPropertiesFile.setDescription(new XHTMLDescription(Messages.DDFeatureAntScriptProperties));
		// An empty path is accepted, which makes the properties file optional even while feature
		// deployment is enabled.
		antScriptPropertiesFile.emptyFileIsValid(true);
		antScriptPropertiesFile.setEnableCondition(new BinaryExpression(
				1, 
				new CheckBoxSelected(deployFeatureCheckBox), 
				BooleanConstant.TRUE));

		//The two edit fields to configure the features
		//One feature is mandatory then the second is optional
		// A file chooser to select the feature binary file.
		BrowseOption featureFile1Option = new BrowseOption(new StringLabel(Messages.FirstFeatureLabel), PROPERTY_FEATURE_FILE1,
				Messages.FolderBrowse, Messages.FirstFeatureLabel, new String[] {"*.fo"});
		featureFile1Option.setDescription(new XHTMLDescription(Messages.DDFeature));
		// No emptyFileIsValid call here, unlike the second feature file, so this is the feature
		// file that must be given.
		featureFile1Option.setEnableCondition(new BinaryExpression(
				1, 
				new CheckBoxSelected(deployFeatureCheckBox), 
				BooleanConstant.TRUE));

		BrowseOption featureFile2Option = new BrowseOption(new StringLabel(Messages.SecondFeatureLabel), PROPERTY_FEATURE_FILE2,
				Messages.FolderBrowse, Messages.SecondFeatureLabel, new String[] {"*.fo"});
		featureFile2Option.setDescription(new XHTMLDescription(Messages.DDFeature));
		// An empty path is accepted, which keeps the second feature optional.
		featureFile2Option.emptyFileIsValid(true);
		featureFile2Option.setEnableCondition(new BinaryExpression(
				1, 
				new CheckBoxSelected(deployFeatureCheckBox), 
				BooleanConstant.TRUE));


		// Create the output group.
		final PageContent[] children = new PageContent[] { deployFeatureCheckBox,antScriptName,antScriptPropertiesFile,featureFile1Option,featureFile2Option};
		return new LabelGroup(Messages.LabelFeaturesGroup, children, 1);
	}

	/**
	 * The three edit fields to configure Jenkins.
	 * 
	 * @return the PageContent implementation describing the Jenkins group.
	 */
	private Group getJenkinsGroup() {
		// A text field to edit the Jenkins URL property.
		TextFieldOption urlField = new TextFieldOption(new StringLabel(Messages.LabelJenkinsUrl), PROPERTY_URL);
		// The Jenkins fields start as empty text, and nothing on this page checks the format of
		// the URL, name or token.
		urlField.setInitialValue(""); //$NON-NLS-1$
		urlField.setDescription(new XHTMLDescription(Messages.DDJenkinsUrl));

		// A text field to edit the Jenkins User Name property.
		TextFieldOption userNameField = new TextFieldOption(new StringLabel(Messages.LabelUserName), PROPERTY_USER_NAME);
		userNameField.setInitialValue(""); //$NON-NLS-1$
		userNameField.setDescription(new XHTMLDescription(Messages.DDUserName));

		// A text field to edit the Jenkins User Token property.
		TextFieldOption userTokenField = new TextFieldOption(new StringLabel(Messages.LabelUserToken),
				PROPERTY_USER_TOKEN);
		userTokenField.setInitialValue(""); //$NON-NLS-1$
		userTokenField.setDescription(new XHTMLDescription(Messages.DDUserToken));

		// Create the output group.
		final PageContent[] children = new PageContent[] { urlField, userNameField, userTokenField };
		return new LabelGroup(Messages.LabelJenkinsGroup, children, 1);
	}

	/**
	 * The edit field to configure the Jenkins job name.
	 * 
	 * @return the PageContent implementation describing the job group.
	 */
	private Group getJobGroup() {
		// A text field to edit the job name property.
		TextFieldOption jobNameField = new TextFieldOption(new StringLabel(Messages.LabelJobName), PROPERTY_JOB_NAME);
		jobNameField.setInitialValue(""); //$NON-NLS-1$
		jobNameField.setDescription(new XHTMLDescription(Messages.DDJobName));

		// Create the output group.
		final PageContent[] children = new PageContent[] { jobNameField };
		return new LabelGroup(Messages.LabelJobGroup, children, 1);
	}

	/**
	 * This takes a PagesResolver, so it implements the Page method and is not Object.finalize; the
	 * garbage collector never calls it. The body is empty because this page has nothing to
	 * resolve.
	 */
	@Override
	public void finalize(PagesResolver resolver) {
	}

	@Override
	public Expression getVisibility() {
		// Null sets no visibility expression for the page.
		return null;
	}
}
