package imageGenerator;

/**
 * The image generator's cache, saved as "image_generator_cache" in the output folder.
 */
public class ImageGeneratorCache extends GeneratorCache {

	public ImageGeneratorCache() {
		super("image_generator_cache");
	}
}
