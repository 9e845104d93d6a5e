package com.cydelor.ad;

/**
 * Marker for every ad object of the SDK: the loaders, the adapters and the banner view.
 */
public interface Ad2 {
}
