package com.bravetor.tool.jenkinsDeployTool;

import com.fenreren.nls.NLS;

/**
 * Localized messages of the Jenkins deployment page, loaded from the bundle named after this class.
 *
 */
public class Messages {

    /**
     * Holds the fully qualified class name, com.bravetor.tool.jenkinsDeployTool.Messages, so moving
     * or renaming the class changes which bundle is loaded. It must stay above the static block,
     * because static initializers run in textual order and the block reads it.
     */
    public static final String BUNDLE_NAME = Messages.class.getName();
    
    /**
     * Category Jenkins
     */
    public static String CategoryJenkins;
    
    /**
     * Description of the Jenkins category.
     */
    public static String DDCategoryJenkins;
    
    /**
     * Jenkins group of fields.
     */
    public static String LabelJenkinsGroup;
    
    /**
     * Url label.
     */
    public static String LabelJenkinsUrl;
    
    /**
     * URL of the Jenkins server.
     */
    public static String DDJenkinsUrl;
    
    /**
     * User name label.
     */
    public static String LabelUserName;
    
    /**
     * Name of the personal Jenkins user.
     */
    public static String DDUserName;
    
    /**
     * User token label.
     */
    public static String LabelUserToken;
    
    /**
     * Token of the personal Jenkins user.
     */
    public static String DDUserToken;
    
    /**
     * Application group title.
     */
    public static String LabelApplicationGroup;
    
    /**
     * Label of the checkbox choosing between file and URL.
     */
    public static String LabelChoice;
    
    /**
     * Description of the checkbox choosing between file and URL.
     */
    public static String DDChoice;
    
    /**
     * File label.
     */
    public static String LabelFile;
    
    /**
     * Description of the application file.
     */
    public static String DDFile;
    
    /**
     * Application url label.
     */
    public static String LabelUrl;
    
    /**
     * URL of the application to deploy.
     */
    public static String DDUrl;
    
    /**
     * Job group title.
     */
    public static String LabelJobGroup;
    
    /**
     * Job name label.
     */
    public static String LabelJobName;
    
    /**
     * Name of the Jenkins job to use in order to deploy.
     */
    public static String DDJobName;
    
    /**
     * Folder browse
     */
    public static String FolderBrowse;
    
    /**
     * Features group title
     */
    public static String LabelFeaturesGroup;
    
    /**
     * First Feature
     */
    public static String FirstFeatureLabel;
    
    /**
     * Second Feature
     */
    public static String SecondFeatureLabel;
    
    /**
     * Label and description of the checkbox enabling the deployment of the features.
     */
    public static String FeatureDeployEnable;
    
    /**
     * Feature to deploy
     */
    public static String DDFeature;
    
    /**
     * Label of the deployment script name.
     */
    public static String FeatureAntScriptName;
    
    /**
     * Description of the deployment script name.
     */
    public static String DDFeatureAntScriptName;
    
    /**
     * Label of the ANT script properties file.
     */
    public static String FeatureAntScriptPropertiesFile;
    /**
     * Description of the ANT script properties file.
     */
    public static String DDFeatureAntScriptProperties;
    
	static {
        // Fills the public String fields above, which are assigned nowhere else in this class. It
        // runs once, when the class is initialized, so the first read of any field triggers it.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
