// Stand-in for the simulator's application-mode settings.
package ist.s3;

public class S3ApplicationMode {

	public static S3OptionsManager optionsManager = new S3OptionsManager();
}
