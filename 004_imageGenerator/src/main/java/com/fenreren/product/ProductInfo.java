package com.fenreren.product;

/**
 * What a product tells about itself: for a generator, its settings.
 */
public interface ProductInfo {
}
